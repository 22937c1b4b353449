package ogms.opengl.shapes;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ogms.opengl.shapes.tri.GLTriangle;

/**
 * Represents a Grid Mesh 
 *
 */
public abstract class GLGridMeshNode extends GLMeshNode
{

    /**
     * Lower-left corner and cell size, in the same units as the vertex coordinates built by
     * getVerteces.
     */
    private float xLL;
    private float yLL;
    private float yTL;
    private float cellSize;
    private float noDataValue;
    private int noColumns;
    private int noRows;

    public GLGridMeshNode(float xLL, float yLL, int noColumns, int noRows, float cellSize, float noDataValue, Color c, boolean selectable)
    {
        super(c, selectable);

        this.xLL = xLL;
        this.yLL = yLL;
        this.noColumns = noColumns;
        this.noRows = noRows;
        this.cellSize = cellSize;

        setNoDataValue(noDataValue);

        // yTL is worked out once, here. Example: yLL 100, 10 rows and cell size 5 give yTL 50.
        // setNoRows does not recompute it.
        setYTL(getYLL() - getNoRows()*getCellSize()); // calculate the top left y value
        setName("Grid Mesh"); // default name
    }

    @Override
    public abstract void buildMesh();

    @Override
    public abstract void buildNormals();

    @Override
    public abstract void drawMesh(GL4bc gl);

    /**
     * Get the x of the lower left corner
     * @return 
     */
    public float getXLL()
    {
        return xLL;
    }

    /**
     * Get the y of the lower left corner
     * @return 
     */
    public float getYLL()
    {
        return yLL;
    }

    /**
     * Get the size of the cell
     * @return 
     */
    public float getCellSize()
    {
        return cellSize;
    }

    /**
     * Get the number of columns
     * @return 
     */
    public int getNoColumns()
    {
        return noColumns;
    }

    /**
     * Set the number of columns 
     * @param noColumns 
     */
    public void setNoColumns(int noColumns)
    {
        this.noColumns = noColumns;
    }

    /**
     * Get the number of rows
     * @return 
     */
    public int getNoRows()
    {
        return noRows;
    }

    /**
     * Set the number of rows
     * @param noRows 
     */
    public void setNoRows(int noRows)
    {
        this.noRows = noRows;
    }

    /**
     * Get the y of the top left corner
     * @return 
     */
    public float getYTL()
    {
        return yTL;
    }

    /**
     * Set the y of the top left corner
     * @param yTL 
     */
    public void setYTL(float yTL)
    {
        this.yTL = yTL;
    }

    /**
     * Get the no data value for the grid
     * @return 
     */
    public float getNoDataValue()
    {
        return noDataValue;
    }

    /**
     * Set the no data value
     * @param noDataValue 
     */
    public void setNoDataValue(float noDataValue)
    {
        this.noDataValue = noDataValue;
    }

    /**
     * Build List of Vertices
     * @param zValues
     * @return 
     */
    public ArrayList<GLVertex> getVerteces(List<Float> zValues)
    {
        // Builds one vertex per z value. Values are taken row by row with noColumns per row,
        // starting at yTL. An empty list makes setPoints throw NoSuchElementException when it
        // computes the bounds.
        int col = 0;
        int row = 0;
        float xLL = getXLL();
        float yTL = getYTL();
        float cellSize = getCellSize();
        ArrayList<GLVertex> verteces = new ArrayList<>();
        for (Float z : zValues)
        {
            // Vertices sit at cell centres. Example: xLL 0, yTL 50, cell size 5, column 2, row 1
            // gives x 12.5 and y 57.5.
            float x = xLL + cellSize/2 + col*cellSize;
            float y = yTL + cellSize/2 + row*cellSize;
            GLVertex v = new GLVertex(x, y, z);
            verteces.add(v);
            col++;
            // Wraps to the next row after noColumns values, so the list must be in row-major
            // order.
            if (col == getNoColumns())
            {
                col = 0;
                row++;
            }
        }
        // Also replaces the node's points and bounding box as a side effect.
        setVerteces(verteces);
        return verteces;
    }

    /**
     * Set Array of Verteces
     * @param verteces 
     */
    public void setVerteces(List <GLVertex> verteces)
    {
        // Copies the list into an array so setPoints can recompute the bounding box.
        GLVertex[] ps = new GLVertex[verteces.size()];
        for (int i = 0; i < ps.length; i++)
        {
            ps[i] = verteces.get(i);
        }
        setPoints(ps);
    }

    /**
     * Get Average Normal Vector for a vertex
     * @param useIndex
     * @param faces
     * @return 
     */
    public float[] getVertexNormal(List<int[]> useIndex, GLTriangle[][] faces)
    {
        // Averages the normals of the faces that share this vertex. An empty useIndex gives 0/0,
        // so every component becomes NaN. The x, y and z sums are all added.
        float nx = 0;
        float ny = 0;
        float nz = 0;
        for (int[] i : useIndex)
        {
            // Each entry is a {strip, face} index pair, as recorded by calcFaceNormals.
            GLTriangle face = faces[i[0]][i[1]]; // find face in faces
            nx += face.getX(); // sum normals
            ny += face.getY();
            nz += face.getZ();
        }
        nx /= useIndex.size(); // divide sum by number of normals
        ny /= useIndex.size();
        nz /= useIndex.size();
        float[] n =
        {
            nx, ny, nz
        };
        return n;
    }

    /**
     * Builds two triangles for each step of 2 along the strip. The strip length must be even,
     * because an odd length makes strip[j + 3] run past the end. faces[i] needs at least
     * strip.length - 2 slots.
     */
    public void calcFaceNormals(int i, GLTriangle[][] faces, GLVertex[] strip)
    {
        // two triangles per step along the strip
        for (int j = 0; j < strip.length - 2; j += 2)
        {
            GLVertex v0 = strip[j];
            GLVertex v1 = strip[j + 1];
            GLVertex v2 = strip[j + 2];
            GLVertex v3 = strip[j + 3];
            int[] t0 =
            {
                i, j
            };
            int[] t1 =
            {
                i, j + 1
            };
            // Each vertex records every face it belongs to, which getVertexNormal later averages.
            v0.addUseIndex(t0);
            v1.addUseIndex(t0);
            v1.addUseIndex(t1);
            v2.addUseIndex(t0);
            v2.addUseIndex(t1);
            v3.addUseIndex(t1);
            faces[i][j] = new GLTriangle(v0, v1, v2);
            // The second triangle lists v2, v1, v3 so that it keeps the same winding as the first.
            faces[i][j + 1] = new GLTriangle(v2, v1, v3);
        }
    }
}
