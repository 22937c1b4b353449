/*
 * Models the content area of a menu widget: a background rectangle plus child nodes that move,
 * resize and fade together. Position setters shift the background and every GLUINode child by the
 * same delta, so their offsets inside the body stay fixed. Size setters pass through to the
 * background. The minimum sizes are only stored here; Widget checks them when stretching.
 */
package ogms.opengl.scene.menu;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.components.GLBackground;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLUINode;

public class Body extends GLGroup{
	
	private float width,height;
	private int x,y;
	
	private GLBackground background;
	private int minWidth=1;
	private int minHeight=1;
	private float transparency=0.1f;
	
	public Body(int x,int y,int width,int height,Color c,String name,Widget parent){
		this.height=height;
		this.width=width;
		this.x=x;
		this.y=y;
		// The background covers exactly the body's rectangle, and its top bevel is off so it joins
		// the header above.
		background = new GLBackground(c,name+" Background",x,y,width,height,parent);
		background.setBevelTop(false);
	}
	
	@Override
	public synchronized void drawGroups(GL4bc gl) {
		// The background is drawn before the children so the components appear on top of it.
		background.draw(gl);
		super.drawGroups(gl);
	}

	public int getPosX() {
		return x;
	}

	public void setPosX(int x) {
		// The move is applied as a delta, not an absolute position. For example, moving x from 10
		// to 25 gives dx=15, so a child at 40 moves to 55. Nodes that are not GLUINode are not
		// shifted.
		int dx = x-this.x;
		this.x = x;
		background.setPosX(background.getPosX()+dx);
		for(GLNode nd: getAllNodes()){
			if(nd instanceof GLUINode){
				GLUINode n =(GLUINode) nd;
				n.setPosX(n.getPosX()+dx);
			}
		}
	}

	public int getPosY() {
		return y;
	}

	public void setPosY(int y) {
		int dy = y-this.y;
		this.y = y;
		background.setPosY(background.getPosY()+dy);
		for(GLNode nd: getAllNodes()){
			if(nd instanceof GLUINode){
				GLUINode n =(GLUINode) nd;
				n.setPosY(n.getPosY()+dy);
			}
		}
	}
	
	public GLBackground getBackground() {
		return background;
	}

	public void setBackground(GLBackground background) {
		this.background = background;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
		// Width and height only resize the background; child components keep their own sizes.
		background.setWidth(width);
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
		background.setHeight(height);
	}
	
	@Override
	public float getTransparency() {
		return transparency;
	}
	
	@Override
	public void setTransparency(float transparency) {
		this.transparency=transparency;
		// The same value goes to the background and to every child node, so the whole body fades
		// uniformly.
		background.setTransparency(transparency);
		// set components transparancy
		for(GLNode n: getAllNodes()){
			n.setTransparency(transparency);
		}
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setMinSize(int w, int h) {
		setMinWidth(w);
		setMinHeight(h);
	}
	
}
