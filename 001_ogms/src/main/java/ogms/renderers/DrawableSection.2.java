package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonInstance;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.session.ProfileBoreholeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Draws one cross section in a fixed order: polygons, correlation lines, polygon outlines and
 * aquifer fill, faults, the legend, then snap dots. Later items paint over earlier ones.
 */
public class DrawableSection implements ClockWatcher {
    private boolean polygonsPrimed = false;
    private CrossSection cs = null;
    // Map line coordinates with their position along the section
    private LinkedHashMap<PointXY, Double> mMapLineCoordinates = null;
    private LineInSection activeLine = null;
    // The GUI container of this section
    private SectionWindow sectionWindow = null;
    // Line drawing stroke variables
    private BasicStroke normalLine = new BasicStroke(2f);
    private BasicStroke thinLine = new BasicStroke(1f);
    private BasicStroke thickLine = new BasicStroke(2f);
    private BasicStroke veryThickLine = new BasicStroke(3f);
    /**
     * Dashed strokes are 8 px on and 10 px off (long) or 5 px on and 7 px off (short), with a
     * miter limit of 10.
     */
    private BasicStroke longDottedLine = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{8f, 10f}, 0);
    private BasicStroke shortDottedLine = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{5f, 7f}, 0);
    private BasicStroke thinLongDottedLine = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{8f, 10f}, 0);
    private BasicStroke thinShortDottedLine = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{5f, 7f}, 0);
    // Polygon repainting variables
    private SectionPolygonGenerator polygonGenerator = null;
    /**
     * This starts true so the first paint with a valid profile builds the polygons.
     */
    private boolean sectionChanged = true;
    private boolean loadingProfile = false;
    private Map<ProjectedObject, DrawableBorehole> drawableProjectedBoreholes;
    /**
     * The icon is loaded once per class and shared by every section.
     */
    private static Image metadataIcon = ResourceLoader.getInstance().getImage("metanotes.gif");

    public void drawGeology(Graphics2D g2d, ProfileLayerable layer, float layerOpacity) {
        // Prepare polygon containers
        Map<GeneralPath, Boolean> polyPaths = new HashMap<GeneralPath, Boolean>();
        // Get ready to draw correlation lines
        WZVertex previousWZ = null;
        if (loadingProfile) {
            g2d.drawString("LOADING " + SessionWorkspace.getModelCap().getName() + " PROFILE...", 50, 50);
        } else if (cs.hasValidProfile()) {
            g2d.drawString("Profile source: " + cs.getProfile().getProfileSource(), 5, 30);
            // Polygons are rebuilt only after a section change or on the first paint with a valid
            // profile. Otherwise the cached polygonGenerator lists are redrawn as they are.
            if (sectionChanged || !polygonsPrimed) {
                // generate the polygons
                updatePolygons();
                polygonsPrimed = true;
                sectionChanged = false;
            }
            // Draw the polygons
            if (polygonGenerator.getListPolygons().size() > 0) {
                HashMap<GeneralPath, Boolean> polys = drawPolygons(g2d, polygonGenerator.getListPolygons());
                polyPaths.putAll(polys);
            }
            // Only blobs with no shape are drawn here. Blobs that already have a shape are
            // skipped.
            if (polygonGenerator.getListBlobs().size() > 0) {
                List<PolygonWZ> blobs = null;
                // Collect the blobs that have no shape
                if (polygonGenerator.getListBlobs() != null && polygonGenerator.getListBlobs().size() > 0) {
                    for (PolygonWZ pol : polygonGenerator.getListBlobs()) {
                        // If the Polygon does not have a shape then we need to add it to our interim polygon list
                        if (pol.getShape() == null) {
                            if (blobs == null)
                                blobs = new ArrayList<PolygonWZ>();
                            blobs.add(pol);
                        }
                    }
                }
                if (blobs != null && blobs.size() > 0) {
                    HashMap<GeneralPath, Boolean> polys = drawPolygons(g2d, blobs);
                    polyPaths.putAll(polys);
                }
            }
        }
        // Correlation lines, faults, the legend and snap dots are drawn even while loading or with
        // no valid profile. Only the polygons depend on the profile.
        previousWZ = null;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                // Skip object's rockID isn't turned on in the legend
                if (!sectionWindow.isUnitVisible(eachCorr.getRockCode()))
                    continue;
                // an active line with a single vertex is drawn as a lone node
                if (eachCorr.getVertices().size() == 1 && eachCorr == activeLine) {
                    drawOnlyNode(g2d, eachCorr.getVertices().get(0));
                    continue;
                } else if (cs == activeLine) {
                    continue;
                }
                //rockcodes let you break up corr and fault lines to individual sub units
                Color colour = Color.black;
                colour = SessionWorkspace.getRockColour(eachCorr.getRockCode());
                // collect the vertex dots to draw after the line segments
                List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
                previousWZ = null;
                boolean drawnFirstPoint = false;
                for (WZVertex eachWZ : eachCorr.getVertices()) {
                    // When snaps are shown, the first vertex gets a 5 px circle. Its box spans x-2
                    // to x+3, so it is centred half a pixel off the vertex.
                    if (!drawnFirstPoint) {
                        if (sectionWindow.isShowSnaps()) {
                            Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(), sectionWindow.getScope());
                            Ellipse2D.Double dot = new Ellipse2D.Double(firstPt.x - 2d, firstPt.y - 2d, 5d, 5d);
                            g2d.draw(dot);
                        }
                        drawnFirstPoint = true;
                    }
                    // Segments join consecutive vertices, and the stroke follows the category of
                    // the segment's start vertex. A category that matches none of the three keeps
                    // whatever stroke was set last, from the previous segment or from before the
                    // loop.
                    if (previousWZ == null) {
                        previousWZ = eachWZ;
                    } else {
                        // Set stroke based on nature code
                        if (!sectionWindow.isShowPolygonBorders()) {
                            if (previousWZ.getNumericCategory() == LineStyle.OBSERVED) {
                                g2d.setStroke(normalLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.INFERRED) {
                                g2d.setStroke(longDottedLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.CONJECTURAL) {
                                g2d.setStroke(shortDottedLine);
                            }
                        } else {
                            if (previousWZ.getNumericCategory() == LineStyle.OBSERVED) {
                                g2d.setStroke(thinLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.INFERRED) {
                                g2d.setStroke(thinLongDottedLine);
                            } else if (previousWZ.getNumericCategory() == LineStyle.CONJECTURAL) {
                                g2d.setStroke(thinShortDottedLine);
                            }
                        }
                        // Vertex dots are collected across all segments and drawn afterwards, so
                        // they sit on top of the lines. A line with fewer than two vertices yields
                        // no dots.
                        dots.addAll(drawSectionLine(g2d, colour, previousWZ, eachWZ, eachCorr, false, false));
                        previousWZ = eachWZ;
                    }
                }
                if (dots.size() > 0) {
                    // Work out if the parent layer is active
                    boolean layerActive = false;

                    if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer) {
                        layerActive = true;
                    }
                    drawVertices(g2d, dots, layerActive, false);
                }
            }
        }
        // The stroke is reset so that outlines and faults do not inherit the last segment's
        // dashes.
        g2d.setStroke(normalLine);
        // The active correlation line is drawn after all the others so it lies on top of them.
        if (activeLine != null && activeLine instanceof CorrelationLine) {
            drawActiveLine(g2d, layer);
        }
        // outline the polygons, filling the saturated part of aquifers
        for (GeneralPath gp : polyPaths.keySet()) {
            boolean aquifer = polyPaths.get(gp);
            if (aquifer) {
                // draw aquifer even when no water table
                g2d.setColor(Color.BLUE);
                g2d.setStroke(veryThickLine);
                g2d.draw(gp);
                // now look for water table
                if (cs.hasShapeLayers()) {
                    boolean waterTableFound = false;
                    for (ProfileShapeLayer shapeLayer : cs.getAllShapeLayers()) {
                        if (shapeLayer.hasShapes()) {
                            for (ShapeLine sLine : shapeLayer.getShapes()) {
                                if (SpecialistCodeBroker.isTaggedWith(sLine, "Water Level")) {
                                    if (sectionWindow.isColourFilled()) {
                                        double minYinPolygon = gp.getBounds2D().getMinY();
                                        double maxYinPolygon = gp.getBounds2D().getMaxY();
                                        GeneralPath gpWater = getSaturatedZoned(sLine);
                                        // Extract just the saturated portion
                                        Area areaAquifer = new Area(gpWater);
                                        Area rockUnit = new Area(gp);
                                        areaAquifer.intersect(rockUnit);
                                        //find shape layer transparency
                                        ProfileWindowLayer pwl = sectionWindow.getWindowConfiguration().getLayer(shapeLayer);
                                        // The window transparency is a percentage: 0 is opaque and
                                        // 100 is invisible. The fill is then half as opaque as the
                                        // shape layer. For example, a transparency of 30 gives
                                        // 0.7, so the fill alpha is 0.35. Values outside 0..100
                                        // are clamped to 0..1 first.
                                        float transparency = pwl.getTransparency() / 100f;
                                        float shapeLayerOpacity = 1f - transparency;
                                        shapeLayerOpacity = Math.max(shapeLayerOpacity,0f);
                                        shapeLayerOpacity = Math.min(shapeLayerOpacity,1f);
                                        float opacity = 0.5f * shapeLayerOpacity;
                                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
                                        g2d.fill(areaAquifer);
                                        // The composite goes back to layerOpacity, on the
                                        // assumption that the caller drew this layer with that
                                        // opacity.
                                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerOpacity));
                                        waterTableFound = true;
                                        // Only the first shape tagged "Water Level" is used. This
                                        // break leaves the shape loop, and the check below leaves
                                        // the layer loop.
                                        break;
                                    }
                                }
                            }
                        }
                        if (waterTableFound)
                            break;
                    }
                }
            } else {
                // Outlines of ordinary polygons appear only when polygon borders are shown.
                if (sectionWindow.isShowPolygonBorders()) {
                    g2d.setColor(Color.BLACK);
                    g2d.setStroke(new BasicStroke(1f));
                    g2d.draw(gp);
                }
            }
        }
        g2d.setStroke(normalLine);
        // Get ready to draw faults
        previousWZ = null;
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachFault : cs.getFaultStickLines()) {
                g2d.setStroke(normalLine);
                // Fault colour is red when snaps are shown and black otherwise. The selected fault
                // overrides both with cyan.
                Color colour = Color.red;
                if (!sectionWindow.isShowSnaps())
                    colour = Color.black;
                if (SessionWorkspace.getSelectedObject() == eachFault)
                    colour = Color.CYAN;
                // Mark a fault snapped to a mapped fault with a dot at its top vertex
                if (eachFault.isSnappedToMappedFault()) {
                    // Draw snapped fault nodes as a dot in the XY
                    WZVertex topVertex = eachFault.getTopVertex();
                    // The dot is 8 px wide and centred on the top vertex. It is filled red and
                    // outlined black.
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(topVertex.getW(), topVertex.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                    // will fill in dot with red
                    g2d.setPaint(Color.RED);
                    // using black for circle border
                    Ellipse2D.Double dot = new Ellipse2D.Double(p1.x - 4d, p1.y - 4d, 8d, 8d);
                    g2d.fill(dot);
                    g2d.setPaint(Color.BLACK);
                    g2d.draw(dot);
                }
                previousWZ = null;
                boolean drawnFirstPoint = false;
                for (WZVertex eachWZ : eachFault.getVertices()) {
                    if (!drawnFirstPoint) {
                        if (sectionWindow.isShowSnaps()) {
                            Point2D.Double firstPt = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(), sectionWindow.getScope());
                            Ellipse2D.Double dot = new Ellipse2D.Double(firstPt.x - 2d, firstPt.y - 2d, 5d, 5d);
                            g2d.draw(dot);
                        }
                        drawnFirstPoint = true;
                    }
                    if (previousWZ == null) {
                        previousWZ = eachWZ;
                    } else {
                        // This local is always false here, so ordinary fault segments are never
                        // drawn in active style.
                        boolean activeLine = false;
                        // active line is the faultline being manipulated, need to set this to stand out from normal fault lines
                        g2d.setStroke(thickLine);
                        // The selected fault gets a 5 px stroke, replacing the 2 px one.
                        if (SessionWorkspace.getSelectedObject() == eachFault)
                            g2d.setStroke(new BasicStroke(5f));
                        List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
                        if (getActiveLine() != null && eachFault == getActiveLine()) {
                            drawActiveLine(g2d, layer);
                        } else {
                            dots.addAll(drawSectionLine(g2d, colour, previousWZ, eachWZ, eachFault, activeLine, false));
                            if (dots.size() > 0) {
                                // Work out if the parent layer is active
                                boolean layerActive = false;
                                if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer) {
                                    layerActive = true;
                                }
                                drawVertices(g2d, dots, layerActive, false);
                            }
                        }
                        previousWZ = eachWZ;
                    }
                }
                // Draw a triangle and a rectangle at each horizon contact of the fault stick
                if (sectionWindow.isShowSnaps()) {
                    // rectWidth sets the contact markers. Each triangle has its apex on the
                    // contact point, its base 2 * 10 = 20 px to the side and a height of 20 px.
                    // The 10 x 20 px rectangle sits right against that base: for a left contact at
                    // x it spans x-30 to x-20, and for a right contact x+20 to x+30.
                    int rectWidth = 10;
                    // check there are attached horizon properties
                    if (eachFault.getFaultStickProperties() != null && eachFault.getFaultStickProperties().getHorizonProperties() != null) {
                        for (FaultStickHorizonProperties fshps : eachFault.getFaultStickProperties().getHorizonProperties()) {
                            for (FaultStickHorizonInstance fshi : fshps.getHorizonInstances()) {
                                if (fshi.getLeftSideContact() != null) {
                                    Point2D.Double leftPt = PanelCoordinateTranslation.translatePanelWZToXY(fshi.getLeftSideContact(), sectionWindow.getScaling(), sectionWindow.getScope());
                                    // Left contact: the triangle points right at the contact, with
                                    // its base and rectangle to the left of it.
                                    Path2D tri = new Path2D.Double();
                                    tri.moveTo(leftPt.x, leftPt.y);
                                    tri.lineTo(leftPt.x - (2d * rectWidth), leftPt.y + (1d * rectWidth));
                                    tri.lineTo(leftPt.x - (2d * rectWidth), leftPt.y - (1d * rectWidth));
                                    tri.closePath();
                                    g2d.setPaint(SessionWorkspace.getRockColour(fshi.getParentProperties().getRockCode()));
                                    g2d.fill(tri);
                                    // Now draw rect alongside

                                    Rectangle2D r = new Rectangle2D.Double(leftPt.x - 30d, leftPt.y - 10d, 10d, 20d);
                                    g2d.setPaint(fshi.getColour());
                                    g2d.fill(r);
                                    // highlight triangle & rectangle by a red outline if only left contact is set
                                    if (fshi.getRightSideContact() == null) {
                                        g2d.setPaint(Color.RED);
                                    } else {
                                        g2d.setPaint(Color.BLACK);
                                    }
                                    g2d.draw(tri);
                                    g2d.draw(r);
                                }
                                if (fshi.getRightSideContact() != null) {
                                    Point2D.Double rightPt = PanelCoordinateTranslation.translatePanelWZToXY(fshi.getRightSideContact(), sectionWindow.getScaling(), sectionWindow.getScope());
                                    // mirror the triangle for the right side contact
                                    Path2D tri = new Path2D.Double();
                                    // Right contact: this mirrors the left-side marker, with its
                                    // base and rectangle to the right.
                                    tri.moveTo(rightPt.x, rightPt.y);
                                    tri.lineTo(rightPt.x + (2d * rectWidth), rightPt.y + (1d * rectWidth));
                                    tri.lineTo(rightPt.x + (2d * rectWidth), rightPt.y - (1d * rectWidth));
                                    tri.closePath();
                                    g2d.setPaint(SessionWorkspace.getRockColour(fshi.getParentProperties().getRockCode()));
                                    g2d.fill(tri);
                                    // Now draw rect alongside
                                    Rectangle2D r = new Rectangle2D.Double(rightPt.x + (2 * rectWidth), rightPt.y - (1d * rectWidth), 10d, 20d);
                                    g2d.setPaint(fshi.getColour());
                                    g2d.fill(r);
                                    // highlight triangle & rectangle by a red outline if only right contact is set
                                    if (fshi.getLeftSideContact() == null) {
                                        g2d.setPaint(Color.RED);
                                    } else {
                                        g2d.setPaint(Color.BLACK);
                                    }
                                    g2d.draw(tri);
                                    g2d.draw(r);
                                }
                            }
                        }
                    }
                }
                // ############################################ start of metadata icon code ###########################
                // Draw Metadata notification on Fault stick near the top vertex
                if (eachFault.hasMetadataID() && SessionWorkspace.isMetadataLayerVisible()) {
                    WZVertex topVertex = eachFault.getTopVertex();
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(topVertex.getW(), topVertex.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                    // The icon is drawn 26 px left of and 16 px above the top vertex. The leader
                    // line runs from (mx+16, my+16), about 10 px left of the vertex, across to the
                    // vertex itself. The int casts can shift it by up to a pixel.
                    int mx = (int) (p1.x - 26d);
                    int my = (int) (p1.y - 16d);
                    g2d.drawImage(metadataIcon, mx, my, null);
                    Line2D.Double mLine = new Line2D.Double(mx + 16, my + 16, p1.x, p1.y);
                    // This 1 px stroke is left set on g2d, but the next fault resets it at the top
                    // of the loop.
                    g2d.setStroke(new BasicStroke(1));
                    g2d.setPaint(Color.BLACK);
                    g2d.draw(mLine);
                }
                // ############################################ end of metadata icon code ###########################
            }
        }
        previousWZ = null;
        if (sectionWindow.isLegendVisible()) {
            // The legend is always drawn fully opaque. The layer's opacity is restored afterwards.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            drawLegend(g2d);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, layerOpacity));
        }
        if (sectionWindow.isShowSnaps()) {
            drawSnapDots(g2d);
        }
    }
    /**
     * <p/>
     * Used to draw the active line while it is being edited.
     *
     * @param g2d
     * @param layer
     */
    public void drawActiveLine(Graphics2D g2d, ProfileLayerable layer) {
        // Every segment of the active line is drawn black with the 2 px stroke. Its vertices are
        // drawn with the active flag set. activeLine must be non-null.
        List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
        WZVertex previousWZ = null;
        for (WZVertex eachWZ : activeLine.getVertices()) {
            if (previousWZ == null) {
                previousWZ = eachWZ;
            } else {
                // the active line is drawn in black so it stands out from the other lines
                g2d.setStroke(normalLine);
                Color c = Color.BLACK;
                dots.addAll(drawSectionLine(g2d, c, previousWZ, eachWZ, activeLine, true, true));
                previousWZ = eachWZ;
            }
        }
        if (dots.size() > 0) {
            // Work out if the parent layer is active
            boolean layerActive = false;
            if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == layer)
                layerActive = true;
            drawVertices(g2d, dots, layerActive, true);
        }
    }
    /**
     * Draws a vertical grey line at the position of each map line coordinate along the section.
     *
     * @param g2d
     * @param layer
     * @param layerOpacity
     */
    public void drawMapLineCoords(Graphics2D g2d, ProfileLayerable layer, float layerOpacity) {
        // mMapLineCoordinates must be non-null here. Only entries that are Coord instances get a
        // line.
        if (mMapLineCoordinates.size() > 0) {
            // Despite the names, xTop and xBot are vertical pixel positions. Lines run from the
            // top margin down to the top margin plus the Z scope, plus 10 px.
            int xBot = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope()) + 10;
            int xTop = (int) (sectionWindow.getScaling().getTopMargin());
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                double wPos = mMapLineCoordinates.get(eachCoord);
                if (eachCoord instanceof Coord) {
                    // Only the X of this translated point is used. The Z passed in does not affect
                    // the line.
                    Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wPos, (double) xTop), sectionWindow.getScaling(), sectionWindow.getScope());
                    Line2D.Double vertLine = new Line2D.Double(vp1.getX(), xTop, vp1.getX(), xBot);
                    g2d.setColor(Color.GRAY);
                    g2d.draw(vertLine);
                }
            }
        }
    }
    /**
     * Draw boreholes where these intersect with a cross section
     *
     * @param g2d
     * @param layer
     */
    public void drawBoreholes(Graphics2D g2d, ProfileBoreholeLayer layer) {
        // If no coords then skip as no boreholes will intersect
        if (mMapLineCoordinates.size() > 0) {
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                double wPos = mMapLineCoordinates.get(eachCoord);
                // Only entries that are boreholes are drawn from the coordinate map.
                if (eachCoord instanceof Borehole) {
                    drawBorehole(g2d, eachCoord, wPos);
                }
            }
            // If we have projected boreholes then draw these too
            Borehole bh = null;
            if (cs.getProjectedObjects() != null && cs.getProjectedObjects().size() > 0) {
                for (ProjectedObject po : cs.getProjectedObjects()) {
                    bh = null;
                    if (po.getProjectedObject() instanceof Borehole)
                        bh = (Borehole) po.getProjectedObject();
                    // only projected boreholes are drawn here
                    if (bh == null)
                        continue;
                    Template t = SessionWorkspace.getDefaultTemplate();
                    if (bh.hasPreferredTemplate()) {
                        Template preferred = SessionWorkspace.getTemplateByName(bh.getPreferredTemplateName());
                        if (preferred != null) {
                            t = preferred;
                        }
                    }
                    // A DrawableBorehole is built once per projected object and then reused. Its W
                    // position and renderers are set only when it is created.
                    if (drawableProjectedBoreholes == null || !drawableProjectedBoreholes.containsKey(po)) {
                        DrawableBorehole db = new DrawableBorehole(bh, sectionWindow);
                        db.setWPos(po.getWPos());
                        db.createBoreholeRendererInstances();
                        if (drawableProjectedBoreholes == null) {
                            drawableProjectedBoreholes = new HashMap<ProjectedObject, DrawableBorehole>();
                        }
                        drawableProjectedBoreholes.put(po, db);
                    }
                    DrawableBorehole db = drawableProjectedBoreholes.get(po);
                    // Every cached borehole is flagged as projected again on each paint before it
                    // is drawn.
                    db.setProjectedBorehole(true);
                    db.drawBorehole(g2d);
                }
            }
        }
    }
}
