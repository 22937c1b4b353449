package ogms.opengl.light;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.fixedfunc.GLLightingFunc;

import java.awt.Color;

import ogms.opengl.scene.Drawable;

/**
 * One fixed-function OpenGL light. Each new instance claims the next free light number.
 */
public class Light implements Drawable {

    private LightPosition pos;
    private LightColour ambient;
    private LightColour diffuse;
    private LightColour specular;

    /**
     * Shared by all instances and only moves forward; it holds the number the next constructed
     * light takes.
     */
    public static int lightNumber = GLLightingFunc.GL_LIGHT0;
    private int lightNum;
    private float aPower = 0.2f;
    private float dPower = 0.4f;
    private float sPower = 0.8f;

    private float alpha = 1.0f;

    private boolean dynamic = false;

    public Light(float xPos, float yPos, float zPos) {
        pos = new LightPosition(xPos, yPos, zPos);
        ambient = new LightColour(aPower, aPower, aPower, alpha);
        diffuse = new LightColour(dPower, dPower, dPower, alpha);
        specular = new LightColour(sPower, sPower, sPower, alpha);
        // Lights past the eighth all get GL_LIGHT7, because the counter stops advancing there.
        setLightNum(lightNumber);
    }

    /**
     * Sets the ambient, diffuse, specular and position parameters of this light and enables it.
     */
    @Override
    public void draw(GL4bc gl) {
        gl.glLightfv(getLightNum(), GLLightingFunc.GL_AMBIENT, ambient.getLightColour(), 0);
        gl.glLightfv(getLightNum(), GLLightingFunc.GL_DIFFUSE, diffuse.getLightColour(), 0);
        gl.glLightfv(getLightNum(), GLLightingFunc.GL_SPECULAR, specular.getLightColour(), 0);
        // OpenGL transforms the position by the modelview matrix current at this call. Where draw
        // runs relative to the view transform therefore decides whether the light moves with the
        // camera.
        gl.glLightfv(getLightNum(), GLLightingFunc.GL_POSITION, pos.getPos(), 0);
        gl.glEnable(getLightNum());
    }

    /**
     * Only ambient and specular take the colour, scaled by their powers; diffuse stays grey at
     * dPower. For red 255 and aPower 0.2, ambient red is 0.2.
     */
    public void setColour(Color c) {
        /* Colour works slightly differently here. base colour is white. then objects which may reflect light have
         * their own colours with which the light in multiplied */
        ambient.setLightColour((c.getRed() / 255f) * aPower, (c.getGreen() / 255f) * aPower,
                (c.getBlue() / 255f) * aPower, ambient.getAlpha());
        specular.setLightColour((c.getRed() / 255f) * sPower, (c.getGreen() / 255f) * sPower,
                (c.getBlue() / 255f) * sPower, specular.getAlpha());
    }

    public void setColour0To255(int r, int g, int b) {
        /* Colour works slightly differently here. base colour is white. then objects which may reflect light have
        * their own colours with which the light in multiplied */
        ambient.setLightColour((r / 255f) * aPower, (g / 255f) * aPower, (b / 255f) * aPower, ambient.getAlpha());
        specular.setLightColour((r / 255f) * sPower, (g / 255f) * sPower, (b / 255f) * sPower, specular.getAlpha());
    }

    /**
     * Inputs are expected in 0-1, and LightColour clamps the results.
     */
    public void setColour0To1(float r, float g, float b) {
        ambient.setLightColour(r * aPower, g * aPower, b * aPower, ambient.getAlpha());
        specular.setLightColour(r * sPower, g * sPower, b * sPower, specular.getAlpha());
    }

    public void setLightPos(float xPos, float yPos, float zPos) {
        pos.setPos(xPos, yPos, zPos);
    }

    /**
     * The stored alpha is the clamped 0-1 value.
     */
    public void setAlpha(float a) {
        ambient.setAlpha(a);
        diffuse.setAlpha(a);
        specular.setAlpha(a);
        alpha = specular.getAlpha();

    }

    public float getAlpha() {
        return alpha;
    }

    public int getLightNum() {
        return lightNum;
    }

    /*
     * Assigns the light number and advances the shared counter to the next free OpenGL light.
     */
    public void setLightNum(int lightNum) {
        // Any number given here moves the counter to the following light, so setting GL_LIGHT2
        // makes the next new light GL_LIGHT3.
        this.lightNum = lightNum;
        if (lightNum == GLLightingFunc.GL_LIGHT0) {
            lightNumber = GLLightingFunc.GL_LIGHT1;
        } else if (lightNum == GLLightingFunc.GL_LIGHT1) {
            lightNumber = GLLightingFunc.GL_LIGHT2;
        } else if (lightNum == GLLightingFunc.GL_LIGHT2) {
            lightNumber = GLLightingFunc.GL_LIGHT3;
        } else if (lightNum == GLLightingFunc.GL_LIGHT3) {
            lightNumber = GLLightingFunc.GL_LIGHT4;
        } else if (lightNum == GLLightingFunc.GL_LIGHT4) {
            lightNumber = GLLightingFunc.GL_LIGHT5;
        } else if (lightNum == GLLightingFunc.GL_LIGHT5) {
            lightNumber = GLLightingFunc.GL_LIGHT6;
        } else if (lightNum == GLLightingFunc.GL_LIGHT6) {
            lightNumber = GLLightingFunc.GL_LIGHT7;
        } else {
            System.out.println("No More light sources available!!");
        }
    }

    public void disable(GL4bc gl) {
        gl.glDisable(getLightNum());
    }

    public void enable(GL4bc gl) {
        gl.glEnable(getLightNum());
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    /*
     * Ambient light is light that is not affected by object locations, if it is low you can not see
     * a difference between the faces of an object, more like 2D. The default setting of this is 0.2f
     * you can change this from 0 - 1.0f for more control over light strength.
     */
    public void setAmbientPower(float aPower) {
        // Rebuilds ambient as grey, discarding any colour set earlier.
        this.aPower = aPower;
        ambient = new LightColour(aPower, aPower, aPower, alpha);

    }

    public void setSpecularPower(float sPower) {
        this.sPower = sPower;
        // Rebuilds specular as grey, discarding any colour set earlier.
        specular = new LightColour(sPower, sPower, sPower, alpha);

    }

    public float getAmbientPower() {
        return aPower;
    }

    public float getSpecularPower() {
        return sPower;
    }

    @Override
    public String toString() {
        // The format is x,y,z,ambientPower,specularPower.
        String s = "";
        s += pos.getX() + ",";
        s += pos.getY() + ",";
        s += pos.getZ() + ",";
        s += getAmbientPower() + ",";
        s += getSpecularPower() + "";
        return s;
    }

    public void setScaleZ(float scaleZ) {
        pos.setScaleZ(scaleZ);
    }

    public float getDiffusePower() {
        return dPower;
    }

    public void setDiffusePower(float dPower) {
        // Only stores the value. The diffuse colour sent by draw keeps the level set at
        // construction.
        this.dPower = dPower;
    }
}
