package ogms.uicomponents;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.DrawablePrimitiveShape;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CorrelatedExtent;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Map canvas that draws boreholes and coverage polygons, and tracks which primitive shape the
 * mouse can drag or resize.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer{

    /**
     * One ring of a compound polygon, with the path it is merged into and its nesting level. A
     * null parent marks the outermost ring.
     */
    class PolygonPath implements Comparable<PolygonPath>{ 
        Path2D.Double parentPath, thePath;
        int levelNo;

        PolygonPath(Path2D.Double parent, Path2D.Double path, int level){
            parentPath = parent; thePath = path; levelNo = level;
        }

        public String toString(){
            return (parentPath==null ? "NULL" : parentPath.toString()) + " : " + thePath.toString() + " : " + levelNo + "\n";
        }
        /**
         * Sorts by descending level, so the deepest nesting comes first. Collections.sort is
         * stable, so paths with equal levels keep their depth-first insertion order.
         */
        @Override public int compareTo(PolygonPath otherPath){
            // * -1 for reverse-order, highest value first sort
            return ((this.levelNo - otherPath.levelNo) * -1);
        }
    }

    private ImageIcon dropletIcon = new ImageIcon(ResourceLoader.getInstance().getImage("droplet.gif"));
    private MapWindow controllingWindow = null;    
    private List<MapObject> mapObjects = null;
    private Map<Integer, DrawablePrimitiveShape> drawableCSMPShapes = new HashMap<Integer, DrawablePrimitiveShape>();
    private Object hoverObject = null;
    private boolean elevationsVisible, useSimplification;
    private boolean useBoundarySimplification = true;
    private CorrelatedExtent corrExtent = null;
    private Color backgroundColour = Color.WHITE;
    private PrimitiveShape activePrimitiveShape = null;
    private Point2D.Double topLeftScreen, bottomRightScreen;
    private TimeKeeper tk;

    /**
     * Draws nothing for points outside the visible extent, or outside the active time range when a
     * timestamp exists. Boreholes without a timestamp are always drawn.
     */
    private void drawBorehole(Graphics2D g2d, Borehole b, Color noLogs, Color withLogs){
        g2d.setStroke(new BasicStroke(1f));
        // don't draw if outside of the visible extent
        double[] visibleExtent = getVisibleExtent();
        // Extent order is minX, maxX, minY, maxY. Points exactly on an edge are still drawn.
        if(b.getX() < visibleExtent[0] || b.getX() > visibleExtent[1] ||
        b.getY() < visibleExtent[2] || b.getY() > visibleExtent[3]){
            return;
        }
        if(tk.isEnabled()){
            AuxiliaryAttribute timeAttr = b.getAuxiliaryAttributes().getTimestampAttribute();
            if(timeAttr != null){
                long longVal = timeAttr.getValueAsLong();
                if(!tk.valueInActiveRange(longVal)){
                    return;
                }
            }
        }
        // The deviated trace is drawn first so the position marker lands on top of it.
        if(b.isDeviated()){
            g2d.setPaint(Color.BLACK);
            Point2D.Double lastPos = null;
            for(Vertex3d v3d:b.getGeometry().getVertices()){
                Point2D.Double currPos = PanelCoordinateTranslation.translateBNGToPanelXY(v3d, controllingWindow.getScope(), controllingWindow.getScaling());
                if(lastPos!=null){
                    Line2D.Double l = new Line2D.Double(lastPos, currPos);
                    g2d.draw(l);
                }
                lastPos = currPos;
            }
        }
        Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(b, controllingWindow.getScope(), controllingWindow.getScaling());
        // Paint precedence, lowest to highest: selected object or noLogs, then selection colour,
        // then withLogs.
        if(b == SessionWorkspace.getSelectedObject()){
            g2d.setPaint(Color.CYAN);
        }else{
            g2d.setPaint(noLogs);
        }
        boolean bhIsInSelection = SessionWorkspace.isObjectSelected(b);
        if(bhIsInSelection) {
            g2d.setPaint(SessionWorkspace.getSelectionColour());
        }
        // draw cross axies
        Line2D.Double hLine = new Line2D.Double((screenPos.x-9), screenPos.y, (screenPos.x+9), screenPos.y);
        Line2D.Double vLine = new Line2D.Double(screenPos.x, (screenPos.y-9), screenPos.x, (screenPos.y+9));
        g2d.draw(hLine); g2d.draw(vLine);

        // differentiate trial-pits from boreholes
        boolean trialPit = AGSUtilities.isTrialPit(b);
        // default borehole icon
        java.awt.Shape iconOutline = null; java.awt.Shape iconSegmentA = null; java.awt.Shape iconSegmentB = null;
        if(trialPit){
            // draw source position as a square
            iconOutline = new Rectangle2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9);
            iconSegmentA = new Rectangle2D.Double((screenPos.x-5), (screenPos.y-5), 5, 5);
            iconSegmentB = new Rectangle2D.Double((screenPos.x), (screenPos.y), 4, 4);
        }else{
            iconOutline = new Ellipse2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9);
            // Arc angles run anticlockwise from three o'clock, with 90 at the top. So 270 to 360
            // is the lower-right quarter, and 90 to 180 is the upper-left.
            iconSegmentA = new Arc2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9, 270, 90, Arc2D.PIE);
            iconSegmentB = new Arc2D.Double((screenPos.x-5), (screenPos.y-5), 9, 9, 90, 90, Arc2D.PIE);
        }
        if((b.getLogs() != null && b.getLogs().size() > 0) || b.hasDisplayableGeotechnicalData()){
            g2d.setPaint(withLogs);
        }else if(b.isPositionOnly()){
            // Position-only boreholes turn grey unless they are in the selection, so the selection
            // colour survives.
            if(!bhIsInSelection) {
                g2d.setPaint(Color.GRAY);
            }
        }else{
            // Boreholes with neither logs nor position-only status get their outline in the
            // current paint here, as well as the outline below.
            g2d.draw(iconOutline);
        }

        if(b.hasWaterstrike()){
            // flag with a water-drop icon
            g2d.setPaint(Color.BLACK);
            g2d.drawString("W", (int)(screenPos.x+7), (int)(screenPos.y-7));
            g2d.drawImage(dropletIcon.getImage(), (int)(screenPos.x-3), (int)(screenPos.y-15), 9, 11, null);
        }
        g2d.draw(iconOutline);
        g2d.fill(iconSegmentA); g2d.fill(iconSegmentB);

        // if user has chosen to display borehole labels, draw these here
        if(SessionWorkspace.getBoreholeLabelField()!=null){
            g2d.setPaint(Color.BLACK);
            String labelField = SessionWorkspace.getBoreholeLabelField();
            if(labelField!=null && labelField.trim().length()>0){
                String label = "";
                // check NAME first
                if(labelField.equalsIgnoreCase("NAME")){
                    label = b.getName();
                }else if(labelField.equalsIgnoreCase("ID")){
                    if(b.hasIdentifier()){
                        label = b.getIdentifier()+"";
                    }else if(b.getAllIdentifiers()!=null){
                        // has multiple partial matches
                        for(String s:b.getAllIdentifiers()){
                            label += s + " ";
                        }
                    }
                }else{
                    // try an attribute named by the label field
                    String attrVal = b.getAttributeValueByName(labelField.toUpperCase(), true); // case-insensitive lookup
                    if(attrVal!=null){
                        label = attrVal;
                    }
                }
                // successfully got a label, draw to display
                if(label!=null && label.trim().length()>0){
                    g2d.drawString(label.trim(), (int)(screenPos.x + 10), (int)(screenPos.y-10));
                }
            }
        }
    }

    public void toggleElevations(){
        elevationsVisible = !elevationsVisible;
    }

    public boolean isElevationsVisible(){
        return elevationsVisible;
    }

    public void toggleSimplification(){
        useSimplification = !useSimplification;
    }

    public boolean isCroplinesSimplified(){
        return useSimplification;
    }

    public void toggleWorkspaceBoundarySimplification(){
        useBoundarySimplification = !useBoundarySimplification;
    }

    public boolean isWorkspaceBoundarySimplified(){
        return useBoundarySimplification;
    }

    /**
     * Built with the window's current scope, scaling and context. No repaint is triggered here,
     * unlike the removal methods.
     */
    public void addMappedFaultToList(MappedFault mf){
        MapObject dm = new DrawableMappedFaultLine(mf, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
        mapObjects.add(dm);
    }


    public CorrelatedExtent getCorrelationExtent(){
        return this.corrExtent;
    }

    public void updateVisibleCorrelationExtents(){
    }

    public void setBackgroundColour(Color c){
        backgroundColour = c;
    }

    public Color getBackgroundColour(){
        return backgroundColour;
    }

    /**
     * Removes at most one entry, the last match, after the loop so the list is not changed while
     * being iterated. Repaints only if something was removed.
     */
    public void removeCroplineFromList(Cropline cl){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableCropline){
                if(((DrawableCropline)mo).getCropline().equals(cl)){
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Same rule as croplines: the last matching shape is removed after iteration, and a repaint
     * happens only on a match.
     */
    public void removeShapeFromList(MapShape sh){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableMapShape){
                if(((DrawableMapShape)mo).getShape().equals(sh)){
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Same rule as croplines, matching on the wrapped cross-section.
     */
    public void removeCrossSectionFromList(CrossSection cs){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableMapLine){
                if(((DrawableMapLine)mo).getCrossSection().equals(cs)){
                    System.out.println("removing cs:" + cs.getName());
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Same rule as croplines, matching on the wrapped fault.
     */
    public void removeMappedFaultFromList(MappedFault mf){
        MapObject objectToRemove = null;
        for(MapObject mo:mapObjects){
            if(mo instanceof DrawableMappedFaultLine){
                if(((DrawableMappedFaultLine)mo).getMappedFault().equals(mf)){
                    objectToRemove = mo;
                }
            }
        }
        if(objectToRemove!=null){
            mapObjects.remove(objectToRemove);
            refreshGraphics();
        }
    }

    /**
     * Flattens a nested polygon into a single even-odd path, so alternate nesting levels render as
     * holes. This relies on each inner polygon having a higher level number than its parent.
     */
    public void convertCoveragePolygonToDrawable(CompoundMapShapePolygon cmsp, Graphics2D graphicsRef){
        List<PolygonPath> pathList = new ArrayList<PolygonPath>();
        Path2D.Double thePathStore = null;
        // create a list of paths, along with their parent paths and level numbers corresponding to the level of nesting
        pathList = convertCompoundPolygonRecursive(cmsp, null, pathList);
        // sort so that highest levels are first
        Collections.sort(pathList);
        
        // Paths are sorted deepest first, and Path2D.append copies a shape's segments at the
        // moment it is called. Each child is therefore merged into its parent before that parent
        // is merged into its own parent. In any other order, inner rings added later would never
        // reach the root path.
        for(PolygonPath pp:pathList){
            if(pp.parentPath != null){
                pp.parentPath.append(pp.thePath, false);
            }else{
                // only 1st path will have null value so if parent path == null assign to thePath to thePathStore
                thePathStore = pp.thePath;
            }            
        }
        // draw the outline in black, then fill with the current colour
        Color c = graphicsRef.getColor(); 
        graphicsRef.setColor(Color.black);
        graphicsRef.draw(thePathStore);
        graphicsRef.setColor(c);
        graphicsRef.fill(thePathStore);
    }

    private List<PolygonPath> convertCompoundPolygonRecursive(CompoundMapShapePolygon cmsp, Path2D.Double pathOfParentPolygon, List<PolygonPath> polygonPathList){
        // get screen coords for this polygons vertices
        List<Point2D.Double> polygonLocalCoordVertices = translatePolygonCoords((List<PointXY>)cmsp.getPrimitivePolygon().getVertices());
        Path2D.Double pathOfPolygon = new Path2D.Double();
        PolygonPath polygonPath = null;
        // add the vertices to the polygon path
        pathOfPolygon.moveTo(polygonLocalCoordVertices.get(0).getX(), polygonLocalCoordVertices.get(0).getY());
        for(int i=1; i<polygonLocalCoordVertices.size(); i++){
            pathOfPolygon.lineTo(polygonLocalCoordVertices.get(i).getX(), polygonLocalCoordVertices.get(i).getY());
        }
        if(pathOfParentPolygon==null){
            // Only the root needs the winding rule, because appended segments take on the rule of
            // the path they are appended to.
            pathOfPolygon.setWindingRule(Path2D.WIND_EVEN_ODD);
        }
        // polygon paths (including parent) and hierachical path levels are added to the list for next recurrence
        polygonPath = new PolygonPath(pathOfParentPolygon, pathOfPolygon, cmsp.getLevelNo());
        polygonPathList.add(polygonPath);
        // process each inner part of this polyogn
        if(cmsp.hasInnerPolygons()){
            for(CompoundMapShapePolygon cPolygon:cmsp.getInnerPolygons()){
                convertCompoundPolygonRecursive(cPolygon, pathOfPolygon, polygonPathList);
            }
            // Both branches return the same list, which is filled in place through the recursion.
            return polygonPathList;
        }else{
            return polygonPathList;
        }        
    }


    private List<Point2D.Double> translatePolygonCoords(List<PointXY> BNGVertices){
        List<Point2D.Double> localVertexList = new ArrayList<Point2D.Double>();
        for(PointXY theBNGPoint:BNGVertices){
            localVertexList.add( PanelCoordinateTranslation.translateBNGToPanelXY(theBNGPoint,
                                                                                controllingWindow.getScope(),
                                                                                controllingWindow.getScaling()));
        }
        return localVertexList;
    }


    /**
     * Every touching shape is flagged active, but activePrimitiveShape keeps only the last one
     * found. Phase layers are checked against drawableCSMPShapes, and shape layers against their
     * own list.
     */
    private void findActivePrimitiveShape(int mx, int my){
        if(controllingWindow.getActiveLayer() == null){
            return;
        }
        if(controllingWindow.getActiveLayer().getLayer() instanceof Phase ||
           controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer){
            if(controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer){
                // shape manager interrogation
                List<DrawablePrimitiveShape> nonCSMPrimShapes = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getDrawablePrimitiveShapes();
                if(nonCSMPrimShapes!=null){
                    for(DrawablePrimitiveShape dps:((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getDrawablePrimitiveShapes()){
                        if(dps.touchingPrimitiveShapeBoundary(mx,my, controllingWindow)!=null){
                            activePrimitiveShape = dps.getPrimitiveShape();
                            dps.setActive(true);
                        }
                    }
                }
            }else if(drawableCSMPShapes.size()>0){
                // CSM shape interrogation
                for(DrawablePrimitiveShape dps:drawableCSMPShapes.values()){
                    if(dps.touchingPrimitiveShapeBoundary(mx,my, controllingWindow)!=null){
                        System.out.println("touching dps..." + dps.hashCode());
                        if(CSMManager.isCSMObject(dps.getPrimitiveShape()) &&
                        !SessionWorkspace.isProfessionalEdition()){
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Shapes tagged as CSM objects cannot be edited\nusing the Community Edition of " + SessionWorkspace.getApplicationName(), "Shape Not Editable", JOptionPane.WARNING_MESSAGE);
                            // Returns before the mode reset below, so a drag or resize mode stays
                            // set.
                            return;
                        }else{
                            activePrimitiveShape = dps.getPrimitiveShape();
                            dps.setActive(true);
                        }
                    }
                }
            }
           
            // reset mode
            if(controllingWindow.getMapDrawingModes().shapeDragging() || controllingWindow.getMapDrawingModes().shapeResizing()){controllingWindow.getMapDrawingModes().setDefaultMode();}
        }else{
            return;
        }

    }

    /**
     * Near the first corner it switches to shape drag; near the second, to shape resize. Elsewhere
     * any drag or resize mode is reset to default.
     */
    public void setPrimitiveShapeAction(int mx, int my){
        if(activePrimitiveShape!=null){
            topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(activePrimitiveShape.getOrigin(), controllingWindow.getScope(), controllingWindow.getScaling());
            bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(activePrimitiveShape.getOrigin().getX()+activePrimitiveShape.getWidth(), activePrimitiveShape.getOrigin().getY()+activePrimitiveShape.getHeight()), controllingWindow.getScope(), controllingWindow.getScaling());
            double width = bottomRightScreen.getX() - topLeftScreen.getX();
            double height = bottomRightScreen.getY() - topLeftScreen.getY();
            // For any non-zero size these ratios are 1, so each handle point is offset by half a
            // pixel. With zero width or height the ratio is NaN, and the int cast turns the
            // distance into 0, which counts as near.
            double pixWidthScreen = ((bottomRightScreen.x - topLeftScreen.x) / width);
            double pixHeightScreen = ((bottomRightScreen.y - topLeftScreen.y) /  height);
            // Worked example: with the corner at (100,50) and the mouse at (110,60), deltaX1 =
            // |99.5-110| truncates to 10 and deltaY1 to 10. Both are under 20, so dragging starts.
            int deltaX1 = (int)Math.abs((topLeftScreen.getX()-(pixWidthScreen/2))-mx);
            int deltaY1 = (int)Math.abs((topLeftScreen.getY()-(pixHeightScreen/2))-my);
            // The first corner is tested before the second, so on a shape smaller than the handle
            // zone, dragging wins over resizing.
            if(deltaX1 < 20 && deltaY1 < 20){
                controllingWindow.getMapDrawingModes().setShapeDrag();
                hoverObject = activePrimitiveShape;
            }else{
                int deltaX2 = (int)Math.abs((bottomRightScreen.getX()-(pixWidthScreen/2))-mx);
                int deltaY2 = (int)Math.abs((bottomRightScreen.getY()-(pixHeightScreen/2))-my);
                if(deltaX2 < 20 && deltaY2 < 20){
                    controllingWindow.getMapDrawingModes().setShapeResize();
                    hoverObject = activePrimitiveShape;
                }else{
                    // Only a shape hover is cleared. Any other hover object is left alone.
                    if(hoverObject instanceof PrimitiveShape) hoverObject = null;
                    if(controllingWindow.getMapDrawingModes().shapeDragging() || controllingWindow.getMapDrawingModes().shapeResizing()){controllingWindow.getMapDrawingModes().setDefaultMode();}
                }
            }

        }
    }

    /**
     * Edges are excluded, and the test assumes the first translated corner has smaller screen x
     * and y than the second. This also overwrites the corner fields used by
     * setPrimitiveShapeAction.
     */
    public boolean withinPrimitiveShape(int mx, int my, PrimitiveShape ps){
        topLeftScreen = PanelCoordinateTranslation.translateBNGToPanelXY(ps.getOrigin(), controllingWindow.getScope(), controllingWindow.getScaling());
        bottomRightScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(ps.getOrigin().getX()+ps.getWidth(), ps.getOrigin().getY()+ps.getHeight()), controllingWindow.getScope(), controllingWindow.getScaling());
        if(mx > (int)topLeftScreen.getX() && mx < (int)bottomRightScreen.getX()){
            if(my > (int)topLeftScreen.getY() && my < (int)bottomRightScreen.getY()){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }


}
