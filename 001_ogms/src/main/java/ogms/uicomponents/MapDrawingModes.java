/*
 * Tracks which single drawing or editing tool the map viewer is in, as one boolean flag per mode.
 * Every mode setter assigns all sixteen mode flags, directly or through setDefaultMode, turning
 * its own on and the rest off, so after any setter call exactly one flag is true. A new instance
 * starts with none true. The boolean getters expose each flag, and getDrawingMode turns the active
 * one into a name string. Section construction is a separate flag kept alongside the modes, and
 * setting it resets the tool to default mode.
 */
package ogms.uicomponents;

/**
 * Maps the different modes that can be used in sketching and drawing on the map viewer user interface.
 *
 */
public class MapDrawingModes {
	
	/**
	 * All mode flags default to false, so before any setter runs no mode is active and
	 * getDrawingMode reports "no mode set".
	 */
	private boolean changingNode;
	
	private boolean dragging;
	
	private boolean polylineTool;
	
	private boolean defaultMode;
	
	private boolean penTool;
	
	private boolean rectangleTool;
	
	private boolean ellipseTool;
	
	private boolean sectionTool;
	
	private boolean scalpelTool;
	
	private boolean sidePicking;
	
	private boolean polygonChooser;
	
	private boolean imageDragging;
	
	private boolean imageResizing;
	
	private boolean shapeDragging;
	
	private boolean shapeResizing;
	
	private boolean polygonTool;
	
	/**
	 * Not one of the mode flags: no mode setter touches it, so it can stay true while the tool
	 * changes; only setConstructingSection writes it.
	 */
	private boolean constructingSection;
	
	
	/**
	 * Assigns every mode flag so the outcome does not depend on the previous mode. Any new mode
	 * flag must be cleared here and in each other setter. One left out would stay true beside the
	 * new mode, and getDrawingMode would then report whichever of the two it checks first.
	 */
	public void setChangingNode() {
		this.changingNode = true;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
		
	}
	
	/**
	 * Besides switching mode, logs the switch to standard output, as setSidePicking and
	 * setScalpelTool also do.
	 */
	public void setPolygonChooser(){
		System.out.println("Polygon chooser tool");
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = true;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
		
	}
	
	/**
	 * Plain dragging is a flag of its own, separate from image and shape dragging, and turning it
	 * on clears both of those.
	 */
	public void setDragging() {
		this.changingNode = false;
		this.dragging = true;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	/**
	 * The flag set here is reported by getDrawingMode as "newLine" rather than by its field name,
	 * so callers comparing mode strings must use that name.
	 */
	public void setPolylineTool() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = true;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	/**
	 * Writes defaultMode last, after clearing the rest; setScalpelTool and setConstructingSection
	 * call this as their clear-all step.
	 */
	public void setDefaultMode() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
		this.defaultMode = true;
	}
	
	public void setPenTool() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = true;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	public void setRectangleTool() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = true;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	public void setEllipseTool() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = true;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	/**
	 * Shape and image dragging and resizing are four separate flags; moving between any two of
	 * them, such as from shape drag to image resize, leaves only the new one set.
	 */
	public void setShapeDrag() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = true;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	public void setShapeResize() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = true;
		this.polygonTool = false;
	}
	
	public void setImageDrag() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = true;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	public void setImageResize() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = true;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	/**
	 * Sets the tool mode to be 'side picking mode'.
	 */
	public void setSidePicking(){
		System.out.println("Side picking mode");
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = true;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = false;
	}
	
	public void setPolygonTool() {
		this.changingNode = false;
		this.dragging = false;
		this.polylineTool = false;
		this.defaultMode = false;
		this.penTool = false;
		this.rectangleTool = false;
		this.ellipseTool = false;
		this.sectionTool = false;
		this.sidePicking = false;
		this.scalpelTool = false;
		this.polygonChooser = false;
		this.imageDragging = false;
		this.imageResizing = false;
		this.shapeDragging = false;
		this.shapeResizing = false;
		this.polygonTool = true;
	}
	
	/**
	 * Each getter returns its raw flag; given the setters above, at most one of them returns true
	 * at a time.
	 */
	public boolean changingNode() {
		return changingNode;
	}
	
	public boolean dragging() {
		return this.dragging;
	}
	
	public boolean polylineTool() {
		return this.polylineTool;
	}
	
	public boolean defaultMode() {
		return this.defaultMode;
	}
	
	public boolean penTool() {
		return this.penTool;
	}
	
	public boolean rectangleTool() {
		return this.rectangleTool;
	}
	
	public boolean ellipseTool() {
		return this.ellipseTool;
	}
	
	public boolean sidePicking(){
		return this.sidePicking;
	}
	
	public boolean polygonChooser(){
		return this.polygonChooser;
	}
	
	public boolean imageDragging() {
		return this.imageDragging;
	}
	
	public boolean imageResizing() {
		return this.imageResizing;
	}
	
	public boolean shapeDragging() {
		return this.shapeDragging;
	}
	
	public boolean shapeResizing() {
		return this.shapeResizing;
	}
	
	public boolean polygonTool() {
		return this.polygonTool;
	}
	
	/**
	 * Checks the flags in a fixed order and returns the name of the first true one. For example, a
	 * fresh instance returns "no mode set", and after setPenTool() it returns "penTool". Since the
	 * setters keep at most one flag true, the order only matters if that rule is broken.
	 */
	public String getDrawingMode(){
		if(this.changingNode) return "changingNode";
		if(this.dragging) return "dragging";
		if(this.polylineTool) return "newLine";
		if(this.defaultMode) return "defaultMode";
		if(this.penTool) return "penTool";
		if(this.rectangleTool) return "rectangleTool";
		if(this.ellipseTool) return "ellipseTool";
		if(this.sectionTool) return "sectionTool";
		if(this.sidePicking) return "sidePicking";
		if(this.scalpelTool) return "scalpelTool";
		if(this.polygonChooser) return "polygonChooser";
		if(this.imageDragging) return "imageDragging";
		if(this.imageResizing) return "imageResizing";
		if(this.shapeDragging) return "shapeDragging";
		if(this.shapeResizing) return "shapeResizing";
		if(this.polygonTool) return "polygonTool";
		return "no mode set";
	}

	/**
	 * Sets the construction of a section line drawn on the map
	 * @param active if true the section line is being constructed, false by default
	 */
	public void setConstructingSection(boolean active) {
		// The flag is stored first and the mode is then reset to default whether active is true or
		// false. Starting or ending a section line therefore always drops any tool in use, such as
		// the pen.
		this.constructingSection = active;
		this.setDefaultMode();
	}
	
	public boolean isConstructingSection() {
		return constructingSection;
	}

	/**
	 * Sits after getDrawingMode rather than with the other getters, and reads the flag that only
	 * setScalpelTool turns on.
	 */
	public boolean scalpelTool() {
		return this.scalpelTool;
		
	}
	
	public void setScalpelTool() {
		System.out.println("Scalpel tool");
		// Reuses setDefaultMode to clear all flags, then turns defaultMode back off and
		// scalpelTool on. Calling setDefaultMode after these two lines would clear the scalpel
		// flag again, so the order is needed.
		this.setDefaultMode();
		this.defaultMode = false;
		this.scalpelTool = true;
		
	}


	

}
