/*
 * Builds a named list of Java2D paths from text command lines. Each line names a path action,
 * optionally followed by a tab and its values. An END line or an unrecognised key finishes the
 * current path and stores it.
 */
package uk.ac.draviren.squirrel.api.annotations;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

public class ShapePath {

	private String name;
	private List<GeneralPath> shapePath;
	
	public ShapePath (String name, String[] commands) {
		this.name = name;
		this.shapePath = new ArrayList<GeneralPath>();
		
		parseCommands(commands);
	}
	
	/**
	 * A path is started on the first drawing command and added to the list only when END or an
	 * unknown key follows, so commands after the last such line are dropped; split with -1 keeps
	 * empty fields, so kv[1] exists whenever a tab does.
	 */
	private void parseCommands(String[] commands) {
		GeneralPath currentPath = null;
		
		for (String c : commands) {
			String k = c;
			String v = "";
			
			if (c.contains("\t")) {
				String[] kv = c.split("\t", -1);
				k = kv[0];
				v = kv[1];
			}
			
			ShapePathAction action = ShapePathAction.getActionFromKey(k);
				
			if (action==null || action.equals(ShapePathAction.END)) {
				
					if (currentPath!=null) {
					shapePath.add(currentPath);
					currentPath = null;
				}
			} else {
				
				if (currentPath==null) {
					currentPath = new GeneralPath();
				}
				
				currentPath = action.affectPath(currentPath, v);
			}
			
		}
	}
	
	public String getName() {
		return name;
	}

	public int[] getBounds() {
		return new int[]{-1,-1,1,1};
	}
	
	public List<GeneralPath> getPaths() {
		return shapePath;
	}

}
