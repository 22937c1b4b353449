/*
 * Paints the list of layer inputs held by the parent panel as striped rows, 50 pixels high, with a
 * check button, a type icon, two text lines, and filter and delete buttons at the right. Each
 * paint rebuilds the button list and the row-area map, and mouseClicked hit-tests against exactly
 * those, so clicks act on the layout of the last paint. A click on a button invokes it and
 * repaints. A click elsewhere in a row toggles that row as the orange-highlighted active layer.
 * The preferred height grows with the number of inputs.
 */
package ogms.uicomponents.interpolation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class LayerInputsListPanel extends JPanel implements MouseListener
{
	private Image csIcon = ResourceLoader.getInstance().getImage("cs.gif");
	private Image bhIcon = ResourceLoader.getInstance().getImage("boreholes.gif");
	private Image shapesIcon = ResourceLoader.getInstance().getImage("shapes.gif");
	private Image locaIcon = ResourceLoader.getInstance().getImage("loca.gif");
	private Image gridIcon = ResourceLoader.getInstance().getImage("grid.gif");
	
	private LayerInputsPanel parentPanel;
	/**
	 * Drives the row layout in paintComponent and the preferred height.
	 */
	private static final int rowHeight = 50;
	/**
	 * Filled in row order with check, filter and delete buttons; mouseClicked invokes only the
	 * first one hit.
	 */
	private List<GenericInputButton> buttons = new ArrayList<GenericInputButton>();
	/**
	 * Rows never overlap, so the HashMap iteration order does not change which row a click finds.
	 */
	private Map<Rectangle2D.Double,AuxiliaryAttributes> rowAreas = new HashMap<Rectangle2D.Double,AuxiliaryAttributes>();
	/**
	 * Compared by identity with each input while painting and clicking; null means no row is
	 * selected.
	 */
	private AuxiliaryAttributes activeLayer;
	
	private LayerInputsListPanel(LayerInputsPanel panel) {
		super();
		addMouseListener(this);
		parentPanel = panel;
	}
	
	public static LayerInputsListPanel newInstance(LayerInputsPanel panel)
	{
		return new LayerInputsListPanel(panel);
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// Clearing first means that buttons and rows from an earlier paint, such as a deleted
		// input, stop receiving clicks.
		rowAreas.clear();
		buttons.clear();
		
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setPaint(Color.WHITE);
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
		g2d.fill(bg);
		
		int checkSize = 24;
		
		int buttonSize = 16;
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		// The text stops 50 pixels short of the right edge, which keeps it clear of the buttons
		// drawn at w - 22.
		int maxTextPos = w - rowHeight;
		
		int rowIndex = 0;
		
		System.out.println("Drawing " + parentPanel.getInputs().size() + " input layers");
		
		for (AuxiliaryAttributes layer : parentPanel.getInputs())
		{
			// For row index 2: the top is at 100, the centre at 125 and the bottom at 150.
			int rowTopY = (rowIndex * rowHeight);
			int rowBottomY = rowTopY + rowHeight;
			int rowCentreY = rowTopY + (rowHeight / 2);
			Rectangle2D.Double rowBox = new Rectangle2D.Double(0, rowTopY, w, rowHeight);
			rowAreas.put(rowBox, layer);
			// Odd rows are grey and even rows white. The active layer overrides both with orange.
			g2d.setPaint(new Color(225,225,225));
			if (rowIndex % 2 == 0)
				g2d.setPaint(Color.WHITE);
			if (layer == activeLayer) 
				g2d.setPaint(Color.ORANGE);
			g2d.fill(rowBox);
			InputCheckButton cbb = new InputCheckButton(10, rowCentreY - (checkSize / 2), checkSize, checkSize, layer);
			buttons.add(cbb);
			cbb.draw(g2d);
			String label = "";
			// The icon is placed 8 pixels above the row centre, at x = 24 + 20 = 44.
			int iconYPos = ((int)(rowBox.getMinY() + (rowBox.getHeight() / 2d)) - 8);
			int iconXPos = checkSize + 20;
			// The input type chooses the icon and the first text line. The UUID finds the source
			// dataset in the session workspace.
			AuxiliaryAttribute typeAttr = layer.getAuxiliaryAttribute("HOG_INPUT_TYPE");
			String uuidStr = layer.getAttributeValue("HOG_INPUT_COLLECTION_UUID");
			String sourceTypeLabel = "";
			Color sourceInputColour = Color.BLACK;
			if (typeAttr != null && typeAttr.getValue() != null) 
			{
				int iw = 0;
				int ih = 0;
				String typeStr = typeAttr.getValue();
				if (typeStr.equalsIgnoreCase("CROSS_SECTIONS")) 
				{
					sourceTypeLabel = "Drawn cross-sections";
					iw = csIcon.getWidth(null);
					ih = csIcon.getHeight(null);
					g2d.drawImage(csIcon, iconXPos, iconYPos, iw, ih, null);
				}
				else if (typeStr.equalsIgnoreCase("BOREHOLES"))
				{
					ModelLayerInput dataLayer = SessionWorkspace.getInputLayerByUUID(uuidStr);
					if (dataLayer != null) 
					{
						sourceTypeLabel = ((BoreholeDataset)dataLayer).getName();
						// The attribute value is dereferenced directly, so a borehole input is
						// expected to carry HOG_INCLUDE_MAX_DRILLED_DEPTH.
						if (layer.getAttributeValue("HOG_INCLUDE_MAX_DRILLED_DEPTH").equalsIgnoreCase("TRUE")) 
							sourceTypeLabel += " [ ! MAX DEPTH ON ! ]";
							
					} else {
						// When the dataset is missing, the first line is drawn in red and shows
						// the UUID instead of a name.
						sourceTypeLabel = "! Dataset " + uuidStr + " not found !";
						sourceInputColour = Color.RED;
					}
					iw = bhIcon.getWidth(null);
					ih = bhIcon.getHeight(null);
					g2d.drawImage(bhIcon, iconXPos, iconYPos, iw, ih, null);
				}
				else if (typeStr.equalsIgnoreCase("SHAPES"))
				{
					ModelLayerInput dataLayer = SessionWorkspace.getInputLayerByUUID(uuidStr);
					if (dataLayer != null) {
						sourceTypeLabel = ((MapShapeLayer)dataLayer).getName();
						AuxiliaryAttribute asCoverageAttr = layer.getAuxiliaryAttribute("HOG_SHAPES_AS_COVERAGE");
						if (asCoverageAttr != null && asCoverageAttr.getValue().equalsIgnoreCase("TRUE")) 
							sourceTypeLabel += " [AS COVERAGE]";
					} else {
						sourceTypeLabel = "! Dataset " + uuidStr + " not found !";
						sourceInputColour = Color.RED;
					}
					iw = shapesIcon.getWidth(null);
					ih = shapesIcon.getHeight(null);
					g2d.drawImage(shapesIcon, iconXPos, iconYPos, iw, ih, null);
				}
				else if (typeStr.equalsIgnoreCase("POINTS"))
				{
					ModelLayerInput dataLayer = SessionWorkspace.getInputLayerByUUID(uuidStr);
					if (dataLayer != null) {
						sourceTypeLabel = ((MapPointLayer)dataLayer).getName();
					} else {
						sourceTypeLabel = "! Dataset " + uuidStr + " not found !";
						sourceInputColour = Color.RED;
					}
					iw = locaIcon.getWidth(null);
					ih = locaIcon.getHeight(null);
					g2d.drawImage(locaIcon, iconXPos, iconYPos, iw, ih, null);
				}
				else if (typeStr.equalsIgnoreCase("FIXED_VALUE")) 
				{
					sourceTypeLabel = "Fixed ";
					String depthDatum = layer.getAttributeValue("HOG_DEPTH_DATUM");
					String thicknessControlled = layer.getAttributeValue("HOG_THICKNESS_CONTROL");
	        		// Thickness control takes precedence over the depth datum. For example,
	        		// thickness FALSE, depth TRUE and value 12 give "Fixed Depth - 12m".
	        		if (thicknessControlled.equalsIgnoreCase("TRUE")) 
	        			sourceTypeLabel += "Thickness - ";
	        		else if (depthDatum.equalsIgnoreCase("TRUE")) 
	        			sourceTypeLabel += "Depth - ";
	        		else
	        			sourceTypeLabel += "Elevation - ";
					String value = layer.getAttributeValue("HOG_VALUE");
					sourceTypeLabel += value + "m";
					iw = gridIcon.getWidth(null);
					ih = gridIcon.getHeight(null);
					g2d.drawImage(gridIcon, iconXPos, iconYPos, iw, ih, null);
				}
				else if (typeStr.equalsIgnoreCase("FIXED_DIP_AZIMUTH")) {
					sourceTypeLabel = "Fixed Dip/Azimuth";
					// Only this type and GRID_INPUT set the second line here. All others fall
					// through to the folder/field label below.
					label = layer.getAttributeValue("DIP") + "/" +
							layer.getAttributeValue("AZIMUTH") + " @ " +
							"[" + layer.getAttributeValue("X") + "," +  
							layer.getAttributeValue("Y") + "]";
					iw = locaIcon.getWidth(null);
					ih = locaIcon.getHeight(null);
					g2d.drawImage(locaIcon, iconXPos, iconYPos, iw, ih, null);
				}
				else if (typeStr.equalsIgnoreCase("GRID_INPUT")) {
					sourceTypeLabel = "Grid Input";
					label = layer.getAttributeValue("HOG_GRID_NAME") + "  [BGRID]";
					iw = gridIcon.getWidth(null);
					ih = gridIcon.getHeight(null);
					g2d.drawImage(gridIcon, iconXPos, iconYPos, iw, ih, null);
				}
				
			}
			
			// The label is built as FOLDER[.GROUP].FIELD = VALUE. For example, folder A, empty
			// group, field B and empty value give "A.B = ANY VALUE". s1a must be non-null here.
			if (label.trim().length() == 0) 
			{
				String s1 = layer.getAttributeValue("HOG_FOLDER");
				String s1a = layer.getAttributeValue("HOG_GROUP");
				String s2 = layer.getAttributeValue("HOG_FIELD");
				String s3 = layer.getAttributeValue("HOG_VALUE");
				if (s3 != null && s3.length() == 0)
					s3 = "ANY VALUE";
				String s1Label = s1;
				if (s1a.length() > 0) 
					s1Label += "." + s1a;
				label = s1Label + "." + s2 + " = " + s3;
			}

			label = label.toUpperCase();
	
			// The text starts 22 pixels right of the icon, at x = 66, so the width available is w
			// - 50 - 66.
			int textStartPos = (iconXPos + 22);
			int textSpace = maxTextPos - textStartPos;
			int strWidth = g2d.getFontMetrics().stringWidth(sourceTypeLabel);
			String adjustedSourceTypeLabel = clampLabel(sourceTypeLabel, strWidth, textSpace, g2d);
			
			g2d.setPaint(sourceInputColour);
			// The first line sits 5 pixels above the row centre. The second sits one font height
			// plus 3 below it.
			g2d.drawString(adjustedSourceTypeLabel, (iconXPos + 22), rowCentreY - 5);

			strWidth = g2d.getFontMetrics().stringWidth(label);
			label = clampLabel(label, strWidth, textSpace, g2d);
			
			g2d.setPaint(Color.BLACK);
			g2d.drawString(label, (iconXPos + 22), rowCentreY + g2d.getFontMetrics().getHeight() + 3);
			
			// The filter button goes above the row centre and the delete button below it, both 16
			// pixels square at x = w - 22.
			InputFilterButton fb = new InputFilterButton(w - 22, rowCentreY - (buttonSize + 2), buttonSize, buttonSize, parentPanel.getInputs(), layer, this);
			buttons.add(fb);
			fb.draw(g2d);
			
			InputDeleteButton db = new InputDeleteButton(w - 22, rowCentreY + 2, buttonSize, buttonSize, parentPanel.getInputs(), layer);
			buttons.add(db);
			db.draw(g2d);
			
			rowIndex++;
		}
		
	}
	
	/**
	 * When the label is wider than textSpace, a prefix is grown one character at a time until it
	 * is wider than textSpace - 10, and ".." is then appended. Because the full label already
	 * exceeds textSpace, that happens before the prefix reaches the label's length. A label that
	 * fits is returned unchanged.
	 */
	private String clampLabel(String label, int strWidth, int textSpace, Graphics2D g2d)
	{
		String adjustedLabel = label;
		if (strWidth > textSpace) 
		{
			boolean space = true;
			int i = 1;
			do {
				String testStr = label.substring(0,i);
				int tmpStrWidth = g2d.getFontMetrics().stringWidth(testStr);
				adjustedLabel = testStr;
				if (tmpStrWidth > textSpace - 10) {
					adjustedLabel += "..";
					space = false;
				} else {
					i += 1;
				}
			} while (space);
			
		} 
		return adjustedLabel;
	}

	/**
	 * The width of 1 leaves the width to the layout. For example, 4 inputs give a height of 200.
	 */
	@Override
	public Dimension getPreferredSize() {
		int numLayers = parentPanel.getInputs().size();
		return new Dimension(1, numLayers * rowHeight);
	}

	@Override
	public void mouseClicked(MouseEvent me) 
	{
		// Buttons are tested before rows, so a button click never changes the selection.
		for (GenericInputButton button : buttons) 
		{
			if (button.hitDetect(me.getX(), me.getY()))
			{
				button.invoke();
				redraw();
				return;
			}
		}
		for (Rectangle2D rowArea : rowAreas.keySet()) 
		{
			if (rowArea.contains(me.getPoint()))
			{
				AuxiliaryAttributes clickedLayer = rowAreas.get(rowArea);
				// A click on the already selected row clears the selection.
				if (clickedLayer == activeLayer) {
					// De-select layer
					activeLayer = null;
				} else {
					// Select the clicked layer
					activeLayer = clickedLayer;
				}
				redraw();
				return;
			}
		}
	}

	/**
	 * Validation picks up the new preferred size after an input is deleted. The repaint rebuilds
	 * the buttons and row areas.
	 */
	private void redraw() 
	{
		validate();
		repaint();
	}

	/**
	 * Only clicks are handled. The other MouseListener callbacks do nothing.
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {}
	@Override
	public void mouseExited(MouseEvent arg0) {}
	@Override
	public void mousePressed(MouseEvent arg0) {}
	@Override
	public void mouseReleased(MouseEvent arg0) {}

}
