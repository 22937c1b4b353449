/*
 * SHOWS THE LICENSE AGREEMENT, READ THROUGH THE RESOURCE LOADER, IN A MODAL DIALOG WITH ACCEPT AND
 * DECLINE RADIO BUTTONS AND AN APPLY BUTTON. THE CONSTRUCTOR BUILDS THE UI AND THEN SHOWS THE
 * DIALOG. BECAUSE buildUI SETS IT MODAL, THE CONSTRUCTOR RETURNS ONLY ONCE THE DIALOG IS HIDDEN,
 * E.G. BY APPLY. THE CALLER THEN READS isTermsAccepted.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class LicensingDialog extends GenericDialog {

	private JRadioButton accept;
	private JRadioButton decline;
	
	/**
	 * SET ONLY BY THE APPLY HANDLER, SO IT STAYS FALSE IF THE DIALOG IS HIDDEN WITHOUT APPLY BEING
	 * PRESSED WHILE ACCEPT IS SELECTED.
	 */
	protected boolean termsAccepted = false;
	
	public LicensingDialog() {
		super();
		//SET THE APPLICATION ICON
		this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		this.setTitle("Professional Edition - License Agreement");
		// buildUI MUST RUN BEFORE setVisible BELOW, SINCE THE MODAL setVisible(true) BLOCKS UNTIL
		// THE DIALOG IS HIDDEN.
		buildUI();
		this.setBounds(0,0,800,700);
		//DISPLAY THE DIALOG
		this.setVisible(true);
	}
	
	private void buildUI(){	
		//INITIALIZE IT
		this.setLayout(new BorderLayout());
		this.setModal(true);
		
		//MAIN WORK PANEL TO STORE THE JCOMPONENTS; IT IS THEN ADDED TO THE DIALOG
		JPanel pnl = new JPanel(new BorderLayout());
		JTextArea jta = new JTextArea();
		jta.setBackground(Color.white);
		jta.setForeground(Color.black);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		jta.setEditable(false);
	    jta.setToolTipText("License agreement");  
		JScrollPane jsp = new JScrollPane(jta);
		pnl.add(jsp, BorderLayout.CENTER);
		
		add(pnl, BorderLayout.CENTER);
		
		// EACH EULA LINE IS RE-JOINED WITH THE PLATFORM LINE SEPARATOR. ON AN IOException THE
		// TRACE IS PRINTED AND THE AREA KEEPS ANY LINES ALREADY READ.
		String nl = System.getProperty("line.separator"); 
		try {
			BufferedReader eulaIn = ResourceLoader.getInstance().readEULA();
			String line = "";
			while ((line = eulaIn.readLine()) != null) {
				jta.append(line + nl);
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		// MOVES THE CARET BACK TO THE START SO THE SCROLL PANE OPENS AT THE TOP OF THE AGREEMENT.
		jta.setCaretPosition(0);
				
		accept = new JRadioButton("I accept the terms in the license agreement");
		// DECLINE STARTS SELECTED AND THE BUTTON GROUP ALLOWS ONLY ONE CHOICE, SO ACCEPTING TAKES
		// AN EXPLICIT CLICK.
		decline = new JRadioButton("I do not accept the terms in the license agreement", true);
		
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(accept);
		radioGroup.add(decline);
		
		JPanel buttonsPanel = new JPanel(new GridLayout(2,1));
		
		JPanel acceptDeclinePanel = new JPanel();
		acceptDeclinePanel.setLayout(new BoxLayout(acceptDeclinePanel, BoxLayout.Y_AXIS));
		
		acceptDeclinePanel.add(accept);
		acceptDeclinePanel.add(decline);
		
		buttonsPanel.add(acceptDeclinePanel);

		JPanel applyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// THE CHOICE IS RECORDED BEFORE HIDING, BECAUSE HIDING RELEASES THE BLOCKED
				// CALLER, WHICH THEN QUERIES isTermsAccepted.
				termsAccepted = accept.isSelected();
				setVisible(false);
			}
		} );
		applyPanel.add(apply);

		buttonsPanel.add(applyPanel);
		pnl.add(buttonsPanel, BorderLayout.SOUTH);
				
	}
	/**
	 * @return whether the license terms were accepted
	 */
	public boolean isTermsAccepted() {
		return termsAccepted;
	}
	
}
