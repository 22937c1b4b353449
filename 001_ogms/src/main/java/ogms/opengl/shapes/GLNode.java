package ogms.opengl.shapes;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JMenuItem;

import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.selection.Selectable;
import ogms.opengl.scene.texture.GLTexturable;
import ogms.opengl.scene.texture.GLTextureContainer;

/**
 * Represents a node in the global scene
 *
 */
public abstract class GLNode implements Drawable, Selectable, GLTexturable
{

    /**
     * Next name id to hand out. The first node gets 1, and each construction takes the next value.
     */
    private static int n = 1;

    /*
     * Texture fields
     */
    private String imgPath; // path to the texture image
    private GLTextureContainer tex; // texture container

    /*
     * Model position and scale 
     */
    private float posX = 0;
    private float posY = 0;
    private float posZ = 0;
    private float translateX = 0;
    private float translateY = 0;
    private float translateZ = 0;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    
    /*
     * bounding box
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float minZ;
    private float maxZ;

    /*
     * Shape visual properties
     */
    private float[] colour; // colour of the shape as a float array
    private GLMaterial lightMaterial;
    private float transparency = 0;
    private boolean visible = true;
    private boolean selectable = true;

    /*
     * Point used to build shape 
     */
    private GLVertex[] points;
    /**
     * Default quadric draw style. GLRoundNode passes it to gluQuadricDrawStyle.
     */
    private int drawStyle = GLU.GLU_FILL;

    /*
     * Object explorer tree node
     */
    private int nameId;
    private String name;

    /*
     * Mouse actions
     */
    private Runnable mpc;
    private Runnable mpp;
    private Runnable mpr;
    private Runnable msc;
    private Runnable msp;
    private Runnable msr;

    private Runnable mwu;
    private Runnable mwd;
    private Runnable mwc;
    private Runnable mwp;
    private Runnable mwr;

    private Runnable men;
    private Runnable mex;
    private Runnable mm;

    /**
     * Sub Menu context menu items
     */
    private ArrayList<JMenuItem> contextItems = new ArrayList<>();

    /**
     * Constructor
     * @param c colour of the node
     */
    public GLNode(Color c, boolean selectable)
    {
        // The id is assigned before anything else, so each node gets a distinct number in
        // construction order.
        setNameId();
        // A null colour is ignored, which leaves both colour and lightMaterial unset. draw needs
        // lightMaterial.
        setColour(c);
        setName("Node Undefined");

        setSelectable(selectable); // make the node selectable 

        // default mouse actions
        onMouseWheelClicked(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });

        // The default primary click opens the node in the object explorer. Selectability is
        // checked at click time, so a later setSelectable call takes effect. The default wheel
        // click above does nothing beyond the setInfo call added by its wrapper.
        onMousePrimaryClicked(new Runnable()
        {
            @Override
            public void run()
            {
                if (isSelectable())
                {
                    LayerControl3D.getInstance().getSceneManager().openInObjectExplorer(GLNode.this);
                }
            }
        });
    }

    public abstract void drawShape(GL4bc gl);

    public abstract void drawOptimised(GL4bc gl);

    /**
     * Draw the object
     * @param gl 
     */
    @Override
    public void draw(GL4bc gl)
    {
        // Push and pop keep this node's scale and translate from affecting the nodes drawn after
        // it.
        gl.glPushMatrix();
        // Scale is applied before translate, so the translation is multiplied by the scale.
        // Example: scale 2 and translate 3 move the shape by 6.
        gl.glScalef(getScaleX(), getScaleY(), getScaleZ());
        gl.glTranslatef(getTranslateX(), getTranslateY(), getTranslateZ());

        // The material must be applied before drawShape so the shape is drawn with it.
        getLightMaterial().draw(gl); // apply colour

        drawShape(gl); // let the class draw the shape

        gl.glPopMatrix();
    }

    /**
     * Get value to translate by in the x plane
     * @return 
     */
    public float getTranslateX()
    {
        return translateX;
    }

    /**
     * Set the value to translate by in the x plane
     * @param translateX 
     */
    public void setTranslateX(float translateX)
    {
        this.translateX = translateX;
    }

    /**
     * Get the value to translate by in the y plane
     * @return 
     */
    public float getTranslateY()
    {
        return translateY;
    }

    /**
     * Set the value to translate by in the y plane
     * @param translateY 
     */
    public void setTranslateY(float translateY)
    {
        this.translateY = translateY;
    }

    /**
     * Get the value to translate by in the z plane
     * @return 
     */
    public float getTranslateZ()
    {
        return translateZ;
    }

    /**
     * Set the value to translate by in the z plane
     * @param translateZ 
     */
    public void setTranslateZ(float translateZ)
    {
        this.translateZ = translateZ;
    }

    /**
     * Get the value to scale by in the x plane
     * @return 
     */
    public float getScaleX()
    {
        return scaleX;
    }

    /**
     * Set the value to scale by in the x plane
     * @param scaleX 
     */
    public void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    /**
     * Get the value to scale by in the y plane
     * @return 
     */
    public float getScaleY()
    {
        return scaleY;
    }

    /**
     * Set the value to scale by in the y plane
     * @param scaleY 
     */
    public void setScaleY(float scaleY)
    {
        this.scaleY = scaleY;
    }

    /**
     * Get the value to scale by in the z plane
     * @return 
     */
    public float getScaleZ()
    {
        return scaleZ;
    }

    /**
     * Set the value to scale by in the z plane
     * @param scaleZ 
     */
    public void setScaleZ(float scaleZ)
    {
        this.scaleZ = scaleZ;
    }

    /**
     * Set the scale in the x, y and z dimensions
     * @param scaleX
     * @param scaleY
     * @param scaleZ 
     */
    public void setScale(float scaleX, float scaleY, float scaleZ)
    {
        setScaleX(scaleX);
        setScaleY(scaleY);
        setScaleZ(scaleZ);
    }

    /**
     * Get the colour of the node
     * @return 
     */
    public float[] getColour()
    {
        return colour;
    }

    /**
     * Get the colour of the node
     * @return 
     */
    public Color getColor()
    {
        // Needs a colour array of length 4 with each value between 0.0 and 1.0. Otherwise the
        // Color constructor throws IllegalArgumentException.
        return new Color(colour[0], colour[1], colour[2], colour[3]);
    }

    /**
     * Set the colour
     * @param colour a float array of length 4
     */
    public void setColour(float[] colour)
    {
        // This array is replaced by the material's colour in setLightMaterial.
        this.colour = colour;
        setLightMaterial(new GLMaterial(getColor()));
    }

    /**
     * Set the colour of the node
     * @param r value between 0.0 and 1.0
     * @param g value between 0.0 and 1.0
     * @param b value between 0.0 and 1.0
     * @param a value between 0.0 and 1.0
     */
    public void setColour(float r, float g, float b, float a)
    {
        float[] c =
        {
            r, g, b, a
        };
        setColour(c);
    }

    /**
     * Set the colour of the node
     * @param a colour instance with values between 0 and 255
     */
    public void setColour(Color a)
    {
        Color c = a;
        if (c != null)
        {
            float r = c.getRed();
            float g = c.getGreen();
            float b = c.getBlue();
            float t = c.getAlpha();

            // Converts 0–255 to 0.0–1.0. Example: 128 becomes about 0.502.
            r /= 255; // divide the colour values by 255
            g /= 255;
            b /= 255;
            t /= 255;

            setColour(r, g, b, t);
        }
    }

    /**
     * Get the transparency of the node
     * @return 
     */
    public float getTransparency()
    {
        return transparency;
    }

    /**
     * Set the transparency of the node
     * @param transparency number between 0.0 and 1.0 if transparency is 1.0 then this node is invisible if transparency is 0.0 then node
     * is 100% opaque
     */
    public void setTransparency(float transparency)
    {
        // Opacity is the inverse of transparency. Example: transparency 0.25 gives alpha 0.75. The
        // texture's material is given the same alpha.
        this.transparency = transparency;
        if (lightMaterial != null)
        {
            lightMaterial.setAlpha(1.0f - transparency);
        }
        
        if (getTexture() != null)
        {
            tex.getLightMaterial().setAlpha(lightMaterial.getAlpha());
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
        
        // Visibility is passed on to the texture, so the two stay in step.
        if (getTexture() != null)
        {
            tex.setVisible(visible);
        }
    }

    public int getDrawStyle()
    {
        return drawStyle;
    }

    public void setDrawStyle(int drawStyle)
    {
        this.drawStyle = drawStyle;
    }

    /**
     * Get the position of the node in the x plane
     * @return 
     */
    public float getPosX()
    {
        return posX;
    }

    /**
     * Set the position of the node in the x plane in the scene
     * @param posX 
     */
    public void setPosX(float posX)
    {
        this.posX = posX;
    }

    /**
     * Get the position of the node in the y plane
     * @return 
     */
    public float getPosY()
    {
        return posY;
    }

    /**
     * Set the position of the node in the y plane in the scene
     * @param posY 
     */
    public void setPosY(float posY)
    {
        this.posY = posY;
    }

    /**
     * Get the position of the node in the z plane
     * @return 
     */
    public float getPosZ()
    {
        return posZ;
    }

    /**
     * Set the position of the node in the z plane in the scene
     * @param posZ 
     */
    public void setPosZ(float posZ)
    {
        this.posZ = posZ;
    }

    /**
     * Get the light material of the obect
     * @return 
     */
    public GLMaterial getLightMaterial()
    {
        return lightMaterial;
    }

    /**
     * Set the light material
     * @param lightMaterial 
     */
    private void setLightMaterial(GLMaterial lightMaterial)
    {
        this.lightMaterial = lightMaterial;
        // Keeps colour and material in step. This is the only place lightMaterial is assigned.
        this.colour = lightMaterial.getColour();
    }

    /**
     * Get the minimum x value of the model
     * @return 
     */
    public float getMinX()
    {
        return minX;
    }

    /**
     * Get the maximum x value of the model
     * @return 
     */
    public float getMaxX()
    {
        return maxX;
    }

    /**
     * Get the minimum y value of the model
     * @return 
     */
    public float getMinY()
    {
        return minY;
    }

    /**
     * Get the maximum y value of the model
     * @return 
     */
    public float getMaxY()
    {
        return maxY;
    }

    /**
     * Get the minimum z value of the model
     * @return 
     */
    public float getMinZ()
    {
        return minZ;
    }

    /**
     * Get the maximum z value of the model
     * @return 
     */
    public float getMaxZ()
    {
        return maxZ;
    }

    /**
     * Set the minimum x value of the model
     * @param minX 
     */
    private void setMinX(float minX)
    {
        this.minX = minX;
    }

    /**
     * Set the maximum x value of the model
     * @param maxX 
     */
    private void setMaxX(float maxX)
    {
        this.maxX = maxX;
    }

    /**
     * Set the minimum y value of the model
     * @param minY 
     */
    private void setMinY(float minY)
    {
        this.minY = minY;
    }

    /**
     * Set the maximum y value of the model
     * @param maxY 
     */
    private void setMaxY(float maxY)
    {
        this.maxY = maxY;
    }

    /**
     * Set the minimum z value of the model
     * @param minZ 
     */
    private void setMinZ(float minZ)
    {
        this.minZ = minZ;
    }

    /**
     * Set the maximum z value of the model
     * @param maxZ 
     */
    private void setMaxZ(float maxZ)
    {
        this.maxZ = maxZ;
    }

    /**
     * Get the points array
     * @return 
     */
    public GLVertex[] getPoints()
    {
        return points;
    }

    /**
     * Get the point at the index position
     * @param i
     * @return 
     */
    public GLVertex getPoint(int i)
    {
        return points[i];
    }

    /**
     * Set the points used in creating the shape
     * @param points 
     */
    public void setPoints(GLVertex[] points)
    {
        // Points are stored first, then the bounds are computed. Only points whose hasValues is
        // true count towards the bounds. If none qualify, Collections.min throws
        // NoSuchElementException.
        this.points = points;
        ArrayList<Float> xs = new ArrayList<>();
        ArrayList<Float> ys = new ArrayList<>();
        ArrayList<Float> zs = new ArrayList<>();

        for (GLVertex point : points)
        {
            if (point.hasValues() == true)
            {
                xs.add(point.getX());
                ys.add(point.getY());
                zs.add(point.getZ());
            }
        }

        setMinX(Collections.min(xs));
        setMaxX(Collections.max(xs));

        setMinY(Collections.min(ys));
        setMaxY(Collections.max(ys));

        setMinZ(Collections.min(zs));
        setMaxZ(Collections.max(zs));
    }

    /**
     * Set the points of the min and max x and y values 
     * @param minX
     * @param maxX
     * @param minY
     * @param maxY 
     */
    public void setPoints(float minX, float maxX, float minY, float maxY)
    {
        // Only the x and y bounds change here. The z bounds keep their previous values.
        setMinX(minX);
        setMaxX(maxX);
        setMinY(minY);
        setMaxY(maxY);

        // The corners are listed as (minX,maxY), (maxX,maxY), (maxX,minY), (minX,minY).
        GLVertex[] ps =
        {
            new GLVertex(minX, maxY),
            new GLVertex(maxX, maxY),
            new GLVertex(maxX, minY),
            new GLVertex(minX, minY)
        };

        points = ps; // set the polygon points to be the corners of the shape
    }

    /**
     * Does this node contain the x, y and z world co-ordinates
     * @param x
     * @param y 
     * @param z 
     * @return 
     */
    public boolean contains(float x, float y, float z)
    {
        boolean cont = false;
        // The tests are strict, so a point exactly on a face of the box is outside.
        if (x > getMinX() && x < getMaxX() && y > getMinY() && y < getMaxY() && z > getMinZ() && z < getMaxZ())
        {
            cont = true;
        }
        return cont;
    }

    public boolean contains(float x, float y)
    {
        boolean cont = false;
        // Checks x and y only. z is ignored.
        if (x > getMinX() && x < getMaxX() && y > getMinY() && y < getMaxY())
        {
            cont = true;
        }
        return cont;
    }

    public int getNameId()
    {
        return nameId;
    }

    private void setNameId()
    {
        synchronized (GLNode.class)
        {
            this.nameId = n;
            n++;
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Is the node selectable
     *
     * @return
     */
    @Override
    public boolean isSelectable()
    {
        return selectable;
    }

    /**
     * Set this node selectable
     *
     * @param selectable
     */
    @Override
    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    /**
     * Define run method for when mouse primary is clicked on this node
     *
     * @param r
     */
    @Override
    public void onMousePrimaryClicked(Runnable r)
    {
        mpc = r;
    }

    /**
     * Define run method for when mouse primary is pressed on this node
     *
     * @param r
     */
    @Override
    public void onMousePrimaryPressed(Runnable r)
    {
        mpp = r;
    }

    /**
     * Define run method for when mouse primary is released on this node
     *
     * @param r
     */
    @Override
    public void onMousePrimaryReleased(Runnable r)
    {
        mpr = r;
    }

    /**
     * Define run method for when mouse secondary is clicked on this node
     *
     * @param r
     */
    @Override
    public void onMouseSecondaryClicked(Runnable r)
    {
        msc = r;
    }

    /**
     * Define run method for when mouse secondary is pressed on this node
     *
     * @param r
     */
    @Override
    public void onMouseSecondaryPressed(Runnable r)
    {
        msp = r;
    }

    /**
     * Define run method for when mouse secondary is released on this node
     *
     * @param r
     */
    @Override
    public void onMouseSecondaryReleased(Runnable r)
    {
        msr = r;
    }

    /**
     * Define run method for when mouse wheel is moved up on this node
     *
     * @param r
     */
    @Override
    public void onMouseWheelUp(Runnable r)
    {
        mwu = r;
    }

    /**
     * Define run method for when mouse wheel moved down on this node
     *
     * @param r
     */
    @Override
    public void onMouseWheelDown(Runnable r)
    {
        mwd = r;
    }

    /**
     * Define run method for when mouse wheel clicked on this node
     *
     * @param r
     */
    @Override
    public void onMouseWheelClicked(Runnable r)
    {
        // The wrapper runs setInfo before r. r is called without a null check.
        Runnable n = new Runnable()
        {
            @Override
            public void run()
            {
                setInfo();
                r.run();
            }
        };
        mwc = n;
    }

    /**
     * Define run method for when mouse wheel pressed on this node
     *
     * @param r
     */
    @Override
    public void onMouseWheelPressed(Runnable r)
    {
        mwp = r;
    }

    /**
     * Define run method for when mouse wheel released on this node
     *
     * @param r
     */
    @Override
    public void onMouseWheelReleased(Runnable r)
    {
        mwr = r;
    }

    /**
     * Define run method for when mouse enters on this node
     *
     * @param r
     */
    @Override
    public void onMouseEntered(Runnable r)
    {
        men = r;
    }

    /**
     * Define run method for when mouse exits on this node
     *
     * @param r
     */
    @Override
    public void onMouseExited(Runnable r)
    {
        mex = r;
    }

    /**
     * Define run method for when mouse moves on this node
     *
     * @param r
     */
    @Override
    public void onMouseMoved(Runnable r)
    {
        mm = r;
    }

    /**
     * Call the run method for when the mouse primary is clicked on this node
     */
    @Override
    public void MousePrimaryClicked()
    {
        action(mpc);
    }

    /**
     * Call the run method for when the mouse primary is pressed on this node
     */
    @Override
    public void MousePrimaryPressed()
    {
        action(mpp);
    }

    /**
     * Call the run method for when the mouse primary is released on this node
     */
    @Override
    public void MousePrimaryReleased()
    {
        action(mpr);
    }

    /**
     * Call the run method for when the mouse secondary is clicked on this node
     */
    @Override
    public void MouseSecondaryClicked()
    {
        action(msc);
    }

    /**
     * Call the run method for when the mouse secondary is pressed on this node
     */
    @Override
    public void MouseSecondaryPressed()
    {
        action(msp);
    }

    /**
     * Call the run method for when the mouse secondary is released on this node
     */
    @Override
    public void MouseSecondaryReleased()
    {
        action(msr);
    }

    /**
     * Call the run method for when the mouse wheel is moved up over this node
     */
    @Override
    public void MouseWheelUp()
    {
        action(mwu);
    }

    /**
     * Call the run method for when the mouse wheel is moved down over this node
     */
    @Override
    public void MouseWheelDown()
    {
        action(mwd);
    }

    /**
     * Call the run method for when the mouse wheel is clicked over this node
     */
    @Override
    public void MouseWheelClicked()
    {
        action(mwc);
    }

    /**
     * Call the run method for when the mouse wheel is pressed over this node
     */
    @Override
    public void MouseWheelPressed()
    {
        action(mwp);
    }

    /**
     * Call the run method for when the mouse wheel is released over this node
     */
    @Override
    public void MouseWheelReleased()
    {
        action(mwr);
    }

    /**
     * Call the run method for when the mouse enters over this node
     */
    @Override
    public void MouseEntered()
    {
        action(men);
    }

    /**
     * Call the run method for when the mouse exits over this node
     */
    @Override
    public void MouseExited()
    {
        action(mex);
    }

    /**
     * Call the run method for when the mouse moves over this node
     */
    @Override
    public void MouseMoved()
    {
        action(mm);
    }

    /**
     * Define the method to be run on a new thread
     *
     * @param r
     */
    private void action(Runnable r)
    {
        // Every mouse event runs on a new thread, not on the caller's thread. An unset handler is
        // null, and a thread with a null target does nothing.
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Get the x coordinate position in the global GLScene
     * @return 
     */
    public float getSceneX()
    {
        // Negated position plus translate, then scaled. Example: pos 2, translate 3 and scale 2
        // give -10.
        return (-getPosX() - getTranslateX()) * getScaleX();
    }

    /**
     * Get the y coordinate position in the global GLScene
     * @return 
     */
    public float getSceneY()
    {
        return (-getPosY() - getTranslateY()) * getScaleY();
    }

    /**
     * Get the z coordinate position in the global GLScene
     * @return 
     */
    public float getSceneZ()
    {
        return (-getPosZ() - getTranslateZ()) * getScaleZ();
    }

    /**
     * Add a context menu item for this item
     *
     * @param mi
     */
    public void addContextItem(JMenuItem mi)
    {
        contextItems.add(mi);
    }

    /**
     * Remove context menu at index i
     *
     * @param index
     */
    public void removeContextItem(int index)
    {
        // Removes by position and throws IndexOutOfBoundsException if the index is out of range.
        contextItems.remove(index);
    }

    /**
     * Remove the context menu
     *
     * @param mi
     */
    public void removeContextItem(JMenuItem mi)
    {
        contextItems.remove(mi);
    }

    /**
     * Get a list of the context menu items
     *
     * @return
     */
    public ArrayList<JMenuItem> getContextItems()
    {
        // Returns the live list, so changes made by callers affect this node.
        return contextItems;
    }

    private void setInfo()
    {
    }

    public void center()
    {
        // Moves the camera pivot to this node's scene coordinates and records the node as the
        // pivot node.
        GLSceneBuilder.getCamera().t.setPivot(this.getSceneX(),getSceneY(),this.getSceneZ());
        GLSceneBuilder.getInstance().setPivotNode(this);
    }
    
    @Override
    public void textureWith(String imgPath)
    {
        // imgPath is stored first so the texture handler can read it. The first call registers the
        // node, and later calls only update the texture.
        this.imgPath = imgPath;
        if(getTexture() == null)
        {
            // add this node to the textureHandler as a new texturable
            GLSceneBuilder.getTextureHandler().addTexturable(this);
        }
        else
        {
            // update the textures image path
            GLSceneBuilder.getTextureHandler().updateTexture(this);
        }
        
    }
    
    @Override
    public String getImgPath()
    {
        return imgPath;
    }

    @Override
    public float[] getTexVertices()
    {
        // Three floats per point. Example: 4 points give 12 floats. Each getV must have at least 3
        // entries.
        float[] ret = new float[getPoints().length * 3];
        for(int i = 0; i < ret.length/3; i++)
        {
            float [] p = getPoint(i).getV();
            
            ret[i*3] = p[0];
            ret[i*3+1] = p[1];
            ret[i*3+2] = p[2];
        }
        return ret;
    }

    @Override
    public float[] getTexNormals()
    {
        // Same layout as getTexVertices, but taken from each point's getNv.
        float[] ret = new float[getPoints().length * 3];
        for(int i = 0; i < ret.length/3; i++)
        {
            float [] p = getPoint(i).getNv();
            
            ret[i*3] = p[0];
            ret[i*3+1] = p[1];
            ret[i*3+2] = p[2];
        }
        return ret;
    }

    @Override
    public float[] getTexCoordinates()
    {
        // Always four corner pairs, whatever the number of points.
        float [] ret = new float[]
        {
            0,0,
            0,1,
            1,1,
            1,0
        };
        return ret;
    }

    @Override
    public GLTextureContainer getTexture()
    {
        return tex;
    }

    @Override
    public void setTexture(GLTextureContainer tex)
    {
        this.tex = tex;
    }
    
    @Override
    public int getWrapS()
    {
        // Texture coordinates outside 0–1 take the edge texel instead of repeating.
        return GL4bc.GL_CLAMP_TO_EDGE;
    }
    
    @Override
    public int getWrapT()
    {
        return GL4bc.GL_CLAMP_TO_EDGE;
    }
}
