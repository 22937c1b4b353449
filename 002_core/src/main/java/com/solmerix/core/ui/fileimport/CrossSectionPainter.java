package com.solmerix.core.ui.fileimport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.shapes.PlotSelection;
import com.solmerix.core.ui.shapes.ShapeStyle;
import com.solmerix.core.ui.shapes.StyledShape;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * <b>Description:</b> Draws a plan of the boreholes and joins the ones selected for the cross-section.<br/>
 */
public final class CrossSectionPainter {

    // Hit area of the close icon in the top-right corner.
	private static Rectangle2D.Double hitArea;

    // Tool states; activating one deactivates the other.
    private static boolean rulerActive, panActive;

    // Publish hyperlink button.
    private static StyledShape linkButton = null;

    // Panel hidden by its close icon or the options menu; expanded by the Open Map link.
    private static boolean hidden, expanded;

    // Bounds and scale.
    private static double minEasting, minNorthing, maxEasting, maxNorthing, scale;

    /**
     * Paints the plan panel with all boreholes, the selected ones joined by a line.
     * 
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     * @param positions all boreholes
     * @param selectedBoreholes boreholes of the cross-section, in order
     * @param selectionShape the currently selected plot item
     */
	public static void paint(final Graphics2D g, final double x, final double y, final double width, final double height,
              final List positions, final List selectedBoreholes, final PlotSelection selectionShape) {
        // Store current environment.
        final Color currentColour = g.getColor();
        // Only the colour and font are saved; at the end they are restored and antialiasing is set
        // off.
        final Font currentFont = g.getFont();

        // ----------------------------------------------------------------------------
        // Border.
        // ----------------------------------------------------------------------------

        // Background colour.
        final RoundRectangle2D.Double crossSectionBgr = new RoundRectangle2D.Double(263D, 140D, 520D, 520D, 15D, 15D);
        g.setPaint(Color.WHITE);
        g.fill(crossSectionBgr);

        // Border colour.
        final RoundRectangle2D.Double crossSectionBorder = new RoundRectangle2D.Double(263D, 140D, 520D, 520D, 15D, 15D);
        g.setPaint(Color.BLACK);
        g.setStroke(new BasicStroke(2F));
        g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g.draw(crossSectionBorder);

        // Cross icon in top-right of area (command).
        final Line2D.Double close1 = new Line2D.Double(crossSectionBorder.getMaxX() - 10D,
                crossSectionBorder.getMinY() + 10D, crossSectionBorder.getMaxX() - 20D,
                crossSectionBorder.getMinY() + 20D);
        final Line2D.Double close2 = new Line2D.Double(crossSectionBorder.getMaxX() - 20D,
                crossSectionBorder.getMinY() + 10D, crossSectionBorder.getMaxX() - 10D,
                crossSectionBorder.getMinY() + 20D);
        g.draw(close1);
        g.draw(close2);
        // Covers 758..783 by 140..165, larger than the 10 px icon, so clicks near it count too.
        hitArea = new Rectangle2D.Double(crossSectionBorder.getMaxX() - 25D, crossSectionBorder.getMinY(), 25D, 25D);

        // ----------------------------------------------------------------------------
        // Draw boreholes.
        // ----------------------------------------------------------------------------

        // Calculate the bounds and scale of the plan.
        computeScale(positions, 460D);

        // Have bounds been calculated?
        final boolean easingsCalculated = minEasting != -1D && maxEasting != -1D && minNorthing != -1D
                && maxNorthing != -1D;
        // -1 bounds mean positions was null or empty. Only the border and close icon are drawn,
        // and linkButton keeps whatever the last paint left.
        if (!easingsCalculated) {
            g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
            g.setColor(currentColour);
            g.setFont(currentFont);
            return;
        }

        // selectedBoreholes must be non-null here, or size() throws.
        if (selectedBoreholes.size() > 1) {
            // Publish hyperlink button.
            linkButton = new StyledShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth() + 575,
                    143D, 135D, 20D, 3D, 3D));
            linkButton.setFillColor(AppConfig.getWhiteColor());
            linkButton.setFont(ShapeStyle.HYPERLINK.createFont());
            linkButton.setTextColor(Color.black);
            linkButton.setHoverColor(AppConfig.getWhiteColor());
            linkButton.setLabel("Publish Cross-Section");
            linkButton.setTooltip("Publish this Cross Section to PDF");
            linkButton.setKey("PUBLISHCS");
            linkButton.setType("BASIC");
            linkButton.setShown(true);
            linkButton.paint(g);
        } else {
            linkButton = null;
        }

        // *** Draw remaining boreholes in grey. ***
        Borehole currentBorehole;
        double xPos, yPos;
        for (final Iterator i = positions.iterator(); i.hasNext();) {
            // Get borehole data.
            currentBorehole = (Borehole) i.next();

            // Skip boreholes without usable coordinates.
            if (currentBorehole.getX() < 0.1 || currentBorehole.getY() < 0.1) {
                continue;
            }

            // Calculate screen position.
            xPos = (currentBorehole.getX() - minEasting) * scale + 263D + 30D;
            yPos = 630D - ((currentBorehole.getY() - minNorthing) * scale);

            // Selected boreholes are drawn later.
            if (selectedBoreholes != null && selectedBoreholes.contains(currentBorehole)) { continue; }

            if (BoreholeReports.isTrialPit(currentBorehole)) {
                // Draw as square.
                g.setPaint(new Color(100, 100, 100));
                // The 6x6 marker has its top-left at the position, so its centre is +3 on each
                // axis.
                g.fill(new Rectangle2D.Double(xPos, yPos, 6D, 6D));
            } else {
                // Draw as circle.
                g.setPaint(new Color(100, 100, 100));
                g.fill(new Ellipse2D.Double(xPos, yPos, 6D, 6D));
            }
        }

        // *** Draw currently-selected Borehole individually as green. ***
        RectangularShape selectedBoreholeShape = null;
        // Only a selection whose user object is a Borehole gets the green marker and crosshairs.
        if (selectionShape != null && selectionShape instanceof StyledShape
                && ((StyledShape) selectionShape).getBorehole() != null
                && ((StyledShape) selectionShape).getBorehole() instanceof Borehole) {
            // Get Borehole data.
            currentBorehole = (Borehole) ((StyledShape) selectionShape).getBorehole();

            // Skip boreholes without usable coordinates.
            if (currentBorehole.getX() > 0.1 && currentBorehole.getY() > 0.1) {
                // Calculate screen position of currently-selected Borehole.
                xPos = (currentBorehole.getX() - minEasting) * scale + 263D + 33D;
                yPos = 633D - ((currentBorehole.getY() - minNorthing) * scale);

                // Crosshairs through this Borehole.
                g.setPaint(Color.LIGHT_GRAY);

                // Dotted-lines for the internal crosshairs.
                final BasicStroke stroke = new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10F,
                        new float[] { 8F, 10F }, 0F);
                g.setStroke(stroke);

                // Spans 264..782 and 141..659, one pixel inside the border, with the crosshairs
                // through the marker centre.
                final Line2D.Double horizLine = new Line2D.Double(264D, yPos, 782D, yPos);
                final Line2D.Double vertLine = new Line2D.Double(xPos, 141D, xPos, 659D);
                g.draw(horizLine);
                g.draw(vertLine);

                if (BoreholeReports.isTrialPit(currentBorehole)) {
                    // Draw as square.
                    selectedBoreholeShape = new Rectangle2D.Double(xPos - 3D, yPos - 3D, 6D, 6D);
                } else {
                    // Draw as circle.
                    selectedBoreholeShape = new Ellipse2D.Double(xPos - 3D, yPos - 3D, 6D, 6D);
                }
            }
        }

        // *** Draw selected boreholes and line between them. ***
        if (selectedBoreholes != null && selectedBoreholes.size() > 0) {
            // -1 means no previous marker; any real centre is at least 296.
            double prevPosX = -1, prevPosY = -1; // Centre of the previous marker.
            List crossSectionMarkers = null;
            for (final Iterator iterator = selectedBoreholes.iterator(); iterator.hasNext();) {
                final Borehole borehole = (Borehole) iterator.next();
                // Skip boreholes without usable coordinates.
                if (borehole.getX() < 0.1 || borehole.getY() < 0.1) {
                    continue;
                }

                // Calculate screen position.
                xPos = (borehole.getX() - minEasting) * scale + 263D + 30D;
                yPos = 630D - ((borehole.getY() - minNorthing) * scale);

                // Ensure List has been initialised.
                if (crossSectionMarkers == null) {
                    crossSectionMarkers = new ArrayList();
                }

                // Draw Location ID.
                g.setFont(new Font("sans-serif", Font.BOLD, 12));
                g.setPaint(Color.black);
                // The position is used as the text baseline, so the label sits just above the
                // marker.
                g.drawString(borehole.getLocationID(), (int) xPos, (int) yPos);

                if (BoreholeReports.isTrialPit(borehole)) {
                    // Draw as square.
                    crossSectionMarkers.add(new Rectangle2D.Double(xPos, yPos, 6D, 6D));
                } else {
                    // Draw as circle.
                    crossSectionMarkers.add(new Ellipse2D.Double(xPos, yPos, 6D, 6D));
                }

                // Draw connecting line from the previous marker.
                final double lineXPos = xPos + 3D;
                final double lineYPos = yPos + 3D;
                // Joins to the previous usable borehole, so skipped ones don't break the line.
                if (prevPosX > -1) {
                    g.setStroke(new BasicStroke(2F));
                    g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON));
                    g.setPaint(Color.BLUE);
                    g.draw(new Line2D.Double(prevPosX, prevPosY, lineXPos, lineYPos));
                }
                prevPosX = xPos + 3D;
                prevPosY = yPos + 3D;
            }

            // Render red markers on top of the connecting lines.
            if (crossSectionMarkers != null) {
                // The body sets red and the update fills the next marker. The fill runs after all
                // the lines, so markers cover the line ends.
                for (final Iterator iterator = crossSectionMarkers.iterator(); iterator.hasNext(); g.fill((Shape) iterator
                        .next())) {
                    g.setPaint(Color.red);
                }
            }
        }

        // Render selected Borehole on top of connecting line.
        if (selectedBoreholeShape != null) {
            // Drawn last, so it covers a red marker when the selection is also in the
            // cross-section.
            g.setPaint(Color.green);
            g.fill(selectedBoreholeShape);
        }

        // Restore previous environment.
        g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
        g.setColor(currentColour);
        g.setFont(currentFont);
    }

    /**
     * Calculates the minimum and maximum values for easting and northing, and the scale.
     * 
     * @param positions The boreholes to fit.
     * @param alloted The number of pixels the display has been constrained to.
     */
    private static void computeScale(final List positions, final double alloted) {
        // Store the boundary values for Easting and Northing.
        if (positions != null && positions.size() > 0) {
            // Sentinels replaced by the first usable coordinates; only values above 0.1 count.
            minEasting = Double.MAX_VALUE;
            minNorthing = Double.MAX_VALUE;
            maxEasting = -Double.MAX_VALUE;
            maxNorthing = -Double.MAX_VALUE;

            Borehole currentBorehole;
            for (final Iterator i = positions.iterator(); i.hasNext();) {
                // Get borehole data.
                currentBorehole = (Borehole) i.next();

                // Update boundary values.
                if (currentBorehole.getX() > 0.1) {
                    minEasting = Double.min(minEasting, currentBorehole.getX());
                    maxEasting = Double.max(maxEasting, currentBorehole.getX());
                }
                if (currentBorehole.getY() > 0.1) {
                    minNorthing = Double.min(minNorthing, currentBorehole.getY());
                    maxNorthing = Double.max(maxNorthing, currentBorehole.getY());
                }
            }

            // Scale factor.
            final double invertEastings = maxEasting - minEasting;
            final double invertNorthings = maxNorthing - minNorthing;
            // The larger span fills the allotted pixels, so both axes share one scale and keep the
            // aspect. Example: spans 230 E and 460 N with 460 px give scale 1.
            final double span = Double.max(invertEastings, invertNorthings);
            // A zero span (a single location) has no extent to fit, so every position maps to the origin.
            scale = span != 0D ? alloted / span : 0D;
        }
        // If no values then reset boundaries.
        else {
            // -1 on all four tells paint that there are no bounds.
            minEasting = -1D;
            minNorthing = -1D;
            maxEasting = -1D;
            maxNorthing = -1D;
        }
    }

    // ------------------------------------------------------------------------
    // Event handlers.
    // ------------------------------------------------------------------------

    /**
     * Checks whether a click hit the close icon of the panel.
     * 
     * @param x
     * @param y
     * @return true if the point lies in the close icon's area
     */
    public static boolean containsPoint(final int x, final int y) {
        // Nothing is regarded to have been selected.
        final boolean selected = false;

        // Nothing painted yet.
        if (hitArea == null) { return selected; }

        // Check if mouse is in hit area.
        final Point2D.Double coords = new Point2D.Double(x, y);
        // The point is in the same coordinates the panel was painted in.
        if (hitArea.contains(coords)) { return true; }

        // Default value.
        return selected;
    }

    /**
     * Returns whether the ruler mode is active.
     * 
     * @return
     */
    public static boolean isRulerActive() {
        return rulerActive;
    }

    /**
     * Sets whether the ruler mode is active; activating it ends pan mode.
     * 
     * @param rulerActive
     */
    public static void setRulerActive(final boolean rulerActive) {
        // Turning it off leaves pan mode as it is.
        CrossSectionPainter.rulerActive = rulerActive;
        if (rulerActive) {
            // Won't recurse back, because setRulerActive(true) is never called from here.
            setPanActive(false);
        }
    }

    /**
     * Returns whether the pan mode is active.
     * 
     * @return
     */
    public static boolean isPanActive() {
        return panActive;
    }

    /**
     * Sets whether the pan mode is active; activating it ends ruler mode.
     * 
     * @param panActive
     */
    public static void setPanActive(final boolean panActive) {
        CrossSectionPainter.panActive = panActive;
        if (panActive) {
            // Passes false, so setRulerActive doesn't call back into this method.
            setRulerActive(false);
        }
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(final boolean hidden) {
        CrossSectionPainter.hidden = hidden;
    }

    public static boolean isExpanded() {
        return expanded;
    }

    public static void setExpanded(final boolean expanded) {
        CrossSectionPainter.expanded = expanded;
    }

    /**
     * Returns the publish link button, or null if it is not shown.
     * 
     * @return
     */
    public static StyledShape getLinkButton() {
        // Null when fewer than two boreholes were selected at the last full paint.
        return linkButton;
    }
}
