/*
 * Renders each row of a map layer tree as a panel holding a visibility checkbox and an icon label,
 * with one checkbox, label and panel reused for every row. Each call reads the node's MapTreeNode
 * user object and picks the icon and text in a fixed order: first the group labels Croplines,
 * Sections and Objects, then the object type. For croplines and sections, two helpers add a
 * version suffix and a checked-out suffix to the text. The colour icons are drawn on demand from
 * the session's rock colour table.
 */
package ogms.uicomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import ogms.api.grid.Regular3DGrid;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.metadata.AtomicDatastoreTransaction;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;

/**
 * Overrides the DefaultTreeCellRenderer to build a panel component
 * containing both a checkbox and label
 */
public class MapTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	// singleton icons for labels
	private static ImageIcon sectionIcon = null;
	/**
	 * These icons are static, so they are loaded once on first construction and then shared by
	 * every renderer instance.
	 */
	private static ImageIcon croplineIcon = null;
	private static ImageIcon geologicalObjectsIcon = null;
	
	// renderer components
	private JLabel label = new JLabel();
	private JCheckBox checkbox = new JCheckBox();
	private JPanel panel;
	private MapTreeNode mapNode;
	
	/**
	 * Constructor builds the UI and initializes the icons if necessary
	 */
	public MapTreeRenderer() {
		// set the checkbox properties
		checkbox.setBackground(Color.WHITE);
		// The checkbox has no border, so the panel row keeps the height of the label.
		checkbox.setBorder(null);
		
		// add components to panel
		panel = new JPanel();
		panel.setOpaque(false);
		panel.add(checkbox);
		panel.add(label);
		
		// initialize the label icons, if not yet initialized
		if(sectionIcon == null) {
			sectionIcon = new ImageIcon(ResourceLoader.getInstance().getImage("SECTIONS2.gif"));
		}
		
		if(croplineIcon == null) {
			croplineIcon = new ImageIcon(ResourceLoader.getInstance().getImage("CROPLINES2.gif"));
		}
		
		if(geologicalObjectsIcon == null) {
			geologicalObjectsIcon = new ImageIcon(ResourceLoader.getInstance().getImage("FOLDER2.gif"));
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, 
			boolean leaf, int row,boolean hasFocus)	{
		
		// can set background colour
		label.setOpaque(true);
		// The same label is reused for every row, so the icon and foreground are reset here;
		// otherwise a row with no colour or a row that is not deleted would keep the previous
		// row's icon or red text.
		label.setIcon(null);
		label.setForeground(UIManager.getColor("Label.foreground"));
		
		// process the user object in the tree
		Object o = (DefaultMutableTreeNode) value;
		if (o instanceof DefaultMutableTreeNode) {
			// Set the label properties based on user object type
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
			// The node's user object must be a MapTreeNode. The checkbox mirrors its visibility on
			// each paint.
			mapNode = (MapTreeNode)node.getUserObject();
			checkbox.setSelected(mapNode.isVisible());
			
			// The group label checks come before the type checks, so a node labelled "Croplines"
			// in any letter case gets the group icon whatever object it holds.
			if (mapNode.getLabel().equalsIgnoreCase("Croplines")) {
				label.setIcon(croplineIcon);
				label.setText(mapNode.getLabel());
			}
			
			else if (mapNode.getLabel().equalsIgnoreCase("Sections")) {
				label.setIcon(sectionIcon);
				label.setText(mapNode.getLabel());
			}
			
			else if (mapNode.getLabel().equalsIgnoreCase("Objects")) {
				label.setIcon(geologicalObjectsIcon);
				label.setText(mapNode.getLabel());
			}
			
			else if (mapNode.getObject() instanceof CroplineGroup) {
				// show square of desired colours
				CroplineGroup aCroplineGroup = (CroplineGroup)mapNode.getObject();
				Color c = SessionWorkspace.getRockColour(aCroplineGroup.getRockCode());
				if (c != null) {
					// If the rock code has no colour, the label is left with no icon because of
					// the reset above.
					label.setIcon(getColorSquareAsIcon(c));
				}
				label.setText(aCroplineGroup.getRockCode());
			}
			
			else if (mapNode.getObject() instanceof Cropline) {
				// set colour of cropline for legend
				Cropline aCropline = (Cropline)mapNode.getObject();
				Color c = SessionWorkspace.getRockColour(aCropline.getRockCode());
				if (c != null) {
					label.setIcon(getColorLineAsIcon(c));
				}
	
				// display rockcode and version number
				String extraMessages = getCheckedOutInfo(aCropline);
				String version = getVersionInfo(aCropline);
				if(aCropline.getGeoObjectModifications().isModified()){
					extraMessages += "*";
				}
				// Example: rock code ABC, uid 42, version 3, not checked out and modified gives
				// "ABC [42 v3*]". If the cropline is checked out by u1, it gives "ABC [42 OUT BY
				// u1*]", because the version is left out while it is checked out.
				label.setText(aCropline.getRockCode() + " ["+aCropline.getGeoObjectIdentifier().getUid() + version + extraMessages + "]");
			}
			
			else if (mapNode.getObject() instanceof CrossSection) {
				CrossSection aCrossSection = (CrossSection)mapNode.getObject();
				label.setIcon(sectionIcon);
				String extraMessages = getCheckedOutInfo(aCrossSection);
				String version = getVersionInfo(aCrossSection);
				if(aCrossSection.getGeoObjectModifications().isModified()){
					extraMessages += "*";
				}
				else if(aCrossSection.getGeoObjectModifications().isDeleted()){
					label.setForeground(Color.red);
				}
				label.setText(aCrossSection.getName() + " ["+ aCrossSection.getGeoObjectIdentifier().getUid() + version  + extraMessages + "]");
			}
			
			else if(mapNode.getObject() instanceof Regular3DGrid){
				Regular3DGrid grid = (Regular3DGrid)mapNode.getObject();
				label.setText(grid.getName());
			}
		}
		
		// process background attributes
		if (sel) {
			// A selected row gets a light blue fill and a darker blue outline. Unselected rows are
			// white with an empty border, so selection does not shift the layout.
			label.setBackground(new Color(236, 243, 247));
			Border border = BorderFactory.createLineBorder(new Color(182, 209, 224));
			label.setBorder(border);
		}
		else {
			label.setBackground(Color.white);
			Border noBorder = BorderFactory.createEmptyBorder();
			label.setBorder(noBorder);
		}
		
		// The shared panel is returned in place of the superclass's own label, so none of
		// DefaultTreeCellRenderer's own styling is used.
		return panel;
	}
	
	private String getCheckedOutInfo(GeologicalObject go){
		String extraMessages = null;
		CheckoutInfo coInfo = ((AtomicDatastoreTransaction)go).getCheckoutInfo();
		if(coInfo.isCheckedOut()){
			// The text has a leading space added below, so it can be joined straight after the uid
			// and version. An object that is not checked out gives an empty string.
			extraMessages = "OUT BY "+coInfo.getUserID();
		}
		if(extraMessages != null){
			extraMessages = " " + extraMessages;
		}
		else{
			extraMessages = "";
		}
		return extraMessages;
	}
	
	private String getVersionInfo(GeologicalObject go){
		long versionNo = 0l;
		String version = null;
		versionNo = go.getGeoObjectIdentifier().getVersionNumber();
		CheckoutInfo coInfo = ((AtomicDatastoreTransaction)go).getCheckoutInfo();
		// Version 0 and checked-out objects give an empty string. For example, version 5 not
		// checked out gives " v5".
		if(versionNo > 0 && !coInfo.isCheckedOut()){
			version = " v"+versionNo;
		}
		else{
			version = "";
		}
		return version;
	}
	
	/**
	 * Create a filled colour square icon
	 * @param c the colour to use
	 * @return the icon
	 */
	private ImageIcon getColorSquareAsIcon(Color c) {
		ImageIcon icon = null;
		// build image
		BufferedImage image = new BufferedImage(18,18,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 16, 16);
		// The gradient runs from c at x=0 towards white at x=20, past the 16-pixel square, so the
		// right edge is pale but not fully white.
		GradientPaint gradient = new GradientPaint(0,0, c, 20, 0, Color.WHITE);
		g2d.setPaint(gradient);
		g2d.fill(r);
		g2d.setColor(c);
		// The outline is drawn in the solid colour. The 18-pixel image leaves room for its right
		// and bottom edges at x and y 16.
		g2d.draw(r);
		icon = new ImageIcon(image);
		return icon;
	}
	
	/**
	 * Create an icon for a colour curve
	 * @param c the colour to use
	 * @return the icon
	 */
	private ImageIcon getColorLineAsIcon(Color c) {
		ImageIcon icon = null;
		// build image
		BufferedImage image = new BufferedImage(18,18,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		
		// build a cubic curve
		CubicCurve2D curve = new CubicCurve2D.Double();
		// The S-shaped curve runs from the bottom-left (0,16) to (16,4), pulled by control points
		// (4,0) and (12,16). It stays inside the 18-pixel image even with a 2-pixel stroke.
		curve.setCurve(0, 16, 4, 0, 12, 16, 16, 4);
		BasicStroke stroke = new BasicStroke(2);
		
		// draw
		g2d.setColor(c);
		g2d.setStroke(stroke);
		g2d.draw(curve);
		
		icon = new ImageIcon(image);
		return icon;
	}
	
	/**
	 * Get the checkbox associated with the node
	 * @return the checkbox
	 */
	public JCheckBox getCheckbox() {
		// This is the single checkbox shared by all rows, so its state reflects the last row
		// painted.
		return checkbox;
	}
}
