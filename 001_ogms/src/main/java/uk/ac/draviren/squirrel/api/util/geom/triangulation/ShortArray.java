package uk.ac.draviren.squirrel.api.util.geom.triangulation;

/**
 * A list of short values held in an array of exactly {@code size} items.
 */
public class ShortArray {

    public final short[] items;

    public final int size;

    public ShortArray(short[] items) {
        this.items = items;
        this.size = items.length;
    }

    public short get(int index) {
        return items[index];
    }
}
