package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Color;
import java.awt.Font;

import ogms.opengl.shapes.GLUINode;

/**
 * Text placed in 3D scene space, with no parent widget.
 */
public class GLLabel3D extends GLUINode {

	private float scaleFactor;
	private float rotateX;
	private float rotateY;
	private float rotateZ;
	private TextRenderer rend;
	private TextRenderer staleRend;
	private Font font;
	private int fontSize;
	private String fontFamily;
	
	public GLLabel3D(String name, float x, float y, float z) {
		super(Color.WHITE, false, name, x, y, null);
		setScaleFactor(1);
		fontSize=20;
		fontFamily = "SansSerif";
		setPosZ(z);
		font = new Font(fontFamily, Font.BOLD, fontSize);
	}
	
	public void draw(GL4bc gl) {
		// The push/pop pair keeps this label's transform from affecting later drawing.
		gl.glPushMatrix();
		transform(gl);
		drawText(gl);
		gl.glPopMatrix();
	}

	public void transform(GL4bc gl) {
		// GL applies these in reverse. The local translate acts first in object space, then the
		// rotations Z, Y, X about the label origin, then scale, then position.
		gl.glTranslatef(super.getPosX(), super.getPosY(), super.getPosZ());
		gl.glScalef(super.getScaleX(), super.getScaleY(), super.getScaleZ());
		
		gl.glRotatef(rotateX, 1, 0, 0);
		gl.glRotatef(rotateY, 0, 1, 0);
		gl.glRotatef(rotateZ, 0, 0, 1);
		
		gl.glTranslatef(super.getTranslateX(), super.getTranslateY(), super.getTranslateZ());
	}
	public void drawText(GL4bc gl) {
		// A replaced renderer is disposed here, where a GL context is current.
		if (staleRend != null) { staleRend.dispose(); staleRend = null; }
		// Built here because the TextRenderer constructor needs a current GL context.
		if (rend == null) rend = new TextRenderer(font);
		rend.begin3DRendering();
	    rend.setColor(getColor());
		
	    // Text starts at the transformed origin. scaleFactor multiplies glyph size in model units.
	    rend.draw3D(getName(), 0f, 0f, 0f, getScaleFactor());
	    

	    rend.end3DRendering();
	    rend.flush();
	}

	/**
	 * @return the rotateX
	 */
	public float getRotateX() {
		return rotateX;
	}

	/**
	 * @param rotateX the rotateX to set
	 */
	public void setRotateX(float rotateX) {
		this.rotateX = rotateX;
	}

	/**
	 * @return the rotateY
	 */
	public float getRotateY() {
		return rotateY;
	}

	/**
	 * @param rotateY the rotateY to set
	 */
	public void setRotateY(float rotateY) {
		this.rotateY = rotateY;
	}

	/**
	 * @return the rotateZ
	 */
	public float getRotateZ() {
		return rotateZ;
	}

	/**
	 * @param rotateZ the rotateZ to set
	 */
	public void setRotateZ(float rotateZ) {
		this.rotateZ = rotateZ;
	}

	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * @param font the font to set
	 */
	public void setFont(Font font) {
		this.font = font;
		// All font changes come through here, so size, family and renderer stay consistent.
		fontSize = font.getSize();
		fontFamily = font.getFamily();
		if (rend != null) staleRend = rend;
		rend = null;
	}

	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		// Keeps the current family.
		setFont(new Font(fontFamily, Font.BOLD, fontSize));
	}
	

	/**
	 * @return the fontFamily
	 */
	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * @param fontFamily the fontFamily to set
	 */
	public void setFontFamily(String fontFamily) {
		// Keeps the current size.
		setFont(new Font(fontFamily, Font.BOLD, fontSize));
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	@Override
    public String getName() {
        // A null name is read as empty so draw3D always gets a string.
        String name = super.getName();
        if(name == null)
        	name = "";
        return name;
    }
}
