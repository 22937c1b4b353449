/*
 * A set of boolean drawing-mode flags that callers switch with the set methods and read through
 * same-named getters or the single string from getDrawingMode. Every flag starts false. Most
 * setters turn one flag on and the rest off, but the rectangle, ellipse, shape-drag, shape-resize
 * and polygon setters leave some flags untouched, so two flags can end up true at once.
 * getDrawingMode checks the flags in a fixed order and names the first one that is set.
 */
package ogms.uicomponents;

public class DrawingModes {

    /**
     * None of these fields has an initializer, so each starts false and a new instance reports "no
     * mode set".
     */
    private boolean changingNode;
    private boolean dragging;
    private boolean newLine;
    private boolean defaultMode;
    private boolean zoomIn;
    private boolean animating;
    private boolean penTool;
    private boolean rectangleTool = false;
    private boolean ellipseTool = false;
    private boolean shapeDragging = false;
    private boolean shapeResizing = false;
    private boolean polygonTool = false;

    public DrawingModes() {
    }

    /**
     * This setter and the five after it assign all twelve flags, so exactly one is true
     * afterwards.
     */
    public void setChangingNode() {
        changingNode = true;
        dragging = false;
        newLine = false;
        defaultMode = false;
        zoomIn = false;
        animating = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    public void setDragging() {
        changingNode = false;
        dragging = true;
        newLine = false;
        defaultMode = false;
        zoomIn = false;
        animating = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    public void setNewLine() {
        changingNode = false;
        dragging = false;
        newLine = true;
        defaultMode = false;
        zoomIn = false;
        animating = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    public void setDefaultMode() {
        changingNode = false;
        dragging = false;
        newLine = false;
        defaultMode = true;
        zoomIn = false;
        animating = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    public void setZoomIn() {
        changingNode = false;
        dragging = false;
        newLine = false;
        defaultMode = false;
        zoomIn = true;
        animating = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    public void setAnimating() {
        changingNode = false;
        dragging = false;
        newLine = false;
        defaultMode = false;
        zoomIn = false;
        animating = true;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    public void setPenTool() {
        changingNode = false;
        dragging = false;
        newLine = false;
        defaultMode = false;
        zoomIn = false;
        animating = false;
        penTool = true;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    /**
     * Clears all twelve flags and sets none, since there is no side-picking flag; afterwards every
     * getter returns false and getDrawingMode returns "no mode set".
     */
    public void setSidePicking() {
        changingNode = false;
        dragging = false;
        newLine = false;
        defaultMode = false;
        zoomIn = false;
        animating = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    /**
     * Assigns only nine flags; newLine, zoomIn and animating keep their values. For example, after
     * setZoomIn then setRectangleTool, both zoomIn and rectangleTool are true and getDrawingMode
     * returns "zoomIn" because it is checked first.
     */
    public void setRectangleTool() {
        changingNode = false;
        dragging = false;
        defaultMode = false;
        penTool = false;
        rectangleTool = true;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }

    /**
     * Like setRectangleTool, this leaves newLine, zoomIn and animating unchanged.
     */
    public void setEllipseTool() {
        changingNode = false;
        dragging = false;
        defaultMode = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = true;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = false;
    }
    /**
     * This also leaves newLine, zoomIn and animating unchanged.
     */
    public void setShapeDrag() {
        changingNode = false;
        dragging = false;
        defaultMode = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = true;
        shapeResizing = false;
        polygonTool = false;
    }
    /**
     * Clears newLine as well, but leaves zoomIn and animating unchanged.
     */
    public void setPolygonTool() {
        changingNode = false;
        dragging = false;
        defaultMode = false;
        newLine = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = false;
        polygonTool = true;
    }

    /**
     * This also leaves newLine, zoomIn and animating unchanged.
     */
    public void setShapeResize() {
        changingNode = false;
        dragging = false;
        defaultMode = false;
        penTool = false;
        rectangleTool = false;
        ellipseTool = false;
        shapeDragging = false;
        shapeResizing = true;
        polygonTool = false;
    }

    public boolean changingNode() {
        return changingNode;
    }

    public boolean dragging() {
        return dragging;
    }

    public boolean newLine() {
        return newLine;
    }

    public boolean defaultMode() {
        return defaultMode;
    }

    public boolean zoomIn() {
        return zoomIn;
    }

    /**
     * Reports the animating flag set by setAnimating.
     */
    public boolean animate() {
        return animating;
    }

    public boolean penTool() {
        return penTool;
    }

    public boolean shapeDragging() {
        return shapeDragging;
    }

    public boolean shapeResizing() {
        return shapeResizing;
    }

    public boolean rectangleTool() {
        return rectangleTool;
    }

    public boolean ellipseTool() {
        return ellipseTool;
    }
    public boolean polygonTool() {
        return polygonTool;
    }

    /**
     * Flags are tested in this order and the first true one wins, so when two are set, the earlier
     * one is reported. The animating flag is never tested, so after setAnimating this returns "no
     * mode set".
     */
    public String getDrawingMode() {
        if(changingNode){
            return "changingNode";
        }
        if(dragging){
            return "dragging";
        }
        if(newLine){
            return "newLine";
        }
        if(defaultMode){
            return "defaultMode";
        }
        if(zoomIn){
            return "zoomIn";
        }
        if(penTool){
            return "penTool";
        }
        if(rectangleTool){
            return "rectangleTool";
        }
        if(ellipseTool){
            return "ellipseTool";
        }
        if(shapeDragging){
            return "shapeDragging";
        }
        if(shapeResizing){
            return "shapeResizing";
        }
        if(polygonTool){
            return "polygonTool";
        }

        // Reached for a new instance, after setSidePicking, or when only animating is set.
        return "no mode set";
    }
}
