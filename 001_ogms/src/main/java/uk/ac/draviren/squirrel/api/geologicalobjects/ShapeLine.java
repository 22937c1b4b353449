/*
 * Holds a polyline as an ordered, mutable list of WZVertex points, together with an identifier
 * that carries its name, a modification-info object and a set of auxiliary attributes. Vertex
 * edits go straight to that list, and the endpoint, adjacency, length and elevation queries all
 * read it in order, treating the first and last entries as the line's ends. Free-form values such
 * as the handle and weight are kept as auxiliary attributes, and each style getter and setter
 * passes the object itself to StyleUtilities. deepCopy builds a separate line from the vertex
 * coordinates and name, and copies the attributes too if asked.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CorrelationLineModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.Trackable;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class ShapeLine implements Trackable, LineInSection, Named, FlexibleAttribution, Stylable {

    /**
     * Ordered vertex list whose first and last entries are the ends used by the endpoint and
     * adjacency queries; a list handed to a constructor or setter is stored and used directly, not
     * copied.
     */
    private List<WZVertex> vertices = new ArrayList<WZVertex>();
    private GeoObjectIdentifier goi = new GeoObjectIdentifier();
    /**
     * Starts as a CorrelationLineModificationInfo; setGom can replace it with any
     * GeoObjectModificationInfo.
     */
    private GeoObjectModificationInfo gom = new CorrelationLineModificationInfo();
    /**
     * Only the no-argument constructor creates this; after the list constructor it stays null
     * until getAuxiliaryAttributes creates it on first call.
     */
    private AuxiliaryAttributes attrs;

    public ShapeLine() {
        attrs = new AuxiliaryAttributes();
    }

    /**
     * Adopts the caller's list as the backing store, so later changes through either reference
     * show in both, and leaves the attributes unset.
     */
    public ShapeLine(ArrayList<WZVertex> vertices) {
        this.vertices = vertices;
    }

    @Override
    public void addVertex(WZVertex wzv) {
        this.vertices.add(wzv);
    }

    @Override
    public List<WZVertex> getVertices() {
        return this.vertices;
    }

    /**
     * Chosen when the argument's static type is ArrayList; it has the same effect as the List
     * overload below.
     */
    public void setVertices(ArrayList<WZVertex> theVertices) {
        vertices = theVertices;
    }

    @Override
    public void setVertices(List<WZVertex> vertices) {
        this.vertices = vertices;
    }

    /**
     * Clamps the position instead of throwing: a negative value inserts at the front and anything
     * past the last index appends. With three vertices, pos 1 inserts between the first two, while
     * pos 3 and pos 7 both append a fourth vertex.
     */
    @Override
    public void addVertex(WZVertex wzv, int pos) {
        if (pos < 0) {
            vertices.add(0, wzv);
        } else if (pos > vertices.size() - 1) {
            vertices.add(wzv);
        } else {
            vertices.add(pos, wzv);
        }
    }

    @Override
    public void removeVertex(WZVertex vertex) {
        // Removes only the first element that equals the argument, and changes nothing when no
        // element does.
        this.vertices.remove(vertex);
    }

    @Override
    public void removeVertex(int position) {
        // A position outside the list is ignored and raises no exception.
        if (position >= 0 && position < this.vertices.size()) {
            this.vertices.remove(position);
        }
    }

    @Override
    public void removeAllVertices() {
        this.vertices.clear();
    }

    @Override
    public boolean isFirstNode(WZVertex testNode) {
        boolean startNode = false;
        // Matches on exactly equal W and Z rather than on object identity, so a separate vertex
        // with the same coordinates counts; the list must hold at least one vertex or get(0)
        // throws.
        if ((getVertices().get(0).getW() == testNode.getW()) && (getVertices().get(0).getZ() == testNode.getZ())) {
            startNode = true;
        }
        return startNode;
    }

    @Override
    public boolean isLastNode(WZVertex testNode) {
        boolean endNode = false;
        //position of end node
        int endPos = getVertices().size() - 1;
        // Same exact-coordinate test as isFirstNode, applied to the last entry; on a one-vertex
        // line the first and last entries are the same vertex.
        if ((getVertices().get(endPos).getW() == testNode.getW()) && (getVertices().get(endPos).getZ() == testNode.getZ())) {
            endNode = true;
        }
        return endNode;
    }

    @Override
    public WZVertex getAdjacentNode(WZVertex testNode) {

        WZVertex adjNode = null;
        // Any vertex that is not an end gives null. For a line A, B, C, passing A returns B,
        // passing C returns B and passing B returns null; the first-node test runs first, so a
        // point matching both ends gets the second vertex, and on a one-vertex line a match throws
        // because index 1 does not exist.
        if ((isFirstNode(testNode) == false) && (isLastNode(testNode) == false)) {
            return adjNode;
        }
        if (isFirstNode(testNode) == true) {
            //take next in list
            adjNode = getVertices().get(1);
        } else if (isLastNode(testNode) == true) {
            //take second last in list
            adjNode = getVertices().get(getVertices().size() - 2);
        }
        return adjNode;
    }

    @Override
    public int indexOfVertex(WZVertex wzv) {
        // Matches using equals and returns -1 when the vertex is absent.
        return this.vertices.indexOf(wzv);
    }

    @Override
    public GeoObjectIdentifier getGeoObjectIdentifier() {
        return this.goi;
    }

    @Override
    public int getNumVertices() {
        // A null list counts as zero vertices.
        if (getVertices() == null) {
            return 0;
        }
        return getVertices().size();
    }

    @Override
    public String toString() {
        // Joins each vertex's own string with no separator, so a line with no vertices gives an
        // empty string.
        StringBuffer sb = new StringBuffer();
        for (WZVertex vertex : getVertices()) {
            sb.append(vertex.toString());
        }
        return sb.toString();
    }

    @Override
    public GeoObjectModificationInfo getGeoObjectModifications() {
        return this.gom;
    }

    @Override
    public ObjectVersionHistory getDatastoreVersionHistory() {
        return null; //TODO implement
    }

    @Override
    public WZVertex getLastVertex() {
        // A null or empty list gives null rather than an exception; getFirstVertex below behaves
        // the same way.
        if ((this.vertices == null) || (this.vertices.size() < 1)) {
            return null;
        } else {
            return this.vertices.get((this.vertices.size() - 1));
        }
    }

    @Override
    public WZVertex getFirstVertex() {
        if ((this.vertices == null) || (this.vertices.size() < 1)) {
            return null;
        } else {
            return this.vertices.get(0);
        }
    }

    public void setGoi(GeoObjectIdentifier goi) {
        this.goi = goi;
    }

    public void setGom(GeoObjectModificationInfo gom) {
        this.gom = gom;
    }

    @Override
    public List<Double> getElevationAtW(double wPos) {
        // Walks each consecutive pair of vertices and collects every Z the line takes at wPos, so
        // a line that crosses that W several times gives several values, in list order.
        List<Double> detectedValues = new ArrayList<Double>();
        for (int i = 1; i < this.getVertices().size(); i++) {
            WZVertex v1 = this.getVertices().get(i - 1);
            WZVertex v2 = this.getVertices().get(i);
            // A vertex whose W lies within 1e-10 of wPos is taken directly. The start vertex is
            // tested before the end one, so a segment adds at most one value here; for a segment
            // from (2, 5) to (6, 9), wPos 2 adds 5 with no interpolation.
            if (Math.abs(v1.getW() - wPos) < 1e-10) {
                detectedValues.add(v1.getZ());
            } else if (Math.abs(v2.getW() - wPos) < 1e-10) {
                detectedValues.add(v2.getZ());
            } else if ((v1.getW() < wPos && v2.getW() > wPos) || (v1.getW() > wPos && v2.getW() < wPos)) {
                // The segment is built from end vertex to start vertex, and the Y of the helper's
                // point is taken as the Z at wPos.
                Line2D.Double segment = new Line2D.Double(new Point2D.Double(v2.getW(), v2.getZ()), new Point2D.Double(v1.getW(), v1.getZ()));
                Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment, wPos);
                detectedValues.add(result.getY());
            }
        }
        // Fallback when no segment matched: if wPos lies beyond the last vertex's W, the last Z is
        // returned. With vertices at W 0 and 5, wPos 8 gives the last Z while wPos -3 gives an
        // empty list; a list with no vertices throws here because index -1 is read.
        if (detectedValues.size() == 0) {
            WZVertex v = this.getVertices().get(this.getNumVertices() - 1);
            if (wPos > v.getW()) {
                detectedValues.add(v.getZ());
            }
        }
        return detectedValues;
    }

    @Override
    public double getLength() {
        // A null list or one with fewer than two vertices has no segment to measure, so the length
        // is 0.
        if ((this.getVertices() == null) || this.getVertices().size() < 2) {
            return 0;
        }
        double length = 0;
        for (int i = 1; i < this.getVertices().size(); i++) {
            WZVertex v1 = this.getVertices().get(i - 1);
            WZVertex v2 = this.getVertices().get(i);
            //convert to 2-D points to allow distance computation
            Point2D.Double p1 = new Point2D.Double(v1.getW(), v1.getZ());
            Point2D.Double p2 = new Point2D.Double(v2.getW(), v2.getZ());
            // Adds the helper's distance for each consecutive pair of points, so every segment is
            // counted once.
            length += PointLineUtils.detectDistanceBetweenPoints2D(p1, p2);
        }
        return length;
    }

    @Override
    public String getName() {
        // The name is stored in the identifier object, so replacing that object with setGoi also
        // changes what this method and setName see.
        return goi.getName();
    }

    @Override
    public void setName(String name) {
        getGeoObjectIdentifier().setName(name);
    }

    @Override
    public String getLabel() {
        String label = getName();
        // Only a null name falls back to the label Shape; an empty name is returned unchanged.
        if (label == null) {
            label = "Shape";
        }
        return label;
    }

    public String getHandle() {
        String retVal = null;
        // Reads the field directly rather than through getAuxiliaryAttributes, so it never creates
        // the attribute set; it returns null when the set or its CSM_HANDLE entry is missing.
        if (attrs != null) {
            AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute("CSM_HANDLE");
            if (attr != null) {
                return attr.getValue();
            }
        }
        return retVal;
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // Creates an empty set on first access, so this getter never returns null and callers can
        // add attributes right away.
        if (attrs == null) {
            attrs = new AuxiliaryAttributes();
        }
        return attrs;
    }

    /**
     * Gives the same result as getLineColour.
     */
    public Color getColour() {
        return StyleUtilities.getLineColour(this);
    }

    public void setWeight(String w) {
        // Stores the weight as a string under WEIGHT, either updating the value of an existing
        // entry in place or putting a new entry into the map the attributes object returns.
        if (getAuxiliaryAttributes() != null && getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
            HashMap<String, AuxiliaryAttribute> attributes = getAuxiliaryAttributes().getAuxiliaryAttributes();
            if (attributes.containsKey("WEIGHT")) {
                attributes.get("WEIGHT").setValue(w);
            } else {
                AuxiliaryAttribute aa = new AuxiliaryAttribute("WEIGHT", w);
                attributes.put("WEIGHT", aa);
            }

        }
    }

    public String getWeight() {
        // Defaults to the string 1 when there is no WEIGHT entry; a stored value is returned as it
        // is, with no parsing.
        String w = "1";
        if (getAuxiliaryAttributes() != null && getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
            HashMap<String, AuxiliaryAttribute> attributes = getAuxiliaryAttributes().getAuxiliaryAttributes();
            if (attributes.containsKey("WEIGHT")) {
                w = getAuxiliaryAttributes().getAuxiliaryAttribute("WEIGHT").getValue();
            }
        }
        return w;
    }

    public ShapeLine deepCopy(boolean inclFlex) {
        // The copy gets new vertices built from W and Z alone, the same name, and its own fresh
        // identifier and modification-info objects.
        ShapeLine newShape = new ShapeLine();
        newShape.setName(this.getName());
        for (WZVertex wz : this.getVertices()) {
            WZVertex newWZ = new WZVertex(wz.getW(), wz.getZ());
            newShape.addVertex(newWZ);
        }
        // Attributes are copied only when requested and non-empty; otherwise the copy keeps the
        // empty set its constructor made. Calling getAuxiliaryAttributes here creates this line's
        // own set if it was null.
        if (inclFlex == true) {
            if (getAuxiliaryAttributes().isEmpty() != true) {
                newShape.setAuxiliaryAttributes(getAuxiliaryAttributes().deepCopy());
            }
        }
        return newShape;
    }

    public void setAuxiliaryAttributes(AuxiliaryAttributes ats) {
        this.attrs = ats;
    }

    /**
     * This method and each style accessor below pass this object to StyleUtilities, which does the
     * actual reading or writing.
     */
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
