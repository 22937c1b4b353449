/*
 * Builds a license-key message for a user in an editable text area: a greeting, the encrypted key
 * from LicenseManager, activation steps, the expiry date passed in, and a sign-off. The text is
 * placed on the system clipboard as soon as it is built. The constructor builds the UI and then
 * shows the dialog modally, so it returns only after the dialog closes. A COPY button starts
 * disabled and becomes enabled once the text area receives an insertion. It then copies the area's
 * current text again, including any edits.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.io.ClipboardCopy;

public class UpgradeUserLicenseDialog extends GenericDialog {

	/**
	 * Inserted verbatim into the validity sentence of the message.
	 */
	private String expiryDate;
	private JTextArea jta;

	public UpgradeUserLicenseDialog(String eDate) {
		this.expiryDate = eDate;

		setIconImage(ResourceLoader.getInstance().getImage(
				SessionWorkspace.getApplicationIcon()));
		setTitle("License Key and User Instructions");
		buildUI();
		setBounds(0, 0, 800, 700);

		// Modality is set before setVisible(true), so that call blocks until the user closes the
		// dialog.
		setModal(true);
		setVisible(true);
	}

	private void buildUI() {

		setLayout(new BorderLayout());

		// create text area and copy text content to it

		jta = new JTextArea();

		// The text is appended before the document listener is attached at the next step, so
		// filling the area does not enable the COPY button. Only later insertions by the user
		// enable it.
		setCopyText();
		// Copies immediately, so the clipboard already holds the message while the dialog is open.
		copyToClipBoard();
		
		// add copy button

		JPanel copyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		copyPanel.setBackground(Color.WHITE);
		copyPanel.setPreferredSize(new Dimension(700, 50));
		final JButton copyButton = new JButton("COPY");
		copyButton.setPreferredSize(new Dimension(100, 45));
		// Disabled until the document listener below sees an insertion.
		copyButton.setEnabled(false);
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				copyToClipBoard();
			}
		});
		copyPanel.add(copyButton, BorderLayout.CENTER);
		
		add(copyPanel, BorderLayout.NORTH);

		// add instruction text to panel and to scroll

		final JPanel pnl = new JPanel(new BorderLayout());
		
		jta.setFont(new Font("Courier", Font.PLAIN, 13));

		jta.setBackground(Color.white);
		jta.setForeground(Color.black);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		// Left editable so the user can adjust the message before copying it again.
		jta.setEditable(true);
		jta.setToolTipText("License information");
		
		//EVENT DRIVEN ENABLING OF COPY BUTTON
        jta.getDocument().addDocumentListener(new DocumentListener(){
        	
            // Only insertions enable the button; removals and attribute changes leave its state
            // unchanged.
            public void insertUpdate(DocumentEvent e){
            	copyButton.setEnabled(true);
            }
            public void removeUpdate(DocumentEvent e) {}
            public void changedUpdate(DocumentEvent e) {}
        });
        		
		pnl.add(new JScrollPane(jta), BorderLayout.CENTER);

		add(pnl, BorderLayout.CENTER);

		// add south label

		JLabel infoLabel = new JLabel(
				"This has been added to the system clipboard so may be pasted into an email");
		infoLabel.setPreferredSize(new Dimension(700,50));

		Font labelFont = new Font(infoLabel.getFont().getFontName(), infoLabel.getFont().getStyle(), 16);
		infoLabel.setFont(labelFont);
		infoLabel.setPreferredSize(new Dimension(600, 45));
		infoLabel.setBackground(Color.WHITE);

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		southPanel.setBackground(Color.white);
		southPanel.add(infoLabel, BorderLayout.CENTER);

		add(southPanel, BorderLayout.SOUTH);

	}

	private void setCopyText() {

		// Uses the platform line separator so the pasted text breaks lines in the local style.
		String nl = System.getProperty("line.separator");

		jta.append("Hi" + nl + nl);
		jta.append("Please find your license key for "
				+ SessionWorkspace.getApplicationName() + " Professional below." + nl + nl);
		// The key comes from LicenseManager at build time and sits on its own line, with blank
		// lines around it.
		jta.append(LicenseManager.getEncryptedKey() + nl + nl);
		jta.append("Use the following option and copy-paste (CTRL+C, CTRL+V) the key where specified. Also, please enter your email address, all lower-case." + nl + nl);
		jta.append("     Main menu (3 green bars) -> Help -> Licensing -> Activate Professional Edition" + nl + nl);
		jta.append("The license will be valid until " + expiryDate + ". Please come back to us if you have any problem activating it.");
		jta.append(nl + nl);
		jta.append("Many thanks" + nl);
		jta.append( SessionWorkspace.getApplicationName() + " Team" + nl + nl);
		jta.append( "support@product-team.example" + nl + nl);

	}

	public JTextArea getJta() {
		return jta;
	}
	
	private void copyToClipBoard(){	          
        ClipboardCopy clipboardCopy = new ClipboardCopy();  
        // Copies whatever the area holds now, so user edits are included in the copy.
        clipboardCopy.copyToClipboard( getJta().getText() );
    }
}
