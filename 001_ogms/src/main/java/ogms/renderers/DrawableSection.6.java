package ogms.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Wraps one CrossSection and draws its legend, axis rulers, grid and spatial coverage
 * intersections into the parent SectionWindow.
 */
public class DrawableSection implements ClockWatcher
{
    /** The CrossSection wrapped by this DrawableSection. */
    private CrossSection cs = null;

    /** Parent SectionWindow in which this object resides. */
    private SectionWindow sectionWindow = null;

    /** BasicStroke with very short dots, to draw gridlines. */
    private BasicStroke veryShortDottedLine = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
            10.0f, new float[]
            { 2.5f, 5.0f }, 0.0f);

    /**
     * These are found once, and subsequently the drawing just draws the pre-saved line intersection coordinates.
     */
    private HashMap<List<Line2D.Double>, SpatialCoverage> detectedSpatialCoverageLineIntersects;

    /**
     * Draws the legend on the given Graphics2D object.
     *
     * @param g2d
     *            Graphics2D object on which to draw.
     */
    private void drawLegend(Graphics2D g2d)
    {
        // With no correlated units there is no legend. The rows follow the set's iteration order.
        Set<String> units = cs.getCorrelatedUnits();
        if (units == null)
        {
            return;
        }

        // Get the current font, and set it to bold for our drawing... then restore it.
        java.awt.Font f = g2d.getFont();
        g2d.setFont(f.deriveFont(Font.BOLD));

        // Initial coordinates and increments for our legend symbols.
        double startX = 25;
        double startY = 50;
        double increment = 5;
        double boxSize = 20;

        for (String s : units)
        {

            if (!sectionWindow.isUnitVisible(s))
            {
                continue;
            }

            // For each unit, define it's rectangle - note that the same bounds are used to draw the string,
            // so be careful if changing the bounds values here.
            Rectangle2D.Double r = new Rectangle2D.Double(startX, startY, boxSize, boxSize);

            // Draw the string using black.
            g2d.setPaint(Color.BLACK);
            // The label starts 15 px right of the box, so the fills below never paint over it. The
            // baseline is the box centre plus half the font height, computed with integer
            // division. For a box at Y 50 and font height 15, that gives 60 + 7 = 67.
            g2d.drawString(s, (int) (r.getMaxX() + 15), (int) (r.getCenterY() + g2d.getFontMetrics().getHeight() / 2));

            // Increment the Y position for the next rectangle.
            startY += boxSize + increment;

            // Draw colour fill if applicable.
            if (sectionWindow.isColourFilled())
            {
                // The colour or white fill is painted first, so that any texture is drawn over it.
                g2d.setPaint(SessionWorkspace.getRockColour(s));
            } else
            {
                g2d.setPaint(Color.WHITE);
            }
            g2d.fill(r);

            // Draw texture fill if applicable.
            if (sectionWindow.isOrnamentFilled())
            {
                RockCodeTexture tex = RockCodeLibrary.getTexture(s);
                if (tex != null)
                {
                    BufferedImage bi = tex.getTexture();
                    if (bi != null)
                    {
                        // The anchor rectangle is fixed at the panel origin, so the pattern lines
                        // up across all legend boxes rather than restarting in each one.
                        TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                        g2d.setPaint(tp);
                        g2d.fill(r);
                    }
                }
            }

            // Draw the outline around the finished rectangle.
            g2d.setPaint(Color.BLACK);
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.draw(r);
        }

        // Restore font.
        g2d.setFont(f);
    }

    /**
     * Draws scale bars on the left, right, top and bottom of the section window, according to what auxiliary
     * attributes are set in the given layer.
     *
     * @param g2d
     *            The Graphics2D object on which to draw.
     * @param wl
     *            The window layer whose auxiliary attributes select what to draw.
     */
    public void drawScaleBars(Graphics2D g2d, ProfileWindowLayer wl)
    {
        // Bail if nothing to do.
        if (!wl.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE").equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("HORIZONTAL_GRID_VISIBLE")
                        .equalsIgnoreCase("TRUE")
                && !wl.getAuxiliaryAttributes().getAttributeValue("VERTICAL_GRID_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
        {
            return;
        }

        // Render in black with a narrow continuous line.
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.setPaint(Color.BLACK);

        // Offset the axis rulers to the left/right/top/bottom by this much, if defined.
        double barOffset = 0;
        // An absent or empty AXIS_PADDING leaves the offset at 0, so the axes touch the section
        // edges.
        if (wl.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING") != null
                && !wl.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING")
                        .equalsIgnoreCase(""))
        {
            barOffset = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("AXIS_PADDING")
                    .getValueAsFloat();
        }

        // Create the scale bar for the left hand side of the Z axis.
        double zMax = sectionWindow.getScope().getZMax();
        double zMin = sectionWindow.getScope().getZMin();
        double range = zMax - zMin;

        // How frequently to put the ticks on the Z axis.
        int tickSpacing = calculateTickSpacing(range);

        // How many ticks to draw on the Z axis.
        int numTicks = (int) (range / tickSpacing) + 3;

        // First tick to begin drawing from - we need to line up some rounding here.
        double remainder = zMax % tickSpacing;
        // Rounds zMax up to the next multiple of tickSpacing so the tick labels fall on whole
        // multiples. A zMax that is already a multiple still moves up one full spacing (140
        // becomes 150). Java's % keeps the sign of zMax, so a negative zMax such as -13 with
        // spacing 10 gives remainder -3 and a start of 0.
        double startPosition = zMax + (tickSpacing - remainder);
        double currentZ = startPosition;

        // Left hand side of scaling panel:
        double leftSide = sectionWindow.getScaling().getLeftMargin();

        // Right hand side of scaling panel is common to Z axis and also, interestingly, to X axis.
        // Calculate by mapping the end of the section length to the X screen coordinate value:
        double rightSide = PanelCoordinateTranslation.translatePanelWZToXY(
                new WZVertex(cs.getLength(), 0), sectionWindow.getScaling(), sectionWindow.getScope()).getX();

        // Top and base vertices of the left/right vertical bars.
        WZVertex topBarVertexLeft = new WZVertex(0, currentZ);
        // The base is numTicks spacings below the top, which matches the last tick the loop below
        // draws. The vertical bar therefore spans exactly the tick range.
        WZVertex baseBarVertexLeft = new WZVertex(0, currentZ - numTicks * (double) tickSpacing);

        // Translate to XY panel space for drawing to the screen. The X value will be the same for both
        // points, whilst Y will obviously be different. Use the Y value for each.
        double topScreen = PanelCoordinateTranslation.translatePanelWZToXY(
                topBarVertexLeft, sectionWindow.getScaling(), sectionWindow.getScope()).getY();
        double baseScreen = PanelCoordinateTranslation.translatePanelWZToXY(
                baseBarVertexLeft, sectionWindow.getScaling(), sectionWindow.getScope()).getY();

        // Create a line representing the scale bar on the left hand side of the Z screen axis.
        Line2D.Double vertBarLeft = new Line2D.Double(leftSide - barOffset, topScreen, leftSide - barOffset, baseScreen);

        // Create a line representing the scale bar on the right hand side of the Z screen axis.
        Line2D.Double vertBarRight = new Line2D.Double(rightSide + barOffset, topScreen, rightSide + barOffset,
                baseScreen);

        // Label for the vertical scale bars and its width, used for positioning.
        String mAODLabel = "m [AOD]";
        int mlw = g2d.getFontMetrics().stringWidth(mAODLabel);

        // Draw the left axis and the m [AOD] label if in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE").equalsIgnoreCase("TRUE"))
        {

            g2d.draw(vertBarLeft);

            // Draw the bold label beside the middle of the vertical bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));
            // The label sits left of the tick labels, which are themselves 20 px plus their width
            // left of the bar. The extra 65 px leaves room for those labels.
            g2d.drawString(mAODLabel, (int) (vertBarLeft.getX1() - mlw - 65),
                    (int) ((baseScreen - topScreen) / 2 - 5 + topScreen));
            g2d.setFont(f);
        }

        // Draw the right axis and the m [AOD] label if in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE").equalsIgnoreCase("TRUE"))
        {
            g2d.draw(vertBarRight);
            // Draw the bold label beside the middle of the vertical bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));
            g2d.drawString(mAODLabel, (int) (vertBarRight.getX1() + 65),
                    (int) ((baseScreen - topScreen) / 2 - 5 + topScreen));
            g2d.setFont(f);
        }

        // Now step through the ticks and stub them in.
        double lowestPosition = -Double.MAX_VALUE;
        double highestPosition = Double.MAX_VALUE;

        FontMetrics fmet = g2d.getFontMetrics(g2d.getFont());
        for (int i = 0; i <= numTicks; i++)
        {

            // Create a dummy WZ for the purposes of getting the Y values for callouts:
            WZVertex dummyVertex = new WZVertex(0, currentZ);
            double zPosScreen = PanelCoordinateTranslation.translatePanelWZToXY(
                    dummyVertex, sectionWindow.getScaling(), sectionWindow.getScope()).getY();

            // Prepare the label for font bounds.
            String tickLabel = "" + ((int) currentZ);
            int labelWidth = fmet.stringWidth(tickLabel);

            // Possibly draw the left axis ruler vertical marks, if enabled in preferences.
            if (wl.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE")
                    .equalsIgnoreCase("TRUE"))
            {
                Line2D.Double tickLeft = new Line2D.Double(leftSide - (barOffset + 10), zPosScreen, leftSide - barOffset,
                        zPosScreen);
                g2d.drawString(tickLabel, (int) (leftSide - (barOffset + 20 + labelWidth)), (int) (zPosScreen));
                g2d.draw(tickLeft);
            }

            // Possibly draw the right axis ruler vertical marks, if enabled in preferences.
            if (wl.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE")
                    .equalsIgnoreCase("TRUE"))
            {
                Line2D.Double tickRight = new Line2D.Double(rightSide + (barOffset + 10), zPosScreen, rightSide
                        + barOffset, zPosScreen);
                g2d.drawString(tickLabel, (int) (rightSide + (barOffset + 20)), (int) (zPosScreen));
                g2d.draw(tickRight);
            }

            // Draw the horizontal grid if enabled in preferences. Miss the first and last lines.
            if (wl.getAuxiliaryAttributes().getAttributeValue("HORIZONTAL_GRID_VISIBLE")
                    .equalsIgnoreCase("TRUE"))
            {
                // The first and last ticks are the top and base of the vertical bars, so no dotted
                // grid line is drawn over them.
                if (i != 0 && i != numTicks)
                {
                    g2d.setPaint(Color.BLACK);
                    g2d.setStroke(veryShortDottedLine);

                    // Find the bounded START/END values for this ruler.
                    Line2D.Double hGridLine = new Line2D.Double(Math.max(0, leftSide), zPosScreen, Math.min(
                            sectionWindow.getWidth(), rightSide), zPosScreen);
                    g2d.draw(hGridLine);
                    // The default solid stroke is restored so the following ticks and axes are not
                    // drawn dotted.
                    g2d.setStroke(new BasicStroke(1.0f));
                    g2d.setPaint(Color.BLACK);
                }
            }

            // Track the screen extent of the ticks, used to place the horizontal axes.
            lowestPosition = Math.max(lowestPosition, zPosScreen);
            highestPosition = Math.min(highestPosition, zPosScreen);

            // Step down a single tick
            currentZ -= (tickSpacing);
        }

        // Now prepare the bottom horizontal axis in screen units.

        // These are the start and end XY (screen panel coordinates - not real ECEF)
        // for the horizontal axis of the chainage value.
        double screenPosWStart = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(0, 0),
                sectionWindow.getScaling(), sectionWindow.getScope()).getX();
        double screenPosWEnd = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(cs.getLength(), 0),
                sectionWindow.getScaling(), sectionWindow.getScope()).getX();

        // Apply the same sort of centering logic as for the vertical axis label.
        String mChainLabel = "m [chainage]";
        int mclw = g2d.getFontMetrics().stringWidth(mChainLabel);

        // Draw the top horizontal axis if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            Line2D.Double horizBarTop = new Line2D.Double(screenPosWStart, highestPosition - barOffset, screenPosWEnd,
                    highestPosition - barOffset);
            g2d.draw(horizBarTop);

            // Draw the centered label above the horizontal bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));

            g2d.drawString(
                    mChainLabel,
                    (int) ((horizBarTop.getX2() - horizBarTop.getX1()) / 2 + horizBarTop.getX1() - mclw / 2),
                    (int) (horizBarTop.getY1() - 50));
            g2d.setFont(f);
        }

        // Draw the bottom axis if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            Line2D.Double horizBarBottom = new Line2D.Double(screenPosWStart, lowestPosition + barOffset, screenPosWEnd,
                    lowestPosition + barOffset);
            g2d.draw(horizBarBottom);

            // Draw the centered label below the horizontal bar.
            java.awt.Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));

            g2d.drawString(
                    mChainLabel,
                    (int) ((horizBarBottom.getX2() - horizBarBottom.getX1()) / 2 + horizBarBottom.getX1() - mclw / 2),
                    (int) (horizBarBottom.getY1() + 50));
            g2d.setFont(f);
        }

        // Step along the chainage, marking each tick on the horizontal axes and grid.
        double horizontalValue = 0.0;
        // The horizontal spacing is chosen from the section length alone, independently of the
        // vertical spacing.
        int tickSpacingHorizontal = calculateTickSpacing(cs.getLength()), loopIndex = 0;

        while (horizontalValue < cs.getLength())
        {
            // How far we have left to go, measured as a difference from the last distance set:
            double distanceRemaining = cs.getLength() - horizontalValue;

            // Only display horizontal axis values that are sufficiently distanced from the RHS of the section line.
            if (distanceRemaining > 0.25 * tickSpacingHorizontal)
            {

                double screenPosW = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(horizontalValue, 0),
                        sectionWindow.getScaling(), sectionWindow.getScope()).getX();

                // String for display boxing:
                String tickLabel = "" + ((int) horizontalValue);
                int labelWidth = fmet.stringWidth(tickLabel);

                // Draw the top labels, if enabled in preferences.
                if (wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
                {
                    g2d.drawString(tickLabel, (int) (screenPosW - labelWidth / 2),
                            (int) (highestPosition - barOffset - 15));

                    Line2D.Double tickVertTop = new Line2D.Double(screenPosW, highestPosition - barOffset, screenPosW,
                            highestPosition - barOffset - 10);
                    g2d.draw(tickVertTop);
                }

                // Draw the bottom labels, if enabled in preferences.
                if (wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
                {
                    g2d.drawString(tickLabel, (int) (screenPosW - labelWidth / 2), (int) (lowestPosition + barOffset
                            + 10 + fmet.getHeight()));
                    Line2D.Double tickVertBottom = new Line2D.Double(screenPosW, lowestPosition + barOffset, screenPosW,
                            lowestPosition + barOffset + 10);
                    g2d.draw(tickVertBottom);
                }

                // Draw the vertical grid if enabled in preferences.
                if (wl.getAuxiliaryAttributes().getAttributeValue("VERTICAL_GRID_VISIBLE")
                        .equalsIgnoreCase("TRUE"))
                {
                    // Index 0 is chainage 0, where the left axis sits, so the vertical grid starts
                    // from the second tick.
                    if (loopIndex > 0)
                    {
                        g2d.setPaint(Color.BLACK);
                        g2d.setStroke(veryShortDottedLine);

                        // Find the bounded START/END values for this ruler.
                        Line2D.Double vGridLine = new Line2D.Double(screenPosW, Math.max(0, highestPosition), screenPosW,
                                Math.min(sectionWindow.getHeight(), lowestPosition));
                        g2d.draw(vGridLine);
                        g2d.setStroke(new BasicStroke(1.0f));
                        g2d.setPaint(Color.BLACK);
                    }
                }
            }

            horizontalValue += tickSpacingHorizontal;
            loopIndex++;
        }

        // The section end is always labelled and ticked, whether or not it is a multiple of the
        // horizontal spacing. For a zero-length section the loop never runs and only this "0" tick
        // is drawn.
        String tickLabelFinal = "" + ((int) cs.getLength());
        int labelWidthFinal = fmet.stringWidth(tickLabelFinal);

        // Draw the top labels, if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            g2d.drawString(tickLabelFinal, (int) (screenPosWEnd - labelWidthFinal / 2),
                    (int) (highestPosition - barOffset - 15));

            Line2D.Double tickFinalTop = new Line2D.Double(screenPosWEnd, highestPosition - barOffset, screenPosWEnd,
                    highestPosition - barOffset - 10);
            g2d.draw(tickFinalTop);
        }

        // Draw the bottom labels, if enabled in preferences.
        if (wl.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE")
                .equalsIgnoreCase("TRUE"))
        {
            g2d.drawString(tickLabelFinal, (int) (screenPosWEnd - labelWidthFinal / 2),
                    (int) (lowestPosition + barOffset + 10 + fmet.getHeight()));
            Line2D.Double tickFinalBottom = new Line2D.Double(screenPosWEnd, lowestPosition + barOffset, screenPosWEnd,
                    lowestPosition + barOffset + 10);
            g2d.draw(tickFinalBottom);
        }

    }

    /**
     * Heuristics for determining how many metres between each tick on the scale depending on the range of the scale.
     *
     * @param range
     *            Range of the scale, in metres.
     * @return How many metres between each tick on the scale.
     */
    private int calculateTickSpacing(double range)
    {
        // Thresholds are inclusive upper bounds: a range of 200 gives 10 and 201 gives 25. A zero
        // or negative range falls into the first branch and gives 1, so the callers never divide
        // by zero.
        if (range <= 20)
        {
            return 1;
        }
        if (range <= 50)
        {
            return 5;
        }
        if (range <= 200)
        {
            return 10;
        }
        if (range <= 400)
        {
            return 25;
        }
        if (range <= 750)
        {
            return 50;
        }
        if (range <= 2500)
        {
            return 100;
        }
        if (range <= 7500)
        {
            return 500;
        }
        if (range <= 15000)
        {
            return 1000;
        }
        if (range <= 37500)
        {
            return 2500;
        }
        if (range <= 75000)
        {
            return 5000;
        }
        return 10000;
    }

    /**
     * Draws the spatial coverage lines.
     *
     * @param g2d
     *            The Graphics2D object on which to draw.
     */
    private void drawSpatialCoverage(Graphics2D g2d)
    {
        // Nothing is drawn until detectSpatialCoverages has filled the map.
        if (detectedSpatialCoverageLineIntersects == null)
        {
            return;
        }
        // Default to red.
        g2d.setPaint(Color.RED);

        // SpatialCoverage coverage points must be converted from WZ coordinate space to panel XY space.
        for (List<Line2D.Double> eachLineList : detectedSpatialCoverageLineIntersects.keySet())
        {
            SpatialCoverage sp = detectedSpatialCoverageLineIntersects.get(eachLineList);

            // If the coverage is set for invisible, skip to the next one.
            if (!sectionWindow.isCoverageVisible(sp))
            {
                continue;
            }

            // If a loaded mesh owns this SpatialCoverage, use the mesh's colour.
            if (SessionWorkspace.getLoadedMeshes() != null)
            {
                for (TriangleMesh eachMesh : SessionWorkspace.getLoadedMeshes())
                {
                    // Matches by identity, so only the exact coverage instance held by a mesh
                    // takes its colour. If several meshes hold it, the last one in the list wins.
                    if (eachMesh.getSpatialCoverage() == sp)
                    {
                        g2d.setPaint(eachMesh.getColour());
                    }
                }
            }

            for (Line2D.Double eachLine : eachLineList)
            {
                // Stored intersects are in WZ section coordinates (chainage, Z). They are
                // converted to screen on every draw, so scaling and scope changes take effect
                // without running detection again.
                WZVertex wzVertexA = new WZVertex(eachLine.getX1(), eachLine.getY1());
                WZVertex wzVertexB = new WZVertex(eachLine.getX2(), eachLine.getY2());
                Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(wzVertexA,
                        sectionWindow.getScaling(), sectionWindow.getScope());
                Point2D.Double lastPt = PanelCoordinateTranslation.translatePanelWZToXY(wzVertexB,
                        sectionWindow.getScaling(), sectionWindow.getScope());
                g2d.drawLine((int) firstPt.x, (int) firstPt.y, (int) lastPt.x, (int) lastPt.y);
            }
        }
    }

    /**
     * Detects the mapped fault positions, where faults in the session are mapped along the cross section.
     *
     * @return A HashMap where each key is a distance along the cross section, and the value is the MappedFault object
     *         at that position.
     */
    private HashMap<Double, MappedFault> detectMappedFaults()
    {
        return CrossSectionGeomUtils.detectMappedFaultPositions(cs, SessionWorkspace.getMappedFaults());
    }

    /**
     * Gathers the spatial coverages held in the session and those of loaded meshes, finds their line intersects with
     * the cross section and saves them to detectedSpatialCoverageLineIntersects.
     */
    public void detectSpatialCoverages()
    {
        // Pick up coverages held in the session.
        HashSet<SpatialCoverage> allCoverages = new HashSet<SpatialCoverage>();
        if (SessionWorkspace.getCoverages() != null)
        {
            allCoverages.addAll(SessionWorkspace.getCoverages());
        }

        // Pick up coverages from meshes loaded into the session.
        if (SessionWorkspace.getLoadedMeshes() != null)
        {
            for (TriangleMesh tMesh : SessionWorkspace.getLoadedMeshes())
            {
                if (tMesh.getSpatialCoverage() != null)
                {
                    allCoverages.add(tMesh.getSpatialCoverage());
                }
            }
        }

        // Convert to list for finding line path intersects.
        List<SpatialCoverage> allCoveragesList = new ArrayList<SpatialCoverage>();
        for (SpatialCoverage sc : allCoverages)
        {
            allCoveragesList.add(sc);
        }

        // Use the maximum Z from the section for the constraint. If this is zero, use a constant Z
        // value of 200m instead.
        double zMaximum = getSectionZMax() == 0 ? 200 : getSectionZMax();

        // Find the line intersects for all coverages found.
        detectedSpatialCoverageLineIntersects = CrossSectionGeomUtils.detectSpatialCoverageLineIntersects(cs,
                allCoveragesList, zMaximum);
    }

}
