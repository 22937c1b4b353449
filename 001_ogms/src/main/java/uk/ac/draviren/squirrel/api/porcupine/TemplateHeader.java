/*
 * Holds a report header laid out as a grid of TemplateFields, stored row by row in one flat list
 * obtained through getFields, plus a logo loaded from a file path and the title dimensions. The
 * field at row r and column c sits at index r * numColumns + c. Each insert and delete method
 * rebuilds or trims the list, then adjusts numRows or numColumns so the size stays numRows *
 * numColumns. Callers pass a flat activeFieldIndex, which getRowIndex and getColumnIndex turn into
 * grid coordinates. The logo is read lazily and cached until it is refreshed or its path is
 * cleared.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.List;

import ogms.api.image.GenericImage;

public class TemplateHeader extends TemplateComponent {
    private GenericImage logo;
    private String logoFilePath;
    private boolean logoVisible = true;
    private TemplateDimension logoWidth;
    private TemplateDimension titleWidth;
    private TemplateDimension titleHeight;
    private String titleString = "TITLE";

    public TemplateHeader() {

    }

    /**
     * Loads the image from logoFilePath on the first call and caches it; later calls return the
     * cached image without rereading the file.
     */
    public GenericImage getLogo() {
        if (logo != null) {
            return logo;
        } else if (logoFilePath != null) {
            logo = new GenericImage(logoFilePath);
            return logo;
        } else {
            return null;
        }
    }

    /**
     * Always reloads from the current path and replaces the cache, returning null when there is no
     * path.
     */
    public GenericImage refreshLogo() {
        if (logoFilePath != null) {
            logo = new GenericImage(logoFilePath);
            return logo;
        } else {
            return null;
        }
    }

    public String getLogoFilePath() {
        return logoFilePath;
    }

    /**
     * Clearing the path also drops the cached image. A new non-null path keeps the old image until
     * refreshLogo is called, because getLogo returns the cache first.
     */
    public void setLogoFilePath(String logoFilePath) {
        this.logoFilePath = logoFilePath;
        if (this.logoFilePath == null) {
            logo = null;
        }
    }

    public TemplateDimension getLogoWidth() {
        return logoWidth;
    }

    public void setLogoWidth(String logoWidth) {
        // Each dimension setter wraps the given string, such as "100px", in a new
        // TemplateDimension.
        this.logoWidth = new TemplateDimension(logoWidth);
    }

    public TemplateDimension getTitleWidth() {
        return titleWidth;
    }

    public void setTitleWidth(String titleWidth) {
        this.titleWidth = new TemplateDimension(titleWidth);
    }

    public TemplateDimension getTitleHeight() {
        return titleHeight;
    }

    public void setTitleHeight(String titleHeight) {
        this.titleHeight = new TemplateDimension(titleHeight);
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String s) {
        titleString = s;
    }

    public void insertColumnLeft(int activeFieldIndex) {
        int currentColumnIndex = getColumnIndex(activeFieldIndex);
        System.out.println("Insert column left of index " + currentColumnIndex);

        insertColumn(currentColumnIndex, true);
    }

    public void insertColumnRight(int activeFieldIndex) {
        int currentColumnIndex = getColumnIndex(activeFieldIndex);
        System.out.println("Insert column right of index " + currentColumnIndex);

        insertColumn(currentColumnIndex, false);
    }

    /**
     * Walks the old grid cell by cell, copying fields into a new list and placing a blank field
     * (value "") before or after the field in the chosen column of each row. With a 2x2 grid [a,
     * b, c, d] and insertLeft at column 1, the result is [a, _, b, c, _, d]. The old list must
     * hold numRows * numColumns fields, or get(i) fails.
     */
    private void insertColumn(int currentColumnIndex, boolean insertLeft) {
        List<TemplateField> newFields = new ArrayList<TemplateField>();
        int i = 0;
        for (int ri = 0; ri < this.getNumRows(); ri++) {
            // new row
            for (int ci = 0; ci < this.getNumColumns(); ci++) {
                // go through existing fields, adding to a new list
                // when they hit the point in the column at which the
                // new column is to be inserted, add a blank field to the new list
                if (insertLeft && ci == currentColumnIndex) {
                    TemplateField tf = new TemplateField();
                    tf.setValue("");
                    newFields.add(tf);
                }
                newFields.add(this.getFields().get(i));
                // if insert right, add new field after
                if (!insertLeft && ci == currentColumnIndex) {
                    TemplateField tf = new TemplateField();
                    tf.setValue("");
                    newFields.add(tf);
                }
                i++;
            }
        }
        this.setFields(newFields);
        // The width grows only after the walk, because the loop bounds and index i depend on the
        // old column count.
        this.setNumColumns(this.getNumColumns() + 1);
    }

    public void insertRowAbove(int activeFieldIndex) {
        System.out.println("Insert row above");

        int currentRowIndex = getRowIndex(activeFieldIndex);
        // simply create a new list, copying across all existing items
        // until insert point is reached, then add blanks, then copy
        // across the remaining items
        // first find the insert point:
        int insertPoint = currentRowIndex * this.getNumColumns();

        List<TemplateField> fore = this.getFields().subList(0, insertPoint);
        List<TemplateField> aft = this.getFields().subList(insertPoint, this.getFields().size());

        // Both sublist views are copied into the new list before setFields, and numColumns null
        // entries fill the gap between them as the new row.
        List<TemplateField> newList = new ArrayList<TemplateField>();
        newList.addAll(fore);
        // now add blanks
        for (int i=0; i<this.getNumColumns(); i++) {
            newList.add(null);
        }
        // now add the remaining fields from the original
        newList.addAll(aft);

        this.setFields(newList);
        this.setNumRows(this.getNumRows() + 1);
    }

    public void insertRowBelow(int activeFieldIndex) {
        System.out.println("Insert row below");

        int currentRowIndex = getRowIndex(activeFieldIndex);
        // simply create a new list, copying across all existing items
        // until insert point is reached, then add blanks, then copy
        // across the remaining items
        // first find the insert point:
        int insertPoint = (currentRowIndex + 1) * this.getNumColumns();

        List<TemplateField> fore = this.getFields().subList(0, insertPoint);
        List<TemplateField> aft = this.getFields().subList(insertPoint, this.getFields().size());

        List<TemplateField> newList = new ArrayList<TemplateField>();
        newList.addAll(fore);
        // now add blanks
        for (int i=0; i<this.getNumColumns(); i++) {
            newList.add(null);
        }
        // now add the remaining fields from the original
        newList.addAll(aft);

        this.setFields(newList);
        this.setNumRows(this.getNumRows() + 1);
    }

    @SuppressWarnings("unused")
    private List<TemplateField> copyFieldList() {
        return null;
    }

    /**
     * Scans the grid in row-major order and returns the column of the cell whose flat index
     * matches, which equals activeFieldIndex % numColumns inside the grid. With 3 columns, index 7
     * gives column 1. Indexes outside 0 to numRows * numColumns - 1 give -1.
     */
    public int getColumnIndex(int activeFieldIndex) {
        System.out.println("Finding column index of cell " + activeFieldIndex);
        int column = -1;
        for (int i=0; i<this.getNumRows(); i++) {
            for (int j=0; j<this.getNumColumns(); j++) {
                int cellPos = (i * this.getNumColumns()) + j;
                System.out.println("Looking at cell " + cellPos);
                if (i * this.getNumColumns() + j == activeFieldIndex) {
                    System.out.println("Found a match, cell is in column " + j);
                    return j;
                }
            }
        }
        return column;
    }

    public int getRowIndex(int activeFieldIndex) {
        System.out.println("Finding row index of cell " + activeFieldIndex);
        // Floor division of the flat index by the column count: with 3 columns, index 7 gives row
        // 2. Unlike getColumnIndex, it does not check the index against the row count.
        int row = (int) Math.floor((double) activeFieldIndex / (double) this.getNumColumns());
        System.out.println("...row index is " + row);
        return row;
    }

    public void deleteRow(int rowIndex) {
        List<TemplateField> deleteList = new ArrayList<TemplateField>();
        for (int ci = 0; ci < this.getNumColumns(); ci++) {
            deleteList.add(this.getField(rowIndex, ci));
        }
        // Only the entries at this row's positions are removed.
        this.getFields().subList(rowIndex * this.getNumColumns(), (rowIndex + 1) * this.getNumColumns()).clear();
        this.setNumRows(this.getNumRows() - 1);
    }

    public void deleteColumn(int columnIndex) {
        System.out.println("Deleting column at index " + columnIndex);
        List<TemplateField> deleteList = new ArrayList<TemplateField>();
        for (int ri = 0; ri < this.getNumRows(); ri++) {
            System.out.println("Deleting column field from row " + ri);
            deleteList.add(this.getField(ri, columnIndex));
        }
        // Rows are removed from last to first, so each removal only shifts entries after it and
        // the indexes computed for earlier rows stay valid. In a 2x3 grid, deleting column 1
        // removes index 4, then index 1.
        for (int ri = this.getNumRows() - 1; ri >= 0; ri--) {
            this.getFields().remove(ri * this.getNumColumns() + columnIndex);
        }
        // The width shrinks only after removal, because the index formula above uses the old
        // column count.
        this.setNumColumns(this.getNumColumns() - 1);
    }

    public boolean isLogoVisible() {
        return this.logoVisible;
    }

    public void setLogoVisible(boolean b) {
        this.logoVisible = b;
    }
}
