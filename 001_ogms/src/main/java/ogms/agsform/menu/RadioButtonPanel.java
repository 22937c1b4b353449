/*
 * Puts the given radio buttons in one ButtonGroup, so at most one is selected. They are laid out
 * as one column with a grid row per button, or as a leading-aligned row. getSelectedButtonText
 * returns the selected button's text, or null when none is selected.
 */
package ogms.agsform.menu;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioButtonPanel extends JPanel {

	/**
	 * The enum is private, so outside code reaches its values only through the VERTICAL and
	 * HORIZONTAL constants below.
	 */
	private enum Orientation {
		VERTICAL,
		HORIZONTAL;
	};
	
	public static final Orientation VERTICAL = Orientation.VERTICAL;
	public static final Orientation HORIZONTAL = Orientation.HORIZONTAL;
	
	private ButtonGroup buttonGroup;
	
	public RadioButtonPanel(Orientation orientation, String borderTitle, JRadioButton... buttons) {
		super();
		buttonGroup = new ButtonGroup();
		
		// Any orientation other than VERTICAL, including null, gives the flowing row.
		if(orientation == VERTICAL) {
			setLayout(new GridLayout(buttons.length, 1));
		} else {
			setLayout(new FlowLayout(FlowLayout.LEADING));
		}
		
		for (JRadioButton button : buttons) {
			buttonGroup.add(button);
			add(button);
		}
	}
	
	public RadioButtonPanel(String borderTitle, JRadioButton... buttons) {
		this(VERTICAL, borderTitle, buttons);
	}
	
	public String getSelectedButtonText() {
		for (Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			if (button.isSelected()) {
				return button.getText();
			}
		}
		return null;
	}

	public void clearSelection() {
		buttonGroup.clearSelection();
	}
}
