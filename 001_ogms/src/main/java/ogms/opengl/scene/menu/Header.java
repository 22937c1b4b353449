/*
 * Builds the top bar of a menu widget: a selectable node of the given width, with a label showing
 * its name and no bottom bevel.
 */
package ogms.opengl.scene.menu;

import java.awt.Color;

import ogms.opengl.scene.menu.components.GLLabel;
import ogms.opengl.shapes.GLUINode;

public class Header extends GLUINode {

	public Header(Color c, boolean selectable, String name, int x, int y, int width, Widget parent) {
		super(c, selectable, name, x, y, parent);
		setWidth(width);
		setLabel(new GLLabel(name, x, y, getFontSize(),parent));
		this.setBevelBottom(false);
	}

	

}
