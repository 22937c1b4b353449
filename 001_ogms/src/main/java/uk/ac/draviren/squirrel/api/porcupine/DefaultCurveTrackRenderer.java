/*
 * Renders a Porcupine curve track for a borehole. It draws a header with one value scale per
 * curve, a rotated label listing the curves, and the curves themselves as lines, filled polygons
 * or dots over a light grid for one page's depth window. For each track definition object, both
 * render passes look up the table named by the folder mapping, query it for the field-mapped
 * attribute into a pick-based log, and cache that log per object in queryLogs so later passes can
 * reuse it. Both passes read the same auxiliary attributes (grid divisions, log scale and base,
 * scale limits, colour, flip), so the header scale matches the plotted x positions. The context
 * menu opens a settings dialog when the template is editable, and getIcon lazily builds one icon
 * shared by the header, the menu and the dialog.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.math.Utils;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * Curve type column for use in Porcupine, displays attributes in borehole
 * tables as curves in a column.
 * 
 */
public class DefaultCurveTrackRenderer implements TrackRenderer {

	/**
	 * Opaque object held for the TrackRenderer contract; it is only stored and returned by the
	 * accessors below.
	 */
	private Object dataObject;	
	/**
	 * Built once by getIcon and reused after that.
	 */
	private ImageIcon icon = null;
	/**
	 * Set to the document's borehole at the start of each header render.
	 */
	private Borehole currentBorehole;
	/**
	 * Log for the curve currently being processed; it is reassigned for each track definition
	 * object in both render passes.
	 */
	private PickBasedBoreholeLog queryLog = null;
	/**
	 * Per-curve cache of queried logs, created on the first successful query. renderHeader fills
	 * it and renderLog reads it, so a curve's table is queried again only when no usable entry is
	 * cached.
	 */
	private Map<TrackDefinitionObject, PickBasedBoreholeLog> queryLogs = null;
	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#renderHeader(uk.ac.draviren.squirrel.api.porcupine.Document,
	 *      java.awt.Graphics2D, java.awt.geom.Rectangle2D,
	 *      uk.ac.draviren.squirrel.api.porcupine.TrackDefinition, int)
	 */

	@Override
	public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds,
			TrackDefinition td, int pageIndex) {

		currentBorehole = d.getBorehole();

		// When OPAQUE_BACKGROUND is "true" in any case, the track is filled white first so content
		// behind it does not show through. The previous paint is restored so the border below uses
		// the caller's paint.
		AuxiliaryAttribute aa1 = td.getAuxiliaryAttributes()
				.getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if (aa1 != null && aa1.getValue() != null
				&& aa1.getValue().equalsIgnoreCase("true")) {
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}

		g2d.draw(bounds);

		// In template edit mode the renderer icon is drawn 3 px in from the header's top-left
		// corner.
		if (d.isTemplateEditMode() == true)
			g2d.drawImage(getIcon().getImage(), (int) bounds.getMinX() + 3,
					(int) bounds.getMinY() + 3, null);

		// A 2 px inset on each side keeps ticks and labels off the track border; a 100 px wide
		// track gives 96 px.
		Rectangle2D boundsWithMargin = new Rectangle2D.Double(
				bounds.getMinX() + 2, bounds.getMinY(), bounds.getWidth() - 4,
				bounds.getHeight());
		double trackWidth = boundsWithMargin.getWidth();
		double accumVerticalOffset = 0;
		// Defaults are five grid divisions, a linear scale and base 10; each can be overridden by
		// a track-level attribute.
		int numGridDivisions = 5;
		boolean logScale = false;
		double logBase = 10;
		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute(
				"numgriddivisions") != null) {
			numGridDivisions = td.getAuxiliaryAttributes()
					.getAuxiliaryAttribute("numgriddivisions")
					.getValueAsInteger();
		}
		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute(
				"logscale") != null) {
			logScale = td.getAuxiliaryAttributes()
					.getAuxiliaryAttribute("logscale")
					.getValueAsBoolean();
		}
		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute(
				"logbase") != null) {
			// A logbase of "e" selects Math.E; any other non-numeric value leaves the base at 10.
			String logBaseStr = td.getAuxiliaryAttributes()
					.getAuxiliaryAttribute("logbase").getValue();

			if (logBaseStr.equalsIgnoreCase("e"))
				logBase = Math.E;
			else if (Utils.isNumeric(logBaseStr))
				logBase = Double.parseDouble(logBaseStr);
		}

		// Stays true unless at least one curve yields a log with markers; in that case placeholder
		// scales are drawn instead.
		boolean noData = true;

		Borehole bh = d.getBorehole();

		if (td.getTrackDefinitionObjects() != null
				&& td.getTrackDefinitionObjects().size() > 0) {

			// Header height is split evenly between curves. With three curves in a 90 px header,
			// each scale band is 30 px, and the bands stack upwards from the bottom.
			double verticalOffset = (bounds.getMaxY() - bounds.getMinY())
					/ td.getTrackDefinitionObjects().size();

			for (TrackDefinitionObject tdo : td.getTrackDefinitionObjects()) {
				String tableName = tdo.getFolderMapping();
				String resultField = tdo.getFieldMapping();

				// Curves without a table or field mapping, or whose table is not found, get no
				// scale.
				if (tableName == null || resultField == null)
					continue;

				// GET LOG
				Table queryTable = d.getParentDataset().getTableManager()
						.getTable(tableName);
				if (queryTable == null)
					continue;
				Set<String> desiredFields = new HashSet<String>();
				desiredFields.add(resultField);

				// Reuses the cached log for this curve. Otherwise it queries the table for just
				// this field, caches the result if it is pick based, and lets the document widen
				// its depth extent from it.
				if (queryLogs != null && queryLogs.containsKey(tdo))
					queryLog = queryLogs.get(tdo);
				else {
					BoreholeLog log = TableQueryUtilities
							.generatePickLogFromQuery(queryTable, bh,
									desiredFields);
					if (log instanceof PickBasedBoreholeLog) {
						queryLog = (PickBasedBoreholeLog) log;
						if (queryLogs == null)
							queryLogs = new HashMap<TrackDefinitionObject, PickBasedBoreholeLog>();
						queryLogs.put(tdo, queryLog);
					}
					d.updateMaxDepth(queryLog); // notify the document of log top
												// and b/m depths
				}

				if (queryLog != null && queryLog.hasMarkers()) {
					// Copies the markers so the min/max helpers work on a list owned here.
					List<BoreholeMarker> matches = new ArrayList<BoreholeMarker>();
					matches.addAll(queryLog.getMarkers());
					noData = false;

					g2d.setColor(Color.DARK_GRAY);

					Color c = null;

					// Re-set curve colour if required...
					if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
							"colour") != null) {
						String colourAsString = tdo.getAuxiliaryAttributes()
								.getAuxiliaryAttribute(
										"colour")
								.getValueAsString();
						String[] rgbStr = new String[3];
						rgbStr = colourAsString.split(",");

						int r = Integer.parseInt(rgbStr[0]);
						int g = Integer.parseInt(rgbStr[1]);
						int b = Integer.parseInt(rgbStr[2]);

						c = new Color(r, g, b);
					}

					boolean flipped = false;
					if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
							"flipped") != null) {
						flipped = tdo
								.getAuxiliaryAttributes()
								.getAuxiliaryAttribute(
										"flipped")
								.getValueAsBoolean();
					}

					double[] minMaxValues;
					// Explicit SCALE_FROM and SCALE_TO are used only when both are non-empty;
					// otherwise the range comes from the marker values. In log mode the explicit
					// limits are converted to base-10 exponents, so 1 and 1000 become 0 and 3.
					if (!tdo.getAuxiliaryAttributes()
							.getAttributeValue(
									"SCALE_FROM")
							.equals("")
							&& !tdo.getAuxiliaryAttributes()
									.getAttributeValue(
											"SCALE_TO")
									.equals("")) {
						minMaxValues = new double[2];
						if (logScale) {
							minMaxValues[0] = Math
									.log10(Double.parseDouble(tdo
											.getAuxiliaryAttributes()
											.getAttributeValue(
													"SCALE_FROM")));
							minMaxValues[1] = Math
									.log10(Double.parseDouble(tdo
											.getAuxiliaryAttributes()
											.getAttributeValue(
													"SCALE_TO")));
						} else {
							minMaxValues[0] = Double.parseDouble(tdo
									.getAuxiliaryAttributes().getAttributeValue(
											"SCALE_FROM"));
							minMaxValues[1] = Double.parseDouble(tdo
									.getAuxiliaryAttributes().getAttributeValue(
											"SCALE_TO"));
						}
					} else if (logScale)
						minMaxValues = BoreholeLogHelper.getLogMaxMinX(matches,
								resultField, d);
					else
						minMaxValues = BoreholeLogHelper.getMaxMinX(matches,
								resultField, d);

					// Flipping swaps the ends, so the labels run from maximum on the left to
					// minimum on the right.
					if (flipped) {
						// minimum value is on right...
						double min = minMaxValues[0];
						minMaxValues[0] = minMaxValues[1];
						minMaxValues[1] = min;
					}

					// Division values step evenly from min to max: a range of 0 to 100 with five
					// divisions gives 0, 20, 40, 60, 80, 100. The last value is set directly
					// rather than accumulated, so it always equals the range end exactly.
					double scaleValue = ((minMaxValues[1] - minMaxValues[0]) / ((double) numGridDivisions));
					double[] interValues = new double[numGridDivisions + 1];
					String[] formattedInterValues = new String[numGridDivisions + 1];

					interValues[0] = minMaxValues[0];
					for (int i = 1; i < numGridDivisions; i++) {
						interValues[i] = interValues[i - 1] + scaleValue;
					}
					interValues[numGridDivisions] = minMaxValues[1];

					// Exponents 0 to 3 over five divisions become labels of 1, about 3.98, 15.8,
					// 63.1, 251 and 1000.
					if (logScale) {
						for (int i = 0; i <= numGridDivisions; i++) {
							// In log mode the divisions were computed in exponent space. Raising
							// 10 to each one gives the label values.
							interValues[i] = Math.pow(10, interValues[i]);
						}
					}

					// The number of decimal places is chosen from the ends: three if either end is
					// below 0.01, two if below 0.1, one if below 1000, else none. A 0 to 100 scale
					// therefore prints "0.0" to "100.0", and any negative end falls into the
					// three-place case. Each string ends with the line separator from %n.
					if (interValues[numGridDivisions] < 0.01
							|| interValues[0] < 0.01) {
						for (int i = 0; i <= numGridDivisions; i++) {
							formattedInterValues[i] = String.format("%.3f%n",
									interValues[i]);
						}
					} else if (interValues[numGridDivisions] < 0.1
							|| interValues[0] < 0.1) {
						for (int i = 0; i <= numGridDivisions; i++) {
							formattedInterValues[i] = String.format("%.2f%n",
									interValues[i]);
						}
					} else if (interValues[numGridDivisions] < 1000
							|| interValues[0] < 1000) {
						for (int i = 0; i <= numGridDivisions; i++) {
							formattedInterValues[i] = String.format("%.1f%n",
									interValues[i]);
						}
					} else {
						for (int i = 0; i <= numGridDivisions; i++) {
							formattedInterValues[i] = String.format("%.0f%n",
									interValues[i]);
						}
					}

					// The label is the field name followed by the units when these are non-empty;
					// getUnits must not return null here.
					String label = tdo.getFieldMapping();
					String units = tdo.getUnits();
					if (units.length() > 0)
						label += " " + units;
					drawHeader(g2d, boundsWithMargin, label, numGridDivisions,
							trackWidth, verticalOffset, accumVerticalOffset,
							formattedInterValues, c);
					// Only curves that drew a scale advance the offset, so skipped curves leave no
					// gap.
					accumVerticalOffset += verticalOffset;
				}
			}
		}
		if (noData) {
			// Placeholder scale used when no curve had data: 0 to 1000 when linear, or exponents 0
			// to 4 raised to the log base. With base 10 and five divisions this gives 1, 6, 40,
			// 251, 1585 and 10000 after rounding.
			double dummyRange = 1000;
			if (logScale)
				dummyRange = 4;
			double scaleValue = ((dummyRange - 0.0) / ((double) numGridDivisions));
			double[] interValues = new double[numGridDivisions + 1];
			String[] formattedInterValues = new String[numGridDivisions + 1];

			interValues[0] = 0.0;
			// With zero divisions, no labels are formatted and no placeholder scale is drawn.
			if (numGridDivisions > 0) {
				for (int i = 1; i < numGridDivisions; i++) {
					interValues[i] = interValues[i - 1] + scaleValue;
				}
				interValues[numGridDivisions] = dummyRange;
				if (logScale) {
					for (int i = 0; i <= numGridDivisions; i++) {
						interValues[i] = Math.pow(logBase, interValues[i]);
					}
				}
				for (int i = 0; i <= numGridDivisions; i++) {
					formattedInterValues[i] = String.format("%.0f%n",
							interValues[i]);
				}

				if (td.getTrackDefinitionObjects() != null
						&& td.getTrackDefinitionObjects().size() > 0) {

					double verticalOffset = (bounds.getMaxY() - bounds
							.getMinY()) / td.getTrackDefinitionObjects().size();

					// Every curve gets a placeholder band here, including curves that were skipped
					// above for missing mappings.
					for (TrackDefinitionObject tDO : td
							.getTrackDefinitionObjects()) {

						Color c = null;
						if (tDO.getAuxiliaryAttributes().getAuxiliaryAttribute(
								"colour") != null) {
							String colourAsString = tDO
									.getAuxiliaryAttributes()
									.getAuxiliaryAttribute(
											"colour")
									.getValueAsString();
							String[] rgbStr = new String[3];
							rgbStr = colourAsString.split(",");

							int r = Integer.parseInt(rgbStr[0]);
							int g = Integer.parseInt(rgbStr[1]);
							int b = Integer.parseInt(rgbStr[2]);

							c = new Color(r, g, b);

							g2d.setColor(c);
						}

						// Placeholder bands are labelled with the bare field name, without units.
						drawHeader(g2d, boundsWithMargin,
								tDO.getFieldMapping(), numGridDivisions,
								trackWidth, verticalOffset, accumVerticalOffset,
								formattedInterValues, c);

						accumVerticalOffset += verticalOffset;
					}
				}
			}
		}

		// Leaves the paint black for whatever is drawn next.
		g2d.setPaint(Color.black);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#renderRotatedHeader(uk.ac.draviren.squirrel.api.porcupine.Document,
	 *      java.awt.Graphics2D, java.awt.geom.Point2D,
	 *      uk.ac.draviren.squirrel.api.porcupine.TrackDefinition, int)
	 */
	@Override
	public void renderRotatedHeader(Document d, Graphics2D g2d,
			Point2D labelBase, TrackDefinition td, int pageIndex) {

		// Print out the list of curves in the order they will be rendered
		StringBuffer labelSB = null;

		// Joins field names in track order with " , ", for example "GR , DT"; with no curves the
		// label is empty.
		if (td.getTrackDefinitionObjects() != null
				&& td.getTrackDefinitionObjects().size() > 0) {
			for (TrackDefinitionObject tDO : td.getTrackDefinitionObjects()) {
				if (labelSB == null)
					labelSB = new StringBuffer(tDO.getFieldMapping());
				else
					labelSB.append(" , " + tDO.getFieldMapping());
			}
		}
		String label = labelSB != null ? labelSB.toString() : "";

		g2d.setPaint(Color.BLACK);

		// store off current transform so that we can reset later on...
		AffineTransform origTrans = g2d.getTransform();

		// The label is rotated 270 degrees about a point 3 px right of and 5 px above labelBase,
		// so it reads bottom to top. The saved transform is restored so later drawing is not
		// rotated.
		double xPos = labelBase.getX() + 3.0;
		double yPos = labelBase.getY() - 5.0;

		g2d.rotate(Math.toRadians(270), xPos, yPos);
		g2d.drawString(label, (int) xPos, (int) yPos);

		g2d.setTransform(origTrans);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#renderLog(uk.ac.draviren.squirrel.api.porcupine.Document,
	 *      java.awt.Graphics2D, java.awt.geom.Rectangle2D,
	 *      uk.ac.draviren.squirrel.api.porcupine.TrackDefinition, int)
	 */

	@Override
	public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds,
			TrackDefinition td, int pageIndex) {

		Rectangle2D boundsWithMargin = new Rectangle2D.Double(
				bounds.getMinX() + 2, bounds.getMinY(), bounds.getWidth() - 4,
				bounds.getHeight());
		double pageIndexDouble = pageIndex;

		// Uses the same opaque white background rule as the header.
		AuxiliaryAttribute aa1 = td.getAuxiliaryAttributes()
				.getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if (aa1 != null && aa1.getValue() != null
				&& aa1.getValue().equalsIgnoreCase("true")) {
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}

		g2d.setPaint(Color.BLACK);

		double gridInterval = 0;
		double gridLinePos = 0;

		boolean logScale = false;
		int numGridDivisions = 5; // default
		double logBase = 10;

		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute(
				"logscale") != null) {
			logScale = td.getAuxiliaryAttributes()
					.getAuxiliaryAttribute("logscale")
					.getValueAsBoolean();
		}

		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute(
				"numgriddivisions") != null) {
			numGridDivisions = td.getAuxiliaryAttributes()
					.getAuxiliaryAttribute("numgriddivisions")
					.getValueAsInteger();
		}

		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute(
				"logbase") != null) {
			String logBaseStr = td.getAuxiliaryAttributes()
					.getAuxiliaryAttribute("logbase").getValue();

			if (logBaseStr.equalsIgnoreCase("e"))
				logBase = Math.E;
			else if (Utils.isNumeric(logBaseStr))
				logBase = Double.parseDouble(logBaseStr);
		}

		// draw in the grid lines...
		if (numGridDivisions > 0) {
			// Linear mode draws numGridDivisions + 1 evenly spaced lines, including both edges.
			// Five divisions on a 96 px track put a line every 19.2 px.
			gridInterval = boundsWithMargin.getWidth()
					/ (double) numGridDivisions;
			if (!logScale) {
				for (int i = 0; i <= numGridDivisions; i++) {
					gridLinePos = boundsWithMargin.getMinX() + gridInterval * i;
					Line2D.Double gridLine = new Line2D.Double(gridLinePos,
							bounds.getMinY() + 2, gridLinePos, bounds.getMaxY());

					g2d.setPaint(Color.LIGHT_GRAY);
					g2d.draw(gridLine);
				}
			} else {
				// Log mode draws, within each division, one line for every integer j from 1 up to
				// the log base. Each line sits at the division start plus gridInterval times
				// Utils.logB(j, logBase); base 10 gives ten lines per division and base e only
				// two.
				for (int i = 0; i < numGridDivisions; i++) {
					for (double j = 1; j <= logBase; j++) {
						{
							gridLinePos = boundsWithMargin.getMinX()
									+ gridInterval * i + gridInterval * Utils.logB(j, logBase);

							Line2D.Double gridLine = new Line2D.Double(
									gridLinePos, bounds.getMinY() + 2,
									gridLinePos, bounds.getMaxY());

							g2d.setPaint(Color.LIGHT_GRAY);
							g2d.draw(gridLine);
						}
					}
				}
			}
		}

		Borehole bh = d.getBorehole();
		boolean noData = true;

		// Each curve is queried, scaled and drawn independently into the same graphics. noData
		// turns false once any curve passes the mapping and table checks, even if its log has no
		// markers.
		if (td.getTrackDefinitionObjects() != null
				&& td.getTrackDefinitionObjects().size() > 0) {

			for (TrackDefinitionObject tdo : td.getTrackDefinitionObjects()) {

				String tableName = tdo.getFolderMapping();
				String resultField = tdo.getFieldMapping();

				if (tableName == null || resultField == null)
					continue;

				// GET LOG
				Table queryTable = d.getParentDataset().getTableManager()
						.getTable(tableName);
				if (queryTable == null)
					continue;
				Set<String> desiredFields = new HashSet<String>();
				desiredFields.add(resultField);

				// A cached log is reused and still reported to the document. With no cache entry,
				// queryLog is cleared so the query below runs.
				if (queryLogs != null && queryLogs.containsKey(tdo)) {
					queryLog = queryLogs.get(tdo);
					d.updateMaxDepth(queryLog); // notify the document of log
												// top and b/m depths
				} else
					queryLog = null;

				// Queries afresh when nothing was cached or the cached log has no markers, and
				// caches any pick-based result. A result that is not pick based does not replace
				// queryLog.
				if (queryLog == null || !queryLog.hasMarkers()) {

					BoreholeLog log = TableQueryUtilities
							.generatePickLogFromQuery(queryTable, bh,
									desiredFields);

					if (log instanceof PickBasedBoreholeLog) {
						queryLog = (PickBasedBoreholeLog) log;
						if (queryLogs == null)
							queryLogs = new HashMap<TrackDefinitionObject, PickBasedBoreholeLog>();
						queryLogs.put(tdo, queryLog);
					}
					d.updateMaxDepth(queryLog); // notify the document of log
												// top and b/m depths
				}

				// An empty list here just means no points are drawn for this curve.
				List<BoreholeMarker> matches = new ArrayList<BoreholeMarker>();
				if (queryLog != null && queryLog.hasMarkers())

					matches.addAll(queryLog.getMarkers());

				noData = false;

				g2d.setColor(Color.DARK_GRAY);

				// A colour attribute such as "0,0,255" sets the pen and fill colour for this
				// curve; otherwise it stays dark grey.
				Color c = null;

				// Re-set curve colour if required...
				if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
						"colour") != null) {
					String colourAsString = tdo.getAuxiliaryAttributes()
							.getAuxiliaryAttribute(
									"colour")
							.getValueAsString();
					String[] rgbStr = new String[3];
					rgbStr = colourAsString.split(",");

					int r = Integer.parseInt(rgbStr[0]);
					int g = Integer.parseInt(rgbStr[1]);
					int b = Integer.parseInt(rgbStr[2]);

					c = new Color(r, g, b);
					g2d.setColor(c);

				}

				boolean flipped = false;
				if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
						"flipped") != null) {
					flipped = tdo
							.getAuxiliaryAttributes()
							.getAuxiliaryAttribute(
									"flipped")
							.getValueAsBoolean();
				}

				// filled draws a polygon from the track edge to the curve, dots draws a 2 px dot
				// per pick instead of a line, and transparency lowers the fill opacity.
				boolean filled = false;
				if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
						"filled") != null) {
					filled = tdo
							.getAuxiliaryAttributes()
							.getAuxiliaryAttribute(
									"filled")
							.getValueAsBoolean();
				}

				boolean dots = false;
				if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
						"dots") != null) {
					dots = tdo.getAuxiliaryAttributes()
							.getAuxiliaryAttribute(
									"dots")
							.getValueAsBoolean();
				}

				double transparency = 0;
				if (tdo.getAuxiliaryAttributes().getAuxiliaryAttribute(
						"transparency") != null) {
					transparency = tdo
							.getAuxiliaryAttributes()
							.getAuxiliaryAttribute(
									"transparency")
							.getValueAsFloat();
				}

				// Depth window of this page: page index times units per page, shifted by the
				// template start depth unless that is the -999 marker. With 50 units per page,
				// start depth 100 and page 2, the window is 200 to 250 and pixelsPerUnit is the
				// height divided by 50.
				double topVal = pageIndexDouble
						* d.getTemplate().getUnitsPerPage();
				if (d.getTemplate().getStartDepth() != -999)
					topVal += d.getTemplate().getStartDepth();
				double baseVal = topVal + d.getTemplate().getUnitsPerPage();
				double range = baseVal - topVal;
				double pixelsPerUnit = boundsWithMargin.getHeight() / range;
				// GENERIC log value... Need to find a way to handle this
				// better
				// at some point
				double[] minMaxValues;
				// Uses the same scale range rules as the header; in log mode the range is held as
				// base-10 exponents.
				if (!tdo.getAuxiliaryAttributes()
						.getAttributeValue(
								"SCALE_FROM").equals("")
						&& !tdo.getAuxiliaryAttributes()
								.getAttributeValue(
										"SCALE_TO")
								.equals("")) {
					minMaxValues = new double[2];
					if (logScale) {
						minMaxValues[0] = Math.log10(Double.parseDouble(tdo
								.getAuxiliaryAttributes().getAttributeValue(
										"SCALE_FROM")));
						minMaxValues[1] = Math.log10(Double.parseDouble(tdo
								.getAuxiliaryAttributes().getAttributeValue(
										"SCALE_TO")));
					} else {
						minMaxValues[0] = Double.parseDouble(tdo
								.getAuxiliaryAttributes().getAttributeValue(
										"SCALE_FROM"));
						minMaxValues[1] = Double.parseDouble(tdo
								.getAuxiliaryAttributes().getAttributeValue(
										"SCALE_TO"));
					}
				} else if (logScale)
					minMaxValues = BoreholeLogHelper.getLogMaxMinX(matches,
							resultField, d);
				else
					minMaxValues = BoreholeLogHelper.getMaxMinX(matches,
							resultField, d);

				// Pixels per value unit across the inset width. 96 px over 0 to 120 gives 0.8, so
				// a value of 30 plots at minX + 24, or at maxX - 24 when flipped. Flipping here
				// mirrors the x position rather than swapping the range.
				double horizontalScaleFactor = boundsWithMargin.getWidth()
						/ (minMaxValues[1] - minMaxValues[0]);

				// The borehole's null value marks gaps in the curve. An empty string leaves NaN,
				// which equals nothing, so no gaps are made; a non-empty, non-numeric value makes
				// parseDouble throw.
				final String noDataStr = BoreholeUtilities.getNullValue(d
						.getBorehole());

				double noDataNum = Double.NaN;
				if (noDataStr.length() > 0)
					noDataNum = Double.parseDouble(noDataStr);

				// begun tracks whether the path has an open segment. yStartPos and yEndPos
				// remember the segment's first and last y so a filled polygon can be closed back
				// along the track edge.
				boolean begun = false; // flag to show that a new polygon
										// has been started
				GeneralPath gp = new GeneralPath();
				gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);
				double yStartPos = 0;
				double yEndPos = 0;
				// i is the index of the current pick in matches and is used to fetch its
				// neighbours. Every path through the loop must increment it, including each
				// continue, or the neighbours fall out of step.
				int i = 0;

				Iterator<BoreholeMarker> iterator = matches.iterator();
				while (iterator.hasNext()) {

					BoreholeMarker prevPick = null, nextPick = null;
					BoreholeMarker pick = iterator.next();

					if (i > 0)
						prevPick = matches.get(i - 1);
					if (i < matches.size() - 1)
						nextPick = matches.get(i + 1);

					// Only picks inside the page window are drawn, but a neighbour outside it is
					// used to interpolate where the curve crosses the top or base edge.
					if (pick.getDepth() >= topVal
							&& pick.getDepth() <= baseVal) {
						// Draw dots instead of polygons?
						if (dots) {
							// DrawDots
							double pickMeasurement = 0;
							String attrVal;
							attrVal = (pick
									.getAttributeValue(resultField));
							// In dot mode, picks with an empty value for the field are skipped.
							if (attrVal.equalsIgnoreCase("")) {
								i++;
								continue;
							} else {
								pickMeasurement = Double.valueOf(attrVal);

								// The value is clamped to the scale range, and in log mode
								// converted to a base-10 exponent, so values beyond the scale sit
								// on the edge.
								pickMeasurement = resetValueToWithinRange(
										pickMeasurement, minMaxValues,
										logScale, noDataNum);
							}

							double xPos = boundsWithMargin.getMinX();

							// if flipped (i.e. highest value is
							// on the left) then change the
							// drawing position...
							if (flipped) {
								xPos = boundsWithMargin.getMaxX()
										- ((pickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
							} else {
								xPos = boundsWithMargin.getMinX()
										+ ((pickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
							}

							double yPos = bounds.getMinY() + pixelsPerUnit
									* (pick.getDepth() - topVal);

							// A 2 by 2 px dot centred on the point.
							Ellipse2D.Double dot = new Ellipse2D.Double(
									xPos - 1, yPos - 1, 2, 2);

							g2d.fill(dot);
						} else {
							// Watch out for negative log values!!
							// To get around this, we'll need to
							// treat a log curve containing negative
							// (and therefore undefined log values)
							// as if starting from from the minimum
							// x-axis value (and vice versa)
							double xPos = 0;
							// When the previous pick lies above the page top and this one below
							// it, the value at the top depth is interpolated. The segment then
							// starts on the top edge at that x, so the curve enters the page
							// rather than starting at the first visible pick.
							if (prevPick != null
									&& prevPick.getDepth() < topVal
									&& pick.getDepth() > topVal) {

								double prevPickMeasurement;

								prevPickMeasurement = BoreholeLogHelper
										.calcMeasurmentAtSpecifiedDepth(pick,
												prevPick, topVal, resultField);
								prevPickMeasurement = resetValueToWithinRange(
										prevPickMeasurement, minMaxValues,
										logScale, noDataNum);

								// In log mode, a clamped value that is not positive is pinned to
								// the minimum edge, or to the maximum edge when flipped.
								if (logScale) {
									// Allow positive or zero only
									if (prevPickMeasurement == -Double.MAX_VALUE)
										prevPickMeasurement = 0.0;

									double logPick = 0.0;
									if (prevPickMeasurement > 0) {
										logPick = prevPickMeasurement;

										if (flipped)
											xPos = boundsWithMargin.getMaxX()
													- ((logPick - minMaxValues[0]) * horizontalScaleFactor);
										else
											xPos = boundsWithMargin.getMinX()
													+ ((logPick - minMaxValues[0]) * horizontalScaleFactor);

									} else
									// log of a negative or zero
									// measurement is undefined...set
									// to min/max range depending on
									// if flipped is set or not...
									if (flipped)
										xPos = boundsWithMargin.getMaxX();
									else
										xPos = boundsWithMargin.getMinX();
								} else {
									// if flipped (i.e. highest value
									// is on the left) then change
									// the drawing position...
									if (flipped)
										xPos = boundsWithMargin.getMaxX()
												- ((prevPickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
									else
										xPos = boundsWithMargin.getMinX()
												+ ((prevPickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
								}

								double yPos = boundsWithMargin.getMinY();

								// if we haven't hit a no-data
								// value, continue with document
								if (prevPickMeasurement != -Double.MAX_VALUE) {
									// A filled segment opens at the track edge and runs across to
									// the curve point, so the fill spans from edge to curve.
									if (!begun) {

										// if filling, we want fill the
										// area from the left (or right if
										// flipped) of the grid to the
										// polygon boundary...
										if (filled) {
											yStartPos = yPos;
											if (flipped)
												gp.moveTo(
														boundsWithMargin
																.getMaxX(),
														yPos);
											else
												gp.moveTo(
														boundsWithMargin
																.getMinX(),
														yPos);

											gp.lineTo(xPos, yPos);
										} else
											gp.moveTo(xPos, yPos);

										begun = true;
									} else
										gp.lineTo(xPos, yPos);
								}
							}

							// Draw the visible part of the curve
							double pickMeasurement = 0;
							// Line mode reads the field as a float attribute. A pick without that
							// attribute is skipped, which does not break the current segment.
							AuxiliaryAttribute aa = pick.getAttribute(tdo
										.getFieldMapping());
								if (aa == null) {
									i++;
									continue;
								}

								pickMeasurement = aa.getValueAsFloat();
								// Clamping works as in dot mode; the result is in exponent units
								// when logScale is set, which matches minMaxValues.
								pickMeasurement = resetValueToWithinRange(
										pickMeasurement, minMaxValues,
										logScale, noDataNum);

								if (logScale) {
									if (pickMeasurement > 0) {
										double logPick = pickMeasurement;

										if (flipped)
											xPos = boundsWithMargin.getMaxX()
													- ((logPick - minMaxValues[0]) * horizontalScaleFactor);
										else
											xPos = boundsWithMargin.getMinX()
													+ ((logPick - minMaxValues[0]) * horizontalScaleFactor);

									} else
									// log of a negative or zero
									// measurement is undefined...set
									// to min/max range depending on
									// if flipped is set or not...
									if (flipped)
										xPos = boundsWithMargin.getMaxX();
									else
										xPos = boundsWithMargin.getMinX();
								} else {
									// if flipped (i.e. highest value
									// is on the left) then change the
									// drawing position...
									if (flipped)
										xPos = boundsWithMargin.getMaxX()
												- ((pickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
									else
										xPos = boundsWithMargin.getMinX()
												+ ((pickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
								}

							// Depth maps to y linearly from the page top: with pixelsPerUnit 4 and
							// topVal 200, a pick at 212.5 is 50 px below the top.
							double yPos = bounds.getMinY()
									+ pixelsPerUnit
									* (pick.getDepth() - topVal);

							// if null pick
							// skip this one (this will cause a
							// break in the line)
							yEndPos = yPos;
							// A pick equal to the null value ends the current segment. A filled
							// segment is closed along the track edge and filled at opacity 1 -
							// transparency, for example 0.75 for transparency 0.25, and the
							// composite is then reset to opaque. An unfilled segment is stroked
							// and the path cleared. Either way the next valid pick opens a new
							// segment.
							if (!Double.isNaN(noDataNum) && pickMeasurement == noDataNum) {
								if (begun) {
									if (filled) {
										// Fill the polygon to the right
										// or left bounds...

										if (flipped)
											gp.lineTo(bounds.getMaxX(), yPos);
										else
											gp.lineTo(bounds.getMinX(), yPos);

										gp.closePath();

										// Paint the polygon
										float opacity = (float) (1 - transparency);
										g2d.setComposite(AlphaComposite
												.getInstance(
														AlphaComposite.SRC_OVER,
														opacity));
										g2d.fill(gp);
										g2d.setComposite(AlphaComposite
												.getInstance(
														AlphaComposite.SRC_OVER,
														1F));
									} else {
										g2d.draw(gp);
										gp.reset();
									}

									begun = false; // need to re-start polygon
													// line
								}
							} else {
								// A valid pick either opens a segment (from the track edge when
								// filled) or extends the current one.
								if (!begun) {
									if (filled) {
										yStartPos = yPos;
										if (flipped)
											gp.moveTo(bounds.getMaxX(), yPos);
										else
											gp.moveTo(bounds.getMinX(), yPos);

										gp.lineTo(xPos, yPos);
									} else {
										gp.moveTo(xPos, yPos);
									}

									begun = true;
								} else
									gp.lineTo(xPos, yPos);

							}
							// Mirror of the top-edge case. When this is the last pick above the
							// page base and the next lies below it, the value at baseVal is
							// interpolated and the path is extended to the base edge.
							if (nextPick != null
									&& nextPick.getDepth() > baseVal
									&& pick.getDepth() < baseVal) {

								double nextPickMeasurement;

								nextPickMeasurement = BoreholeLogHelper
										.calcMeasurmentAtSpecifiedDepth(pick,
												nextPick, baseVal,
												tdo.getFieldMapping());

								nextPickMeasurement = resetValueToWithinRange(
										nextPickMeasurement, minMaxValues,
										logScale, noDataNum);

								if (logScale) {
									// Allow positive or zero only
									if (nextPickMeasurement == -Double.MAX_VALUE)
										nextPickMeasurement = 0.0;

									double logPick = 0.0;
									if (nextPickMeasurement > 0) {
										logPick = nextPickMeasurement;
										if (flipped)
											xPos = boundsWithMargin.getMaxX()
													- ((logPick - minMaxValues[0]) * horizontalScaleFactor);
										else
											xPos = boundsWithMargin.getMinX()
													+ ((logPick - minMaxValues[0]) * horizontalScaleFactor);
									} else
									// log of a negative or zero
									// measurement is undefined...set
									// to min/max range depending on
									// if flipped is set or not...
									if (flipped)
										xPos = boundsWithMargin.getMaxX();
									else
										xPos = boundsWithMargin.getMinX();
								} else {
									// if flipped (i.e. highest value
									// is on the left)
									// then change the drawing
									// position...
									if (flipped)
										xPos = boundsWithMargin.getMaxX()
												- ((nextPickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
									else
										xPos = boundsWithMargin.getMinX()
												+ ((nextPickMeasurement - minMaxValues[0]) * horizontalScaleFactor);
								}

								// y of the base edge, recorded as yEndPos so a fill closes there.
								yPos = bounds.getMinY() + pixelsPerUnit
										* (baseVal - topVal);

								yEndPos = yPos;

								// if we haven't hit a no-data
								// value, continue with document
								if (nextPickMeasurement != -Double.MAX_VALUE) {
									if (!begun) {
										// if filling, we want fill the
										// area from the left (or right if
										// flipped) of the grid to the
										// polygon boundary...
										if (filled) {
											yStartPos = yPos;
											if (flipped)
												gp.moveTo(
														boundsWithMargin
																.getMaxX(),
														yPos);
											else
												gp.moveTo(
														boundsWithMargin
																.getMinX(),
														yPos);

											gp.lineTo(xPos, yPos);
										} else
											gp.moveTo(xPos, yPos);

										begun = true;
									} else
										gp.lineTo(xPos, yPos);
								}
							}
						}
					}
					i++;

				} // while

				// After the last pick, an open segment is finished. A filled one runs to the edge
				// at yEndPos, back up the edge to yStartPos and closes; otherwise the path is
				// stroked.
				if (begun) {
					if (filled) {
						// Fill the polygon to the right bounds...
						if (flipped)
							gp.lineTo(boundsWithMargin.getMaxX(), yEndPos);
						else
							gp.lineTo(boundsWithMargin.getMinX(), yEndPos);
						if (flipped)
							gp.lineTo(boundsWithMargin.getMaxX(),
									yStartPos);
						else
							gp.lineTo(boundsWithMargin.getMinX(),
									yStartPos);

						gp.closePath();

						// Paint the polygon
						float opacity = (float) (1 - transparency);
						// AlphaComposite.getInstance rejects alphas outside 0 to 1, so
						// transparency must stay in that range. The composite is then set back to
						// opaque so later curves and text are not faded.
						g2d.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, opacity));
						g2d.fill(gp);
						g2d.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, 1F));
					} else {
						g2d.draw(gp);
						gp.closePath();
					}
				}
			}
		}

		g2d.setPaint(Color.BLACK);

		// NO DATA is written 10 px in from the top-left only when no curve got past the mapping
		// and table checks.
		if (noData)
			g2d.drawString("NO DATA",
					(int) (boundsWithMargin.getMinX() + 10),
					(int) (boundsWithMargin.getMinY() + 10));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#getIcon()
	 */

	@Override
	public ImageIcon getIcon() {

		// Built on the first call and cached: a 16 px image with a white background, a blue zigzag
		// and a black border. Later calls return the same icon.
		if (icon == null) {
			BufferedImage image = new BufferedImage(16, 16,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) image.getGraphics();
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 15, 15);

			g2d.setPaint(Color.WHITE);
			g2d.fill(r);

			GeneralPath gp = new GeneralPath();
			gp.moveTo(3, 0);
			gp.lineTo(7, 2);
			gp.lineTo(14, 4);
			gp.lineTo(2, 8);
			gp.lineTo(5, 10);
			gp.lineTo(8, 12);
			gp.lineTo(5, 14);
			gp.lineTo(7, 16);

			g2d.setPaint(Color.BLUE);
			g2d.draw(gp);

			g2d.setPaint(Color.BLACK);
			g2d.draw(r);

			icon = new ImageIcon(image);
		}
		return icon;
	}

	/**
	 * Draws one curve's scale band: a 2 px scale line in the curve colour, a tick and rotated
	 * number at each division, then the curve name. The band sits accumVerticalOffset px above the
	 * bottom of the header, so successive curves stack upwards. formattedInterValues must hold
	 * numGridDivisions + 1 entries.
	 */
	private void drawHeader(Graphics2D g2d, Rectangle2D boundsWithMargin,
			String curveName, int numGridDivisions, double trackWidth,
			double verticalOffset, double accumVerticalOffset,
			String[] formattedInterValues, Color c) {

		if (c != null)
			g2d.setColor(c);

		// draw in scale line
		g2d.setStroke(new BasicStroke((float) 2.0));
		Line2D.Double scaleLine = new Line2D.Double(boundsWithMargin.getMinX(),
				boundsWithMargin.getMaxY() - 2 - accumVerticalOffset,
				boundsWithMargin.getMaxX(), boundsWithMargin.getMaxY() - 2
						- accumVerticalOffset);
		g2d.draw(scaleLine);
		g2d.setStroke(new BasicStroke((float) 1.0));
		// Ticks are drawn in the curve colour, but the numbers and the name are drawn in black.
		g2d.setColor(Color.BLACK);

		// Tick spacing matches the linear grid spacing in renderLog, so ticks line up with the
		// grid lines.
		double scaleDividor = (boundsWithMargin.getMaxX() - boundsWithMargin
				.getMinX()) / numGridDivisions;
		int stringWidth = 0;
		for (int i = 0; i <= numGridDivisions; i++) {
			// Each number is drawn 7 px right of the first tick and 1 px right of the others, so
			// the first label stays clear of the left edge.
			double stringAdj = 7;
			if (i > 0)
				stringAdj = 1;
			if (i == numGridDivisions)
				stringAdj = 1;

			if (c != null)
				g2d.setColor(c);

			Line2D.Double verticalLine = new Line2D.Double(
					boundsWithMargin.getMinX() + i * scaleDividor,
					boundsWithMargin.getMaxY() - 2 - accumVerticalOffset,
					boundsWithMargin.getMinX() + i * scaleDividor,
					boundsWithMargin.getMaxY() - 5 - accumVerticalOffset);
			g2d.draw(verticalLine);

			g2d.setColor(Color.BLACK);

			// The rotation is applied about the text's own anchor and undone straight after, so
			// later labels and the name are drawn unrotated.
			AffineTransform origAT = g2d.getTransform();
			AffineTransform at = AffineTransform.getRotateInstance(Math
					.toRadians(270.0),
					(int) (boundsWithMargin.getMinX() + stringAdj + i
							* scaleDividor),
					(int) (boundsWithMargin.getMaxY() - 6 - accumVerticalOffset));
			g2d.transform(at);

			g2d.drawString(
					formattedInterValues[i],
					(int) (boundsWithMargin.getMinX() + stringAdj + i
							* scaleDividor),
					(int) (boundsWithMargin.getMaxY() - 6 - accumVerticalOffset));
			g2d.setTransform(origAT);

			Font font = g2d.getFont();
			FontMetrics fm = g2d.getFontMetrics(font);
			// stringWidth ends as the width of the widest number, which is the height the rotated
			// numbers take up.
			stringWidth = Math.max(fm.stringWidth(formattedInterValues[i]),
					stringWidth);

		}

		if (curveName == null)
			curveName = "?";
		double labelWidth = g2d.getFontMetrics().stringWidth(curveName);
		// If the numbers plus 25 px fit inside the band, the name is centred over the track above
		// the numbers. Otherwise it goes 8 px from the left, raised by the wider of the first and
		// last number widths.
		if (stringWidth + 25 < verticalOffset)
			g2d.drawString(curveName, (int) (boundsWithMargin.getMinX()
					+ (trackWidth / 2.0) - (labelWidth / 2.0)),
					(int) (boundsWithMargin.getMaxY() - 15
							- accumVerticalOffset - stringWidth));
		else {
			// Have to put the numbers and curve name on the same line..
			Font font = g2d.getFont();
			FontMetrics fm = g2d.getFontMetrics(font);
			stringWidth = Math.max(fm.stringWidth(formattedInterValues[0]),
					fm.stringWidth(formattedInterValues[numGridDivisions]));

			g2d.drawString(curveName,
					(int) (boundsWithMargin.getMinX() + 8),
					(int) (boundsWithMargin.getMaxY() - accumVerticalOffset - stringWidth));
		}
	}

	@Override
	public JMenu getContextMenu(TrackDefinition td, Template t,
			MouseEvent e, boolean templateIsEditable, JComponent c, Borehole bh,
			BoreholeDataset bds) {

		final TrackDefinition tdf = td;
		final Template tf = t;

		// The menu is always returned with its icon, but the Column Settings item is added only
		// when the template is editable.
		JMenu m = new JMenu("Edit Curve Column");
		m.setIcon(getIcon());

		final JMenuItem settings = new JMenuItem("Column Settings");
		
		if(templateIsEditable){
			m.add(settings);
		}

		settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Opens the settings dialog for this track with the captured track definition,
				// template, component, borehole and dataset.
				DefaultCurveTrackRendererSettingsDialog settingsDialog = new DefaultCurveTrackRendererSettingsDialog(
						tdf, tf, c, bh, bds);

				settingsDialog.pack();
				settingsDialog.setIconImage(getIcon().getImage());

				settingsDialog.setVisible(true);

			}
		});

		return m;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#getActiveObject(java.awt.event.MouseEvent)
	 */
	@Override
	public Object getActiveObject(MouseEvent e) {
		// No object is ever picked by a mouse event in this track.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#hasDataObject()
	 */
	@Override
	public boolean hasDataObject() {
		// True whenever a data object has been set.
		if (getDataObject() != null)
			return (true);
		else
			return (false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#getDataObject()
	 */
	@Override
	public Object getDataObject() {
		return dataObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uk.ac.draviren.squirrel.api.porcupine.TrackRenderer#setDataObject(java.lang.Object)
	 */
	@Override
	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

	/**
	 * Clamps a measurement to range, which holds base-10 exponents when logscale is set; in log
	 * mode an in-range result is log10 of the value. A linear range of 0 to 120 turns -5 into 0
	 * and 130 into 120, while a log range of 0 to 3 turns 50 into about 1.70 and 5000 into 3. The
	 * null value passes through unchanged so callers can still recognise it, but a NaN noDataNum
	 * never matches.
	 */
	private double resetValueToWithinRange(double measurement, double[] range,
			boolean logscale, double noDataNum) {
		if (measurement == noDataNum)
			return measurement;

		if ((!logscale && measurement < range[0])
				|| (logscale && Math.log10(measurement) < range[0]))
			return range[0];
		else if ((!logscale && measurement > range[1])
				|| (logscale && Math.log10(measurement) > range[1]))
			return range[1];
		else if (logscale)
			return Math.log10(measurement);
		else
			return measurement;
	}

}
