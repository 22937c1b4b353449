/*
 * Abstract mesh node whose drawing waits on a build that runs in two stages. setStartBuild builds
 * the mesh on the calling thread, then starts a thread that marks the mesh ready, builds normals,
 * marks them ready and derives width, height and depth from the bounding box inherited from
 * GLNode. drawShape skips drawing until the mesh flag is set, so a render loop can call it before
 * or during the build.
 */
package ogms.opengl.shapes;

import com.jogamp.opengl.GL4bc;

import java.awt.Color;

/**
 * Abstract Mesh Class
 */
public abstract class GLMeshNode extends GLNode
{

    /**
     * Volatile so the build thread's writes to the flags and extents are seen by the thread that
     * draws.
     */
    private volatile float width;
    private volatile float height;
    private volatile float depth;
    private volatile boolean startBuild = false;
    private volatile boolean meshReady = false;
    private volatile boolean normalReady = false;

    /**
     * Constructor
     * @param c
     * @param selectable 
     */
    public GLMeshNode(Color c, boolean selectable)
    {
        super(c, selectable);
        setName("Mesh");
    }

    public abstract void buildMesh();

    public abstract void buildNormals();

    public abstract void drawMesh(GL4bc gl);

    /**
     * Draw the mesh
     * @param gl 
     */
    @Override
    public void drawShape(GL4bc gl)
    {
        if (isMeshReady() == true) // if the mesh has been built call draw mesh
        {
            drawMesh(gl);
        }
    }

    @Override
    public void drawOptimised(GL4bc gl)
    {

    }

    /**
     * Is the mesh built
     * @return 
     */
    public boolean isMeshReady()
    {
        return meshReady;
    }

    /**
     * Set if the mesh has been built
     * @param ready 
     */
    public void setMeshReady(boolean ready)
    {
        meshReady = ready;
    }

    /**
     * Has the build been started
     * @return 
     */
    public boolean isStartBuild()
    {
        return startBuild;
    }

    /**
     * Build meshes
     * @param startBuild 
     */
    public void setStartBuild(boolean startBuild)
    {
        this.startBuild = startBuild;

        // buildMesh finishes before the thread starts, so the mesh data exists once meshReady is
        // set; normals are built after that flag, so drawMesh may run while normalReady is still
        // false.
        buildMesh();

        Thread build = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                setMeshReady(true);
                buildNormals();
                setNormalReady(true);
                
                setWidth();
                setHeight();
                setDepth();
            }
        });
        build.start();

    }

    public boolean isNormalReady()
    {
        return normalReady;
    }

    public void setNormalReady(boolean normalReady)
    {
        this.normalReady = normalReady;
        System.out.println("Normals ready");
    }

    public float getWidth()
    {
        return width;
    }

    /**
     * Uses the bounds last set through GLNode.setPoints; for example minX 2 and maxX 10 give a
     * width of 8.
     */
    private void setWidth()
    {
        width = getMaxX() - getMinX();
    }

    public float getHeight()
    {
        return height;
    }

    private void setHeight()
    {
        height = getMaxY() - getMinY();
    }

    public float getDepth()
    {
        return depth;
    }

    private void setDepth()
    {
        depth = getMaxZ() - getMinZ();
    }
}
