/*
 * Draws a depth or elevation scale column for a borehole log: a header with a title and unit
 * captions, a rotated title, and a body with major and minor ticks labelled in metres or feet.
 * Every setting is read from auxiliary attributes on the TrackDefinition and its
 * TrackDefinitionObjects. An object whose field mapping is "left" drives the left scale, and any
 * other object drives the right scale. The depth range of each page comes from the template's
 * start depth, its units per page and the page index. A lazily built 16x16 icon is shared by the
 * header in template edit mode, the context menu and the settings dialog.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class DefaultDepthTrackRenderer implements TrackRenderer {

	/**
	 * Built on the first call to getIcon and reused after that, so each use shares one image.
	 */
	private ImageIcon icon = null;
	/**
	 * Stored and returned unchanged; hasDataObject reports only whether it is non-null.
	 */
	private Object dataObject;

	/**
	 * Multiplies metre values into feet labels, so 10 m is shown as 32.8.
	 */
	private static final double FEET_PER_METRE = 3.28084;

	@Override
	public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds,
			TrackDefinition td, int pageIndex) {
		// Check whether background colouring is required
		AuxiliaryAttribute opaqueAttr = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		// The white fill happens only when OPAQUE_BACKGROUND is "true" in any case. The previous
		// paint is restored so that the outline drawn next keeps the caller's colour.
		if(opaqueAttr != null && opaqueAttr.getValue() != null && opaqueAttr.getValue().equalsIgnoreCase("true")) {
			// fill background white
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}

		g2d.draw(bounds);

		// The icon is drawn 3 px inside the top-left corner, and only while the template is being
		// edited.
		if (d.isTemplateEditMode()) {
			g2d.drawImage(this.getIcon().getImage(), (int) bounds.getMinX() + 3, (int) bounds.getMinY() + 3, null);
		}

		// measurement scale text below field label
		String datumLabel = "Depth";
		String storedDatumValue = td.getAuxiliaryAttributes().getAttributeValue("measurementscale").trim();

		// An empty value keeps "Depth"; any other value except "Depth" switches the title to
		// "Elevation".
		if ((storedDatumValue.length() > 0) && (!storedDatumValue.equalsIgnoreCase("Depth"))) {
			datumLabel = "Elevation";
		}

		double fontHeight = g2d.getFontMetrics().getHeight();

		double datumLabelWidth = g2d.getFontMetrics().stringWidth(datumLabel);

		// draw the label for the whole header
		g2d.drawString(datumLabel, (int) (bounds.getCenterX() - datumLabelWidth / 2),
				(int) (bounds.getMinY() + fontHeight + 2));

		// draw the units labels
		for (final TrackDefinitionObject tdo : td.getTrackDefinitionObjects()) {
			// The caption stays empty when the units or visible attribute is missing or visible is
			// false. It is still measured and drawn, so nothing shows.
			String label = "";
			final AuxiliaryAttribute unitAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("units");
			final AuxiliaryAttribute visibleAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible");
			if ((unitAttr != null) && (visibleAttr != null) && visibleAttr.getValueAsBoolean()) {
				// Any units value other than "metres" is captioned "Feet".
				if (unitAttr.getValue().equalsIgnoreCase("metres")) {
					label = "m";
				} else {
					label = "Feet";
				}
			}
			double labelWidth = g2d.getFontMetrics().stringWidth(label);
			// Left-mapped captions sit 5 px in from the left edge, and all others are
			// right-aligned 5 px in from the right edge, both 10 px above the bottom.
			if ((tdo.getFieldMapping() != null) && (tdo.getFieldMapping().equalsIgnoreCase("left"))) {
				g2d.drawString(label, (int) (bounds.getMinX() + 5), (int) (bounds.getMaxY() - 10));
			} else {
				g2d.drawString(label, (int) (bounds.getMaxX() - labelWidth - 5), (int) (bounds.getMaxY() - 10));
			}
		}

	}

	@Override
	public void renderRotatedHeader(Document d, Graphics2D g2d, Point2D labelBase, TrackDefinition td, int pageIndex) {
		// measurement scale label for title
		String label = "DEPTH";
		// The raw measurementscale value is used upper-cased here, whereas renderHeader maps it to
		// only "Depth" or "Elevation".
		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale") != null) {
			label = td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale").getValue().toUpperCase();
		}

		g2d.setPaint(Color.BLACK);
		AffineTransform origTrans = g2d.getTransform();
		double xPos = labelBase.getX() + 3;
		double yPos = labelBase.getY() - 5;
		// Rotating 270 degrees about the text anchor makes the title read bottom to top from that
		// point.
		g2d.rotate(Math.toRadians(270), xPos, yPos);
		g2d.drawString(label, (int) xPos, (int) yPos);
		// Restoring the saved transform stops later drawing on this Graphics2D from being rotated.
		g2d.setTransform(origTrans);
	}

	@Override
	public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds,
			TrackDefinition td, int pageIndex) {
		double pageIndexDouble = (double) pageIndex;

		// Check whether background colouring is required
		AuxiliaryAttribute opaqueAttr = td.getAuxiliaryAttributes().getAuxiliaryAttribute("OPAQUE_BACKGROUND");
		if(opaqueAttr != null && opaqueAttr.getValue() != null && opaqueAttr.getValue().equalsIgnoreCase("true")) {
			// fill background white
			Paint currentColour = g2d.getPaint();
			g2d.setPaint(Color.WHITE);
			g2d.fill(bounds);
			g2d.setPaint(currentColour);
		}
		g2d.draw(bounds);

		g2d.setPaint(Color.BLACK);

		// These are the defaults when no object supplies a value. The right units default to an
		// empty string, which the labelling treats as not metres, so it shows feet.
		String lUnits = "metres";
		double lMajorDivision = 0.0;
		boolean lMinorDivision = false;
		String rUnits = "";
		double rMajorDivision = 0.0;
		boolean rMinorDivision = false;
		boolean lVisible = false;
		boolean rVisible = false;
		String measurementScale = "depth";
		if (td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale") != null) {
			measurementScale = td.getAuxiliaryAttributes().getAuxiliaryAttribute("measurementscale").getValue().toUpperCase();
		}

		// When several objects map to the same side, the last one processed overwrites the earlier
		// settings.
		for (final TrackDefinitionObject tdo : td.getTrackDefinitionObjects()) {
			final AuxiliaryAttribute unitAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("units");
			final AuxiliaryAttribute majDivAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("majordivision");
			final AuxiliaryAttribute minDivAttr = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("minordivision");
			if ((tdo.getFieldMapping() != null) && (tdo.getFieldMapping().equalsIgnoreCase("left"))) {
				if (unitAttr != null) {
					lUnits = unitAttr.getValue();
				}
				if (majDivAttr != null) {
					lMajorDivision = majDivAttr.getValueAsFloat();
				}
				if (minDivAttr != null) {
					lMinorDivision = minDivAttr.getValueAsBoolean();
				}

				if ((tdo.getAuxiliaryAttributes() != null) && tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible") != null) {
					lVisible = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").getValueAsBoolean();
				} else {
					lVisible = false;
				}
			} else {
				if (unitAttr != null) {
					rUnits = unitAttr.getValue();
				}
				if (majDivAttr != null) {
					rMajorDivision = majDivAttr.getValueAsFloat();
				}
				if (minDivAttr != null) {
					rMinorDivision = minDivAttr.getValueAsBoolean();
				}

				if ((tdo.getAuxiliaryAttributes() != null) && tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible") != null) {
					rVisible = tdo.getAuxiliaryAttributes().getAuxiliaryAttribute("visible").getValueAsBoolean();
				} else {
					rVisible = false;
				}
			}
		}

		// Worked example: page 2 with 50 units per page and a start depth of 10 gives top 110,
		// base 160 and range 50. A 500 px high bounds then gives 10 px per unit.
		double topVal = pageIndexDouble * d.getTemplate().getUnitsPerPage()
				+ d.getTemplate().getStartDepth();
		double baseVal = topVal + d.getTemplate().getUnitsPerPage();
		double range = baseVal - topVal;
		double pixelsPerUnit = bounds.getHeight() / range;

		// Pass k = 1 draws the left scale and pass k = 2 draws the right scale.
		for (int k = 1; k < 3; k++) {
			boolean left = true;
			String units = "metres";
			double majorDivision = 0.0;
			boolean minorDivisionVisible = false;

			// k == 1 is the left scale, k == 2 the right scale
			if (((k == 1) && !lVisible) || ((k == 2) && !rVisible)) {
				// we can skip this
				continue;
			}

			if (k == 1) {
				units = lUnits;
				majorDivision = lMajorDivision;
				minorDivisionVisible = lMinorDivision;
			} else {
				units = rUnits;
				majorDivision = rMajorDivision;
				minorDivisionVisible = rMinorDivision;
				left = false;
			}

			// The offset is the distance from the top down to the next major multiple. With top
			// 110 and major 20, 110 % 20 = 10, so the offset is 10 and the first tick is at 120,
			// 100 px down. Remaining range 40 gives numTicks 2, so ticks fall at 120, 140 and 160.
			// When the top is an exact multiple, the offset equals a full division.
			double offset = majorDivision - (topVal % majorDivision);
			double offsetPX = offset * pixelsPerUnit;
			double pixelsPerDivision = majorDivision * pixelsPerUnit;
			double remainingRange = range - offset;
			int numTicks = (int) (remainingRange / majorDivision);
			double depthValue = topVal + offset;
			double vPos;
			double fontHeight = g2d.getFontMetrics().getHeight();

			for (int i = 0; i <= numTicks; i++) {
				final double incrementDouble = i;
				vPos = bounds.getMinY() + offsetPX + incrementDouble * pixelsPerDivision;

				// Values exactly equal to the top or base are not drawn, so 160 in the example is
				// skipped. Its minor tick is skipped too.
				if ((depthValue == topVal) || (depthValue == baseVal)) {
					// dont draw on the start/end line
				} else {
					if (left) {
						// major divs
						if ((i == 0) && minorDivisionVisible && (offset > (majorDivision / 2))) {
							final double minorOffsetVPos = vPos - (pixelsPerDivision / 2);
							final Line2D.Double offsetMinorTickLine = new Line2D.Double(bounds.getMinX(), minorOffsetVPos, bounds.getMinX() + 5,
									minorOffsetVPos);
							g2d.draw(offsetMinorTickLine);
						}
						Line2D.Double tickLine = new Line2D.Double(bounds.getMinX(), vPos, bounds.getMinX() + 10, vPos);
						g2d.setPaint(Color.BLACK);
						// The major tick and its label are suppressed within 3 px of the top edge,
						// so they don't collide with the border.
						if (vPos > (bounds.getMinY() + 3)) {
							g2d.draw(tickLine);

							double depthValueForLabel = depthValue; // initialise
							// to
							// depth

							String depthLabel = "";

							// it its elevation mode...get z
							if (measurementScale.equalsIgnoreCase("elevation")) {
								// get elevation datum from borehole
								final Borehole bh = d.getBorehole();

								// With no borehole, or a borehole z below -1,000,000, the label
								// becomes -9999. Otherwise elevation is z minus depth, so z 85 at
								// depth 120 gives -35.0.
								if (bh == null || bh.getZ() < -1000000) {
									// elevation datum has no value
									depthValueForLabel = -9999;
								} else {
									depthValueForLabel = bh.getZ() - depthValue;
								}
							}

							// Non-metre units multiply the value, including -9999, by
							// FEET_PER_METRE. The result is always formatted to one decimal place.
							if (units.equalsIgnoreCase("metres")) {
								// metric label
								depthLabel = String.format("%.1f", depthValueForLabel);
							} else {
								// imperial label in feet
								depthLabel = String.format("%.1f", depthValueForLabel * FEET_PER_METRE);
							}

							// The label starts 3 px past the 10 px tick, and the baseline is
							// shifted to centre the text vertically on the tick.
							g2d.drawString(depthLabel, (int) (bounds.getMinX() + 13), (int) (vPos + fontHeight / 2
									- 2));
						}
						// minor divs
						if (minorDivisionVisible) {
							// The minor tick sits half a division below each drawn major and is
							// dropped within 3 px of the bottom edge.
							final double minorTickVPos = vPos + (pixelsPerDivision / 2);
							if (minorTickVPos < (bounds.getMaxY() - 3)) {
								final Line2D.Double minorTickLine = new Line2D.Double(bounds.getMinX(), minorTickVPos, bounds.getMinX() + 5,
										minorTickVPos);
								g2d.draw(minorTickLine);
							}
						}

					} else { // right hand track

						// major divs
						if ((i == 0) && minorDivisionVisible && (offset > (majorDivision / 2))) {
							final double minorOffsetVPos = vPos - (pixelsPerDivision / 2);
							final Line2D.Double offsetMinorTickLine = new Line2D.Double(bounds.getMaxX(), minorOffsetVPos, bounds.getMaxX() - 5,
									minorOffsetVPos);
							g2d.draw(offsetMinorTickLine);
						}

						// The right scale mirrors the left scale, drawing ticks inward from the
						// right edge.
						Line2D.Double tickLine = new Line2D.Double(bounds.getMaxX(), vPos, bounds.getMaxX() - 10, vPos);
						g2d.setPaint(Color.BLACK);
						if (vPos > (bounds.getMinY() + 3)) {
							g2d.draw(tickLine);

							double depthValueForLabel = depthValue; // initialise
							// to
							// depth

							String depthLabel = "";

							// it its elevation mode...get z
							if (measurementScale.equalsIgnoreCase("elevation")) {
								// get elevation datum from borehole
								double datum = 0.0;

								final Borehole bh = d.getBorehole();
								// The right scale uses a datum of 0 unless a borehole exists with
								// z below Double.MAX_VALUE. A z below -1,000,000 counts as having
								// no datum, and the label shows -9999.
								if (bh != null && bh.getZ() < -1000000) {
									depthValueForLabel = -9999;
								} else {
									if (bh != null && bh.getZ() < Double.MAX_VALUE) {
										datum = bh.getZ();
									}
									depthValueForLabel = datum - depthValue;
								}
							}

							if (units.equalsIgnoreCase("metres")) {
								// metric label
								depthLabel = String.format("%.1f", depthValueForLabel);
							} else {
								// imperial label in feet
								depthLabel = String.format("%.1f", depthValueForLabel * FEET_PER_METRE);
							}

							// The label is right-aligned so that it ends 2 px short of the tick's
							// inner end.
							double labelWidth = g2d.getFontMetrics().stringWidth(depthLabel);
							g2d.drawString(depthLabel, (int) (tickLine.getX2() - 2 - labelWidth), (int) (vPos
									+ fontHeight / 2 - 2));
						}
						// minor divs
						if (minorDivisionVisible) {
							final double minorTickVPos = vPos + (pixelsPerDivision / 2);
							if (minorTickVPos < (bounds.getMaxY() - 3)) {
								final Line2D.Double minorTickLine = new Line2D.Double(bounds.getMaxX(), minorTickVPos, bounds.getMaxX() - 5,
										minorTickVPos);
								g2d.draw(minorTickLine);
							}
						}

					}
				}

				// depthValue advances even for skipped ticks, which keeps it in step with vPos.
				depthValue += majorDivision;
			}
		}
	}

	/**
	 * Converts metres to a feet-and-inches string, rounded to the nearest inch. For example, 1.0 m
	 * is 39.37 in, which rounds to 39 and gives 3' 3"; -1.0 m gives -3' 3". A value that rounds to
	 * 0 inches returns an empty string, and the minus sign is written only once.
	 */
	private String toImperialLabel(double depthValue) {
		boolean negativeValue = false;
		if (depthValue < 0) {
			negativeValue = true;
			depthValue = Math.abs(depthValue);
		}

		final int INCHES_IN_FOOT = 12;
		// metres per inch
		final double METRES_TO_INCHES = 0.0254;

		final int inches = (int) Math.round(depthValue / METRES_TO_INCHES);
		final int feet = inches / INCHES_IN_FOOT;
		final int inchRemainder = inches % INCHES_IN_FOOT;

		String label = "";
		boolean hasFeet = false;
		if (feet > 0) {
			if (negativeValue) {
				label += "-";
			}
			label += feet + "'";
			hasFeet = true;
		}

		if (inchRemainder > 0) {

			if (hasFeet) {
				// then must already have negative sign
				label += " ";
			} else {
				// then may need negative sign now
				if (negativeValue) {
					label += "-";
				}
			}
			label += inchRemainder + "\"";
		}

		return label;
	}

	/**
	 * The image is built once and cached in the icon field, so the header, the menu and the dialog
	 * all share one image.
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon == null) {
			BufferedImage image = new BufferedImage(16, 16,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) image.getGraphics();
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 15, 15);
			g2d.setPaint(Color.WHITE);
			g2d.fill(r);
			g2d.setPaint(Color.BLACK);
			g2d.draw(r);
			boolean shortTick = true;
			// Ticks are drawn at y = 2, 4, ... 12, six in all, alternating 8 px and 12 px long and
			// starting with a short one.
			for (int i = 2; i < 14; i += 2) {
				double tickLength = 12;
				if (shortTick) {
					tickLength = 8;
				}
				Line2D.Double tick = new Line2D.Double(0, (double) i,
						tickLength, (double) i);
				g2d.draw(tick);
				shortTick = !shortTick;
			}

			icon = new ImageIcon(image);
		}
		return icon;
	}

	@Override
	public JMenu getContextMenu(final TrackDefinition td, final Template t, final MouseEvent e,
			boolean templateIsEditable, final JComponent c, final Borehole bh, final BoreholeDataset bds) {

		TrackDefinition tdf = td;
		Template tf = t;

		// The menu always carries the title and icon. The settings item is added only when the
		// template is editable, so otherwise the menu comes back empty.
		JMenu m = new JMenu("Edit Depth Column");
		m.setIcon(this.getIcon());

		JMenuItem settings = new JMenuItem("Column Settings");
		if (templateIsEditable) {
			m.add(settings);
		}

		settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new dialog is built on each click from the track, template, component,
				// borehole and dataset captured when the menu was made.
				DefaultDepthTrackRendererSettingsDialog settingsDialog = new DefaultDepthTrackRendererSettingsDialog(tdf, tf, c, bh, bds);
				settingsDialog.pack();
				settingsDialog.setIconImage(DefaultDepthTrackRenderer.this.getIcon().getImage());
				settingsDialog.setVisible(true);
			}
		});

		return m;
	}

	/**
	 * Returns null for every mouse event, so no part of this column is reported as selectable.
	 */
	@Override
	public Object getActiveObject(MouseEvent e) {
		return null;
	}

	@Override
	public boolean hasDataObject() {
		if (this.getDataObject() != null)
			return true;
		else
			return false;
	}

	@Override
	public Object getDataObject() {
		return dataObject;
	}

	@Override
	public void setDataObject(Object dataObject) {
		this.dataObject = dataObject;
	}

}
