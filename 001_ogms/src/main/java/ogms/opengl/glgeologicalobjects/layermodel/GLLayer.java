/*
 * Builds a 3D geological layer from a base grid and a thickness grid, turning each grid point that
 * has data into a linked GLLayerCell box. Large grids are split by rows until each block holds
 * under 15000 values, and each block becomes a pair of GridMesh objects whose vertices yield the
 * cells. Each cell is linked to its left/right and front/back neighbours. Visibility and
 * transparency changes add or remove the faces of the cells directly above and below this layer.
 * The parent model is then asked to re-optimise.
 */
package ogms.opengl.glgeologicalobjects.layermodel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.opengl.ColourMap;
import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.tri.GridMesh;

import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

/**
 * <p>
 * Encapsulates a representation of a geologic layer, including top and base,
 * and methods for user-interaction.<br>
 * </p>
 *
 */
public class GLLayer extends GLModelledObject {

    /* X position. */
    private float x;
    /* Y position. */
    private float y;
    /* Width. */
    private float w;
    /* Height. */
    private float h;
    /* Parent object. */
    private GLLayerModel parent;
    /**
     * Edge length of one square cell, used for both its width and its height; taken from the base
     * grid or from the first supplied cell.
     */
    private double cellSize;
    /**
     * True once the cells next to this layer have been given their facing faces; stops
     * notifyInvisible and notifyVisible from repeating their work.
     */
    private boolean topAndBottomInvisNotified;

    /**
     * Constructor.
     *
     * @param baseF Base data.
     * @param thickF Thickness data.
     * @param geology Geological name.
     */
    public GLLayer(String baseF, String thickF, String geology, GLLayerModel p, float alpha) {

        super(geology);
        // init reads both grids and builds every cell, so all cells exist once construction
        // returns.
        init(baseF, thickF, geology, alpha, p);

    }

    /**
     * Constructor. Default alpha value (1).
     *
     * @param baseF Base data.
     * @param thickF Thickness data.
     * @param geology Geological name.
     */
    public GLLayer(String baseF, String thickF, String geology, GLLayerModel p) {
        this(baseF, thickF, geology, p, 1);
    }

    /**
     * Constructor from ready-made vertex and normal arrays.
     *
     * @param v vertexArray
     * @param n normalArray
     */
    public GLLayer(ArrayList<Float> v, ArrayList<Float> n, String name) {
        super(v, n, name, false);
    }

    /**
     * Constructor from existing cells.
     *
     * @param cells
     * @param name
     */
    public GLLayer(ArrayList<GLLayerCell> cells, String name) {
        // Requires a non-empty list, since cells.get(0) is read for the cell size and centre.
        super(name);
        setLightMaterial(ColourMap.getColour(name));
        cellSize = cells.get(0).getWidth();
        for (GLLayerCell glLayerCell : cells) {
            glLayerCell.setParent(this);
            addNode(glLayerCell);
        }
        // The layer centre is the midpoint of the first and last cells, e.g. first X 100 and last
        // X 900 give X 500.
        setX((cells.get(0).getPosX() + cells.get(cells.size() - 1).getPosX()) / 2);
        setY((cells.get(0).getPosY() + cells.get(cells.size() - 1).getPosY()) / 2);
    }

    private void init(String baseF, String thickF, String geology, float alpha, GLLayerModel p) {
        // Marks the layer as not using ready-made vertex arrays, since its geometry comes from the
        // cells built below.
        setArrays(false);

        parent = p;

        ReadBGrid base = new ReadBGrid(baseF);
        ReadBGrid thickness = new ReadBGrid(thickF);
        cellSize = base.getCellSize();

        float[] bs = base.getCoords();
        float[] ts = thickness.getCoords();

        // Registers any preferred model colour first, so the returned RGB reflects it; alpha is
        // then applied on its own.
        float[] geo = checkForLayerColour(geology);
        Color c = new Color(geo[0], geo[1], geo[2], alpha);
        setLightMaterial(new GLMaterial(c));

        ArrayList<Float> bsa = new ArrayList<Float>();
        for (float f : bs) {
            bsa.add(f);
        }

        ArrayList<Float> tsa = new ArrayList<Float>();
        for (float f : ts) {
            tsa.add(f);
        }

        float Xll = (float) base.getXll();
        float Yll = (float) base.getYll();
        int noRows = base.getNoRows();
        try {
            // The base and thickness grids are assumed to share the same origin, rows, columns and
            // cell size, because only the base grid's header is passed on.
            splitGrid(Xll, Yll, base.getNoCols(),
                    noRows, (float) base.getCellSize(),
                    base.getNoDataValue(), thickness.getNoDataValue(),
                    bsa, tsa, c);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    private void splitGrid(float Xll, float Yll, int noCols, int noRows,
            float cellSize, float bndv, float tndv, List<Float> bsa,
            List<Float> tsa, Color c) {
        // Blocks of fewer than 15000 values are built directly; larger ones are halved by rows and
        // each half is handled the same way.
        if (bsa.size() < 15000) {
            buildCells(Xll, Yll, noCols, noRows, cellSize,
                    bndv, tndv, bsa, tsa, c);
        } else {
            // split in half here
            splitGrid(Xll, Yll - ((noRows / 2) * cellSize), noCols, noRows / 2,
                    cellSize, bndv, tndv,
                    bsa.subList(0, noCols * (noRows / 2)),
                    tsa.subList(0, noCols * (noRows / 2)),
                    c);
            // The remaining rows keep the original origin; with an odd count, e.g. 5 rows, this
            // half takes 3 and the first takes 2.
            splitGrid(Xll, Yll, noCols, noRows - (noRows / 2),
                    cellSize, bndv, tndv,
                    bsa.subList(noCols * (noRows / 2), bsa.size()),
                    tsa.subList(noCols * (noRows / 2), bsa.size()),
                    c);
        }
    }

    private void buildCells(float Xll, float Yll, int noCols, int noRows,
            float cellSize, float bndv, float tndv, List<Float> bsa,
            List<Float> tsa, Color c) {
        // Build mesh grids for top and bottom.
        GridMesh baseMesh = new GridMesh(Xll, Yll, noCols, noRows,
                cellSize, bndv, bsa, c, false);
        // The thickness mesh is indexed in step with the base mesh, so point i in both refers to
        // the same grid position.
        GridMesh thicknessMesh = new GridMesh(Xll, Yll, noCols, noRows,
                cellSize, tndv, tsa, c, false);

        /*
         * Get point data from mesh grids.
         */
        baseMesh.getVerteces(bsa);
        thicknessMesh.getVerteces(tsa);
        // Centre X is the block origin plus half its width; Y is taken downward from the origin,
        // so each split block overwrites the layer position in turn.
        setX(baseMesh.getXLL() + (baseMesh.getNoColumns() * baseMesh.getCellSize()) / 2);
        setY(baseMesh.getYLL() - (baseMesh.getNoRows() * baseMesh.getCellSize()) / 2);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        GLVertex bm[] = baseMesh.getPoints();
        GLVertex tm[] = thicknessMesh.getPoints();
        setW(baseMesh.getWidth());
        setH(baseMesh.getHeight());

        GLLayerCell left = null;
        // Parse data and construct individual GLLayerCells.
        for (int i = 0; i < bm.length; i++) {
            GLVertex bv = bm[i];

            // Points holding the base no-data value produce no cell.
            if (bv.getZ() != bndv) {
                GLVertex tv = tm[i];
                float x = bv.getX(),
                        y = bv.getY(),
                        w = cellSize,
                        h = cellSize,
                        d = tv.getZ(),
                        z = bv.getZ() + d / 2;
                GLLayerCell cell = new GLLayerCell(x, y, z, w, h, d, c, this);
                addNode(cell);
                // Cells are linked left to right only while they share a row; the chain restarts
                // at each new row.
                if (left != null && left.getPosY() == cell.getPosY()) {
                    cell.setLeft(left);
                    left.setRight(cell);
                }
                left = cell;
                // Every existing group is scanned for the cell one cell-height lower at the same
                // X, which makes building quadratic in the number of cells.
                for (GLGroup g : getGroups()) {
                    GLLayerCell back = (GLLayerCell) g;
                    if ((back.getPosX() == cell.getPosX())
                            && (back.getPosY() == cell.getPosY() - h)) {
                        back.setFront(cell);
                        cell.setBack(back);
                    }
                }
            } else {
                // no-data cell so set right on preceding cell to null if not already
                if (left != null) {
                    left.setRight(null);
                }
                left = null;
            }
        }
    }

    /**
     * @return X position of the layer.
     */
    public float getX() {
        return x;
    }

    /**
     * @param x New X position.
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * @return Y position of the layer.
     */
    public float getY() {
        return y;
    }

    /**
     * @param y New Y position.
     */
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setTransparency(float alpha) {
        // By default the parent model's vertex arrays are re-optimised after the face change.
        setTransparency(alpha, true);
    }

    public void setTransparency(final float alpha, final boolean notifyVertexArrays) {
        super.setTransparency(alpha);
        // The face update runs on a new thread, so this returns before it finishes; any positive
        // alpha runs notifyInvisible, zero runs notifyVisible, and a negative alpha triggers
        // neither.
        if (alpha > 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyInvisible(notifyVertexArrays);
                }
            });
            t.start();
        } else if (alpha == 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyVisible(notifyVertexArrays);
                }
            });
            t.start();
        }
    }

    @Override
    public void setVisible(boolean b) {
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(20, "Preparing Visibility Toggle...");
        // When hiding, the neighbours' faces are exposed before this layer disappears. When
        // showing, the layer appears first and the neighbours' faces are hidden only if it is
        // fully opaque or has no material.
        if (!b) {
            notifyInvisible(true);
            super.setVisible(b);
        } else {
            super.setVisible(b);
            if (getLightMaterial() == null || getLightMaterial().getAlpha() == 1) {
                notifyVisible(true);
            }
        }
        LayerControl3D.getInstance().getSceneManager().updateProgressBar(100, "Layer Toggled");
    }

    /**
     * Synchronized, so the background threads from setTransparency cannot interleave with each
     * other or with setVisible on the flag.
     */
    private synchronized void notifyInvisible(boolean notifyVertexArrays) {
        if (!topAndBottomInvisNotified) {
            topAndBottomInvisNotified = true;
            for (GLGroup g : getGroups()) {
                if (g instanceof GLLayerCell) {
                    GLLayerCell cell = (GLLayerCell) g;
                    invis(cell);
                }
            }
            if (parent != null && notifyVertexArrays) {
                // Only s3Optimise runs here, while notifyVisible also runs s2Optimise first.
                parent.s3Optimise();
            }
        }
        // The scene manager is updated every time, even when the flag shows the faces were already
        // handled.
        LayerControl3D.getInstance().getSceneManager().setModelLayerVisible(getDataObject(), false);
    }

    private synchronized void notifyVisible(boolean notifyVertexArrays) {
        if (topAndBottomInvisNotified) {
            topAndBottomInvisNotified = false;
            for (GLGroup g : getGroups()) {
                if (g instanceof GLLayerCell) {
                    GLLayerCell cell = (GLLayerCell) g;
                    vis(cell);
                }
            }
            if (parent != null) {
                if (notifyVertexArrays) {
                    parent.s2Optimise();
                    parent.s3Optimise();
                }
            }
        }
        LayerControl3D.getInstance().getSceneManager().setModelLayerVisible(getDataObject(), true);
    }

    /**
     * The cells directly above and below lose the face that touches this layer, since this layer
     * now covers it.
     */
    private void vis(GLLayerCell c) {
        if (c.getTop() != null) {
            c.getTop().removeFace(Face.BOTTOM);
        }
        if (c.getBottom() != null) {
            c.getBottom().removeFace(Face.TOP);
        }
    }

    /**
     * The touching faces are added back to the neighbours and their visible-face state is rebuilt,
     * so the gap left by this layer is closed.
     */
    private void invis(GLLayerCell c) {
        if (c.getTop() != null) {
            c.getTop().addFace(Face.BOTTOM);
            c.getTop().restoreVisibleFaces();
        }
        if (c.getBottom() != null) {
            c.getBottom().addFace(Face.TOP);
            c.getBottom().restoreVisibleFaces();
        }
    }

    /**
     * @return Width of the layer.
     */
    public float getW() {
        return w;
    }

    /**
     * @param w New width.
     */
    public void setW(float w) {
        this.w = w;
    }

    /**
     * @return Height of the layer.
     */
    public float getH() {
        return h;
    }

    /**
     * @param h New height.
     */
    public void setH(float h) {
        this.h = h;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setArrays(ArrayList<Float> v, ArrayList<Float> n) {
        super.setArrays(v, n);
        if (parent != null) {
            // An OBJ is produced only for layers attached to a parent model; layers built from raw
            // arrays alone skip it.
            produceOBJ(v, n);
        }
    }

    public double getCellSize() {
        return cellSize;
    }

    public void populateKnownCells() {
        for (GLGroup g : getGroups()) {
            // Every group is cast to GLLayerCell without a check, so this layer must contain cells
            // only.
            GLLayerCell cell = (GLLayerCell) g;
            cell.populateKnownCells();
        }
    }

    public void setParent(GLLayerModel glLayerModel) {
        this.parent = glLayerModel;
    }

    public GLLayerModel getParent() {
        return parent;
    }

    /**
     * Cycles through cells of this layer and reveals top and bottom faces.
     */
    public void addAllTopsAndBases() {
        // OBJ output is turned off before the faces are exposed.
        setOBJ(false);
        // Cycle through the group list
        for (GLGroup g : getGroups()) {
            // Check if the item is a cell
            if (g instanceof GLLayerCell) {
                ((GLLayerCell) g).addFace(Face.TOP);
                ((GLLayerCell) g).addFace(Face.BOTTOM);
                ((GLLayerCell) g).restoreVisibleFaces();
            }
        }
    }

    /*
     * Registers the preferred colour of any matching model layer in the
     * ColourMap, then returns the colour mapped to the geology.
     */
    private float[] checkForLayerColour(String geology) {
        // Layer names are compared without regard to case; when several layers match, the last one
        // with a colour wins.
        for (LayerModel lm : SessionWorkspace.getLayerModels()) {
            for (ModelLayer l : lm.getLayers()) {
                if (l.getName().equalsIgnoreCase(geology)) {
                    java.awt.Color c = l.getPreferredColour();
                    if (c != null) {
                        ColourMap.addColour(geology, new GLMaterial(c));
                    }
                }
            }
        }
        return ColourMap.getColour(geology).getColour();
    }

    public ModelLayer getDataObject() {
        if (parent != null && parent.getDataObject() != null) {
            for (ModelLayer l : parent.getDataObject().getLayers()) {
                // Unlike checkForLayerColour, the name match here is case-sensitive; null means no
                // parent, no data object, or no matching name.
                if (l.getName().equals(getName())) {
                    return l;
                }
            }
        }
        return null;
    }

    public void prepForModelTransparency() {
        // Exposes the neighbours' faces without re-optimising the parent's vertex arrays.
        notifyInvisible(false);
    }
}
