/*
 * Paints the application's start screen and turns mouse input on it into actions. paintComponent
 * draws the banner, location shapes and toggles, then one of four centre views chosen from
 * AppConfig.getBorehole() and PublishSettings.getDataset(), followed by the shown selections, a
 * tooltip, the cross section and, last, a progress overlay. mousePressed hit-tests through
 * findItemAt, which checks menus first, then other selections, then location shapes and toggles,
 * and dispatches on the item key. Drag, release and move handlers share the dragging/dragStartY
 * fields and the hover flags with painting. Most other state, such as the selected borehole, the
 * active and hover items and the selection list, sits in the static AppConfig, Bootstrap and
 * PublishSettings members these methods read and write.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.solmerix.core.borehole.BoreholeImages;
import com.solmerix.core.borehole.BoreholeReportWriter;
import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceManager;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.files.ImageExporter;
import com.solmerix.core.ui.shapes.IntervalPanel;
import com.solmerix.core.ui.shapes.LineShape;
import com.solmerix.core.ui.shapes.MenuShape;
import com.solmerix.core.ui.shapes.PlaceholderShape;
import com.solmerix.core.ui.shapes.PlotSelection;
import com.solmerix.core.ui.shapes.ScrollArea;
import com.solmerix.core.ui.shapes.StyledShape;
import com.solmerix.core.ui.shapes.ToggleShape;
import com.solmerix.core.ui.state.Bootstrap;
import com.solmerix.core.ui.publish.PublishSettings;
import com.solmerix.core.ui.fileimport.CrossSectionPainter;
import com.solmerix.core.ui.fileimport.DataFileLoader;
import com.solmerix.core.ui.fileimport.FileLauncher;
import com.solmerix.core.ui.fileimport.MainMenuHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Swing JPanel used as the main visual panel for the application.
 */
final public class StartPanel extends JPanel implements MouseListener, MouseMotionListener {

	/**
	 * Only read by drawBoreholeSummary, which sizes the full geology description to this frame's
	 * width minus 610.
	 */
	private MainFrame frame;
	/**
	 * The progress fields are static, so every StartPanel instance draws the same overlay;
	 * setProgress writes all three and paintComponent reads them last.
	 */
	private static boolean progressVisible = false;
	/**
	 * Starts at -1, the value setProgress treats as hidden; the overlay only shows for percentages
	 * from 0 to 100.
	 */
	private static double progressPercent = -1.0;
	private static String progressLabel = "";
	/**
	 * Captured once in the constructor; paintComponent compares the current height with it before
	 * pushing a new available height to AppConfig.
	 */
	private int lastHeight;

	// Positions for the quick links on the main page
	private Rectangle2D.Double sampleExcelButton =new Rectangle2D.Double(  15, 190, 165, 15);
	/**
	 * Each rectangle starts 10 pixels above its label's baseline and is 15 high, so the box at y
	 * 220 covers the text drawn at y 230 and its underline at 233. Presses and hovers are only
	 * tested against these while no dataset is loaded.
	 */
	private Rectangle2D.Double sampleAgsButton =  new Rectangle2D.Double( 15, 220, 160, 15);
	private Rectangle2D.Double websiteButton =    new Rectangle2D.Double( 15, 250, 145, 15);
	private Rectangle2D.Double tutorialsButton =  new Rectangle2D.Double( 15, 280, 145, 15);
	private Rectangle2D.Double setLogoButton =    new Rectangle2D.Double( 15, 310, 145, 15);
	/**
	 * The same area (x 280 to 325) as the underline under the first word of the Excel hint.
	 * Hovering it sets hoverExcelHint, and pressing it with no dataset calls
	 * DataFileLoader.chooseImportFile().
	 */
	private Rectangle2D.Double clearButton =      new Rectangle2D.Double(280, 190, 45, 20);
	
	/**
	 * These hover flags are set by mouseMoved and read by paintComponent to recolour the matching
	 * underline and by mouseMoved itself to pick the hand cursor.
	 */
	private boolean hoverSampleExcel = false;
	private boolean hoverSampleAgs = false;
	private boolean hoverWebsite = false;
	private boolean hoverTutorials = false;
	private boolean hoverSetLogo = false;
	private boolean hoverExcelHint = false;
	private boolean hoverSetLogoButton = false;
	
	/**
	 * Creates a new start panel 
	 * 
	 * @param mainFrame
	 */
	public StartPanel(MainFrame mainFrame) {
		this.frame = mainFrame;

		// The panel is made 10 pixels shorter than the frame, both as its bounds and as its
		// preferred size for layout.
		this.setBounds(0,0,mainFrame.getWidth(), mainFrame.getHeight()-10);
		this.setPreferredSize(new Dimension(mainFrame.getWidth(), mainFrame.getHeight()-10));

		// The panel registers itself for presses and motion, so the MouseListener and
		// MouseMotionListener methods below receive events from this panel.
		addMouseListener(this);
		addMouseMotionListener(this);
		
		// Wheel scrolling goes to a separate listener that is handed this panel.
		this.addMouseWheelListener(new StartPanelWheelListener(this));
		setBackground(Color.WHITE);
		// At construction the height is usually still 0 until the panel is laid out, so the first
		// sized paint differs from it.
		lastHeight = getHeight();
	}

	// State for dragging a scroll area
	private int dragStartY;
	/**
	 * Set by mousePressed when a ScrollArea is pressed, consulted by mouseDragged and
	 * mouseReleased, and cleared on every release.
	 */
	private boolean dragging = false;

	/**
	 * Main Swing painting method.
	 */
	@Override
	protected final void paintComponent(Graphics g) {

		// The superclass clears the area to the white background before the custom drawing covers
		// it.
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D)g;

		if (getHeight() != lastHeight) {
			// The usable height reported to AppConfig is 50 pixels less than the panel; with a
			// 700-pixel panel it is 650.
			AppConfig.setAvailableHeight(getHeight()-50);
		}
		
		// Rebuild the interval panel for the available height
		if (intervalPanel != null) {
			// The interval panel is rebuilt on every paint so its rows fit the current height
			// limit.
			intervalPanel.setHeightLimit(AppConfig.getAvailableHeight());
			intervalPanel.rebuild();
		}
		
		// Draw back of panel
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle2D.Double background = new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight());
		// A grey fill covers the whole panel; the gap left between the two panels below stays this
		// colour.
		g2d.setPaint(new Color(198, 194, 182));
		g2d.fill(background);
		
		// Try loading logo
		BufferedImage logo = null;
		try {
			// The banner is read from a path relative to the working directory on every paint; if
			// the read throws, the stack trace is printed and the banner is skipped.
			logo = ImageIO.read(new File("./images/banner.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Draw logo
		if (logo != null) {
			// Drawn at the origin at its own pixel size, with no scaling to the panel width.
			g2d.drawImage(logo,0,0, null);
		}
		
		// Draw slim white band
		Rectangle2D.Double banner = new Rectangle2D.Double(0, 72, 
				this.getWidth(), 53);
		// The white band runs from y 72 to 125, under the top of the banner area.
		g2d.setPaint(Color.WHITE);
		g2d.fill(banner);
		
		// Left hand data panel
		dataPanelBounds = new RoundRectangle2D.Double(
				-100, 135, 350, this.getHeight(), 0, 0);
		// Starting at x -100 with width 350, this panel ends at x 250; the white panel below
		// starts at 260, leaving a 10-pixel grey divider. The bounds are kept for mousePressed to
		// detect clicks in the left column.
		g2d.fill(dataPanelBounds);
		g2d.setPaint(Color.WHITE);
		g2d.fill(new RoundRectangle2D.Double(
				260, 135, this.getWidth(), this.getHeight(), 0, 0));
		
		// Draw center panel shapes (if applicable)
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		// Shapes are refreshed before drawing, and each location's toggle, if any, is painted
		// right after its shape so it sits on top.
		if (Bootstrap.getShapes()!= null && Bootstrap.getShapes().size() > 0 ) {
			DataFileLoader.refreshShapes();
			g2d.setPaint(Color.BLACK);
			for (Iterator iterator = Bootstrap.getShapes().iterator(); iterator
					.hasNext();) {
				StyledShape shape = (StyledShape) iterator.next();
				shape.paint(g2d);	
				ToggleShape toggle = Bootstrap.findToggle(((Borehole)shape.getBorehole()));
				if (toggle != null) {
					toggle.paint(g2d);
				}
			}
		}
		
		// Draw the quick links, or the selected location or dataset summary
		if (AppConfig.getBorehole() != null) {
			// A selected borehole takes precedence; otherwise no dataset shows the quick links, a
			// dataset without boreholes shows a hint, and a dataset with boreholes shows the
			// dataset summary.
			drawBoreholeSummary(g2d);
		} else if (PublishSettings.getDataset() == null) {
			
			// The caller's font is kept here and restored at the end of this branch.
			Font original = g2d.getFont();
			g2d.setPaint(Color.BLACK);
			g2d.setFont(new Font("sans-serif", Font.BOLD, 17));
			g2d.drawString("Quick Links", 15, 165);
			
			g2d.setFont(new Font("sans-serif", Font.BOLD, 12));
			g2d.drawString("Load a sample Excel dataset", 15, 200);
			g2d.drawString("Load a sample AGS dataset", 15, 230);
			g2d.drawString("Arrange a call or a demo", 15, 260);
			g2d.drawString("Watch tutorial videos", 15, 290);
			g2d.drawString("Set company logo", 15, 320);
			
			// Underlines are first drawn light grey; each is redrawn in the hover colour only when
			// its hover flag is set, with the same end point so it exactly overlays.
			g2d.setPaint(Color.LIGHT_GRAY);
			g2d.drawLine(15, 203, 180, 203);
			g2d.drawLine(15, 233, 175, 233);
			g2d.drawLine(15, 263, 155, 263);
			g2d.drawLine(15, 293, 138, 293);
			g2d.drawLine(15, 323, 120, 323);
		
			// The same colour, brightened, outlines the modified-file box further down.
			Color hoverColor = new Color(105, 11, 69);
			if (hoverSampleExcel) {
				g2d.setPaint(hoverColor);
				g2d.drawLine(15, 203, 180, 203);
			}
			if (hoverSampleAgs) {
				g2d.setPaint(hoverColor);
				g2d.drawLine(15, 233, 175, 233);
			}
			if (hoverWebsite) {
				g2d.setPaint(hoverColor);
				g2d.drawLine(15, 263, 155, 263);
			}
			if (hoverTutorials) {
				g2d.setPaint(hoverColor);
				g2d.drawLine(15, 293, 138, 293);
			}
			if (hoverSetLogo) {
				g2d.setPaint(hoverColor);
				g2d.drawLine(15, 323, 120, 323);
			}
			g2d.setPaint(Color.BLACK);
		
			// The sample-data selections are hidden here because the quick-link rectangles take
			// their place in this state.
			PlotSelection selection = Bootstrap.findSelection("SAMPLEEXCEL");
			if (selection != null) {
				selection.setShown(false);
			}
		
			selection = Bootstrap.findSelection("SAMPLEAGS");
			if (selection != null) {
				selection.setShown(false);
			}
			
			g2d.setFont(new Font("sans-serif", Font.BOLD, 17));
			g2d.drawString("Pebble Geo is simple to use!", 280, 165);
			
			g2d.setFont(new Font("sans-serif", Font.PLAIN, 16));
			g2d.drawString("Import (or drag in) an AGS, or a Pebble Geo Excel file. "
					+ "Click 'Bulk Publish' to create a PDF.", 280, 205);
			
			g2d.setPaint(Color.LIGHT_GRAY);
			// This 45-pixel underline under the hint's first word matches the clearButton
			// rectangle, which starts at x 280 and is 45 wide.
			g2d.drawLine(280, 208, 280+45, 208);
			if (hoverExcelHint) {
				g2d.setPaint(hoverColor);
				g2d.drawLine(280, 208, 280+45, 208);
			}
			
			g2d.setPaint(Color.BLACK);
			g2d.drawString("To purchase license keys, or to get support, please visit the website.", 280, 325);
			// When a trial can be offered the trial line is shown; otherwise the activation line
			// appears only for trial or unlicensed copies, so a full licence shows neither.
			if (LicenceManager.isTrialAvailable()) {
				g2d.drawString("Begin your instant, no obligation, 14-day trial now using the button below.", 280, 415);
			} else {
				if (LicenceStatus.isTrial() || !LicenceStatus.isLicensed()) {
					g2d.drawString("If you have purchased a key, activate it now using the button below.", 280, 415);
				}
			}
			
			
			// The licence sentence is built up and drawn 50 pixels above the bottom edge.
			StringBuffer message = new StringBuffer("This copy of Pebble Geo is");
			if (!LicenceStatus.isLicensed()) {
				message.append(" unlicensed.");
			} else {
				if (LicenceStatus.isTrial()) {
					message.append(" using a trial license, with ");
					// Both bounds together match exactly zero days: 0 gives "less than a day
					// remaining", while 5 gives "5 days remaining.".
					if (LicenceStatus.getDaysRemaining() >= 0 && 
							LicenceStatus.getDaysRemaining() <= 0) {
						message.append("less than a day remaining");
					} else {
						message.append(LicenceStatus.getDaysRemaining());
						message.append(" days remaining.");
					}
				} else {
					String extra = " a licensed copy";
					if (LicenceStatus.isPlus()) {
						extra += " [Plus+]";
					}
					message.append(extra);
					g2d.drawString("License expires " + LicenceStatus.getExpiryText(), 280, this.getHeight()-30);
					if (LicenceStatus.hasUser()) {
						g2d.drawString("User: " + BoreholeReports.getLicenseEmail(), 280+205, this.getHeight()-30);
					}
				}
			}
			
			g2d.drawString(message.toString(), 280, this.getHeight()-50);
			g2d.drawString("To input your own data, use the Pebble Geo Excel template.", 280, 235);
            
			// The website, trial or licence-entry, and template selections are switched on here
			// each paint; the later selection loop then draws them.
			PlotSelection website = Bootstrap.findSelection("WEBSITE");
			if (website != null) {
				website.setShown(true);
			}
			
			// Unlicensed or trial copies get exactly one offer: the trial button if a trial is
			// available, else the licence-key button.
			if (!LicenceStatus.isLicensed() || LicenceStatus.isTrial()) {
				if (LicenceManager.isTrialAvailable()) {
					PlotSelection trial = Bootstrap.findSelection(
							"TRIAL");
					if (trial != null)
						trial.setShown(true);
				} else {
					PlotSelection licence = Bootstrap.findSelection(
							"ENTERLICENSE");
					if (licence != null)
						licence.setShown(true);
				}
			}
			
			PlotSelection excel = Bootstrap.findSelection("EXCEL");
			if (excel != null) {
				excel.setShown(true);
			}
			
			g2d.setPaint(Color.black);
			g2d.setFont(original);
			
		} else if (PublishSettings.getDataset() != null && 
				!PublishSettings.getDataset().hasBoreholes()) {
			
			// Shapes are refreshed in this state as well, so the left column matches the loaded
			// dataset.
			DataFileLoader.refreshShapes();
			
			Font original = g2d.getFont();
			g2d.setFont(new Font("sans-serif", Font.PLAIN, 16));
			g2d.setPaint(Color.BLACK);
			g2d.drawString("A dataset is loaded, but contains no location data.", 280, 175);
			
			// The spreadsheet instructions appear only when the data file path ends in XLSX,
			// compared case-insensitively by upper-casing.
			if (com.solmerix.core.ui.appstart.AppConfig.getDataFile() != null &&
					com.solmerix.core.ui.appstart.AppConfig.getDataFile().getPath().toUpperCase().endsWith("XLSX")) {

				g2d.drawString("Enter at least one row of data into the LOCA sheet in Excel,", 280, 205);
				g2d.drawString("save the file, and then click the Refresh button above.", 280, 225);
			}
			
			g2d.setFont(original);
			
		} else if (PublishSettings.getDataset() != null &&
				PublishSettings.getDataset().hasBoreholes()) {
		
			drawDatasetSummary(g2d);
			
		}
		
		
		try {
			// The modification check may throw IOException; then only a message is printed and the
			// outline is skipped.
			if (AppConfig.isDataFileModified()) {
				// The outline box spans x 111 to 209 and y 75 to 125, drawn with a 4-pixel stroke
				// that is reset afterwards.
				RoundRectangle2D.Double modifiedbox = 
						new RoundRectangle2D.Double(111, 75, 98, 50, 5, 5);
				
				
				g2d.setPaint(new Color(105, 11, 69).brighter());
				Stroke old = g2d.getStroke();
				g2d.setStroke(new BasicStroke(4.0f));
				g2d.draw(modifiedbox);
				g2d.setStroke(old);
			}
		} catch (IOException e) {
			System.err.println("Problem checking data file date/time stamp.");
		}
		
		// Draw the visible selections
		for(Iterator iterator = Bootstrap.getSelections().iterator();
				iterator.hasNext();) {
			// Selections are painted after the centre content so they overlay it, and hidden ones
			// are skipped.
			PlotSelection what= (PlotSelection)iterator.next();
			
			if (!what.isShown()) {
				continue;
			}
			
			// Each known subtype is cast so its own paint method is used; anything else falls back
			// to the PlotSelection paint.
			if (what instanceof StyledShape) { 
				((StyledShape)what).paint(g2d);
			} else if (what instanceof LineShape) { 
				((LineShape)what).paint(g2d);
			} else if (what instanceof PlaceholderShape) { 
				((PlaceholderShape)what).paint(g2d);
			} else if (what instanceof MenuShape) { 
				((MenuShape)what).paint(g2d);
			} else if (what instanceof ToggleShape) { 
				((ToggleShape)what).paint(g2d);
			} else if (what instanceof ScrollArea) {
				((ScrollArea)what).paint(g2d);
			} else {
				what.paint(g2d);	
			}
		}
		
		// Draw tool-tip (if applicable)
		PlotSelection tip = AppConfig.getHoverItem();
		// Borehole shapes never get this tooltip; every other hovered item with non-null tooltip
		// text does.
		if (tip != null && 
				(!(tip instanceof StyledShape) || 
						!((StyledShape)tip).getType().equalsIgnoreCase("BOREHOLE"))) {
			
			String text = tip.getTooltip();
			if (text != null) {
				// Despite its name this is the left edge of the item's bounds, used as the
				// tooltip's x position.
				double centreX = tip.getShape().getBounds().getMinX();
				
				Font old = g2d.getFont();
				g2d.setFont(new Font("sans-serif", Font.PLAIN, 10));
				FontMetrics metrics = g2d.getFontMetrics(g2d.getFont());
				int textWidth = metrics.stringWidth(text);
				// The box is the text width plus 20 pixels, giving 10 pixels of padding either
				// side once the text is centred.
				int width = textWidth + 20;
				double offset = tip.getShape().getBounds().getMaxY()+8;
				
				// A tooltip whose top would fall within 60 pixels of the frame bottom is moved up
				// 70 pixels, above the item.
				if (offset > 
					(AppConfig.getMainFrame().getHeight() - 60)) {
					
					offset -= 70;
				}
				
				// Near the right edge the tooltip is shifted 50 pixels left to keep more of it on
				// screen.
				if (centreX > (AppConfig.getMainFrame().getWidth() - width)) {
					centreX -= 50;
				}
			
				RoundRectangle2D.Double tooltip = 
						new RoundRectangle2D.Double(centreX, offset, width, 25,5,5);
				
				g2d.setPaint(new Color(112, 112, 112));
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.75f));
				g2d.fill(tooltip);
				
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 1.0f));
	            g2d.setPaint(Color.WHITE);
				// The baseline is placed at the box's vertical centre plus half of ascent minus
				// descent minus leading; a box at y 100 with height 25 and an offset of 8 puts the
				// baseline at 116.
				int textOffset =  metrics.getMaxAscent() - 
						metrics.getMaxDescent()- 
						metrics.getLeading();
		
				double textPosY = 
					( ( tooltip.getMinY() + tooltip.getHeight()/2 )
							+ (textOffset)/2 )
							;
				
				// The text is centred horizontally in the box by subtracting half its width from
				// the box centre.
				g2d.drawString(text, (int)(tooltip.getCenterX() - textWidth/2d), (int)textPosY);
				g2d.setFont(old);
			}
		}
		
		// The cross section needs more than one location in the dataset.
		if (PublishSettings.getDataset() != null &&
			PublishSettings.getDataset().getBoreholeCount() > 1) {
			
			// Collapsed, it is drawn only with at least one selected borehole, no active menu and
			// not hidden; expanded, it is drawn regardless.
			if (!CrossSectionPainter.isExpanded()) {
				if (AppConfig.getSelectedBoreholes().size() > 0 &&
						!(AppConfig.getActiveItem() instanceof MenuShape) &&
						!CrossSectionPainter.isHidden()) {
					// Draw the cross section if user has selected the boreholes option
					CrossSectionPainter.paint(g2d, 520,520, 263, 140,
							PublishSettings.getDataset().getBoreholes(), AppConfig.getSelectedBoreholes(),
							AppConfig.getHoverItem());
				}
			} else {
				CrossSectionPainter.paint(g2d, 520,520, 263, 140,
						PublishSettings.getDataset().getBoreholes(), AppConfig.getSelectedBoreholes(),
						AppConfig.getHoverItem());
			}
		}
		
		// This code must always be last
		
		if (progressVisible) {
			// A half-transparent white layer dims everything drawn so far, which is why this block
			// has to run after all other drawing.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON);
			Rectangle2D.Double cover = new Rectangle2D.Double(
					0, 0,  this.getWidth(), this.getHeight());
			
			g2d.setPaint(new Color(255, 255, 255));
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f));
			// Fill the panel with a transparent white rectangle
			g2d.fill(cover);
			
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1));
			
			// A 100-pixel radius circle is centred in the panel; its bounding square starts at
			// centre minus radius.
			double radius = 100;
			double xPos = this.getWidth() / 2 - radius;
			double yPos = this.getHeight() / 2 - radius;
			
			Ellipse2D.Double circle = new Ellipse2D.Double(xPos, yPos, 
					radius*2, radius*2);
			
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.8f));
			g2d.fill(circle);
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1));
			
			double arc = 0;
			// The sweep is negative, so the arc runs clockwise from the 12 o'clock start angle of
			// 90; at 25% it sweeps -90 degrees, a quarter turn to 3 o'clock.
			arc -= 360 * ((progressPercent) / 100);
			
			Arc2D.Double circle2 = new Arc2D.Double(xPos, yPos, 
					radius*2, radius*2, 90, arc, Arc2D.OPEN);
			g2d.setStroke(new BasicStroke(15.0f));
			// The full circle is stroked first in the track colour, then the progress arc on top
			// in the accent colour, both 15 pixels wide.
			g2d.setColor(AppConfig.getTrackColor());
			g2d.draw(circle);
			g2d.setColor(AppConfig.getAccentColor());
			g2d.draw(circle2);
		
			// Draw text
			Font old = g2d.getFont();
			g2d.setFont(new Font("sans-serif", Font.BOLD, 14));
			// The percentage is truncated to an integer, so a label "Saving" at 42.7 reads "Saving
			// 42%".
			String s = progressLabel+ " "  + ((int)progressPercent + "%");
			int w = g2d.getFontMetrics().stringWidth(s);
			// xPos+100 and yPos+100 are the circle centre; the text is centred on x and its
			// baseline sits 5 pixels below the centre.
			g2d.drawString(s, (int)(xPos+100-w/2d), (int) (yPos+100+5));
			g2d.setStroke(new BasicStroke(1.0f));
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setFont(old);
		}
	}

	/**
	 * Revalidates and repaints the panel.
	 */
	public final void refresh() {
		
		// Revalidating first lets any layout change settle before the repaint request.
		validate();
		repaint();
	}
	
	/**
	 * Assigned on each paint and read by mousePressed to tell whether a press landed in the left
	 * column.
	 */
	RoundRectangle2D.Double dataPanelBounds;
	
	/**
	 * Draws a box with a summary of the currently selected location
	 * @param g2d
	 */
	private void drawBoreholeSummary(Graphics2D g2d) {

		Borehole selection = AppConfig.getBorehole();
		if (selection != null) {
			
			Font old = g2d.getFont();
			g2d.setPaint(Color.BLACK);
			// Every text line in this summary starts at the x position AppConfig gives as its
			// maximum width.
			int xLoc = AppConfig.getMaxWidth();
			
			g2d.setFont(new Font("sans-serif", Font.BOLD, 14));
			g2d.drawString("LOCA summary: " + selection.getLocationID(), xLoc, 155);
			
			// Show the number of attached photos
			List photos = BoreholeImages.listImages(selection);
			// The count is right-aligned 31 pixels from the panel edge, using the singular word
			// when exactly one photo is attached.
			if (photos != null && photos.size() > 0) {
				
				String msg = photos.size() + " photos attached";
				if (photos.size() == 1) {
					msg = photos.size() + " photo attached";
				}
				g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
				g2d.drawString(msg, getWidth()-g2d.getFontMetrics().stringWidth(msg)-31, 183);
			}
			
			String x = selection.getX()+"";
			
			// Coordinates below -999999.99 are treated as missing and shown as NONE; the ground
			// level uses a -999999 threshold.
			if (selection.getX() < -999999.99) {
				x= "NONE";
			}
			
			String y = selection.getY()+"";
			
			if (selection.getY() < -999999.99) {
				y = "NONE";
			}
			
			g2d.setFont(new Font("sans-serif", Font.BOLD, 11));
			g2d.drawString("X: ", xLoc, 175);
			g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
			g2d.drawString(x, xLoc+18, 175);

			g2d.setFont(new Font("sans-serif", Font.BOLD, 11));
			g2d.drawString("   Y: ", xLoc+80, 175);
			g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
			g2d.drawString(y, xLoc+80+30, 175);
			
			g2d.setFont(new Font("sans-serif", Font.BOLD, 11));
			g2d.drawString("GL: ", xLoc+180, 175);
			g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
			
			if (selection.getZ() < -999999) {
				g2d.drawString("NONE", xLoc+180+25, 175);
			} else {
				g2d.drawString(selection.getZ()+"", xLoc+180+25, 175);
			}
			
			String projName = BoreholeReports.getFirstValue(PublishSettings.getDataset(), selection, "PROJ", "PROJ_NAME");
			
			if (projName == null || projName.equals("")) {
               BoreholeReports.getFirstValue(PublishSettings.getDataset(), selection, "Project - PROJ", "Name");
            }
			
			// Get Type
			String aggType = selection.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
			// A null or blank LOCA_TYPE falls back to HOLE_TYPE; the TYPE label is drawn whenever
			// the result is non-null, even if blank.
			if (aggType == null || aggType.trim().length() <= 0) {
				aggType = selection.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
			}
			if (aggType != null) {
				g2d.setFont(new Font("sans-serif", Font.BOLD, 11));
				g2d.drawString("TYPE: ", xLoc+250, 175);
				g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
				g2d.drawString(aggType, xLoc+250+40, 175);
			}
			
			// Show geology
			Set geolFields = new HashSet();
			// These field names are handed to the interval-log query for the GEOL table.
			geolFields.add("GEOL_DESC");
			geolFields.add("GEOL_LEG");
			
			
			// Dynamic probe locations show a single notice and skip both the geology and the
			// samples sections.
			if (BoreholeReports.isDynamicProbe(selection)) {
				g2d.setFont(new Font("sans-serif", Font.BOLD, 12));
				g2d.drawString("DYNAMIC PROBE LOCATION (no GEOL)", xLoc, 225);
			} else {
			
				g2d.setFont(new Font("sans-serif", Font.BOLD, 12));
				g2d.drawString("GEOL Summary", xLoc, 225);
				
				// Baseline y of the samples heading, set by whichever geology branch runs.
				int nextLine = 0;
				
				BoreholeLog geol = BoreholeReports.getIntervalLog(PublishSettings.getDataset(), selection.getLocationID(), "GEOL",geolFields);
				if (geol == null) {
					// If no GEOL log is found, the query is retried with the table and column
					// named by their descriptive labels.
					geol = BoreholeReports.getIntervalLogForColumn(PublishSettings.getDataset(), selection.getLocationID(), "Geology - GEOL", "General Description");
				}
				
				if (geol !=  null && geol instanceof IntervalBasedBoreholeLog && geol.hasMarkers()) {
					// Draw the geology summary
					g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
					int yPos = 245;
					IntervalBasedBoreholeLog ibbl = ((IntervalBasedBoreholeLog)geol);
					
					// Ten rows per page: page 2 gives indices 10 to 19, and with 13 markers the
					// end is clamped to index 12.
					int startIndex = ((PublishSettings.getPage() * 10)-10);
					int endIndex = ((PublishSettings.getPage() * 10)-1);
					
					if (ibbl.getMarkers().size()-1 < endIndex) {
						endIndex = ibbl.getMarkers().size()-1;
					}
					
					g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
					for (int i = startIndex; i <= endIndex; i++) {
						BoreholeInterval interval = ibbl.getMarkers().get(i);
						g2d.setPaint(Color.BLACK);
						// Each row starts with the interval's top and base depths in metres at the
						// left edge.
						g2d.drawString(interval.getTop() + "m to " + interval.getBase()+"m", xLoc, yPos);
						g2d.setPaint(Color.BLACK);
						// A missing GEOL_DESC falls back to the descriptive column name; with
						// neither, only the depth text is drawn.
						String desc = interval.getAttributeValue("GEOL_DESC");
						if (desc == null) {
							desc = interval.getAttributeValue("General Description");
						}
						if (desc != null) {
							// A short summary of the description's upper-case words, cut to 150
							// pixels, goes in the middle column at x 400.
							String cleaned = DataFileLoader.extractUpperWords(desc).trim();
							FontMetrics metrics = g2d.getFontMetrics();
							String trunk = DataFileLoader.truncateToWidth(metrics, 150, cleaned);
							
							g2d.drawString(trunk, 400, yPos);
							
							// Full description, cut to the remaining width
							g2d.setColor(Color.black);
							// The full description starts at x 572 and is cut only when it is
							// wider than the frame width minus 610.
							if (metrics.stringWidth(desc) > (frame.getWidth()-610)) {
								desc = DataFileLoader.truncateToWidth(metrics, 
										frame.getWidth()-610, desc);
							}
							g2d.drawString(desc, 572, yPos);
						}
						g2d.setPaint(Color.LIGHT_GRAY);
						// Each row gets a light separator 10 pixels under its baseline, with 30
						// pixels between rows; after one row yPos is 275 and nextLine 295.
						g2d.draw(new Line2D.Double(xLoc, yPos + 10, this.getWidth()-20, yPos + 10));
						yPos += 30;
						nextLine = yPos + 20;
					}
					
					g2d.setPaint(Color.LIGHT_GRAY);
					// Column dividers at x 390 and 558 run from the heading down to 20 pixels
					// above the next row position.
					g2d.draw(new Line2D.Double(390, 225, 390, yPos-20));
					g2d.draw(new Line2D.Double(558, 225, 558, yPos-20));
					
					g2d.setFont(old);
					
				} else {
					g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
					g2d.drawString("No GEOL available for this location.", xLoc, 245);
					// With no geology, the samples heading goes 30 pixels below the notice, at y
					// 275.
					nextLine =275;
				}
				
				g2d.setPaint(Color.BLACK);
				
				g2d.setFont(new Font("sans-serif", Font.BOLD, 12));
				g2d.drawString("Samples and Tests Summary", xLoc, nextLine);
				
				// Show sample and test data
				Set sampFields = new HashSet();
				// SAMP top, base and type fields are requested; only the size of the returned map
				// is used below.
				sampFields.add("SAMP_TOP");
				sampFields.add("SAMP_BASE");
				sampFields.add("SAMP_TYPE");
				
				HashMap samples = BoreholeReports.getSampleIntervals(PublishSettings.getDataset(), selection.getLocationID(), "SAMP",sampFields);
				
				Set testFields = new HashSet();
				// Test fields are given as table.field pairs across three test tables.
				testFields.add("ISPT.ISPT_REP");
				testFields.add("IPID.IPID_RES");
				testFields.add("IVAN.IVAN_IVAN");
				
				HashMap tests = BoreholeReports.getTestResults(PublishSettings.getDataset(), selection.getLocationID(), testFields);
				
				Set wstdFields = new HashSet();
				wstdFields.add("WSTG_DPTH");
				wstdFields.add("WSTD_POST");
				wstdFields.add("WSTD_NMIN");
				
				BoreholeLog water = BoreholeReports.queryPickLog(PublishSettings.getDataset(), selection.getLocationID(), "WSTD",wstdFields);
				
				g2d.setFont(new Font("sans-serif", Font.PLAIN, 11));
				String text = "";
				
				// One line summarises samples, tests and water strikes, each as present with a
				// count or absent.
				if (samples != null && samples.size() > 0) {
					text +=  "Contains sample data (n=" + samples.size() + ")."; 
				} else {
					text +=  "No sample data."; 
				}
				
				if (tests.size() > 0) {
					text +=  " Contains test data (n=" + tests.size() + ")."; 
				} else {
					text +=  " No test data."; 
				}
				
				if (water != null && water.hasMarkers()) {
					text +=  " Contains water level(s)."; 
				} else {
					text +=  " No water level(s)."; 
				}
				
				g2d.drawString(text, xLoc, nextLine + 20);
			}
			
		}
	}
	
	
	/**
	 * Draws a dataset summary box 
	 * @param g2d
	 */
	private static void drawDatasetSummary(Graphics2D g2d) {

		// Static because it only reads AppConfig and PublishSettings, not panel fields.
		int xLoc = AppConfig.getMaxWidth();
		Font old = g2d.getFont();
		Font f1 = new Font("sans-serif", Font.BOLD, 14);
		Font f2 = new Font("sans-serif", Font.BOLD, 12);
		Font f2s = new Font("sans-serif", Font.PLAIN, 12);
		
		g2d.setPaint(Color.BLACK);
		g2d.setFont(f1);
		g2d.drawString("DATASET SUMMARY", xLoc, 155);
		
		// Draw the File name
		File file = AppConfig.getDataFile();
		// Without a data file only the heading is drawn.
		if (file == null) {
			return;
		}
		File master = AppConfig.getOutputFile();
		BoreholeDataset ds = PublishSettings.getDataset();
		
		// The stored start time in epoch milliseconds is shown as HH:mm:ss in the system time
		// zone.
		Instant instant = Instant.ofEpochMilli(AppConfig.getStartTime());
		LocalDateTime ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss"); 
		String lastImportTime = ldt.format(formatter);
		
		StringBuffer fileNameDescription = new StringBuffer();
		
		// With a master output file, its name is prefixed so the line reads as master plus merged
		// file.
		if (master != null) {
			fileNameDescription.append("Master File:" + 
							master.getName() + " +  Merge ");
		}
		fileNameDescription.append("File: " + file.getName());
		
		
		fileNameDescription.append("   [Imported at " + lastImportTime + "]");
		String text = fileNameDescription.toString();
		g2d.setFont(f2s);
		g2d.drawString(text, xLoc+20, 175);

		// Draw the format type
		String str ="";
		
		// Any file not ending in .XLSX is labelled as AGS with the dataset's AGS_VERSION attribute
		// appended.
		if (!file.getName().toUpperCase().endsWith(".XLSX")) {
			str = "AGS "+ds.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
		} else {
			str = "Excel";
		}
		
		text = "Format: " + str;
		g2d.setFont(f2s);
		g2d.drawString(text, xLoc+20, 195);
		
		// Draw the project info
		text = "PROJECT INFORMATION";
		g2d.setFont(f2);
		g2d.drawString(text, xLoc, 225);
		
		Table dataTable = null;
		Row first = null;
		BoreholeDataset projectData = PublishSettings.getDataset();
        if (projectData != null) {
             // Only the first PROJ row is used; with no table or no rows every project label is
             // shown without a value.
             dataTable = projectData.getTableManager().getTable("PROJ");
           
			if (dataTable != null && dataTable.getRowCount() > 0) {
	             first = dataTable.getData().get(0);
	     		}
        }
		
		// Each label gets its value appended only when the PROJ row has a non-null value for that
		// field.
		String label = "Name: ";
		String val = first != null ? first.getValue("PROJ_NAME") : null;
		if (val != null) {
			label += val;
		}
		
		g2d.setFont(f2s);
		g2d.drawString(label, xLoc+20, 245);

		
		label = "ID: ";
		val = first != null ? first.getValue("PROJ_ID") : null;
		if (val != null) {
			label += val;
		}
		
		g2d.setFont(f2s);
		g2d.drawString(label, xLoc+20, 265);
		
		label = "Location: ";
		val = first != null ? first.getValue("PROJ_LOC") : null;
		if (val != null) {
			label += val;
		}
		
		g2d.setFont(f2s);
		g2d.drawString(label, xLoc+20, 285);
		
		label = "Client: ";
		val = first != null ? first.getValue("PROJ_CLNT") : null;
		if (val != null) {
			label += val;
		}
		
		g2d.setFont(f2s);
		g2d.drawString(label, xLoc+20, 305);

		label = "Contractor: ";
		val = first != null ? first.getValue("PROJ_CONT") : null;
		if (val != null) {
			label += val;
		}
		
		g2d.setFont(f2s);
		g2d.drawString(label, xLoc+20, 325);
		
		label = "Consultant: ";
		val = first != null ? first.getValue("PROJ_ENG") : null;
		if (val != null) {
			label += val;
		}
		
		g2d.setFont(f2s);
		g2d.drawString(label, xLoc+20, 345);
		
		label = "LOCATIONS  (" + ds.getBoreholeCount() + ")";
		g2d.setFont(f2);
		g2d.drawString(label, xLoc, 375);
		
		// Count the locations of each type
		Map typeStats = new HashMap();
		// Locations are counted by LOCA_TYPE, falling back to HOLE_TYPE, and then to TYPE UNKNOWN
		// when both are null or blank.
		for (Iterator itB = ds.getBoreholes().iterator(); itB.hasNext();) {
			Borehole b = (Borehole)itB.next();
			String boreType = b.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
			if (boreType == null || boreType.trim().length() <= 0) {
				boreType = b.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
			}
			
			if (boreType == null || boreType.trim().length() <= 0) {
				boreType = "TYPE UNKNOWN";
			}
			
			if (typeStats.containsKey(boreType)) {
				Integer previous = (Integer)typeStats.get(boreType);
				// The stored Integer is unboxed, incremented and boxed again.
				typeStats.put(boreType, previous+1);
			} else {
				typeStats.put(boreType, 1);
			}
		}
		
		// Totals are laid out three per row, 200 pixels apart and 20 pixels down per row; four
		// types land at x 20, 220 and 420 on y 395, then x 20 on y 415.
		int xPos = 20;
		int yPos = 395;
		int cnt = 1;
		
		// Display grouped totals
		List list = new ArrayList();
		list.addAll(typeStats.keySet());
		// Type names are sorted in natural String order before being drawn.
		Collections.sort(list);
		
		for (Iterator it = list.iterator(); it.hasNext();) {
			String caption = (String)it.next();
			label = caption + "  (" + typeStats.get(caption) + ")";
	
			g2d.setFont(f2s);
			g2d.drawString(label, xLoc+xPos, yPos);
			
			xPos += 200;
			if (cnt % 3 == 0) {
				xPos = 20;
				yPos += 20;
				cnt = 1;
			} else {
				cnt++;
			}
		}
		
		g2d.setFont(old);
	}

	/**
	 * Clicks need no handling; all press actions run in mousePressed.
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
	}
	
	/**
	 * Publishes the selected borehole: an unusable licence opens the sample PDF instead, a
	 * modified data file asks for confirmation, and nothing happens when no borehole is selected
	 * or no output folder is chosen.
	 */
	private void publish() {
		if (!LicenceStatus.isUsable()) {
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Your copy of Pebble Geo is not licensed for\npublishing from this type of dataset.\n\nA sample PDF will be presented instead.", "Can't Publish", JOptionPane.WARNING_MESSAGE);
			try {
				FileLauncher.openFile(new File("templates", "sample.pdf"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		}

		if (AppConfig.getBorehole() != null) {
			Borehole selection = AppConfig.getBorehole();
			
			PublishSettings ns = null;
			try {
				// If the file date cannot be read, the IOException is only reported and publishing
				// carries on.
				if (AppConfig.isDataFileModified()) {
					int result = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), "The data file has been modified since you last imported it. Are you\nsure you wish to proceed?\n\nIf you are unsure, click 'No' and then click the Refresh button\nto update the session before publishing the log(s).",
												"Stale Data?", 
												JOptionPane.YES_NO_OPTION);
						if (result != JOptionPane.YES_OPTION) {
							return;
						}
				}
			} catch (IOException e1) {
				System.err.println("Can't check file date");
			}
			
			// Check publication option, configure builder, go for it
			BoreholeReportWriter bcs = new BoreholeReportWriter(
					PublishSettings.getDataset(), BoreholeReports.getLogoFile());
			
			// A null result or a missing output folder ends publishing before any output is
			// written.
			ns = DataFileLoader.chooseExportFolder(this);
			
			if (ns == null || ns.getOutputFolder() == null) {
				return;
			}
			
			if (ns.getOutputFolder()!= null &&
					ns.getOutputFolder().length() > 0 ) {
				// The last argument to publishLocation is false here; afterwards any temp folder
				// under the output folder is deleted.
				bcs.publishLocation(selection, ns, false);
			
			// Remove the temporary folder
			File f = new File(ns.getOutputFolder() + File.separator + "pebblegeo_temp" + File.separator);
			if (f.exists()) {
				try {
					f.delete();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			}
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	/**
	 * Static so it depends only on the shared lists; it returns the first enabled, shown MenuShape
	 * under the point, then the first enabled, shown selection of any kind in list order, then a
	 * location shape or its toggle, or null.
	 */
	private static PlotSelection findItemAt(MouseEvent e) {
		
		for (Iterator itM = Bootstrap.getSelections().iterator(); itM.hasNext();) {
			PlotSelection sel = (PlotSelection) itM.next();
			if (sel instanceof MenuShape) {
				// Menu items as priority
				if (sel.getShape().contains(new Point2D.Double(e.getX(), e.getY()))) {
					if (sel.isEnabled() && sel.isShown()) {
						return sel;
					}
				}
			}
		}
		
		for (Iterator it = Bootstrap.getSelections().iterator(); it.hasNext();) {
			PlotSelection sel = (PlotSelection) it.next();
			if (sel.getShape().contains(new Point2D.Double(e.getX(), e.getY()))) {
				if (sel.isEnabled() && sel.isShown()) {
					return sel;
				}
			}
		}
		
		if (Bootstrap.getShapes()!= null && Bootstrap.getShapes().size() > 0 ){
			for (Iterator it = Bootstrap.getShapes().iterator();it.hasNext();) {
				StyledShape shape = (StyledShape) it.next();
				Borehole point = null;
				if (shape.getBorehole() instanceof Borehole) {
					point = (Borehole)shape.getBorehole();
				}
				
				// Location shapes are returned on a hit without checking enabled or shown, and
				// before their toggle is checked.
				if (shape.getShape().contains(new Point2D.Double(e.getX(), e.getY()))) {
					return shape;
				}
				
				if (point != null) {
					if (Bootstrap.findToggle(point) != null &&
							Bootstrap.findToggle(point).getShape() != null &&
							Bootstrap.findToggle(point).getShape().contains(
									new Point2D.Double(e.getX(), e.getY()))) {

						return Bootstrap.findToggle(point);
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	public final void mouseExited(MouseEvent e) {

	}


	@Override
	public final void mousePressed(MouseEvent e) {
		
		// Presses are ignored entirely while the progress overlay is visible.
		if (progressVisible) {
			return;
		}
		
		
		
		PlotSelection item = null;
		
		// With no dataset, the quick-link rectangles are tested first; most of them return
		// straight away.
		if (PublishSettings.getDataset() == null) {
			if (sampleExcelButton.contains(e.getPoint())) {
				String path = "./sampledata/Pebble Geo Sample Excel Data.xlsx";
				String boreholePath1 = "./sampledata/BH109.1.BH109.png";
				String boreholePath2 = "./sampledata/BH109.2.BH109.png";

				// Builds a path under the user's Documents folder. If that folder is missing, the
				// sample is opened directly from ./sampledata.
				String docsPath = System.getProperty("user.home")
						+ File.separator + "Documents";

				// When the Documents folder exists the sample and its two images are copied there,
				// so the file can be edited and refreshed; path is only switched to the copy after
				// the first copy succeeds, so a failed copy imports the bundled file instead.
				if ((docsPath != null) && new File(docsPath).exists()) {
					String folder = docsPath + File.separator + "Pebble Geo";

					String path2 = folder + File.separator + "Pebble Geo Sample Excel Data.xlsx";
					
					String boreholePathA = folder  + File.separator + "BH109.1.BH109.png";
					String boreholePathB = folder  + File.separator + "BH109.2.BH109.png";
					
					JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
							"Pebble Geo will create a copy of the sample Excel file\nin a Pebble Geo folder within your Documents folder:\n\n"
									+ path2
									+ "\n\n"
									+ "This is so that you can make edits in Excel, click save,\n"
									+ "and then pull those changes into Pebble Geo by clicking\n"
									+ "the 'Refresh' button on the main toolbar.",
							"Load and Edit", JOptionPane.INFORMATION_MESSAGE);

					File f = new File(folder);
					if (!f.exists()) {
						// mkdirs creates the Documents subfolder and any missing parents before
						// copying.
						f.mkdirs();
					}

					try {
						
						BoreholeReports.copyFile(new File(path), new File(path2));
						path = path2;
						
						BoreholeReports.copyFile(new File(boreholePath1), new File(boreholePathA));
						BoreholeReports.copyFile(new File(boreholePath2), new File(boreholePathB));
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}

				// The sample is imported first and then opened with the desktop's default
				// application.
				MainMenuHandler.importFile(path);
				
				try {
				
					// Without desktop support the method returns after the import, so the file is
					// loaded but not opened.
					if (!Desktop.isDesktopSupported()) {
				        System.out.println("Desktop is not supported");
				        return;
				    }
			 
				    Desktop desktop = Desktop.getDesktop();
				    
				    desktop.open(new File(path));
				   
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				
				
				
				return;
			} else if (sampleAgsButton.contains(e.getPoint())) {
				String path = "./sampledata/Pebble Geo Sample AGS Data.ags";
				MainMenuHandler.importFile(path);
				return;
			} else if (websiteButton.contains(e.getPoint())) {
				int result = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(),
						"Visit www.vendor.example", "Visit Website?",
						JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					FileLauncher.browseUrl("http://vendor.example/pages/contact");
				}
				return;
			} else if (tutorialsButton.contains(e.getPoint())) {
				int result = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(),
						"Visit YouTube?", "YouTube Tutorials",
						JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					FileLauncher.browseUrl("https://www.youtube.com/channel/CHANNEL_ID");
				}
				return;
			} else if (setLogoButton.contains(e.getPoint())) {

				// This branch has no return, so the press goes on to the clearButton test and the
				// general hit-testing below.
				BoreholeReports.chooseLogoFile();

			}
			
			// This area is the underlined first word of the import hint; it opens the import
			// chooser and clears any selected borehole and interval panel.
			if (clearButton.contains(e.getPoint())) {
				DataFileLoader.chooseImportFile();
				com.solmerix.core.ui.appstart.AppConfig.setSelectedBorehole((
						Borehole)null);
				closeIntervalPanel();
				return;
			}
		
		} else if (dataPanelBounds.contains(e.getPoint())) { // Check for data item selections
			// A press in the left column that hits nothing clears the selected borehole; the
			// single-location publish and photo buttons are hidden either way.
			PlotSelection sel = findItemAt(e);
			if (sel == null) {
				AppConfig.setSelectedBorehole((Borehole) null);
			}
			
			PlotSelection publish = Bootstrap.findSelection("PUBLISHONE");
			if (publish != null) {
				publish.setShown(false);
			}
			
			PlotSelection photos = Bootstrap.findSelection("MANAGEPHOTOS");
			if (photos != null) {
				photos.setShown(false);
			}
		}
			
		// First, was it a cross section?
		PlotSelection sel = findItemAt(e);
		
		// A press on the cross section that hits no item hides it; a press on its link button
		// opens publishing for cross sections.
		if (sel == null && CrossSectionPainter.containsPoint(e.getX(), e.getY())) {
			CrossSectionPainter.setHidden(true);
		} else if (sel == null && CrossSectionPainter.getLinkButton() != null && 
				CrossSectionPainter.getLinkButton().getShape().contains(e.getX(), e.getY())) {
			if (!LicenceStatus.isUsable()) {
				JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Your copy of Pebble Geo is not licensed for\npublishing from this type of dataset.\n\nA sample PDF will be presented instead.", "Can't Publish", JOptionPane.WARNING_MESSAGE);
				try {
					FileLauncher.openFile(new File("templates", "Sample Cross Section.pdf"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return;
			}

		   // Check publication option, configure builder, go for it
			ImageExporter ns = DataFileLoader.chooseLogPublishFolder(this);
			if (ns != null && ns.getFilePath() != null) {
				System.out.println("here we will publish cross sections");
				DataFileLoader.exportLocations(ns);
			}
		}

		// Clicking elsewhere, or on OPTIONS while the menu is open, closes the menu
		if (sel == null || (AppConfig.getActiveItem() instanceof MenuShape && sel instanceof StyledShape && sel.getKey().equalsIgnoreCase("OPTIONS"))) {
			Bootstrap.showPanel("PAGOPTMENU");
			AppConfig.setActiveItem((PlotSelection)null);
			refresh();
			return;
		}
		
		// An active menu receives the press first and is then deactivated; an item whose label
		// starts with a space ends the press there.
		if (AppConfig.getActiveItem() instanceof MenuShape) {
			MenuShape ms = (MenuShape) AppConfig.getActiveItem();
			if (ms != null) {
				MainMenuHandler.handleMenuEvent(ms, e);
			}
			Bootstrap.showPanel("PAGOPTMENU");
			AppConfig.setActiveItem((PlotSelection)null);
			
			// If this was a disabled item, then don't keep going

			if (ms != null && ms.getClickedItem(e).startsWith(" ")) {
				return;
			}
			
		}
		
		// Hit-testing runs again because the menu handling above may have changed the selection
		// list.
		item = findItemAt(e);
		if (item != null) {
			if (item.isEnabled()) {

				// Pressing a location selects it in both AppConfig and PublishSettings, creates
				// the interval panel on first use, and resets the geology page to 1.
				if (item instanceof StyledShape &&
						((StyledShape)item).getType().equals("BOREHOLE")) {
					
					AppConfig.setSelectedBorehole((Borehole)((StyledShape)item).getBorehole());
					PublishSettings.setBorehole((Borehole)((StyledShape)item).getBorehole());
					
					
					if (intervalPanel == null) {
						intervalPanel = new IntervalPanel(this, "INTERVALS");
					}
					
					intervalPanel.setLeft(AppConfig.getMaxWidth());
					PublishSettings.setPage(1);
					intervalPanel.rebuild();
				}

				// Without a selected borehole, the single-location publish and photo buttons are
				// hidden.
				if (AppConfig.getBorehole() == null) {
					
					PlotSelection publish = Bootstrap.findSelection("PUBLISHONE");
					if (publish != null) {
						publish.setShown(false);
					}
					
					PlotSelection photos = Bootstrap.findSelection("MANAGEPHOTOS");
					if (photos != null) {
						photos.setShown(false);
					}
				}
				
				// A toggle flips its state and adds or removes its borehole from the selected set
				// to match.
				if (item instanceof ToggleShape) {
					ToggleShape toggle = (ToggleShape)item;
					boolean isOn = toggle.isOn();
					isOn = !isOn;
					toggle.setOn(isOn);
					if (toggle.isOn()) {
						AppConfig.addBorehole(toggle.getBorehole());
					} else {
						AppConfig.removeBorehole(toggle.getBorehole());
					}
				}
				
				// Keys without a case below simply become the active item.
				switch (item.getKey()) {
				case "LOCATIONSCROLLER":
					if (item == null || !(item instanceof ScrollArea)) {
						break;
					}
					
					boolean adjusted = false;
					// Only presses outside the scroll area's bounds page the list, by 90% of the
					// slider height; with slider height 100, top 50 and track height 400, paging
					// down gives min(140, 300) = 140, while paging up is floored at the track top.
					if (!((ScrollArea)item).getBounds().contains(e.getPoint())) {
						double currentTop = ((ScrollArea)item).getSliderTop();
						double bottom = ((ScrollArea)item).getBounds().getBounds2D().getMaxY();
						
						double stepSize = ((ScrollArea)item).getSliderHeight()*0.9;
						double maxScroll = ((ScrollArea)item).getTrackHeight();
						double minScroll = ((ScrollArea)item).getTrackTop();
						
						if (e.getPoint().getY() > bottom) {
							// Scrolling down
							double newTop = Math.min(currentTop + stepSize, maxScroll-((ScrollArea)item).getSliderHeight());
							((ScrollArea)item).setSliderTop(newTop);
							adjusted = true;
						} else if (e.getPoint().getY() < currentTop)  {
							// Scrolling up
							double newTop = Math.max(currentTop - stepSize, minScroll);
							((ScrollArea)item).setSliderTop(newTop);
						}
						
						// adjusted is true only after paging down and is passed through to the
						// list refresh.
						DataFileLoader.refreshLocationList(true, adjusted);
					}
					break;
				case "SAMPLEEXCEL":
					String path = "./sampledata/Pebble Geo Sample Excel Data.xlsx";
					MainMenuHandler.importFile(path);
					break;
				case "SAMPLEAGS":
					path = "./sampledata/Pebble Geo Sample AGS Data.ags";
					MainMenuHandler.importFile(path);
					break;
				case "WEBSITE":
					int result = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), "Visit www.vendor.example", "Visit Website?", JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						FileLauncher.browseUrl("http://www.vendor.example/");
					}
					break;
				case "EXCEL":
					MainMenuHandler.openExcelTemplate();
					break;
				case "CLEAR":
					DataFileLoader.resetProject();
					closeIntervalPanel();
					break;
				case "LOAD":
					AppConfig.setActiveItem(item);
					DataFileLoader.chooseImportFile();
					com.solmerix.core.ui.appstart.AppConfig.setSelectedBorehole((
							Borehole)null);
					
					CrossSectionPainter.setHidden(false);
					CrossSectionPainter.setExpanded(false);
					closeIntervalPanel();
					break;
				case "EXIT":
					// Exits the JVM at once, with no confirmation or save.
					System.exit(0);
					break;
				case "MANAGEPHOTOS":
					PhotoManagerFrame mf = new PhotoManagerFrame(com.solmerix.core.ui.appstart.AppConfig.getBorehole());
					mf.setVisible(true);

					break;
				case "PUBLISH":

					// PUBLISH checks, in order, licence, loaded dataset, locations present and a
					// fresh data file, then asks for the output folder.
					if (!LicenceStatus.isUsable()) {
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Your copy of Pebble Geo is not licensed for\npublishing from this type of dataset.\n\nA sample PDF will be presented instead.", "Can't Publish", JOptionPane.WARNING_MESSAGE);
						File f = new File(".\\templates\\sample.pdf");
						try {
							FileLauncher.openFile(new File("templates", "sample.pdf"));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						break;
					}
					
					if (PublishSettings.getDataset() == null) {
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Import some data before publishing.", "Session Empty", JOptionPane.INFORMATION_MESSAGE);
						break;
					}

					if (!PublishSettings.getDataset().hasBoreholes()) {
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "The dataset has no locations.", "Borehole Data Set Empty", JOptionPane.INFORMATION_MESSAGE);
						break;
					}

					try {
						if (AppConfig.isDataFileModified()) {
							result = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), "The data file has been modified since you last imported it. Are you\nsure you wish to proceed?\n\nIf you are unsure, click 'No' and then click the Refresh button\nto update the session before publishing the log(s).",
											"Stale Data?", 
											JOptionPane.YES_NO_OPTION);
							
							if (result != JOptionPane.YES_OPTION) {
								break;
							}
						}
					} catch (IOException e1) {
						System.err.println("Can't check file date");
					}
					
					PublishSettings ns = DataFileLoader.chooseExportFolder(this);
					if (ns != null && ns.getOutputFolder() != null) {
						DataFileLoader.publishLogs(ns);
					}
					break;
				case "PUBLISHONE":
					publish();
					break;
				case "PURCHASE":
					result = JOptionPane.showConfirmDialog(AppConfig.getMainFrame(), "Visit www.vendor.example", "Visit Website?", JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						FileLauncher.browseUrl("http://www.vendor.example/");
					}
					break;
				case "REFRESH": 
					// Refresh is refused for .ags files and allowed for files loaded from a
					// spreadsheet.
					if (AppConfig.getDataFile() != null && AppConfig.getDataFile().getName().toUpperCase().endsWith(".AGS")) {
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(),"The Refresh option is only available for data\nwhich has been loaded from an Excel spreadsheet", "Can't Refresh", JOptionPane.ERROR_MESSAGE);
						break;
					}
					
					com.solmerix.core.ui.appstart.AppConfig.setActiveItem(item);
					// The dataset must exist and the data file path must be non-blank and still
					// exist before it is re-imported.
					if (PublishSettings.getDataset() == null || 
							AppConfig.getDataFile() == null || 
							AppConfig.getDataFile().getAbsolutePath().trim().length() == 0 || 
							!AppConfig.getDataFile().exists()) {
						
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(),"Either there is no data file loaded, or the data\nfile is no longer accessible (renamed, moved or deleted?).", "Can't Refresh", JOptionPane.ERROR_MESSAGE);
						break;
					}

					DataFileLoader.importFile(AppConfig.getDataFile());
					
					// If the selected location is no longer in the dataset, 
					// close the selection screen
					if (!PublishSettings.getDataset().containsByID(
							AppConfig.getBorehole())) {
							AppConfig.setSelectedBorehole((Borehole)null);
						closeIntervalPanel();
					}
					
					if (com.solmerix.core.ui.appstart.AppConfig.getBorehole() != null && 
							PublishSettings.getDataset().containsByID(
							com.solmerix.core.ui.appstart.AppConfig.getBorehole())) {
						// A surviving selection is re-pointed to the reloaded object with the same
						// location ID, so later drawing reads the new data.
						com.solmerix.core.ui.appstart.AppConfig.setSelectedBorehole(PublishSettings.getDataset().getBoreholeByLocationID(
											com.solmerix.core.ui.appstart.AppConfig.getBorehole().getLocationID())); 
						
					}
					
					// An empty reloaded dataset still refreshes the location list so it shows no
					// entries.
					if (!PublishSettings.getDataset().hasBoreholes()) {
						DataFileLoader.refreshLocationList(false, false);
					}
					
					CrossSectionPainter.setHidden(false);
					CrossSectionPainter.setExpanded(false);
					refresh();
					break;
				case "UP":
					// UP and DOWN move the geology page drawBoreholeSummary shows, ten rows per
					// page, and rebuild the interval panel.
					PublishSettings.setPage(PublishSettings.getPage()-1 );
					intervalPanel.rebuild();
					break;
				case "DOWN":
					PublishSettings.setPage(PublishSettings.getPage()+1 );
					intervalPanel.rebuild();
					break;
				case "PAGBWD":
					com.solmerix.core.ui.appstart.AppConfig.setActiveItem(item);
					DataFileLoader.previousPage();
					break;
				case "PAGFWD":
					com.solmerix.core.ui.appstart.AppConfig.setActiveItem(item);
					DataFileLoader.nextPage();
					break;
				case "OPENMW":
					// Expanded, the cross section is drawn on every paint even with no selected
					// boreholes.
					CrossSectionPainter.setExpanded(true);
					refresh();
					break;
				case "HELP":
					// The guide path is relative to the working directory; any failure to open it
					// shows the error dialog.
					File pdf = new File("./Documentation/UserGuide.pdf");
				    try {
						Desktop desktop = Desktop.getDesktop();
						desktop.open(pdf);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Sorry, Pebble Geo could not open the user guide PDF.\n"
								+ "This may because the file is missing, or your security\n"
								+ "settings are preventing the file from opening.\n\n"
								+ "You can find the PDF in your installation folder\n"
								+ "under \\Documentation\\UserGuide.pdf", "Could Not Open User Guide", JOptionPane.ERROR_MESSAGE);
					}
				    break;
				case "PDF_TOOLS":
					System.out.println("PDF TOOLS!");
					
					// The PDF tools dialog opens only when the licence is usable.
					if (!LicenceStatus.isUsable()) {
						JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Your copy of Pebble Geo is not licensed for\nuse of the PDF tools.", "PDF Tool Unavailable", JOptionPane.WARNING_MESSAGE);
						break;
					}
					
					PdfMergeDialog merge = new PdfMergeDialog(AppConfig.getMainFrame());
					merge.setVisible(true);
					
					break;
				case "TRIAL": 
					
					LicenceManager.offerTrial();
				    break;
				case "ENTERLICENSE": 
					MainMenuHandler.enterLicenseKey();
				    break;
				case "SELECTALL":
					// Select all replaces the selected set with every location and then switches
					// all toggles on.
					if (PublishSettings.getDataset() != null &&
							PublishSettings.getDataset().hasBoreholes()) {
						
						AppConfig.clearSelectedBoreholes();
						AppConfig.addBoreholes(PublishSettings.getDataset().getBoreholes());
					}
					DataFileLoader.setAllToggles(true);
					refresh();
					break;
				case "CLEARALL":
					AppConfig.clearSelectedBoreholes();
					DataFileLoader.setAllToggles(false);
					refresh();
				    break;
				case "OPTIONS":
					List options = new ArrayList();
					
					options.add("Recently Opened Files");
					options.add("Open Excel Template");
					options.add("Enter License Key");
					options.add("Show License Status");
					options.add("Export / Convert");
					options.add("Generate Lab Schedule");
					// The logo entry reads as change or set depending on whether a logo file
					// exists, and a remove entry is added only when one does.
					if (BoreholeReports.hasLogoFile()) {
						options.add("Change Company Logo");	
					} else {
						options.add("Set Company Logo");
					}
					if (BoreholeReports.hasLogoFile()) {
						options.add("Remove Company Logo");	
					}
					options.add("About");
					
		            MainMenuHandler.showRecentFilesMenu(options, false);
				    
		            // The cross section is hidden while the options menu is shown.
		            CrossSectionPainter.setHidden(true);
		            refresh();
		            break;
				default:
					AppConfig.setActiveItem(item);
					break;
				}
			}
			
			// A scrollArea was clicked
			if (item instanceof ScrollArea) {
				dragging = true;
				dragStartY = e.getY();
			}
		}
		
		// Every press that reaches the end repaints the panel.
		refresh();
	}

	@Override
	public final void mouseReleased(MouseEvent e) {

		PlotSelection item =  findItemAt(e);

		// Releasing over a PRIMARY or SCROLL button clears its pressed highlight.
		if (item != null && item instanceof StyledShape &&
				(((StyledShape)item).getType().equals("PRIMARY") ||
				 ((StyledShape)item).getType().equals("SCROLL"))) {

			// Reset the highlighted button colour
			((StyledShape)item).clearPressed(false);
			refresh();
		}
		
		// Adjust the scroll area in response to drag event
		if (dragging) {
			// dragStartY has been advanced by each drag event, so this is only the movement since
			// the last one; a last drag at y 300 and a release at 304 scroll by 4.
			int adjustScrollBy = (e.getY()-dragStartY);
			System.out.println("e.getY():" + e.getY() );
			System.out.println("startDragY:" + dragStartY);
			System.out.println("adjustScrollBy:" + adjustScrollBy);
			if (item != null && item instanceof ScrollArea) {
				((ScrollArea)item).scrollBy(item, adjustScrollBy);
			}
			
			// Every ScrollArea returns to light grey once a drag ends.
			for (Iterator itA = com.solmerix.core.ui.state.Bootstrap.getSelections().iterator();
					itA.hasNext();) {
				PlotSelection sel = (PlotSelection) itA.next();
				if (sel != null && sel instanceof ScrollArea) {
					((ScrollArea)sel).setColor(Color.LIGHT_GRAY);
				}
			}
			
			refresh();
		}

		dragging = false;
	}

	// For when a scroll area is being dragged
	private PlotSelection findScrollAreaAt(MouseEvent e) {
		
		// A 100-pixel margin around each scroll area keeps a drag working when the pointer strays;
		// bounds from x 240 to 250 accept x from 140 to 350.
		int buffer = 100;
		
		for (Iterator itA = com.solmerix.core.ui.state.Bootstrap.getSelections().iterator();
				itA.hasNext();) {
			PlotSelection sel = (PlotSelection) itA.next();
			if (sel instanceof ScrollArea) {
				Double bLeft = ((ScrollArea)sel).getBounds().getBounds2D().getMinX() - buffer;
				Double bRight = ((ScrollArea)sel).getBounds().getBounds2D().getMaxX() + buffer;
				
				Double bTop = ((ScrollArea)sel).getBounds().getBounds2D().getMinY() - buffer;
				Double bBottom = ((ScrollArea)sel).getBounds().getBounds2D().getMaxY() + buffer;

				if (e.getX() >= bLeft && e.getX() <= bRight && 
				    e.getY() >= bTop  && e.getY() <= bBottom) {
					
					if (sel.isEnabled() && sel.isShown()) {
						return sel;
					}
				}
			}
		}
		
		return null;
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		
		PlotSelection item = findItemAt(e);
		
		// Only react if we started a drag operation somewhere inside one of the scrollable sections
		if (dragging) {
			// When the pointer has left the scroll area, the wider margin search finds it so the
			// drag can go on.
			if (item == null || (!(item instanceof ScrollArea))) {
				item = findScrollAreaAt(e);
			}
			// Scrolling is incremental: after each applied step dragStartY moves to the current y,
			// so each event scrolls only by the movement since the previous one.
			int adjustScrollBy = (e.getY()-dragStartY);
			if (item != null && item instanceof ScrollArea) {
				((ScrollArea)item).scrollBy(item, adjustScrollBy);
				DataFileLoader.refreshLocationList(false, false);
				((ScrollArea)item).setColor(com.solmerix.core.ui.appstart.AppConfig.getAccentColor());
				dragStartY = e.getY();
			}
			refresh();
		}
		
		// Highlights on other buttons are cleared during drags as well as moves.
		deselectOthers(item);

	}
	
	@Override
	public final void mouseMoved(MouseEvent e) {
		try {
			// Repainting when the file has changed makes the modified outline appear without
			// further input.
			if (AppConfig.isDataFileModified()) {
				refresh();
			}
		} catch (IOException e1) {
			System.err.println("Can't check file date");
		}
		
		// The hover item is cleared on each move and set again below; the repaint happens only
		// when one was set before.
		if (com.solmerix.core.ui.appstart.AppConfig.getHoverItem() != null) {
			com.solmerix.core.ui.appstart.AppConfig.setHoverItem((PlotSelection)null);
			refresh();
		}
		
		// Quick-link hovers only apply when no dataset is loaded, matching when paintComponent
		// draws the links.
		boolean noData = (PublishSettings.getDataset() == null);
		
		if (noData && sampleExcelButton.contains(e.getPoint())) {
			hoverSampleExcel = true;
		} else {
			hoverSampleExcel = false;
		}

		if (noData && sampleAgsButton.contains(e.getPoint())) {
			hoverSampleAgs = true;
		} else {
			hoverSampleAgs = false;
		}

		if (noData && websiteButton.contains(e.getPoint())) {
			hoverWebsite = true;
		} else {
			hoverWebsite = false;
		}
		
		if (noData && tutorialsButton.contains(e.getPoint())) {
			hoverTutorials = true;
		} else {
			hoverTutorials = false;
		}
		
		if (noData && setLogoButton.contains(e.getPoint())) {
			hoverSetLogo = true;
		} else {
			hoverSetLogo = false;
		}

		if (noData && clearButton.contains(e.getPoint())) {
			hoverExcelHint = true;
		} else {
			hoverExcelHint = false;
		}

		if (noData && setLogoButton.contains(e.getPoint())) {
			hoverSetLogoButton = true;
		} else {
			hoverSetLogoButton = false;
		}
		
		PlotSelection item = findItemAt(e);

		// Scroll areas never become the hover item; for a menu, the entry shape under the pointer
		// replaces the menu as hover item, with the last match in list order winning.
		if (item != null && !(item instanceof ScrollArea)) {
			com.solmerix.core.ui.appstart.AppConfig.setHoverItem(item);
			setCursor(new Cursor(Cursor.HAND_CURSOR));
			
			if (item instanceof MenuShape) {
				MenuShape menu = (MenuShape)item;
				String label = menu.getHoveredLabel(e);
				if (label != null) {
					List c = menu.getItemShapes(label);
					if (c != null && c.size() > 0) {
						for (Iterator it = c.iterator(); it.hasNext();) {
							StyledShape styledMenu = (StyledShape) it.next();
							
							boolean isInShape = styledMenu.
									getShape().contains(new Point2D.Double(e.getX(), e.getY()));
							if (isInShape) {
								com.solmerix.core.ui.appstart.AppConfig.setHoverItem((PlotSelection)styledMenu); 
							}
						}
					}
				}
			}
		} else { // Something else
			// The hand cursor also appears over the cross-section link button and over any quick
			// link.
			if (item == null && CrossSectionPainter.getLinkButton() != null && 
					CrossSectionPainter.getLinkButton().getShape().contains(e.getX(), e.getY())) { // Mouseover the cross section
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			} else {
				if (hoverSampleExcel || hoverSampleAgs || hoverWebsite ||
					hoverExcelHint || hoverTutorials || hoverSetLogo) {
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				} else {
					setCursor(Cursor.getDefaultCursor());
				}
			}
		}
		
		// Check if we're over a scroll area and should
		// highlight it to show it is "listening"
		if (item != null && item instanceof ScrollArea) {
			// The scroll area takes the hover colour only when the pointer is within its bounds.
			if (((ScrollArea)item).getBounds().contains(e.getPoint())) {
				((ScrollArea)item).setColor(
						com.solmerix.core.ui.appstart.AppConfig.scrollHoverColor);
				refresh();
			}
		} else {
			// Revert any highlighted scrollareas
			PlotSelection locScroller = com.solmerix.core.ui.state.Bootstrap.findSelection(
					"LOCATIONSCROLLER");
			
			// When not over a scroll area, the location scroller is reset to its normal colour and
			// the panel repainted on each such move.
			if (locScroller != null && locScroller instanceof ScrollArea) {
				((ScrollArea)locScroller).setColor(
						com.solmerix.core.ui.appstart.AppConfig.scrollColor);
				refresh();
			}
		}
		
		deselectOthers(item);
	}
	
	// If this item isn't selected, we want to make sure others
	// are no longer highlighted
	private void deselectOthers(PlotSelection item) {
		// With a null item every StyledShape is cleared, otherwise only pressed shapes other than
		// the item, with a repaint for each one cleared.
		for (Iterator itA = com.solmerix.core.ui.state.Bootstrap.getSelections().iterator();
				itA.hasNext();) {
			PlotSelection sel = (PlotSelection) itA.next();
			if (sel instanceof StyledShape) {
				// Remove highlights from all other items
				
				if (item == null || (sel != item && ((StyledShape)sel).isPressed())) {
					((StyledShape)sel).clearPressed(false);
					refresh();
				}
			}
		}
	}
	
	/**
	 * Removes the INTERVALS panel
	 */
	public final void closeIntervalPanel() {
		// Removing the panel's shapes from the shared selection list stops them being painted or
		// hit; the next location press builds a new panel.
		if (intervalPanel != null) {
			Bootstrap.getSelections().removeAll(intervalPanel.getShapes());
		}
		intervalPanel = null;
	}
	
	/**
	 * Created on the first location press and read on each paint to rebuild it for the available
	 * height.
	 */
	private IntervalPanel intervalPanel = null;
	
	/**
	 * Updates the progress indicator
	 * @param s label text
	 * @param percentComplete percentage
	 */
	public final void setProgress(String s, double percentComplete) {
		// A value from 0 to 100 inclusive shows the overlay, so 100 draws a full ring while 101 or
		// -1 hides it; the label is stored either way.
		progressLabel = s;
		progressPercent = percentComplete;
		if (percentComplete > 100 || progressPercent < 0) {
			progressVisible = false;
		} else {
			progressVisible = true;
		}
		// The repaint lets the overlay appear, update or disappear straight away.
		refresh();
	}
}
