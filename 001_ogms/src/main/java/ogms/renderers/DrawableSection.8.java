package ogms.renderers;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.SessionWorkspace;
import ogms.intersections.IntersectingSection;
import ogms.intersections.IntersectingSectionLine;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZContourMarker;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Handles painting &amp; interaction with lines
 * for a section display panel.
 */
public class DrawableSection implements ClockWatcher {

    private CrossSection cs = null;
    // Map line coordinates stored in this hashmap with W position as value.
    private LinkedHashMap<PointXY, Double> mMapLineCoordinates = null;
    private LineInSection activeLine = null;
    private WZVertex activeNode = null;
    private SectionWindow sectionWindow = null;
    private BasicStroke normalLine = new BasicStroke(2.0f);
    /**
     * Dashes of 8 pixels with gaps of 10, used for the related-join guide.
     */
    private BasicStroke longDottedLine
     = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
     10.0f, new float[]{8.0f, 10.0f}, 0.0f);
    /**
     * Snap band half-width in pixels, turned into W/Z units through the window scaling.
     */
    private int pixelTolerance = 4;
    private ArrayList<IntersectingSection> intersectingSectionsList = null;
    /**
     * Fault positions keyed by their W position along the section.
     */
    private HashMap<Double, MappedFault> detectedFaultPositions;
    /**
     * Loaded once for the class and shared by every instance.
     */
    private static Image metadataIcon = ResourceLoader.getInstance().getImage("metanotes.gif");
    private double zMinBuffer, zMaxBuffer;

    /**
     * This method renders the intersections with other cross sections - names as sticks and layer correlation lines,
     * and the detected fault positions.
     * @param g2d Java2D Graphics object
     * @return nothing, but draws on Graphics paramter which is declared as method scope
     */
    private void drawOtherSectionIntersections(Graphics2D g2d) {
        // The stroke is restored at the end so callers keep their own stroke.
        Stroke originalStroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(1.0f));
        LinkedHashMap<PointXY, Double> wIntSectionMapLineCoordinates;
        if (sectionWindow.isShowSnaps()) {
            for (IntersectingSection eachIS : intersectingSectionsList) {
                wIntSectionMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
                wIntSectionMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(eachIS.getCrossSection().getMapLine());
                g2d.setColor(Color.BLACK);
                String intersectingSectionName = eachIS.getCrossSection().getName();
                // vert line for cs location
                int crossPtX = (int) (sectionWindow.getScaling().getLeftMargin() + (eachIS.getWPos() * sectionWindow.getScaling().getScale()));
                // The line runs 10 pixels below the bottom of the z scope, and the label starts 20
                // pixels further down.
                int crossPtBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
                int crossPtTop = (int) (sectionWindow.getScaling().getTopMargin());
                g2d.drawLine(crossPtX, crossPtTop, crossPtX, crossPtBot);
                AffineTransform origAT = g2d.getTransform();
                // Rotates 90 degrees about the label anchor so the section name reads down the
                // panel; the transform is restored straight after so later drawing is not rotated.
                AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(90), crossPtX, crossPtBot + 20);
                g2d.transform(at);
                g2d.drawString(intersectingSectionName, crossPtX, crossPtBot + 20);
                g2d.setTransform(origAT);
                //draw intersections
                for (IntersectingSectionLine eachISL : eachIS.getIntersectingLines()) {
                    PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(eachIS.getWPos(), eachISL.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                    if (eachISL.isCorrelationLine()) {
                        g2d.setColor(SessionWorkspace.getRockColour(eachISL.getIntersectingCorrelationLine().getRockCode()));
                    } else if (eachISL.isFaultStick()) {
                        g2d.setColor(Color.RED);
                    }
                }//end of each intersection / crop for this cs
            }//end of each if intersection
        }//end of if
        // Snap to fault lines
        if (sectionWindow.isShowSnaps()) {
            g2d.setStroke(new BasicStroke(0.5f));
            // Keyed by W, so two faults at the same W position keep only one entry and draw one
            // line.
            for (Double wPos : detectedFaultPositions.keySet()) {
                int xBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
                int xTop = (int) (sectionWindow.getScaling().getTopMargin());
                // Only the panel X of this point is used; the pixel value passed as Z has no
                // effect on it.
                Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wPos, xTop), sectionWindow.getScaling(), sectionWindow.getScope());
                Line2D.Double vertLine
                 = new Line2D.Double(vp1.getX(), xTop, vp1.getX(), xBot);
                g2d.setPaint(Color.RED);
                g2d.draw(vertLine);
                g2d.setPaint(Color.BLACK);
                MappedFault mf = detectedFaultPositions.get(wPos);
                // Names spelled "NULL" in any case are treated as absent and not labelled.
                if ((mf.getName()!=null)&&(!mf.getName().equalsIgnoreCase("NULL"))) {
                    g2d.drawString(mf.getName(), (int) vp1.getX(), xTop - 20);
                }
                if ((mf.hasMetadataID())&&(SessionWorkspace.isMetadataLayerVisible())) {
                    g2d.drawImage(metadataIcon, (int) vp1.getX() - 8, xTop - 18, null);
                }
            }
        }
        g2d.setStroke(originalStroke);
    }

    /**
     * Draws a contour marker as a small red dot
     * on the window panel.
     * @param g2d Java2D Graphics object
     * @param marker contour marker to draw
     */
    private void drawContourMarker(Graphics2D g2d, WZContourMarker marker) {
        Point2D.Double position = PanelCoordinateTranslation.translatePanelWZToXY(marker, sectionWindow.getScaling(), sectionWindow.getScope());
        // A 5-pixel dot offset by 3, so it sits half a pixel up and left of the marker.
        Ellipse2D.Double dot
         = new Ellipse2D.Double(position.getX() - 3,
         position.getY() - 3,
         5, 5);
        g2d.setPaint(Color.RED);
        g2d.fill(dot);
    }

    /**
     * This is the method which handles drawing crop symbols
     * on the window panel. Also fault crop modifier.
     * @param g2d Java2D Graphics object
     * @param rockCode rock code string to get colour and plot
     * @param eachWZ WZVertex which to draw symbol at
     * @param snapped is the peice of cropline currently snapped by faults or section intersections?
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawCropSymbols(Graphics2D g2d, String rockCode,
     WZVertex eachWZ, boolean snapped) {
        Stroke originalStroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(1.0f));
        Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ,
         sectionWindow.getScaling(), sectionWindow.getScope());
        // The 8x8 box spans 18 to 10 pixels above the vertex, and the stem below meets its bottom
        // edge.
        Rectangle2D.Double rectangle
         = new Rectangle2D.Double((int) p1.x - 4,
         (int) p1.y - 18,
         8, 8);
        Color colour = SessionWorkspace.getRockColour(rockCode);
        g2d.setPaint(colour);
        g2d.fill(rectangle);
        g2d.setPaint(Color.BLACK);
        g2d.draw(rectangle);
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p1.x, (int) p1.y - 10);
        if (eachWZ.isSnappedToFault()
         || (eachWZ instanceof WZCroplineArrowVertex
         && ((WZCroplineArrowVertex) eachWZ).getCropline().isFaultCrop())) {
            // The diagonal runs across the box to mark a fault crop, either snapped to a fault or
            // an arrow vertex on a fault cropline.
            g2d.drawLine((int) p1.x - 3, (int) p1.y - 17, (int) p1.x + 4, (int) p1.y - 10); //add bar to indicate fault crop
        }
        // Restored before the snap box, so that box and the label use the caller's stroke.
        g2d.setStroke(originalStroke);
        //is the peice of cropline currently snapped to sections?
        if (snapped) {
            // 12x12 around the 8x8 box, leaving a 2-pixel margin on each side.
            Rectangle2D.Double snapRectangle
             = new Rectangle2D.Double((int) p1.x - 6,
             (int) p1.y - 20, 12, 12);
            g2d.draw(snapRectangle);
        }
        // Label sits 30 pixels above the vertex, clear of the box.
        g2d.drawString(rockCode, (int) p1.x, (int) p1.y - 30);
    }

    /**
     * This is the method which handles drawing 'snap' guide line
     * on the window panel, when dragging crop lines, whether vertcal / FP / LP
     * @param g2d Java2D Graphics object
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawCropSnapGuideLines(Graphics2D g2d) {
        double deltaW, deltaZ;
        WZVertex wzTop, wzBottom;
        if (!(activeLine instanceof CorrelationLine)) {
            return;
        }
        //draw tolerance snap lines
        //draw lines until active node no longer first or last
        if (activeNode != null
         && (getActiveLine().isLastNode(activeNode)
         || getActiveLine().isFirstNode(activeNode))) {
            // Without out-crop markers there is nothing to snap to.
            if (cs.getOutSubCropMarkersList() == null || cs.getOutSubCropMarkersList().size() <= 0) {
                return;
            }
            // Catching uses a wider band than drawing: the node triggers the guides within 24
            // pixels (4 + 20) of a marker in W.
            double[] wzTolerance
             = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance + 20);
            for (WZCroplineArrowVertex eachWZAVertex : cs.getOutSubCropMarkersList()) {
                // Only markers with the same rock code as the dragged line, ignoring case, get a
                // guide.
                if (!eachWZAVertex.getRockCode().equalsIgnoreCase(
                 ((CorrelationLine) activeLine).getRockCode())) {
                    continue;
                }
                //can only snap to same rockcode croplines
                double wPos = eachWZAVertex.getW();
                double zPos = eachWZAVertex.getZ();
                deltaW = Math.abs(activeNode.getW() - wPos);
                deltaZ = Math.abs(activeNode.getZ() - zPos);
                if (deltaW < wzTolerance[0]) {
                    wzTop = new WZVertex(eachWZAVertex.getW(), eachWZAVertex.getZ());
                    wzTop.setZ(getSectionZMax());
                    // Guides sit one tolerance either side of the marker. Shifting left by 4
                    // pixels' worth, then right by 8 pixels' worth, gives lines at W-4px and
                    // W+4px.
                    wzTop.setW(wzTop.getW() - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]);
                    wzBottom = new WZVertex(eachWZAVertex.getW(), eachWZAVertex.getZ());
                    wzBottom.setZ(getSectionZMin());
                    wzBottom.setW(wzBottom.getW() - sectionWindow.getScaling().calculateWZTolerance(pixelTolerance)[0]);
                    Point2D.Double p1
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzTop,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    Point2D.Double p2
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    g2d.setPaint(SessionWorkspace.getRockColour(eachWZAVertex.getRockCode()));
                    g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
                    //right then left snap line
                    wzTop.setW(wzTop.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);
                    wzBottom.setW(wzBottom.getW() + sectionWindow.getScaling().calculateWZTolerance(pixelTolerance * 2)[0]);
                    p1
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzTop,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    p2
                     = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom,
                     sectionWindow.getScaling(), sectionWindow.getScope());
                    g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
                }//end of if
            }//end of line loop
        }//end of if FP or LP
    }//end of method

    /**
     * This is the method which handles drawing 'related join' guide line
     * on the window panel, when dragging active line last / first node, for hinge / join claims
     * @param g2d Java2D Graphics object
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawJoinGuideLine(Graphics2D g2d) {
        if (!(activeLine instanceof CorrelationLine)) {
            return;
        }
        WZVertex wzTop, wzBottom;
        if (activeNode != null
         && (getActiveLine().isLastNode(activeNode)
         || getActiveLine().isFirstNode(activeNode))) {
            //works out the W position of the related join to draw the guide line
            double wPos = wPosForRelatedJoin();
            // A result of Double.MAX_VALUE means no related join was found, so no guide is drawn.
            if (wPos < java.lang.Double.MAX_VALUE) {
                wzTop = new WZVertex(wPos, getSectionZMax());
                wzBottom = new WZVertex(wPos, getSectionZMin());
                wzBottom.setZ(getSectionZMin());
                g2d.setStroke(longDottedLine);
                g2d.setPaint(Color.black);
                Point2D.Double p1
                 = PanelCoordinateTranslation.translatePanelWZToXY(wzTop,
                 sectionWindow.getScaling(), sectionWindow.getScope());
                Point2D.Double p2
                 = PanelCoordinateTranslation.translatePanelWZToXY(wzBottom,
                 sectionWindow.getScaling(), sectionWindow.getScope());
                g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
                // Leaves the normal 2-pixel stroke set afterwards rather than whatever stroke was
                // current on entry.
                g2d.setStroke(normalLine);
            }
        }
    }

    /**
     * Clear and prime the z-range buffer
     * from the current z extent of the section
     */
    public void clearZRangeBuffer() {
        // Both getters consult the buffers themselves, so these values already include any buffer
        // that is still set and wider than the data.
        zMinBuffer = getSectionZMin();
        zMaxBuffer = getSectionZMax();
    }

    /**
     * Update the z-range buffer
     * so that it also covers the given z value
     * @param z value to include in the z-range buffer
     */
    public void updateZRangeBuffer(double z) {
        zMinBuffer = Math.min(zMinBuffer, z);
        zMaxBuffer = Math.max(zMaxBuffer, z);
    }

    /**
     * Gets maximum Z-value for section object
     *
     * @return Returns double value representing maximum Z-value for current cross section
     */
    private double getSectionZMax() {
        // Seeded with 0, so the result is never negative: a section whose vertices all lie at -50
        // still reports a top of 0.
        double zMax = 0;
        //from the lines
        if (cs.getCorrelationLines() != null && checkHasGeology()) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                for (WZVertex eachWZ : eachCorr.getVertices()) {
                    zMax = Math.max(eachWZ.getZ(), zMax);
                }
            }
        }
        //now from the profile lines
        if (cs.hasValidProfile() && checkHasProfile()) {
            for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                for (WZVertex eachWZ : pLine.getVertices()) {
                    zMax = Math.max(eachWZ.getZ(), zMax);
                }
            }
        }
        //from the faults
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachTrace : cs.getFaultStickLines()) {
                for (WZVertex eachWZ : eachTrace.getVertices()) {
                    zMax = Math.max(eachWZ.getZ(), zMax);
                }
            }
        }
        // ShapeLayers
        if (cs.hasShapeLayers() && checkHasShapes()) {
            for (ProfileShapeLayer sLayer : cs.getAllShapeLayers()) {
                if ((sLayer.hasPrimitiveShapes()) || (sLayer.hasShapes())) {
                    // Index 3 of the bounds is used as the upper z limit here and index 1 as the
                    // lower one in getSectionZMin.
                    zMax = Math.max(sLayer.getBounds()[3], zMax);
                }
            }
        }
        // modelled surfaces
        if (cs.getModelledProfiles() != null) {
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                for (ProfileLine pLine : ((Profile) cs.getModelledProfiles().get(grid)).getProfileLines()) {
                    for (WZVertex eachWZ : pLine.getVertices()) {
                        zMax = Math.max(eachWZ.getZ(), zMax);
                    }
                }
            }
        }
        //from boreholes if shown
        if (cs.hasBoreholes() && checkHasBoreholes()) {
            for (PointXY point : cs.getMapLine().getCoordinates()) {
                if (point instanceof Borehole) {
                    Borehole b = (Borehole) point;
                    zMax = Math.max(b.getMaximumDepth(), zMax);
                }
            }
        }
        // A buffer of exactly 0 counts as unset and is ignored, so a buffered top at 0 cannot
        // widen the range.
        if ((zMaxBuffer != 0) && (zMaxBuffer > zMax)) {
            return zMaxBuffer; //buffered z-range is wider than the current extent
        }
        return zMax;
    }

    /**
     * Gets the minimum Z-value for this cross section object
     *
     * @return Returns double value representing minimum Z-value for current cross section
     */
    private double getSectionZMin() {
        // Starting from the maximum keeps the minimum at or below it; with no data at all both
        // ends collapse to the same value, so the section has zero height.
        double zMin = getSectionZMax();
        //from the lines
        if (cs.getCorrelationLines() != null && checkHasGeology()) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                for (WZVertex eachWZ : eachCorr.getVertices()) {
                    zMin = Math.min(eachWZ.getZ(), zMin);
                }
            }
        }
        //now from the profile lines
        if (cs.hasValidProfile() && checkHasProfile()) {
            for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                for (WZVertex eachWZ : pLine.getVertices()) {
                    zMin = Math.min(eachWZ.getZ(), zMin);
                }
            }
        }
        // modelled surfaces
        if (cs.getModelledProfiles() != null) {
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                for (ProfileLine pLine : ((Profile) cs.getModelledProfiles().get(grid)).getProfileLines()) {
                    for (WZVertex eachWZ : pLine.getVertices()) {
                        zMin = Math.min(eachWZ.getZ(), zMin);
                    }
                }
            }
        }
        //from the faults
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachTrace : cs.getFaultStickLines()) {
                for (WZVertex eachWZ : eachTrace.getVertices()) {
                    zMin = Math.min(eachWZ.getZ(), zMin);
                }
            }
        }
        // ShapeLayers
        if (cs.hasShapeLayers() && checkHasShapes()) {
            for (ProfileShapeLayer sLayer : cs.getAllShapeLayers()) {
                if ((sLayer.hasPrimitiveShapes()) || (sLayer.hasShapes())) {
                    zMin = Math.min(sLayer.getBounds()[1], zMin);
                }
            }
        }
        // Reads the field, so setMMapLineCoordinates must have been called before any z-range
        // lookup. The top is taken from the cross section's map line instead, so both should hold
        // the same boreholes.
        if (mMapLineCoordinates.size() > 0) {
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                if ((eachCoord instanceof Borehole) && (checkHasBoreholes())) {
                    Borehole b = (Borehole) eachCoord;
                    if ((b.hasLogs()) && (b.hasCollarHeight())) {
                        double collar = b.getStartHeight();
                        for (BoreholeLog log : b.getLogs()) {
                            double boreholeDepth = log.getMaximumDepth();
                            // Log depths are measured down from the collar: collar 120 with a log
                            // reaching 45 gives a bottom of 75.
                            zMin = Math.min(collar - boreholeDepth, zMin);
                        }
                    }
                }
            }
        }
        //And last from projected objects - extends to foremost projected boreholes if required
        if (cs.hasProjectedObjects() && checkHasBoreholes()) {
            for (ProjectedObject point : cs.getProjectedObjects()) {
                if (point.getProjectedObject() instanceof Borehole) {
                    Borehole b = (Borehole) point.getProjectedObject();
                    if (b.hasCollarHeight()) {
                        zMin = Math.min(b.getStartHeight() - b.getMaximumDepth(), zMin);
                    }
                }
            }
        }
        // As with the top, a zero buffer counts as unset, so a buffered bottom at 0 is ignored.
        if ((zMinBuffer != 0) && (zMinBuffer < zMin)) {
            return zMinBuffer; //buffered z-range is wider than the current extent
        }
        return zMin;
    }

    /**
     * Method checks whether section window contains any geology layers
     *
     * @return Returns true if geology layers have been attached
     */
    private boolean checkHasGeology() {
        // Returns on the first match; an empty layer list gives false.
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof ProfileGeologyLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method checks whether section window contains any profile grid layers
     *
     * @return Returns true if profile layers have been attached or the section has profile lines
     */
    private boolean checkHasProfile() {
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof Grid2DDataObject) {
                return true;
            }
        }
        //also if has elevation, decided by WZ line..
        if (cs.getProfile().getProfileLines() != null
         && !cs.getProfile().getProfileLines().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Method checks section window layers to see if shape layers are included
     *
     * @return Returns true if shape layers selected
     */
    private boolean checkHasShapes() {
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof ProfileShapeLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method checks whether section window contains any boreholes
     * @return true if boreholes in view
     */
    private boolean checkHasBoreholes() {
        for (ProfileWindowLayer pwl : sectionWindow.getWindowConfiguration().getLayers()) {
            if (pwl.getLayer() instanceof ProfileBoreholeLayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a single node as a small red square
     * on the window panel.
     * @param g2d Java2D Graphics object
     * @param onlyWZ WZVertex which to draw symbol at
     * @return nothing, just defines drawing behaviour on container
     */
    private void drawOnlyNode(Graphics2D g2d, WZVertex onlyWZ) {
        Point2D.Double p1
         = PanelCoordinateTranslation.translatePanelWZToXY(onlyWZ,
         sectionWindow.getScaling(), sectionWindow.getScope());
        Rectangle2D.Double r1 = new Rectangle2D.Double(p1.x - 2.0, p1.y - 2.0, 6.0, 6.0);
        g2d.setColor(Color.red);
        g2d.draw(r1);
    }

    /**
     * @return the mMapLineCoordinates
     */
    public LinkedHashMap<PointXY, Double> getMMapLineCoordinates() {
        return mMapLineCoordinates;
    }

    /**
     * @param newCoords coords to set
     */
    public void setMMapLineCoordinates(
     LinkedHashMap<PointXY, Double> newCoords) {
        // Holds the given map itself, so later changes to it show up in the z-range lookups.
        mMapLineCoordinates = newCoords;
    }

}//end of class
