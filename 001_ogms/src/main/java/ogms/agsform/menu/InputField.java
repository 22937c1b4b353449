package ogms.agsform.menu;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Label stacked above a single-line text field.
 */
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
		// Width and height must be stored before buildInputField, which reads them.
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
		field.setSize(new Dimension(getWidth(), getHeight()));
		label.setLabelFor(field);

		// BoxLayout ignores these BorderLayout constraints; the label sits above the field only
		// because it is added first.
		add(label, BorderLayout.NORTH);
		add(field, BorderLayout.CENTER);
		
	}
	
	private void makeComponentsVisible() {
		for (int i = 0; i < getComponentCount(); ++i) {
			getComponent(i).setVisible(true);
		}
	}
	
	public void setWidth(int inWidth) {
		this.width = inWidth;
	}
	/**
	 * These return the configured size, not the laid-out size, and Swing code calling them on this
	 * panel gets these values.
	 */
	@Override
	public int getWidth() {
		return this.width;
	}
	
	public void setHeight(int inHeight) {
		this.height = inHeight;
	}
	@Override
	public int getHeight() {
		return this.height;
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
