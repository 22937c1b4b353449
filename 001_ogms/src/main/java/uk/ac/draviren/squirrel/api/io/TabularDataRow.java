/*
 * Wraps one table row as a list of string cells, with an index lookup that returns null past the
 * end instead of throwing.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

public class TabularDataRow {

    List<String> values;

    public TabularDataRow() {
        this.values = new ArrayList<String>();
    }

    /**
     * The given list is stored as it is, so later changes to it show through getValue.
     */
    public TabularDataRow(List<String> values) {
        this.values = values;
    }

    public String getValue(int i) {
        if (values != null && values.size() >= i + 1) {
            return values.get(i);
        } else {
            return null;
        }
    }
}
