package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.CroplineModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.FaultCropAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicallyAttributed;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.metadata.Trimmable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A map-plane line of CroplineCoord points carrying a rock code, an optional fault-crop
 * attribution and a side attribute.
 */
public class Cropline extends AtomicGeologicalObject
        implements GeologicallyAttributed, RockCoded, MapPlaneLine, MappedFeature, Trimmable, DiscontinuityRepresentation {

    private FaultCropAttribution faultCrop = null;
    private SideAttribute sideAttribute = SideAttribute.UNDEFINED;
    private Coord seedPoint = null;
    /**
     * Stays null until a coordinate is added or a list is set. indexOfVertex, isFirstNode,
     * isLastNode, clearCoordinates and appendPrepend need it non-null.
     */
    private List<CroplineCoord> coordinates = null;

    private GeologicalAttribution geolAttr = null;
    private GeologicalDiscontinuity discontinuityRepresentation = new GeologicalDiscontinuity();
    private CroplineModificationInfo gom = new CroplineModificationInfo();
    private boolean trimmed;

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public void setVertices(List<CroplineCoord> vertices) {
        this.coordinates = vertices;
    }

    public void setCoords(List<CroplineCoord> vertices) {
        setVertices(vertices);
    }

    @Override
    public List<CroplineCoord> getCoordinates() {
        return coordinates;
    }

    public void addCoordinate(double x, double y) {
        addCoordinate(new CroplineCoord(x, y));
    }

    public void addCoordinate(CroplineCoord c) {
        if (coordinates == null) {
            coordinates = new ArrayList<CroplineCoord>();
        }
        coordinates.add(c);
    }

    public void insertCoordinate(int i, CroplineCoord c) {
        if (coordinates == null) {
            coordinates = new ArrayList<CroplineCoord>();
        }
        // The index must be from 0 to size; List.add throws otherwise.
        coordinates.add(i, c);
    }

    @Override
    public String getRockCode() {
        if (getGeologicalAttribution() == null) {
            return null;
        }
        return getGeologicalAttribution().getRockCode();
    }

    /**
     * Sets rock code on current cropline. If rock code is null or empty set value to NULL.
     *
     * @param rockCode new rockCode value
     */
    @Override
    public void setRockCode(String rockCode) {
        // Blank codes become the literal "NULL", and the attribution is created on first use.
        if (rockCode == null || rockCode.trim().length() < 1) {
            rockCode = "NULL";
        }
        if (getGeologicalAttribution() == null) {
            geolAttr = new GeologicalAttribution();
        }
        getGeologicalAttribution().setRockCode(rockCode);

    }

    @Override
    public GeologicalAttribution getGeologicalAttribution() {
        return geolAttr;
    }

    @Override
    public CroplineModificationInfo getGeoObjectModifications() {
        return gom;
    }

    /*
	 * (non-Javadoc)
	 *
	 * @see uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine#getVertices()
     */
    @Override
    public List<? extends Coord> getVertices() {
        return getCoordinates();
    }

    /**
     * Return true if a side of a cropline is specified in the attribution.
     *
     * @return true if side is defined.
     */
    public boolean hasSideAttribution() {
        if (sideAttribute != SideAttribute.UNDEFINED) {
            return true;
        }
        return false;
    }

    public SideAttribute getSideAttribute() {
        return sideAttribute;
    }

    public void setSideAttribute(SideAttribute sideAttribute) {
        // Null maps to UNDEFINED, so the field is never null.
        if (sideAttribute == null) {
            this.sideAttribute = SideAttribute.UNDEFINED;
        } else {
            this.sideAttribute = sideAttribute;
        }
    }

    public int indexOfVertex(PointXY activeNode) {
        return coordinates.indexOf(activeNode);
    }

    public boolean isFirstNode(PointXY node) {
        // Uses indexOf, so only the first equal coordinate counts. On a closed line whose ends
        // compare equal, that point is first but not last.
        if (coordinates.indexOf(node) == 0) {
            return true;
        }
        return false;
    }

    public boolean isLastNode(PointXY node) {
        // On an empty list both indexOf and size() - 1 are -1, so this returns true.
        if (coordinates.indexOf(node) == coordinates.size() - 1) {
            return true;
        }
        return false;
    }

    public Coord getSeedPoint() {
        return seedPoint;
    }

    public void setSeedPoint(Coord seedPoint) {
        this.seedPoint = seedPoint;
    }

    @Override
    public boolean isTrimmed() {
        return trimmed;
    }

    @Override
    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    @Override
    public void clearCoordinates() {
        coordinates.clear();
    }

    /**
     * If the cropline is a Fault Crop this method will return details of type and sense. If null it is a normal Cropline
     *
     * @return FaultCropAttribution
     */
    public FaultCropAttribution getFaultCropAttribution() {
        return faultCrop;
    }

    /**
     * Add Fault Crop details to the cropline
     *
     * @param fca added Fault Crop details
     */
    public void setFaultCropAttribution(FaultCropAttribution fca) {
        this.faultCrop = fca;
    }

    @Override
    public GeologicalDiscontinuity getDiscontinuityRepresentation() {
        return discontinuityRepresentation;
    }

    @Override
    public void setDiscontinuityRepresentation(GeologicalDiscontinuity discontinuityRepresentation) {
        if (discontinuityRepresentation != null) {
            this.discontinuityRepresentation = discontinuityRepresentation;
        }
    }

    /**
     * isFaultCrop Return true if there is a faultCropAttribution object associated with the Cropline.
     *
     * @return true if Faultcrop with associated object
     */
    public boolean isFaultCrop() {
        if (faultCrop != null) {
            return true;
        }
        return false;

    }

    /**
     * Set true creates an empty faultCropAttribution object if the cropline has none. Set false removes the associated faultCropAttribution object.
     *
     */
    public void setFaultCrop(boolean isFaultCrop) {
        // True keeps an existing attribution rather than replacing it.
        if (isFaultCrop) {
            if (!isFaultCrop()) {
                faultCrop = new FaultCropAttribution();
            }
        } else {
            faultCrop = null;
        }
    }

    /**
     * Append/prepend geometry from the given cropline to this object
     *
     * @param cl cropline supplying the geometry
     * @param prepend flag determining whether geometry should be prepended rather than appended
     * @param reverse flag determining whether geometry flipped prior to append/prepend operation
     */
    public void appendPrepend(Cropline cl, boolean prepend, boolean reverse) {
        // Sides are reconciled before any points move, because determineSideAttribute compares the
        // two lines' original end points.
        determineSideAttribute(cl);
        int insertIndex;
        // Prepending always inserts at index 0, which reverses the copied run. Appending advances
        // the index to keep the run in order.
        if (prepend) {
            insertIndex = 0;
        } else {
            insertIndex = this.getCoordinates().size();
        }
        if (reverse) {
            // Starts at size - 2 to skip cl's last point, which is shared with this line. With cl
            // = P0,P1,P2, append gives this..., P1, P0 and prepend gives P0, P1, this....
            for (int i = cl.getCoordinates().size() - 2; i >= 0; i--) {
                CroplineCoord eachCoord = cl.getCoordinates().get(i);
                this.insertCoordinate(insertIndex, eachCoord);
                if (!prepend) {
                    insertIndex++;
                }
            }
        } else {
            // With cl = P0,P1,P2, append gives this..., P1, P2 and prepend gives P2, P1, this....
            for (int i = 1; i < cl.getCoordinates().size(); i++) { //start at index 1; first vertex always common and should not be repeated in the vertices
                CroplineCoord eachCoord = cl.getCoordinates().get(i);
                this.insertCoordinate(insertIndex, eachCoord);
                if (!prepend) {
                    insertIndex++;
                }
            }
        }
    }

    /**
     * When extending or joining a cropline the side attribute has to be sensibly allocated. This method sets the sides appropriately.
     *
     * @param other the other cropline receiving the attribution
     */
    public void determineSideAttribute(Cropline other) {
        // Does nothing when neither line has a side. When both have one, this line's side is kept
        // and copied or mirrored onto other.
        if ((getSideAttribute() != null && !getSideAttribute().equals(SideAttribute.UNDEFINED))
                || (other.getSideAttribute() != null && !other.getSideAttribute().equals(SideAttribute.UNDEFINED))) { //Cropline sides only required if supplied for either line

            //if attachment is flipped line compared to input swap cropline sides
            boolean swap = false;
            // Shared first points, or shared last points, mean the lines run in opposite
            // directions, so left and right swap. Both coordinate lists must be non-empty.
            if (getCoordinates().get(0).getX() == other.getCoordinates().get(0).getX()
                    && getCoordinates().get(0).getY() == other.getCoordinates().get(0).getY()) {
                swap = true;
            } else if (getCoordinates().get(getCoordinates().size() - 1).getX() == other.getCoordinates().get(
                    other.getCoordinates().size() - 1).getX() && getCoordinates().get(getCoordinates().size() - 1).getY() == other.getCoordinates().get(
                            other.getCoordinates().size() - 1).getY()) {
                swap = true;
            }
            if (getSideAttribute() != null && !getSideAttribute().equals(SideAttribute.UNDEFINED)) { //this cropline maintains initial side attribute
                if (swap) {
                    if (getSideAttribute().equals(SideAttribute.LEFT)) {
                        other.setSideAttribute(SideAttribute.RIGHT); //this must be the opposite side
                    } else if (getSideAttribute().equals(SideAttribute.RIGHT)) {
                        other.setSideAttribute(SideAttribute.LEFT);
                    }
                } else {
                    other.setSideAttribute(getSideAttribute());
                }
            } else {
                //other cropline supplies side attribute, check if it needs to be reversed
                if (swap) {
                    if (other.getSideAttribute().equals(SideAttribute.LEFT)) {
                        setSideAttribute(SideAttribute.RIGHT); //this must be the opposite side
                    } else if (other.getSideAttribute().equals(SideAttribute.RIGHT)) {
                        setSideAttribute(SideAttribute.LEFT);
                    }
                } else {
                    setSideAttribute(other.getSideAttribute());
                }
            }
        }
    }

    /**
     * Checks if a cropline describes a polygon, i.e. whether it closes or not
     *
     * @return True if cropline closes, false otherwise
     */
    public boolean isPolygon() {
        Coord v1 = this.getFirstVertex();
        Coord v2 = this.getLastVertex();
        if (v1 == null || v2 == null) {
            return false;
        }
        return PointLineUtils.pointsCoincident(v1, v2, false);
    }

    /**
     * Wrapper returns first vertex of linear geometry object or null if an issue occurs
     *
     * @return first vertex or null
     */
    private Coord getFirstVertex() {
        // Fewer than two coordinates count as having no ends, so a single-point line is never a
        // polygon.
        if (this.getVertices() == null || this.getVertices().size() <= 1) {
            return null;
        }
        return this.getVertices().get(0);
    }

    /**
     * Wrapper returns last vertex of linear geometry object or null if an issue occurs
     *
     * @return last vertex or null
     */
    private Coord getLastVertex() {
        if (this.getVertices() == null || this.getVertices().size() <= 1) {
            return null;
        }
        return this.getVertices().get(this.getVertices().size() - 1);
    }

    /**
     * Returns the type of object.
     */
    @Override
    public ATOMICGEOLOGICALOBJECTTYPE getObjectType() {
        return ATOMICGEOLOGICALOBJECTTYPE.CROPLINE;
    }

    /**
     * Test for equality of rock code and similarity of all coordinates.
     *
     * @param c Other Cropline we're testing against
     * @return True if croplines generally compatible.
     */
    public boolean similarTo(Cropline c) {
        if (c == null) {
            return false;
        }
        // Rock codes are compared ignoring case. Both lines need a non-null rock code, or this
        // throws.
        if (!c.getRockCode().equalsIgnoreCase(getRockCode())) {
            return false;
        }
        if (c.getCoordinates().size() != getCoordinates().size()) {
            return false;
        }
        // Coordinates are paired by index, so the same line stored in reverse order is not
        // similar.
        for (int i = 0; i < getCoordinates().size(); i++) {
            CroplineCoord ownCoord = getCoordinates().get(i);
            CroplineCoord otherCoord = c.getCoordinates().get(i);
            if (!ownCoord.similarTo(otherCoord)) {
                return false;
            }

        }
        return true;
    }

    /**
     * If this cropline's rockCode differs from the old one, every rock coded object snapped to its vertices that carries the old rockCode is given the
     * new rockCode. Otherwise this cropline's rockCode is set to the new one.
     *
     * @param oldName the rockCode to be replaced
     * @param newName the new rockCode
     */
    public void changeRockCode(String oldName, String newName) {
        // Case-insensitive and requires a non-null code here. If this line does not carry oldName,
        // the rename goes only to snapped rock-coded objects that do.
        if (!getRockCode().equalsIgnoreCase(oldName)) {
            for (CroplineCoord vertex : getCoordinates()) {
                if (vertex.isSnapped()) {
                    if (vertex.getSnappedObject() instanceof RockCoded) {
                        RockCoded rockCodedSnap = (RockCoded) vertex.getSnappedObject();
                        if (rockCodedSnap.getRockCode().equalsIgnoreCase(oldName)) {
                            rockCodedSnap.setRockCode(newName);
                        }
                    }
                }
            }
        } else {
            setRockCode(newName);
        }

    }

    @Override
    public String getObjectTypeHandle() {
        return "Cropline";
    }

    public String getLabel() {
        return this.getRockCode();
    }

}
