/*
 * Builds a modal promotional dialog whose splash image and buttons depend on whether a licence
 * file is detected. The constructor calls buildUI, which sets the title, icon and layout, picks
 * the image, adds a button row and packs the window. The same flag switches the second button
 * between opening a product web page and a trial enquiry email, and hides the student licence
 * button.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;

public class ProfessionalPrompt extends GenericDialog {

	/**
	 * The dialog is built but not made visible here, so the caller must show it.
	 */
	public ProfessionalPrompt() {
		buildUI();
	}

	private void buildUI() {
		setTitle(SessionWorkspace.getApplicationName() + " Community");
		setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setLayout(new BorderLayout());

		// Read once at build time; the listeners capture this value, so a licence file appearing
		// later does not change their behaviour.
		boolean showUpgrade = LicenseManager.isLcenceFileDetected();

		Image image = ResourceLoader.getInstance().getImage("prosplash.png");
		if (showUpgrade) {
			image = ResourceLoader.getInstance().getImage("upgradesplash.png");
		}
		ImageRenderingPanel p = new ImageRenderingPanel(image);

		add(p, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton instantTrialButton = new JButton(">>> INSTANT 7-DAY TRIAL <<<");
		instantTrialButton.setToolTipText("Activate an instant, no-obligation, 7-day trial license");
		instantTrialButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The listener does not close the dialog, so it stays open after the trial is
				// granted.
				LicenseManager.grantAutomaticTrialLicense();
			}
		});
		buttonPanel.add(instantTrialButton);

		JButton requestTrialButton = new JButton("Request Full 30-day Trial");
		if (showUpgrade) {
			requestTrialButton.setText("Find Out More");
		}
		
		requestTrialButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ( showUpgrade ) {
					BareBonesBrowserLauncher.openURL("https://www.vendor.example/products/professional/");
				}
				else {
					BareBonesBrowserLauncher.openURL("mailto:support@vendor.example?subject=Groundhog Professional Trial Enquiry&body=Please send me a 30-day trial!");
				}
			}
		});
		buttonPanel.add(requestTrialButton);

		JButton requestStudentButton = new JButton("Request Student License");
		requestStudentButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BareBonesBrowserLauncher.openURL("mailto:support@vendor.example?subject=Groundhog Student License Enquiry&body=PLEASE PROVIDE DETAILS OF YOUR INSTITUTE, DEPARTMENT AND COURSE OF STUDY");
			}
		});
		// Only added when no licence file exists, so the upgrade layout shows two buttons.
		if (!showUpgrade) {
			buttonPanel.add(requestStudentButton);
		}

		add(buttonPanel, BorderLayout.SOUTH);

		// No explicit size is set, so packing sizes the window to the image panel and button row.
		pack();
	}

}
