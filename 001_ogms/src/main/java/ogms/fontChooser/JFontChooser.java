package ogms.fontChooser;

import java.awt.Font;

import org.jfree.ui.FontChooserPanel;

/**
 * A font chooser component (family list, style check boxes and size list), built on the JCommon
 * FontChooserPanel.
 */
@SuppressWarnings("serial")
public class JFontChooser extends FontChooserPanel {

	/**
	 * Creates a chooser showing the plain 12 point Dialog font.
	 */
	public JFontChooser() {
		super(new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	public String getSelectedFontFamily() {
		return getSelectedName();
	}

	public int getSelectedFontStyle() {
		return getSelectedStyle();
	}

	public int getSelectedFontSize() {
		return getSelectedSize();
	}
}
