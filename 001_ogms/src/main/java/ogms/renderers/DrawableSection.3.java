package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.GraphicObjectSettings;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZContourMarker;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Renders one CrossSection into its SectionWindow. Later steps in draw paint over earlier ones, so
 * the order of the blocks sets what ends up on top.
 */
public class DrawableSection implements ClockWatcher {

    private CrossSection cs = null;
    private LinkedHashMap<PointXY, Double> mMapLineCoordinates = null;
    private SectionWindow sectionWindow = null;
    private BasicStroke normalLine = new BasicStroke(2.0f);
    private BasicStroke thickLine = new BasicStroke(2f);
    private HashMap<Double, MappedFault> detectedFaultPositions;
    private HashMap<TriangleMesh, Profile> meshProfiles = new HashMap<TriangleMesh, Profile>();
    private Map<Borehole, DrawableBorehole> drawableBoreholes;

    /**
     * Recomputes the map line in metres and the fault positions on every paint, before anything
     * else is drawn.
     */
    public void draw(Graphics2D g2d) {
        //Get the map line
        mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        //Map any fault intersections
        detectedFaultPositions = detectMappedFaults();

        //Update the Scope based on the Min and max Z values

        sectionWindow.getScope().setZMax(getSectionZMax());
        // The Z scope must be updated before any WZ to XY translation below, because every
        // translatePanelWZToXY call reads it.
        sectionWindow.getScope().setZMin(getSectionZMin());
        // Called only after both Z limits are set, so the scope is derived from the new max and
        // min together.
        sectionWindow.getScope().calcZScope();

        //Section Name
        g2d.setPaint(Color.BLACK);
        Font f = g2d.getFont();
        g2d.setFont(f.deriveFont(Font.BOLD));
        String suffix = "";
        // Exact double comparison, so the suffix appears only when the exaggeration equals the
        // default value exactly.
        if (sectionWindow.getScaling().getVerticalExag() == SessionWorkspace.getDefaultVerticalExaggeration()) {
            suffix = " (DEFAULT)";
        }
        g2d.drawString("Cross-Section: " + cs.getName() + "   Vertical scale: x " + sectionWindow.getScaling().getVerticalExag() + suffix, 5, 15);
        // Restores the caller's font so only the title is bold.
        g2d.setFont(f);

        g2d.setStroke(new BasicStroke(1f));

        g2d.setColor(Color.BLUE);
        //Other section intersections
        drawOtherSectionIntersections(g2d);

        // Shared by the mesh and grid loops, and reset before each profile line or grid so
        // segments never join across them.
        WZVertex previousWZ = null;

        if (SessionWorkspace.getLoadedMeshes() != null && SessionWorkspace.getLoadedMeshes().size() > 0) {
            for (TriangleMesh tMesh : SessionWorkspace.getLoadedMeshes()) {
                //Check to see whether mesh should be displayed to avoid unnecessary computation
                if (!sectionWindow.isMeshVisible(tMesh)) {
                    // Invisible meshes are skipped before the profile lookup, so no drawing or
                    // logging happens for them.
                    continue;
                }

                //Get the profile and draw the lines
                Profile p = meshProfiles.get(tMesh);


                // A mesh with no cached profile, or a profile with no lines, is only logged and
                // not drawn.
                if (p != null && p.getProfileLines().size() > 0) {
                    Color meshColour;
                    if (tMesh.getColour() != null) {
                        meshColour = tMesh.getColour();
                    } else {
                        meshColour = Color.gray;

                    }
                    //Meshes whose name begins with F are drawn in red
                    if (tMesh.getName().startsWith("f") || tMesh.getName().startsWith("F")) {
                        meshColour = Color.RED;
                    }
                    //Draw each profile line segment
                    for (ProfileLine pLine : p.getProfileLines()) {
                        List<WZVertex> profileWZ = pLine.getVertices();
                        previousWZ = null;
                        for (WZVertex eachWZ : profileWZ) {
                            // The first vertex only seeds the pair, so a line with a single vertex
                            // draws nothing.
                            if (previousWZ != null) {
                                g2d.setStroke(normalLine);
                                drawSectionLine(g2d, meshColour, previousWZ, eachWZ, pLine, false, true);
                            }
                            previousWZ = eachWZ;
                        }
                    }
                } else {
                    System.out.println("Line has no profile on " + tMesh.getName());
                }

            }

        }


        //Displayed Grid profiles
        if (cs.getModelledProfiles() != null) {

            //Display an interpretation grid stored as a Profile
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                //Check visibility				
                if (!sectionWindow.isGridVisible(grid)) {
                    continue;
                }

                //Set Colour
                Color c = SessionWorkspace.getGraphicsSettings().getColour(grid);
                // Falls back to the rock code colour looked up by grid name when no colour is
                // configured.
                if (c == null) {
                    c = RockCodeLibrary.getColourByName(grid.getName());
                }

                previousWZ = null;
                for (ProfileLine pLine : cs.getModelledProfiles().get(grid).getProfileLines()) {

                    for (WZVertex eachWZ : pLine.getVertices()) {
                        if (previousWZ != null) {
                            g2d.setStroke(normalLine);
                            //Ignore marker points with 0 elevation!
                            if (previousWZ.getZ() != 0.0 && eachWZ.getZ() != 0.0) {
                                drawSectionLine(g2d, c, previousWZ, eachWZ, pLine, false, true);
                            }
                        }
                        previousWZ = eachWZ;
                    }
                }
            }
        }


        //Display section unconformities in RED
        List<CorrelationLine> ucLines = cs.getImpliedUnconformityLines();
        if (ucLines != null && ucLines.size() > 0) {
            for (CorrelationLine uc : ucLines) {
                // Local to each unconformity line so separate lines are never joined.
                WZVertex previousWZUC = null;
                for (WZVertex eachWZ : uc.getVertices()) {
                    if (previousWZUC != null) {
                        g2d.setStroke(thickLine);
                        drawSectionLine(g2d, Color.RED, previousWZUC, eachWZ, uc, false, false);
                    }
                    previousWZUC = eachWZ;
                }
            }

        }


        //Crop markers outside structural section
        if (cs.getOutSubCropMarkersList() != null && sectionWindow.getGraphicsPanel().showCroplineMarkers()) {
            for (WZCroplineArrowVertex wzV : cs.getOutSubCropMarkersList()) {
                //Test whether snap distance is with the cropline distance set
                if (!checkForCroplineSnaps(wzV.getW(), wzV.getCropline())) {
                    drawCropSymbols(g2d, wzV.getRockCode(), wzV, false);
                }
            }
        }


        //Draw each contour marker
        if (cs.getContourMarkers() != null && sectionWindow.getGraphicsPanel().showContourMarkers()) {
            for (WZContourMarker marker : cs.getContourMarkers()) {
                drawContourMarker(g2d, marker);
            }
        }

        //Raster Transects							
        if (cs.hasRasterTransects()) {
            double sectionLength = cs.getLength();
            for (RasterTransect rt : cs.getRasterTransects()) {
                //Check visibility				
                if (!sectionWindow.isTransectVisible(rt)) {
                    continue;
                }
                // Half opacity when the transect has no settings. With settings, transparency 0.25
                // gives opacity 0.75.
                float opacity = 0.5f;
                GraphicObjectSettings settings = sectionWindow.getObjectSettings(rt);
                if (settings != null) {
                    opacity = 1 - (float) settings.getTransparency();
                }
                // This composite stays in force for the legend and all cells of this transect, and
                // is reset at the end of the loop.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

                double minIsoVal = rt.getMinValue();
                double maxIsoVal = rt.getMaxValue();
                //Min and max thresholds
                AuxiliaryAttribute minAttr = settings != null ? settings.getAuxiliaryAttribute("MIN_THRESHOLD") : null;
                if (minAttr != null) {
                    double minIsoValNorm = minAttr.getValueAsFloat();
                    minIsoVal = rt.getValueByRatio(minIsoValNorm);
                }
                AuxiliaryAttribute maxAttr = settings != null ? settings.getAuxiliaryAttribute("MAX_THRESHOLD") : null;
                if (maxAttr != null) {
                    double maxIsoValNorm = maxAttr.getValueAsFloat();
                    maxIsoVal = rt.getValueByRatio(maxIsoValNorm);
                }
                //Colour Ramp
                double legendSize = 200;
                // 100 colours over a 200 px legend gives boxes 2 px high, running from y 50 to
                // 250.
                int steps = 100;
                List<Color> colours = rt.getColourRamp(steps);
                double vPos = 50;
                double boxStep = legendSize / (steps);
                g2d.setPaint(Color.BLACK);
                // The legend labels show the transect's full range, not the thresholds set above.
                g2d.drawString("" + rt.getMaxValue(), 50, (int) (vPos + 15));
                for (Color colour : colours) {
                    Rectangle2D.Double colourBox = new Rectangle2D.Double(10, vPos, 25, boxStep);
                    g2d.setPaint(colour);
                    g2d.fill(colourBox);
                    vPos += boxStep;
                }
                g2d.setPaint(Color.BLACK);
                g2d.drawString("" + rt.getMinValue(), 50, (int) vPos);


                //Render each cell as a block


                double halfCell = rt.getCellSize() / 2;
                // A cell is skipped if its value is outside the threshold range or its W is
                // outside 0 to the section length. The limits themselves are kept.
                for (WZRasterCell cell : rt.getData()) {
                    //Check against cut off criteria
                    if (cell.getValue() < minIsoVal) {
                        continue;
                    }
                    if (cell.getValue() > maxIsoVal) {
                        continue;
                    }
                    if (cell.getW() < 0.0) {
                        continue;
                    }
                    if (cell.getW() > sectionLength) {
                        continue;
                    }


                    //Elevation handling
                    double cellDepth = cell.getZ();
                    // For relative depth, Z is a depth below the profile surface. A surface at 120
                    // and a depth of 15 give an elevation of 105. Only the first elevation
                    // returned at W is used.
                    if (rt.isRelativeDepth()) {
                        double elevAtW = cs.getProfile().getFirstProfileGeometry().getElevationAtW(cell.getW()).get(0);
                        cellDepth = elevAtW - cell.getZ();
                    }



                    // The cell is centred on W and its elevation. The top edge adds halfCell, so a
                    // cell size of 10 at W 100 spans W 95 to 105.
                    WZVertex topLeft = new WZVertex(cell.getW() - halfCell, cellDepth + halfCell);
                    WZVertex lowerRight = new WZVertex(cell.getW() + halfCell, cellDepth - halfCell);
                    Point2D.Double topLeftCorner = PanelCoordinateTranslation.translatePanelWZToXY(topLeft, sectionWindow.getScaling(), sectionWindow.getScope());
                    Point2D.Double lowerRightCorner = PanelCoordinateTranslation.translatePanelWZToXY(lowerRight, sectionWindow.getScaling(), sectionWindow.getScope());
                    // Width and height come from the translated corners, so they follow the
                    // current scaling and vertical exaggeration.
                    double cellWidthOnScreen = lowerRightCorner.x - topLeftCorner.x;
                    double cellHeightOnScreen = lowerRightCorner.y - topLeftCorner.y;
                    Rectangle2D.Double cellBlock = new Rectangle2D.Double(topLeftCorner.getX(), topLeftCorner.getY(), cellWidthOnScreen, cellHeightOnScreen);
                    Color c = rt.getCellColour(cell);
                    g2d.setPaint(c);
                    g2d.fill(cellBlock);
                    g2d.setPaint(Color.BLACK);
                }


                //Revert composite
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            }
        }


        //Draw any guide lines 
        drawCropSnapGuideLines(g2d);

        //Draw join line if appropriate
        drawJoinGuideLine(g2d);

        //Spatial coverage map window
        drawSpatialCoverage(g2d);

        // Drawn after all section content, so the 80% white panel covers the left 200 px of
        // everything beneath it.
        if (cs.getModelledProfiles() != null) {
            //Create a legend for the profiles
            Rectangle2D.Double legendPanel = new Rectangle2D.Double(0, 0, 200, sectionWindow.getGraphicsPanel().getHeight());
            g2d.setPaint(Color.WHITE);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            g2d.fill(legendPanel);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            g2d.setPaint(Color.LIGHT_GRAY);
            g2d.draw(legendPanel);

            //Draw legend items in panel
            int leftMargin = 20;
            int bottomMargin = 20;
            int markerWidth = 40;
            int verticalPos = 50;
            // Uses the same visibility filter and colour fallback as the grid drawing above, so
            // legend entries match the drawn lines. Rows start at y 50 and are 25 px apart.
            for (Grid2DDataObject grid : cs.getModelledProfiles().keySet()) {
                //Check visibility				
                if (!sectionWindow.isGridVisible(grid)) {
                    continue;
                }


                //Set Colour
                Color c = SessionWorkspace.getGraphicsSettings().getColour(grid);
                if (c == null) {
                    c = RockCodeLibrary.getColourByName(grid.getName());
                }
                g2d.setPaint(c);
                Line2D.Double line = new Line2D.Double(leftMargin, verticalPos, leftMargin + markerWidth, verticalPos);
                g2d.draw(line);


                //Now reset to black and draw in grid name
                g2d.setPaint(Color.BLACK);
                FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
                int labelWidth = fm.stringWidth(grid.getName());

                // The text baseline is 5 px below the marker line.
                g2d.drawString(grid.getName(), leftMargin + markerWidth + 10, verticalPos + 5);

                verticalPos += 25;

            }
        }


        //Draw any section interpolators
        int layeri = 0;
        if (SessionWorkspace.getGeologicalInterpolators() != null && !SessionWorkspace.getGeologicalInterpolators().isEmpty()) {
            //We have some geological layer interpolators 
            //Draw a line for each interpolator through the section.

            for (Interpolator interpolator : SessionWorkspace.getGeologicalInterpolators()) {
                //Colour of the interpolator's layer

                Color randomColour = SessionWorkspace.getRockColour(SessionWorkspace.getGeologicalInterpolatorLayerNames().get(layeri));

                //WZ Vertices where line intersects the surface
                if (interpolator != null) {

                    //coord to test against the interpolator
                    //Need to take equal sample intervals along the section line
                    List<Double> samplePointsW = calculateProfilePoints(cs, 200);
                    ArrayList<WZVertex> results = new ArrayList<WZVertex>();
                    for (Double w : samplePointsW) {
                        //Convert W distance to a maplineXY position
                        PointXY p = CoordinateConverter.convertMToMaplineXYCoords(w, CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine()));
                        // Every interpolator must also be a QueryableLayer, or this cast throws.
                        QueryableLayer ql = (QueryableLayer) interpolator;
                        double result = ql.getValueAt(p);
                        results.add(new WZVertex(w, result));
                    }


                    g2d.setPaint(Color.BLUE);
                    g2d.setStroke(new BasicStroke(3.0f));
                    GeneralPath gp = new GeneralPath();
                    boolean started = false;
                    for (WZVertex eachWZ : results) {
                        Point2D.Double p = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(), sectionWindow.getScope());
                        // The first sample starts the path and gets a triangle whose tip is at the
                        // point and whose 20 px base sits above it.
                        if (!started) {
                            gp.moveTo(p.getX(), p.getY());
                            //Draw a triangle symbol at the start of the line
                            GeneralPath symbol = new GeneralPath();
                            symbol.moveTo(p.getX(), p.getY());
                            symbol.lineTo(p.getX() - 10, p.getY() - 20);
                            symbol.lineTo(p.getX() + 10, p.getY() - 20);
                            symbol.closePath();
                            g2d.draw(symbol);
                            started = true;
                        } else {
                            gp.lineTo(p.getX(), p.getY());
                        }
                    }

                    //Draw the line in the layer colour
                    g2d.setColor(randomColour);
                    g2d.draw(gp);

                }
                layeri++;
            }
        }


        // Leaves the colour black for later drawing on this Graphics2D.
        g2d.setColor(Color.BLACK);
    }

    /**
     * eachCoord must be a Borehole. One DrawableBorehole is cached per borehole. wPos is used only
     * when it is created, and later calls only replace its template.
     */
    public void drawBorehole(Graphics2D g2d, PointXY eachCoord, double wPos) {
        g2d.setStroke(new BasicStroke(1f));
        Borehole boreholePosition=(Borehole)eachCoord;

        // The default template is kept unless the preferred name resolves to a template.
        Template t = SessionWorkspace.getDefaultTemplate();
        //Check if this particular borehole has a preferred template set
        if (boreholePosition.hasPreferredTemplate()) {
            Template preferred = SessionWorkspace.getTemplateByName(boreholePosition.getPreferredTemplateName());
            if (preferred != null) {
                t = preferred;
            }
        }

        //Determine whether this drawable borehole exists
        if (drawableBoreholes != null && drawableBoreholes.containsKey(boreholePosition)) {
            //Update its template
            drawableBoreholes.get(boreholePosition).setActiveTemplate(t);

        } else {
            DrawableBorehole db = new DrawableBorehole((Borehole) eachCoord, sectionWindow);
            db.setWPos(wPos);
            //Create the borehole renderers for each defined data set
            db.createBoreholeRendererInstances();
            if (drawableBoreholes == null) {
                drawableBoreholes = new HashMap<Borehole, DrawableBorehole>();
            }
            drawableBoreholes.put((Borehole) eachCoord, db);
        }

        //Draw the drawable borehole
        DrawableBorehole db = drawableBoreholes.get(boreholePosition);
        // Failures are caught and printed so one borehole cannot stop the rest of the section from
        // painting.
        try {
            db.drawBorehole(g2d);
        } catch (Exception e) {
            System.err.println("Problem rendering borehole in section");
            e.printStackTrace();
        }
    }

    /**
     * The layer must be a Phase, and its LABELS_VISIBLE attribute must be present. Labels are
     * drawn only for shapes that have a CSM_HANDLE.
     */
    public void drawCSMPhase(Graphics2D g2d, ProfileWindowLayer pwl) {
        Phase p = (Phase) pwl.getLayer();
        String labelSetting = p.getAuxiliaryAttributes().getAttributeValue("LABELS_VISIBLE");
        boolean showLabel = labelSetting.equalsIgnoreCase("true");
        drawShapeBlobs(g2d, pwl);
        if (cs.hasShapeLayers() && cs.getCSMLayer() != null) {
            //Have some shapes
            ProfileShapeLayer csmLayer = cs.getCSMLayer();
            //Check for polyshape structural features
            if (csmLayer.hasShapes()) {
                for (ShapeLine sLine : csmLayer.getShapes()) {
                    if(!isPhaseShapeVisible(sLine, pwl)) continue;
                    drawShapeLine(g2d, sLine, p);
                    //Now draw any label
                    if (showLabel && sLine.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE") != null) {
                        // The bounding box is seeded from the first vertex, and the label goes at
                        // its centre.
                        double maxW = sLine.getFirstVertex().getW();
                        double minW = sLine.getFirstVertex().getW();
                        double maxZ = sLine.getFirstVertex().getZ();
                        double minZ = sLine.getFirstVertex().getZ();
                        for (WZVertex wz : sLine.getVertices()) {
                            maxW = Math.max(wz.getW(), maxW);
                            minW = Math.min(wz.getW(), minW);
                            maxZ = Math.max(wz.getZ(), maxZ);
                            minZ = Math.min(wz.getZ(), minZ);
                        }
                        // This is the Z midpoint. Z from 10 to 30 gives 20.
                        double z = maxZ - Math.abs(maxZ - minZ) / 2;
                        WZVertex wz = new WZVertex(minW + (maxW - minW) / 2, z);
                        //Get the name of the phase/feature
                        String csmHandle = sLine.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
                        String csmLabel = csmHandle;
                        // The label is "handle - name" when the component is found, otherwise the
                        // handle alone.
                        ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
                        if (mc != null) {
                            csmLabel += " - " + mc.getName();
                        }
                        //Do some rendering
                        Font f = g2d.getFont();
                        Font bf = f.deriveFont(Font.BOLD);
                        g2d.setFont(bf);
                        int labelWidth = g2d.getFontMetrics().stringWidth(csmLabel);
                        Point2D.Double labelPos = PanelCoordinateTranslation.translatePanelWZToXY(wz, sectionWindow.getScaling(), sectionWindow.getScope());
                        //Move position left by half label length
                        Point2D.Double adjLabelPos = new Point2D.Double(labelPos.getX() - labelWidth / 2, labelPos.getY());
                        //Now draw white rectangle
                        Rectangle2D.Double labelBox = new Rectangle2D.Double(adjLabelPos.getX(), adjLabelPos.getY() - 7, labelWidth + 15, 15);
                        g2d.setPaint(Color.WHITE);
                        g2d.fill(labelBox);
                        //Now draw label
                        g2d.setPaint(Color.BLACK);
                        g2d.drawString(csmLabel, (int) adjLabelPos.getX() + 7, (int) adjLabelPos.getY() + 5);
                        g2d.setFont(f);
                    }
                }
            }

            //Can have primitives or polyshapes
            boolean activeLayer = false;
            if (csmLayer.hasPrimitiveShapes()) {
                //Draw a primitive structure
                for (PrimitiveShape ps : csmLayer.getPrimitiveShapes()) {
                    
                    if(!isPhaseShapeVisible(ps, pwl)) continue;
                    DrawablePrimitiveShape dps = getDrawablePrimitiveShape(ps);
                    if (dps == null) {
                        //Create
                        dps = new DrawablePrimitiveShape(ps);
                        createDrawablePrimitiveShape(dps);
                    }
                    
                    // Identity check that the active window layer is this phase.
                    if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == p) {
                        activeLayer = true;
                    }
                    // Identity check, so only the window's active primitive is flagged active.
                    if (getActivePrimitiveShape() == ps) {
                        dps.setActive(true);
                    } else {
                        dps.setActive(false);
                    }

                    dps.flagActiveLayer(activeLayer);
                    dps.drawPrimitiveShape(g2d, sectionWindow, showLabel);
                }
            }
        }
    }

    /**
     * The layer must be a ProfileShapeLayer. Shapes come from that layer, not from the section's
     * own shape layers.
     */
    public void drawShapes(Graphics2D g2d, ProfileWindowLayer pwl) {
        drawShapeBlobs(g2d, pwl);
        if (cs.hasShapeLayers() && cs.getShapeLayers() != null) {
            //Have some shapes
            ProfileShapeLayer psl = (ProfileShapeLayer) pwl.getLayer();

            //Check for polyshape structural features
            if (psl.hasShapes()) {
                for (ShapeLine sLine : psl.getShapes()) {
                    drawShapeLine(g2d, sLine, psl);

                    //Also draw any labels
                    drawShapeLabels(g2d, sLine);
                }
            }
            //Check for primitives in the shape layer
            if (psl.hasPrimitiveShapes()) {
                // Worked out once per layer and applied to every primitive in it.
                boolean activeLayer = false;
                if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() == psl) {
                    activeLayer = true;
                }
                //Draw each primitive shape to this layer
                for (PrimitiveShape ps : psl.getPrimitiveShapes()) {
                    //Get the drawable associated with this primitive
                    DrawablePrimitiveShape dps = getDrawablePrimitiveShape(ps);
                    if (dps == null) {
                        //Create then
                        dps = new DrawablePrimitiveShape(ps);
                        //Register as a DrawablePrimitive
                        createDrawablePrimitiveShape(dps);
                    }

                    if (getActivePrimitiveShape() == ps) {
                        dps.setActive(true);
                    } else {
                        dps.setActive(false);
                    }
                    dps.flagActiveLayer(activeLayer);
                    // Labels are always off for primitives drawn through this path.
                    dps.drawPrimitiveShapeProfile(psl, g2d, sectionWindow, false);
                }
            }
        }
    }

}
