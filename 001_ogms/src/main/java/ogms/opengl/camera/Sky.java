/*
 * Holds fixed unit up vectors along each positive and negative axis; Camera hands ZDOWN, (0,0,-1),
 * to its lense.
 */
package ogms.opengl.camera;

public enum Sky {
    XUP(1, 0, 0), XDOWN(-1, 0, 0), YUP(0, 1, 0), YDOWN(0, -1, 0),
    ZUP(0, 0, 1), ZDOWN(0, 0, -1);

    /**
     * getOrientation returns this array itself, so writing into it changes the constant for every
     * user.
     */
    private int[] up = new int[3];

    private Sky(int x, int y, int z) {
        up[0] = x;
        up[1] = y;
        up[2] = z;
    }

    public int[] getOrientation() {
        return up;
    }

    public int getOrientationX() {
        return up[0];
    }

    public int getOrientationY() {
        return up[1];
    }

    public int getOrientationZ() {
        return up[2];
    }

}
