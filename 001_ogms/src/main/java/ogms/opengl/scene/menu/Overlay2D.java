/*
 * Provides the 2D overlay drawn over the 3D view. It switches to an orthographic projection in
 * screen pixels, then draws its groups, its nodes and finally the texture handler. Widgets are
 * added as nodes for drawing and are also indexed by header name for lookup and removal. The
 * screen size is static, so every overlay and every caller of the static getters share one value.
 * It is set from the panel at construction and updated by reshape.
 */
package ogms.opengl.scene.menu;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.awt.GLJPanel;

import java.util.HashMap;

import ogms.opengl.scene.Parent;
import ogms.opengl.scene.texture.GLTextureHandler;

public class Overlay2D extends Parent{
	
	private static double screen_width;
	private static double screen_height;
	private GLTextureHandler textureHandler;
	private HashMap<String,Widget> widgMap = new HashMap<String,Widget>();

	public Overlay2D(GLJPanel window3d){
		this.textureHandler=new GLTextureHandler();
		// Static fields are overwritten here, so creating a second overlay changes the size seen
		// by the first.
		screen_height=window3d.getHeight();
		screen_width=window3d.getWidth();
	}

	@Override
	public void draw(GL4bc gl){
		// set gl to orthographic projection
		gl.glMatrixMode(GL4bc.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection must be reset and set before the modelview is reset, because the ortho
		// matrix goes into the projection stack.
		drawOrtho(gl);
		// first worldview space
		gl.glMatrixMode(GL4bc.GL_MODELVIEW);
		gl.glLoadIdentity();
		//draw all UI elements
		this.drawGroups(gl);
		this.drawNodes(gl);
		// Textures are drawn last, so they appear above the widgets.
		textureHandler.draw(gl);
	}

	public void drawOrtho(GL4bc gl){
		// Top is 0 and bottom is the height, so y grows downward like mouse coordinates. For
		// example, on an 800x600 screen a point at (0,0) is the top-left corner.
		gl.glOrtho(0., screen_width, screen_height, 0., 0.0, 100.0);
	}
	
	public void addWidget(String header,int x,int y,int width,int height){
		Widget w = new Widget(header,x,y,width,height);
		// The starting size becomes the minimum, so stretching can never shrink this widget below
		// it.
		w.getBody().setMinSize(width, height);
		this.addNode(w);
		// A repeated header name replaces the map entry, but the earlier widget stays in the node
		// list and is still drawn.
		widgMap.put(header,w);
	}
	public void addWidget(Widget w){
		this.addNode(w);
		widgMap.put(w.getHeader().getName(),w);
	}
	public Widget getWidget(String header){
		return widgMap.get(header);
	}

	public void reshape(int width, int height){
		// Only the stored size changes; the new projection takes effect on the next draw.
		screen_width=width;
		screen_height=height;
		
	}
	
	/**
	 * @return  width of screen
	 */
	public static double getScreen_width() {
		return screen_width;
	}
	
	/**
	 * @return screen height
	 */
	public static double getScreen_height() {
		return screen_height;
	}

	public HashMap<String,Widget> getWidgMap() {
		return widgMap;
	}

	public void remove(String header) {
		if(getWidgMap().containsKey(header)){
			// The widget is removed from the drawn groups before the map entry, because the lookup
			// needs the entry.
			getGroups().remove(this.getWidget(header));
			this.getWidgMap().remove(header);
		}
	}

	public void clear() {
		
	}

	public GLTextureHandler getTextureHandler() {
		return textureHandler;
	}

	public void setTextureHandler(GLTextureHandler textureHandler) {
		this.textureHandler = textureHandler;
	}
}
