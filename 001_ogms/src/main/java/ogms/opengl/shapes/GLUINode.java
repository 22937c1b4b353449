package ogms.opengl.shapes;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.scene.menu.components.GLLabel;

/**
 * A GLUINode is a GLNode designed to be drawn on top of a GLWidget form the
 * package {@link ogms.opengl.scene.menu.components}
 *
 */
public abstract class GLUINode extends GLNode {
	/** The width and height of the node */
	private float width, height;
	
	/** The inset between this node and its border */
	private int inset;
	/**
	 * Shared by every GLUINode, not per instance; each constructor resets it to 2, so any other
	 * value lasts only until the next node is created.
	 */
	private static float bevel;
	
	/** The {@link Widget} this Node is a part of */
	private Widget parent;

	/** The size of the text this node draws */
	private int fontSize;

	/** A label set for this UINode. Will be null if not using a label.{@link #setLabel(GLLabel)} */
	private GLLabel label;
		
	private GLMaterial bevelMatLight;
	private GLMaterial bevelMatDark;
	private boolean bevelLeft, bevelRight, bevelTop, bevelBottom;

	private String imgPath;

	/**
	 * Creates a new GLUINode
	 * @param c The colour of the node
	 * @param selectable If the node is selectable
	 * @param name The name of the node
	 * @param x The x position of the node
	 * @param y The y position of the node
	 * @param parent The {@link Widget} this UI node belongs to
	 */
	public GLUINode(Color c, boolean selectable, String name, float x, float y, Widget parent) {
		super(c, selectable);
		width = 100;
		height = 20;
		bevel = 2;
		fontSize=14;
		inset = 5;
		label = null;
		bevelLeft=bevelRight=bevelTop=bevelBottom = true;
		// The light edge is the node colour brightened twice and the dark edge is darkened once,
		// which gives the raised look.
		bevelMatLight = new GLMaterial(c.brighter().brighter());
		bevelMatDark = new GLMaterial(c.darker());
		this.parent = parent;
		setName(name);
		setPosX(x); setPosY(y);
		// Bounds are set after the position because setPosX shifts any existing bounds by dx. For
		// x=10, y=5 this gives x 10..110 and y 5..25.
		setPoints(x, x+width, y, y+height);
		// Registered through the overridden onMouseEntered, so the parent's hover is set even when
		// no caller supplies a handler.
		onMouseEntered(new Runnable() {
			@Override
			public void run() {
			}
		});
		onMouseSecondaryClicked(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	@Override
	public void drawShape(GL4bc gl) {
		// The bevel and body vertices are emitted in one GL_QUADS batch, so every group of four
		// vertices has to form one quad.
		gl.glBegin(GL4bc.GL_QUADS);
			drawPoints(gl);
		gl.glEnd();

		//draw label if present
		if( label != null && label.isVisible() && (!parent.isSelectableDrawMode() || ( parent.isSelectableDrawMode() && label.isSelectable() ))){
			label.draw(gl);
		}
	}
	
	public void drawPoints(GL4bc gl){
		drawBevel(gl);
		gl.glVertex2f(getPosX(), getPosY());
		gl.glVertex2f(getPosX(), getPosY()+height);
		gl.glVertex2f(getPosX()+width,  getPosY()+height);
		gl.glVertex2f(getPosX()+width,getPosY());
	}

	/**
	 * Up to four strips, each bevel units wide. Left and top are dark, right and bottom are light.
	 * Top and bottom reach bevel past both sides so they cover the corners.
	 */
	public void drawBevel(GL4bc gl){
		bevelMatDark.draw(gl);
		if(isBevelLeft()){ //left
			gl.glVertex2f(getPosX()-bevel, getPosY());
			gl.glVertex2f(getPosX()-bevel, getPosY()+height);
			gl.glVertex2f(getPosX(), getPosY()+height);
			gl.glVertex2f(getPosX(), getPosY());
		}
		if(isBevelTop()){ //top
			gl.glVertex2f(getPosX()-bevel, getPosY()-bevel);
			gl.glVertex2f(getPosX()-bevel,getPosY());
			gl.glVertex2f(getPosX()+width+bevel,getPosY());
			gl.glVertex2f(getPosX()+width+bevel, getPosY()-bevel);
		}
		bevelMatLight.draw(gl);
		if(isBevelRight()){ //right
			gl.glVertex2f(getPosX()+width, getPosY());
			gl.glVertex2f(getPosX()+width, getPosY()+height);
			gl.glVertex2f(getPosX()+width+bevel, getPosY()+height);
			gl.glVertex2f(getPosX()+width+bevel, getPosY());
		}
		if(isBevelBottom()){ //bottom
			gl.glVertex2f(getPosX()-bevel, getPosY()+height);
			gl.glVertex2f(getPosX()-bevel, getPosY()+height+bevel);
			gl.glVertex2f(getPosX()+width+bevel, getPosY()+height+bevel);
			gl.glVertex2f(getPosX()+width+bevel, getPosY()+height);
		}
		// Restores the node's own material, because drawPoints emits the body quad right after
		// this.
		getLightMaterial().draw(gl);
	}
	
	@Override
	public void drawOptimised(GL4bc gl) {
	}
	
	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
		// Keeps the left edge and the vertical range and moves only the right edge.
		setPoints(getMinX(), getMinX()+width, getMinY(), getMaxY());
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
		setPoints(getMinX(), getMaxX(), getMinY(), getMinY()+height);
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getInset() {
		return inset;
	}

	public Widget getParent() {
		return parent;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		if(label!=null)  label.setFontSize(fontSize);
	}

	public void setInset(int inset) {
		this.inset = inset;
	}

	/**
	 * The supplied handler runs after the parent's hover is set. A null handler fails only when
	 * the event fires.
	 */
	@Override
	public void onMouseEntered(Runnable r) {

		Runnable n = new Runnable() {
			@Override
			public void run() {
				getParent().setHover();
				r.run();
			}
		};
		super.onMouseEntered(n);
	}

	public GLLabel getLabel() {
		return label;
	}

	public void setLabel(GLLabel label) {
		this.label = label;
	}

	@Override
	public void setTransparency(float transparency) {
		super.setTransparency(transparency);
		// Bevel alpha is the inverse of transparency, so 0.25 gives 0.75.
		bevelMatDark.setAlpha(1f-transparency);
		bevelMatLight.setAlpha(1f-transparency);
		if(label!=null)
			label.setTransparency(transparency);
	}

	@Override 
	public void setPosX(float posX) { 
		// dx has to be read before super.setPosX, which changes getPosX. The label and bounds then
		// move by the same amount and keep their offsets.
		float dx = posX-getPosX();
		super.setPosX(posX); 
		if(label!=null)	label.setPosX(label.getPosX()+dx);
		setPoints(getMinX()+dx, getMaxX()+dx, getMinY(), getMaxY());
	}
	@Override 
	public void setPosY(float posY) { 
		// Same ordering as setPosX: take dy before the position changes.
		float dy = posY-getPosY();
		super.setPosY(posY);
		if(label!=null) label.setPosY(label.getPosY()+dy);
		setPoints(getMinX(), getMaxX(), getMinY()+dy, getMaxY()+dy);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		if(getLabel()!=null) getLabel().setName(name);
	}

	/** 
	 * @return True if the left bevel is visible, false otherwise 
	 */
	public boolean isBevelLeft() {
		return bevelLeft;
	}

	/** 
	 * Set if the left bevel should be visible
	 * @param bevelLeft True if the bevel should be showing, false otherwise 
	 */
	public void setBevelLeft(boolean bevelLeft) {
		this.bevelLeft = bevelLeft;
	}

	/** 
	 * @return True if the right bevel is visible, false otherwise 
	 */
	public boolean isBevelRight() {
		return bevelRight;
	}
	
	/** 
	 * Set if the right bevel should be visible
	 * @param bevelRight True if the bevel should be showing, false otherwise 
	 */
	public void setBevelRight(boolean bevelRight) {
		this.bevelRight = bevelRight;
	}

	/** 
	 * @return True if the top bevel is visible, false otherwise 
	 */
	public boolean isBevelTop() {
		return bevelTop;
	}

	/** 
	 * Set if the top bevel should be visible
	 * @param bevelTop True if the bevel should be showing, false otherwise 
	 */
	public void setBevelTop(boolean bevelTop) {
		this.bevelTop = bevelTop;
	}
	
	/** 
	 * @return True if the bottom bevel is visible, false otherwise 
	 */
	public boolean isBevelBottom() {
		return bevelBottom;
	}

	/** 
	 * Set if the bottom bevel should be visible
	 * @param bevelBottom True if the bevel should be showing, false otherwise 
	 */
	public void setBevelBottom(boolean bevelBottom) {
		this.bevelBottom = bevelBottom;
	}	
	

	@Override
	public float[] getTexVertices(){
		//treat it as a simple quad
		float[] ret = new float[3*6];
		// The quad is split into triangles 0-1-2 and 0-2-3. That gives 6 vertices of 3 floats, 18
		// in all.
		int[] indices = {0,1,2, 0,2,3};
		int i=0;
		for(int index : indices ){
			float[] p = getPoint(index).getV();
			ret[3*i] = p[0];
			ret[3*i + 1] = p[1];
			ret[3*i + 2] = p[2];
			i=i+1;
		}
		return ret;
	}
	
	@Override
	public float[] getTexNormals(){
		//treat it as a simple quad
		float[] ret = new float[3*6];
		int[] indices = {0,1,2, 0,2,3};
		int i=0;
		for(int index : indices ){
			float[] p = getPoint(index).getNv();
			ret[3*i] = p[0];
			ret[3*i + 1] = p[1];
			ret[3*i + 2] = p[2];
			i=i+1;
		}
		return ret;
	}
	
	@Override
	public float[] getTexCoordinates(){
		// Six UV pairs in the same triangle order as getTexVertices.
		float[] ret = {
				0, 0,
				1, 0,
				1, 1,
				0, 0,
				1, 1,
				0, 1,
		};
		return ret;
	}
	
	@Override
	public void textureWith(String imgPath) {
		this.imgPath=imgPath;
		// The first call registers the node with the texture handler, and later calls only refresh
		// its texture.
		if(getTexture()==null){
			GLSceneBuilder.getMenu().getTextureHandler().addTexturable(this);
		} else {
			GLSceneBuilder.getMenu().getTextureHandler().updateTexture(this);
		}
	}
	
	@Override
	public String getImgPath() {
		return imgPath;
	}
}
