/*
 * Builds a vertical column of labelled single-line text fields from parallel arrays, like DataForm
 * but without character limits. Each field is named by its idForMap entry, and callers read it by
 * index. maxChars and idForMap must be at least as long as fieldNames; tooltips may be shorter,
 * leaving the later fields without a tooltip.
 */
package ogms.agsform.menu;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextForm extends JPanel{
	private JTextField[] fields;
	
	public TextForm(String[] fieldNames, int[] maxChars, String[] tooltips, String[] idForMap) {
		fields = new JTextField[fieldNames.length];
		JPanel textAreaPanel = new JPanel();
		textAreaPanel.setLayout(new BoxLayout(textAreaPanel, BoxLayout.Y_AXIS));
		
		for(int i = 0; i < fieldNames.length; ++i) {
			// maxChars sets the field's column count, which is its preferred width, and does not
			// limit how much can be typed.
			fields[i] = new JTextField(maxChars[i]);
			fields[i].setName(idForMap[i]);
			
			if (i < tooltips.length){
				fields[i].setToolTipText(tooltips[i]);
			}
			
			JLabel fieldLabel = new JLabel("<html><font color='red'>*  </font>" + fieldNames[i] + "</html>");
			fieldLabel.setSize(new Dimension(5, 5));
			// Linking the label to its field lets the label's mnemonic focus that field.
			fieldLabel.setLabelFor(fields[i]);
			fieldLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.add(fieldLabel);
			p.add(fields[i]);
			p.setAlignmentX(LEFT_ALIGNMENT);
			textAreaPanel.add(p);
		} 
		add(textAreaPanel);
	}
	
	public String getText(int fieldIndex){
		return fields[fieldIndex].getText();
	}
	
	public boolean isFieldEmpty(int fieldIndex){
		return fields[fieldIndex].getText().isEmpty();
	}
	
	public String getIDName(int fieldIndex){
		return fields[fieldIndex].getName();
	}
}
