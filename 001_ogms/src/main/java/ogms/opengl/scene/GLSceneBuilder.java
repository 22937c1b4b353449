package ogms.opengl.scene;

import com.jogamp.opengl.awt.GLJPanel;

import ogms.opengl.camera.Camera;
import ogms.opengl.scene.menu.Overlay2D;
import ogms.opengl.scene.texture.GLTextureHandler;

/**
 * A scene builder that initially builds the scene.
 * Then is able to reference utilities within the scene.
 * Includes utilities such as updating the bounds of the scene, camera, menu, parent, texturehandler,
 * and giving instructions to order and rotate the sprites labels.
 */
public abstract class GLSceneBuilder{
    /**
     * Both fields are static: the most recently constructed builder and its scene serve every
     * static call, and constructing another replaces both.
     */
    private static Scene instance;
    private static GLSceneBuilder glsb;

    /**
     * Create the scene builder, referencing the given scene and this builder
     * as the current active scenebuilder.
     */
    public GLSceneBuilder(Scene scene){
       // These are published before any subclass constructor runs.
       instance = scene;
       glsb = GLSceneBuilder.this;
    }

    /**
     * Orders the scene.
     */
    public abstract void order();

    /**
     * Gets the GLScene instance from this builder.
     * @return The GLScene associated with this builder.
     */
    public static Scene getInstance(){
        // Returns null until a builder has been constructed.
        if(instance != null){
            return instance;
        }

        return null;
    }

    /**
     * Commands the glscenebuilder to order the current scene after any change has occured.
     */
    @Deprecated
    public static void orderScene(){
        // Does nothing when no builder exists.
        if(glsb != null){ glsb.order(); }
    }

    /**
     * Ask the scene to get the bounds of a given drawable type,
     * then orders the scene after doing this.
     * @param drawable The drawable to get the bounds from.
     */
    public static void updateBounds(Drawable drawable){
        // Without a scene, neither the bounds nor the ordering is updated.
        if(instance != null) {
            instance.getBounds(drawable);
            orderScene();
        }
    }

    /**
     * Gets the camera from the current GLScene.
     * @return The camera from the current GLScene.
     */
    public static Camera getCamera(){
        if(instance != null){
            return instance.getCamera();
        }

        return null;
    }

    /**
     * Gets the Overlay menu from the current GLScene.
     * @return The Overlay menu from the current GLScene.
     */
    public static Overlay2D getMenu(){
        if(instance != null) {
            return instance.getMenu();
        }

        return null;
    }

    /**
     * Gets the GLJPanel parent from the current GLScene.
     * @return The GLJPanel from the current GLScene.
     */
    public static GLJPanel getParent(){
        // Returns null until a builder has been constructed.
        if(instance != null) {
            return instance.getParent();
        }

        return null;
    }

    /**
     * Gets the texturehandler from the current scene.
     * @return The texturehander from the scene.
     */
    public static GLTextureHandler getTextureHandler(){
        // Callers such as GLGroup.textureWith call straight into the result, so they need a scene
        // to exist.
        if(instance != null) {
            return instance.getTextureHandler();
        }

        return null;
    }

    /**
     * Gets the current GLSceneBuilder.
     * @return The current GLSceneBuilder.
     */
    public static GLSceneBuilder get(){
        return glsb;
    }

    /**
     * Asks the current GLSceneBuilder to rotate all
     * sprite labels in the scene so they are front and center.
     */
    public static void rotateLabels(){
        // Silently does nothing before a builder exists.
        if(glsb != null){
            glsb.rotateAllLabels();
        }
    }

    /**
     * Loops through all sprites in the scene and repositions and rotates their labels.
     */
    public abstract void rotateAllLabels();
}
