package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents a line (row) of values parsed from a CSV file. The values
 * may be stored as Strings, but the calling class will typically know the 
 * value's intended type (numeric, String, date etc, based on its column header
 * in the CSV file).
 * 
 */
public class DataRow {

    private List<String> data;

    /**
     * Private, so instances come only from newInstance.
     */
    private DataRow() {
        this.data = new ArrayList<String>();
    }

    /**
     * Constructor method for creating a DataRow
     * 
     * @return a new DataRow instance
     */
    public static DataRow newInstance() {
        return new DataRow();
    }

    /**
     * @return the values stored for this DataRow
     */
    public List<String> getValues() {
        // Returns the row's own list, so changes made through it alter this row.
        return this.data;
    }

    /**
     * Adds a cell value to the DataRow
     * @param value cell value
     */
    public void addValue(String value) {
        this.getValues().add(value);
    }

    /**
     * @return a printable version of the values held in this DataRow
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (String s : this.getValues()) {
            // Every value is followed by ", ", including the last, e.g. "a, b, ".
            sb.append(s + ", ");
        }

        return sb.toString();
    }

    /**
     * Returns the String value stored at 'i' within this DataRow, or an 
     * empty String if the value isn't available
     * 
     * @param i index of the value
     * @return the String value stored at 'i' (or empty String)
     */
    public String getValue(int i) {
        // An out-of-range index gives "" rather than throwing. A stored null is returned as null.
        if (i >= 0 && i < this.getValues().size()) {
            return this.getValues().get(i);
        } else {
            return "";
        }

    }
}
