/*
 * Holds a table as a header list plus a list of TabularDataRow, and looks up a cell by row index
 * and either column index or header name. Every lookup returns null rather than throwing when the
 * row, column or header is past the end or not set.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

public class TabularDataArray {

    /**
     * Stays null until setHeaders is called, and then name lookups return null.
     */
    List<String> headers;
    List<TabularDataRow> data;

    public TabularDataArray() {
        this.data = new ArrayList<TabularDataRow>();
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public void addRow(TabularDataRow row) {
        data.add(row);
    }

    public List<TabularDataRow> getRows() {
        return data;
    }

    /**
     * size >= i + 1 means i < size, so an index at or past the row count gives null.
     */
    public TabularDataRow getRow(int i) {
        if (data != null && data.size() >= i + 1) {
            return data.get(i);
        } else {
            return null;
        }
    }

    public String getValue(int row, int column) {
        TabularDataRow dataRow = getRow(row);
        if (dataRow == null) {
            return null;
        }
        return dataRow.getValue(column);
    }

    /**
     * The name is turned into a position with indexOf, which takes the first match if a name
     * repeats, and that position is used as the row's column index, so the headers and each row's
     * values must be in the same order.
     */
    public String getValue(int row, String headerName) {
        if (headers != null && headers.contains(headerName)) {
            TabularDataRow dataRow = getRow(row);
            if (dataRow == null) {
                return null;
            }
            int headerIndex = headers.indexOf(headerName);
            if (headerIndex < 0) {
                return null;
            }
            return dataRow.getValue(headerIndex);
        } else {
            return null;
        }

    }
}
