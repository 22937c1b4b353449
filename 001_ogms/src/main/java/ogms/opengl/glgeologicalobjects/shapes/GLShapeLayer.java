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

import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.line.GLPolyLine;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.MapShape;

/**
 * OGMS representation of a map shape layer object.
 */
public class GLShapeLayer extends GLGeologicalObject
{
    //Attributes
    private float thickness;
    /**
     * Built once on first open and reused; Close only hides it, so later opens show the same
     * window and slider.
     */
    private JFrame settingsWindow;
    private DrawableMapShapeLayer dataObject;

    /**
     * Create an OGMS representation of a map shape layer
     * @param layerable The data object to represent
     */
    public GLShapeLayer(DrawableMapShapeLayer layerable)
    {
        // layerable must not be null; a null parent layer or shape list gives an empty layer.
        super(layerable.getName());
        this.dataObject = layerable;

        //Store some default settings:
        this.thickness = 1.0f;

        //Translate each shape of the parent layer
        if(layerable.getParentLayer() != null)
        {
            if(layerable.getParentLayer().getShapes() != null)
            {
                //Process each shape
                for(MapShape dms : layerable.getParentLayer().getShapes())
                {
                    //We have it so we need to create an OGMS representation
                    GLMapShape gms = new GLMapShape(dms);
                    //Add it as a child!
                    this.addNode(gms);
                }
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
            this.settingsWindow = new JFrame(this.getName());
            this.settingsWindow.setBounds(50, 50, 420, 500);
            //The following line sets the Icon Image
            this.settingsWindow.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
            this.settingsWindow.setResizable(false);

            //Add the panel for box changes:
            JPanel vis = new JPanel();
            vis.setBounds(50, 50, 400, 200);
            vis.setName(this.getName());
            vis.setLayout(new GridLayout(5, 2, 2, 2));
            this.settingsWindow.add(vis, BorderLayout.NORTH);

            //Create a close button
            JPanel buttonPanel = new JPanel();
            JButton close = new JButton("Close");
            buttonPanel.add(close);
            this.settingsWindow.add(close, BorderLayout.SOUTH);
            close.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                   GLShapeLayer.this.settingsWindow.setVisible(false);
               }
            });

            //Thickness of the shape:
            JLabel thickLab = new JLabel("Thickness -> ");
            vis.add(thickLab);
            // The slider works in tenths: 10 to 200 maps to a thickness of 1.0 to 20.0, and the
            // default 1.0 starts at 10. A thickness outside that range when the window is first
            // built makes the slider constructor throw.
            final JSlider thickSl = new JSlider(10, 200, (int)(this.getThickness()*10));
            thickSl.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // Fires on every change, including while dragging, so line widths are
                    // reapplied and the scene redrawn each time.
                    GLShapeLayer.this.setThickness(thickSl.getValue()/10.0f);
                    LayerControl3D.getInstance().getSceneManager().refresh3D();
                }
            });
            vis.add(thickSl);

            //Colour changer:
            JButton bgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
            bgButton.setToolTipText("Set the colour of the points");
            bgButton.setBackground(Color.white);
            bgButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    GLShapeLayer.this.changeShapeColor();
                }
            });
            vis.add(bgButton);

            vis.setVisible(true);
        }
        //Set visible:
        this.settingsWindow.setVisible(true);
    }

    private void changeShapeColor()
    {
        //Create a colour chooser:
        float[] c = GLSceneBuilder.getInstance().getBackground().getLightColour();
        // Change the material colour:
        final JFrame f = new JFrame("");
        f.setSize(700, 500);
        // The chooser starts from the scene background's light colour, not the shapes' current
        // colour.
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
               // Every node, polygons and polylines alike, receives the chosen colour.
               Color uc = cc.getColor();
               //Colour all materials
               for(GLNode n : GLShapeLayer.this.getAllNodes())
               {
                   //All shapes need to have their colour set:
                   n.setColour(uc);
               }
               LayerControl3D.getInstance().getSceneManager().refresh3D();
               f.dispose();
           }
        });
        // Set visible
        f.setVisible(true);
    }

    public DrawableMapShapeLayer getDataObject()
    {
        return dataObject;
    }

    public float getThickness()
    {
        return thickness;
    }

    public void setThickness(float thickness)
    {
        // The value is stored so a later-built slider reflects it; only GLPolyLine nodes take the
        // width, so closed shapes drawn as polygons are unaffected.
        this.thickness = thickness;
        for(GLNode n : this.getAllNodes())
        {
            if(n instanceof GLPolyLine)
            {
                ((GLPolyLine)n).setLineWidth(thickness);
            }
        }
    }
}
