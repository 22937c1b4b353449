/*
 * Shows a modal dialog with two drop-down lists for picking one of each: the first is filled from
 * the given set of attribute names and the second from the list of key fields. The constructor
 * builds and shows the dialog and, being modal, does not return until OK or Cancel hides it. The
 * caller then reads ok() and the two getters on the same instance.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class MapAttributeToFieldDialog extends JDialog {

	private Set<String> attrs;
	private List<String> keyFields;
	private JComboBox<String> selector1;
	private JComboBox<String> selector2;
	/**
	 * Stays false unless OK was the last button pressed, so Cancel and closing the window from its
	 * title bar both read as a refusal.
	 */
	private boolean okd = false;

	public MapAttributeToFieldDialog(Set<String> attrs, List<String> keyFields) {
		this.attrs = attrs;
		this.keyFields = keyFields;
		this.setTitle("Map Fields");
		this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		buildUI();
	}

	private void buildUI(){
		JPanel main = (JPanel) this.getContentPane();

		JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Copies the set into an array for the combo box; the entries are shown in the set's own
		// iteration order.
		String[] namesArr = new String[this.attrs.size()];
		int i = 0;
		for (String s : this.attrs){
			namesArr[i] = s;
			i++;
		}
		this.selector1 = new JComboBox<String>(namesArr);
		this.selector1.setPreferredSize(new Dimension(300, 24));
		this.selector1.setMinimumSize(new Dimension(300, 24));
		inputPanel.add(this.selector1);

		inputPanel.add(new JLabel("To >> "));

		String[] keysArr = new String[this.keyFields.size()];
		int j = 0;
		for (String s : this.keyFields){
			keysArr[j] = s;
			j++;
		}
		this.selector2 = new JComboBox<String>(keysArr);
		this.selector2.setPreferredSize(new Dimension(300, 24));
		this.selector2.setMinimumSize(new Dimension(300, 24));
		inputPanel.add(this.selector2);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				okd = true;
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				okd = false;
				setVisible(false);
			}
		});
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		main.add(inputPanel, BorderLayout.CENTER);
		main.add(buttonPanel, BorderLayout.SOUTH);

		this.pack();
		// Modality has to be set before setVisible(true), which then blocks here until a button
		// hides the dialog.
		this.setModal(true);
		this.setVisible(true);
	}

	public boolean ok(){
		return this.okd;
	}
	
	public String getSelectedAttribute(){
		return (String)this.selector1.getSelectedItem();
	}
	
	public String getKeyField(){
		return (String)this.selector2.getSelectedItem();
	}

}
