package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.CorrelationLineModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicallyAttributed;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;
import uk.ac.draviren.squirrel.api.metadata.Trackable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Class providing line representation
 */
public class CorrelationLine
        implements LineInSection, Trackable, GeologicallyAttributed, RockCoded, DiscontinuityRepresentation {

    /**
     * The given list becomes the vertex store by reference, so later changes made through either
     * reference are seen by both.
     */
    protected CorrelationLine(ArrayList<WZVertex> lineVertices) {
        this.vertices = lineVertices;
    }

    public CorrelationLine() {
    }
    /**
     * Holder for WZVertex node
     */
    private List<WZVertex> vertices = new ArrayList<WZVertex>();
    /**
     * Holder for GeologicalAttribution
     */
    private GeologicalAttribution geolAttr = null;
    /**
     * Starts as a fresh object so getDiscontinuityRepresentation never returns null; the setter
     * ignores null to keep it that way.
     */
    private GeologicalDiscontinuity discontinuityRepresentation = new GeologicalDiscontinuity();


    /**
     * Holder for geo object identifier
     */
    private GeoObjectIdentifier goi = new GeoObjectIdentifier();
    /**
     * Holder for geo object modification info
     */
    private GeoObjectModificationInfo gom = new CorrelationLineModificationInfo();

    /**
     * Adds the vertex defined by the arguments to the internal WZVertex list. Wraps vertex construction for dual params
     */
    public void addVertex(double m, double z) {
        addVertex(new WZVertex(m, z));
    }

    @Override
    public GeoObjectModificationInfo getGeoObjectModifications() {
        return gom;
    }

    @Override
    public String getRockCode() {
        if (getGeologicalAttribution() == null) {
            return null;
        }
        return this.getGeologicalAttribution().getRockCode();
    }

    @Override
    public void setRockCode(String rockCode) {
        // Null or blank codes are stored as the literal "NULL", so a set attribution always holds
        // a non-blank code.
        if (rockCode == null || rockCode.trim().length() < 1) {
            rockCode = "NULL";
        }
        // The attribution is created on the first set; until then getRockCode, toString and
        // getLabel return null.
        if (getGeologicalAttribution() == null) {
            geolAttr = new GeologicalAttribution();
            geolAttr.setRockCode(rockCode);
        }
        getGeologicalAttribution().setRockCode(rockCode);

    }

    @Override
    public GeologicalAttribution getGeologicalAttribution() {
        return geolAttr;
    }

    @Override
    public GeoObjectIdentifier getGeoObjectIdentifier() {
        return goi;
    }

    @Override
    public void addVertex(WZVertex vertex) {
        vertices.add(vertex);
    }

    @Override
    public List<WZVertex> getVertices() {
        return vertices;
    }

    @Override
    public void addVertex(WZVertex vertex, int position) {
        // Ensure index validity
        if (position < 0) {
            vertices.add(0, vertex);
        } else if (position > vertices.size() - 1) {
            vertices.add(vertex);
        } else {
            vertices.add(position, vertex);
        }
    }

    @Override
    public void removeVertex(WZVertex vertex) {
        vertices.remove(vertex);
    }

    @Override
    public void removeVertex(int position) {
        // Out-of-range positions are ignored without error.
        if (position >= 0 && position < vertices.size()) {
            vertices.remove(position);
        }
    }

    @Override
    public void removeAllVertices() {
        vertices.clear();
    }

    @Override
    public int indexOfVertex(WZVertex wzv) {
        return vertices.indexOf(wzv);
    }

    /**
     * Finds if the supplied node is first in list
     *
     * @param testNode Node to be tested
     * @return True if it is first node, otherwise false
     */
    @Override
    public boolean isFirstNode(WZVertex testNode) {
        boolean startNode = false;
        // Matches by exact W and Z values, not identity, so a distinct vertex at the same
        // coordinates counts as first. Requires a non-empty list.
        if (getVertices().get(0).getW() == testNode.getW() && getVertices().get(0).getZ() == testNode.getZ()) {
            startNode = true;
        }
        return startNode;
    }

    /**
     * Finds if the supplied node is last in list
     *
     * @param testNode Node to be tested
     * @return True if it is last node, otherwise false
     */
    @Override
    public boolean isLastNode(WZVertex testNode) {
        boolean endNode = false;
        int endPos = getVertices().size() - 1;
        if (getVertices().get(endPos).getW() == testNode.getW() && getVertices().get(endPos).getZ() == testNode.getZ()) {
            endNode = true;
        }
        return endNode;
    }

    /**
     * Returns the adjacent node to an end node; null if input node is not an end node
     *
     * @param testNode The input node
     * @return The adjacent node or null
     */
    @Override
    public WZVertex getAdjacentNode(WZVertex testNode) {
        WZVertex adjNode = null;
        // Needs at least two vertices. A vertex matching both ends, as on a closed line, is
        // treated as first and gives the second vertex.
        if (isFirstNode(testNode) || isLastNode(testNode)) {
            if (isFirstNode(testNode)) {
                adjNode = getVertices().get(1);
            } else if (isLastNode(testNode)) {
                adjNode = getVertices().get(getVertices().size() - 2);
            }

        }
        return adjNode;
    }

    /**
     * Version history of this line from the data store; not available for correlation lines.
     *
     * @return always null
     */
    @Override
    public ObjectVersionHistory getDatastoreVersionHistory() {
        return null;
    }

    /**
     * Set the numeric category for all lines between the start and end node, inclusive, defined by their numeric position
     * in the line
     *
     * @param firstNode first vertex number of line to set
     * @param lastNode last vertex number of line to set
     * @param newCategory category number to set
     */
    public void changeNumericCategoryForLineSection(int firstNode, int lastNode, int newCategory) {
        // Inclusive on both ends: firstNode 2 and lastNode 4 set vertices 2, 3 and 4. Both must be
        // valid indices.
        for (int i = firstNode; i < lastNode + 1; i++) {
            getVertices().get(i).setNumericCategory(newCategory);
        }
    }

    @Override
    public String toString() {
        return this.getRockCode();
    }

    @Override
    public WZVertex getFirstVertex() {
        // Fewer than two vertices count as having no ends, so a single-vertex line returns null
        // here.
        if (vertices.size() < 2) {
            return null;
        }
        return vertices.get(0);
    }

    @Override
    public WZVertex getLastVertex() {
        if (vertices.size() < 2) {
            return null;
        }
        return vertices.get(vertices.size() - 1);
    }

    /**
     * Gives the total length of the line object according to its coordinates. Returns 0.0d if there is an issue retrieving the nodes or tried with
     * less then 2 nodes.
     *
     * @return Length of correlation line, or 0.0d on error.
     */
    @Override
    public double getLength() {
        // A null or single-vertex list has no segments, so its length is 0.
        if (getVertices() == null || getVertices().size() < 2) {
            return 0.0;
        }
        double length = 0.0;
        // Run through each successive line segment in line
        for (int i = 1; i < getVertices().size(); i++) {
            WZVertex v1 = getVertices().get(i - 1);
            WZVertex v2 = getVertices().get(i);
            Point2D.Double p1 = new Point2D.Double(v1.getW(), v1.getZ());
            Point2D.Double p2 = new Point2D.Double(v2.getW(), v2.getZ());
            length += PointLineUtils.detectDistanceBetweenPoints2D(p1, p2);
        }
        return length;
    }

    @Override
    public int getNumVertices() {
        if (getVertices() == null) {
            return 0;
        } else {
            return getVertices().size();
        }
    }

    // Setters

    public void setGoi(GeoObjectIdentifier goi) {
        this.goi = goi;
    }

    public void setGom(GeoObjectModificationInfo gom) {
        this.gom = gom;
    }

    @Override
    public List<Double> getElevationAtW(double wPos) {
        List<Double> detectedValues = new ArrayList<Double>();
        // Each segment whose W span includes wPos adds one Z, so a line crossing that position
        // several times gives several values. A vertex lying exactly at wPos is reached by both of
        // its segments and is reported twice. If no segment spans the position, the list is empty.
        for (int i = 1; i < getVertices().size(); i++) {
            WZVertex v1 = getVertices().get(i - 1);
            WZVertex v2 = getVertices().get(i);
            if ((v1.getW() <= wPos && v2.getW() >= wPos) || (v1.getW() >= wPos && v2.getW() <= wPos)) {
                Line2D.Double segment = new Line2D.Double(new Point2D.Double(v2.getW(), v2.getZ()), new Point2D.Double(v1.getW(), v1.getZ()));
                Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment, wPos);
                detectedValues.add(result.getY());
            }
        }

        return detectedValues;
    }

    public boolean hasNodeAtW(double wPos) {
        for (WZVertex eachWZ : getVertices()) {
            // Exact double comparison, so a vertex must sit exactly at wPos.
            if (eachWZ.getW() == wPos) {
                return true;
            }
        }
        return false;
    }

    /**
     * A polygon is a closed line. This works out if that is true.
     *
     * @return if polygon
     */
    public boolean isPolygon() {
        // Needs at least two vertices. Closure is decided by the vertex's own coincidence test.
        WZVertex v1 = getFirstVertex();
        WZVertex v2 = getLastVertex();
        if (v1 == null || v2 == null) {
            return false;
        }
        return v1.isCoincident(v2);

    }

    /**
     * A subdivision is one of several lines making up a polygon
     *
     * @return true if either end vertex is a subdivision marker
     */
    public boolean isSubdivision() {
        WZVertex v1 = getFirstVertex();
        WZVertex v2 = getLastVertex();
        if (v1 == null || v2 == null) {
            return false;
        }
        if (v1.isSubdivisionMarker() || v2.isSubdivisionMarker()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Keeps the given list by reference. getLength and getNumVertices treat a null list as empty.
     */
    @Override
    public void setVertices(List<WZVertex> vertices) {
        this.vertices = vertices;
    }

    @Override
    public GeologicalDiscontinuity getDiscontinuityRepresentation() {
        return discontinuityRepresentation;
    }

    @Override
    public void setDiscontinuityRepresentation(GeologicalDiscontinuity discontinuityRepresentation) {
        // Null is ignored, so the previous representation is kept.
        if (discontinuityRepresentation != null) {
            this.discontinuityRepresentation = discontinuityRepresentation;
        }
    }

    @Override
    public String getLabel() {
        return this.getRockCode();
    }
}
