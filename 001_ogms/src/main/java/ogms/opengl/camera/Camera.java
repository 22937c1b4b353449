/*
 * Turns mouse drags and wheel steps into camera orbit, pan and zoom, and can record those moves
 * into a Recorder and replay them frame by frame. The translate helper and the three rotate
 * helpers all write into one shared CamLense, which setCamera and the other GL methods then apply
 * to OpenGL. Each mouse handler first updates the stored mouse position and deltas, then derives
 * the scratch modifier from the held keys, then moves the camera. While animating, setCamera pulls
 * one recorded step before applying the lense, so playback advances one step per rendered frame.
 */
package ogms.opengl.camera;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.glu.GLU;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import ogms.opengl.scene.selection.SelectionScene;
import ogms.opengl.shapes.GLUINode;

public class Camera {

    /**
     * Lense for the camera
     */
    private CamLense lense;
    /**
     * The four helpers are public and share the lense built in the constructor, so callers may
     * move the camera through them directly, and such moves are not recorded.
     */
    public TranslateCamera t;
    public RotateCameraX rx;
    public RotateCameraY ry;
    public RotateCameraZ rz;
    /**
     * Clones share this instance; the handlers and setCamera skip recording and playback while it
     * is null.
     */
    private Recorder r;

    //Mouse-keyboard variables
    /**
     * Last mouse position x
     */
    private int mousePosX;
    /**
     * Last mouse position y
     */
    private int mousePosY;
    /**
     * Second last mouse position x
     */
    private int mouseOldX;

    /**
     * Second last mouse position y
     */
    private int mouseOldY;
    /**
     * Difference between mousePosX & mouseOldX
     */
    private int mouseDeltaX;
    /**
     * Difference between mousePosY & mouseOldY
     */
    private int mouseDeltaY;
    /**
     * Holds shift key multiplication modifier for translating
     */
    private float shiftModifier = 5f;
    /**
     * Holds control key multiplication modifier for translating
     */
    private float ctrlModifier = 0.1f;
    /**
     * Holds zoom value for scroll wheel multiplication
     */
    private float zoomModifier = 20f;
    /**
     * Holds pan value for click and drag multiplication
     */
    private float panModifier = 1;
    /**
     * Current modifier for translating
     */
    private float modifier;
    /**
     * Only handleRotate checks this; handleTranslate and handleZoom run regardless.
     */
    private boolean enabled;
    /**
     * Each handler sets this to true, and nothing in this class sets it back to false.
     */
    private boolean inAction;
    private boolean recording;
    private boolean animate;

    //Others
    private int zoomItrCount;
    /**
     * Full zoom distance of the replayed step being spread over frames; while zoomItrCount is
     * above zero, each frame applies zoomRecord / zoomDelay.
     */
    private float zoomRecord;
    /**
     * Number of frames one replayed zoom is spread over.
     */
    private final int zoomDelay = 5;
    private final float defaultModifier = 0.5f;
    private final float defaultZoomModifier = 50f;
    /**
     * A pitch crossing this angle in either direction makes handleRotate report a flip.
     */
    private final float flipAngle = 5; // Angle to which flip happens in rotateX

	/* Camera Constructor and setters */

    //Constructor

    /**
     * Inits camera lense and its translate/rotate helpers. Initial zoom is input
     *
     * @param zoom
     */
    public Camera(float zoom) {
        // The zoom goes in as the lense's second coordinate, and TranslateCamera reads it back
        // through getY as its starting zoom; Sky.ZDOWN gives an up vector of (0,0,-1).
        lense = new CamLense(0.0f, zoom, 0.0f,
                0.0f, 0.0f, 0.0f,
                45.0f, 50.0f, 8000.0f, Sky.ZDOWN);
        t = new TranslateCamera(lense);
        rx = new RotateCameraX(lense);
        ry = new RotateCameraY(lense);
        rz = new RotateCameraZ(lense);
        setEnabled(true);
        setInAction(false);
        setRecording(false);
        setAnimate(false);
        // This must run after the helpers exist, because it writes the starting view through them.
        init();
    }

    /**
     * Sets a fixed starting view with pitch -45 and yaw 135 and zero translation; zoom and pivot
     * are left as they are.
     */
    private void init() {
        rx.setAngle(-45);
        ry.setAngle(0);
        rz.setAngle(135);
        t.setXYZ(0, 0, 0);
    }

    public void setCamera(final GL4bc gl, GLU glu, float widthHeightRatio) {
        float whr = widthHeightRatio;
        // A negative ratio is made positive; zero passes through as zero.
        if (whr <= 0) {
            whr = -whr;
        }
        // The recorded step is applied before the lense is sent to GL, so this frame already shows
        // it.
        if (isAnimate() && getRecorder() != null) {
            animateNextFrame();
        }
        lense.setCamera(gl, glu, whr);
    }

    public void lookAt(float x, float y, float z) {
        lense.setFocalX(x);
        lense.setFocalY(y);
        lense.setFocalZ(z);
    }

    public boolean handleRotate(MouseEvent e) {
        // While the selected node is a GLUINode, the camera ignores the drag and returns false.
        if (SelectionScene.getSelectedNode() instanceof GLUINode) {
            //do nothing
        } else {
            if (isEnabled()) {
                setInAction(true);
                getMouse(e);
                getModifier(e); // camera modifier depending on CTRL or SHIFT key
                // The pitch is captured before rotating so that a crossing of flipAngle can be
                // detected. For example, with prev 3, a deltaY of 6 and a modifier of 0.5, the new
                // pitch is 6, so the method returns true.
                float prev = rx.getAngle();
                rz.rotate(mouseDeltaX * modifier);
                rx.rotate(mouseDeltaY * modifier);
                if ((prev < flipAngle && rx.getAngle() >= flipAngle)
                        || (prev >= flipAngle && rx.getAngle() < flipAngle)) {
                    // This returns before the recording step, so a drag that flips leaves no rx/rz
                    // entry.
                    return true; //flip needed
                }
                if (isRecording() && getRecorder() != null) {
                    // rx must be recorded just before rz, because animateNextFrame reads the
                    // record after an rx as its rz partner.
                    getRecorder().record("rx", "" + rx.getAngle());
                    getRecorder().record("rz", "" + rz.getAngle());
                }
            }
        }
        return false;
    }

    public void handleTranslate(MouseEvent e) {
        setInAction(true);
        getMouse(e);
        getModifier(e);
        // The pan speed is the key modifier times panModifier; by default 0.5 × 1 = 0.5 per pixel.
        modifier *= panModifier;
        // The two-argument translate moves along X and Z. mouseDeltaY is already negated, so
        // dragging down 10 px gives Z +5 at the default modifier.
        t.translate(mouseDeltaX * modifier, -mouseDeltaY * modifier);
        if (isRecording() && getRecorder() != null) {
            // trans is recorded before pivot, because playback expects a pivot record right after
            // each trans.
            getRecorder().record("trans", "" + t.getTranslateString());
            getRecorder().record("pivot", "" + t.getPivotString());
        }
    }

    public void handleZoom(MouseWheelEvent e) {
        setInAction(true);
        //getPreciseWheelRotation() keeps fractional wheel steps, unlike getWheelRotation()
        getModifier(e); //for modifiers
        // This must follow getModifier, because it multiplies the key modifier: the default gives
        // 0.5 × 20 × 50 = 500, Ctrl gives 0.1 × 20 × 25 = 50, and Shift gives 5 × 20 × 40 = 4000.
        getZoomModifier(e);
        // The sign is flipped, so a wheel rotation of +1 at the default modifier lowers the zoom
        // value by 500.
        t.zoom((float) (e.getPreciseWheelRotation() * modifier * -1.0d));
        if (isRecording() && getRecorder() != null) {
            getRecorder().record("zoom", "" + t.getZoom());
        }
    }

    public void mouseMove(MouseEvent e) {
        // Keeps the stored position current between drags, so the next drag's first delta is
        // measured from where the pointer actually was.
        getMouse(e);
    }

    private void getMouse(MouseEvent e) {
        mouseOldX = mousePosX;
        mouseOldY = mousePosY;
        mousePosX = e.getX();
        mousePosY = e.getY();
        // The deltas are negated: moving 10 px right gives mouseDeltaX = -10.
        mouseDeltaX = -(mousePosX - mouseOldX);
        mouseDeltaY = -(mousePosY - mouseOldY);
    }

    private void getModifier(MouseEvent e) {
        // Ctrl takes priority when both Ctrl and Shift are held; with neither held, 0.5 is used.
        float ret = defaultModifier;
        if (e.isControlDown()) {
            ret = getCtrlModifier();
        } else if (e.isShiftDown()) {
            ret = getShiftModifier();
        }
        modifier = ret;
    }

    private void getZoomModifier(MouseEvent e) {
        // This scales the value left by getModifier rather than replacing it.
        modifier *= zoomModifier;
        if (e.isControlDown()) {
            modifier *= 25.0;
        } else if (e.isShiftDown()) {
            modifier *= 40.0;
        } else {
            modifier *= defaultZoomModifier;
        }
    }

    public void setPerspective(final GL4bc gl, GLU glu, float widthHeightRatio) {
        lense.setPerspective(gl, glu, widthHeightRatio);
    }

    public void setTransformations(GL4bc gl) {
        lense.setTransformations(gl);
    }

    /**
     * Shift modifiers to speed up camera translations
     *
     * @return
     */
    public float getShiftModifier() {
        return shiftModifier;
    }

    /**
     * Sets translation modifier when using Shift
     *
     * @param shiftModifier
     */
    public void setShiftModifier(float shiftModifier) {
        this.shiftModifier = shiftModifier;
    }

    public float getCtrlModifier() {
        return ctrlModifier;
    }

    public void setCtrlModifier(float ctrlModifier) {
        this.ctrlModifier = ctrlModifier;
    }

    /**
     * Whether or not camera will react to user input. Recordings on or off
     * don't matter this is for only user input
     *
     * @return
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether or not camera will react to user input. Recordings on or off
     * don't matter this is for only user input
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getZoomModifier() {
        return zoomModifier;
    }

    public void setZoomModifier(float zoomModifier) {
        this.zoomModifier = zoomModifier;
    }

    public float getPanModifier() {
        return panModifier;
    }

    public void setPanModifier(float panModifier) {
        this.panModifier = panModifier;
    }

    /**
     * Only the angles and the translation are restored; zoom and pivot keep their current values.
     */
    public void reset() {
        init();
    }

    /* utility methods */
    public String getRotateString() {
        // The result is formatted as "rx,ry,rz" in degrees.
        return rx.getAngle() + "," + ry.getAngle() + "," + rz.getAngle();
    }

    public boolean isInAction() {
        return inAction;
    }

    public void setInAction(boolean inAction) {
        this.inAction = inAction;
    }

    public Recorder getRecorder() {
        return r;
    }

    public void setRecorder(Recorder r) {
        this.r = r;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // Any zoom still being spread over frames is dropped when recording is switched on or off.
        zoomItrCount = 0;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void animateNextFrame() {
        // A replayed zoom spans zoomDelay calls. The call that reads the record applies one fifth
        // and sets the count to 1, and this branch applies four more fifths (counts 2 to 5), then
        // resets.
        if (zoomItrCount > 0) {
            zoomItrCount++;
            t.zoom(zoomRecord / zoomDelay);
            if (zoomItrCount >= zoomDelay) {
                zoomItrCount = 0;
                zoomRecord = 0;
            }
            return;
        }
        // The recorder wraps to its first entry, so playback loops; the result is null only when
        // nothing has been recorded.
        String[] record = getRecorder().nextRecord();
        String key;
        String value;
        if (record == null) {
            return;
        }
        key = record[0];
        value = record[1];
        // After an rx record the next record is consumed as well, and it is applied only if its
        // key is rz.
        if (key.equals("rx")) {
            rx.setAngle(Float.parseFloat(value));
            record = getRecorder().nextRecord();
            key = record[0];
            if (key.equals("rz")) {
                value = record[1];
                rz.setAngle(Float.parseFloat(value));
            }

        } else if (key.equals("zoom")) {
            // The stored value is an absolute zoom, turned here into a distance. For example,
            // recorded -600 with a current zoom of -100 gives z = -500, applied as -100 per frame.
            float z = Float.parseFloat(value) - t.getZoom();
            t.zoom(z / zoomDelay);
            zoomItrCount = 1;
            zoomRecord = z;

        } else if (key.equals("trans")) {
            // The value has the "x,y,z" form produced by getTranslateString; a following pivot
            // record is consumed and applied the same way.
            String[] tr = value.split(",");
            t.setXYZ(Float.parseFloat(tr[0]),
                    Float.parseFloat(tr[1]),
                    Float.parseFloat(tr[2]));
            record = getRecorder().nextRecord();
            key = record[0];
            if (key.equals("pivot")) {
                value = record[1];
                String[] p = value.split(",");
                t.setPivot(Float.parseFloat(p[0]),
                        Float.parseFloat(p[1]),
                        Float.parseFloat(p[2]));
            }
        }
    }

    @Override
    public Camera clone() {
        // The pivot is set before the translation, because setPivot zeroes the translation and
        // rewrites the zoom; the recorder is shared, not copied.
        Camera clone = new Camera(t.getZoom());
        String[] p = t.getPivotString().split(",");
        clone.t.setPivot(Float.parseFloat(p[0]),
                Float.parseFloat(p[1]),
                Float.parseFloat(p[2]));
        clone.rx.setAngle(rx.getAngle());
        clone.ry.setAngle(ry.getAngle());
        clone.rz.setAngle(rz.getAngle());
        String[] tr = t.getTranslateString().split(",");
        clone.t.setXYZ(Float.parseFloat(tr[0]),
                Float.parseFloat(tr[1]),
                Float.parseFloat(tr[2]));

        clone.setRecorder(this.getRecorder());

        return clone;
    }

}
