package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.HashSet;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Holds the points of one regional variable with its units, depth flag and Z datum; the point set
 * is created on the first addDataVertex call.
 */
public class DerivedPointCloud {

    /**
     * Points derived from 3D intersection geometries in the scene...
     *
     * e.g. the set of points defining the upper or lower boundaries
     * of a certain horizon interpretation
     */
    private Set<DataPoint2D> dataVertices;

    /**
     * description of the value of interest for this regional variable
     */
    private String regionalVariableDesc;
    private boolean variableIsdepth;
    private String units;
    private double relativeZDatum;

    public int getSizePointCloud() {
        return dataVertices == null ? 0 : dataVertices.size();
    }

    /**
     * Points are kept in a HashSet, so a point equal to one already held, as judged by DataPoint2D
     * equals and hashCode, is stored once.
     */
    public void addDataVertex(DataPoint2D vert) {
        if (dataVertices == null) {
            dataVertices = new HashSet<DataPoint2D>();
        }
        dataVertices.add(vert);
    }



    public String getRegionalVariableDesc() {
        return regionalVariableDesc;
    }

    public void setRegionalVariableDesc(String regionalVariable) {
        this.regionalVariableDesc = regionalVariable;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public double getRelativeZDatum() {
        return relativeZDatum;
    }

    public void setRelativeZDatum(double relativeZDatum) {
        this.relativeZDatum = relativeZDatum;
    }

    public Set<DataPoint2D> getDataVertices() {
        return dataVertices;
    }

    /**
     * Stores the given set itself, so later changes to it by the caller show up in this cloud.
     */
    public void setDataVertices(Set<DataPoint2D> dataVertex) {
        dataVertices = dataVertex;
    }

    public boolean variableIsdepth() {
        return variableIsdepth;
    }

    public void setVariableIsdepth(boolean variableIsdepth) {
        this.variableIsdepth = variableIsdepth;
    }

    /**
     * Returns NaN when the cloud is null or empty. The first point in set order seeds the search,
     * and a point must be strictly smaller to replace it. A NaN X in the seed therefore stays as
     * the result, while NaN X values in later points never win.
     */
    public double getMinDataXPosition(){

        DataPoint2D dp;
        PointXY dataPosition = null;
        PointXY positionStore = null;
        if ( dataVertices == null || dataVertices.isEmpty()) return Double.NaN;

        Object[] dataPointArr = dataVertices.toArray();
        positionStore = ((DataPoint2D)dataPointArr[ 0 ]).getPosition( );

        // Starts at 1 because element 0 already seeds positionStore.
        for (int i = 1; i < dataPointArr.length; i++) {
            dp = (DataPoint2D)dataPointArr[ i ];

           dataPosition = dp.getPosition( );
           if (dataPosition.getX() < positionStore.getX() ) {
                positionStore = dataPosition;
           }
        }

        return positionStore.getX();

    }

    /**
     * Calculates the minimum y of the data points in this point cloud
     * and returns it. In the case of there not being any valid points
     * then it returns Double.NaN.
     *
     * @return the minimum y of the point cloud or Double.NaN if init
     */
    public double getMinDataYPosition() {

        DataPoint2D dp;
        PointXY dataPosition = null;
        PointXY positionStore = null;
        if ( dataVertices == null || dataVertices.isEmpty()) return Double.NaN;

        Object[] dataPointArr = dataVertices.toArray();
        positionStore = ((DataPoint2D)dataPointArr[ 0 ]).getPosition( );

        for (int i = 1; i < dataPointArr.length; i++) {
            dp = (DataPoint2D)dataPointArr[ i ];

           dataPosition = dp.getPosition( );
           if (dataPosition.getY() < positionStore.getY() ) {
                positionStore = dataPosition;
           }
        }

        return positionStore.getY();
    }

    /**
     * Mirror of getMinDataXPosition with a strict greater-than test; it returns NaN for a null or
     * empty cloud.
     */
    public double getMaxDataXPosition(){
        DataPoint2D dp;
        PointXY dataPosition = null;
        PointXY positionStore = null;
        if ( dataVertices == null || dataVertices.isEmpty()) return Double.NaN;

        Object[] dataPointArr = dataVertices.toArray();
        positionStore = ((DataPoint2D)dataPointArr[ 0 ]).getPosition( );

        for (int i = 1; i < dataPointArr.length; i++) {
            dp = (DataPoint2D)dataPointArr[ i ];

           dataPosition = dp.getPosition( );
           if (dataPosition.getX() > positionStore.getX() ) {
                positionStore = dataPosition;
           }
        }

        return positionStore.getX();

    }

    /**
     * Calculates the max y of the data points in this point cloud
     * and returns it. In the case of there not being any valid points
     * then it returns Double.NaN.
     *
     * @return the maximum y of the point cloud or Double.NaN if init
     */
    public double getMaxDataYPosition(){
        DataPoint2D dp;
        PointXY dataPosition = null;
        PointXY positionStore = null;
        if ( dataVertices == null || dataVertices.isEmpty()) return Double.NaN;

        Object[] dataPointArr = dataVertices.toArray();
        positionStore = ((DataPoint2D)dataPointArr[ 0 ]).getPosition( );

        for (int i = 1; i < dataPointArr.length; i++) {
            dp = (DataPoint2D)dataPointArr[ i ];

           dataPosition = dp.getPosition( );
           if (dataPosition.getY() > positionStore.getY() ) {
                positionStore = dataPosition;
           }
        }

        return positionStore.getY();
    }

    @Override
    public String toString() {
        return new StringBuilder("DerivedPointCloud [dataVertices=").append(dataVertices.toString()).append("]")
                .append("\nRegionalVariableDesc=").append( regionalVariableDesc ).append(", variableIsdepth=")
                .append( Boolean.toString( variableIsdepth ) ).append(", units=").append(units)
                .append( ", relativeZDatum=" ).append( relativeZDatum ).append("]").toString();
    }


}
