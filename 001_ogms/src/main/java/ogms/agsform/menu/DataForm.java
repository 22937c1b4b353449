/*
 * Builds a vertical column of labelled, word-wrapping text areas from parallel arrays, one entry
 * per field name. Callers read each area's text, its name and whether its character limit is
 * exceeded by index. The name is the idForMap entry. maxChars and idForMap must be at least as
 * long as fieldNames, and so must characterLimit when it is given. tooltips may be shorter, in
 * which case the later fields have no tooltip.
 */
package ogms.agsform.menu;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataForm extends JPanel{
	private static final long serialVersionUID = 1L;

	private TextArea[] fields;
	
	/**
	 * Each area gets maxChars[i]/2 rows and maxChars[i] columns. For example, 80 gives 40 rows of
	 * 80 columns.
	 */
	public DataForm(String[] fieldNames, int[] maxChars, String[] tooltips, String[] idForMap,  int[] characterLimit) {
		fields = new TextArea[fieldNames.length];
		JPanel textAreaPanel = new JPanel();
		textAreaPanel.setLayout(new BoxLayout(textAreaPanel, BoxLayout.Y_AXIS));
		
		for(int i = 0; i < fieldNames.length; ++i) {
			fields[i] = new TextArea(maxChars[i]/2, maxChars[i]);
			fields[i].setWrapStyleWord(true);
			fields[i].setLineWrap(true);
			fields[i].setName(idForMap[i]);
			
			if (i < tooltips.length){
				fields[i].setToolTipText(tooltips[i]);
			}
			
			// The red asterisk is rendered through the label's HTML support.
			JLabel fieldLabel = new JLabel("<html><font color='red'>*  </font>" + fieldNames[i] + "</html>");
			fieldLabel.setSize(new Dimension(5, 5));
			fieldLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
			JLabel charLbl = new JLabel();
			// Without characterLimit the count label stays empty and the limit stays 0.
			// isFieldCharacterLimitExceeded then reports true for any non-empty text.
			if (characterLimit != null){
				fields[i].setMaxCharacters(characterLimit[i]);
				charLbl.setText(fields[i].getMaxCharLblText());
				charLbl.setFont(charLbl.getFont().deriveFont(9.5f));
				charLbl.setSize(new Dimension(5, 5));
				charLbl.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
				fields[i].handleMaxCharactersWithLabel(charLbl);
			}
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.add(fieldLabel);
			p.add(charLbl);
			p.add(fields[i]);
			p.setAlignmentX(LEFT_ALIGNMENT);
			textAreaPanel.add(p);
		} 
		add(textAreaPanel);
	}
	
	public DataForm(String[] fieldNames, int[] maxChars, String[] tooltips, String[] idForMap) {
		this(fieldNames, maxChars, tooltips, idForMap, null);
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
	
	public boolean isFieldCharacterLimitExceeded(int fieldIndex){
		return fields[fieldIndex].isFieldCharacterLimitExceeded();
	}
}
