/*
 * Opens a separate 1000 by 700 window for managing a borehole's photos and images. The window is
 * titled with the borehole's location ID and shows a BoreholeImagePanel for that borehole inside a
 * scroll pane.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

public final class PhotoManagerFrame extends JFrame {

	//@ spec_public
	private Borehole borehole;
	
	//@ modifies borehole;
	public PhotoManagerFrame(Borehole borehole){
		super();
		
		this.borehole = borehole;
		
		setBounds(0,0, 1000, 700);
		setPreferredSize(new Dimension(1000, 700));
		
		BufferedImage image = null;
		try{
			image = ImageIO.read(new File("images", "PG Icon 16x16.png"));
		} catch (Exception e) {	    
			e.printStackTrace();
			System.err.println("Unable to read Image file: PG Icon 16x16\n");  
		}
		this.setIconImage(image);
		
		StringBuffer titleBuf = new StringBuffer("Manage Photos/Images for ");
		// The borehole must be non-null, as its location ID is read here.
		titleBuf.append(this.borehole.getLocationID());
		
		this.setTitle(titleBuf.toString());
		this.setLayout(new BorderLayout());
		
		// Content Panel
		BoreholeImagePanel boreImagePanel = new BoreholeImagePanel(this.borehole);
		// The scroll pane lets a panel larger than the window be scrolled.
		add(new JScrollPane(boreImagePanel), BorderLayout.CENTER);
		
	}
}
