/*
 * Holds the cross-sections of one layer and reports their combined map extent by scanning every
 * map-line vertex. A separate shape being drawn is kept alongside; it is set and cleared
 * independently and does not affect the bounds.
 */
package uk.ac.draviren.squirrel.api.session;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.undo.Undoable;

public class CrossSectionLayer implements Layerable, Layerable3D, ModelLayerInput, Undoable {

    /**
     * Starts empty rather than null because getBounds calls isEmpty on it; the getter hands out
     * this same list, so callers can edit it in place.
     */
    private List<CrossSection> sections = new ArrayList<>();
    /**
     * Shape currently being drawn; null when no drawing is in progress.
     */
    private MapShape drawingShape;

    @Override
    public String getLayerLabel() {
        return "Cross-Sections";
    }

    @Override
    public int getLayerType() {
        return WindowLayer.CROSS_SECTION;
    }
    
    @Override
    public String toString() {
        return getLayerLabel();
    }

    /**
     * Returns {minX, minY, maxX, maxY}, skipping sections with no map line or no vertices.
     * Example: vertices (2,5) and (7,1) give {2, 1, 7, 5}.
     */
    @Override
    public double[] getBounds() {
        // Sentinels start at the opposite extremes so the first vertex replaces them.
        double minX = Double.MAX_VALUE;
        double maxX = -(Double.MAX_VALUE);
        double minY = Double.MAX_VALUE;
        double maxY = -(Double.MAX_VALUE);

        if (hasCrossSections()) {
            for (CrossSection cs : getCrossSections()) {
                MapLine ml = cs.getMapLine();
                if (ml != null) {
                    if (ml.getNumVertices() > 0) {
                        for (PointXY xy : ml.getCoordinates()) {
                            minX = Math.min(minX, xy.getX());
                            minY = Math.min(minY, xy.getY());
                            maxX = Math.max(maxX, xy.getX());
                            maxY = Math.max(maxY, xy.getY());
                        }
                    }
                }
            }
        }

        // A sentinel still in place means no vertex was seen, so that bound becomes NaN; an empty
        // layer yields four NaNs, not null.
        if (minX == Double.MAX_VALUE) {
            minX = Double.NaN;
        }
        if (minY == Double.MAX_VALUE) {
            minY = Double.NaN;
        }
        if (maxX == -(Double.MAX_VALUE)) {
            maxX = Double.NaN;
        }
        if (maxY == -(Double.MAX_VALUE)) {
            maxY = Double.NaN;
        }

        double[] extent = {minX, minY, maxX, maxY};
        return extent;
    }

    public List<CrossSection> getCrossSections() {
        return sections;
    }

    public void setCrossSections(List<CrossSection> sections) {
        this.sections = sections;
    }

    private boolean hasCrossSections() {
        return !sections.isEmpty();
    }

    public void setDrawingShape(MapShape ms) {
        this.drawingShape = ms;
    }

    public MapShape getDrawingShape() {
        return drawingShape;
    }

    public void cancelDrawing() {
        drawingShape = null;
    }
    
}
