package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Button used for the configuration of feature's colour information.
 * As this UI component extends the <code>JButton</code> class, it inherits several
 * methods that allow making changes to the appearance of the component, for instance
 * by changing the parameters of the font that is being used. For example, the
 * <code>setFont (Font f) </code> method can be invoked on an object
 * of this type, and passed an instance of the
 * <code>Font</code> class as a parameter. This particular method sets the font of the button
 * to the font specified by the parameter, <code>f</code>.
 * @see javax.swing.JButton
 */
public class ColourButton extends JButton{

	private static final long serialVersionUID = 1L;
	private FlexibleAttribution stylable;
	private Image image;
	private String colourAttr;

	/**
	 * Creates a new button with the specified parameters that forms the trigger
	 * for the opening of the colour chooser pop up menu, which provides a graphical
	 * interface for the colour selection.
	 * 
	 * @param stylable The object whose colour attribute is to be configured (modified).
	 * @param image An <code>Image</code> where the colour that is currently associated 
	 * with the object is displayed (see how this is generated in <code>generateColourImage()</code> method).
	 * @param colourAttr The name of the auxiliary attribute that holds the colour.
	 * @param colType A
	 * <code>String</code> naming the colour type, used in the tooltip text and the pop up.
	 * @param toRefresh The <code>Component</code> that needs to be refreshed i.e. is
	 * associated with the feature properties that have been modified.
	 */
	public ColourButton(FlexibleAttribution stylable, Image image, String colourAttr, String colType, final Component toRefresh){
		// stylable must be non-null: getColour() below reads from it straight away to draw the
		// initial icon.
		this.stylable = stylable;
		this.image = image;
		this.colourAttr = colourAttr;
		// Final copy so the anonymous listener can capture the colour type name.
		final String colType2 = colType;
		this.setToolTipText("Change "+colType+" Colour");// maybe more appropriate to remove tooltip whilst icon is empty
		this.setIcon(generateColourImage(getColour(), image));
		
		this.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// getColour() runs on every click, so the chooser opens on the currently stored
				// colour.
				showColourChooser(e, ColourButton.this, "No "+colType2, getColour(), ColourButton.this.stylable, toRefresh);
			}
		});
	}
	
	/*
	 * retrieves the colour associated with this feature,
	 *  for the specific property this button is configured for
	 */
	private Color getColour(){
		// An empty attribute value means no colour. It returns a fully transparent colour (alpha
		// 0), so the icon strip is invisible.
		if(stylable.getAuxiliaryAttributes().getAttributeValue(colourAttr).equals("")){
			return new Color(1,1,1,0);
		}
		// The value is an ARGB int written as a decimal string by getRGB() on Apply, e.g. opaque
		// red is "-65536". Text that is not numeric throws NumberFormatException.
		Color col = new Color(Integer.valueOf(stylable.getAuxiliaryAttributes().getAttributeValue(colourAttr)).intValue());
		// Drops the stored alpha, so any stored colour is shown fully opaque.
		col=new Color(col.getRed(),col.getGreen(),col.getBlue());
		return col;
	}
	
	/**
	 * Creates an adjustment to an existing image (specified as a parameter),
	 * colouring a specific part of the image with a new selected colour.
	 * 
	 * @param fontColour The Colour in which an adjustment of the image is to be made, 
	 * if necessary (if it differs from the colour already associated with the image).
	 * @param image Image that will form the basis of the operation - it will not be modified.
	 * @return An ImageIcon object that has been created as a result of adjusting the 
	 * specified image with the given colour.
	 */
	private Icon generateColourImage(Color fontColour, Image image){
		// Returns null when image is null, leaving the button without an icon.
		ImageIcon ret = null;
		if(fontColour==null){
			fontColour = Color.BLACK;
		}
		if(image!=null){
			// Draws onto a fresh ARGB copy, so the source image is never changed. Only a 2-pixel
			// strip along the bottom is painted: for a 16x16 image, rows 14 and 15.
			BufferedImage im = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)im.getGraphics();
			g2d.drawImage(image,0,0,null);
			g2d.setPaint(fontColour);
			g2d.fillRect(0, image.getHeight(null)-2, image.getWidth(null), 2);
			ret = new ImageIcon(im);
		}
		return ret;
	}
	
	private void showColourChooser(ActionEvent e, final Component parent, final String title, Color initial, final FlexibleAttribution stylable, final Component toRefresh){
		final JPopupMenu menu = new JPopupMenu();
		JPanel colPanel = new JPanel(new BorderLayout());
		final JColorChooser chooser = new JColorChooser(initial);
		colPanel.add(chooser,BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		colPanel.add(buttonPanel,BorderLayout.SOUTH);
	
		JButton noCol = new JButton(title);
		buttonPanel.add(noCol);
		JButton ok = new JButton("Apply");
		buttonPanel.add(ok);
		JButton cancel = new JButton("Cancel");
		buttonPanel.add(cancel);
		
		menu.add(colPanel);
		// The menu is shown first so its screen location and height are known. If its bottom lies
		// below y=720 it is moved up by its own height. Example: top 600 and height 300 give
		// bottom 900, so the menu moves to 300.
		menu.show(parent, 0, 0);
		Point loc = menu.getLocationOnScreen();
		int yll = (int)(loc.getY()+menu.getHeight());
		if(yll> 720){
			menu.setLocation((int)(loc.getX()), (int)(loc.getY()-menu.getHeight()));
		}
		
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Stores the colour, including alpha, as the decimal getRGB() string that
				// getColour() parses.
				stylable.getAuxiliaryAttributes().setAttributeValue(colourAttr,Integer.toString(chooser.getColor().getRGB()));
				((AbstractButton)parent).setIcon(generateColourImage(chooser.getColor(),image));
				ColourButton.this.validate();
				ColourButton.this.repaint();
				if(toRefresh!=null){
					toRefresh.validate();
					toRefresh.repaint();
				}
				menu.setVisible(false);
			}
		});
		
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				menu.setVisible(false);
			}
		});
		
		noCol.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){//close the panel, no colour has been chosen
				Color c = chooser.getColor();
				// The attribute is removed rather than blanked. The icon strip is redrawn with
				// alpha 0, so it disappears.
				c = new Color(c.getRed(),c.getGreen(),c.getBlue(),0);
				stylable.getAuxiliaryAttributes().removeAuxiliaryAttribute(colourAttr);
				((AbstractButton)parent).setIcon(generateColourImage(c,image));
				ColourButton.this.validate();
				ColourButton.this.repaint();
				if(toRefresh!=null){
					toRefresh.validate();
					toRefresh.repaint();
				}
				menu.setVisible(false);
			}
		});
		
	}
	
}
