/*
 * Renders one MapShape onto a map window panel and supports interactive editing of its vertices.
 * draw converts each vertex with PanelCoordinateTranslation, using the scope and scaling taken
 * from the window at construction, and builds one GeneralPath. It fills that path when the first
 * and last vertex coincide, then applies stroke and colour choices in a fixed order in which later
 * settings win. The editing methods share the activeNode set through setActiveNode:
 * moveActiveNode, findAndJoinLine and deleteNode read it, and insertNode relies on the segment
 * recorded by an earlier successful checkIfLineSegmentWithinToleranceDistance. Vertex objects are
 * changed in place, so edits are seen by anything else holding the same MapShape.
 */
package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Map object wrapping a single MapShape, with its selection state (active shape, active node,
 * active layer) and an optional settings button drawn beside the active shape.
 */
public class DrawableMapShape extends MapObject {
    /**
     * Formats vertex angles to one decimal place, e.g. 134.567 becomes "134.6".
     */
    private static DecimalFormat oneDPFormat = new DecimalFormat("0.0");
    
    private MapShape shape;
    private MapScope scope;
    private MapScaling scaling;
    private MapWindow controllingWindow;
    private MapShapeLayer mapShapeLayer;
    /**
     * True while this shape is the one being edited; it turns on green vertex dots, the black
     * overlay outline and the settings button.
     */
    private boolean active = false;
    /**
     * Vertex of the shape that editing methods act on; null when no node is selected, and
     * setActive(false) resets it to null.
     */
    private PointXY activeNode = null;
    /**
     * Set by flagActiveLayer; when true, vertex dots are drawn in orange even if the shape itself
     * is not active.
     */
    private boolean activeLayer;
    /**
     * Panel-space segment nearest the last hit found by checkIfLineSegmentWithinToleranceDistance,
     * stored with x1 <= x2; null until a hit, and insertNode needs it set.
     */
    private Line2D.Double closestLineSegmentToMouseClick = null;
    /**
     * Snap distance in screen pixels; calculateRealDistanceTolerance turns it into map units so
     * snapping feels the same at every zoom.
     */
    private static int pixelTolerance = 4;
    private AffineTransform tx = new AffineTransform();
    private double lastKnownAngle;
    /**
     * Panel-space rounded rectangle for the settings button; null means no button is drawn or
     * hit-tested.
     */
    private RoundRectangle2D.Double settingsButton;
    
    /**
     * Keeps the window's scope and scaling objects for every panel/map coordinate conversion made
     * by this shape.
     */
    public DrawableMapShape (MapShape shape, MapWindow w) {
        this.shape = shape;
        this.scope = w.getScope();
        this.scaling = w.getScaling();
        this.controllingWindow = w;
    }

    /**
     * Draws with no layer appearance, so the label, colour-field, default-colour, line-weight and
     * Phase settings are all skipped.
     */
    public void draw(Graphics2D g2d, double[] visibleExtent) {
        draw(null, g2d, visibleExtent);
    }
    
    /**
     * Paint order: build path and vertex dots, optional fill, then outline colour and stroke
     * chosen from rock code, site-boundary tag, appearance attributes, Phase defaults and finally
     * the shape's own style. After that come the closing segment, the active overlay, the vertex
     * dots with labels and the settings button. The stroke, paint and hints left on g2d carry over
     * to whatever the caller draws next.
     */
    public void draw(WindowLayer appearance, Graphics2D g2d, double[] visibleExtent) {
        
        List<Ellipse2D> dots = new ArrayList<>();
        Color colour = Color.BLACK;
        boolean shapeRequired = true;
        
        // A null or empty vertex list draws nothing at all, not even dots or the settings button.
        if (shape.getVertices()!=null && shape.getVertices().size()>0) {
            
        boolean isPolygon = false;
        // The shape counts as a polygon only when its first and last vertex have exactly equal X
        // and Y; only then is the fill applied.
        if (shape.getVertices().get(0).getX()==shape.getVertices().get(shape.getNumVertices() - 1).getX()
                && shape.getVertices().get(0).getY() == shape.getVertices().get(shape.getNumVertices() - 1).getY()) {
            isPolygon = true;
        }

        GeneralPath gp = null;
        
        if (shapeRequired) {

            boolean begun = false;
            gp = new GeneralPath();
            // Even-odd winding makes self-overlapping parts of a closed outline alternate between
            // filled and unfilled.
            gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);
            for (PointXY eachXY : shape.getVertices()) {

                Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);

                if (!begun) {
                    begun = true;
                    gp.moveTo(p.x, p.y);
                } else {
                    gp.lineTo(p.x, p.y);
                }

                // Each vertex gets an 8x8 dot centred on it; the first node gets a slightly larger
                // 9x9 dot so the start of the line stands out.
                Ellipse2D.Double dot = new Ellipse2D.Double(p.x - 4, p.y - 4, 8, 8);
                if (shape.isFirstNode(eachXY)) {
                    dot = new Ellipse2D.Double(p.x - 5, p.y - 5, 9, 9);
                }

                dots.add(dot);

                // While a node is selected, every interior vertex is labelled with its angle.
                // Endpoints are skipped because they lack a neighbour on one side.
                if (activeNode != null) {
                    if (!shape.isFirstNode(eachXY) && !shape.isLastNode(eachXY)) {
                        PointXY pxyFore = shape.getPreviousNode(eachXY);
                        PointXY pxyAft = shape.getNextNode(eachXY);

                        Point2D.Double pFore = new Point2D.Double(pxyFore.getX(), pxyFore.getY());
                        Point2D.Double pAngle = new Point2D.Double(eachXY.getX(), eachXY.getY());
                        Point2D.Double pAft = new Point2D.Double(pxyAft.getX(), pxyAft.getY());
                        // The angle is computed from map coordinates, not panel coordinates, so it
                        // does not depend on the current zoom.
                        double angle = PointLineUtils.angleBetweenTwoConnectedLinesInDegrees(new Line2D.Double(pFore, pAngle), pAft);
                        
                        double angleNormalized = angle;
                        
                        Point2D.Double anglePt = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
                        
                        // The label is offset 5 pixels right and 5 up from the vertex so it does
                        // not sit on the dot.
                        g2d.drawString(oneDPFormat.format(angleNormalized), (int)anglePt.getX()+5, (int)anglePt.getY()-5);
                    }
                }
            }

            //Set transparent fill colour
            Color c = Color.black;
            // Only shapes carrying auxiliary attributes are filled. The colour comes from the
            // shape, or else from the Phase layer's default for CSM objects.
            if (shape.getAuxiliaryAttributes().isEmpty() == false) {
                //draw fills for layers that have attributed polygons
                c = shape.getFillColour();
                if (c == null) {
                    //check for a CSM object, and request a default tinting
                    if (appearance != null && appearance.getLayer() instanceof Phase
                            && CSMManager.isCSMObject(shape)) {
                        c = ((Phase) appearance.getLayer()).getDefaultFillColour(shape);
                    }
                }
                if (c != null) {
                    // getFillTransparency is used as the alpha channel; the Color constructor
                    // throws IllegalArgumentException if it lies outside 0 to 255.
                    g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), shape.getFillTransparency()));
                    if (isPolygon) {
                        g2d.fill(gp);
                    }
                }
            }

        } //if shapeRequired

            // The FAULT rock code, compared without case, is drawn red; other rock codes use the
            // workspace rock colour. For an active shape only the local colour is set here.
            if (active) {
                colour = Color.BLACK;
            } else if (shape.getRockCode() != null) {
                if (shape.getRockCode().equalsIgnoreCase("FAULT")) {
                    g2d.setColor(Color.RED);
                } else {
                    colour = SessionWorkspace.getRockColour(shape.getRockCode());
                    g2d.setColor(colour);
                }
            }

            //If the attributes indicate this is the site boundary layer then make it thick
            boolean isSiteBoundary = false;
            // Site-boundary shapes get a 3-pixel stroke here and a red colour further down. The
            // later Phase line colour and the shape's own colour can still replace that red paint.
            if (SpecialistCodeBroker.isTaggedWith(shape, SpecialistCodeBroker.SITE_BOUNDARY)) {
                //super bold line stroke
                isSiteBoundary = true;
                g2d.setStroke(new BasicStroke(3));
            } else {
                //thin line stroke
                g2d.setStroke(new BasicStroke(1));
            }

            if (shapeRequired) {
                // CSM shapes start black, and CSM arrows start in their own colour, before the
                // appearance-based paint below is applied.
                if (CSMManager.isCSMObject(shape) && shape.isArrow()==false) g2d.setPaint(Color.BLACK);
                else if (CSMManager.isCSMObject(shape) && shape.isArrow()==true) g2d.setPaint(shape.getColour());

                //check appearance information for drawing properties
                String labelVal = "";
                if (appearance != null) {
                    // LABEL_FIELD names a shape attribute whose value becomes the label. The code
                    // treats an empty string as "not set".
                    String labelField = appearance.getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
                    if (labelField.length() > 0) {
                        labelVal = shape.getAuxiliaryAttributes().getAttributeValue(labelField);
                    }
                }
                Color defaultColour = Color.BLACK;
                if (appearance != null) {
                    // COLOUR_FIELD names a shape attribute whose value is looked up as a rock
                    // colour; a LIGHT_GRAY result is treated as no match and leaves black.
                    String colval = appearance.getAuxiliaryAttributes().getAttributeValue("COLOUR_FIELD");
                    if (colval.length() > 0) {
                        Color rgb = SessionWorkspace.getRockColour(shape.getAttributeValue(colval));
                        if (rgb != null && !rgb.equals(Color.LIGHT_GRAY)) {
                            defaultColour = rgb;
                        }
                    }
                    // Identity check: true only while defaultColour still holds the Color.BLACK
                    // constant, i.e. no colour-field match replaced it.
                    if (defaultColour == Color.BLACK) {
                        //try to get some default colour from the layer appearance
                        String rgb = appearance.getAuxiliaryAttributes().getAttributeValue("DEFAULT_COLOUR");
                        if (rgb.length() > 0) {
                            String[] rgbVals = rgb.split(",");
                            int r = Integer.valueOf(rgbVals[0]);
                            int g = Integer.valueOf(rgbVals[1]);
                            int b = Integer.valueOf(rgbVals[2]);
                            defaultColour = new Color(r, g, b);

                        }
                    }
                }

                //check the interpretation information to see if there is a colour association
                
                if (defaultColour != null) {
                    // defaultColour starts as BLACK and is only ever replaced by non-null colours,
                    // so this always runs and replaces the CSM paint chosen above.
                    g2d.setPaint(defaultColour);
                }
                // The label value is also tried as a colour name; LIGHT_GRAY is the library's
                // "unknown" result and leaves the paint unchanged.
                if (labelVal.length() > 0) {
                    Color c = RockCodeLibrary.getColourByName(labelVal);
                    if (!c.equals(Color.LIGHT_GRAY)) {
                        g2d.setColor(c);
                    }
                }

                if (isSiteBoundary) {
                    g2d.setColor(Color.RED);
                }

                // lwi stays 1 unless LINE_WEIGHT parses; it is also the tick width passed to
                // drawSideTicks.
                String lw = "";
                Integer lwi = 1;
                if (appearance != null) {
                    lw = appearance.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
                }
                if (lw.length() > 0) {
                    try {
                        // Clamped to 1..10, e.g. "15" becomes 10 and "0" becomes 1, so the range
                        // check below always passes. A non-integer prints a message and leaves lwi
                        // at 1 and the stroke as it was.
                        lwi = Integer.valueOf(lw);
                        lwi = Math.max(1, lwi);
                        lwi = Math.min(10, lwi);
                        if (lwi > 0 && lwi <= 10) {
                            g2d.setStroke(new BasicStroke(lwi));
                        }
                    } catch (Exception e) {
                        System.err.println("Line weight must be an integer");
                    }
                }

                //check for a CSM object, and request a possible different additional line colour
                if (CSMManager.isCSMObject(shape) && appearance != null && appearance.getLayer() instanceof Phase) {
                    Color c = ((Phase) appearance.getLayer()).getDefaultLineColour(shape);
                    if (c != null) {
                        g2d.setPaint(c);
                    }

                    Stroke s = ((Phase) appearance.getLayer()).getDefaultLineStroke(shape);
                    if (s != null) {
                        g2d.setStroke(s);
                    }
                }

                //check for specific line colour
                if (shape.getColour() != null) {
                    g2d.setPaint(shape.getColour());
                }
                Stroke s = StyleUtilities.getStroke(shape);
                if (s != null) {
                    g2d.setStroke(s);
                }

                // setRenderingHints replaces the whole hint set. Antialiasing is on only for the
                // outline and is switched off again before the dots and text.
                RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHints(rh);

                // The outline is skipped only for a closed shape with zero line weight and a fill
                // colour, which gives a fill-only style.
                if (!isPolygon || StyleUtilities.getLineWeight(shape) != 0 || shape.getFillColour() == null) {
                    g2d.draw(gp);
                    //Draw side indicator if set
                    drawSideTicks(g2d, lwi);
                }

                // closePath adds the last-to-first segment for MapShapePolygon shapes, or while
                // the active shape is edited with the polygon tool. This second draw runs even
                // when the outline above was skipped.
                if (shape instanceof MapShapePolygon //if shape is MapShapePolygon class.
                        || (active && controllingWindow.getMapDrawingModes().polygonTool())) {
                    //_ we need to draw the line from last coordinate to the first one
                    gp.closePath();
                    g2d.draw(gp);
                }

                // Back to a 1-pixel stroke so the active overlay and the dots are not drawn with
                // the styled weight.
                g2d.setStroke(new BasicStroke(1));
                rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                g2d.setRenderingHints(rh);

                // The active shape's path is drawn again in thin black over its styling, then the
                // earlier paint is restored.
                if (active) {
                    Paint p = g2d.getPaint();

                    g2d.setPaint(Color.BLACK);
                    g2d.draw(gp);

                    g2d.setPaint(p);
                }
            }

            // Dots are drawn only for the active shape or for shapes in the active layer. Green
            // for the active shape is set after orange, so it wins when both apply.
            if (active || isActiveLayer()) {
                for (Ellipse2D dot : dots) {
                    if (isActiveLayer()) {
                        g2d.setColor(Color.ORANGE);
                    }
                    if (active) {
                        g2d.setColor(Color.GREEN);
                    }
                    g2d.fill(dot);
                    g2d.setColor(Color.BLACK);
                    g2d.draw(dot);

                    // The label is drawn above every vertex dot, so a labelled shape repeats its
                    // label at each vertex.
                    String labelVal = "";
                    if (appearance != null) {
                        String labelField = appearance.getAuxiliaryAttributes().getAttributeValue("LABEL_FIELD");
                        if (labelField.length() > 0) {
                            labelVal = shape.getAuxiliaryAttributes().getAttributeValue(labelField);
                        }
                    }
                    if (labelVal.length() > 0) {
                        g2d.drawString(labelVal, (int) dot.getX(), (int) dot.getY() - 5);
                    }
                }
                
                //Draw the settings button, if defined
                if (active && settingsButton!=null) {
                    // The icon is fetched through ResourceLoader on each draw and centred in the
                    // 24x24 button.
                    Image settingsIcon = ResourceLoader.getInstance().getImage("style.gif");
                    int settingsIconW = settingsIcon.getWidth(null);
                    int settingsIconH = settingsIcon.getHeight(null);
                    
                    Composite currentComposite = g2d.getComposite();
                    // The composite is forced to fully opaque so the button is not tinted by a
                    // caller's transparency, and it is restored afterwards.
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                    g2d.setPaint(Color.WHITE);
                    
                    g2d.fill(settingsButton);
                    g2d.drawImage(settingsIcon, (int)(settingsButton.getCenterX() - settingsIconW/2), (int)(settingsButton.getCenterY() - settingsIconH/2),
                            settingsIconW, settingsIconH, null);
                    g2d.setPaint(Color.BLACK);
                    g2d.draw(settingsButton);
                    
                    g2d.setComposite(currentComposite);
                }
                
            }
        }
    }

    /**
     * Returns a new list holding the same vertex objects; changing an element changes the shape. A
     * null vertex list gives an empty list.
     */
    public List<PointXY> getCoordinates() {
        List<PointXY> coords = new ArrayList<>();
        if (shape.getVertices() != null) {
            for (PointXY eachXY : shape.getVertices()) {
                coords.add(eachXY);
            }
            return coords;
        } else {
            return coords;
        }
    }

    /**
     * Deactivating also drops the selected node, so angle labels stop appearing and node edits
     * have nothing to act on.
     */
    public void setActive(boolean b) {
        active = b;
        if (b == false) {
            activeNode = null;
        }
    }

    public void setActiveNode(PointXY xy) {
        activeNode = xy;
    }

    public PointXY getActiveNode() {
        return activeNode;
    }

    /**
     * Moves activeNode to the mouse position (activeNode must be non-null and belong to the
     * shape). It may drag neighbours when smoothing is on, and keeps the line's ends joined or
     * snaps them together. Returns true only when an endpoint snaps onto the other end within the
     * pixel tolerance.
     */
    public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints) {
        Point2D.Double newBNGPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, scope, scaling);

        // Copy of the node's position before the move, needed because activeNode itself is changed
        // below.
        PointXY oldVertex = new Coord(activeNode.getX(), activeNode.getY());

        PointXY otherEndOriginal = null;

        //check if we are moving the first or last node - see if constraints are honoured
        if (shape.isFirstNode(activeNode) || shape.isLastNode(activeNode)) {
            // For the first node the opposite end is the last coordinate; otherwise it is the
            // first.
            PointXY otherEnd = shape.getFirstCoordinate();
            if (shape.isFirstNode(activeNode)) {
                otherEnd = shape.getLastCoordinate();
            }
            //remember where the other end was before the move
            otherEndOriginal = new Coord(otherEnd.getX(), otherEnd.getY());

        }
        //set deltaX and deltaY
        double deltaX = newBNGPos.getX() - oldVertex.getX();
        // deltaZ holds the change in Y.
        double deltaZ = newBNGPos.getY() - oldVertex.getY();

        activeNode.setX(newBNGPos.x);
        activeNode.setY(newBNGPos.y);

        int vi = shape.indexOfVertex(activeNode);
        int influence = SessionWorkspace.getSmoothingInfluence();
        boolean doSmoothing = SessionWorkspace.isLineSmoothingOn();

        // Smoothing shifts up to influence neighbours on each side by a falling share of the move.
        // Example: influence 3, move dx 9 gives an increment of 3; the nearest neighbours move 9,
        // the next 6 and the next 3. The loops also stop at the list ends.
        if (doSmoothing && influence > 0) {

            double xIncrement = deltaX / (double) influence;
            double yIncrement = deltaZ / (double) influence;

            //smooth by influencing neighbouring points
            //backwards from here
            if (!shape.isFirstNode(activeNode)) {
                int influenceCountdown = influence;
                int affectedNodeCount = 0;
                for (int i = vi - 1; i >= 0; i--) {

                    affectedNodeCount++;
                    double influenceOffset = (double) influenceCountdown--;
                    // Vertices are cast to Coord, so the vertex list must hold Coord objects here.
                    Coord vrtx = (Coord) shape.getVertices().get(i);
                    vrtx.setX(vrtx.getX() + (influenceOffset * xIncrement));
                    vrtx.setY(vrtx.getY() + (influenceOffset * yIncrement));

                    if (affectedNodeCount >= influence) {
                        break;
                    }
                }

            }

            //forwards from here
            if (!shape.isLastNode(activeNode)) {
                int influenceCountdown = influence;
                int affectedNodeCount = 0;
                for (int i = vi + 1; i < shape.getVertices().size(); i++) {

                    double influenceOffset = (double) influenceCountdown--;
                    affectedNodeCount++;
                    Coord vrtx = (Coord) shape.getVertices().get(i);
                    vrtx.setX(vrtx.getX() + (influenceOffset * xIncrement));
                    vrtx.setY(vrtx.getY() + (influenceOffset * yIncrement));

                    if (affectedNodeCount >= influence) {
                        break;
                    }
                }
            }
        }

        //check if we are moving the first or last node - see if constraints are honoured
        if (shape.isFirstNode(activeNode) || shape.isLastNode(activeNode)) {

            //check both the activenode and the other end - if we are currently moving the other end, we are less interested in those constraints
            PointXY otherEnd = shape.getFirstCoordinate();

            if (shape.isFirstNode(activeNode)) {
                otherEnd = shape.getLastCoordinate();
            }

            //if the other end isn't being moved
            if (otherEndOriginal == null || (oldVertex.getX() != otherEndOriginal.getX() || oldVertex.getY() != otherEndOriginal.getY())) {

                if (shape.isFirstNode(activeNode)) {
                    otherEnd = (PointXY) shape.getVertices().get(shape.getVertices().size() - 1);
                }

                double deltaXEnds = Math.abs(activeNode.getX() - otherEnd.getX());
                double deltaYEnds = Math.abs(activeNode.getY() - otherEnd.getY());
                // Snapping uses a square box: both |dx| and |dy| must be under the 4-pixel
                // tolerance converted to map units.
                double realTolerance = scaling.calculateRealDistanceTolerance(pixelTolerance);

                if (deltaXEnds < realTolerance && deltaYEnds < realTolerance) {
                    activeNode.setX(otherEnd.getX());
                    activeNode.setY(otherEnd.getY());
                    return true;
                }
            } else {
                otherEnd.setX(activeNode.getX());
                otherEnd.setY(activeNode.getY());
            }
        }
        return false;
    }

    /**
     * When the selected endpoint lies within tolerance of another shape's last or first coordinate
     * in the active layer's parent layer, joins the two. This shape's vertices are copied into
     * that shape, the duplicated active node is removed there, and unset attributes are filled in.
     * Only the first match is joined, and this shape itself is not removed here.
     */
    public boolean findAndJoinLine(int mousePositionX, int mousePositionY, DrawableMapShapeLayer activeLayer) {
        
        MapShapeLayer msl =  activeLayer.getParentLayer();
        //find the line that is close enough to the end of this line (if this line has active node)
        if (shape.isFirstNode(activeNode) || shape.isLastNode(activeNode)) {
            //look for nearby lines - this will match both ends of the other lines 
            //as we know we are moving and endpoint of this line, if the other end is
            //within tolerance, match it and flag it so
            if (msl.hasMapShapes() && msl.getShapes().size() > 1) {

                for (MapShape ms : msl.getShapes()) {

                    // Compared by identity so the shape never joins itself.
                    if (ms == shape) {
                        continue;
                    }

                    boolean closeMatchFoundLast = false;
                    boolean closeMatchFoundFirst = false;

                    // Tolerance is the same 4-pixel square box as in moveActiveNode, checked
                    // against the other shape's last coordinate first and then its first.
                    double deltaXEnds = Math.abs(activeNode.getX() - ms.getLastCoordinate().getX());
                    double deltaYEnds = Math.abs(activeNode.getY() - ms.getLastCoordinate().getY());

                    //get the scale for the screen
                    double realTolerance = scaling.calculateRealDistanceTolerance(pixelTolerance);

                    if (deltaXEnds < realTolerance && deltaYEnds < realTolerance) {
                        closeMatchFoundLast = true;
                    } else {
                        double deltaXStarts = Math.abs(activeNode.getX() - ms.getFirstCoordinate().getX());
                        double deltaYStarts = Math.abs(activeNode.getY() - ms.getFirstCoordinate().getY());

                        if (deltaXStarts < realTolerance && deltaYStarts < realTolerance) {
                            closeMatchFoundFirst = true;
                        } else {
                            continue;
                        }
                    }

                    //if no match, just continue
                    if (!closeMatchFoundLast && !closeMatchFoundFirst) {
                        continue;
                    }

                    // Vertex order is reversed when the matching ends are alike (last to last, or
                    // first to first). Example: this A-B-C with C active, other P-Q with Q near C:
                    // C,B,A is appended to give P,Q,C,B,A, and removing C leaves P,Q,B,A.
                    List<PointXY> coords = new ArrayList<>();
                    for (PointXY xy : shape.getVertices()) {
                        if ((shape.isLastNode(activeNode) && closeMatchFoundLast)
                                || (shape.isFirstNode(activeNode) && closeMatchFoundFirst)) {
                            coords.add(0, xy);
                        } else {
                            coords.add(xy);
                        }
                    }

                    //close match found, need to add the coords to line where match found
                    if (closeMatchFoundLast) {
                        for (PointXY xy : coords) {
                            ms.addCoord((Coord) xy);
                        }
                    } else {
                        int i = 0;
                        for (PointXY xy : coords) {
                            ms.addCoord(i, (Coord) xy);
                            i++;
                        }
                    }

                    //remove the active node
                    ms.getVertices().remove(activeNode);

                    //fold any attribute values in to this shape if they are not set
                    AuxiliaryAttributes attrs = shape.getAuxiliaryAttributes();
                    if (attrs.getNumAttributes() > 0) {
                        for (String aName : attrs.getAuxiliaryAttributes().keySet()) {
                            // Only attributes that are empty on the other shape are filled; values
                            // it already has are kept.
                            if (ms.getAuxiliaryAttributes().getAttributeValue(aName).equals("")) {
                                ms.getAuxiliaryAttributes().setAttributeValue(aName, attrs.getAttributeValue(aName));
                            }
                        }
                    }
                    return true;
                }
            }

        }
        return false;
    }

    public void addNode(Point2D.Double bngPos, int lineStyle) {
        // The new vertex is always appended after the current last vertex.
        shape.addCoord(new Coord(bngPos.x, bngPos.y));
    }

    /**
     * Removes activeNode; the mouse position is not used.
     */
    public void deleteNode(int mousePositionX, int mousePositionY) {
        //_ if this shape is a polygon and the activeNode is the first or last in the list, then don't remove it
        if (shape instanceof MapShapePolygon && (shape.isFirstNode(activeNode) || shape.isLastNode(activeNode))) {
            return;
        }
        //_ if this shape has only 2 nodes then deleting a node makes no sense so exit without deleting
        if (shape.getNumVertices() == 2) {
            return;
        }
        //now you can remove the active node
        shape.getVertices().remove(activeNode);
    }

    /**
     * Inserts a vertex at the mouse position into the segment recorded by
     * checkIfLineSegmentWithinToleranceDistance, which must have run first. The segment is found
     * by comparing panel x values in both orders, because the stored segment was normalised to x1
     * <= x2. Only x values are compared, so the first segment whose end x values match is used.
     */
    public void insertNode(int mousePositionX, int mousePositionY) {
        //need to find out the line between which this particular point lies
        Point2D.Double bngPos = new Point2D.Double();
        PointXY previousBNG = null;
        int i = 0;
        bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX, mousePositionY, scope, scaling);
        for (PointXY eachXY : shape.getVertices()) {
            Point2D.Double prevP1 = null;
            Point2D.Double currP1 = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
            if (previousBNG != null) {
                prevP1 = PanelCoordinateTranslation.translateBNGToPanelXY(previousBNG, scope, scaling);
            }
            if (previousBNG != null) { //and make the check to see if the line is a close match to the mouse click
                //check through both ways, either p1->p2 or p2->p1
                if ((prevP1.x == closestLineSegmentToMouseClick.x1 && currP1.x == closestLineSegmentToMouseClick.x2)
                        || (prevP1.x == closestLineSegmentToMouseClick.x2 && currP1.x == closestLineSegmentToMouseClick.x1)) {
                    // Index i is the segment's second vertex, so the new Coord lands between the
                    // two ends.
                    shape.addCoord(i, new Coord(bngPos.x, bngPos.y));
                    break;
                }
            }
            previousBNG = eachXY;
            i++;
        }
        //_ reset the tree so that the list of nodes include the one that was just inserted
        SessionWorkspace.refreshTreePane();
    }

    /**
     * Tests whether panel point p3 lies within 5 pixels of a segment that has at least one end in
     * visibleExtent. On the first hit it records closestLineSegmentToMouseClick and sets W on wPos
     * to the distance along the line. W is the full map length of earlier in-scope segments plus
     * the offset into the hit segment; segments with no end in scope add nothing. Example:
     * in-scope segments of 100 and 50, hit 20 along the second: W = 120.
     */
    public boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double p3, double[] visibleExtent, WZVertex wPos) {
        
        //test a 2DPoint against this polyline segment
        List<PointXY> coords = getCoordinates();

        //make the projection tolerance 5 pixels
        double projectionTolerance = 5;
        double xyTolerance = projectionTolerance;
        
        double cumulativeDistance = 0;

        for (int i = 1; i < coords.size(); i++) {
            PointXY bngP1 = coords.get(i - 1);
            PointXY bngP2 = coords.get(i);

            // Segments with neither end inside the visible extent are skipped entirely.
            boolean aInScope = isInScope(bngP1, visibleExtent);
            boolean bInScope = isInScope(bngP2, visibleExtent);

            if (aInScope || bInScope) {
            
                Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP1, scope, scaling);
                Point2D.Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP2, scope, scaling);

                //If the perpendicular distance between a line and the point is within - yield a positive result          
                //else, if the distance between the node and any of the corners is within the distance threshold
                //identify the node as the one near

                double distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p1,p2,p3);
                
                //the distToLine is the shortest distance between a line segment and a point
                //need to work out the w distance from the start of the line
                if (distToLine > -1 && distToLine < xyTolerance) {
                    //the point is on the line (within tolerance)
                    //win the distance through the line to the first point
                    Point2D.Double nearPointBNG = PanelCoordinateTranslation.translatePanelXYToBNG(p3.getX(), p3.getY(), scope, scaling);
                    Point2D.Double nearestPoint = PointLineUtils.nearestPointOnLine(
                            new Point2D.Double(bngP1.getX(), bngP1.getY()), new Point2D.Double(bngP2.getX(), bngP2.getY()),
                            nearPointBNG, true);
                    double deltaX = nearestPoint.getX() - bngP1.getX();
                    double deltaY = nearestPoint.getY() - bngP1.getY();
                    //and finally the distance using Pythagoras
                    double offset = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
                    cumulativeDistance += offset;
                    
                } else {
                    //win the distance across the line
                    cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(
                            new Point2D.Double(bngP1.getX(), bngP1.getY()), 
                            new Point2D.Double(bngP2.getX(), bngP2.getY()));
                    continue;
                }

                if (distToLine > xyTolerance) {
                    continue;
                } else if (distToLine >= 0) {
                    // The segment is stored with the smaller x first so insertNode can match it
                    // whichever way the shape runs.
                    if (p1.x <= p2.x) {
                        closestLineSegmentToMouseClick = new Line2D.Double(p1, p2);
                    } else {
                        closestLineSegmentToMouseClick = new Line2D.Double(p2, p1);
                    }
                }

                if (wPos!=null) wPos.setW(cumulativeDistance);
                return true;
            }
        }
        return false;
    }

    public Object getDataObject() {
        return shape;
    }

    public MapShape getShape() {
        return shape;
    }

    /**
     * Draws two barbs of length barbSize at the (x2, y2) end, each 40 degrees either side of the
     * line direction and pointing back toward the tail. Point stores ints, so both ends are
     * rounded to whole pixels.
     */
    private void drawArrowOnLine(Graphics2D g2d, double x1, double y1, double x2, double y2, double barbSize) {

        double phi = Math.toRadians(40);
        double barb = barbSize;

        Point tip = new Point();
        tip.setLocation(x2, y2);
        Point tail = new Point();
        tail.setLocation(x1, y1);

        double dy = tip.y - tail.y;
        double dx = tip.x - tail.x;
        double theta = Math.atan2(dy, dx);
        double x, y, rho = theta + phi;
        for (int j = 0; j < 2; j++) {
            x = tip.x - barb * Math.cos(rho);
            y = tip.y - barb * Math.sin(rho);
            g2d.draw(new Line2D.Double(tip.x, tip.y, x, y));
            rho = theta - phi;
        }

    }

    public MapShapeLayer getMapShapeLayer() {
        return mapShapeLayer;
    }

    public void setMapShapeLayer(MapShapeLayer mapShapeLayer) {
        this.mapShapeLayer = mapShapeLayer;
    }

    /**
     * Set by the layer holding this shape; when true, draw shows orange vertex dots.
     */
    public void flagActiveLayer(boolean b) {
        activeLayer = b;
    }

    public boolean isActiveLayer() {
        return activeLayer;
    }

    /**
     * Draws a 5-pixel tick at the midpoint of every segment, on the side given by the side
     * attribute ("RIGHT" in any case, otherwise left). The angle comes from map coordinates; the
     * tick, drawn as a 45-degree diagonal in panel space, is rotated about the midpoint by that
     * angle minus 45. The transform is restored after each segment so the rotations do not add up.
     */
    private void drawSideTicks(Graphics2D g2d, Integer lineWidth) {
        if (!getShape().hasSideAttribute()) {
            //no side information - do nothing
            return;
        }
        
        boolean right = getShape().getSideAttribute().equalsIgnoreCase("RIGHT");

        //draw little ticks along the line pointing left or right of the line direction so the user can see THIS is the fault side
        for (int i = 1; i < getShape().getNumVertices(); i++) {

            PointXY prevXY = getShape().getVertices().get(i - 1);
            PointXY currXY = getShape().getVertices().get(i);
            Line2D.Double lineReal = new Line2D.Double(new Point2D.Double(prevXY.getX(), prevXY.getY()),
                    new Point2D.Double(currXY.getX(), currXY.getY()));
            Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(prevXY, scope, scaling);
            Point2D.Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(currXY, scope, scaling);
            Line2D line = new Line2D.Double(p1, p2);
            double midX = (line.getX1() + line.getX2()) / 2;
            double midY = (line.getY1() + line.getY2()) / 2;
            double iconLength = 5;
            Line2D.Double rightSideIcon = new Line2D.Double(midX, midY, midX + iconLength, midY + iconLength);
            Line2D.Double leftSideIcon = new Line2D.Double(midX, midY, midX - iconLength, midY - iconLength);

            AffineTransform origTrans = g2d.getTransform();

            //rotate the graphics
            double lineAngle = PointLineUtils.getLineAngleInDegrees(
                    lineReal.getX2() - lineReal.getX1(),
                    lineReal.getY2() - lineReal.getY1());
            g2d.rotate(Math.toRadians(lineAngle - 45), midX, midY);

            // Ticks use the clamped line weight so they match the outline thickness set by
            // LINE_WEIGHT.
            g2d.setStroke(new BasicStroke(lineWidth));

            if (right) {
                g2d.draw(rightSideIcon);
            } else {
                g2d.draw(leftSideIcon);
            }

            g2d.setStroke(new BasicStroke(1));
            g2d.setTransform(origTrans);
        }
    }
 
    /**
     * Places a 24x24 button with rounded corners 10 pixels right and down from the anchor, in the
     * same coordinates draw paints in. A null anchor leaves any existing button unchanged.
     */
    public void createSettingsButton(Point2D.Double anchorPoint) {
        if (anchorPoint!=null) {
            double xPos = anchorPoint.getX();
            double yPos = anchorPoint.getY();
            settingsButton = new RoundRectangle2D.Double(xPos+10,yPos+10,24,24,4,4);
        }
    }
 
    public void clearSettingsButton() {
        settingsButton = null;
    }
    
    /**
     * Hit-tests the settings button; false when no button exists.
     */
    public boolean detectSettingsButtonClick(Point2D.Double clickPoint) {
        if (settingsButton!=null) {
            if (settingsButton.contains(clickPoint)) {
                return true;
            }
        }
        return false;
    }

}
