package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;

/**
 * This class represents the strucuture which holds the correlated extents.
 */
public class CorrelatedExtent {
    
    // rock code 
    private String rockCode;
    
    // list of the map lines attached to a snap object(s).
    private List<MapLine> listMapLines;

    /**
     * Constructor
     */
    public CorrelatedExtent() {
        // Starts with an empty list, so the add methods work without a prior set call.
        this.listMapLines = new ArrayList<MapLine>();
    }

    /**
     * get the rock code.
     */
    public String getRockCode() {
        // Stored as given but upper-cased on read; throws if no rock code has been set.
        return this.rockCode.toUpperCase();
    }

    /**
     * set the rock code 
     * @param rc rock code
     */
    public void setRockCode(final String rc) {
        this.rockCode = rc;
    }

    /**
     * get the list of map lines (each line refers to a particular map line)
     * @return a list of map lines.
     */
    public List<MapLine> getListMapLines() {
        return this.listMapLines;
    }

    /**
     * add a list of map lines.
     * @param ml a list of map lines.
     */
    public void setListMapLines(List ml) {
        // Keeps the caller's list itself, so later adds go into it; a null here makes both add
        // methods throw.
        this.listMapLines = ml;
    }

    /**
     * add a map line to the list. 
     * @param mapLine
     */
    public void addMapLineToList(MapLine mapLine) {
        this.listMapLines.add(mapLine);
    }
    
    /**
     * add all map lines to the current list.
     * @param mapLines a list of map line objects
     */
    public void addAllMapLineToList(List<MapLine> mapLines) {
        this.listMapLines.addAll(mapLines);
    }
}
