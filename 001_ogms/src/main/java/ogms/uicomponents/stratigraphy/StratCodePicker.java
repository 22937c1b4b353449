/*
 * Shows a modal dialog with one checkbox per code, all ticked at first, so the caller's
 * setVisible(true) blocks until OK or Cancel hides it. OK rebuilds the selection from the ticked
 * boxes in list order, and Cancel hides without touching it. The caller then reads getSelection
 * for the result.
 */
package ogms.uicomponents.stratigraphy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * <code>StratCodePicker</code> is a modal dialog that lets the user tick the codes to include.
 */
public class StratCodePicker extends JDialog {
	//-- Attributes
	private final JPanel contentPanel = new JPanel();
	/**
	 * Only the OK handler fills this list, so after Cancel it still holds the previous result, or
	 * is empty on first use.
	 */
	private ArrayList<String> selection = new ArrayList<String>();
	private ArrayList<String> codes = null;
	private ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
	
	//-- Constructors
	public StratCodePicker(ArrayList<String> vals) {
		codes = vals;
		setTitle("Pick codes to include");
		setBounds(100, 100, 450, 450);
		getContentPane().setLayout(new BorderLayout());
		// One grid row per code, with vals required to be non-null; an empty list gives zero rows,
		// which GridLayout accepts because the column count is 1.
		contentPanel.setLayout(new GridLayout(vals.size(), 1));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setModal(true);
		for (String s : codes) {
			JCheckBox jcb = new JCheckBox(s,true);
			boxes.add(jcb);
			this.contentPanel.add(jcb);
		}//end of for
		getContentPane().add(new JScrollPane(contentPanel), BorderLayout.CENTER);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cleared first so that pressing OK on a later showing does not add codes twice.
				selection.clear();
				for (JCheckBox jcb: boxes) {
					if (jcb.isSelected()) {
						selection.add(jcb.getText());				
					}//end of if
				}//end of for
				setVisible(false);
			}//end of method<actionPerformed>
		});
		
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton
		.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					setVisible(false);
			}
		});
		buttonPane.add(cancelButton);
	}//end of constructor
	
	//-- Methods

	/**
	 * Return selections
	 * @return selection
	 */
	public ArrayList<String> getSelection() { return selection; }
}//end of StratCodePicker<class>
