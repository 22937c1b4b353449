package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Class defines a generic, 2D point, describes with a single value and variable position, weighting and source type.
 *
 */
public abstract class DataPoint2D
{

    /**
     * Position of datapoint
     */
    private PointXY position;
    /**
     * datapoint value and depth value, in metres, datum at zero
     */
    private double dataValue = Double.NaN;
    /**
     * NaN marks an unset depth, and getThickness then returns NaN.
     */
    private double depth = Double.NaN;

    public DataPoint2D(PointXY position)
    {
        this.position = position;
    }

    public DataPoint2D(PointXY position, double depth)
    {
        this.position = position;
        this.depth = depth;
    }


    public double getDataValue()
    {
        return dataValue;
    }

    public void setDataValue(double dataValue)
    {
        this.dataValue = dataValue;
    }

    public double getDepth()
    {
        return depth;
    }

    public void setDepth(double depth)
    {
        this.depth = depth;
    }

    public PointXY getPosition()
    {
        return position;
    }

    public abstract double getDataWeighting();

    public abstract String getDataSourceType();

    /**
     * Returns true if both data points are at the same position, or both positions are NaN. Otherwise, returns false. Note this relies on exact
     * equality of doubles.
     *
     * @param otherDatapoint2D Data point to compare this one with.
     */
    @Override
    public boolean equals(Object otherDatapoint2D)
    {
        // A null argument or a non-DataPoint2D argument is never equal.
        if (!(otherDatapoint2D instanceof DataPoint2D))
        {
            return false;
        }
        PointXY otherDataPointPosn = ((DataPoint2D) otherDatapoint2D).getPosition();
        boolean isEqual = false;

        // Both-NaN positions count as equal even though NaN never equals NaN by ==.
        if (Double.isNaN(position.getX()) && Double.isNaN(otherDataPointPosn.getX()) && Double.isNaN(position.getY()) && Double.isNaN(
                otherDataPointPosn.getY()))
        {
            isEqual = true;
        }

        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
        if (Double.valueOf(position.getX()).equals(otherDataPointPosn.getX())
                && Double.valueOf(position.getY()).equals(otherDataPointPosn.getY()))
        {
            isEqual = true;
        }
        return isEqual;
    }

    /**
     * Creates code from x, y values by truncating them to integers and cubing their sum. Assumes x and y are large values - otherwise get a
     * coincidence of hash codes
     *
     * @return a hash code for the datapoint
     */
    @Override
    public int hashCode()
    {

        // Truncates toward zero: (10.7, 20.2) gives (10 + 20)^3 = 27000. Math.pow returns a double
        // and the int cast saturates, so every sum of 1291 or more hashes to Integer.MAX_VALUE.
        int xi = (int) position.getX(), yi = (int) position.getY();
        return (int) Math.pow(xi + yi, 3);
    }

    public double getThickness(double surfaceZ)
    {
        // Depth 12.5 with surfaceZ 2.0 gives 10.5. The result is negative when the surface is
        // below the depth.
        return depth - surfaceZ;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Point location: " + position.positionalToString() + "\n");
        sb.append("Variable value: " + dataValue + "\n");
        sb.append("Depth: " + depth + "\n");
        return sb.toString();
    }
}
