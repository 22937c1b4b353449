/*
 * Models one editable box cell of a layer: a Cuboid that remembers its starting depth and Z, links
 * to up to six neighbouring cells, and can be switched into edit mode. Edit mode makes a click
 * toggle the active state and adds Revert, Add and Delete items to each face's context menu.
 * Activating the cell places an orange copy of its top face in the scene and wires press, move and
 * release handlers, so a vertical mouse drag changes the cell's depth. toString saves neighbour
 * links as layer-name:index pairs, and populateKnownCells rebuilds them from those pairs.
 */
package ogms.opengl.glgeologicalobjects.layermodel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;

import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.selection.SelectionScene;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.quad.Cuboid;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;

/**
 * GLLayerCell.java: A unique, indexable layer cell, allowing modification for Editing
 *
 */
public class GLLayerCell extends Cuboid {
    /**
     * Vertex array taken from the Cuboid when the cell is constructed.
     */
    private float [] vertexArrayVN;
    /**
     * editMode gates the Add action and the context menu items; active marks a cell whose faces
     * carry the drag-to-resize handlers.
     */
    private boolean editMode, active;
    /**
     * True between a primary press and release on an active face; the move handler only resizes
     * while it is set.
     */
    private boolean mp;
    /**
     * Last mouse Y sampled during a drag, so each move applies only the change since the previous
     * event.
     */
    private int mouseY;

    /**
     * Depth given to the constructor; Revert restores it, getDifference measures against it and
     * toString writes it in place of the current depth.
     */
    private float d;
    /**
     * Z position given to the constructor, restored by Revert.
     */
    private float z;

    /**
     * Set to this in the constructor, so cell and this name the same object.
     */
    private Cuboid cell; // Main cell geometry @see/Cuboid
    /**
     * Created on first activation and afterwards only shown or hidden; Delete removes it from the
     * scene.
     */
    private Quadrilatteral act; // Top face 'active' geometry
    
    /**
     * Add puts new cells into this layer, Delete removes this cell from its groups, and toString
     * and populateKnownCells address cells by layer name and group index.
     */
    private GLLayer parent;
    
    // Surrounding cells
    private GLLayerCell top;
    /**
     * Neighbour links are plain references with no automatic back-link; removeFixBoundary clears
     * the back-link on each neighbour when this cell is deleted.
     */
    private GLLayerCell bottom;
    private GLLayerCell left;
    private GLLayerCell right;
    private GLLayerCell front;
    private GLLayerCell back;
    
    // Index of the neighbours
    private String [] neighbourIndex;
    /**
     * Faces recorded through addVisibleFace, each at most once; restoreVisibleFaces re-adds them
     * and hasAllFaces counts them.
     */
    private ArrayList<Face> visFaces;
    
    // Edit Mode Popup Menu Items
    private JMenuItem m1, m2, m3;
    /**
     * Every menu item created by setEditMode, kept so that leaving edit mode can detach them from
     * each face.
     */
    private ArrayList<JMenuItem> editItems = new ArrayList<>();
    

    /**
     * Starts outside edit mode and inactive, and keeps the given z and d as the values Revert
     * returns to.
     */
    public GLLayerCell(float x, float y, float z, float w, float h, float d, Color c, GLLayer p) {
        super(x, y, z, w, h, d, c, true); // Pass all of the params to superclass
        this.active = false;
        this.editMode = false;
        this.parent = p;
        this.d = d;
        this.z = z;
        this.mp = false;
        this.cell = this;
        this.visFaces = new ArrayList<>();

        this.setVertexArrayVN(cell.getVertexArray()); // Set the vertex array for this object
    }// End of constructor GLLayerCell(...)

    /**
     * Get the array of floats that make up the OpenGL object vertices
     *
     * @return the float[] array
     */
    public float[] getVertexArrayVN() { return vertexArrayVN; }

    /**
     * Set the array of floats that make up the OpenGL object vertices
     *
     * @param vertexArrayVN float[] array
     */
    private void setVertexArrayVN(float[] vertexArrayVN) { this.vertexArrayVN = vertexArrayVN; }

    /**
     * Remove a face from the cell
     *
     * @param f Face to remove
     */
    public synchronized void removeFace(Face f) {
        // Looks up this cell's quad for the face and drops it from the node list; an absent face
        // leaves the list unchanged.
        Quadrilatteral fa = getFace(f);
        if(this.getNodes().contains(fa)) { this.getNodes().remove(fa); }
    }// End of removeFace()

    /**
     * Add a face back onto a cell that previously was missing that face
     *
     * @param f Face to add back
     */
    public synchronized void addFace(Face f) {
        // The contains check keeps the same face quad from being added twice.
        Quadrilatteral fa = getFace(f);
        if(!this.getNodes().contains(fa)) { this.addNode(fa); }
    }// End of addFace()

    /**
     * Checks if the cell has a particular face!
     *
     * @param f Face to check if present
     * @return true/false - present or absent!
     */
    public synchronized boolean hasFace(Face f) {
        // Presence is decided by whether the face's quad is in this cell's own node list.
        Quadrilatteral fa = getFace(f);
        if(!this.getNodes().contains(fa)) {
            return false;
        } else {
            return true;
        }
    }// End of hasFace()

    /**
     * Deletion of a cell makes it possible to interact with the boundaries and re-fix the visual object
     */
    private void removeFixBoundary() {
        // The two arrays pair each neighbour with its face that touches this cell: the left
        // neighbour gets its RIGHT face back, the right neighbour its LEFT face, the front
        // neighbour its BACK face, and so on.
        GLLayerCell [] a = new GLLayerCell[] { left, right, front, back, bottom, top };
        Face [] b = new Face[] { Face.RIGHT, Face.LEFT, Face.BACK, Face.FRONT, Face.TOP, Face.BOTTOM };

        for(int i=0; i<a.length; i++) {
            GLLayerCell c = a[i];

            if(c != null) {
                c.addFace(b[i]); // Add face to the correct cell
                // Rebuilt after the face is added so the neighbour's shape includes it.
                c.buildShape(); // Rebuild the main cell shape

                // Set the referenced neighbour cells back to null!
                if(c.equals(left)) {
                    left.setRight(null);
                }
                else if(c.equals(right)) {
                    right.setLeft(null);
                }
                else if(c.equals(front)) {
                    front.setBack(null);
                }
                else if(c.equals(back)) {
                    back.setFront(null);
                }
                else if(c.equals(bottom)) {
                    bottom.setTop(null);
                }
                else if(c.equals(top)) {
                    top.setBottom(null);
                }
            }
        }
    }// End of removeFixBoundary()


    // ---- Edit Mode ---- //

    public boolean isEditMode() { return editMode; }

    /**
     * Turning on installs the click toggle and three new menu items per face node; turning off
     * swaps in an empty click handler, detaches every stored item, clears the list and deactivates
     * the cell.
     */
    public synchronized void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if(editMode) {
            // Clicking the cell toggles its active state
            this.cell.onMousePrimaryClicked(new Runnable() {
                @Override
                public void run() { setActive(!isActive()); }
            });

            // Popup Menu Items
            for(GLNode node : this.cell.getAllNodes()) {
                Quadrilatteral n = (Quadrilatteral)node;

                // Menu-Revert
                m1 = new JMenuItem("Revert");
                m1.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Puts back the depth and Z from construction and returns the overlay to
                        // its starting -0.1 offset.
                        cell.setDepth(d);
                        cell.setPosZ(z);
                        if(act!=null) { act.setTranslateZ(-0.1f); }
                    }
                });
                n.addContextItem(m1);

                // Menu-Add (Main Cell)
                m2 = new JMenuItem("Add");
                m2.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        int [] no = n.getFaceAttribute().getNormal();

                        // Only faces whose normal has zero Z add a cell, so top and bottom faces
                        // do nothing. Example: normal (1,0,0) places the new cell at x + width
                        // with the same y; normal (0,1,0) places it at y - height, because the Y
                        // term is negated.
                        if(no[2] == 0 && isEditMode()) {
                            GLLayerCell c = new GLLayerCell(
                                    cell.getPosX()+no[0]*cell.getWidth(), cell.getPosY()+(-no[1]*cell.getHeight()), cell.getPosZ(),
                                    cell.getWidth(), cell.getHeight(), cell.getDepth(), cell.getColour(),
                                    parent
                            );
                            // The new cell copies this cell's size, colour and parent and starts
                            // in edit mode, but no neighbour links are set between the two.
                            c.setEditMode(isEditMode());
                            parent.addNode(c);
                        }
                    }
                });
                n.addContextItem(m2);


                // Menu-Delete(d)
                m3 = new JMenuItem("Delete");
                m3.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Neighbour faces are restored before this cell's own faces are cleared
                        // and it leaves the parent's groups.
                        removeFixBoundary();
                        cell.getNodes().removeAll(cell.getNodes());
                        parent.getGroups().remove(cell);
                        if(act!=null) { GLGeoScene.getInstance().getNodes().remove(act); }
                    }
                });
                n.addContextItem(m3);
                editItems.add(m1);
                editItems.add(m2);
                editItems.add(m3);
            }
        } else {
            // Replaces the toggle with an empty click handler.
            this.cell.onMousePrimaryClicked(new Runnable() {
                @Override
                public void run() { }
            });

            for(GLNode n : this.cell.getAllNodes()) {
                for(JMenuItem item : editItems) { n.removeContextItem(item); }
            }
            editItems.clear();
            // Leaving edit mode also hides the overlay and strips the drag handlers.
            setActive(false);
        }
    }// End of setEditMode(...)

    // Active allows modifications to cell (i.e. if it has been selected!)

    public boolean isActive() { return active; }

    /**
     * Activating rebuilds the shape, shows the overlay and adds drag handlers to each face;
     * deactivating hides the overlay and puts empty handlers in their place.
     */
    public void setActive(boolean active) {
        this.active = active;

        if(isActive()) {
            this.buildShape();

            if(act==null) {
                // The overlay copies the top face's four corners as they are at first activation;
                // later activations reuse the same overlay.
                Quadrilatteral f = this.cell.getFace(Face.TOP); // Get the top face!
                this.act = new Quadrilatteral(
                        f.getTopLeft(), f.getBottomLeft(), f.getBottomRight(), f.getTopRight(),
                        Color.ORANGE, Face.TOP
                );
                this.act.setSelectable(false);
                this.act.setTranslateZ(-0.1f);
                this.act.setScaleZ(GLGeoScene.getInstance().getScaleZ());
                GLGeoScene.getInstance().addNode(act);
            } else {
                this.act.setVisible(true);
            }

            for(GLNode n : this.cell.getAllNodes()) {
                // The cast expects every node of the cell to be a Quadrilatteral.
                addActiveListeners((Quadrilatteral)n);
            }

        } else {
            if(this.act!=null) { this.act.setVisible(false); }

            for(GLNode n : this.cell.getAllNodes()) { removeActiveListeners((Quadrilatteral)n); }
        }
    }// End of setActive()

    // Listener Methods
    private synchronized void addActiveListeners(final Quadrilatteral face) {
        // A press on an active face starts a drag: it records the mouse Y and disables the camera
        // until the release handler turns it back on.
        face.onMousePrimaryPressed(new Runnable() {
            @Override
            public void run() {
                mp = true;
                mouseY = (int)SelectionScene.getMouseY();
                GLGeoScene.getCamera().setEnabled(false);
            }
        });

        face.onMousePrimaryReleased(new Runnable() {
            @Override
            public void run() {
                mp = false;
                GLGeoScene.getCamera().setEnabled(true);
            }
        });

        face.onMouseMoved(new Runnable() {
            @Override
            public void run() {
                if(isMp()) {
                    int mY = (int) SelectionScene.getMouseY();

                    // Change of Y axis... (Add onto depth)
                    int dy = mY - mouseY;
                    // Depth grows by the vertical mouse movement since the last event; for
                    // example, mouse Y going from 100 to 103 gives dy 3 and adds 3 to the depth.
                    float nd = cell.getDepth() + dy;

                    // Alter the model
                    cell.setPosZ((cell.getPosZ()-cell.getDepth()/2)+nd/2); // Depth and Z
                    cell.setDepth(nd); // Depth
                    // act is non-null here because setActive creates it before attaching these
                    // handlers; it moves by the full dy.
                    act.setTranslateZ(act.getTranslateZ()+dy); // Active
                    // Storing the current Y makes the next event's dy incremental.
                    mouseY = mY;
                }
            }
        });
    }// End of addActiveListeners()

    /**
     * Installs empty press, release and move handlers in place of the drag handlers.
     */
    private synchronized void removeActiveListeners(Quadrilatteral face) {
        face.onMousePrimaryPressed(new Runnable() {
            @Override
            public void run() {

            }
        });
        face.onMousePrimaryReleased(new Runnable(){
            @Override
            public void run() {

            }
        });
        face.onMouseMoved(new Runnable() {
            @Override
            public void run() {

            }
        });
    }// End of removeActiveListeners()

    public boolean isMp() { return mp; }


    public float getD() { return d; }

    public GLLayerCell getTop() {
        return top;
    }

    public void setTop(GLLayerCell top) {
        this.top = top;
    }

    public GLLayerCell getBottom() {
        return bottom;
    }

    public void setBottom(GLLayerCell bottom) {
        this.bottom = bottom;
    }

    public GLLayerCell getLeft() {
        return left;
    }

    public void setLeft(GLLayerCell left) {
        this.left = left;
    }

    public GLLayerCell getRight() {
        return right;
    }

    public void setRight(GLLayerCell right) {
        this.right = right;
    }

    public GLLayerCell getFront() {
        return front;
    }

    public void setFront(GLLayerCell front) {
        this.front = front;
    }

    public GLLayerCell getBack() {
        return back;
    }

    public void setBack(GLLayerCell back) {
        this.back = back;
    }

    public String [] getNeighbourIndex() {
        return neighbourIndex;
    }

    public void setNeighbourIndex(String [] neighbourIndex) {
        this.neighbourIndex = neighbourIndex;
    }

    /**
     * Starting depth minus current depth; d 4 and current depth 6 give -2.
     */
    public float getDifference() { return d-cell.getDepth(); }

    public GLLayer getParent() {
        return parent;
    }

    public void setParent(GLLayer parent) {
        this.parent = parent;
    }

    /**
     * Writes x, y, z, width, height and the starting depth d. Then come six layerName:index
     * references in the order top, bottom, left, right, front, back, with null:null for a missing
     * neighbour, and the text ends with ###. The index is the neighbour's position in its layer's
     * groups, and populateKnownCells reads the entries back in the same order.
     */
    @Override
    public String toString() {
        String info = this.getPosX() + "," +
                this.getPosY() + "," +
                this.getPosZ() + "," +
                this.getWidth() + "," +
                this.getHeight() + "," +
                this.getD();

        if(this.getTop() != null) {
            info += "," + this.getTop().getParent().getName() + ":" + this.getTop().getParent().getGroups().indexOf(this.getTop());
        } else {
            info += ",null:null";
        }

        if(this.getBottom() != null) {
            info += "," + this.getBottom().getParent().getName() + ":" + this.getBottom().getParent().getGroups().indexOf(this.getBottom());
        } else {
            info += ",null:null";
        }

        if(this.getLeft() != null) {
            info += "," + this.getLeft().getParent().getName() + ":" + this.getLeft().getParent().getGroups().indexOf(this.getLeft());
        } else {
            info += ",null:null";
        }

        if(this.getRight() != null) {
            info += "," + this.getRight().getParent().getName() + ":" + this.getRight().getParent().getGroups().indexOf(this.getRight());
        } else {
            info += ",null:null";
        }

        if(this.getFront() != null) {
            info += "," + this.getFront().getParent().getName() + ":" + this.getFront().getParent().getGroups().indexOf(this.getFront());
        } else {
            info += ",null:null";
        }

        if(this.getBack() != null) {
            info += "," + this.getBack().getParent().getName() + ":" + this.getBack().getParent().getGroups().indexOf(this.getBack());
        } else {
            info += ",null:null";
        }


        info += "###";
        return info;
    }

    /**
     * Reads the layerName:index entries and sets the matching neighbour. The layer is found by
     * name among the groups of this cell's layer's parent; when no layer has that name, the slot
     * stays unset. The named layer and its cells must already be loaded so the index resolves.
     */
    public void populateKnownCells() {
        if(neighbourIndex != null) {
            for(int i=0; i<this.neighbourIndex.length; i++) {
                String [] index = this.neighbourIndex[i].split(":");
                if(index[0] != null) {
                    String prnt = index[0];
                    String cll = index[1];

                    GLLayer p = null;
                    for(GLGroup g : getParent().getParent().getGroups()) {
                        if(((GLGeologicalObject)g).getName().equals(prnt)) {
                            p = (GLLayer)g;
                            break;
                        }
                    }

                    if(p!=null) {
                        // The index is a position in that layer's groups, and the element there is
                        // cast to GLLayerCell.
                        GLLayerCell cell = (GLLayerCell)p.getGroups().get(Integer.parseInt(cll));

                        // Array position decides the side: 0 top, 1 bottom, 2 left, 3 right, 4
                        // front, 5 back.
                        switch(i) {
                            case 0:
                                this.setTop(cell);
                                break;
                            case 1:
                                this.setBottom(cell);
                                break;
                            case 2:
                                this.setLeft(cell);
                                break;
                            case 3:
                                this.setRight(cell);
                                break;
                            case 4:
                                this.setFront(cell);
                                break;
                            case 5:
                                this.setBack(cell);
                                break;
                            default: break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Null and repeated faces are ignored.
     */
    public void addVisibleFace(Face f) {
        if(f != null) {
            if(!visFaces.contains(f)) {
                visFaces.add(f);
            }
        }
    }

    /**
     * Re-adds each recorded face; addFace skips faces that are already present.
     */
    public void restoreVisibleFaces() {
        for(Face face : visFaces) {
            addFace(face);
        }
    }

    /**
     * Since duplicates are never stored, a size of 6 means six distinct faces have been recorded.
     */
    public boolean hasAllFaces() {
        if(visFaces.size() == 6) { return true; } else { return false; }
    }
}
