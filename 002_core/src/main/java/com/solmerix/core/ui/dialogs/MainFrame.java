/*
 * Builds the main window: runs Bootstrap.init, fixes the size at 1000 by 700, and sets an icon and
 * a title reflecting the licence state. The window hosts a single StartPanel, and files dropped on
 * its content pane go to a FileDropHandler whose target is that panel. Callers reach the panel
 * through getPanel and call refresh after changing it.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.files.FileDropHandler;
import com.solmerix.core.ui.state.Bootstrap;

public final class MainFrame extends JFrame {

	//@ spec_public
	private StartPanel panel;
	
	//@ modifies panel;
	public MainFrame(){
		super();
		
		Bootstrap.init();

		setBounds(0,0, 1000, 700);
		setPreferredSize(new Dimension(1000, 700));
		
		BufferedImage image = null;
		try{
			// On a read failure the error is logged and a null image is passed on to setIconImage.
			image = ImageIO.read(new File("images", "PG Icon 16x16.png"));
		} catch (Exception e) {	    
			e.printStackTrace();
			System.err.println("Unable to read Image file: PG Icon 16x16\n");  
		}
		this.setIconImage(image);
		
		StringBuffer titleBuf = new StringBuffer("Pebble Geo");
		if (!LicenceStatus.isLicensed()) titleBuf.append(" - Unlicensed");
		else {
			if (LicenceStatus.isTrial()) {
				titleBuf.append(" - Trial Licence, ");
				// Both bounds hold only at exactly 0 days, which reads as less than a day; 12
				// would give "12 days remaining".
				if (LicenceStatus.getDaysRemaining() >= 0 && LicenceStatus.getDaysRemaining() <= 0) titleBuf.append("less than a day remaining");
				else {
					titleBuf.append(LicenceStatus.getDaysRemaining());
					titleBuf.append(" days remaining");
				}
			}
			else {
				String expiryString = " - Licensed Copy";
				if (LicenceStatus.isPlus()) {
					expiryString += "  [Plus+]";
				} 
				// For example, a Plus licence yields " - Licensed Copy  [Plus+] - Expires "
				// followed by the expiry text.
				expiryString += " - Expires " + LicenceStatus.getExpiryText();
				titleBuf.append(expiryString);
			}
		}
		this.setTitle(titleBuf.toString());
		
		this.setResizable(false);
		this.addWindowListener(new FrameCloseAdapter(this));
		
		// Content Panel
		JPanel content = (JPanel) getContentPane( );
		
		// Set up it to handle dropping files on an appropriate panel
		FileDropHandler dropHandler = new FileDropHandler();
		new DropTarget(content, dropHandler);
		
		// Start panel		
		this.panel = new StartPanel(this);
		this.add(this.panel);
		
		// Set the start panel as the Drop Target to use
		dropHandler.setTarget(this.panel);
		
	}

	/**
	 * 
	 * Refresh
	 * 
	 */
	public final void refresh(){
		// Re-lays out the components before repainting so added or removed children appear.
		this.validate();
		this.repaint();
	}
	
	/**
	 * 
	 * Get Panel
	 * 
	 */
	//@ ensures \result == panel;
	public final StartPanel getPanel(){
		return this.panel;
	}
	
}
