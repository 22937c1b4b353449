/*
 * A panel that stacks a label above a single-line text field. The constructor stores the width,
 * height and label text first, then sets a vertical BoxLayout, then builds both components.
 * getText reads the field's current text. The one-argument constructor uses 300 by 55.
 */
package ogms.agsform.menu;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputField extends JPanel{
	/**
	 * Self-contained Label/Text Field
	 * To be used in forms
	 */
	private static final long serialVersionUID = 1L;
	private JLabel label;
	private JTextField field;
	private String labelText;
	private int width;
	private int height;
	
	public InputField(String labelName) {
		this(labelName, 300, 55);
	}
	
	public InputField(String labelName, int fieldWidth, int fieldHeight) {
		setWidth(fieldWidth);
		setHeight(fieldHeight);
		setLabelText(labelName);
		setPanelPrefs();
		buildInputField();
	}
	
	private void setPanelPrefs() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	private void buildInputField() {
		label = new JLabel(getLabelText());
		field = new JTextField();
		// buildInputField reads the width and height fields, so they must be set before it runs.
		field.setSize(new Dimension(this.width, this.height));
		label.setLabelFor(field);

		add(label, BorderLayout.NORTH);
		add(field, BorderLayout.CENTER);
		
	}
	
	private void makeComponentsVisible() {
		for (int i = 0; i < getComponentCount(); ++i) {
			getComponent(i).setVisible(true);
		}
	}
	
	/**
	 * Changing the width after construction updates only the stored value. The text field that was
	 * already built keeps its size.
	 */
	public void setWidth(int inWidth) {
		this.width = inWidth;
	}
	/**
	 * These return the laid-out size; the configured size is kept in the width and height fields
	 * and used for the text field.
	 */
	@Override
	public int getWidth() {
		return super.getWidth();
	}
	
	public void setHeight(int inHeight) {
		this.height = inHeight;
	}
	@Override
	public int getHeight() {
		return super.getHeight();
	}
	
	public void setLabelText(String labelText){
		this.labelText = labelText;
	}
	public String getLabelText() {
		return this.labelText;
	}
	
	public String getText() {
		return this.field.getText();
		
	}
	
}
