/*
 * Holds a named, attributed set of map points that can serve as a display layer and as modelling
 * input. The name, the cross-section map flag and the identifier all live in one lazily created
 * attribute store; the points live in a separate list that the factory methods create. Callers
 * add, remove, search and bound the points. They can also copy the layer or convert its points
 * into boreholes.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.Layerable3D;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class MapPointLayer implements Named, FlexibleAttribution, Writable, ModelLayerInput, UUID, Layerable, Undoable, Layerable3D{

    /**
     * Created on first use by getAuxiliaryAttributes, so the constructors and setName can run
     * before anything else has set it.
     */
    private AuxiliaryAttributes attrs;

    /**
     * The live list of points; getPoints hands out this same list and setPoints stores the
     * caller's list itself, so changes made through either side are shared.
     */
    private List<MapPoint> points;

    private MapPointLayer() {
        // Prevent instantiation. Direct through newInstance().
    }

    /**
     * setName works here even though no attribute store exists yet, because getAuxiliaryAttributes
     * creates it on demand.
     */
    private MapPointLayer(String name) {
        // Constructor accepting a name
        setName(name);
    }

    public static MapPointLayer newInstance() {
        MapPointLayer mpl = new MapPointLayer();
        mpl.initPoints();
        return mpl;
    }

    public static MapPointLayer newInstance(String name) {
        MapPointLayer mpl = new MapPointLayer(name);
        mpl.initPoints();
        return mpl;
    }

    private void initPoints() {
        // Raw ArrayList assigned to the typed field; it only ever receives MapPoint objects
        // through the add methods.
        points = new ArrayList();
    }

    @Override
    public String getName() {
        // The name is not a field but the SUGGESTED_NAME_FIELD attribute, so a layer that was
        // never named returns null here.
        AuxiliaryAttribute attr = this.getAuxiliaryAttributes().getAuxiliaryAttribute(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
        if (attr != null) {
            return attr.getValue();
        }
        return null;
    }

    @Override
    public void setName(String name) {
        this.getAuxiliaryAttributes().setAuxiliaryAttribute(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, name);
    }

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        if (this.attrs == null) {
            this.attrs = new AuxiliaryAttributes();
        }
        return this.attrs;
    }

    public List<MapPoint> getPoints() {
        return points;
    }

    public void setPoints(List<MapPoint> p) {
        this.points = p;
    }

    /**
     * Determines if this MapPointLayer has been set to be a Crosssection
     * Map Layer.
     * @return true if the CSM_MAP_LAYER attribute is "true"
     */
    public boolean isCSMLayer() {
        AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_MAP_LAYER");
        if (attr != null) {
            // Any value other than "true", in any letter case, counts as not a cross-section
            // layer.
            if (attr.getValue().equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets this MapPointLayer to be a Crosssection Map Layer (CSM).
     * @param b
     */
    public void setAsCSMLayer(boolean b) {
        String boo = "false";
        if (b) {
            boo = "true";
        }
        // The flag is stored as the text "true" or "false" so that isCSMLayer can read it back
        // from the attribute store.
        this.getAuxiliaryAttributes().setAuxiliaryAttribute("CSM_MAP_LAYER", boo);
    }

    /**
     * Adds a single MapPoint object to this MapPointLayer
     *
     * @param p
     */
    public void addMapPoint(MapPoint p) {
        // Null points are ignored, and the list is recreated if setPoints(null) left it empty of a
        // list.
        if (p != null) {
            if (this.points == null) {
                this.initPoints();
            }
            this.points.add(p);
        }
    }

    /**
     * Adds a list of MapPoint objects to this MapPointLayer
     *
     * @param pts
     */
    public void addMapPoints(List<MapPoint> pts) {
        if ((pts != null) && (pts.size() > 0)) {
            for (MapPoint p : pts) {
                this.addMapPoint(p);
            }
        }
    }

    /**
     * Removes a single MapPoint object from a MapPointLayer's list
     *
     * @param p
     */
    public void removeMapPoint(MapPoint p) {
        // Removes only the first element equal to p, as List.remove does.
        if ((p != null) && (this.getPoints().contains(p))) {
            this.getPoints().remove(p);
        }
    }

    public MapPointLayer deepCopy() {
        // Only the name carries over to the copy; other layer attributes such as the CSM flag and
        // UUID do not, so the copy generates its own UUID when it is first asked for one.
        MapPointLayer newLayer = MapPointLayer.newInstance(getName());
        if (hasMapPoints()) {
            for (MapPoint p : this.getPoints()) {
                // Each point is copied via MapPoint.deepCopy(true), so the new layer shares no
                // point objects with this one.
                MapPoint newP = p.deepCopy(true);
                newLayer.addMapPoint(newP);
            }
            return newLayer;
        }
        return newLayer;
    }

    public boolean hasMapPoints() {
        if ((this.getPoints() != null) && (this.getPoints().size() > 0)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // May return null for an unnamed layer, because getName does.
        return this.getName();
    }

    /**
     * Gets the value of the UUID field, generating and storing one if absent.
     *
     * @see uk.ac.draviren.squirrel.api.metadata.UUID#getUUID()
     */
    @Override
    public String getUUID() {
        AuxiliaryAttribute uuidAttr = this.getAuxiliaryAttributes().getAuxiliaryAttribute("UUID");
        String uuidStr = "";
        // Once generated, the identifier is stored in the attributes, so later calls return the
        // same value.
        if ((uuidAttr != null) && (uuidAttr.getValue() != null)) {
            uuidStr = uuidAttr.getValue();
        } else {
            String newUUID = IDGenerator.generateBasicUID();
            this.getAuxiliaryAttributes().setAuxiliaryAttribute("UUID", newUUID);
            uuidStr = newUUID;
        }
        return uuidStr;
    }

    @Override
    public String getLayerLabel() {
        return this.getName();
    }

    @Override
    public int getLayerType() {
        return WindowLayer.POINT_LAYER;
    }

    @Override
    public double[] getBounds() {
        // The min bounds start at the largest double and the max bounds at its negative, so the
        // first point replaces all four.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        if ((this.getPoints() != null) && (this.getPoints().size() > 0)) {
            for (MapPoint pt : this.getPoints()) {
                minX = Math.min(minX, pt.getX());
                minY = Math.min(minY, pt.getY());
                maxX = Math.max(maxX, pt.getX());
                maxY = Math.max(maxY, pt.getY());
            }
        }

        // With no points, the starting values survive and are turned into NaN, so an empty layer
        // gives {NaN, NaN, NaN, NaN}.
        if (minX == Double.MAX_VALUE) {
            minX = Double.NaN;
        }
        if (minY == Double.MAX_VALUE) {
            minY = Double.NaN;
        }
        if (maxX == -Double.MAX_VALUE) {
            maxX = Double.NaN;
        }
        if (maxY == -Double.MAX_VALUE) {
            maxY = Double.NaN;
        }

        // The order is {minX, minY, maxX, maxY}; for example, points (1,5) and (3,2) give {1, 2,
        // 3, 5}.
        double[] extent = {minX, minY, maxX, maxY};
        return extent;
    }

    public MapPoint find(double x, double y, double tolerance) {
        MapPoint match = null;
        double lastDistance = Double.MAX_VALUE;
        if (this.hasMapPoints()) {
            Point2D.Double queryPoint = new Point2D.Double(x, y);
            for (MapPoint p : this.getPoints()) {
                Point2D.Double dataPoint = new Point2D.Double(p.getX(), p.getY());
                double distance = PointLineUtils.detectDistanceBetweenPoints2D(queryPoint, dataPoint);
                // Keeps the nearest point within tolerance; the strict comparison means the
                // earlier point in the list wins a tie. For example, with tolerance 2, points at
                // distances 3, 1.5 and 1.5 give the second point.
                if ((distance <= tolerance) && (distance < lastDistance)) {
                    match = p;
                    lastDistance = distance;
                }
            }
            return match;
        }
        return match;
    }

    /**
     * Gets a set of attribute field names in the layer
     *
     * @return
     */
    public Set<String> getAvailableAttributeNames() {
        Set<String> names = new HashSet<String>();
        if (hasMapPoints()) {
            for (MapPoint p : this.getPoints()) {
                // A union over every point, so a field present on even one point is listed.
                names.addAll(p.getAuxiliaryAttributes().getAvailableAttributeNames());
            }
            return names;
        }
        return names;
    }

    public Set<String> getAvailableFields() {
        Set<String> fields = new HashSet<String>();
        if (this.hasMapPoints()) {
            for (MapPoint p : this.getPoints()) {
                // Unlike getAvailableAttributeNames, this skips points whose attribute store is
                // empty.
                if (!p.getAuxiliaryAttributes().isEmpty()) {
                    fields.addAll(p.getAuxiliaryAttributes().getAvailableAttributeNames());
                }
            }
            return fields;
        }
        return fields;
    }

    /**
     * Converts a map point layer into a list of boreholes
     *
     * @param nameField
     * @return
     */
    public List<Borehole> convertToBoreholes(String nameField) {
        int autoNameCounter = 1;
        List<Borehole> boreholes = new ArrayList();
        if (this.hasMapPoints()) {
            for (MapPoint p : this.getPoints()) {
                Borehole b = new Borehole();
                b.setX(p.getX());
                b.setY(p.getY());
                String name = "";
                if ((nameField != null) && (nameField.trim().length() > 0)) {
                    // With a blank or null nameField, name stays "" and the point is given an
                    // automatic name.
                    name = p.getAuxiliaryAttributes().getAttributeValue(nameField);
                }
                // The counter advances only when a name is generated. For example, with three
                // points where only the second has the name "BH1", the results are "Point 1",
                // "BH1" and "Point 2".
                if (name.equals("")) {
                    name = "Point " + autoNameCounter;
                    autoNameCounter++;
                }
                b.setName(name);
                for (String attrName : p.getAuxiliaryAttributes().getAvailableAttributeNames()) {
                    // Every point attribute is copied onto the borehole, including the field that
                    // was used as its name.
                    b.getAuxiliaryAttributes().setAttributeValue(attrName, p.getAuxiliaryAttributes().getAttributeValue(attrName));
                }
                boreholes.add(b);
            }
            return boreholes;
        }
        return boreholes;
    }

    public void clear() {
        // Empties the shared list in place, so any caller holding the list from getPoints sees it
        // become empty.
        this.getPoints().clear();

    }
}
