package ogms.uicomponents;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.Coverage;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PolygonWithHoles;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class MapPanel extends JPanel
        implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {
    private MapWindow controllingWindow = null;                 //acts as the controlling window in MapWindow.MapPanel mv paradigm
    /**
     * Drawn shapes and cross-section lines are appended here for mouse interaction.
     */
    private List<MapObject> mapObjects = null;                  //collection of drawable objects for determining interaction
    private GeoregisteredImage activeImage = null;              //the currently active georeferenced image
    private PrimitiveShape activePrimitiveShape = null;
    private TimeKeeper tk;                          //the time keeper to use when this layer has temporal data
    /**
     * Last mouse position in panel coordinates, used as the free end of the cross section being
     * drawn.
     */
    private Point2D.Double lastMousePos;



    //-------------------------------------------------------------------
    //METHODS FOR DRAWING THE VARIOUS TYPES OF MAP SHAPES
    //The various drawing methods
    //-------------------------------------------------------------------


    //draw operation for drawable map shape layers
    private void drawMapShapes(Graphics2D g2d, WindowLayer wl) {
        boolean active;
        // The layer counts as active only when it is the very object the controlling window
        // reports as active.
        if (wl == (WindowLayer)controllingWindow.getActiveLayer()) {
            active = true;
        }
        else {
            active = false;
        }

        //drawable map shapes
        if (((DrawableMapShapeLayer)wl.getLayer()).getDrawableShapes() != null && ((DrawableMapShapeLayer)wl.getLayer()).getDrawableShapes().size() > 0) {	
            for (DrawableMapShape dms:((DrawableMapShapeLayer)wl.getLayer()).getDrawableShapes()) {
                if (active) {
                    // Shapes in the active layer keep their selection state; shapes in other
                    // layers are always deselected.
                    dms.flagActiveLayer(true);
                }
                else {
                    dms.setActive(false);
                }

                //draw the shape
                dms.draw(wl, g2d, this.getVisibleExtent());

                //clear out active variables
                dms.flagActiveLayer(false);

                //add the shape to the interaction list
                this.mapObjects.add(dms);
            }
            DrawableMapShapeLayer dmsl = (DrawableMapShapeLayer)wl.getLayer();
            // Coverage polygons are filled after the shapes, so they paint over them.
            Coverage c = dmsl.getParentLayer().getCoverage();
            if (c != null) {
                for (PolygonWithHoles p : c.getPolygons()) {
                    GeneralPath gp = new GeneralPath();
                    // Holes are removed with Area subtraction rather than by winding, so the
                    // direction in which a hole ring is stored does not matter.
                    gp.setWindingRule(GeneralPath.WIND_NON_ZERO);
                    MapShape exterior = p.getExteriorRing();
                    boolean init = false;
                    // The first vertex starts the path and the rest extend it; a ring with no
                    // vertices gives an empty area and nothing is filled.
                    for (PointXY v:exterior.getVertices()) {
                        Point2D.Double sp = PanelCoordinateTranslation.translateBNGToPanelXY(v, this.controllingWindow.getScope(), this.controllingWindow.getScaling());
                        if (!init) {
                            gp.moveTo(sp.getX(), sp.getY());
                            init = true;
                        }
                        else {
                            gp.lineTo(sp.getX(), sp.getY());
                        }   
                    }
                    gp.closePath();
                    Area polyArea = new Area(gp);
                    if (p.hasHoles()) {
                        MapShape hole;
                        GeneralPath gph;
                        // The subtraction sits in the loop's update clause, so each hole is
                        // subtracted only after the body has built its path; moving it into the
                        // header's start would subtract an unbuilt path.
                        for (Iterator holeIt = p.getHoles().iterator(); holeIt.hasNext(); polyArea.subtract(new Area(gph))) {
                            hole = (MapShape) holeIt.next();
                            gph = new GeneralPath();
                            boolean initH = false;
                            for (PointXY v:hole.getVertices()) {
                                Point2D.Double sp = PanelCoordinateTranslation.translateBNGToPanelXY(v, this.controllingWindow.getScope(), this.controllingWindow.getScaling());
                                if (!initH) {
                                    gph.moveTo(sp.getX(), sp.getY());
                                    initH = true;
                                }
                                else {
                                    gph.lineTo(sp.getX(), sp.getY());
                                }   
                            }
                            gph.closePath();
                        }
                    }
                    //exterior has geology attribute
                    if (exterior.getAttributeValue("GEOLOGY") != null) {
                        String rockCode = exterior.getAttributeValue("GEOLOGY");
                        g2d.setPaint(RockCodeLibrary.getColourByName(rockCode));
                    }
                    else {
                        g2d.setPaint(Color.GRAY);
                    }
                    g2d.fill(polyArea);
                }

            }

        }
        //primitive shape layers
        if (((DrawableMapShapeLayer)wl.getLayer()).getDrawablePrimitiveShapes() != null && ((DrawableMapShapeLayer)wl.getLayer()).getDrawablePrimitiveShapes().size() > 0) {
            for (DrawablePrimitiveShape dps:((DrawableMapShapeLayer)wl.getLayer()).getDrawablePrimitiveShapes()) {
                if (active) {
                    dps.flagActiveLayer(true);
                    // The primitive shape the panel holds as active stays selected; all others in
                    // the layer are deselected.
                    if (dps.getPrimitiveShape() == this.activePrimitiveShape) {
                        //keep the active primitive shape selected
                    }
                    else {
                        dps.setActive(false);
                    }
                }
                else {
                    dps.setActive(false);
                }

                //draw the shape
                dps.drawPrimitiveShape(wl, g2d, this.controllingWindow, false);

                //undo any active settings
                dps.flagActiveLayer(false);
            }
        }
    }

    //draw the button that controls line settings
    private void drawLineSettingsButton(Graphics2D g2d, WindowLayer wl) {
        if (wl != (WindowLayer)this.controllingWindow.getActiveLayer() || !(wl.getLayer() instanceof DrawableMapShapeLayer))
            return;
    }

    //draw the site boundary
    private void drawSiteBoundary(Graphics2D g2d) {
        // Boundary shapes are wrapped afresh on each paint and are not added to mapObjects, so
        // they take no part in interaction.
        if (SessionWorkspace.hasSiteBoundary()) {
            List<MapShape> boundaryShapes = SessionWorkspace.getSiteBoundary();
            if (boundaryShapes == null || boundaryShapes.isEmpty())
                return;
            for (MapShape ms:boundaryShapes) {
                DrawableMapShape dms = new DrawableMapShape(ms, controllingWindow);
                dms.draw(g2d, this.getVisibleExtent());
            }
        }

    }

    //draw cross sections (in process and defined)
    private void drawCrossSections(Graphics2D g2d, WindowLayer wl) {
        CrossSectionLayer csl = (CrossSectionLayer)wl.getLayer();

        // A cross section still being drawn is outlined in red, with a rubber band to the mouse.
        if (csl.getDrawingShape() != null) {
            boolean started = false;
            MapShape ms = csl.getDrawingShape();
            //draw the outline
            GeneralPath gp = new GeneralPath();
            for (PointXY pxy:ms.getVertices()) {
                Point2D.Double screenXY = PanelCoordinateTranslation.translateBNGToPanelXY(pxy, controllingWindow.getScope(), controllingWindow.getScaling());
                if (!started) {
                    gp.moveTo(screenXY.getX(), screenXY.getY());
                    started = true;
                }
                else {
                    gp.lineTo(screenXY.getX(), screenXY.getY());
                }
            }
            //append the next mouse click location (don't save it just display it)
            gp.lineTo(lastMousePos.getX(), lastMousePos.getY());
            g2d.setPaint(Color.RED);
            g2d.setStroke(new BasicStroke(2));
            g2d.draw(gp);
        }

        //draw defined cross-sections (if there are any)
        if (SessionWorkspace.hasCrossSections()) {
            for (CrossSection cs:SessionWorkspace.getCrossSections()) {
                //check whether this cross section should be drawn or not
                AuxiliaryAttribute aa = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase());
                if (aa == null) {
                    // A cross section with no entry is made visible by storing "TRUE".
                    cs.getAuxiliaryAttributes().setAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase(), "TRUE");
                    aa = cs.getAuxiliaryAttributes().getAuxiliaryAttribute("MAP_VISIBLE_" + cs.getName().toUpperCase());
                }
                if (aa.getValue().equalsIgnoreCase("TRUE")) {
                    DrawableMapLine dml = new DrawableMapLine(cs, this.getScope(), this.getScaling());
                    //add it to interaction list
                    mapObjects.add(dml);
                    if (this.controllingWindow.getCrossSectionUnderConstruction() == cs)
                        g2d.setPaint(Color.RED);
                    if (SessionWorkspace.isActiveCrossSection(cs))
                        dml.setHighlighted(true);
                    //draw the cross section
                    dml.draw(g2d, this.getVisibleExtent());
                    //clear
                    dml.setHighlighted(false);
                    // Paint and highlight are reset after each line so red and highlighting do not
                    // carry into the next one.
                    g2d.setPaint(Color.BLACK);
                }
            }
        }
    }

    //draw model outputs for this layer
    private void drawModel(Graphics2D g2d, WindowLayer wl) {
        LayerModel m = (LayerModel)wl.getLayer();
        g2d.setPaint(Color.BLACK);

        //get visualization options
        boolean renderImages = true;
        AuxiliaryAttribute vizLayerAttr = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("VISUALIZATION_LAYER");
        // A missing or unrecognised VISUALIZATION_LAYER value keeps the coverage images; VALUE
        // uses no suffix, ISOPACH uses "_THICKNESS", NONE turns images off.
        String fileSuffix = "_COVERAGE";
        if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("VALUE")) {
            fileSuffix = "";
        }
        else if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("COVERAGE")) {
            fileSuffix = "_COVERAGE";
        }
        else if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("ISOPACH")) {
            fileSuffix = "_THICKNESS";
        }
        else if (vizLayerAttr != null && vizLayerAttr.getValue().equalsIgnoreCase("NONE")) {
            renderImages = false;
        }
        boolean drawOutline = false;
        //get whether active model outline should be drawn
        AuxiliaryAttribute attrOutline = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MODEL_OUTLINE");
        if (attrOutline != null && attrOutline.getValue().equalsIgnoreCase("TRUE")) {
        	drawOutline = true;
        }
        boolean drawGrid = false;
        //get whether active model grid should be drawn
        AuxiliaryAttribute attr = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("MODEL_GRID");
        if (attr != null && attr.getValue().equalsIgnoreCase("TRUE")) {
            drawGrid = true;
        }
        
        boolean drawLegend = false;
        //get whether legend should be drawn
        AuxiliaryAttribute attrLeg = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("LEGEND");
        if (attrLeg != null && attrLeg.getValue().equalsIgnoreCase("TRUE")) {
            drawLegend = true;
        }
        // A model with no master grid skips the grid and outline step.
        GridInfo gi = m.getMasterGrid();


        //find which layers should be rendered
        AuxiliaryAttribute visibilityAttr = wl.getAuxiliaryAttributes().getAuxiliaryAttribute("LAYER_VISIBILITY_LIST");
        //extract the visible layer names into a string array
        String[] visibleLayers = null;
        if (visibilityAttr != null && visibilityAttr.getValue() != null) {
            // Names are split on commas and not trimmed, so "A, B" yields " B", which will not
            // match a layer named "B".
            visibleLayers = visibilityAttr.getValue().split(",");
        }

        //render the various layers
        if (m.hasLayers() && renderImages && visibleLayers != null) {
            //the layers in the model
            List<ModelLayer> layersTMP = new ArrayList<ModelLayer>();
            layersTMP.addAll(m.getLayers());
            // The copy is reversed, not the model's own list, so the last model layer is painted
            // first and the first ends up on top.
            Collections.reverse(layersTMP);
            int vPos = 50;
            for (ModelLayer ml : layersTMP) {
                //determine whether the layer is visible
                boolean layerVisible = false;
                //get the plain string label version of the name
                String label = ml.getName();
                //now determine whether it is in the visible layers list
                for (String visibleLayerName : visibleLayers) {
                    if (visibleLayerName.equalsIgnoreCase(label)) {
                        layerVisible = true;
                        break;
                    }
                }
                //now render the layer if it is visible
                if (layerVisible) {
                    // Output images are looked up as <project>\MODELS\<model name>\<layer
                    // name><suffix>.png.
                    String modelOutputDirectory = SessionWorkspace.getCurrentProjectDirectory() + "\\MODELS\\" + m.getName() + "\\";
                    //the suffix for this layer only, so time ranges don't carry over to the next layer
                    String layerSuffix = fileSuffix;
                    //need to check whether the model is time-based and find the layer accordingly
                    boolean render = true;
                    // The time search runs only for a time-based model with a time keeper set;
                    // otherwise the untimed image for the chosen suffix is drawn.
                    if (m.isTimeBased() && tk != null) {
                        File dir = new File(modelOutputDirectory);
                        if (dir.exists() && dir.isDirectory()) {
                            //get a set of all time-based image files for this model
                            for (File f:dir.listFiles()) {
                                //check whether the file starts with the correct suffix and isn't related to a different layer
                                String stub = (ml.getName() + layerSuffix).toUpperCase();
                                String fName = f.getName().toUpperCase();
                                if (fName.startsWith(stub) == false) {
                                    continue;
                                }

                                //check whether the layer has a temporal extent and whether it lies within the current time..
                                if (fName.contains("__TSS__") && fName.contains("__TSE__")) {
                                    // The offset 7 is the length of "__TSS__" and "__TSE__"; for
                                    // "TOP_COVERAGE__TSS__100__TSE__200.PNG" this gives start
                                    // "100" and end "200", the end running up to the last dot.
                                    String startStr = fName.substring(fName.indexOf("__TSS__") + 7, fName.indexOf("__TSE__"));
                                    String endStr = fName.substring(fName.indexOf("__TSE__")+7, fName.lastIndexOf("."));
                                    boolean fileWithinRange = false;
                                    // A timestamp that does not parse leaves the file out of
                                    // range, and the search moves on to the next file.
                                    try {
                                        long fStart = Long.valueOf(startStr);
                                        long fEnd = Long.valueOf(endStr);
                                        fileWithinRange = tk.currentTimeWithinInterval(TimeInterval.newInstance(fStart, fEnd));
                                    }
                                    catch (NumberFormatException e) {
                                        System.err.println("Problem converting file info to timestamps (number format problem)");
                                    }

                                    if (fileWithinRange) {
                                        //now append these string values onto the actual file suffix for the operation below
                                        System.out.println("Found a time-based file in range which starts " + startStr + " and ends " + endStr);
                                        layerSuffix += "__TSS__" + startStr + "__TSE__" + endStr; 
                                        // The first in-range file wins, and File.listFiles gives
                                        // no ordering, so overlapping intervals may resolve to
                                        // either file; with no match the untimed suffix stays and
                                        // the plain image path is used.
                                        break;
                                    }
                                    //file is not in current range
                                }
                            }
                        }
                    }
                    if (render) {
                        //render every layer as long as it is visible
                        vPos += 25;

                        
                        String imagePath = modelOutputDirectory + ml.getName() + layerSuffix + ".png";
                        GeoregisteredImage img = new GeoregisteredImage(imagePath);
                        this.drawGeoregisteredImage(g2d, img, this.getVisibleExtent(), img == activeImage, false);
                    }
                }
            }
        }
        //build the model boundary outline
        if (m.getBoundary().length() > 1) {
            // The boundary is held as a shape layer UUID, matched case-insensitively; only the
            // first shape of the first match is used.
            String uuid = m.getBoundary();
            //search for the matching shape
            for (Object layerObj:ShapeLayerManager.getLayers()) {
                MapShapeLayer shapeLayer = (MapShapeLayer)layerObj;
                if (shapeLayer.getUUID().equalsIgnoreCase(uuid) && shapeLayer.hasMapShapes()) {
                    MapShape boundaryShape = (MapShape)shapeLayer.getShapes().get(0);
                    //the outline of the shape in panel coordinates
                    boolean started = false;
                    GeneralPath gp = new GeneralPath();
                    for (PointXY p:boundaryShape.getVertices()) {
                        //translate this to panel coords
                        Point2D.Double pScreen = PanelCoordinateTranslation.translateBNGToPanelXY(p, this.controllingWindow.getScope(), this.controllingWindow.getScaling());
                        if (!started) {
                            gp.moveTo(pScreen.getX(), pScreen.getY());
                            started = true;
                        }
                        else {
                            gp.lineTo(pScreen.getX(), pScreen.getY());
                        }
                    }
                    gp.closePath();
                    break;
                }
            }
        }

        //draw grid outline if need be
        if (gi != null && (drawGrid || drawOutline)) {
            //find the various extents
            PointXY origin = gi.getOrigin();
            // The far corner is the origin plus cell size times count; origin x 1000, cell size 50
            // and 20 columns give maxX 2000.
            double maxX = origin.getX() + gi.getCellsize() * gi.getColumnCount();
            double maxY = origin.getY() + gi.getCellsize() * gi.getRowCount();
            PointXY upperRight = new Coord (maxX, maxY);
            Point2D.Double lowerLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(origin, this.controllingWindow.getScope(), controllingWindow.getScaling());
            Point2D.Double upperRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(upperRight, this.controllingWindow.getScope(), controllingWindow.getScaling());
            double screenWidth = upperRightScreen.getX() - lowerLeftScreen.getX();
            // Height is lower-left y minus upper-right y, which is positive only when the
            // translation puts larger northings higher on the panel.
            double screenHeight = lowerLeftScreen.getY() - upperRightScreen.getY();

            //horizontal and vertical lines of grid
            if (drawGrid) {
                g2d.setStroke(new BasicStroke(1));
                // The loops draw the top and left edges plus interior lines only; the bottom and
                // right edges come from the outer box, which is always drawn when the grid is.
                double yPos = upperRightScreen.getY();
                for (int i = 0; i < gi.getRowCount(); i++) {
                    Line2D.Double line = new Line2D.Double(lowerLeftScreen.getX(), yPos, upperRightScreen.getX(), yPos);
                    g2d.draw(line);
                    yPos += screenHeight/gi.getRowCount();
                }
                double xPos = lowerLeftScreen.getX();
                for (int i = 0; i < gi.getColumnCount(); i++) {
                    Line2D.Double line = new Line2D.Double(xPos, lowerLeftScreen.getY(), xPos, upperRightScreen.getY());
                    g2d.draw(line);
                    xPos += screenWidth/gi.getColumnCount();
                }
            }
            //now draw the outer box
            g2d.setStroke(new BasicStroke(2));
            Rectangle2D.Double gridBox = new Rectangle2D.Double(lowerLeftScreen.getX(), upperRightScreen.getY(), screenWidth, screenHeight);
            g2d.draw(gridBox);
        }


        //draw layer legend ontop of output (top right corner) this should be drawn on top of model outputs
        if (drawLegend && visibleLayers != null) {
            g2d.setStroke(new BasicStroke(1));
            int rowSpacing = g2d.getFontMetrics().getHeight() + 5;

            //need to draw a legend box, only large enough to fit in the layer labels (search to find longest)
            int maxLabelWidth = 0;
            for (String visibleLayerName : visibleLayers) {
                maxLabelWidth = Math.max(maxLabelWidth, g2d.getFontMetrics().stringWidth(visibleLayerName));
            }
            maxLabelWidth = Math.max(maxLabelWidth, g2d.getFontMetrics().stringWidth(m.getName()));

            for (String visibleLayerName : visibleLayers) {
                maxLabelWidth = Math.max(maxLabelWidth, g2d.getFontMetrics().stringWidth(visibleLayerName));
            }
            //now that the size of the largest label has been determined it can be used to draw the box to contain all labels and layers
            double boxWidth = maxLabelWidth + 25;
            Rectangle2D.Double legendBox = new Rectangle2D.Double(
                    this.getWidth() - boxWidth,
                    0,
                    boxWidth,
                    rowSpacing*visibleLayers.length + 25);

            //draw the box
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
            g2d.setPaint(Color.WHITE);
            g2d.fill(legendBox);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            g2d.setPaint(Color.BLACK);
            g2d.draw(legendBox);

            //the model name
            Font f = g2d.getFont();
            g2d.setFont(f.deriveFont(Font.BOLD));
            g2d.drawString(m.getName(), (int)(legendBox.getMinX() + 5), (int)(legendBox.getMinY() + g2d.getFontMetrics().getHeight()));
            g2d.setFont(f);

            int colourBoxDim = 16;
            // vPos is a text baseline; the swatch starts 12 above it and ends 4 below, so vPos 33
            // gives a swatch from 21 to 37.
            int vPos = 33;
            // The legend walks the model in its own order, so its top row is the layer painted on
            // top of the images.
            for (ModelLayer ml:m.getLayers()) {
                //determine whether the layer is visible
                boolean layerVisible = false;
                //get the plain string label version of the name
                String label = ml.getName();
                //now determine whether it is in the visible layers list
                for (String visibleLayerName : visibleLayers) {
                    if (visibleLayerName.equalsIgnoreCase(label)) {
                        layerVisible = true;
                        break;
                    }
                }
                if (layerVisible) {
                    RoundRectangle2D.Double colourBox = new RoundRectangle2D.Double(
                            legendBox.getMinX() + 5, vPos - colourBoxDim + 4, colourBoxDim, colourBoxDim, 3, 3);
                    g2d.setPaint(ml.getPreferredColour());
                    g2d.fill(colourBox);

                    g2d.setPaint(Color.BLACK);
                    g2d.draw(colourBox);

                    g2d.drawString(ml.getName(), (int)colourBox.getMaxX() + 4, vPos);
                    vPos += rowSpacing;
                }
            }

        }
    }

    //draw an image
    private void drawImage(Graphics2D g2d, WindowLayer wl) {
        //georegistered image
        GeoregisteredImage geoImage = (GeoregisteredImage)wl.getLayer();

        //drawing an image (textured polygon)
        this.drawGeoregisteredImage(g2d, geoImage, this.getVisibleExtent(), geoImage == activeImage, wl==this.controllingWindow.getActiveLayer());
    }

    //draw the graticule layer for this window
    private void drawGraticuleLayer(Graphics2D g2d, WindowLayer wl) {
        // Each of GRID, NAT_GRID, NORTH_ARROW and SCALEBAR must be set on the layer, as its value
        // is compared without a null check.
        if (wl.getAuxiliaryAttributes().getAttributeValue("GRID").equalsIgnoreCase("TRUE")) {
            this.drawGraticule(g2d);
        }
        if (wl.getAuxiliaryAttributes().getAttributeValue("NAT_GRID").equalsIgnoreCase("TRUE")) {
            this.drawBNG(g2d);
        }
        if (wl.getAuxiliaryAttributes().getAttributeValue("NORTH_ARROW").equalsIgnoreCase("TRUE")) {
            this.drawNorthArrow(g2d);
        }
        if (wl.getAuxiliaryAttributes().getAttributeValue("SCALEBAR").equalsIgnoreCase("TRUE")) {
            this.drawScalebar(g2d);
        }
        // The stroke goes back to width 1 so later drawing does not inherit an overlay's stroke.
        g2d.setStroke(new BasicStroke(1));
    }

}
