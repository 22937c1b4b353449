package uk.ac.draviren.squirrel.api.geometry;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFeature;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicallyAttributed;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A named path of map vertices that carries geological, auxiliary and style attributes. Most
 * queries assume the vertex list has been set. Style values are read and written through
 * StyleUtilities against this shape.
 */
public class MapShape implements GeologicallyAttributed, MapPlaneLine, MappedFeature, Writable, GenericGeometry, FlexibleAttribution, Stylable {
    private List<Coord> vertices; //Consider having a PolyLine class which replaces Coord List.
    protected String name;
    
    private GeologicalAttribution geolAttr = null;
    
    private AuxiliaryAttributes auxiliaryAttributes;
    
    private short[] tris;

    public MapShape(ArrayList<Coord> vertexList)
    {
        // The list is stored by reference, so later changes made by the caller through it also
        // change this shape.
        vertices = vertexList;
        name = "Generic Shape";
    }

    public MapShape()
    {
        name = "Generic Shape";
    }
    
    protected MapShape(String nameString)
    {
        name = nameString;
    }
    
    protected MapShape(ArrayList<Coord> vertexList, String nameString)
    {
        vertices = vertexList;
        name = nameString;
    }
    
    /**
     * Is this shape site boundary? 
     */
    public boolean isSiteBoundary() {
        // The name is compared case-insensitively, so "Site Boundary" also matches.
        String name = getName();
        if (name != null && name.equalsIgnoreCase("SITE BOUNDARY")) {
            return true;
        }
        return false;
    }
    
    /**
     * Is this a polygon, and not an arrow for example?
     */
    public boolean isPolygon() {
        // A path counts as a polygon when its first and last vertices coincide, so an open path
        // such as an arrow returns false.
        Coord v1 = vertices.get(0);
        Coord v2 = vertices.get(vertices.size()-1);
        
        if (v1 != null && v2 != null) {
            return PointLineUtils.pointsCoincident(v1, v2, false);
        }
        else {
            return false;
        }
    }
    
    public void addCoord(Coord c) {
        // A null coordinate is ignored here, but the indexed overload below stores it.
        if (c == null) return;
        if (vertices==null) {
            vertices = new ArrayList<Coord>();
        }
        vertices.add(c);
    }
    
    public void addCoord(int indexPosition, Coord coord) {
        if (vertices==null) {
            vertices = new ArrayList<Coord>();
            // A newly created list only accepts position 0, so the requested index is dropped when
            // there was no list.
            indexPosition=0;
        }
        vertices.add(indexPosition, coord);
    }
    
    @Override
    public List<? extends PointXY> getVertices() {
        return vertices;
    }
    
    public void setVertices(List<Coord> vertexList) {
        this.vertices = vertexList;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getTypeOfShape()
    {
        return getName();
    }
    
    
     public int size() {
        if (vertices == null) {
            return 0;
        }
        return vertices.size();
    }
     
     public int indexOfVertex(PointXY activeNode) {
        return getVertices().indexOf(activeNode);
    }
    
    public boolean isFirstNode(PointXY node) {
        // indexOf matches the first equal vertex. On a closed path the closing vertex equals the
        // first, so it reports as first and never as last.
        if (getVertices().indexOf(node) == 0) {
            return true;
        }
        return false;
    }
    
    public boolean isLastNode(PointXY node) {
         if (getVertices().indexOf(node) == getVertices().size()-1) {
            return true;
        }
        return false;
    }
    
    /**
     * Get the first coordinate of this map shape.
     */
    public Coord getFirstCoordinate() {
        return (Coord) getVertices().get(0);
    }
    
     /**
     * Get the last coordinate of this map shape.
     */
    public Coord getLastCoordinate() {
        return (Coord) getVertices().get(getVertices().size()-1);
    }
    
    /**
     * Get the number of vertices that make up this shape.
     * @return The number of vertices present in this shape
     */
    public int getNumVertices() {
        if (getVertices() == null)
            return 0;
        else
            return getVertices().size();
    }
    
    public void setName(String newName)
    {
        name = newName;
    }
    
    /**
     * Creates a MapShapePolygon. If the path is not already closed, the first
     * coordinate is appended to close it. Call makeRegularPolygon() if a
     * self-crossing result is not acceptable.
     *
     * If the path has fewer than three vertices a null polygon is returned.
     */
    public MapShapePolygon makePolygon() {
        // This appends to this shape's own vertex list, so the caller's shape stays closed even
        // when makeRegularPolygon then rejects the result. For example, [A,B,C] becomes [A,B,C,A].
        if (!isLinePathCompletePolygon()) {
            if (this.getVertices().size() < 3) {
                return null;
            }
            addCoord(getFirstCoordinate());
        }
        return new uk.ac.draviren.squirrel.api.geometry.MapShapePolygon(this);
    }

    /**
     * Makes a MapShapePolygon as makePolygon() does, but returns null if the
     * resulting polygon is irregular (e.g. it crosses itself) or could not be
     * made.
     *
     * Otherwise, returns a MapShapePolygon
     */
    public MapShapePolygon makeRegularPolygon() {
        MapShapePolygon thePolygon = makePolygon();
        if (thePolygon == null || thePolygon.isIrregular()) {
            return null;
        }
        return thePolygon;
    }
    
    @Override
    public String toString() {
        return "MapShape";
    }

    protected boolean isLinePathCompletePolygon() {
        boolean isComplete = false;
        // A closed triangle needs four vertices, A,B,C,A, so three or fewer never count as
        // complete. The ends are compared with equals, not with a tolerance.
        if (vertices.size() > 3) { // minimum of a triangle
            // Does the last node's coords equal the first node's?

            if (vertices.get(0).equals(vertices.get(vertices.size() - 1))) {
                isComplete = true;
            }
        }
        return isComplete;
    }

    public List<Line2D> getLinePathSegments() {
        List<Line2D> segmentList = new ArrayList<Line2D>();
        Line2D lineSegment;
        // n vertices give n-1 segments. Zero or one vertex gives an empty list.
        for (int k = 0; k < vertices.size() - 1; k++) {
            lineSegment = new Line2D.Double(vertices.get(k).getX(),
                    vertices.get(k).getY(), vertices.get(k + 1).getX(), vertices.get(k + 1).getY());
            segmentList.add(lineSegment);

        }
        return segmentList;
    }

    public Map<Line2DDoubleExtn, Line2D> getCrossingLinePathSegments(boolean removePairing) {

        // This compares every pair of segments, so the work grows with the square of the vertex
        // count. The segment list is rebuilt for each outer segment.
        HashMap<Line2DDoubleExtn, Line2D> crossingLinesMap = new HashMap<Line2DDoubleExtn, Line2D>();

        for (Line2D lineSegment : getLinePathSegments()) {
            Line2DDoubleExtn lineSegment2dExtn = new Line2DDoubleExtn(lineSegment.getX1(), lineSegment.getY1(),
                    lineSegment.getX2(), lineSegment.getY2());
            for (Line2D otherLineSegment : getLinePathSegments()) {

                Line2DDoubleExtn otherLineSegment2dExtn = new Line2DDoubleExtn(otherLineSegment.getX1(), otherLineSegment.getY1(),
                        otherLineSegment.getX2(), otherLineSegment.getY2());
                if (!otherLineSegment2dExtn.equals(lineSegment2dExtn)) { // eg. mustnt check lineSegmentA against itself

                    // lineA crossing lineB would also be found as lineB crossing lineA;
                    // with removePairing only one of these crossings is kept

                    if (lineSegment.intersectsLine(otherLineSegment)) {

                        CoordExtn lineSegPt1 = new CoordExtn(lineSegment.getX1(), lineSegment.getY1());
                        CoordExtn lineSegPt2 = new CoordExtn(lineSegment.getX2(), lineSegment.getY2());
                        CoordExtn otherLineSegPt1 = new CoordExtn(otherLineSegment.getX1(), otherLineSegment.getY1());
                        CoordExtn otherLineSegPt2 = new CoordExtn(otherLineSegment.getX2(), otherLineSegment.getY2());


                        // Segments that share an end point in path order always touch. They are
                        // not counted as crossings.
                        if (lineSegPt1.equals(otherLineSegPt2) || lineSegPt2.equals(otherLineSegPt1)) {
                            // this is an adjacent line segment so it can be ignored:
                            // if two lines touch then intersectsLine is true
                        } else {
                            if (removePairing) {
                                // When the partner segment is already a key, the pair was recorded
                                // from the other side and is skipped.
                                if (crossingLinesMap.containsKey(otherLineSegment2dExtn)) {
                                    //Then crossing lines already identified
                                } else {
                                    // There is one entry per key segment. A later crossing for the
                                    // same segment replaces the earlier value.
                                    crossingLinesMap.put(lineSegment2dExtn, otherLineSegment);
                                }
                            } else {
                                crossingLinesMap.put(lineSegment2dExtn, otherLineSegment);
                            }
                        }
                    }
                }
            }

        }

        return crossingLinesMap;
    }

    /**
     * Find all segments in this LinePath that cross passedLineSegment
     *
     * Note that .intersectsline returns true if ANY part of the passed object
     * lies within the defined Line. So if testing a oLinePath to see if it
     * crosses another, the adjacent line segments will find an intersection -
     * ie they are touching (which is allowed in a non-selfintersecting
     * oLinePath).
     *
     * @param passedLineSegment The line segment to test against
     * @return A List of LineSegments which cross passedLineSegment.
     */
    public List<Line2D> getCrossingSegment(Line2D passedLineSegment) {
        // Touching counts, so the neighbours of a segment taken from this path are always
        // included.
        List<Line2D> crossingSegmentList = new ArrayList<Line2D>();
        for (Line2D lineSegment : getLinePathSegments()) {
            if (passedLineSegment.intersectsLine(lineSegment)) {
                crossingSegmentList.add(lineSegment);
            }
        }
        return crossingSegmentList;
    }

    /**
     * Determines whether the line path intersects itself. If no non-adjacent
     * segments cross then the line path does NOT self-intersect and this
     * method returns false, otherwise it returns true.
     */
    public boolean isIrregularLinePath() {
        boolean isIrregular = false;
        // Only emptiness is tested here, so whether pairs are removed does not change the result.
        if (!getCrossingLinePathSegments(true).isEmpty()) {
            isIrregular = true;
        }
        return isIrregular;

    }
    
    /**
     * Return the code of the associated Rock.
     * @return The rock code
     */
    @Override
    public String getRockCode() {
        if (getGeologicalAttribution() == null)
            return null;
        else
            return getGeologicalAttribution().getRockCode();
    } 
    
    /**
     * Set and associate the shape with a Rock.
     * @param rockCode The rock code; null or blank is stored as "NULL".
     */
    @Override
    public void setRockCode(String rockCode) {
        
        if (rockCode == null || rockCode.trim().length() < 1) {
            rockCode = "NULL";
        }
        
        // The attribution is created on first use. A shape without a rock code keeps a null
        // attribution.
        if (getGeologicalAttribution() == null)
            geolAttr = new GeologicalAttribution();
        
        getGeologicalAttribution().setRockCode(rockCode);
    }
    
    /**
     * Return the geological attribution, or null if none has been set.
     */
    @Override
    public GeologicalAttribution getGeologicalAttribution() {
        return geolAttr;
    }
    
    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // Created empty on first use, so the calls within this class receive a non-null set.
        if (auxiliaryAttributes == null) {
            auxiliaryAttributes = new AuxiliaryAttributes();
        }
        return auxiliaryAttributes;
    }
    
    public String getAttributeValue(String name) {
        if (getAuxiliaryAttributes().getAuxiliaryAttributes().size()>0) {
            
            if (getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey(name)) {
                return getAuxiliaryAttributes().getAuxiliaryAttributes().get(name).getValueAsString();
            }
        }
        return null;
    }
    
    public void setAuxiliaryAttributes(AuxiliaryAttributes attrs) {
        auxiliaryAttributes = attrs;
    }
    
    public String toCSV() {
        StringBuffer polyCoords = new StringBuffer();
        boolean firstTime = true;
        // The output is flat "x1,y1,x2,y2,...", with no separator between points other than the
        // comma.
        for (Iterator<? extends PointXY> it = getVertices().iterator(); it.hasNext();) {
            PointXY xy = it.next();
            if (!firstTime) {
                polyCoords.append(",");
            }
            else {
                firstTime = false;
            }
            polyCoords.append(xy.getX());
            polyCoords.append(",");
            polyCoords.append(xy.getY());
        }
        return polyCoords.toString();
        
    }

    public void setTriangulationIndices(short[] tris) {
        this.tris = tris;
    }

    public short[] getTriangleIndices() {
        return tris;
    }
    
    public boolean hasTriangleIndices() {
        // An empty index array counts as having no indices.
        if (tris != null && tris.length > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void clearCoordinates() {
        vertices.clear();
    }

    public boolean isEnclosed() {
        return false;
    }

    public boolean isSegment() {
        if (getVertices() == null) 
                return false;
        
        // A segment has exactly two vertices. One vertex or three or more vertices never qualify.
        if (getVertices().size() == 2) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isArrow() {
        if (isSegment() == false) {
            return false;
        }
        // An arrow must be a two-vertex segment and be named "ARROW" in any letter case.
        if (getName().equalsIgnoreCase("ARROW")) {
            return true;
        } 
        else {
            return false;
        }
    }

    public void setColour(Color c, boolean shapeOnly) {
        // Shapes that CSMManager does not treat as model objects are left unchanged.
        if (CSMManager.isCSMObject(this)) {
            // The packed ARGB int is stored as signed decimal text. For example, opaque red
            // 0xFFFF0000 is stored as "-65536".
            String colourStr = Integer.toString(c.getRGB());
            // The shape's own CSM_COLOUR override is removed first, and then COLOUR is set on the
            // model component found by CSM_HANDLE. Without the removal, the override would still
            // apply to this shape.
            if (!shapeOnly) {
                //Set the colour on the model component
                if (getAuxiliaryAttributes().getAvailableAttributeNames().contains("CSM_COLOUR")) {
                    //remove the alternative colour
                     getAuxiliaryAttributes().removeAuxiliaryAttribute("CSM_COLOUR");
                }
                String csmHandle = getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE").getValue();
                ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(csmHandle);
                HashMap<String, AuxiliaryAttribute> attributes = mc.getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("COLOUR")) {
                    attributes.get("COLOUR").setValue(colourStr);
                }
                else {
                    AuxiliaryAttribute aa = new AuxiliaryAttribute("COLOUR", colourStr);
                    attributes.put("COLOUR", aa);
                }
                
            }
            else {
                    //Set a colour for this shape only
                HashMap<String, AuxiliaryAttribute> attributes = getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("CSM_COLOUR")) {
                    attributes.get("CSM_COLOUR").setValue(colourStr);
                }
                else {
                    AuxiliaryAttribute aa = new AuxiliaryAttribute("CSM_COLOUR", colourStr);
                    attributes.put("CSM_COLOUR", aa);
                }
            }
            
        }
    }

    public Color getColour() {
        // Returns the style line colour, or null when none is set.
        Color c = StyleUtilities.getLineColour(this);
        if (c != null) {
                return c;
        }
        else {
            CSMManager.isCSMObject(this);
        }
        return c;
    }
    

    public void setWeight(String w) {
        if (getAuxiliaryAttributes()!=null) {
            if (getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                HashMap<String, AuxiliaryAttribute> attributes = getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("WEIGHT")) {
                    attributes.get("WEIGHT").setValue(w);
                }
                else {
                    AuxiliaryAttribute aa = new AuxiliaryAttribute("WEIGHT", w);
                    attributes.put("WEIGHT", aa);
                }
            }
        }
    }

    public String getWeight() {
        // "1" is returned when no WEIGHT attribute exists.
        String w ="1";
        if (getAuxiliaryAttributes()!=null) {
            if (getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                HashMap<String, AuxiliaryAttribute> attributes = getAuxiliaryAttributes().getAuxiliaryAttributes();
                if (attributes.containsKey("WEIGHT")) {
                    w = getAuxiliaryAttributes().getAuxiliaryAttribute("WEIGHT").getValue();
                }
            }
        }
        return w;
    }
    
    /**
     * Returns a deep copy of the map shape
     * @param inclFlex Whether to also copy the auxiliary attributes
     * @return The copied shape
     */    
    public MapShape deepCopy(boolean inclFlex) {
        MapShape newShape = new MapShape();
        newShape.setName(getName());
        
        // Only the name, the vertex positions and optionally the auxiliary attributes are copied.
        // The geological attribution and the triangle indices are not. A shape with an empty
        // vertex list copies to a shape whose list is null, because addCoord is never called.
        for (PointXY xy : getVertices()) {
            Coord newXY = new Coord(xy.getX(), xy.getY());
            newShape.addCoord(newXY);
        }
        
        if (inclFlex && !getAuxiliaryAttributes().isEmpty()) {
            newShape.setAuxiliaryAttributes(getAuxiliaryAttributes().deepCopy());
        }
        return newShape;
    }

    /**
     * set which side of the shape certain elements are associated, eg which side of a hanging wall the surface deposits exist.
     * @param side "RIGHT" or "LEFT"; any other value removes the attribute
     */
    public void setSideAttribute(String side) {
        if (side != null && (side.equalsIgnoreCase("RIGHT") || side.equalsIgnoreCase("LEFT"))) {
                // The side is stored in the letter case it was given.
                getAuxiliaryAttributes().setAuxiliaryAttribute("HOG_SIDE_ATTRIBUTE", side);
        }
        else {
            getAuxiliaryAttributes().removeAuxiliaryAttribute("HOG_SIDE_ATTRIBUTE");
        }
    }
 
    public String getSideAttribute() {
        return getAuxiliaryAttributes().getAttributeValue("HOG_SIDE_ATTRIBUTE");
    }
    
    public boolean hasSideAttribute() {
        String sa = getSideAttribute();
        if (sa.equalsIgnoreCase("RIGHT") || sa.equalsIgnoreCase("LEFT"))
            return true;
        
        return false;
    }

    public PointXY getPreviousNode(PointXY node) {
        // The first vertex has no previous neighbour and the last vertex has no next neighbour.
        if (node != null && (!isFirstNode(node))) {
            return getVertices().get(getVertices().indexOf(node)-1);
        }
        else
            return null;
    }

    public PointXY getNextNode(PointXY node) {
        if (node != null && (!isLastNode(node))) {
            return getVertices().get(getVertices().indexOf(node)+1);
        }
        else
            return null;
    }

    public double[] getBounds() {
        // With no vertices the result is inverted: min is Double.MAX_VALUE and max is
        // -Double.MAX_VALUE.
        double minx = Double.MAX_VALUE, maxx = -Double.MAX_VALUE, 
                miny = Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
        
        for (PointXY p : getVertices()) {
            minx = Math.min(minx, p.getX());
            maxx = Math.max(maxx, p.getX());
            miny = Math.min(miny, p.getY());
            maxy = Math.max(maxy, p.getY());
        }
     
       // The order is {minX, maxX, minY, maxY}, which the getMin/getMax accessors below depend on.
       // For example, (1,5) and (3,2) give {1, 3, 2, 5}.
       return new double[] {minx, maxx, miny, maxy};
    }

    public boolean includes(PointXY p) {
        for (PointXY pxy : getVertices()) {
            if (PointLineUtils.pointsCoincident(pxy, p, true)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Does this MapShape possess the same vertices as the passed MapShape?
     * @return True if the passed MapShape is a different shape with identical vertices
     */
    public boolean hasSameGeometry(MapShape ms) {
        // A shape is never reported as matching itself.
        if (ms == null || this == ms)
                return false;
        if (getNumVertices() != ms.getNumVertices())
            return false;
        
        // Vertices are compared by position in order, so the same points reversed or starting
        // elsewhere do not match.
        for (int i = 0; i < getNumVertices(); i++) {
            PointXY p1 = getVertices().get(i), p2 = ms.getVertices().get(i);
            if (!PointLineUtils.pointsCoincident(p1, p2, true))
                return false;
        }
        return true;
    }

    public boolean contains(MapShape m) {
        // Only vertices are tested. An empty shape is never contained, and this shape needs at
        // least three vertices and closed ends.
        if (m == null || m.getNumVertices() < 1 || getNumVertices() < 3) {
            return false;
        }
        else if (isPolygon()) {
            for (PointXY p : m.getVertices()) {
                if (!contains(p)) {
                    return false;
                }
            }
        }
        else {
            return false;
        }
        return true;
    }

    public boolean contains(PointXY p) {
        return PointLineUtils.isPointInPolygon(p, this);
    }

    public double getMinX() {
        // Each accessor recomputes the full bounds over all vertices.
        double[] bounds = getBounds();
        return bounds[0];
    }

    public double getMaxX() {
        double[] bounds = getBounds();
        return bounds[1];
    }

    public double getMinY() {
        double[] bounds = getBounds();
        return bounds[2];
    }

    public double getMaxY() {
        double[] bounds = getBounds();
        return bounds[3];
    }

    @Override
    public Color getLineColour() {
        return StyleUtilities.getLineColour(this);
    }

    @Override
    public Color getFillColour() {
        return StyleUtilities.getFillColour(this);
    }

    @Override
    public int getLineWeight() {
        return StyleUtilities.getLineWeight(this);
    }

    @Override
    public String getLineEnds() {
        return StyleUtilities.getLineEnds(this);
    }

    @Override
    public float[] getLinePattern() {
        return StyleUtilities.getLinePattern(this);
    }

    @Override
    public int getFillTransparency() {
        return StyleUtilities.getFillTransparency(this);
    }

    @Override
    public void setLineColour(Color c) {
        StyleUtilities.setLineColour(this, c);
    }

    @Override
    public void setFillColour(Color c) {
        StyleUtilities.setFillColour(this, c);
    }

    @Override
    public void setFillTransparency(int t) {
        StyleUtilities.setFillTransparency(this, t);
    }

    @Override
    public void setLineWeight(int i) {
        StyleUtilities.setLineWeight(this, i);
    }

    @Override
    public void setLineEnds(String e) {
        StyleUtilities.setLineEnds(this, e);
    }

    @Override
    public void setLinePattern(String p) {
        StyleUtilities.setLinePattern(this, p);
    }

    @Override
    public void setFontColour(Color c) {
        StyleUtilities.setFontColour(this, c);
    }

    @Override
    public void setLineTransparency(int t) {
        StyleUtilities.setLineTransparency(this, t);
    }

    @Override
    public void setFontName(String name) {
        StyleUtilities.setFontName(this, name);
    }

    @Override
    public void setFontStyle(String style) {
        StyleUtilities.setFontStyle(this, style);
    }

    @Override
    public void setFontSize(String size) {
        StyleUtilities.setFontSize(this, size);
    }

    @Override
    public int getLineTransparency() {
        return StyleUtilities.getLineTransparency(this);
    }

    @Override
    public Color getFontColour() {
        return StyleUtilities.getFontColour(this);
    }

    @Override
    public Font getFont() {
        return StyleUtilities.getFont(this);
    }
}
