/*
 * A word-wrapping text area with an optional character limit. Once a label is attached, each key
 * release sets it to the limit minus the text length, shown in red when the text is over the
 * limit.
 */
package ogms.agsform.menu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class TextArea extends JTextArea {
	private int maxCharacters;
	
	public TextArea(int rows, int columns){
		super(rows, columns);
		this.setWrapStyleWord(true);
		this.setLineWrap(true);
	}
	
	public void setMaxCharacters(int max){
		maxCharacters = max;
	}
	
	public int getMaxCharacters(){
		return maxCharacters;
	}
	
	public void handleMaxCharactersWithLabel(JLabel lbl){
		addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				// The count goes negative past the limit. For example, a limit of 100 with 105
				// characters shows -5 in red.
				int characterCount = getMaxCharacters() - getText().length();
				lbl.setText(characterCount + " characters remaining");
				if (isFieldCharacterLimitExceeded())
					lbl.setText("<html><font color='red'>" + characterCount + " characters remaining</font></html>");
			}
		});
	}
	
	public String getMaxCharLblText(){
		return getMaxCharacters() + " characters remaining";
	}
	
	/**
	 * Text exactly at the limit is allowed. The limit counts Java chars.
	 */
	public boolean isFieldCharacterLimitExceeded(){
		boolean tooLong = false;
		if (getText().length() > getMaxCharacters()) tooLong = true;
		
		return tooLong;
	}
}
