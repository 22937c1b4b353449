package ogms.opengl.glgeologicalobjects.shapes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.round.Sphere;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;

/**
 * OGMS representation of a map point layer object.
 */
public class GLPointLayer extends GLGeologicalObject
{
    //The main data object:
    private MapPointLayer dataObject;
    /**
     * Cached values that seed the sliders when the settings window is first built; the setters
     * keep them current.
     */
    private int resolution;
    private float radius;
    /**
     * Built once on first open and reused; Close only hides it, so the same sliders come back on
     * later opens.
     */
    private JFrame settingsWindow;

    /**
     * Creates OGMS representation of a layer of map points.
     * @param dataObject The point layer to create OGMS representation of.
     */
    public GLPointLayer(MapPointLayer dataObject)
    {
        // dataObject must not be null; a null point list gives an empty layer.
        super(dataObject.getName());
        //Store the data object
        this.dataObject = dataObject;
        //Set default properties:
        this.resolution = GLMapPoint.DEFAULT_RESOLUTION;
        this.radius = GLMapPoint.DEFAULT_RADIUS;

        //For each point create a GLObject
        if(dataObject.getPoints() != null)
        {
            for(MapPoint p : dataObject.getPoints())
            {
                //build it:
                GLMapPoint glp = new GLMapPoint(p);
                //Add it
                this.addNode(glp);
            }
        }
    }

    @Override
    public void openSettingsPanel()
    {
        //Create it if it does not exist:
        if(this.settingsWindow == null)
        {
            //Create the frame
            settingsWindow = new JFrame(this.getName());
            settingsWindow.setBounds(50, 50, 420, 500);
            //The following line sets the Icon Image
            settingsWindow.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
            settingsWindow.setResizable(false);

            //Add the panel for box changes:
            JPanel vis = new JPanel();
            vis.setBounds(50, 50, 400, 200);
            vis.setName(this.getName());
            vis.setLayout(new GridLayout(5, 2, 2, 2));
            settingsWindow.add(vis, BorderLayout.NORTH);

            //Create a close button
            JPanel buttonPanel = new JPanel();
            JButton close = new JButton("Close");
            buttonPanel.add(close);
            settingsWindow.add(close, BorderLayout.SOUTH);
            close.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                   settingsWindow.setVisible(false);
               }
            });

            //Radius of the points:
            JLabel thickLab = new JLabel("Radius -> ");
            vis.add(thickLab);
            // The slider works in tenths: 10 to 500 maps to a radius of 1.0 to 50.0, and the
            // default 5.0 starts at 50. A radius outside 1.0 to 50.0 when the window is first
            // built makes the slider constructor throw.
            final JSlider thickSl = new JSlider(10, 500, (int)(this.getRadius()*10));
            thickSl.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // Fires on every change, including while dragging, so every point is resized
                    // and the scene redrawn each time.
                    GLPointLayer.this.setRaduis(thickSl.getValue()/10.0f);
                    LayerControl3D.getInstance().getSceneManager().refresh3D();
                }                
            });
            vis.add(thickSl);

            //Resolution of the points:
            JLabel resLab = new JLabel("Resolution -> ");
            vis.add(resLab);
            // The value is used directly, from 5 to 100; a resolution outside that range when the
            // window is first built makes the constructor throw.
            final JSlider th = new JSlider(5, 100, this.getResolution());
            th.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    GLPointLayer.this.setResolution(th.getValue());
                    LayerControl3D.getInstance().getSceneManager().refresh3D();
                }
            });
            vis.add(th);

            //Colour changer:
            JButton bgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
            bgButton.setToolTipText("Set the colour of the points");
            bgButton.setBackground(Color.white);
            bgButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    GLPointLayer.this.changePointColor();
                }
            });
            vis.add(bgButton);

            vis.setVisible(true);
        }
        //Set visible:
        this.settingsWindow.setVisible(true);
    }

    private void changePointColor()
    {
        //Create a colour chooser:
        float[] c = GLSceneBuilder.getInstance().getBackground().getLightColour();
        // Change the material colour:
        final JFrame f = new JFrame("");
        f.setSize(700, 500);
        final JColorChooser cc = new JColorChooser(new Color(c[0], c[1], c[2], c[3]));
        final JButton okay = new JButton("Apply");
        // Add to the panel:
        f.getContentPane().add(cc, BorderLayout.CENTER);
        f.getContentPane().add(okay, BorderLayout.SOUTH);
        // Set the display
        okay.addActionListener(new ActionListener()
        {
           @Override
           public void actionPerformed(ActionEvent e)
           {
               Color uc = cc.getColor();
               //Colour all materials
               for(GLNode n : GLPointLayer.this.getAllNodes())
               {
                   // Every node, including the spheres nested inside each point, receives the
                   // colour.
                   n.setColour(uc);
               }
               LayerControl3D.getInstance().getSceneManager().refresh3D();
               f.dispose();
           }
        });
        // Set visible
        f.setVisible(true);
    }

    public MapPointLayer getDataObject()
    {
        return dataObject;
    }

    public void setDataObject(MapPointLayer dataObject)
    {
        this.dataObject = dataObject;
    }

    /**
     * Sets the radius of the sphere used to represent each point in 3D
     * @param r The radius to apply to each sphere.
     */
    public void setRaduis(float r)
    {
        // The radius is stored first so a later-built slider reflects it; only direct GLMapPoint
        // children are updated.
        this.radius = r;
        for(GLGroup g : this.getGroups())
        {
            if(g instanceof GLMapPoint)
            {
                ((GLMapPoint)g).setRadius(r);
            }
        }
    }

    public float getRadius()
    {
        return this.radius;
    }

    /**
     * Sets the resolution of the sphere used to represent each point in 3D.
     * @param r The resolution to apply to each sphere.
     */
    public void setResolution(int r)
    {
        this.resolution = r;
        // Only direct GLMapPoint children are updated; each applies the value to both stacks and
        // slices.
        for(GLGroup g : this.getGroups())
        {
            if(g instanceof GLMapPoint)
            {
                ((GLMapPoint)g).setResolution(r);
            }
        }
    }

    public int getResolution()
    {
        return this.resolution;
    }

    @Override
    public void setScaleZ(float scaleZ)
    {
        // Each sphere gets the inverse Z scale, countering the layer's scale, and is moved to its
        // scaled elevation. With scaleZ 2 and posZ -10, the sphere scale is 0.5 and the
        // translation is -20. A scaleZ of 0 gives an infinite float scale rather than an
        // exception.
        super.setScaleZ(scaleZ);
        for(GLNode n : this.getAllNodes())
        {
            if(n instanceof Sphere)
            {
                n.setScaleZ(1.0f/scaleZ);
                n.setTranslateZ(scaleZ*n.getPosZ());
            }
        }
    }
}
