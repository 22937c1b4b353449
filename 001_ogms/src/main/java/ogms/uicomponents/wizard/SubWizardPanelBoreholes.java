/*
 * Draws a hand-painted form for loading a borehole collar CSV and a geology interval CSV, mapping
 * their columns to named aliases, and importing the result as a borehole dataset. paintComponent
 * lays out every label, link and button from top to bottom and rebuilds the hit rectangles held in
 * fields as it goes. mouseMoved records the pointer and repaints so hover colours follow it, while
 * mouseClicked tests the point against the rectangles from the last paint to open file choosers,
 * field pickers or the template, or to run the import. yPos is a running baseline shared by
 * paintComponent and buildGeolMappingArea, so the geology section is placed below wherever the
 * collar rows left it. Column mappings are kept on the Table objects through setAlias and read
 * back with getColumnByAlias on each paint.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

/**
 * A panel that imports borehole data and geology logs from CSV files.
 */
public class SubWizardPanelBoreholes extends JPanel implements MouseListener, MouseMotionListener
{
	private WizardWorkflow wizardlyWays;
	/**
	 * Set to true once a collar CSV has been imported; from then on the collar button reads
	 * "Change to a different file" instead of "Choose a file".
	 */
	private boolean fileChosen;
	/**
	 * Geology counterpart of fileChosen, set by chooseGeology and read by buildGeolMappingArea for
	 * the geology button label.
	 */
	private boolean geolFileChosen;
	/**
	 * Last pointer position from mouseMoved; null until the mouse first moves over the panel, so
	 * every hover test checks for null first.
	 */
	private Point latestMousePos;
	/**
	 * Collar file button, recreated on every paint to stay right-aligned in the collar title bar;
	 * mouseClicked tests clicks against the copy from the last paint.
	 */
	private RoundRectangle2D.Double chooseCollarArea = null;
	private RoundRectangle2D.Double chooseGeologyArea = null;
	/**
	 * Hit areas for the "map this field" links. Each one is assigned only when its table is
	 * loaded, and after that it keeps the position from the most recent paint.
	 */
	private Rectangle2D.Double mapLocaDetect = null;
	private Rectangle2D.Double mapXDetect = null;
	private Rectangle2D.Double mapYDetect = null;
	private Rectangle2D.Double mapZDetect = null;
	private Rectangle2D.Double mapGeolLocaDetect = null;
	private Rectangle2D.Double mapGeolFromDetect = null;
	private Rectangle2D.Double mapGeolToDetect = null;
	private Rectangle2D.Double mapGeolLithDetect = null;
	/**
	 * Bounds of the Excel template link, rebuilt each paint from the measured text width;
	 * mouseMoved uses it for hover and mouseClicked for the click.
	 */
	private Rectangle2D.Double excelLinkArea = null;
	/**
	 * Shared colour for mapped links and for anything under the pointer.
	 */
	private Color green = new Color(51,153,51);
	/**
	 * Collar table imported from CSV; null until a file is chosen. The alias mappings the user
	 * picks live on this object, so replacing it replaces the mappings shown.
	 */
	private Table collarTable;
	private Table geologyTable;
	/**
	 * Running text baseline; paintComponent resets it to 90 at the start of every paint, so this
	 * starting value is never used for drawing.
	 */
	private double yPos = 100;
	/**
	 * The four font fields are filled in at the start of each paint and read later by
	 * buildGeolMappingArea, which therefore relies on paintComponent having set them.
	 */
	private Font stdFont;
	private int stdFontHeight;
	private Font boldFont;
	private Font boldUnderlineFont;

	/**
	 * Import button bounds from the last paint; null until the first paint, which is why
	 * mouseClicked checks it.
	 */
	private Rectangle2D.Double applyRect;
	
	/**
	 * True while the pointer is inside excelLinkArea; it turns the template link green on the next
	 * paint.
	 */
	private boolean hoverExcel = false;
	
	/**
	 * The panel listens to its own mouse events, so hover state and clicks feed straight back into
	 * the fields that painting reads.
	 */
	public SubWizardPanelBoreholes(WizardWorkflow workflow) 
	{
	    addMouseMotionListener(this);
	    addMouseListener(this);
	    wizardlyWays = workflow;
	}
	
	/**
	 * Paint the UI elements and text, as well as a background.
	 */
    @Override
    public void paintComponent(Graphics g) 
    {
		//Create a 2D graphics object.
    	Graphics2D g2d = (Graphics2D)g;
    	//Turn on anti-aliasing.
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    	// Matches the baseline of the "Map the ID..." line drawn at 90; the += 40 below then puts
    	// the first mapping row at 130.
    	yPos = 90;

    	//Grab the standard font and its height from the g2d.
    	stdFont = g2d.getFont();
    	// Height of the plain font; recorded here although the layout below measures heights in
    	// the bold font.
    	stdFontHeight = g2d.getFontMetrics().getHeight();
    	// Bold and bold-underline fonts are derived from whatever font the Graphics supplies, so
    	// they follow any change to the component font.
    	boldFont = stdFont.deriveFont(Font.BOLD);
    	Map<TextAttribute, Integer> fontAttributes = new HashMap<TextAttribute, Integer>();
    	fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    	boldUnderlineFont = boldFont.deriveFont(fontAttributes);
    	
		//Fill in the white background.
    	g2d.setPaint(Color.WHITE);
    	// Filling the whole component first clears the previous frame, since nothing else repaints
    	// the background.
    	Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
        g2d.fill(bg);
    
        String intro = "Use this panel to help you import borehole data from CSV files." +
        		" Or, ";
        g2d.setPaint(Color.BLACK);
        g2d.setFont(boldFont);
        g2d.drawString(intro, 20, 30);
        // Width of the intro in bold, used to start the template link right where the intro text
        // ends on the same baseline.
        int lengthA = g2d.getFontMetrics().stringWidth(intro);
        
        String clickExcel = ">>> CLICK HERE TO ENTER DATA USING AN EXCEL TEMPLATE<<<";
        g2d.setFont(boldUnderlineFont);
        if (hoverExcel) g2d.setPaint(green);
    	else g2d.setPaint(Color.BLACK);
        g2d.drawString(clickExcel, 20+lengthA, 30);
        double excelWidth = g2d.getFontMetrics().stringWidth(clickExcel);
        double bufHeight = g2d.getFontMetrics().getHeight();
        // drawString places text on its baseline, so the box runs from one font height above the
        // baseline down to it. For example, with a height of 15 it covers y 15 to 30, and
        // descenders fall outside it.
        excelLinkArea = new Rectangle2D.Double(20+lengthA, 30 - bufHeight, excelWidth, bufHeight);

        g2d.setFont(boldFont);
        double boldFontHeight = g2d.getFontMetrics().getHeight();

        String collarLabel = "Borehole Locations";
        // With a loaded table the title shows the row count, e.g. "Borehole Locations (42
        // boreholes)".
        if (collarTable != null) collarLabel += " (" + collarTable.getRowCount() + " boreholes)";
        // Title bar spans from h+4 above the baseline to 8 below it: with a bold height of 16 it
        // runs from y 40 to 68 behind text drawn at 60.
        Rectangle2D.Double collarTitleBG = new Rectangle2D.Double(10, 60-boldFontHeight-4, this.getWidth() - 20, boldFontHeight+12);
        g2d.setPaint(Color.LIGHT_GRAY);
        g2d.fill(collarTitleBG);
        g2d.setPaint(Color.BLACK);
        g2d.drawString(collarLabel, 20, 60);
        
        g2d.setFont(boldFont);
        g2d.setPaint(Color.BLACK);
        g2d.drawString("Map the ID, location [X,Y] and ground level fields of the boreholes", 20, 90);

        
        String chooseCollarStr = "Choose a file (*.CSV)";
        if (fileChosen) chooseCollarStr = "Change to a different file (*.CSV)";
        g2d.setFont(boldFont);
        double chooseCollarWidth = g2d.getFontMetrics().stringWidth(chooseCollarStr);
        // The box is 10 wider than the text and its right edge sits at width-15, while the text
        // runs from width-w-20 to width-20, which leaves 5 pixels of padding on each side.
        chooseCollarArea = new RoundRectangle2D.Double(this.getWidth()-chooseCollarWidth-20-5, 60-boldFontHeight+2, chooseCollarWidth+10, boldFontHeight, 5, 5);
        g2d.setPaint(Color.WHITE);
        // Hover turns the button green; otherwise it is white on the grey title bar.
        if (latestMousePos != null) if (chooseCollarArea.contains(latestMousePos)) g2d.setPaint(green);
        g2d.fill(chooseCollarArea);
        g2d.setPaint(Color.BLACK);
        g2d.drawString(chooseCollarStr, (int)(this.getWidth()-chooseCollarWidth-20), 60);    
        
        
        
        //-------------------- FIELD MAPPING -----------------------
        
        //Start the mapping panel
        int leftMargin = 30;
        // First mapping row baseline: 90 + 40 = 130. The X, Y and Z rows follow at 160, 190 and
        // 220.
        yPos += 40;
        
        //Location ID
        String bhidLabelStr = "Location ID = ";
        g2d.setFont(stdFont);
        double bhidLabelStrWidth = g2d.getFontMetrics().stringWidth(bhidLabelStr);
        g2d.drawString(bhidLabelStr, leftMargin, (int)yPos);
        Column locationIdAlias = null;
        // Looks up the column that the user mapped to this alias; the mapped name is shown, or "?"
        // when no table is loaded or nothing is mapped yet.
        if (collarTable != null) locationIdAlias = collarTable.getColumnByAlias("LOCATION ID");
        String bhidMappedFieldStr = "?";
        if (locationIdAlias != null) bhidMappedFieldStr = locationIdAlias.getName();
        double bhidMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(bhidMappedFieldStr);
        g2d.drawString(bhidMappedFieldStr, (int)(leftMargin + bhidLabelStrWidth), (int)yPos);
        String bhidMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        // The link is green with "Change" text when a column is mapped, and red with "[mandatory]"
        // when it is not.
        g2d.setPaint(green);
        if (locationIdAlias == null)
        {
        	g2d.setPaint(Color.RED);
        	bhidMapMeLinkStr = "Map this field [mandatory]";
        }
        // The link and its hit area appear only once a collar table exists; before that the row
        // shows just the label and "?".
        if (collarTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(bhidMapMeLinkStr);
            // The link starts 50 pixels past the end of the mapped field name, so its position
            // shifts whenever the mapped name changes width. The box top is the baseline minus the
            // bold height plus 2.
            mapLocaDetect = new Rectangle2D.Double(leftMargin + bhidLabelStrWidth + bhidMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	// Hovering turns even a red "mandatory" link green.
        	if (latestMousePos != null && mapLocaDetect.contains(latestMousePos)) g2d.setPaint(green);
        	g2d.drawString(bhidMapMeLinkStr, (int)(leftMargin + bhidLabelStrWidth + bhidMappedLabelStrWidth + 50), (int)yPos);
        }
        g2d.setPaint(Color.BLACK);

        //X coordinate
        yPos += 30;
        String xLabelStr = "X (Easting) = ";
        g2d.setFont(stdFont);
        double xLabelStrWidth = g2d.getFontMetrics().stringWidth(xLabelStr);
        g2d.drawString(xLabelStr, leftMargin, (int)yPos);
        Column xAlias = null;
        if (collarTable != null) xAlias = collarTable.getColumnByAlias("X");
        String xMappedFieldStr = "?";
        if (xAlias != null) xMappedFieldStr = xAlias.getName();
        double xMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(xMappedFieldStr);
        g2d.drawString(xMappedFieldStr, (int)(leftMargin + xLabelStrWidth), (int)yPos);
        String xMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (xAlias == null)
        {
        	g2d.setPaint(Color.RED);
        	xMapMeLinkStr = "Map this field [mandatory]";
        }
        if (collarTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(xMapMeLinkStr);
            mapXDetect = new Rectangle2D.Double(leftMargin + xLabelStrWidth + xMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapXDetect.contains(latestMousePos)) g2d.setPaint(green);
            g2d.drawString(xMapMeLinkStr, (int)(leftMargin + xLabelStrWidth + xMappedLabelStrWidth + 50), (int)yPos);
        }
        g2d.setPaint(Color.BLACK);
        
        //Y coordinate
        yPos += 30;
        String yLabelStr = "Y (Northing) = ";
        g2d.setFont(stdFont);
        double yLabelStrWidth = g2d.getFontMetrics().stringWidth(yLabelStr);
        g2d.drawString(yLabelStr, leftMargin, (int)yPos);
        Column yAlias = null;
        if (collarTable != null) yAlias = collarTable.getColumnByAlias("Y");
        String yMappedFieldStr = "?";
        if (yAlias != null) yMappedFieldStr = yAlias.getName();
        double yMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(yMappedFieldStr);
        g2d.drawString(yMappedFieldStr, (int)(leftMargin + yLabelStrWidth), (int)yPos);
        String yMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (yAlias == null)
        {
        	g2d.setPaint(Color.RED);
        	yMapMeLinkStr = "Map this field [mandatory]";
        }
        if (collarTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(yMapMeLinkStr);
            mapYDetect = new Rectangle2D.Double(leftMargin + yLabelStrWidth + yMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapYDetect.contains(latestMousePos)) g2d.setPaint(green);
            g2d.drawString(yMapMeLinkStr, (int)(leftMargin + yLabelStrWidth + yMappedLabelStrWidth + 50), (int)yPos);
        }
        g2d.setPaint(Color.BLACK);

        //Z coordinate (ground level)
        yPos += 30;
        String zLabelStr = "Ground Level (Z) = ";
        g2d.setFont(stdFont);
        double zLabelStrWidth = g2d.getFontMetrics().stringWidth(zLabelStr);
        g2d.drawString(zLabelStr, leftMargin, (int)yPos);
        Column zAlias = null;
        if (collarTable != null) zAlias = collarTable.getColumnByAlias("Z");
        String zMappedFieldStr = "?";
        if (zAlias != null) zMappedFieldStr = zAlias.getName();
        double zMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(zMappedFieldStr);
        g2d.drawString(zMappedFieldStr, (int)(leftMargin + zLabelStrWidth), (int)yPos);
        String zMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (zAlias == null)
        {
            // Ground level is labelled optional, but an unmapped one is still drawn red like the
            // mandatory fields.
            zMapMeLinkStr = "Map this field [optional]";
        	g2d.setPaint(Color.RED);
        }
        if (collarTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(zMapMeLinkStr);
            mapZDetect = new Rectangle2D.Double(leftMargin + zLabelStrWidth + zMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapZDetect.contains(latestMousePos)) g2d.setPaint(green);
            g2d.drawString(zMapMeLinkStr, (int)(leftMargin + zLabelStrWidth + zMappedLabelStrWidth + 50), (int)yPos);
        }
        
        
        
        // Continues from the Z row's yPos (220 with the starting value above) and leaves yPos at
        // the lithology row (420), which the review section then builds on.
        buildGeolMappingArea(g2d);

 
        //Review and import
        yPos += 40;

        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(Color.RED);
        // The grey section bar uses the same geometry as the other title bars: h+4 above the
        // baseline to 8 below.
        Rectangle2D.Double reviewRect = new Rectangle2D.Double(10, yPos - boldFontHeight-4, this.getWidth() - 20, boldFontHeight+12);
        g2d.setPaint(Color.LIGHT_GRAY);
        g2d.fill(reviewRect);
        g2d.setPaint(Color.BLACK);
        g2d.setFont(boldFont);
        g2d.drawString("Review and Import", 20, (int)yPos);
        
        // The Import button's top edge, not its text baseline, is placed 30 below the section
        // title.
        yPos += 30;
        String applyLabel = "Import";
        double fh = g2d.getFontMetrics().getHeight();
        double applyStrWidth = g2d.getFontMetrics().stringWidth(applyLabel);
       	// The button is 20 wider and 20 taller than its label, and its right edge sits at
       	// width-10. For example, a 40-pixel label gives a 60-pixel-wide box starting at width-70.
       	applyRect = new Rectangle2D.Double(this.getWidth() - 20 - applyStrWidth - 10, yPos, applyStrWidth + 20, fh + 20); 
        g2d.setPaint(Color.BLACK);
        if (latestMousePos != null) if (applyRect.contains(latestMousePos)) g2d.setPaint(green);
        g2d.fill(applyRect);
        g2d.setPaint(Color.WHITE);
       	// Centres the label horizontally; the vertical position is the box centre plus half a font
       	// height minus 2, which roughly centres the text.
       	g2d.drawString(applyLabel, (int)(applyRect.getCenterX() - applyStrWidth/2), (int)(applyRect.getCenterY() + fh/2 - 2));
        
        //Turn off antialiasing.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
    /**
     * Draws the geology section below the collar rows and advances the shared yPos through it:
     * title at +40, instruction at +30, then four mapping rows 30 apart starting 40 further down.
     * It uses the fonts that paintComponent set, and it sets the geology button and link hit areas
     * that mouseClicked reads.
     */
    private void buildGeolMappingArea(Graphics2D g2d)
    {
    	 //Geology Logs
        yPos += 40;

        g2d.setPaint(Color.BLACK);
        g2d.setFont(boldFont);
        double boldFontHeight = g2d.getFontMetrics().getHeight();
        Rectangle2D.Double titleBG = new Rectangle2D.Double(10, yPos-boldFontHeight-4, this.getWidth() - 20, boldFontHeight+12);
        g2d.setPaint(Color.LIGHT_GRAY);
        g2d.fill(titleBG);
        g2d.setPaint(Color.BLACK);
        g2d.drawString("Geology Logs", 20, (int)yPos);
        
        g2d.setFont(stdFont);
        String chooseGeologyStr = "Choose a file (*.CSV)";
        if (geolFileChosen) chooseGeologyStr = "Change to a different file (*.CSV)";
        g2d.setFont(boldFont);
        double chooseGeologyWidth = g2d.getFontMetrics().stringWidth(chooseGeologyStr);
        // Same right-aligned geometry as the collar button, but tied to this section's title
        // baseline, so it moves whenever the collar section changes height.
        chooseGeologyArea = new RoundRectangle2D.Double(this.getWidth()-chooseGeologyWidth-20-5, yPos-boldFontHeight+2, chooseGeologyWidth+10, boldFontHeight, 5, 5);
        g2d.setPaint(Color.WHITE);
        if (latestMousePos != null) if (chooseGeologyArea.contains(latestMousePos)) g2d.setPaint(green);
        g2d.fill(chooseGeologyArea);
        g2d.setPaint(Color.BLACK);
        g2d.drawString(chooseGeologyStr, (int)(this.getWidth()-chooseGeologyWidth-20), (int)yPos);    
 
        yPos += 30;
        g2d.setPaint(Color.BLACK);
        g2d.drawString("Map the geology fields for the borehole logs " +
        		"(lithologies, descriptions, etc.)", 20, (int)yPos);
        g2d.setPaint(Color.BLACK);
        
        
        
        //-------------------- FIELD MAPPING -----------------------
        
        //Start the mapping panel
        int leftMargin = 30;
        // With the starting value above, the geology rows land at 330, 360, 390 and 420.
        yPos += 40;
        
        //Location ID
        String bhidLabelStr = "Location ID = ";
        g2d.setFont(stdFont);
        double bhidLabelStrWidth = g2d.getFontMetrics().stringWidth(bhidLabelStr);
        g2d.drawString(bhidLabelStr, leftMargin, (int)yPos);
        Column locationIdAlias = null;
        // The geology table keeps its own alias set, separate from the collar table, even though
        // both use "LOCATION ID".
        if (geologyTable != null) locationIdAlias = geologyTable.getColumnByAlias("LOCATION ID");
        String bhidMappedFieldStr = "?";
        if (locationIdAlias != null) bhidMappedFieldStr = locationIdAlias.getName();
        double bhidMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(bhidMappedFieldStr);
        g2d.drawString(bhidMappedFieldStr, (int)(leftMargin + bhidLabelStrWidth), (int)yPos);
        String bhidMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (locationIdAlias == null)
        {
        	g2d.setPaint(Color.RED);
        	bhidMapMeLinkStr = "Map this field [mandatory]";
        }
        if (geologyTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(bhidMapMeLinkStr);
            mapGeolLocaDetect = new Rectangle2D.Double(leftMargin + bhidLabelStrWidth + bhidMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapGeolLocaDetect.contains(latestMousePos)) g2d.setPaint(green);
            g2d.drawString(bhidMapMeLinkStr, (int)(leftMargin + bhidLabelStrWidth + bhidMappedLabelStrWidth + 50), (int)yPos);
        }
        
        //From
        yPos += 30;
        String fromLabelStr = "From Depth (Top) = ";
        g2d.setFont(stdFont);
        // The paint is reset to black here because the previous row may have left it green or red.
        g2d.setPaint(Color.BLACK);
        double fromLabelStrWidth = g2d.getFontMetrics().stringWidth(fromLabelStr);
        g2d.drawString(fromLabelStr, leftMargin, (int)yPos);
        Column fromAlias = null;
        // Top and base depths map to the aliases "FROM" and "TO".
        if (geologyTable != null) fromAlias = geologyTable.getColumnByAlias("FROM");
        String fromMappedFieldStr = "?";
        if (fromAlias != null) fromMappedFieldStr = fromAlias.getName();
        double fromMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(fromMappedFieldStr);
        g2d.drawString(fromMappedFieldStr, (int)(leftMargin + fromLabelStrWidth), (int)yPos);
        String fromMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (fromAlias == null)
        {
            fromMapMeLinkStr = "Map this field [mandatory]";
        	g2d.setPaint(Color.RED);
        }
        if (geologyTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(fromMapMeLinkStr);
            mapGeolFromDetect = new Rectangle2D.Double(leftMargin + fromLabelStrWidth + fromMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapGeolFromDetect.contains(latestMousePos)) g2d.setPaint(green);
            g2d.drawString(fromMapMeLinkStr, (int)(leftMargin + fromLabelStrWidth + fromMappedLabelStrWidth + 50), (int)yPos);
        }
        
        //To
        yPos += 30;
        String toLabelStr = "To Depth (Base) = ";
        g2d.setFont(stdFont);
        g2d.setPaint(Color.BLACK);
        double toLabelStrWidth = g2d.getFontMetrics().stringWidth(toLabelStr);
        g2d.drawString(toLabelStr, leftMargin, (int)yPos);
        Column toAlias = null;
        if (geologyTable != null) toAlias = geologyTable.getColumnByAlias("TO");
        String toMappedFieldStr = "?";
        if (toAlias != null) toMappedFieldStr = toAlias.getName();
        double toMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(toMappedFieldStr);
        g2d.drawString(toMappedFieldStr, (int)(leftMargin + toLabelStrWidth), (int)yPos);
        String toMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (toAlias == null)
        {
        	g2d.setPaint(Color.RED);
        	toMapMeLinkStr = "Map this field [mandatory]";
        }
        if (geologyTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(toMapMeLinkStr);
            mapGeolToDetect = new Rectangle2D.Double(leftMargin + toLabelStrWidth + toMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapGeolToDetect.contains(latestMousePos)) g2d.setPaint(green);
            g2d.drawString(toMapMeLinkStr, (int)(leftMargin + toLabelStrWidth + toMappedLabelStrWidth + 50), (int)yPos);
        }
        
        //Lithology
        yPos += 30;
        String lithLabelStr = "Lithology = ";
        g2d.setFont(stdFont);
        g2d.setPaint(Color.BLACK);
        double lithLabelStrWidth = g2d.getFontMetrics().stringWidth(lithLabelStr);
        g2d.drawString(lithLabelStr, leftMargin, (int)yPos);
        Column lithAlias = null;
        // Lithology uses the alias "GEOLOGY", so the label and the alias differ.
        if (geologyTable != null) lithAlias = geologyTable.getColumnByAlias("GEOLOGY");
        String lithMappedFieldStr = "?";
        if (lithAlias != null) lithMappedFieldStr = lithAlias.getName();
        double lithMappedLabelStrWidth = g2d.getFontMetrics().stringWidth(lithMappedFieldStr);
        g2d.drawString(lithMappedFieldStr, (int)(leftMargin + lithLabelStrWidth), (int)yPos);
        String lithMapMeLinkStr = "Change this field mapping";
        g2d.setFont(boldUnderlineFont);
        g2d.setPaint(green);
        if (lithAlias == null)
        {
        	g2d.setPaint(Color.RED);
        	// Lithology is optional, yet an unmapped one is still red like the mandatory depth
        	// fields.
        	lithMapMeLinkStr = "Map this field [optional]";
        }
        if (geologyTable != null)
        {
            double sw = g2d.getFontMetrics().stringWidth(lithMapMeLinkStr);
            mapGeolLithDetect = new Rectangle2D.Double(leftMargin + lithLabelStrWidth + lithMappedLabelStrWidth + 50, yPos - boldFontHeight+2, sw, boldFontHeight);
        	if (latestMousePos != null && mapGeolLithDetect.contains(latestMousePos)) g2d.setPaint(green);
        	g2d.drawString(lithMapMeLinkStr, (int)(leftMargin + lithLabelStrWidth + lithMappedLabelStrWidth + 50), (int)yPos);
        }
        
    }

	/**
	 * Dragging does not update latestMousePos, so hover highlighting stays put while a button is
	 * held down.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Cleared first so the link un-highlights as soon as the pointer leaves its box.
		hoverExcel = false;
		latestMousePos = e.getPoint();
		if (excelLinkArea != null) if (excelLinkArea.contains(latestMousePos)) hoverExcel = true;
		// The whole panel repaints on every mouse movement, which is what keeps all hover colours
		// current.
		this.validate();
		this.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Targets are checked in a fixed order: template link, Import, the two file buttons, then
		// the mapping links. The first hit handles the click, so overlapping areas resolve in that
		// order.
		Point p = e.getPoint();
		if (excelLinkArea != null) if (excelLinkArea.contains(p)) 
		{
			excel();
			return;
		}
		if (applyRect != null)
		{
			if (applyRect.contains(p))
			{
				// The repaint after import refreshes the panel; apply itself makes no change to
				// the tables or mappings.
				apply();
				this.validate();
				this.repaint();
				return;
			}
		}
		// A failed import is reported on stderr and in a dialog, and the panel is not repainted in that case.
		if (chooseCollarArea != null) if (chooseCollarArea.contains(p))
		{
            // IOException from the CSV import is caught here, so only that failure is reported,
            // and the panel keeps its previous table.
            try {
				chooseCollar();
				this.validate();
				this.repaint();
			} catch (IOException e1) {
				System.err.println("Problem loading collar data from CSV file");
				JOptionPane.showMessageDialog(this, "Problem loading collar data from CSV file", "Error", JOptionPane.ERROR_MESSAGE);
			}
            return;
		}
		if (chooseGeologyArea != null) if (chooseGeologyArea.contains(p))
		{
            try {
				chooseGeology();
				this.validate();
				this.repaint();
			} catch (IOException e1) {
				System.err.println("Problem loading geology data from CSV file");
				JOptionPane.showMessageDialog(this, "Problem loading geology data from CSV file", "Error", JOptionPane.ERROR_MESSAGE);
			}
            return;
		}
		// The table check matters because a hit rectangle keeps its last position even after
		// painting stops updating it. The else-if chain maps at most one field per click.
		if (collarTable != null && mapLocaDetect != null && mapLocaDetect.contains(p))
		{
			// chooseField returns null when the user cancels, and in that case the mapping and
			// display are left as they were.
			String field = chooseField(collarTable);
			if (field != null)
			{
				// The chosen column name is attached to the alias the painter later looks up, so
				// the next paint shows it beside "Location ID".
				collarTable.setAlias(field, "LOCATION ID", true);
				this.validate();
				this.repaint();
			}
		}	
		else if (collarTable != null && mapXDetect != null && mapXDetect.contains(p))
		{
			String field = chooseField(collarTable);
			if (field != null)
			{
				collarTable.setAlias(field, "X", true);
				this.validate();
				this.repaint();
			}
		}
		else if (collarTable != null && mapYDetect != null && mapYDetect.contains(p))
		{
			String field = chooseField(collarTable);
			if (field != null)
			{
				collarTable.setAlias(field, "Y", true);
				this.validate();
				this.repaint();
			}
		}
		else if (collarTable != null && mapZDetect != null && mapZDetect.contains(p))
		{
			String field = chooseField(collarTable);
			if (field != null)
			{
				collarTable.setAlias(field, "Z", true);
				this.validate();
				this.repaint();
			}
		}
		
		else if (geologyTable != null && mapGeolLocaDetect != null && mapGeolLocaDetect.contains(p))
		{
			String field = chooseField(geologyTable);
			if (field != null)
			{
				// Geology mappings go to geologyTable, so the same alias name here does not affect
				// the collar mapping.
				geologyTable.setAlias(field, "LOCATION ID", true);
				this.validate();
				this.repaint();
			}
		}
		else if (geologyTable != null && mapGeolFromDetect != null && mapGeolFromDetect.contains(p))
		{
			String field = chooseField(geologyTable);
			if (field != null)
			{
				geologyTable.setAlias(field, "FROM", true);
				this.validate();
				this.repaint();
			}
		}
		else if (geologyTable != null && mapGeolToDetect != null && mapGeolToDetect.contains(p))
		{
			String field = chooseField(geologyTable);
			if (field != null)
			{
				geologyTable.setAlias(field, "TO", true);
				this.validate();
				this.repaint();
			}
		}
		else if (geologyTable != null && mapGeolLithDetect != null && mapGeolLithDetect.contains(p))
		{
			String field = chooseField(geologyTable);
			if (field != null)
			{
				// Stores the lithology mapping under "GEOLOGY", the alias buildGeolMappingArea
				// reads.
				geologyTable.setAlias(field, "GEOLOGY", true);
				this.validate();
				this.repaint();
			}
		}
	}
	
	private void excel()
	{
		// Opening the template is left entirely to the workspace; the panel keeps no state about
		// it.
		SessionWorkspace.openExcelTemplate();
	}
	
	/**
	 * Builds boreholes from the collar table, asks for a dataset name, attaches geology intervals
	 * when a geology table is loaded, and registers the dataset with the workspace.
	 */
	private void apply()
	{
		List<Borehole> locations = new ArrayList<Borehole>();
		locations.addAll(TableImporter.processCollarToBoreholes(collarTable));
		BoreholeDataset bds = new BoreholeDataset();
		// Default name kept when the dialog is cancelled or the entry is blank; for example "
		// North Pit " becomes "North Pit", while "   " leaves "Import".
		bds.setName("Import");
		String datasetName = JOptionPane.showInputDialog(this, "Dataset name", "Name",  JOptionPane.QUESTION_MESSAGE);
		if (datasetName != null)
		{
			if (datasetName.trim().length() > 0) bds.setName(datasetName.trim());
		}
		// Collar boreholes are added before the geology step, because that step is handed the
		// dataset that already holds them.
		bds.addAll(locations);
		if (geologyTable != null) TableImporter.processGeologyIntervalsToBoreholes(geologyTable, bds, false); 
		// Each click on Import registers a further dataset; nothing here guards against repeats.
		SessionWorkspace.addBoreholeDataset(bds);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
    /**
     * Opens a CSV chooser in the workspace's current directory. Only an approved choice of an
     * existing file replaces collarTable; cancelling keeps the previous table and mappings.
     */
    private void chooseCollar() throws IOException
    {
        JFileChooser chooser = new JFileChooser(); 
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Collar File (*.csv)", "csv");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Select CSV Collar File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
        	String fileName = chooser.getSelectedFile().getPath();
        	File f = new File(fileName);
        	if (fileName != null && f.exists())
        	{
        		// The directory is saved before the import, so it is remembered even if the import
        		// then throws.
        		SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
        		//Default to comma, then auto-detect the delimiter
        		String delimiter = ",";
        		// Whatever the detector returns is used as the delimiter, so the comma above never
        		// reaches the import.
        		delimiter = TableImporter.autoDetectDelimiter(fileName);
        		// IOException from here propagates to mouseClicked, which shows the error dialog.
        		// fileChosen is set only after a successful import.
        		collarTable = TableImporter.importTable(fileName, delimiter, true, true);
        		fileChosen = true;
        	}
        }
        // Repaints even when the dialog is cancelled, which is harmless because nothing has
        // changed.
        this.validate();
        this.repaint();
    }
    
    /**
     * Same flow as chooseCollar, but for the geology file, geologyTable and geolFileChosen.
     */
    private void chooseGeology() throws IOException
    {
        JFileChooser chooser = new JFileChooser(); 
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Geology File (*.csv)", "csv");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Select CSV Geology File");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
        	String fileName = chooser.getSelectedFile().getPath();
        	File f = new File(fileName);
        	if (fileName != null && f.exists())
        	{
        		SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
        		//Default to comma, then auto-detect the delimiter
        		String delimiter = ",";
        		delimiter = TableImporter.autoDetectDelimiter(fileName);
        		// A new geology table replaces the old one, so the geology mappings shown
        		// afterwards are whatever this table reports.
        		geologyTable = TableImporter.importTable(fileName, delimiter, true, true);
        		geolFileChosen = true;
        	}
        }
        this.validate();
        this.repaint();
    }
	
    /**
     * Shows a drop-down of the table's column names and returns the chosen name, or null when the
     * table is null or the dialog is cancelled; callers treat null as "no change".
     */
    public String chooseField(Table table)
    {
        if (table == null) return null;
        return (String) JOptionPane.showInputDialog(this, "Select Field", "Select Field", JOptionPane.QUESTION_MESSAGE, null, table.getColumnNamesAsArray(), null);
    }

}
