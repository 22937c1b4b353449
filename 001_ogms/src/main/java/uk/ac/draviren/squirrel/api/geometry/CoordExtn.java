package uk.ac.draviren.squirrel.api.geometry;

/**
 * A {@link Coord} that is equal to another Coord at exactly the same x and y.
 */
public class CoordExtn extends Coord {

    public CoordExtn(double x, double y) {
        super(x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coord)) return false;
        Coord c = (Coord) o;
        return Double.compare(getX(), c.getX()) == 0 && Double.compare(getY(), c.getY()) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(getX()) * 31 + Double.hashCode(getY());
    }
}
