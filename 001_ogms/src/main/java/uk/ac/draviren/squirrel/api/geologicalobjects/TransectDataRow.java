/*
 * Holds one row of raster cells at a vertical position, which defaults to 0. The cell list is only
 * created by the first addCell, so getData returns null until then, and hasData treats a null list
 * and an empty list alike as holding no data.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;

public class TransectDataRow {

    private double verticalPosition;
    private List<WZRasterCell> data;

    public TransectDataRow() {
    }

    public void addCell(WZRasterCell cell) {
        if (data == null) {
            data = new ArrayList<WZRasterCell>();
        }
        data.add(cell);
    }

    public List<WZRasterCell> getData() {
        return data;
    }

    public boolean hasData() {
        if (data == null || data.isEmpty()) {
            return false;
        }
        return true;
    }

    public double getVerticalPosition() {
        return verticalPosition;
    }

    public void setVerticalPosition(double verticalPosition) {
        this.verticalPosition = verticalPosition;
    }
}
