/*
 * Modal review dialog that shows the caller's text in a scrollable area. The OK button and the
 * optional Cancel button, through their listeners, set the package-visible confirmed flag and hide
 * the window. This lets the caller, blocked while the dialog is shown, read isConfirmed
 * afterwards.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ExportDialog extends JDialog {

	/**
	 * Stays false unless OK is pressed, so closing the window from its title bar reads as not
	 * confirmed.
	 */
	boolean confirmed;

	public ExportDialog(JFrame frame, StringBuffer paramBuf, String paramTitle, String paramType){
		super(frame, paramTitle, true);
		
		this.confirmed = false;
		
		setSize(600,600);
		
		// Label and Message . . .
		JPanel holderPanel = new JPanel(new BorderLayout());
		JTextArea textArea = new JTextArea(20, 40);
		JScrollPane scrollPane = new JScrollPane(textArea); 

		textArea.setText(paramBuf.toString());
		holderPanel.add(scrollPane, BorderLayout.CENTER);
		add(holderPanel,BorderLayout.CENTER);
		
		// Buttons
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("OK");
		// A type of CANCEL, in any letter case, relabels OK and adds a Cancel button; any other
		// type shows OK alone.
		if (paramType.equalsIgnoreCase("CANCEL")) okButton.setText("Continue with Export");
		btnPanel.add(okButton);
		okButton.addActionListener(new ExportOkListener(this));
		
		if (paramType.equalsIgnoreCase("CANCEL")){
			
			JButton cancelButton = new JButton("Cancel Export");
			btnPanel.add(cancelButton);
			cancelButton.addActionListener(new ExportCancelListener(this));
		}	
		
		add(btnPanel,BorderLayout.SOUTH);

	}
	
	/**
	 *
	 * Check we confirmed to continue
	 * 
	 * @return true if the user chose to continue
	 */
	//@ ensures \result == confirmed;
	//@ pure
	public final boolean isConfirmed(){
		return this.confirmed;
	}
}
