package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;

/**
 * Generic MapShapeLine class. Used for holding a digitised map line.
 *
 */
public class MapShapeLine extends MapShape { 
	
	public MapShapeLine(ArrayList<Coord> vertexList) {
		super(vertexList);
	}
	
	/**
	 * Uses the same path test as MapShapePolygon.isIrregular().
	 */
	public boolean isIrregular(){
		return isIrregularLinePath();
	}

}
