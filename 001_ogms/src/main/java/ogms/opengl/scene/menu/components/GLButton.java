/*
 * A 50 by 40 button with an 8-pixel inset and a 12-point label showing its name.
 */
package ogms.opengl.scene.menu.components;

import java.awt.Color;

import ogms.opengl.scene.menu.Widget;
import ogms.opengl.shapes.GLUINode;

public class GLButton extends GLUINode {

	public GLButton(Color c, String name, int x, int y, Widget parent) {
		super(c, true, name, x, y, parent);
		setFontSize(12);
		setWidth(50);
		setHeight(40);
		setInset(8);
		// The label starts a quarter of the height, 10 px, below the button's y.
		setLabel(new GLLabel(name, x, (int) (y + getHeight() / 4f), getFontSize(), parent));
	}
}
