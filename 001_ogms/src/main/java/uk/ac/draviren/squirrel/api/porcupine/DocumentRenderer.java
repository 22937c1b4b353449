package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import ogms.api.image.GenericImage;
import ogms.api.image.ImageManager;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.reference.DictionaryManager;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Draws borehole logs according to the parameters of the underlying layout
 * configuration. This is effectively a full borehole log, including header,
 * footer and log graph, drawn according to its settings of pagination etc.
 */
public class DocumentRenderer {
	/**
	 * The scale at which the object will render itself.
	 */
	private double scale = 1;
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd-MM-yyyy 'at' HH:mm");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm");
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat(
			"MM");
	private static final SimpleDateFormat yearFormat = new SimpleDateFormat(
			"yyyy");
	/**
	 * The number of pages (vertical extents) delineated by this object.
	 */
	private int numPages = 1;
	/**
	 * The document structure being drawn by this object.
	 */
	private Document d;
	/**
	 * The graphics context used by this object.
	 */
	private Graphics2D g2d;
	/**
	 * Running Y position, in pixels, of the next section. Header, log and footer each add their
	 * own height to it, and it returns to 0 after render().
	 */
	private double verticalOffset = 0.0;
	private double docHeight = 0.0;
	private double docWidth = 800;
	private double headerHeight = 150;
	private double logComponentHeight = 400;
	/**
	 * The height in pixels of the headers at the top of each track.
	 */
	private double logHeaderHeight = 100;
	private double footerComponentHeight = 100;
	private double titleHeight = 50;
	private double headerBaseY;
	private double bottomEdgeLogPanelY;
	private double[] trackWidths;
	/**
	 * A value of -1 means no track is selected.
	 */
	private int currentTrackNumber = -1, previousTrackNumber = -1;
	double logoWidth = 200;
	private List<Rectangle2D> cellAreas;
	private Rectangle2D activeTrackBox;
	private Rectangle2D activeTrackHeaderBox;
	private boolean draggingHeader;
	private boolean rightEdgeLive = false;
	private boolean headerBaseLive = false;
	private boolean topEdgeLive = false;
	private boolean leftEdgeLive = false;
	private boolean bottomEdgeLive = false;
	private boolean bottomEdgeLogPanelLive = false;
	private boolean bottomEdgeTrackHeaderLive = false;
	private boolean bottomEdgeTitleLive = false;
	private boolean rightEdgeLogoLive = false;
	/**
	 * Both arrays are rebuilt on each edit-mode render and are read by drag() and
	 * setDraggingHeader().
	 */
	private boolean[] trackEdgesLive = null;
	private double[] trackEdges = null;
	double leftMargin = 10;
	double topMargin = 10;
	private List<Rectangle2D> headerAreaBounds;
	private List<Rectangle2D> logAreaBounds;
	private List<Rectangle2D> footerAreaBounds;
	private List<TrackIndexedRectangle> trackAreaBounds;
	private List<Rectangle2D> trackHeaderAreaBounds;
	private Rectangle2D titleArea;
	private Rectangle2D logoArea;
	private MouseEvent latestMouseEvent;
	private MouseEvent prevMouseEvent;

	private Color highlightColour = Color.ORANGE;
	private Map<TrackDefinition, TrackRenderer> trackRenderers;
	private JPanel component;
	private boolean renderNonVisiblePages = false;
	private boolean initialized = false;

	public DocumentRenderer(Document d) {
		this.d = d;
	}

	/**
	 * The rendering context for this object, set via this method. 
	 */
	public void setGraphicsContext(Graphics2D g2d) {
		this.g2d = g2d;
	}

	private void initialize() {

		float fSize = d.getTemplate().getFontPointSize();

		// Initialize and set the font. If font is not set propagate the font
		// size and get and keep default font
		Font f = g2d.getFont().deriveFont(fSize);

		// Set font and font size from the document (overridden from config.
		// elsewhere). Note that all font colours here treated as black
		if (d.getTemplate().getFontName() != null) {
			// An explicit font name forces plain style and truncates the point size to an int,
			// e.g. 9.5 becomes 9.
			f = new Font(d.getTemplate().getFontName(), Font.PLAIN, (int) fSize);
		}

		g2d.setFont(f);

		// Bounds of the rendered regions, rebuilt on each pass.
		headerAreaBounds = new ArrayList<Rectangle2D>();
		logAreaBounds = new ArrayList<Rectangle2D>();
		footerAreaBounds = new ArrayList<Rectangle2D>();
		trackAreaBounds = new ArrayList<TrackIndexedRectangle>();
		trackHeaderAreaBounds = new ArrayList<Rectangle2D>();
		activeTrackBox = null;

		// Layout values are re-read from the template on every pass, so edits made by drag()
		// appear on the next render.
		leftMargin = d.getTemplate().getLeftMargin().getValue();
		topMargin = d.getTemplate().getTopMargin().getValue();
		docWidth = d.getTemplate().getWidth().getValue();

		footerComponentHeight = d.getTemplate().getFooter().getHeight().getValue();
		logComponentHeight = d.getTemplate().getTracksHeaderHeight().getValue()
				+ d.getTemplate().getTracksHeight().getValue();
		logHeaderHeight = d.getTemplate().getTracksHeaderHeight().getValue();
		titleHeight = d.getTemplate().getHeader().getTitleHeight().getValue();
		logoWidth = d.getTemplate().getHeader().getLogoWidth().getValue();
		headerHeight = d.getTemplate().getHeader().getHeight().getValue();
		headerBaseY = topMargin + headerHeight;
		bottomEdgeLogPanelY = topMargin + headerHeight + logComponentHeight;

		// Percentage widths of the tracks as a fraction of the width of the
		// borehole log panel
		trackWidths = new double[Math.max(0, d.getTemplate().getTrackDefinitions().size() - 1)];
		// This array holds one entry fewer than there are track definitions, so the last track's
		// width is not copied here.
		for (int i = 0; i < d.getTemplate().getTrackDefinitions().size() - 1; i++) {
			trackWidths[i] = d.getTemplate().getTrackDefinitions().get(i)
					.getWidth().getValue();
		}

		if (!initialized) {
			// Do per track stuff here
			trackRenderers = new HashMap<TrackDefinition, TrackRenderer>();
		}
		// Set a *separate* track renderer for each track.
		for (TrackDefinition def : d.getTemplate().getTrackDefinitions()) {
			// Falls back to the default renderer when the definition names none or when creating
			// the named one throws.
			TrackRenderer tr = new DefaultTrackRenderer();
			if (def.getRendererDefinition() != null) {
				try {
					// Can throw!
					tr = LayoutConfig.createRendererInstance(def
							.getRendererDefinition().getImplementation(), d
							.getBorehole());
				} catch (Exception e) {
					System.err.println("Couldn't find track renderer "
							+ def.getRendererDefinition().getImplementation());
				}
			}
			// Only the first renderer stored for a definition is kept, because the map is created
			// only on the first call. A new instance is built on every pass, but later ones are
			// discarded while the same definition object stays in the template.
			if (!trackRenderers.containsKey(def)) {
				trackRenderers.put(def, tr);
			}
		}

		initialized = true;
	}

	/**
	 * Draw the document.
	 */
	public void render() {
		if (g2d == null) {
			System.err
					.println("Document renderer has no graphics context available");
			return;
		}

		// The graphics context must be set before this call; without it nothing is drawn.
		initialize();

		// Scale the area being drawn according to the scale of this log as set
		// via the public API.
		g2d.transform(AffineTransform.getScaleInstance(getScale(), getScale()));

		// Background
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, 10000, 10000);

		if (d.getTemplate().getPageSize() != null) {
			// Not white; hard-coded paper-background colour. Or we could
			// render to a white background, and then render a page rectangle,
			// to look like published paper. Hmm - not for on-screen viewing.
			g2d.setPaint(new Color(225, 225, 225));
		} else {
			g2d.setPaint(Color.WHITE);
		}
		g2d.fill(bg);

		// Pagination
		numPages = getNumPages();

		// Page pitch used for the visibility test, e.g. total height 650 with a top margin of 10
		// gives 670, so page 2 spans 1340 to 2010.
		double pageHeight = d.getTemplate().getTotalHeight() + 
				2*d.getTemplate().getTopMargin().getValue();

		// Discover visible extents if available
		Rectangle visRect = null;
		double visTop = 0, visBase = 0;
		if (component != null) {
			visRect = component.getVisibleRect();
			visTop = visRect.getMinY();
			visBase = visRect.getMaxY();
		}

		for (int i = 0; i < numPages; i++) {

			boolean doRender = true;
			// Check visible extent
			if (!renderNonVisiblePages && visRect != null) {
				double topPos = pageHeight * i;
				double basePos = topPos + pageHeight;
				// A page is skipped only when it lies wholly above or wholly below the visible
				// rectangle. A page that is partly visible is drawn.
				if (basePos < visTop || topPos > visBase) {
					doRender = false;
				}
			}

			if (doRender) {
				renderPage(i);
			} else {
				// A skipped page still advances the running Y offset by its content height. Every
				// later page then lands where it would have been had all pages been drawn.
				verticalOffset += d.getTemplate().getTotalHeight();
			}

			// Only render one page for template edit
			if (d.isTemplateEditMode()) {
				break;
			}

			// Each page is followed by a gap of two top margins. In template edit mode the loop
			// stops before adding this gap, because only the first page is drawn.
			verticalOffset += 2*d.getTemplate().getTopMargin().getValue();
		}

		if (d.isTemplateEditMode()) {
			renderEditPortions();

			// Template name
			g2d.setPaint(Color.RED);
			g2d.drawString("EDITING TEMPLATE \"" + d.getTemplate().getName()
					+ "\"", 25, 20);
			g2d.setPaint(Color.BLUE);
		} else {
			renderTooltips();
		}

		// Read the offset before it is reset, so the preferred size reflects the pages just laid
		// out.
		docHeight = verticalOffset + headerHeight + logHeaderHeight
				+ logComponentHeight + footerComponentHeight;
		verticalOffset = 0;
	}

	/**
	 * Get the number of pages in this layout, based on the registered
	 * borehole's vertical extents and the template details about vertical
	 * scale. Boreholes always start at depth z = 0.
	 * @return An integer value of 1 or greater.
	 */
	public int getNumPages() {
		int numPageVal = 1;
		// What's the maximum depth of the currently registered borehole?
		if (d.getBorehole() != null && d.getTemplate().isPaginated()) {

			double bhVerticalExtent = 0;

			// User-defined maximum depth overrides others
			if (d.getMaxDepth() > 0) {
				bhVerticalExtent = d.getMaxDepth();
			} else {
				// Otherwise, the max depth of the borehole itself
				Borehole bh = d.getBorehole();
				bhVerticalExtent = (bh.getMaximumDepth());
			}

			// Convert / scale the depth of the hole to the template's vertical
			// scale
			if (d.getTemplate().getUnitType() == Template.TYPE_FEET) {
				// 5 / 1.524 = 3.28084 foot per metre
				bhVerticalExtent *= 3.2808398950131235;
			}

			// Round up, so a partial page counts. For example, 30 m at unit type 2 becomes about
			// 98.4, and with 50 units per page that gives 2 pages.
			numPageVal = (int) Math.ceil(bhVerticalExtent
					/ d.getTemplate().getUnitsPerPage());
		}

		return Math.max(1, numPageVal);
	}

	/**
	 * Render all components of a borehole log.
	 * 
	 * @see #renderPrintGrid(int) 
	 * @see #renderHeader(int) 
	 * @see #renderLog(int) 
	 * @see #renderFooter(int) 
	 */
	public void renderPage(int pageIndex) {

		// This rebuilds the region-bound lists, so after a full render they hold only the regions
		// of the most recently drawn page.
		initialize();

		renderPrintGrid(pageIndex);
		renderHeader(pageIndex);
		renderLog(pageIndex);
		renderFooter(pageIndex);
	}

	/**
	 * Render a page into the current graphics context, starting from a reset
	 * vertical offset.
	 * 
	 * @param pageIndex 0 indexed
	 */
	public void renderPageInIsolation(int pageIndex) {
		verticalOffset = 0;
		renderPage(pageIndex);
	}

	/**
	 * Print a page, ensuring that the vertical offset for page height is reset.
	 * 
	 * @see #renderPageInIsolation(int pageIndex) 
	 */
	public void printPage(int pageIndex) {
		verticalOffset = 0;
		renderPage(pageIndex);
	}

	/**
	 * Render a page's log details shrunk back to the dimensions of the 
	 * selected paper size.
	 * 
	 * @param pageIndex A 0-indexed co-ordinate of a page on this log.
	 */
	private void renderPrintGrid(int pageIndex) {
		// Draw surround for non-default paper sizes
		if (d.getTemplate().getPageSize() == null) {
			return;
		}
		
		// Page sizes come from the template's orientation, so each page rectangle is stacked at
		// pageHeight times its index.
		double pageWidth = BoreholeLogHelper.getPageWidth(d, d.getTemplate().isPortrait());
		double pageHeight = BoreholeLogHelper.getPageHeight(d, d.getTemplate().isPortrait());

		Rectangle2D.Double pageRect = new Rectangle2D.Double(
				0, pageHeight * pageIndex, pageWidth, pageHeight);
		g2d.setPaint(Color.WHITE);
		g2d.fill(pageRect);
		g2d.setPaint(Color.GRAY);
		g2d.draw(pageRect);

		g2d.drawString((pageIndex + 1) + "",
				(int) (pageRect.getMaxX() - 10),
				(int) (pageRect.getMaxY() - 5));

		// Return to default col
		g2d.setPaint(getBasicColour(d));
	}

	/**
	 * Draw the header fields section for the selected page of the log. If the
	 * template has no header labels this method will draw an empty rectangle
	 * at the header position. 
	 * 
	 * @param pageIndex A 0-indexed co-ordinate of a page on this log.
	 * @see TemplateHeader#isLogoVisible() Checks whether the logo area of the 
	 * header is visible.
	 */
	private void renderHeader(int pageIndex) {
		int rows = d.getTemplate().getHeader().getNumRows();
		int cols = d.getTemplate().getHeader().getNumColumns();
		double componentHeight = d.getTemplate().getHeader().getHeight().getValue();

		double remainderWidth = docWidth - logoWidth;
		double fieldsHeight = componentHeight - titleHeight;
		// With zero rows or columns these divisions give non-finite sizes, and the field loop
		// below draws nothing.
		double rowHeight = fieldsHeight / rows;
		double cellWidth = (docWidth - logoWidth) / cols;

		Rectangle2D.Double box = new Rectangle2D.Double(leftMargin, topMargin
				+ verticalOffset, docWidth, componentHeight);
		headerAreaBounds.add(box);

		g2d.setPaint(getBasicColour(d));

		Rectangle2D.Double logoBox = new Rectangle2D.Double(leftMargin,
				topMargin + verticalOffset, logoWidth, componentHeight);
		g2d.draw(logoBox);

		// Logo size / aspect ratio issues
		if (ImageManager.hasCompanyLogo()
				&& d.getTemplate().getHeader().isLogoVisible()) {
			try {
				// Scaling example with the 2 px padding each side: a 400x100 logo in a 200 wide
				// area scales by 196/400 = 0.49, giving 196x49. A 100x400 logo in a 150 high
				// header scales by 146/400 = 0.365, giving 36x146.
				BufferedImage bi = ImageManager.getCompanyLogo()
						.getBufferedImage();

				// Fit width first. Just save scale factor. In this case, 4 is
				// a coefficient for padding. A padding value of 2 * border is
				// good
				double scaleFactor = (logoWidth - 4) / bi.getWidth();

				// Whoops, the logo is taller than it is wide. Fit height
				// instead. If tall and thin, done.
				if (bi.getWidth() < bi.getHeight()) {
					scaleFactor = (componentHeight - 4) / bi.getHeight();
				}

				// And how big is that?
				// Consider it comes out too wide, too tall?
				int imageWidth = (int) (bi.getWidth() * scaleFactor);
				int imageHeight = (int) (bi.getHeight() * scaleFactor);

				// So adjust by more. Too wide.
				if (imageWidth > logoWidth - 4) {
					// A single extra shrink on whichever side still overflows keeps the aspect
					// ratio, because the factor is applied to both dimensions.
					scaleFactor *= (logoWidth - 4) / (double) imageWidth;
				} else if (imageHeight > componentHeight - 4) {
					// Too tall - shrink more still.
					scaleFactor *= (componentHeight - 4) / (double) imageHeight;
				}

				// But still need to recalc these metrics
				imageWidth = (int) (bi.getWidth() * scaleFactor);
				imageHeight = (int) (bi.getHeight() * scaleFactor);

				// Draw the image, scaled appropriately. Padding of 2 pixels to
				// match that above.
				// Note: can't give this +2 with offset of +2 if
				// logo is bigger than the target area or centring gets funky
				g2d.drawImage(bi, (int) leftMargin + 2,
						(int) (logoBox.getCenterY() - (imageHeight / 2)),
						imageWidth, imageHeight, null);

			} catch (IOException e) {
				System.err.println("Company logo problem");
			}
		}

		// Title, logo and field cell areas are recorded from the first page only, so hit tests use
		// page 0 positions.
		if (pageIndex == 0) {
			logoArea = logoBox;
		}

		Rectangle2D.Double titleBox = new Rectangle2D.Double(leftMargin
				+ logoWidth, topMargin + verticalOffset, remainderWidth,
				titleHeight);

		g2d.draw(titleBox);

		if (pageIndex == 0) {
			titleArea = titleBox;
		}

		String titleStr = "TITLE";
		if (d.getBorehole() != null) {
			titleStr = d.getBorehole().getName();
		}

		if (d.getTemplate().getHeader().getTitleString() != null) {
			titleStr = parseFieldString(d.getTemplate().getHeader().getTitleString(), pageIndex);
		}

		String locaID = d.getBorehole() != null ? d.getBorehole().getLocationID() : null;
		Rectangle2D.Double extraBox = null;

		// Only render location ID (and page number) if LocationId is populated
		if (locaID != null && locaID.trim().length() > 0) {

			// Page number
			String pagesStr = "Page " + (pageIndex + 1) + " of "
					+ getNumPages();

			int numPagesLabelWidth = g2d.getFontMetrics().stringWidth(
					pagesStr);

			// Fuss with fonts to emphasise
			Font fo2 = g2d.getFont();
			Font largeFont2 = fo2.deriveFont(d.getTemplate().getFontPointSize() + 4.0f);
			Font boldFont2 = largeFont2.deriveFont(Font.BOLD);
			g2d.setFont(boldFont2);
			int locaLabelWidth = g2d.getFontMetrics().stringWidth(locaID);

			int maxLabelWidth = Math.max(numPagesLabelWidth, locaLabelWidth);
			double boxWidth = (double) (maxLabelWidth + 10);
			extraBox = new Rectangle2D.Double(
					titleBox.getMaxX() - boxWidth, titleBox.getMinY(), boxWidth,
					titleBox.getHeight());

			Line2D.Double vLine = new Line2D.Double(extraBox.getMinX(),
					extraBox.getMinY(), extraBox.getMinX(), extraBox.getMaxY());

			g2d.draw(vLine);

			// Print page and location:
			// Page numbering
			g2d.setFont(fo2);
			g2d.drawString(pagesStr,
					(int) (extraBox.getCenterX() - (numPagesLabelWidth / 2)),
					(int) (extraBox.getMaxY() - 3));

			g2d.setFont(boldFont2);
			g2d.drawString(locaID, (int) (extraBox.getCenterX() - (locaLabelWidth / 2)),
					// Height placement glue
					(int) (extraBox.getMinY() + g2d.getFontMetrics().getHeight()));

			g2d.setFont(fo2);

		}

		Font fo = g2d.getFont();
		Font largeFont = fo.deriveFont(d.getTemplate().getFontPointSize() + 2.0f);
		Font boldFont = largeFont.deriveFont(Font.BOLD);

		g2d.setFont(boldFont);
		int titleLabelWidth = g2d.getFontMetrics().stringWidth(titleStr);

		// Position it
		double titleLabelXPos = 
				(int) titleBox.getCenterX() - (titleLabelWidth / 2);

		// But if we placed a location ID and page numbers box, alter this 
		// position to account for the required horizontal adjustment.
		if (extraBox != null) {
			// With the location and page box on the right, the title moves left by half that box's
			// width. For example, a 600 wide title box with an 80 wide side box moves the centre
			// 40 left, into the remaining space.
			titleLabelXPos -= extraBox.getWidth() / 2;
		}
		
		// Now draw the field string
		g2d.drawString(titleStr, 
				(int) titleLabelXPos,
				(int) (titleBox.getCenterY() + g2d.getFontMetrics().getHeight()/2));

		g2d.setFont(fo);

		// And this separate list is just for the fields, rather than the
		// surrounding box
		if (pageIndex == 0) {
			cellAreas = new ArrayList<Rectangle2D>();
		}

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {

				// Draw the box
				double cellTopLeftX = leftMargin + logoWidth + (j * cellWidth);
				double cellTopLeftY = topMargin + verticalOffset
						+ titleHeight + (i * rowHeight);
				Rectangle2D.Double cell = new Rectangle2D.Double(cellTopLeftX,
						cellTopLeftY, cellWidth, rowHeight);

				// Header field corresponding to template field 
				TemplateField fieldMatch = null;
				try {
					// Fields are stored in row-major order, so with 3 columns, row 1 and column 2
					// map to index 5. A missing field leaves the cell blank, or shows "NO VALUE"
					// in edit mode.
					fieldMatch = d.getTemplate().getHeader().getFields()
							.get((i * cols) + j);
				} catch (Exception e) {
					System.err.println("Template header field synch/count error");
				}

				// Field label
				String msg = i + " " + j;
				String fieldLabel = "";
				if (d.isTemplateEditMode()) {
					fieldLabel = "NO VALUE";
				}

				// An empty header might have no properties.
				if (fieldMatch != null && fieldMatch.isDefined() && fieldMatch.getValue().trim().length() > 0) {
					fieldLabel = parseFieldString(fieldMatch.getValue(), pageIndex);
				}

				// Cells are added in the same row-major order, so an index into cellAreas equals
				// the header field index.
				if (pageIndex == 0) {
					cellAreas.add(cell);
				}

				g2d.setPaint(getBasicColour(d));
				g2d.draw(cell);

				// TODO - needs retooling for page number and borehole labels
				g2d.drawString(fieldLabel,
						(int) (cell.getMinX() + 5.0),
						(int) (cell.getCenterY() + g2d.getFontMetrics().getHeight()/2));

			}
		}

		g2d.setPaint(getBasicColour(d));
		g2d.draw(box);

		String wmText = d.getTemplate().getWatermarkText();

		// draw watermark if defined
		if (wmText != null) {
			Font f = g2d.getFont();
			Font bigFont = f.deriveFont(48.0f);
			g2d.setFont(bigFont);
			int strWidth = g2d.getFontMetrics().stringWidth(wmText);
			// Save the composite so the half-transparent watermark does not affect later drawing.
			Composite origComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2d.setPaint(Color.LIGHT_GRAY);
			g2d.drawString(wmText,
					(int) box.getCenterX() - (strWidth / 2), (int) box.getCenterY() + g2d.getFontMetrics().getHeight()/2);
			g2d.setFont(f);
			// revert composite
			g2d.setComposite(origComposite);
			// revert colour
			g2d.setPaint(getBasicColour(d));
		}

		verticalOffset += componentHeight;
	}

	/**
	 * Parse a string for field variables (relating to the current date and time
	 * or to the name of the dataset underlying this document).
	 * 
	 * @param titleString A string to be parsed.
	 * @param pageIndex A 0-indexed co-ordinate of a page on this log.
	 * @return A version of `titleString' with field variables translated to 
	 * string values.
	 */
	private String parseFieldString(String titleString, int pageIndex) {
		if (titleString == null) {
			return "";
		}
		// Take one timestamp and reuse it, so every date and time token in the same string shows
		// the same instant even if the clock ticks between replacements.
		long timeStamp = System.currentTimeMillis();
		String s = titleString;
		s = s.replaceAll("#_PAGE", (pageIndex + 1) + "");
		s = s.replaceAll("#_NUMPAGES", getNumPages() + "");
		s = s.replaceAll("#_USER", System.getProperty("user.name") + "");
		// Replace #_DATETIME before #_DATE and #_TIME. Otherwise the #_DATE token would match the
		// front of "#_DATETIME", leaving a date followed by a stray "TIME".
		s = s.replaceAll("#_DATETIME", dateTimeFormat.format(new Date(
				timeStamp)) + "");
		s = s.replaceAll("#_DATE", dateFormat.format(new Date(timeStamp)) + "");
		s = s.replaceAll("#_TIME", timeFormat.format(new Date(timeStamp)) + "");
		s = s.replaceAll("#_DAY", dayFormat.format(new Date(timeStamp)) + "");
		s = s.replaceAll("#_MONTH", monthFormat.format(new Date(timeStamp)) + "");
		s = s.replaceAll("#_YEAR", yearFormat.format(new Date(timeStamp)) + "");

		// Augment for field variables if the user has them
		if (s.indexOf("#_BOREHOLE.") > -1 || s.indexOf("#_FOLDER.") > -1
				|| s.indexOf("#_TABLE.") > -1) {
			s = BoreholeLogHelper.parseFieldVariables(s, d.getBorehole(), d.getParentDataset());
		}

		return s;
	}

	/**
	 * Draw the graph section for a log page, including the track headers.
	 * @param pageIndex A 0-indexed co-ordinate of a page on this log.
	 */
	private void renderLog(int pageIndex) {

 		boolean doRender = true;

		double horizontalOffset = 0.0;
		int trackCount = 0;
		if (doRender) {
			// A units-per-page value of -1 is replaced by the document's maximum depth only while
			// the tracks draw. The saved value is put back after the loop.
			double savedTemplateUnitsPerPage = d.getTemplate().getUnitsPerPage();
			if (d.getTemplate().getUnitsPerPage() == -1) {
				d.getTemplate().setUnitsPerPage(d.getMaxDepth());
			}

			for (TrackDefinition def : d.getTemplate().getTrackDefinitions()) {
				// Track widths are percentages of the document width, e.g. 25% of 800 gives 200
				// px.
				double trackWidth = docWidth * def.getWidth().getValue() / 100.0;
				Rectangle2D.Double trackBox = new Rectangle2D.Double(
						leftMargin + horizontalOffset, topMargin
								+ verticalOffset, trackWidth, logComponentHeight);
				g2d.setPaint(getBasicColour(d));

				// The last track box containing the mouse becomes the active one. activeTrackBox
				// is cleared in initialize(), but activeTrackHeaderBox is not.
				if (mouseInBox(trackBox)) {
					activeTrackBox = trackBox;
				}

				g2d.draw(trackBox);
				TrackIndexedRectangle tir = new TrackIndexedRectangle();
				tir.setRectangle(trackBox);
				tir.setIndex(trackCount);
				trackAreaBounds.add(tir);

				Rectangle2D.Double headerBox = new Rectangle2D.Double(
						leftMargin + horizontalOffset, topMargin
								+ verticalOffset, trackWidth, logHeaderHeight);
				trackHeaderAreaBounds.add(headerBox);

				if (mouseInBox(headerBox)) {
					activeTrackHeaderBox = headerBox;
				}

				Rectangle2D.Double logBox = new Rectangle2D.Double(leftMargin
						+ horizontalOffset, topMargin + verticalOffset
						+ logHeaderHeight, trackWidth, logComponentHeight
						- logHeaderHeight);

				// Get the renderer for the track type at hand
				TrackRenderer tr = new DefaultTrackRenderer();
				if (def.getRendererDefinition() != null) {
					try {
						TrackRenderer trTMP = trackRenderers.get(def);
						if (trTMP != null) {
							tr = trTMP;
						}
					} catch (Exception e) {
						System.err
								.println("Couldn't find track renderer "
										+ def.getRendererDefinition()
												.getImplementation());
					}
				}

				tr.renderHeader(d, g2d, headerBox, def, pageIndex);
				// Should we be measuring the column depths here?
				tr.renderLog(d, g2d, logBox, def, pageIndex);

				// Both highlights need an active header drag and apply only to the track being
				// dragged. Orange marks a drop point inside the log but outside this track. Red
				// marks a point over the track itself or outside the log horizontally.
				double mouseX = getMousePosition().getX();

				Rectangle2D.Double draggingBox = new Rectangle2D.Double(
						mouseX - (trackWidth / 2), topMargin + verticalOffset,
						trackWidth, logHeaderHeight);

				if (isDraggingHeader()
						&& trackCount == currentTrackNumber
						&& ((mouseX < leftMargin + horizontalOffset && mouseX > leftMargin) || (mouseX > leftMargin
								+ horizontalOffset + trackWidth && mouseX < leftMargin
								+ docWidth))) {

					// If mouse is hovering outside the current track but
					// within the log then draw an orange shade, to indicate
					// the track can be moved there.
					float opacity = .5f;
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, opacity));
					g2d.setPaint(Color.ORANGE);
					g2d.fill(draggingBox);
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 1.0f));
				} else if (isDraggingHeader()
						&& trackCount == currentTrackNumber
						&& ((mouseX > leftMargin + horizontalOffset && mouseX < leftMargin
								+ horizontalOffset + trackWidth)
								|| mouseX < leftMargin || mouseX
								> leftMargin + docWidth)) {
					// ..else if the mouse hovers over the current track, or
					// outside the x axis bound of the log, highlight in red.
					float opacity = .5f;
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, opacity));
					g2d.setPaint(Color.RED);
					g2d.fill(draggingBox);
					// Restore full opacity, so later drawing is not half transparent.
					g2d.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 1.0f));
				}

				horizontalOffset += trackWidth;
				trackCount++;
			}
			// Restore the template's own value, so the -1 setting survives rendering.
			d.getTemplate().setUnitsPerPage(savedTemplateUnitsPerPage);
		}

		Rectangle2D.Double box = new Rectangle2D.Double(leftMargin, topMargin
				+ verticalOffset, docWidth, logComponentHeight);
		logAreaBounds.add(box);

		g2d.setPaint(getBasicColour(d));
		g2d.draw(box);

		verticalOffset += logComponentHeight;
	}

	/**
	 * Query whether the mouse is in the provided rectangle.
	 * @param trackBox The bounds of a log track, in global co-ordinates.
	 * @return True if the mouse is in the box.
	 * @see DocumentRenderer#setMouseEvent(java.awt.event.MouseEvent) 
	 */
	private boolean mouseInBox(Rectangle2D.Double trackBox) {
		return trackBox.contains(getMousePosition());
	}

	/**
	 * Find the number of the track into which the cursor position last
	 * registered with the rendering engine.
	 * @return An integer index of a track region, or -1 if no mouse position
	 * is recorded.
	 */
	public int whichTrackBoxIsMouseIn() {
		if (latestMouseEvent != null && trackAreaBounds != null
				&& trackAreaBounds.size() > 0) {
			return whichTrackBoxIsPointIn(latestMouseEvent.getPoint());
		}
		return -1;
	}

	/**
	 * If the provided position is within a track box, return the track index.
	 * @param p A position, in global co-ordinates.
	 * @return An integer index of a track region, or -1 if the position is in
	 * no track.
	 */
	public int whichTrackBoxIsPointIn(Point p) {
		if (p != null && trackAreaBounds != null
				&& trackAreaBounds.size() > 0) {
			// The first matching box wins. Its stored index is the track's position in the
			// template's definition list.
			for (int i = 0; i < trackAreaBounds.size(); i++) {
				TrackIndexedRectangle tir = trackAreaBounds.get(i);
				Rectangle2D box = tir.getRectangle();
				if (box != null) {
					if (box.contains(p)) {
						return tir.getIndex();
					}
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Get the definition of a track that handles a position on the current 
	 * log.
	 * @param p A position, in global co-ordinates.
	 * @return The track definition (empty template data) for the column at
	 * the provided position.
	 */
	public TrackDefinition getTrackByPosition(Point p) {
		if (p == null) {
			return null;
		}

		int trackIndex = whichTrackBoxIsPointIn(p);

		if (trackIndex < 0) {
			return null;
		}

		// The index from the track box maps directly into the definition list, because tracks are
		// laid out in list order.
		return d.getTemplate().getTrackDefinitions().get(trackIndex);
	}

	/**
	 * Render page footer properties: dictionaries, programme logo, etc.
	 * @param pageIndex A 0-indexed co-ordinate of a page on this log.
	 * 
	 * @see #parseFieldString(java.lang.String, int) 
	 */
	private void renderFooter(int pageIndex) {
		Rectangle2D.Double box = new Rectangle2D.Double(leftMargin, topMargin
				+ verticalOffset, docWidth, footerComponentHeight);

		footerAreaBounds.add(box);

		g2d.setPaint(getBasicColour(d));
		g2d.draw(box);

		// See whether to draw logo
		if (d.getTemplate().isAGSLogoVisible()) {
			// Fetch the logo from the ImageManager, if it is loaded
			BufferedImage bi = null;
			try {
				GenericImage gi = ImageManager.getAGSLogo();
				if (gi != null) {
					bi = gi.getBufferedImage();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bi != null) {
				// Just cap at footer height.
				double logoMargin = 3;
				// The logo is drawn as a square at the right end of the footer, sized to the
				// footer height less a 3 px margin each side. For example, a 100 high footer gives
				// 94x94.
				g2d.drawImage(bi, 
						(int) (box.getMaxX() - box.getHeight() + logoMargin), 
						(int) (box.getMinY() + logoMargin), 
						(int) (box.getHeight() - 2 * logoMargin),
						(int) (box.getHeight() - 2 * logoMargin), 
						null);
				// Reduce the width of the box into which content will be
				// drawn.
				box.width -= box.getHeight();
			}
		}

		TemplateFooter tf = d.getTemplate().getFooter();
		if (tf.hasDictionaries()) {
			// Dictionaries take priority over the footer label. Entries are joined as "name =
			// value, ", including after the last one.
			StringBuffer sb = new StringBuffer();

			DictionaryManager dm = d.getDictionaryManager();
			if (dm != null) {
				for (String dictionaryName : tf.getDictionaries()) {
					Dictionary dic = dm.getDictionary(dictionaryName);
					if (dic != null) {
						for (DictionaryEntry de : dic.getEntriesAsList()) {
							sb.append(de.getName() + " = " + de.getValue()
									+ ", ");
						}
					}
				}
				// When the document has no dictionary manager, no dictionary text is drawn.
				RendererUtils.renderTextInBox(g2d, null, box, sb.toString(),
						-1, -1, true);
			}
		} else if (tf.hasLabel()) {
			String footerLabel = parseFieldString(tf.getLabel(), pageIndex);
			RendererUtils.renderTextInBox(g2d, null, box, footerLabel,
					-1, -1, true);
		}

		verticalOffset += footerComponentHeight;
	}

	@SuppressWarnings("unused")
	private void highlightLeft(Rectangle2D.Double r) {
		Rectangle2D.Double highlightBox = new Rectangle2D.Double(0,
				r.getMinY(), r.getMinX(), r.getMaxY() - r.getMinY());

		g2d.setPaint(highlightColour);

		g2d.fill(highlightBox);

		g2d.setPaint(getBasicColour(d));
	}

	/**
	 * Determine what tooltip to render based on the mouse's last recorded 
	 * position.
	 */
	private void renderTooltips() {
		if (getMouseEvent() == null) {
			return;
		}

		// Iterate over the known field bounds and see if we are in one of them
		if (isMouseInHeader()) {
			// Only header cells get a highlight, and only the first cell under the mouse is
			// outlined.
			if (cellAreas != null) {
				int index = 0;
				for (Rectangle2D r : cellAreas) {
					if (r.contains(getMouseEvent().getPoint())) {
						g2d.setPaint(highlightColour);
						g2d.draw(r);
						return;
					}
					index++;
				}
			}
		} else if (isMouseInLog()) {

		} else if (isMouseInFooter()) {

		}
	}

	/**
	 * Display interface components (e.g., cursors, visual handles) to facilitate 
	 * interaction with the log page.
	 */
	private void renderEditPortions() {
		if (getMouseEvent() == null) {
			return;
		}

		// Handle detection runs only once a mouse event has been recorded, because it needs a
		// position.
		detectDraggableEdge();

		g2d.setPaint(getBasicColour(d));

	}

	/**
	 * Check whether the mouse is near any editable edge-handles. If it is, alter
	 * the cursor.
	 */
	private void detectDraggableEdge() {

		setDefaultCursor();

		// Colour for any drawn indicators
		g2d.setPaint(Color.ORANGE);
		double mouseX = getMousePosition().getX();
		double mouseY = getMousePosition().getY();
		// All handle flags are cleared on each pass. In the else-if chain below, at most one
		// handle becomes live, and earlier tests win: the right edge first, then the header base,
		// top, bottom, log panel base, track header base, title base, left edge and logo edge, and
		// track separators last.
		rightEdgeLive = false;
		headerBaseLive = false;
		topEdgeLive = false;
		leftEdgeLive = false;
		bottomEdgeLive = false;
		bottomEdgeLogPanelLive = false;
		bottomEdgeTrackHeaderLive = false;
		bottomEdgeTitleLive = false;
		rightEdgeLogoLive = false;

		// Mouse and modification to layout handling lines
		// Mouse X position relative to far right side of log component
		double farRightEdgeX = leftMargin + docWidth;
		// Mouse Y position relative to the base of the header section
		double headerBaseY = topMargin + headerHeight;
		// Mouse Y position relative to the top of the page
		double topEdgeY = topMargin;
		// Mouse X position relative to the left side of the log component
		double leftEdgeX = leftMargin;
		// Mouse Y position relative to the bottom of the page
		double bottomEdgeY = topMargin + getPageHeight();
		// Mouse Y position relative to the bottom of the log panel
		double bottomEdgeLogPanelY = topMargin + headerHeight
				+ logComponentHeight;
		double bottomEdgeTrackHeaderY = topMargin + headerHeight
				+ d.getTemplate().getTracksHeaderHeight().getValue();
		// Mouse Y position relative to the bottom of the header panel top
		// section of header panel.
		double bottomEdgeTitleY = topMargin
				+ d.getTemplate().getHeader().getTitleHeight().getValue();
		// Mouse X position relative to the right side of the log panel logo
		double rightEdgeLogoX = leftMargin + logoWidth;

		// Separator i sits at the right edge of track i, from the cumulative percentage. For
		// example, widths 30 and 70 with docWidth 800 and leftMargin 10 give edges at 250 and 810.
		// The last edge coincides with the far right edge, which the chain tests first.
		trackEdges = new double[d.getTemplate().getTrackDefinitions().size()];
		double[] trackSizeStr = new double[d.getTemplate()
				.getTrackDefinitions().size()];
		trackEdgesLive = new boolean[d.getTemplate().getTrackDefinitions()
				.size()];
		// track seperator handling lines starts with 0 as the first track
		// definition
		double cumulativePercent = 0;
		for (int i = 0; i < d.getTemplate().getTrackDefinitions().size(); i++) {
			TrackDefinition td = d.getTemplate().getTrackDefinitions().get(i);
			cumulativePercent += td.getWidth().getValue();
			trackEdges[i] = leftMargin + (docWidth * cumulativePercent / 100);
			trackSizeStr[i] = d.getTemplate().getTrackDefinitions().get(i)
					.getWidth().getValue();
			trackEdgesLive[i] = false;
		}

		// Right-hand edge working
		if (Math.abs(mouseX - farRightEdgeX) < 10.0 && // Proximity test
				!isDraggingHeader()) // Don't interfere with any track headers
										// being dragged
		{
			// Flag up the fact that the right edge can now be moved!
			rightEdgeLive = true;
			setResizeCursorEW();
			String typeStr = "px";
			if (d.getTemplate().getWidth().getType() == DimensionType.PERCENTAGE) {
				typeStr = "%";
			}

			g2d.drawString(
					(int) d.getTemplate().getWidth().getValue() + " " + typeStr,
					(int) (leftMargin + docWidth + 5), 25);

			g2d.draw(new Line2D.Double(leftMargin + docWidth, 0, leftMargin
					+ docWidth, 5000));
		} else if (Math.abs(mouseY - headerBaseY) < 10.0 && // Proximity y-axis
															// test
				mouseY <= headerBaseY && // Confirm mouse is above line
				!isDraggingHeader()) {
			headerBaseLive = true;
			setResizeCursorNS();
			g2d.draw(new Line2D.Double(0, headerBaseY, 5000, headerBaseY));
		} else if (Math.abs(mouseY - topEdgeY) < 10.0 && // Proximity test
				!isDraggingHeader()) // Don't interfere with any track headers
										// being dragged
		{
			// Flag up the fact that the top edge can now be moved!
			topEdgeLive = true;

			setResizeCursorNS();

			g2d.draw(new Line2D.Double(0, topEdgeY, 5000, topEdgeY));
		} else if (Math.abs(mouseY - bottomEdgeY) < 10.0 && // Proximity test
				!isDraggingHeader()) // Don't interfere with any track headers
										// being dragged
		{
			// Flag up the fact that the bottom edge can now be moved!
			bottomEdgeLive = true;

			setResizeCursorNS();

			g2d.draw(new Line2D.Double(0, bottomEdgeY, 5000, bottomEdgeY));
		} else if (Math.abs(mouseY - bottomEdgeLogPanelY) < 10.0 && // Proximity
																	// y-axis
																	// test
				!isDraggingHeader()) {
			bottomEdgeLogPanelLive = true;
			setResizeCursorNS();
			g2d.draw(new Line2D.Double(0, bottomEdgeLogPanelY, 5000,
					bottomEdgeLogPanelY));
		} else if (Math.abs(mouseY - bottomEdgeTrackHeaderY) < 10.0
				&& mouseY >= bottomEdgeTrackHeaderY && !isDraggingHeader()) // Dont
																			// interfere
																			// with
																			// active
																			// dragging
		{
			// Flag up the fact that the bottom edge of the track header can now
			// be moved!
			bottomEdgeTrackHeaderLive = true;

			setResizeCursorNS();

			g2d.draw(new Line2D.Double(0, bottomEdgeTrackHeaderY, 5000,
					bottomEdgeTrackHeaderY));
		} else if (Math.abs(mouseY - bottomEdgeTitleY) < 10.0 && // Proximity
																// y-axis test
				!isDraggingHeader()) // Don't interfere with track headers
										// being dragged
		{
			bottomEdgeTitleLive = true;

			setResizeCursorNS();

			g2d.draw(new Line2D.Double(0, bottomEdgeTitleY, 5000,
					bottomEdgeTitleY));
		} else if (Math.abs(mouseX - leftEdgeX) < 10.0 && // Proximity x-axis
														// test
				!isDraggingHeader()) // Don't interfere with track headers
										// being dragged
		{
			// Flag up ability to drag the left edge
			leftEdgeLive = true;

			setResizeCursorEW();

			g2d.draw(new Line2D.Double(leftMargin, 0, leftMargin, 5000));
		} else if (Math.abs(mouseX - rightEdgeLogoX) < 10.0 && // proximity
																// x-axis test
				mouseY < headerBaseY && // Must be above first line of
										// attributes
				!isDraggingHeader()) // Don't interfere with track headers being
										// dragged
		{
			// Flag up ability to drag the right edge of the logo
			rightEdgeLogoLive = true;

			setResizeCursorEW();

			g2d.draw(new Line2D.Double(rightEdgeLogoX, 0, rightEdgeLogoX, 5000));
		} else if (trackEdges.length > 0) {
			// Log panel track edge drag handling
			isMouseInLogHeader();
			for (int j = 0; j < trackEdges.length; j++) {
				double trackEdge = trackEdges[j];
				// A separator is live only within 10 pixels horizontally and between the header
				// base and the log panel base.
				if (Math.abs(mouseX - trackEdge) < 10.0 && // Proximity x-axis
															// test
						mouseY < bottomEdgeLogPanelY && // mouse is above track
														// bottom
						mouseY > headerBaseY) // mouse is below track headers
				{
					if (!isDraggingHeader()) { // Don't interfere with track
												// headers being dragged
						trackEdgesLive[j] = true;

						setResizeCursorEW();

						String formattedSizeValueL = (String.format("%.1f%n",
								trackSizeStr[j]))
								+ "%";
						g2d.drawString(formattedSizeValueL, (int) (trackEdge
								- g2d.getFontMetrics().stringWidth(
										formattedSizeValueL)),
								(int) (mouseY - 10 + g2d.getFontMetrics()
										.getHeight() / 2));
						if (j < trackEdgesLive.length - 1) {
							String formattedSizeValueR = (String.format(
									"%.1f%n", trackSizeStr[j + 1]))
									+ "%";
							g2d.drawString(formattedSizeValueR,
									(int) (trackEdge + 5),
									(int) (mouseY - 10 + g2d.getFontMetrics()
											.getHeight() / 2));
						}
						g2d.setColor(new Color(255, 165, 0, 50));
						Line2D.Double line = new Line2D.Double(trackEdge, 0,
								trackEdge, headerBaseY);
						g2d.draw(line);
						g2d.setColor(Color.ORANGE);
						Line2D.Double line2 = new Line2D.Double(trackEdge,
								headerBaseY, trackEdge, bottomEdgeLogPanelY);
						g2d.draw(line2);
						g2d.setColor(new Color(255, 165, 0, 50));
						Line2D.Double line3 = new Line2D.Double(trackEdge,
								bottomEdgeLogPanelY, trackEdge, 5000);
						g2d.draw(line3);
						// Stop after the first live separator, so at most one entry of
						// trackEdgesLive is true.
						break;
					}
				}
			}

			// allow drag function on a whole track
			if (!anyTrackEdgesLive() && isMouseInLogHeader()) {
				// The whole-track drag cursor applies only when no separator is live and the mouse
				// is over a track header.
				setDragCursor();
				g2d.setPaint(Color.ORANGE);

				Composite origComposite = g2d.getComposite();
				float opacity = .5f;
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, opacity));
				g2d.fill(activeTrackHeaderBox);
				g2d.setComposite(origComposite);
			}
		}

		g2d.setPaint(getBasicColour(d));
	}

	/**
	 * Return the cursor to its default state. For instance, after it drags
	 * something.
	 */
	public void resetCursor() {
		setDefaultCursor();
	}

	private void setDefaultCursor() {
		if (component != null) {
			component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void setResizeCursorNS() {
		if (component != null) {
			component.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
		}
	}

	private void setResizeCursorEW() {
		if (component != null) {
			component
					.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		}
	}

	private void setDragCursor() {
		if (component != null) {
			component
					.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}
	}

	/**
	 * The length (height) of the body of a page on this log. 
	 * @return The height of the page's content area - header, footer, log 
	 * region.
	 */
	public double getPageHeight() {
		// The track header height is already part of logComponentHeight. Margins are not included.
		return headerHeight + logComponentHeight + footerComponentHeight;
	}

	/**
	 * True if the mouse is within the header region.
	 */
	private boolean isMouseInHeader() {
		if (latestMouseEvent == null) {
			return false;
		}

		return isMouseInHeader(latestMouseEvent.getPoint());
	}

	/**
	 * True if the provided point is within the header region.
	 * @param p A position, in global co-ordinates.
	 */
	private boolean isMouseInHeader(Point p) {
		if (p != null && headerAreaBounds != null && headerAreaBounds.size() > 0) {
			for (Rectangle2D r : headerAreaBounds) {
				if (r.contains(p)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if the provided point is within the footer region.
	 * @param p A position, in global co-ordinates.
	 */
	public boolean isPositionInFooter(Point p) {
		if (p != null && footerAreaBounds != null && footerAreaBounds.size() > 0) {
			for (Rectangle2D r : footerAreaBounds) {
				if (r.contains(p)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if the provided point is within the header region.
	 * @param p A position, in global co-ordinates.
	 */
	public boolean isPositionInHeader(Point p) {
		if (p != null && headerAreaBounds != null && headerAreaBounds.size() > 0) {
			for (Rectangle2D r : headerAreaBounds) {
				if (r.contains(p)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if the mouse is currently in one of the log regions of the current 
	 * page's content.
	 */
	public boolean isMouseInLog() {
		if (latestMouseEvent != null && logAreaBounds != null
				&& logAreaBounds.size() > 0) {
			for (Rectangle2D r : logAreaBounds) {
				if (r.contains(latestMouseEvent.getPoint())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if the mouse is currently in one of the track header regions of
	 * the current page's content.
	 */
	public boolean isMouseInLogHeader() {
		if (latestMouseEvent != null && logAreaBounds != null
				&& logAreaBounds.size() > 0) {
			for (Rectangle2D r : logAreaBounds) {
				if (r.contains(latestMouseEvent.getPoint())) {
					// Returns true only when the latest mouse point lies in both a log panel and a
					// track header.
					for (Rectangle2D r1 : trackHeaderAreaBounds) {
						if (r1.contains(latestMouseEvent.getPoint())) {
							return true;
						}
					}
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * True if the mouse is currently in one of the footer regions of the 
	 * current page's content.
	 */
	private boolean isMouseInFooter() {
		if (latestMouseEvent != null && footerAreaBounds != null
				&& footerAreaBounds.size() > 0) {
			for (Rectangle2D r : footerAreaBounds) {
				if (r.contains(latestMouseEvent.getPoint())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The "normal" colour of this display object - black or blue depending on 
	 * template edit mode.
	 * @param d The document being drawn by this object.
	 * @return Either Color.BLUE or Color.BLACK
	 */
	private static Color getBasicColour(Document d) {
		if (d.isTemplateEditMode()) {
			return Color.BLUE;
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * A mouse event with recorded position becomes this object's new tracked 
	 * cursor. The previous-most event is retained.
	 * @param e A recorded mouse event.
	 */
	public void setMouseEvent(MouseEvent e) {
		prevMouseEvent = latestMouseEvent;
		latestMouseEvent = e;
	}

	/**
	 * The most recent tracked mouse event.
	 * @return The mouse event most recently recorded by this object.
	 */
	public MouseEvent getMouseEvent() {
		return latestMouseEvent;
	}

	/**
	 * The point co-ordinates of the last recorded mouse event. 
	 * @return The location of the recorded mouse event.
	 */
	public Point getMousePosition() {
		if (getMouseEvent() != null) {
			return getMouseEvent().getPoint();
		}
		// Returns a sentinel point instead of null, so containment tests can run before any mouse
		// event is recorded.
		return new Point(-1, -1);
	}

	/**
	 * Resize (drag) a handle position based on the recorded location of the 
	 * mouse's last-two events.
	 */
	public void drag() {
		if (!d.isTemplateEditMode()) {
			return;
		}

		// Movement is the difference between the last two recorded mouse events, so setMouseEvent
		// must be called for each drag step.
		double xTrans = latestMouseEvent.getPoint().getX()
				- prevMouseEvent.getPoint().getX();

		double yTrans = latestMouseEvent.getPoint().getY()
				- prevMouseEvent.getPoint().getY();

		if (rightEdgeLive) {
			d.getTemplate().getWidth()
					.setValue(d.getTemplate().getWidth().getValue() + xTrans);
		} else if (headerBaseLive) {
			double newValue = d.getTemplate().getHeader().getHeight().getValue()
					+ yTrans;

			d.getTemplate().getHeader().getHeight().setValue(newValue);
		} else if (topEdgeLive) {
			double newValue = d.getTemplate().getTopMargin().getValue() + yTrans;

			d.getTemplate().getTopMargin().setValue(newValue);
		} else if (leftEdgeLive) {
			double newValue = d.getTemplate().getLeftMargin().getValue() + xTrans;

			d.getTemplate().getLeftMargin().setValue(newValue);
		} else if (rightEdgeLogoLive) {
			double newValue = d.getTemplate().getHeader().getLogoWidth()
					.getValue()
					+ xTrans;

			d.getTemplate().getHeader().getLogoWidth().setValue(newValue);
		} else if (bottomEdgeLive) {
			double newValue = d.getTemplate().getFooter().getHeight().getValue()
					+ yTrans;

			d.getTemplate().getFooter().getHeight().setValue(newValue);
		} else if (bottomEdgeLogPanelLive) {
			double newValue = d.getTemplate().getTracksHeight().getValue()
					+ yTrans;

			d.getTemplate().getTracksHeight().setValue(newValue);
		} else if (bottomEdgeTrackHeaderLive) {
			double newValue = d.getTemplate().getTracksHeaderHeight().getValue()
					+ yTrans;
			double newLogPanelValue = d.getTemplate().getTracksHeight()
					.getValue()
					- yTrans;

			// The track header is never shrunk below 20. Because the track body changes by the
			// opposite amount, the combined log panel height stays the same.
			if (newValue >= 20) {
				d.getTemplate().getTracksHeaderHeight().setValue(newValue);
				d.getTemplate().getTracksHeight().setValue(newLogPanelValue);
			}
		} else if (bottomEdgeTitleLive) {
			double newValue = d.getTemplate().getHeader().getTitleHeight()
					.getValue()
					+ yTrans;

			d.getTemplate().getHeader().getTitleHeight().setValue(newValue);
		} else {

			boolean tracksModified = false;
			// Track adjustment; both neighbouring tracks must stay at least
			// 1% wide

			double leftTrackNewValue = 0;
			double rightTrackNewValue = 0;
			if (trackEdgesLive != null) {
				for (int i = 0; i < trackEdgesLive.length; i++) {
					if (trackEdgesLive[i]) {
						// Pixel movement is converted to a percentage of the document width, e.g.
						// 8 px across an 800 px document moves the edge by 1%. The left track
						// gains what the right track loses, so the total width is kept.
						double xTransPercent = (xTrans / docWidth) * 100;
						leftTrackNewValue = d.getTemplate()
								.getTrackDefinitions().get(i).getWidth()
								.getValue()
								+ xTransPercent;
						rightTrackNewValue = d.getTemplate()
								.getTrackDefinitions().get(i + 1).getWidth()
								.getValue()
								- xTransPercent;
						// Both neighbouring tracks must stay at least 1% wide. Otherwise the move
						// is ignored.
						if (leftTrackNewValue >= 1 && rightTrackNewValue >= 1) {
							d.getTemplate().getTrackDefinitions().get(i)
									.getWidth().setValue(leftTrackNewValue);
							d.getTemplate().getTrackDefinitions().get(i + 1)
									.getWidth().setValue(rightTrackNewValue);
							tracksModified = true;
						}
					}
				}
			}

			// Only a track change that was applied reaches the modified flag below. Every other
			// live handle always marks the template as modified.
			if (!tracksModified) {
				return;
			}
		}

		// Flag that something has altered the template
		// TODO: need a boolean check here. Should be very aware of size
		// of props object. Too fussy.
		d.getTemplate().setModified(true);
	}

	/**
	 * Retrieve the grid test position of the provided point.
	 * @param p The point relative to the display component of the page.
	 * @return Always a dimension of (-1, -1).
	 */
	public Dimension getPositionInFieldArray(Point p) {
		isPositionInHeader(p);

		// Failed to find something if goes past mouse position - location
		// relative to panel editor.
		// Can convert to match with width of the associated agsCellAreas list.
		return new Dimension(-1, -1);
	}

	public boolean isPositionInFieldArray(Point p) {
		if (isPositionInHeader(p)) {
			getActiveFieldPosition(p);
		}

		return false;
	}

	/**
	 * A dimension containing the containing the height and width in pixels of 
	 * this renderer's borehole log content.
	 */
	public Dimension getPreferredSize() {
		return new Dimension((int) docWidth, (int) getVerticalExtent());
	}

	/**
	 * The height in pixels of the graph region of this borehole log.
	 */
	public double getVerticalExtent() {
		return docHeight;
	}

	/**
	 * True if the provided position is within the title area in the header.
	 * @param p A point relative to the display component (log graph panel).
	 */
	public boolean isPositionInTitle(Point p) {
		if (p != null && titleArea != null && titleArea.contains(p)) {
			return true;
		}
		return false;
	}

	/**
	 * True if the provided position is within the logo area in the header.
	 * @param p A point relative to the display component (log graph panel).
	 */
	public boolean isPositionInLogo(Point p) {
		if (p != null && logoArea != null && logoArea.contains(p)) {
			return true;
		}
		return false;
	}

	/**
	 * Determine the index of the header area containing the provided point.
	 * @param p A point relative to the display component (log graph panel).
	 * @return An integer that is zero or greater if the provided point is 
	 * located in one of the header fields.
	 */
	public int getActiveFieldPosition(Point p) {
		if (p == null) {
			return -1;
		}

		if (isMouseInHeader(p)) {
			if (cellAreas != null) {
				int index = 0;
				// Indices follow the row-major cell order from renderHeader, so they match header
				// field indices.
				for (Rectangle2D r : cellAreas) {
					if (r.contains(p)) {
						return index;
					}
					index++;
				}
				return -1;
			}
		}

		return -1;
	}

	/**
	 * Select the track containing the provided position on the current page's 
	 * content.
	 * @param p A point relative to the display component (log graph panel).
	 */
	public void getCurrentTrackPosition(Point p) {
		if (p == null)
			currentTrackNumber = -1;
		else {
			// The previous number is updated only when a track was selected, so it keeps the last
			// real track rather than -1.
			if (currentTrackNumber != -1) {
				previousTrackNumber = currentTrackNumber;
			}
			// Hit testing uses the latest mouse event for the header region but the given point
			// for the track. Both must fall in a track header to get a result.
			if (isMouseInLogHeader() && trackHeaderAreaBounds != null) {
				int index = 0;
				for (Rectangle2D r : trackHeaderAreaBounds) {
					if (r.contains(p)) {
						currentTrackNumber = index;
						return;
					}
					index++;
				}
			}
			currentTrackNumber = -1;
		}
	}

	/**
	 * True if the mouse is currently concerned with one of the track header 
	 * separators.
	 */
	private boolean anyTrackEdgesLive() {
		boolean isTrackEdgeLive = false;
		// Assumes detectDraggableEdge has already built trackEdgesLive.
		for (int i = 0; i < trackEdgesLive.length; i++) {
			if (trackEdgesLive[i]) {
				isTrackEdgeLive = true;
				break;
			}
		}
		return isTrackEdgeLive;
	}

	/**
	 * Determine whether the mouse is currently selecting one of the tracks' 
	 * headers.
	 */
	public boolean isDraggingHeader() {
		return draggingHeader;
	}

	public void setDraggingHeader() {
		double mouseX = getMousePosition().getX();
		// If the mouse is not over a track header, the flag is left unchanged. Otherwise it
		// becomes true only when the mouse is more than 10 px from every separator.
		if (isMouseInLogHeader()) {
			if (trackEdges == null || trackEdges.length == 0) {
				draggingHeader = false;
				return;
			}
			for (int j = 0; j < trackEdges.length; j++) {
				double trackEdge = trackEdges[j];
				if (Math.abs(mouseX - trackEdge) < 10) {
					draggingHeader = false;
					break;
				} else {
					draggingHeader = true;
				}
			}
		}
	}

	public void setDraggingHeader(boolean drag) {
		draggingHeader = drag;
	}

	public int getCurrentTrackNumber() {
		return currentTrackNumber;
	}

	public int getPreviousTrackNumber() {
		return previousTrackNumber;
	}

	/**
	 * Registered log track renderers.
	 * @param td A track definition.
	 * @return The track renderer registered for the given track definition,
	 * or null if none are registered yet.
	 */
	public TrackRenderer getRenderer(TrackDefinition td) {
		if (trackRenderers == null) {
			return null;
		}

		return trackRenderers.get(td);
	}

	/**
	 * The log graph panel containing this renderer.
	 */
	public void setComponent(JPanel logPanel) {
		component = logPanel;
	}

	/**
	 * Should this object draw pages that are not within the currently visible 
	 * version of the log graph panel? No, by default.
	 * @param b If true, pages that are not visible will also be rendered.
	 */
	public void setRenderNonVisiblePages(boolean b) {
		renderNonVisiblePages = b;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Change the zoom level of this renderer by scaling up or down. If the new 
	 * scaling value is very close to 1.0 it will be snapped to that value.
	 * @param scale A new scaling level.
	 */
	public void setScale(double scale) {

		// Snap to 1 when within 0.01
		if (Math.abs(scale - 1) < 0.01) {
			// Snapping lets a zoomIn followed by a zoomOut return exactly to 1, so isZoomed() is
			// false again despite rounding.
			scale = 1;
		}

		this.scale = scale;
	}

	/**
	 * Scale up by a factor of 10%.
	 */
	public void zoomIn() {
		setScale(getScale() * 1.1);
	}

	/**
	 * Scale down by a factor of 10%.
	 */
	public void zoomOut() {
		setScale(getScale() / 1.1);
	}

	/**
	 * Is the scaling level of this renderer not 100%
	 */
	public boolean isZoomed() {
		return scale != 1;
	}

	/**
	 * Reset the scaling of the log in this renderer to 100%
	 */
	public void resetZoom() {
		setScale(1);
	}
}
