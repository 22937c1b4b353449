/*
 * Moves the camera by writing translation, pivot and zoom values into the shared lense, which
 * holds the actual position. The absolute setters work by translating by the difference from the
 * lense's current value. Zoom is kept in this object and mirrored into the lense's Y, and the clip
 * planes are widened as the zoom distance grows.
 */
package ogms.opengl.camera;

public class TranslateCamera implements Translatable {
    private CamLense lense;
    private float zoom;

    public TranslateCamera(CamLense lense) {
        this.lense = lense;
        setZoom(lense.getY());
    }

    @Override
    public void setX(float x) {
        translateX(x - lense.getTranslateX());
    }

    @Override
    public void setY(float y) {
        translateY(y - lense.getTranslateY());
    }

    @Override
    public void setZ(float z) {
        translateZ(z - lense.getTranslateZ());
    }

    @Override
    public void setXY(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public void setXYZ(float x, float y, float z) {
        setXY(x, y);
        setZ(z);
    }


    @Override
    public void translateX(float dist) {
        lense.setTranslateX(lense.getTranslateX() + dist);
    }

    @Override
    public void translateY(float dist) {
        lense.setTranslateY(lense.getTranslateY() + dist);
    }

    @Override
    public void translateZ(float dist) {
        lense.setTranslateZ(lense.getTranslateZ() + dist);
    }

    @Override
    public void translate(float xDist, float zDist) {
        translateX(xDist);
        translateZ(zDist);
    }

    @Override
    public void translate(float xDist, float yDist, float zDist) {
        translateX(xDist);
        translateY(yDist);
        translateZ(zDist);
    }

    public void setPivot(float x, float y, float z) {
        lense.setPivotX(x);
        lense.setPivotY(y);
        lense.setPivotZ(z);
        // Changing the pivot resets the translation to zero and writes the current zoom back into
        // the lense.
        setXYZ(0, 0, 0);
        setZoom(zoom);
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Zoom is kept at -1 or below, so +2 becomes -1. Only negative infinity reaches the second
     * check, because positive infinity was already clamped.
     */
    public void setZoom(float zoom) {
        // yes, fail safe ;)
        if (zoom > -1) {
            zoom = -1;
        }
        if (Float.isInfinite(zoom)) { // zoom out to extreme inf -> inf which breaks stuff
            zoom = -Float.MAX_VALUE;
        }
        this.zoom = zoom;
        lense.setY(zoom);
        // The clip planes follow the distance: a zoom of -1000 gives a near clip of 50, and -5000
        // gives a far clip of 20000. The far clip is capped at 10000000 once zoom passes -2500000,
        // and above these thresholds the clips are left as they were.
        if (zoom < -200) {
            lense.setNearClip(-zoom * 0.05f);
        }
        if (zoom < -2000) {
            float fc = -zoom * 4;
            if (fc > 10000000) {
                fc = 10000000;
            }
            lense.setFarClip(fc);
        }
    }

    public void zoom(float distance) {
        setZoom(getZoom() + distance);
    }

    public float getPivotZ() {
        return lense.getPivotZ();
    }

    public void translatePivotZ(float distance) {
        lense.setPivotZ(getPivotZ() + distance);
    }

    /* Utility methods */
    public String getPivotString() {
        // Returns comma-joined x,y,z, which Camera parses back when replaying and cloning.
        return lense.getPivotX() + "," + lense.getPivotY() + ","
                + getPivotZ();
    }

    public String getTranslateString() {
        return lense.getTranslateX() + "," + lense.getTranslateY() + ","
                + lense.getTranslateZ();
    }


}
