package ogms.opengl.scene;

import com.jogamp.opengl.GL4bc;

import ogms.opengl.scene.texture.GLTexturable;
import ogms.opengl.scene.texture.GLTextureContainer;
import ogms.opengl.shapes.GLNode;

/**
 * A group of shapes to create a more complex shape.
 * Includes methods that draw and optimise.
 */
public class GLGroup extends Parent implements GLTexturable {
    /**
     * Scale and translate start as the identity transform, so a new group draws its children
     * unchanged.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private float translateX = 0;
    private float translateY = 0;
    private float translateZ = 0;
    /**
     * -1 means "not set"; getTransparency replaces it lazily, and passing -1 to setTransparency
     * makes it unset again.
     */
    private float transparency = -1;
    private boolean visible;
    private boolean selectableDrawMode;
    private GLTextureContainer tex;
    private String imgPath;

    public GLGroup() {
        super();
        setVisible(true);
        setSelectableDrawMode(false);
    }

    /**
     * Draws the group, applying transform before, and going through the groups,
     * nodes, and planes to draw them.
     * @param gl The gl to actually draw onto.
     */
    @Override
    public void draw(GL4bc gl) {
        // The push/pop pair keeps this group's scale and translate from leaking into siblings
        // drawn afterwards. Scale is issued before translate, so the translation is scaled: scale
        // 2 with translate 1 moves children by 2 units.
        gl.glPushMatrix();
        gl.glScalef(getScaleX(), getScaleY(), getScaleZ());
        gl.glTranslatef(getTranslateX(), getTranslateY(), getTranslateZ());

        // Planes are enabled before the children so they clip them, and disabled again below so
        // they do not clip whatever is drawn after this group.
        drawPlanes(gl);

        // In selectable mode only selectable nodes are drawn, each under its name id. Nested
        // groups are switched into the same mode for their draw.
        if(isSelectableDrawMode()){
            drawGroupsSelectable(gl);
            drawNodesSelectable(gl);
        }else{
            drawGroups(gl);
            drawNodes(gl);
        }

        disablePlanes(gl);
        gl.glPopMatrix();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelectableDrawMode() {
        return selectableDrawMode;
    }

    public void setSelectableDrawMode(boolean selectableDrawMode) {
        this.selectableDrawMode = selectableDrawMode;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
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

    /**
     * Sets the transparency of the node, while also setting the transparency for
     * all nodes nested into this group.
     * @param trans The transparency value.
     */
    public void setTransparency(float trans){
        // This overwrites every nested group's and node's own value, not only those still unset.
        this.transparency = trans;

        for(GLGroup g : getGroups())
            g.setTransparency(trans);

        for(GLNode node : getNodes())
            node.setTransparency(trans);
    }


    /**
     * Gets the transparency stored for this group. If not set, and there are nodes,
     * it takes the transparency from the first node, else sets it to 0.
     */
    public float getTransparency(){
        // The value is cached, so nodes added later do not change it. The first node is one of
        // this group's own nodes if it has any, else one from a nested group. An empty group
        // caches 0. If the camera is in action, nested groups are skipped; a group with no own
        // nodes then also caches 0.
        if(this.transparency == -1){
            if(!getAllNodes().isEmpty())
                this.transparency = getAllNodes().get(0).getTransparency();
            else
                this.transparency = 0;
        }
        return this.transparency;
    }

    /**
     * This would ideally make the group reduce in vertex size,
     * and reduce computational power usage while maintaining the same shape better.
     */
    public void optimiseGroup() {

    }

    /**
     * This would ideally undo the reduction in vertex size, and revert back to original shape.
     */
    public void deOptimiseGroup(){

    }

    @Override
    public String getImgPath() {
        return this.imgPath;
    }

    @Override
    public float[] getTexVertices() {
        return null;
    }

    @Override
    public float[] getTexNormals() {
        return null;
    }

    @Override
    public float[] getTexCoordinates() {
        return null;
    }

    @Override
    public GLTextureContainer getTexture(){
        return tex;
    }

    @Override
    public void setTexture(GLTextureContainer tex){
        this.tex = tex;
    }

    /**
     * Sets the group to have a texture with the given image path.
     * @param path The image path.
     */
    @Override
    public void textureWith(String path) {
        this.imgPath = path;

        // The texture handler comes from the scene registered with GLSceneBuilder, so a scene must
        // exist first. The first call registers this group, later calls refresh its texture.
        if(getTexture() == null)
            GLSceneBuilder.getTextureHandler().addTexturable(this);
        else
            GLSceneBuilder.getTextureHandler().updateTexture(this);
    }

    /**
     * Centers this group, by first calculating the center between all of the nodes
     * in this group and then calling center on the closest node to that group center.
     */
    public void center(){
        // Only X and Y are measured; Z is ignored. The centre is the middle of the bounding box,
        // e.g. nodes at x 0 and 10 give cenx 5.
        float minx = Float.MAX_VALUE;
        float maxx = -Float.MAX_VALUE;
        float miny = Float.MAX_VALUE;
        float maxy = -Float.MAX_VALUE;

        for(GLNode n : getAllNodes()){
            minx = Math.min(minx, n.getPosX());
            miny = Math.min(miny, n.getPosY());
            maxx = Math.max(maxx, n.getPosX());
            maxy = Math.max(maxy, n.getPosY());
        }

        float cenx = (minx + maxx)/2f;
        float ceny = (miny + maxy)/2f;

        GLNode centerNode = null;

        for(GLNode n : getAllNodes()){
            if(centerNode == null){
                centerNode = n;
                continue;
            }

            float[] xarr = new float[]{centerNode.getPosX(), n.getPosX(), cenx};
            float[] yarr = new float[]{centerNode.getPosY(), n.getPosY(), ceny};

            float cdx = (xarr[2] - xarr[0]) * (xarr[2] - xarr[0]);
            float ndx = (xarr[2] - xarr[1]) * (xarr[2] - xarr[1]);
            float cdy = (yarr[2] - yarr[0]) * (yarr[2] - yarr[0]);
            float ndy = (yarr[2] - yarr[1]) * (yarr[2] - yarr[1]);

            // The comparison is strict, so on equal distance the earlier node is kept. An empty
            // group leaves centerNode null and nothing is centred.
            if(Math.sqrt(ndx + ndy) < Math.sqrt(cdx + cdy)){
                centerNode = n;
            }
        }

        if(centerNode != null) {
            centerNode.center();
        }
    }

    @Override
    public int getWrapS() {
        // Texture coordinates are clamped on both axes rather than repeated.
        return GL4bc.GL_CLAMP_TO_EDGE;
    }

    @Override
    public int getWrapT() {
        return GL4bc.GL_CLAMP_TO_EDGE;
    }
}
