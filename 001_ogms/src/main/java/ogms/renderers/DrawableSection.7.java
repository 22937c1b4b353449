package ogms.renderers;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.context.SessionWorkspace;
import ogms.intersections.IntersectingSection;
import ogms.intersections.IntersectingSectionLine;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.FaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.OutcropSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Draws the parts of one CrossSection in the panel coordinates of its SectionWindow: borehole
 * logs, filled unit polygons, line segments and snap symbols.
 */
public class DrawableSection implements ClockWatcher {

    private CrossSection cs = null;

    private SectionWindow sectionWindow = null;

    private BasicStroke normalLine = new BasicStroke(2);

    private ArrayList<IntersectingSection> intersectingSectionsList = null;

    private Image derrickImage = ResourceLoader.getInstance().getImage("derrick.gif");



    /**
     * Find the part of the borehole log that is on a 2D section line,
     * and label it.
     *
     * @param g2d
     * @param aBorehole
     *            the borehole to look for
     * @param wPos
     *            the w-position of the line that the borehole may be on.
     *
     */
    private void findAndPrintBorehole(Graphics2D g2d,
            Borehole aBorehole, double wPos) {

        if (aBorehole == null) {
            System.out.println("Borehole position is null");
            return;
        }

        /* Think of what the displayed borehole identifier will be */
        String bhIdentifier = "";
        // The identifier is chosen in this order: numeric id, alternate identifiers, name, then a
        // fixed placeholder.
        if (aBorehole.getIdentifier() > -1) {
            /* the borehole has a numeric identifier */
            bhIdentifier += (aBorehole.getIdentifier());
        } else if (aBorehole.getGeoObjectIdentifier().hasAlternateIdentifiers()) {
            /* the borehole has alternative identifiers */
            for (IdentityAttribute ia : aBorehole.getGeoObjectIdentifier()
                    .getAdditionalIdentityAttributes().values()) {
                // Alternate identifier values are joined with no separator, in the map's iteration
                // order.
                bhIdentifier += (ia.getValue());
            }
        } else if (aBorehole.getName() != null) {
            /* the borehole has a name */
            bhIdentifier = aBorehole.getName();
        } else {
            bhIdentifier = "UNKNOWN ID";
        }

        /*
         *  Normally the starting height of the borehole will be
         * retrieved from the given borehole object. If it is not set
         * (Double.MIN_VALUE) then another method of approximating
         * it needs to be used.
         */
        double collar = aBorehole.getStartHeight();
        // Set only when the collar height was read off the topographic profile. It is used later
        // to outline the intervals in red.
        boolean collarDerivedFromDTM = false;

        /*
         *  If the template forces the use of the DTM (mode 2), or the mode is
         * automatic (mode 1) and there is no collar, then find the intersection
         * point of the borehole on the topographic line, if available.
         */
        int collarHeightMode = SessionWorkspace.getDefaultTemplate().getCollarHeightMode();
        // Mode 2 always replaces a recorded collar with the profile height. Mode 1 does so only
        // when the collar is unset, and Double.MIN_VALUE is the unset marker.
        if ((collarHeightMode == 2) ||
                ((collarHeightMode == 1) &&
                (collar == Double.MIN_VALUE))) {
            // When there are no profile lines in mode 1 or 2, the collar is left unchanged. The
            // else branch below is not reached, so the collar can stay at Double.MIN_VALUE.
            if (cs.getProfile().getProfileLines() != null) {
                /*
                 * Surface profile is available
                 */

                WZVertex previousWZ = null, eachWZ = null;
                boolean positionDetected = false;

                for (ProfileLine eachPL : cs.getProfile().getProfileLines()) {

                    /* First, see if any of the zig-zags of the topography bracket the borehole */
                    for (int i = 1; i < eachPL.getVertices().size(); i++) {
                        eachWZ = eachPL.getVertices().get(i);
                        previousWZ = eachPL.getVertices().get(i - 1);

                        // The test is inclusive at both ends, and the first bracketing segment in
                        // the first matching profile line wins. If nothing brackets wPos, the
                        // collar keeps its previous value. In mode 1 that is still
                        // Double.MIN_VALUE, and the canvas-top fallback below is not applied.
                        if ((previousWZ.getW() <= wPos) && (eachWZ.getW() >= wPos)) {
                            // this segment of topography brackets the borehole, so take the height on it at wPos
                            Line2D.Double segment = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()),
                                    new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));

                            Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment, wPos);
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
        }

        // Otherwise, if there is no collar the top of the canvas for the section is assumed, whether visible or not
        else if (collar == Double.MIN_VALUE) {
            // The panel origin (0, 0) converts back to the w/z at the top-left of the canvas, and
            // its y gives the height used as the collar.
            Point2D.Double wzTMP = PanelCoordinateTranslation.translatePanelXYToWZ(
                    0,
                    0, 
                    sectionWindow.getScaling(),
                    sectionWindow.getScope());
            collar = wzTMP.getY();
        }

        // xFrom and xTo are vertical panel positions in pixels. The line runs from the top margin
        // down 10 pixels past the bottom of the z scope.
        int xFrom = (int) (sectionWindow.getScaling().getTopMargin() + sectionWindow.getScope().getZScope());
        xFrom = xFrom + 10;
        int xTo = (int) sectionWindow.getScaling().getTopMargin();

        /* Draw the line in px-space */
        Point2D vp1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(wPos, xTo),
                sectionWindow.getScaling(),
                sectionWindow.getScope());

        Line2D.Double vertLine = new Line2D.Double(vp1.getX(), xTo, vp1.getX(), xFrom);
        g2d.setColor(Color.BLUE);
        g2d.draw(vertLine);
        g2d.drawString(bhIdentifier, (int) vp1.getX() + 10, xTo - 10);
        g2d.drawImage(derrickImage, (int) vp1.getX() - 7, xTo - 24, null);

        /*
         * Draw each interval-based log as a column of interval boxes
         */
        if (aBorehole.getIntervalBasedLogs() != null && aBorehole.getIntervalBasedLogs().size() > 0) {
            int boreholeWidth = SessionWorkspace.getDefaultTemplate().getBoreholeWidth();
            int numLogs = aBorehole.getIntervalBasedLogs().size();
            double logLeftOffset = 0;
            if (numLogs > 1) {
                // This centres the group of log columns on the borehole. The first log starts
                // (numLogs - 1) half-widths to the left, and the division is integer, so a width
                // of 15 counts as 7 per half.
                logLeftOffset += ((numLogs - 1) * (boreholeWidth / 2)); 
            }

            for (IntervalBasedBoreholeLog log : aBorehole.getIntervalBasedLogs()) {

                g2d.setColor(Color.BLACK);

                if (log.getMarkers() != null) {

                    new WZVertex(wPos, collar);

                    /* Now draw the intervals from the top down */
                    for (BoreholeInterval eachPick : log.getMarkers()) {
                        // Interval tops and bases are depths below the collar. For example, a
                        // collar of 100 with a top of 5 and a base of 12 gives z values of 95 and
                        // 88.
                        WZVertex topWZ = new WZVertex(wPos, (collar - eachPick.getTop()));
                        WZVertex baseWZ = new WZVertex(wPos, (collar - eachPick.getBase()));

                        Point2D.Double topPos = PanelCoordinateTranslation.translatePanelWZToXY(topWZ,
                                sectionWindow.getScaling(),
                                sectionWindow.getScope());
                        Point2D.Double basePos = PanelCoordinateTranslation.translatePanelWZToXY(baseWZ,
                                sectionWindow.getScaling(),
                                sectionWindow.getScope());

                        Rectangle2D.Double intervalRect = new Rectangle2D.Double(topPos.getX() - (boreholeWidth/2) - logLeftOffset,
                                topPos.getY(),
                                boreholeWidth,
                                basePos.getY() - topPos.getY());

                        String intervalCodeValue = null;
                        // check to see whether Lithology or Lithostratigraphy is to be drawn
                        if (SessionWorkspace.isBoreholeShowLithostrat()) {
                            if (eachPick.getLithostrat() != null) {
                                intervalCodeValue = eachPick.getLithostrat().getValue();
                            }
                        } else {
                            if (eachPick.getLithology() != null) {
                                intervalCodeValue = eachPick.getLithology().getValue();
                            }
                        }
                        
                        /* fill with the colour of the rock code */
                        g2d.setColor(SessionWorkspace.getRockColour(intervalCodeValue));
                        if (sectionWindow.isColourFilled()){
                            g2d.fill(intervalRect);
                        }
                        
                        /* add a texture for the rock code */
                        if (sectionWindow.isOrnamentFilled()) {
                            RockCodeTexture tex = RockCodeLibrary.getTexture(intervalCodeValue);
                            if (tex != null) {
                                BufferedImage bi = tex.getTexture();
                                if (bi != null) {
                                    // The anchor rectangle starts at (0, 0) and has the image's
                                    // own size. This keeps the pattern tiled on the same grid for
                                    // every interval and polygon, so adjacent areas line up.
                                    TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                                    g2d.setPaint(tp);
                                    g2d.fill(intervalRect);
                                }
                            }
                        }

                        /* draw-out the interval */
                        g2d.setPaint(Color.BLACK);
                        // A red outline shows that the collar height was taken from the
                        // topographic profile and not from the borehole record.
                        if (collarDerivedFromDTM) {
                            g2d.setPaint(Color.RED);
                        }
                        g2d.draw(intervalRect);

                        /* Now add a label if borehole labels are required */
                        if (SessionWorkspace.boreholeLabelsRequired()) {
                            if (intervalCodeValue == null) {
                                intervalCodeValue = "?";
                            }
                            // The label sits 5 pixels right of the box and at its vertical middle.
                            // The +4 lowers the text baseline so the text looks centred.
                            g2d.drawString(intervalCodeValue, (int) (intervalRect.getMaxX() + 5), (int) ((intervalRect.getMinY() + ((intervalRect.getMaxY() - intervalRect.getMinY()) / 2)) + 4));
                        }
                    }
                }
                // Each log moves one borehole width to the right of the previous one. With 3 logs
                // and width 20, the offsets run 20, 0, -20, so the columns sit side by side and
                // the middle one is centred on the borehole.
                logLeftOffset = logLeftOffset - boreholeWidth - 0;
            }

        }
    }

     /**
     * Gather together all polygonal areas and draw them 
     */
    private HashMap<GeneralPath, Boolean> drawPolygons(Graphics2D g2d, List<PolygonWZ> listPolygons) {

        // For each drawn polygon, the returned map records whether its rock name is tagged in an
        // aquifer.
        HashMap<GeneralPath, Boolean> paths = new HashMap<>();
        
        for (PolygonWZ eachPol : listPolygons) {
            // Polygons that carry a shape are drawn whatever the unit visibility.
            if((eachPol.getShape()!= null) || (eachPol.getRockName() == "") || sectionWindow.isUnitVisible(eachPol.getRockName())) {
            
                Color origCol = g2d.getColor();
                GeneralPath gp = new GeneralPath();
                Point2D.Double previousPoint = null;
                for (WZVertex eachVertex : eachPol.getVertices()) {
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(eachVertex,
                        sectionWindow.getScaling(),
                        sectionWindow.getScope());

                    if (previousPoint == null) {
                        gp.moveTo(p1.x, p1.y);
                    } else {
                        gp.lineTo(p1.x, p1.y);
                    }

                    previousPoint = p1;
                }
                // Closing the path joins the last vertex back to the first, so the vertex list
                // need not repeat the first vertex.
                gp.closePath();
                boolean isTaggedInAquifer = CSMManager.isTaggedInAquifer(eachPol.getRockName());
                // GeneralPath keeps Object's identity equality, so every polygon gets its own
                // entry even when two outlines are the same.
                paths.put(gp, isTaggedInAquifer);
                
                ShapeLine shape = null;
                //fill polygon
                if (sectionWindow.isColourFilled()) {
                    Color c = null;
                    if(eachPol.getShape() != null){
                        shape = eachPol.getShape();
                        // A shape with no auxiliary attributes gets no colour fill, only the
                        // texture.
                        if(!shape.getAuxiliaryAttributes().isEmpty()){
                           c = shape.getFillColour();
                           if((c == null) && (CSMManager.isCSMObject(shape))) {
                                // When the shape sets no fill colour of its own, the site model
                                // supplies the phase's default colour.
                                Phase p = CSMManager.getSite().findPhaseForModelComponent(CSMManager.getCSMObject(shape));
                                c = p.getDefaultFillColour(shape);
                           } 
                           if(c != null){
                                // The alpha channel comes from the shape's fill transparency.
                                // java.awt.Color requires it to be in the range 0 to 255 and
                                // throws IllegalArgumentException outside it.
                                g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), shape.getFillTransparency())); 
                                g2d.fill(gp);
                           }
                        }
                    } else {
                       g2d.setPaint(SessionWorkspace.getRockColour(eachPol.getRockName()));
                       g2d.fill(gp);
                    }
                    // The colour in place before the fill is restored. A texture fill below
                    // changes the paint again.
                    g2d.setColor(origCol);
                }  
                
                //fill with texture
                if (sectionWindow.isOrnamentFilled()) {
                    RockCodeTexture tex = RockCodeLibrary.getTexture(eachPol.getRockName());
                    if (tex != null) {
                        BufferedImage bi = tex.getTexture();
                        if (bi != null) {
                            TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
                            g2d.setPaint(tp);
                            g2d.fill(gp);
                        }
                    }
                }
            }
        }
        return paths;
    }


    /**
     * Uses the scaling and scoping requirements to draw the section lines.
     *
     * @param g2d   
     * @param col
     * @param prevWZ
     * @param currWZ
     * @param line
     * @param activeLine
     * @param dtm
     * @return 
     */
    @SuppressWarnings("empty-statement")
    private List<Ellipse2D> drawSectionLine(Graphics2D g2d,
            Color col,
            WZVertex prevWZ,
            WZVertex currWZ,
            LineInSection line,
            boolean activeLine,
            boolean dtm) {

        Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(prevWZ,
                sectionWindow.getScaling(),
                sectionWindow.getScope());

        Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(currWZ,
                sectionWindow.getScaling(),
                sectionWindow.getScope());

        g2d.setColor(col);
        // The active line is always drawn in black, whatever colour was passed in.
        if (activeLine) {
            g2d.setColor(Color.BLACK);
        }
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
        g2d.setStroke(normalLine);

        // dots at both ends of the segment
        List<Ellipse2D> dots = new ArrayList<Ellipse2D>();
        // These are 8-pixel circles centred on the two segment ends. They are returned to the
        // caller, not drawn here.
        dots.add(new Ellipse2D.Double(p1.x - 4, p1.y - 4, 8, 8));
        dots.add(new Ellipse2D.Double(p2.x - 4, p2.y - 4, 8, 8));

        g2d.setColor(Color.red);

        return dots;
    }

    /**
     * Draw all the defined snap dots for everything that is connected to everything else
     */
    private void drawSnapDots(final Graphics2D g2d) {

        /* Get all the line objects for this section */
        List<LineInSection> linesAndProfiles = cs.getAllLineworkInSection();

        for (LineInSection line : linesAndProfiles) {
            for (WZVertex wzv : line.getVertices()) {
                drawSnapDot(g2d, wzv, line);
            }
        }
    }

    /**
     * Draw the individual snap dot.
     * @param g2d
     * @param wzv
     * @param line
     */
    private void drawSnapDot(final Graphics2D g2d, final WZVertex wzv, final LineInSection line) {

        java.awt.Shape snapDot;

        // Only snapped vertices get a symbol. The crossing-section dots further down are drawn
        // whether or not the vertex is snapped.
        if (wzv.isSnapped()) {

            /* now work out snap symbology and draw it */
            Point2D.Double vp2 = null;
            vp2 = PanelCoordinateTranslation.translatePanelWZToXY(wzv,
                    sectionWindow.getScaling(),
                    sectionWindow.getScope());

            // The caller's stroke is saved here and restored once the dot is drawn.
            Stroke origStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1));

            double size = 12.0;
            boolean fill = false;   // default - no fill for snap dots 

            // End nodes that are not snapped to a crossing section get a smaller 8-pixel filled
            // dot. All other snapped nodes keep the 12-pixel outline.
            if ((!wzv.isSnappedToCrossingSection())
                    && ((line.isFirstNode(wzv)) || (line.isLastNode(wzv)))) {
                size = 8.0;
                fill = true;
            }

            /* default fallback shape for this vertex circular */
            snapDot = new Ellipse2D.Double(vp2.x - (size / 2), vp2.y - (size / 2),
                    size, size);

            Color c = null;

            // Adapt snappable dot for correlation lines as interval definitions only
            if (wzv.isJoinedToCorrelationLine()) {

                fill = true; // fill the correlation line dots with the probable unit colour

                String s = wzv.getSnappedObjectName();
                c = SessionWorkspace.getRockColour(s);

                size = 10.0;

                // Arc angles run anticlockwise from three o'clock. Starting at 90 degrees and
                // sweeping 180 fills the left half, and starting at 270 fills the right half. Any
                // node that is not first, including the last node, gets the right half.
                if (line.isFirstNode(wzv)) {

                    /* left hand part of a circle */
                    snapDot = new Arc2D.Double(
                            (vp2.x - (size / 2)),
                            (vp2.y - (size / 2)),
                            size, size, 90, 180, Arc2D.PIE);
                } else {
                    /* right hand part of a circle */
                    snapDot = new Arc2D.Double(
                            (vp2.x - (size / 2)),
                            (vp2.y - (size / 2)),
                            size, size, 270, 180, Arc2D.PIE);
                }
            }

            // These branches are tested in order, and only the first match sets the colour. An
            // outcrop snap therefore wins over a fault snap, and a section extent with a rock code
            // wins over a fault.
            if (wzv.isSnappedToOutcrop()) {

                if (((OutcropSnapObject) wzv.getSnappedObject()).isSnappedToCropline()) {

                    if (line instanceof CorrelationLine) {
                        String s = ((CorrelationLine) line).getRockCode();
                        c = SessionWorkspace.getRockColour(s);
                        this.drawCropSymbols(g2d, s, wzv, true);

                    } else {
                        c = Color.GREEN;
                    }
                } else {
                    c = Color.GREEN;
                }
            }
            else if (wzv.isSnappedToYFault()) {

                if (((FaultFaultSnapObject) wzv.getSnappedObject()).getRockCode() != null) {

                    String s = ((FaultFaultSnapObject) wzv.getSnappedObject()).getRockCode();
                    c = SessionWorkspace.getRockColour(s);

                } else {
                    c = Color.BLUE;
                }
            } 
            else if (wzv.isSnappedToSectionExtent()
                    && ((SectionExtentSnapObject) wzv.getSnappedObject()).getRockCode() != null) {
                if (((SectionExtentSnapObject) wzv.getSnappedObject()).getRockCode() != null) {

                    String s = ((SectionExtentSnapObject) wzv.getSnappedObject()).getRockCode();
                    c = SessionWorkspace.getRockColour(s);

                }
            } 
            else if (wzv.isSnappedToFault()) {

                if (((FaultSnapObject) wzv.getSnappedObject()).isSnappedToCropline()) {

                    /* The fault snap dot is connected to the cropline that is rooted in it */
                    if (line instanceof CorrelationLine) {
                        String s = ((CorrelationLine) line).getRockCode();
                        c = SessionWorkspace.getRockColour(s);
                        this.drawCropSymbols(g2d, s, wzv, true);

                    }
                }
                // Every fault-snapped dot ends with red as its fill colour, including after the
                // cropline branch above has run.
                c = Color.RED;
            } else if (wzv.isSnappedToSectionExtent()) {
                c = Color.BLACK;
            } else if (wzv.isSubdivisionMarker()) {
                c = Color.GRAY;
            } // if snapped to correlation line
            else if (wzv.isSnappedToCorrelationLine()) {

                String s = wzv.getSnappedObjectName();
                c = SessionWorkspace.getRockColour(s);

                if (((CorrelationLineSnapObject) wzv.getSnappedObject()).isSnappedToCropline()) {
                    if ((line instanceof CorrelationLine) && ((line.isFirstNode(wzv))
                            || (line.isLastNode(wzv)))) {
                        s = ((CorrelationLine) line).getRockCode();
                        SessionWorkspace.getRockColour(s);
                        this.drawCropSymbols(g2d, s, wzv, true);

                    }
                }
            }

            if (snapDot != null) {

                // use a filled dot with the colour of the unit at its base
                if ((c != null) && (fill)) {
                    g2d.setPaint(c);
                    g2d.fill(snapDot);
                }

                // outline the snap dot
                g2d.setPaint(Color.BLACK);
                g2d.draw(snapDot);
            }
            g2d.setStroke(origStroke);

            /* Now highlight a major event - use just a simple tick line to show
                unconformity
             */
            if (wzv.isSnappedAndUnconformityCompatible()) {

                // This relies on the snapped object being a DiscontinuityRepresentation whenever
                // it is unconformity-compatible. Any other type fails with a ClassCastException.
                DiscontinuityRepresentation cso = (DiscontinuityRepresentation) wzv.getSnappedObject();
                Unconformity uc = (Unconformity) cso.getDiscontinuityRepresentation();

                /* Also see if an attribute is set for the unconformity name */
                AuxiliaryAttribute ucAttr = wzv.getSnappedObject().getAuxiliaryAttributes().getAuxiliaryAttribute("UNCONFORMITY_NAME");

                String ucName = null;
                // The name comes from the Unconformity object when there is one. Otherwise it
                // comes from the UNCONFORMITY_NAME attribute, and the label is then marked as
                // missing its object. With neither, nothing is drawn.
                boolean ucObjectMissing = true;
                if (uc != null) {
                    ucName = uc.getName();
                    ucObjectMissing = false;
                } else {
                    if (ucAttr != null) {
                        ucName = ucAttr.getValue();
                    }
                }

                if (ucName != null) {

                    g2d.setPaint(Color.RED);

                    /* Draw simple strike across the section */
                    Line2D.Double ucStrike = new Line2D.Double(vp2.x - size, vp2.y, vp2.x + size, vp2.y);
                    g2d.draw(ucStrike);

                    g2d.setPaint(Color.BLACK);
                    String label = "UC - " + ucName;
                    if (ucObjectMissing) {
                        label += " [OBJECT MISSING]";
                    }
                    g2d.drawString(label, (int) (vp2.x - 10), (int) (vp2.y - 10));
                }
            }

        }

        // Optionally draw the dots where intersecting sections cross this one
        if (sectionWindow.isShowSnaps()) {

            List<Ellipse2D.Double> dotsToDraw = new ArrayList<Ellipse2D.Double>();
            List<Color> dotColours = new ArrayList<Color>();

            // intersectingSectionsList must be set before snaps are shown, because it is iterated
            // without a null check.
            for (IntersectingSection eachIS : intersectingSectionsList) {
                for (IntersectingSectionLine eachISL : eachIS.getIntersectingLines()) {

                    // Each crossing line is placed at the w-position of the intersecting section
                    // and the z of the crossing line.
                    Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(eachIS.getWPos(),
                            eachISL.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());

                    if (eachISL.isCorrelationLine()) {
                        dotColours.add(SessionWorkspace.getRockColour(eachISL.getIntersectingCorrelationLine().getRockCode()));
                    } else {
                        if (eachISL.isFaultStick()) {
                            dotColours.add(Color.RED);
                        }
                    }

                    Ellipse2D.Double dot = new Ellipse2D.Double(p1.x - 4, p1.y - 4, 8, 8);
                    dotsToDraw.add(dot);
                }

            }

            System.out.println("Drawing " + dotsToDraw.size() + " dots...");

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setStroke(new BasicStroke(1));

            int i = 0;
            for (Ellipse2D.Double dot : dotsToDraw) {

                g2d.setPaint(dotColours.get(i));
                g2d.fill(dot);
                g2d.setPaint(Color.BLACK);
                g2d.draw(dot);
                i++;
            }
        }

    }
}
