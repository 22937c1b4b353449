package ogms.opengl.camera;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.glu.GLU;

/**
 * The lens shared by the camera helpers: eye and focal point, up direction, perspective (field of
 * view and clip planes) and the view transformations (translation, rotation about x, y and z, and
 * the pivot the rotations turn about).
 */
public class CamLense {

    private float x;
    private float y;
    private float z;
    private float focalX;
    private float focalY;
    private float focalZ;
    private float fov;
    private float nearClip;
    private float farClip;
    private Sky up;

    private float translateX;
    private float translateY;
    private float translateZ;
    private float rotateX;
    private float rotateY;
    private float rotateZ;
    private float pivotX;
    private float pivotY;
    private float pivotZ;

    /**
     * @param x eye x
     * @param y eye y, the zoom distance
     * @param z eye z
     * @param focalX point looked at, x
     * @param focalY point looked at, y
     * @param focalZ point looked at, z
     * @param fov vertical field of view in degrees
     * @param nearClip distance of the near clip plane
     * @param farClip distance of the far clip plane
     * @param up direction that is up on screen
     */
    public CamLense(float x, float y, float z, float focalX, float focalY, float focalZ,
            float fov, float nearClip, float farClip, Sky up) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.focalX = focalX;
        this.focalY = focalY;
        this.focalZ = focalZ;
        this.fov = fov;
        this.nearClip = nearClip;
        this.farClip = farClip;
        this.up = up;
    }

    /**
     * Loads the projection, then leaves the modelview matrix current with the eye placed and the
     * view transformations applied.
     */
    public void setCamera(GL4bc gl, GLU glu, float widthHeightRatio) {
        gl.glMatrixMode(GL4bc.GL_PROJECTION);
        gl.glLoadIdentity();
        setPerspective(gl, glu, widthHeightRatio);
        gl.glLoadIdentity();
        glu.gluLookAt(x, y, z, focalX, focalY, focalZ,
                up.getOrientationX(), up.getOrientationY(), up.getOrientationZ());
        setTransformations(gl);
    }

    /**
     * Multiplies the perspective onto the current projection matrix (e.g. a pick matrix) and
     * makes the modelview matrix current.
     */
    public void setPerspective(GL4bc gl, GLU glu, float widthHeightRatio) {
        glu.gluPerspective(fov, widthHeightRatio, nearClip, farClip);
        gl.glMatrixMode(GL4bc.GL_MODELVIEW);
    }

    /**
     * Translation in view space, then the rotations about the pivot. The pivot is held as the
     * offset that brings the pivot point to the origin (GLNode.getSceneX is the negated position).
     */
    public void setTransformations(GL4bc gl) {
        gl.glTranslatef(translateX, translateY, translateZ);
        gl.glRotatef(rotateX, 1, 0, 0);
        gl.glRotatef(rotateY, 0, 1, 0);
        gl.glRotatef(rotateZ, 0, 0, 1);
        gl.glTranslatef(pivotX, pivotY, pivotZ);
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setFocalX(float focalX) {
        this.focalX = focalX;
    }

    public void setFocalY(float focalY) {
        this.focalY = focalY;
    }

    public void setFocalZ(float focalZ) {
        this.focalZ = focalZ;
    }

    public void setNearClip(float nearClip) {
        this.nearClip = nearClip;
    }

    public void setFarClip(float farClip) {
        this.farClip = farClip;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }

    public void setRotateX(float rotateX) {
        this.rotateX = rotateX;
    }

    public void setRotateY(float rotateY) {
        this.rotateY = rotateY;
    }

    public void setRotateZ(float rotateZ) {
        this.rotateZ = rotateZ;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public void setPivotZ(float pivotZ) {
        this.pivotZ = pivotZ;
    }
}
