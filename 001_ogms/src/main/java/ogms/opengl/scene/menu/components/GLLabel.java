/*
 * Draws one or more lines of white text, split from the name on newlines, with a 2D TextRenderer
 * whose opacity follows the node's material alpha. A font-size change parks the old renderer in
 * staleRend, and the next draw disposes it and builds a fresh one.
 */
package ogms.opengl.scene.menu.components;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Color;
import java.awt.Font;

import ogms.opengl.scene.menu.Overlay2D;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.shapes.GLUINode;

public class GLLabel extends GLUINode {

	private TextRenderer rend;
	private TextRenderer staleRend;
	private String[] output;
	public GLLabel(String text, int x, int y, int fontSize, Widget parent) {
		super(Color.WHITE, false, text, x, y, parent);
		setFontSize(fontSize);
		String[] output = getName().split("\n");
		this.output = output;
	}

	public void drawShape(GL4bc gl) {
		if (staleRend != null) { staleRend.dispose(); staleRend = null; }
		// Built here because the TextRenderer constructor needs a current GL context.
		if (rend == null) rend = new TextRenderer(new Font("SansSerif", Font.BOLD, getFontSize()));
		rend.beginRendering((int) Overlay2D.getScreen_width(), (int) Overlay2D.getScreen_height());
		rend.setColor(1.0f, 1.0f, 1.0f, getLightMaterial().getAlpha());
		String t;
		// Each line is cut to parent body width divided by font size characters: width 200 at size
		// 10 allows 20, and longer lines show the first 20 plus "...".
		int l = (int) ((getParent().getBody().getWidth()) / (getFontSize()));
		for (int i = 0; i < output.length; i++) {
			t = output[i];
			if (t.length() > l) {
				t = t.substring(0, l) + "...";
			}
			// The y is flipped because TextRenderer measures from the bottom of the viewport; line
			// i sits (i+1) font sizes below posY.
			rend.draw(t, (int) (getPosX() + getTranslateX()) + getInset(), (int) Overlay2D.getScreen_height() - ((int) (getPosY() + getTranslateY()) + getFontSize() * (i + 1)));
		}
		rend.endRendering();
		rend.flush();
	}

	@Override
	public void setFontSize(int fontSize) {
		super.setFontSize(fontSize);
		// The renderer is rebuilt on the next draw so the new size takes effect.
		if (rend != null) staleRend = rend;
		rend = null;

	}

	@Override
	public void setName(String name) {
		super.setName(name);
		String[] output = getName().split("\n");
		this.output = output;
	}
}
