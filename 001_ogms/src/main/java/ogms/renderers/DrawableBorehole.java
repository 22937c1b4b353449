/*
 * Paints one borehole onto a cross-section panel and answers later questions about where it was
 * painted. The constructor picks a template, observes it and wraps the borehole and template in a
 * Document. Template notifications rebuild the per-track renderers cached in a map. drawBorehole
 * works out the collar elevation, then draws the vertical line, the rotated label and the symbol,
 * and lays the tracks side by side, each drawn by its cached renderer. The W position, the symbol
 * bounds and the log's top-left pixel are stored in fields during painting, so getDerrickRectangle
 * and findBoreholeTrackName reflect the last paint.
 */
package ogms.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import uk.ac.draviren.squirrel.api.porcupine.DefaultTrackRenderer;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.porcupine.TrackRenderer;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Draws a borehole on a cross section: the vertical line, the collar symbol
 * with its label, and the log tracks of the active template.
 */
public class DrawableBorehole implements TemplateObserver {

    private SectionWindow sectionWindow;
    private Borehole borehole;
    /**
     * Widths, in template units, of every track definition except the last, filled by
     * createBoreholeRendererInstances.
     */
    private double trackWidths[];
    /**
     * Pixel corner of the log, set on each paint; findBoreholeTrackName measures track columns
     * from this X value.
     */
    private double topLeftX;
    private double topLeftY;
    /**
     * One renderer per track definition of the active template; the whole map is replaced on each
     * rebuild, and retrieveRenderer fills in missing entries.
     */
    private Map<TrackDefinition, TrackRenderer> trackRenderers = new HashMap<TrackDefinition, TrackRenderer>();
    /**
     * Bounds of the collar symbol from the last paint; null before the first paint.
     */
    private Rectangle2D.Double derrickRectangle;
    /**
     * Horizontal section position of the borehole; -1 until setWPos is called or
     * getBoreholeWidthPixel finds the borehole in the map line coordinates.
     */
    private double wPos = -1;
    /**
     * When true, the collar is never taken from the DTM, the symbol is filled red and the label is
     * prefixed with the distance from the map line.
     */
    private boolean projectedBorehole = false;
    private Template activeTemplate;
    private Document document;

    public DrawableBorehole(Borehole borehole, SectionWindow sectionWindow) {
        this.borehole = borehole;
        this.sectionWindow = sectionWindow;

        //establish active, default or preferred template
        Template template = SessionWorkspace.getDefaultTemplate();
        if (borehole.hasPreferredTemplate()) {
            Template preferred = SessionWorkspace.getTemplateByName(borehole.getPreferredTemplateName());
            if (preferred != null) {
                template = preferred;
            }
        }
        activeTemplate = template;
        //make sure we observe it
        activeTemplate.registerTemplateObserver(this);

        //document
        document = new Document();
        document.setBorehole(this.borehole);
        document.setTemplate(activeTemplate);

        //try setting parent dataset
        for (BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets()) {
            if (bds.contains(document.getBorehole())) {
                document.setParentDataset(bds);
                break;
            }
        }
    }

    public void setActiveTemplate(Template activeTemplate) {
        // A new template is observed in place of the old one, given to the document and used
        // for the renderers. Registering calls update, which rebuilds the renderers.
        if (activeTemplate == this.activeTemplate) {
            return;
        }
        if (this.activeTemplate != null) {
            this.activeTemplate.unRegisterTemplateObserver(this);
        }
        this.activeTemplate = activeTemplate;
        document.setTemplate(activeTemplate);
        if (activeTemplate != null) {
            // Unregistering first keeps this observer from being registered twice if it was
            // already listening to this template.
            activeTemplate.unRegisterTemplateObserver(this);
            activeTemplate.registerTemplateObserver(this);
        }
    }

    /**
     * Rebuilds the width array and the renderer map from the active template, which must not be
     * null here.
     */
    public void createBoreholeRendererInstances() {
        System.out.println("Updating renderers...");
        // The array is one shorter than the track list but never negative, so an empty template
        // gives a zero-length array, and the last track's width is never stored.
        trackWidths = new double[Math.max(0, activeTemplate.getTrackDefinitions().size() - 1)];
        for (int i = 0; i < activeTemplate.getTrackDefinitions().size() - 1; i++) {
            trackWidths[i] = activeTemplate.getTrackDefinitions().get(i).getWidth().getValue();
        }

        trackRenderers = new HashMap<TrackDefinition, TrackRenderer>();
        for (TrackDefinition def : activeTemplate.getTrackDefinitions()) {
            // A DefaultTrackRenderer is kept when the track has no renderer definition or
            // LayoutConfig fails to create the named implementation, so every track gets a map
            // entry.
            TrackRenderer tr = new DefaultTrackRenderer();
            if (def.getRendererDefinition() != null) {
                try {
                    tr = LayoutConfig.createRendererInstance(def.getRendererDefinition().getImplementation(), getBorehole());
                } catch (Exception e) {
                    System.err.println("Couldn't find track renderer " + def.getRendererDefinition().getImplementation());
                }
            }
            trackRenderers.put(def, tr);
        }
    }

    /**
     * Paints the vertical line, the borehole symbol with its label and the
     * log tracks. Sets the stroke and font of the given graphics.
     *
     * @param g2d the graphics to draw on
     */
    public void drawBorehole(Graphics2D g2d) {
        if (borehole != null && activeTemplate != null) {
            g2d.setStroke(new BasicStroke(1));
            float fSize = activeTemplate.getFontPointSize();
            Font f = g2d.getFont().deriveFont(fSize);
            if (activeTemplate.getFontName() != null) {
                f = new Font(activeTemplate.getFontName(), Font.PLAIN, (int) fSize);
            }
            g2d.setFont(f);

            // Default collar is the borehole start height less the template start depth, e.g. 50 -
            // 0 = 50; it holds unless the DTM or axis cases below replace it.
            double collar = getBorehole().getStartHeight() - document.getTemplate().getStartDepth();

            boolean collarDerivedFromDTM = false;
            // Mode 2 always takes the collar from the profile, and mode 1 only when the borehole
            // has no collar height; projected boreholes skip this and can reach only the axis
            // case.
            if (!projectedBorehole && (activeTemplate.getCollarHeightMode() == 2 ||
                    (activeTemplate.getCollarHeightMode() == 1 &&
                    !getBorehole().hasCollarHeight()))) {

                //using dtm
                if (sectionWindow.getCrossSection().getProfile().getProfileLines() != null) {

                    //iterate segments and detect if wPos goes through any - not DTM vertices!
                    WZVertex previousWZ = null;
                    WZVertex eachWZ = null;
                    boolean positionDetected = false;
                    // wPos here is the value left by setWPos or by an earlier
                    // getBoreholeWidthPixel call. The first segment, across all profile lines,
                    // whose start W is at most wPos and end W at least wPos supplies the collar;
                    // segments where W decreases never match, and if none match, the default
                    // collar stays and collarDerivedFromDTM stays false.
                    for (ProfileLine eachPL : sectionWindow.getCrossSection().getProfile().getProfileLines()) {

                        for (int i = 1; i < eachPL.getVertices().size(); i++) {
                            eachWZ = eachPL.getVertices().get(i);
                            previousWZ = eachPL.getVertices().get(i - 1);

                            if (previousWZ.getW() <= wPos && eachWZ.getW() >= wPos) {
                                //yes we found one, remember its a segment so it goes bot to top
                                Line2D.Double profileSegment = new Line2D.Double(
                                        new Point2D.Double(eachWZ.getW(), eachWZ.getZ()),
                                        new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));

                                //we need to grab its exact height
                                Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(profileSegment, wPos);
                                // The Y of the point returned for wPos on that segment becomes the
                                // collar elevation.
                                collar = result.getY();

                                positionDetected = true;
                                collarDerivedFromDTM = true;
                                break;
                            }
                        }

                        if (positionDetected) {
                            break;
                        }
                    }
                }
            } else if (!getBorehole().hasCollarHeight()) {

                //using axis!
                Point2D.Double wzOrigin = PanelCoordinateTranslation.translatePanelXYToWZ(0, 0, sectionWindow.getScaling(), sectionWindow.getScope());
                // Without a collar height, and when the DTM was not used, the collar is the Z
                // found at panel pixel (0, 0).
                collar = wzOrigin.getY();
            }

            // Despite their names, xTop and xBot are vertical pixel positions: the top margin, and
            // the top margin plus the Z scope plus 10 pixels, which bound the vertical line.
            int xBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
            int xTop = (int) sectionWindow.getScaling().getTopMargin();

            // Only the X of this point is used: the panel X of wPos.
            Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(
                    new WZVertex(wPos, xTop), sectionWindow.getScaling(), sectionWindow.getScope());
            Point2D.Double iconPos = PanelCoordinateTranslation.translatePanelWZToXY(
                    new WZVertex(wPos, collar), sectionWindow.getScaling(), sectionWindow.getScope());

            // The symbol sits 100 pixels higher on screen than the collar point, because Java2D Y
            // grows downward.
            iconPos.y = iconPos.getY() - 100;

            Line2D.Double vertLine = new Line2D.Double(vp1.getX(), xTop, vp1.getX(), xBot);


            g2d.setColor(Color.BLUE);
            g2d.draw(vertLine);

            double iconX = iconPos.getX();
            double iconY = iconPos.getY();

            double iconSize = 19.0;
            double iconOffset = (iconSize / 2) + 1;

            String labelField = SessionWorkspace.getBoreholeLabelField();
            String label = BoreholeUtilities.getLabelString(borehole, labelField);

            AffineTransform origTrans = g2d.getTransform();
            // Rotating by -45 degrees about the label anchor makes the text rise diagonally to the
            // right from beside the symbol; the saved transform is restored before the symbol is
            // drawn.
            g2d.rotate(Math.toRadians(-45), iconX, iconY - 25);

            g2d.setColor(java.awt.Color.BLACK);

            //add distance away from profile line message, if a projected borehole
            if (isProjectedBorehole()) {
                // wPos is mapped back to a map XY on the section line, and the straight distance
                // from there to the borehole's own X and Y goes into the label; "###" formats it
                // with no decimals, e.g. 123.6 gives "[124m away] BH1".
                PointXY xyOnLine = CoordinateConverter.convertMToMaplineXYCoords(
                        wPos,
                        CoordinateConverter.convertMaplineCoordsToM(sectionWindow.getCrossSection().getMapLine()));
                double distance = PointLineUtils.detectDistanceBetweenPoints2D(xyOnLine, new Coord(borehole.getX(), borehole.getY()));

                String distanceStr = "[" + new DecimalFormat("###").format(distance) + "m away] ";
                label = distanceStr + label;

            }

            // Text antialiasing is switched on only for the label, and the previous hints are
            // restored right after.
            RenderingHints origHints = g2d.getRenderingHints();
            RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHints(rh);
            g2d.drawString(label.trim(), (int) (iconX + 4), (int) (iconY - 25));
            g2d.setRenderingHints(origHints);

            g2d.setTransform(origTrans);

            // The crosshair lines reach 19 pixels either side of the icon point, past the edge of
            // the 19-pixel symbol.
            Line2D.Double hLine = new Line2D.Double(iconX - iconSize, iconY, iconX + iconSize, iconY);
            Line2D.Double vLine = new Line2D.Double(iconX, iconY - iconSize, iconX, iconY + iconSize);

            Shape bhOutline = null;
            Shape bhSegmentA = null;
            Shape bhSegmentB = null;

            // Trial pits get a square with its top-left and bottom-right quarters filled; other
            // boreholes get a circle with the same two quadrants filled as pie arcs (270 to 360
            // and 90 to 180 degrees). With iconSize 19, iconOffset is 10.5, so the shapes start
            // 10.5 pixels left of and above the icon point.
            if (AGSUtilities.isTrialPit(borehole)) {
                bhOutline = new Rectangle2D.Double(iconX - iconOffset, iconY - iconOffset, iconSize, iconSize);
                bhSegmentA = new Rectangle2D.Double(iconX - iconOffset, iconY - iconOffset, iconSize / 2, iconSize / 2);
                bhSegmentB = new Rectangle2D.Double(iconX, iconY, iconSize / 2, iconSize / 2);
            } else {
                bhOutline = new Ellipse2D.Double(iconX - iconOffset, iconY - iconOffset, iconSize, iconSize);
                bhSegmentA = new Arc2D.Double(iconX - iconOffset, iconY - iconOffset, iconSize + 1, iconSize + 1, 270.0, 90.0, Arc2D.PIE);
                bhSegmentB = new Arc2D.Double(iconX - iconOffset, iconY - iconOffset, iconSize, iconSize, 90.0, 90.0, Arc2D.PIE);
            }


            // The quadrants are filled blue, or red for a projected borehole, and the outline and
            // crosshair are then drawn black on top.
            g2d.setPaint(java.awt.Color.BLUE);
            if (isProjectedBorehole()) {
                g2d.setPaint(java.awt.Color.RED);
            }

            g2d.fill(bhSegmentA);
            g2d.fill(bhSegmentB);
            g2d.setPaint(Color.BLACK);
            g2d.draw(bhOutline);

            g2d.draw(hLine);
            g2d.draw(vLine);


            //remember now where the derrick is
            derrickRectangle = new Rectangle2D.Double(iconX - iconOffset, iconY - iconOffset, iconSize, iconSize);


            //draw highlight if borehole is selected
            if (sectionWindow.getGraphicsPanel().getDrawableSection().getActiveBorehole() != null &&
                    sectionWindow.getGraphicsPanel().getDrawableSection().getActiveBorehole() == this.borehole) {
                // A selected borehole gets a 3-pixel red frame around the symbol bounds; stroke
                // and paint are then set back to 1 pixel and black for the tracks.
                g2d.setStroke(new BasicStroke(3));
                g2d.setPaint(java.awt.Color.RED);
                g2d.draw(derrickRectangle);
                g2d.setStroke(new BasicStroke(1));
                g2d.setPaint(java.awt.Color.BLACK);
            }

            //Get max depth of bh
            double maxDepth = 0;

            // The document supplies the maximum depth, and the log runs from the collar down that
            // far, e.g. collar 50 and maxDepth 12 give a base elevation of 38.
            maxDepth = document.getMaxDepth();

            //We work from max depth
            double baseElevation = collar - maxDepth;
            WZVertex topWZ = new WZVertex(wPos, collar);
            WZVertex baseWZ = new WZVertex(wPos, baseElevation);

            Point2D.Double topPos = PanelCoordinateTranslation.translatePanelWZToXY(topWZ, sectionWindow.getScaling(), sectionWindow.getScope());
            Point2D.Double basePos = PanelCoordinateTranslation.translatePanelWZToXY(baseWZ, sectionWindow.getScaling(), sectionWindow.getScope());

            // findLogTopLeftXPosition calls getBoreholeWidthPixel, which may refresh wPos from the
            // map line coordinates before the widths below are computed.
            setTopLeftX(findLogTopLeftXPosition(topPos.getX()));
            setTopLeftY(topPos.getY());

            // Log height is the pixel distance between the collar and base positions.
            double logHeight = basePos.getY() - topPos.getY();

            // The header keeps the template's header-to-tracks height ratio, scaled by the panel
            // height, e.g. 2 / 20 on a 600-pixel panel gives 60 pixels.
            double headerHeightRatio = activeTemplate.getTracksHeaderHeight().getValue() / activeTemplate.getTracksHeight().getValue();
            double headerHeight = sectionWindow.getGraphicsPanel().getHeight() * headerHeightRatio;
            double totalHeight = logHeight + headerHeight;


            double width;
            double horizontalOffset = 0;

            //render with the max depth as units per page, restored afterwards
            double savedTemplateUnitsPerPage = activeTemplate.getUnitsPerPage();

            // Units per page equals maxDepth only for the track loop; the saved value is put back
            // after it.
            activeTemplate.setUnitsPerPage(maxDepth);


            for (TrackDefinition def : activeTemplate.getTrackDefinitions()) {
                // Each track's width is a percentage of the borehole's pixel width, e.g. 25 of 200
                // pixels gives 50, and each track starts where the previous one ended.
                double trackWidth = getBoreholeWidthPixel() * def.getWidth().getValue() / 100;
                width = trackWidth;

                // Each track frame spans the log height plus the header height downward from
                // topLeftY.
                Rectangle2D.Double trackBox = new Rectangle2D.Double(topLeftX + horizontalOffset, topLeftY, width, totalHeight);
                g2d.setPaint(Color.black);
                g2d.draw(trackBox);

                TrackRenderer tr = new DefaultTrackRenderer();
                // A track added since the last rebuild gets its renderer created here.
                tr = retrieveRenderer(def);

                //render header
                if (getBoreholeWidthPixel() > sectionWindow.getGraphicsPanel().getWidth() * 0.25) {
                    Rectangle2D.Double headerBox = new Rectangle2D.Double(topLeftX + horizontalOffset, topLeftY - headerHeight, width, headerHeight);
                    tr.renderHeader(document, g2d, headerBox, def, 0);
                } else if (getBoreholeWidthPixel() > sectionWindow.getGraphicsPanel().getWidth() * 0.05) {
                    Point2D.Double labelBase = new Point2D.Double(topLeftX + horizontalOffset + width / 2, topLeftY);
                    tr.renderRotatedHeader(document, g2d, labelBase, def, 0);
                }

                Rectangle2D.Double logBox = new Rectangle2D.Double(topLeftX + horizontalOffset, topLeftY, width, logHeight);
                tr.renderLog(document, g2d, logBox, def, 0);

                horizontalOffset += trackWidth;
            }

            //reset
            activeTemplate.setUnitsPerPage(savedTemplateUnitsPerPage);

            //whole log box
            Rectangle2D.Double box = new Rectangle2D.Double(topLeftX, topLeftY, getBoreholeWidthPixel(), totalHeight);

            // A red outer frame shows that the collar was taken from the DTM.
            if (collarDerivedFromDTM) {
                g2d.setPaint(java.awt.Color.red);
            } else {
                g2d.setPaint(java.awt.Color.black);
            }
            g2d.draw(box);
            g2d.setPaint(java.awt.Color.black);
        } else {
            System.out.println("Borehole is null or template is null");
        }
    }

    /**
     * Returns the cached renderer for the definition, or creates one from the definition's
     * implementation and caches it; if creation fails, nothing is cached and null is returned.
     */
    private TrackRenderer retrieveRenderer(TrackDefinition def) {
        TrackRenderer tr = trackRenderers.get(def);
        if (tr == null) {
            try {
                tr = LayoutConfig.createRendererInstance(def.getRendererDefinition().getImplementation(), borehole);
                trackRenderers.put(def, tr);
            } catch (Exception e) {
                System.err.println("Missing renderer?");
            }
        }
        return tr;
    }

    public double getWPos() {
        return wPos;
    }

    /**
     * Painting may overwrite this value through getBoreholeWidthPixel.
     */
    public void setWPos(double wPos) {
        this.wPos = wPos;
    }

    /* Find the top left X position of the borehole log, based on the position of the axis
     * and which column has focus
     *@param bhPixelPosX the x coord for the bh in pixels
     *@return the x coord pixel for where we need to start the log
     */
    public double findLogTopLeftXPosition(double bhPixelPosX) {
        double topLeftX = 0;

        Template template = activeTemplate;
        // Column index 0 centres the log on the borehole; any other index is 1-based and puts the
        // borehole at the middle of that track.
        if (template.getPrimaryBoreholeColumnIndex() == 0) {
            topLeftX = bhPixelPosX - (getBoreholeWidthPixel() / 2);
        } else {
            double cumulativePercentWidth = 0;

            int colCount = 0;
            for (TrackDefinition td : activeTemplate.getTrackDefinitions()) {
                colCount++;
                if (template.getPrimaryBoreholeColumnIndex() == (colCount)) {
                    // The widths of the tracks before the primary one are summed, plus half its
                    // own width, e.g. widths 20, 30, 50 with index 2 give 20 + 15 = 35 percent, so
                    // on a 200-pixel log topLeftX is the borehole X minus 70. An index past the
                    // last track sums every width.
                    cumulativePercentWidth += td.getWidth().getValue() / 2d;
                    break;
                } else {
                    cumulativePercentWidth += td.getWidth().getValue();
                }
            }

            topLeftX = bhPixelPosX - (getBoreholeWidthPixel() * cumulativePercentWidth / 100);
        }

        return topLeftX;
    }

    /**
     * This method is used to find the borehole track based on the mouse position.
     * 
     * @param mousePositionX
     * @param mousePositionY
     * @return the field mapping or renderer name of the track, or an empty string
     */
    public String findBoreholeTrackName(int mousePositionX, int mousePositionY) {
        // Columns are measured from the topLeftX of the last paint, so results follow the last
        // drawBorehole layout; edges are inclusive, so a shared edge belongs to the left track.
        double accumX = getTopLeftX();
        double colWidth = 0;
        for (TrackDefinition td : activeTemplate.getTrackDefinitions()) {
            double boreholeWidthPixel = getBoreholeWidthPixel();
            colWidth = td.getWidth().getValue() * boreholeWidthPixel / 100;

            if (mousePositionX >= accumX && mousePositionX <= accumX + colWidth) {
                //found track
                if (td.getRendererDefinition() == null) {
                    return "";
                }
                // For renderers that need a measurement, the first track definition object's field
                // mapping is returned, otherwise the renderer name; a track with no renderer
                // definition, or a mouse outside all tracks, gives an empty string.
                RendererDefinition renDef = LayoutConfig.getRendererDefinition(td.getRendererDefinition().getImplementation());

                //return the field
                if (renDef.isMeasurementRequired()) {
                    return td.getTrackDefinitionObjects().get(0).getFieldMapping();
                } else {
                    return renDef.getName();
                }


            }

            accumX += colWidth;
        }
        return "";
    }

    private double getTopLeftX() {
        return topLeftX;
    }

    private void setTopLeftX(double topLeftX) {
        this.topLeftX = topLeftX;
    }

    private double getTopLeftY() {
        return topLeftY;
    }

    private void setTopLeftY(double topLeftY) {
        this.topLeftY = topLeftY;
    }

    private Borehole getBorehole() {
        return borehole;
    }

    /**
     * Converts the template's borehole width from W units to pixels by translating two points at Z
     * 0, at wPos and at wPos plus that width, and taking their X difference. It also overwrites
     * wPos with the borehole's map line coordinate when the section has one.
     */
    public double getBoreholeWidthPixel() {
        //take the W position from the mapline coordinates, if known
        if (sectionWindow.getGraphicsPanel().getDrawableSection().getMMapLineCoordinates().containsKey(borehole)) {
            wPos = sectionWindow.getGraphicsPanel().getDrawableSection().getMMapLineCoordinates().get(borehole);
        }

        //get the pixel positions on the panel that match the section position
        Point2D.Double pLeft = PanelCoordinateTranslation.translatePanelWZToXY(
                new WZVertex(wPos, 0), sectionWindow.getScaling(), sectionWindow.getScope());

        Point2D.Double pRight = PanelCoordinateTranslation.translatePanelWZToXY(
                new WZVertex(wPos + activeTemplate.getBoreholeWidth(), 0), sectionWindow.getScaling(), sectionWindow.getScope());

        return pRight.getX() - pLeft.getX();
    }

    @Override
    public void update(Template template) {
        // Notifications from a template that is no longer active are ignored. Renderers are
        // rebuilt from the active template, while the document takes the notified template.
        if (template != activeTemplate) {
            return;
        }
        createBoreholeRendererInstances();
        if (document != null) {
            document.setTemplate(template);
        }
    }

    public Rectangle2D.Double getDerrickRectangle() {
        return derrickRectangle;
    }

    public boolean isProjectedBorehole() {
        return projectedBorehole;
    }

    public void setProjectedBorehole(boolean projectedBorehole) {
        this.projectedBorehole = projectedBorehole;
    }
}
