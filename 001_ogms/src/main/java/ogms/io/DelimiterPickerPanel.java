/*
 * Shows the given text in a scrollable text area next to an editable delimiter combo box offering
 * TAB, SPACE and COMMA. getDelimiter turns those three names, in any letter case, into a tab, a
 * single space or a comma.
 */
package ogms.io;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel that allows us to customise the upload string, enter the
 * delimiter etc. etc.
 */
public class DelimiterPickerPanel extends JPanel {
	
	private String s;
	private JComboBox delimbox;
	
	public DelimiterPickerPanel(String s) {
		this.s = s;
		buildUI();
	}
	
	
	private void buildUI() {
		
		JTextArea jta = new JTextArea();
		jta.setText(s);
		
		this.add(new JScrollPane(jta));
		
		this.delimbox = new JComboBox(new String[]{"TAB", "SPACE", "COMMA"});
		delimbox.setToolTipText("Choose file delimiter, or type custom delimiter");
		delimbox.setEditable(true);
		this.add(new JLabel("   Delimiter:"));
		this.add(delimbox);
		
	}
	
	public String getDelimiter() {
		
		if ((""+delimbox.getSelectedItem()).equalsIgnoreCase("TAB")) {
			return "\t";
		} else if ((""+delimbox.getSelectedItem()).equalsIgnoreCase("SPACE")) {
			return " ";
		} else if ((""+delimbox.getSelectedItem()).equalsIgnoreCase("COMMA")) {
			return ",";
		} else {
			// Any other entry typed into the box, such as ";", is returned unchanged. A null
			// selection becomes the string "null" through concatenation.
			return ""+delimbox.getSelectedItem();	
		}
	}

}
