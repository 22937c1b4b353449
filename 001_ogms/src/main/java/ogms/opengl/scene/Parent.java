package ogms.opengl.scene;

import com.jogamp.opengl.GL4bc;

import java.util.ArrayList;

import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.quad.ClippingPlane;

/**
 * A parent to include methods to draw and add Drawable objects onto the opengl interface.
 */
public abstract class Parent implements Drawable {
    /**
     * The constructor always fills these lists. The setters store the given list as is, and the
     * getters hand out the live lists, so changes made through them bypass the synchronized
     * methods.
     */
    private ArrayList<GLGroup> groups;
    private ArrayList<GLNode> nodes;
    private ArrayList<ClippingPlane> planes;

    /**
     * Creates base Parent object, where the arraylists of clipping planes, nodes and groups will be created.
     */
    public Parent(){
        setNodes(new ArrayList<GLNode>());
        setPlanes(new ArrayList<ClippingPlane>());
        setGroups(new ArrayList<GLGroup>());
    }

    /**
     * Draws all of the groups.
     * @param gl The gl to draw with.
     */
    public synchronized void drawGroups(GL4bc gl){
        for(GLGroup glGroup : getGroups()){
            if(glGroup.isVisible())
                glGroup.draw(gl);
        }
    }

    /**
     * Draws all of the groups as being selectable, meaning it can be picked up.
     * @param gl The gl to draw with.
     */
    public synchronized void drawGroupsSelectable(GL4bc gl){
        // The camera is checked before each group, so while it is in action a picking pass can
        // stop partway and cover only some groups.
        if(GLSceneBuilder.getCamera() != null && GLSceneBuilder.getCamera().isInAction())
            return;

        for(GLGroup glGroup : getGroups()) {
            if(GLSceneBuilder.getCamera() != null && GLSceneBuilder.getCamera().isInAction())
                return;

            if (glGroup.isVisible()) {
                // The flag is reset right after the draw, so the group's normal draws stay
                // unaffected.
                glGroup.setSelectableDrawMode(true);
                glGroup.draw(gl);
                glGroup.setSelectableDrawMode(false);
            }
        }
    }

    /**
     * Draws all of the nodes.
     * @param gl The gl to draw with.
     */
    public synchronized void drawNodes(GL4bc gl){
        for(GLNode glNode : getNodes()){
            if(glNode.isVisible())
                glNode.draw(gl);
        }
    }

    /**
     * Draws all of the nodes, but if they can be clicked on, executes onto the mouse picker
     * as their name is pushed onto it.
     * @param gl The gl to draw with.
     */
    public synchronized void drawNodesSelectable(GL4bc gl){
        for(GLNode glNode : getNodes()){
            if(glNode.isVisible() && glNode.isSelectable()) {
                // Each node is drawn between a push and pop of its own name id, so a picking hit
                // identifies exactly that node.
                gl.glPushName(glNode.getNameId());
                glNode.draw(gl);
                gl.glPopName();
            }
        }
    }

    /**
     * Draws all of the planes.
     * @param gl The gl to draw with.
     */
    public synchronized void drawPlanes(GL4bc gl){
        // Planes that are not clipping are disabled explicitly, so one left enabled elsewhere does
        // not clip this draw.
        for(ClippingPlane cp : getPlanes()){
            if(cp.isClipping())
                cp.draw(gl);
            else
                cp.disable(gl);
        }
    }

    /**
     * Disables all of the clipping planes.
     * @param gl The gl to draw with.
     */
    public synchronized void disablePlanes(GL4bc gl){
        for(ClippingPlane cp : getPlanes()) {
            cp.disable(gl);
        }
    }

    public ArrayList<GLNode> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<GLNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Adds a node to this group.
     * @param drawable The thing to add. (GLNode, ClippingPlane, or GLGroup)
     */
    public synchronized void addNode(Drawable drawable){
        // Any other Drawable, including null, is ignored without error.
        if(drawable instanceof GLNode){
            getNodes().add((GLNode) drawable);
        }else if(drawable instanceof ClippingPlane){
            getPlanes().add((ClippingPlane) drawable);
        }else if(drawable instanceof GLGroup){
            getGroups().add((GLGroup) drawable);
        }
    }

    /**
     * Adds nodes to this group
     * @param drawables The things to add (GLNode, ClippingPlane, or GLGroup objects)
     */
    public synchronized void addNodes(Drawable[] drawables){
        // A null array throws; null elements are skipped by addNode.
        for(Drawable drawable : drawables){
            addNode(drawable);
        }
    }

    public ArrayList<ClippingPlane> getPlanes() {
        return planes;
    }

    public void setPlanes(ArrayList<ClippingPlane> planes) {
        this.planes = planes;
    }

    public ArrayList<GLGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GLGroup> groups) {
        this.groups = groups;
    }

    /**
     * Gets all of the nodes, from groups, and the individual nodes as a list
     * @return The collated list of all nodes in the parent.
     */
    public synchronized ArrayList<GLNode> getAllNodes(){
        ArrayList<GLNode> ns = new ArrayList<>();

        // Own nodes come first, then each group's nodes recursively. While the camera is in action
        // the loop stops early and returns a partial list.
        ns.addAll(nodes);
        for(GLGroup glGroup : groups){
            if(GLSceneBuilder.getCamera() != null && GLSceneBuilder.getCamera().isInAction())
                break;

            ns.addAll(glGroup.getAllNodes());
        }

        return ns;
    }
}
