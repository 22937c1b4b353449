/*
 * Represents a model imported from an OBJ file that can carry texture coordinates and an attached
 * image. The texture constructor copies the coordinate list into an array, and getTexCoordinates
 * returns it. Once textureWith has run, setVisible and setTransparency act on the texture when one
 * exists. The settings window applies the chosen colour to this object and to its OBJ child
 * groups, then attaches the typed image path if it can be read.
 */
package ogms.opengl.glgeologicalobjects.obj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLModelledObject;
import ogms.opengl.light.GLMaterial;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLSceneBuilder;

import org.jfree.ui.FilesystemFilter;

/**
 * A GLOBJObject is a special type of GLModelledObject which is imported from a *.obj file.
 * It can optionally come with texture information.
 */
public class GLOBJObject extends GLModelledObject
{
    /**
     * Set only by textureWith and never cleared; setVisible and setTransparency use it to decide
     * whether to act on the texture.
     */
    private boolean textured = false;
    private float[] texVerts = null;

    public GLOBJObject(ArrayList<Float> vert, ArrayList<Float> norm, String geology, boolean triangles)
    {
        super(vert, norm, geology, triangles);
    }

    public GLOBJObject(ArrayList<Float> vert, ArrayList<Float> norm, ArrayList<Float> tex, String currentLayerName, boolean triangles)
    {
        this(vert, norm, currentLayerName, triangles);

        // An empty list leaves texVerts null, so getTexCoordinates then returns null.
        if(!tex.isEmpty())
        {
            texVerts = new float[tex.size()];
            for(int i = 0; i < texVerts.length; i++)
            {
                // Each element is unboxed, so a null entry in the list would throw a
                // NullPointerException here.
                texVerts[i] = tex.get(i);
            }
        }
    }

    @Override
    public void openSettingsPanel()
    {
        //Create a colour chooser:
        float[] c = GLSceneBuilder.getInstance().getBackground().getLightColour();
        // "none" stands for no texture; the Apply handler compares against it, ignoring case, to
        // decide whether to attach an image.
        String texturePathText = "none";
        if(getTexture() != null && getTexture().getPath() != null)
            texturePathText = getTexture().getPath();
        // Change the material colour:
        final JFrame f = new JFrame("");
        f.setSize(700, 500);
        // The chooser starts from the scene background's light colour, so those four values must
        // lie in 0..1 or the Color constructor throws.
        final JColorChooser cc = new JColorChooser(new Color(c[0], c[1], c[2], c[3]));
        JPanel texWith = new JPanel(new FlowLayout());
        JLabel texLabel = new JLabel("Attached Image : ");
        final JTextField texPath = new JTextField(texturePathText, 50);
        final JButton texBrowse = new JButton("Browse");
        texWith.add(texLabel);
        texWith.add(texPath);
        texWith.add(texBrowse);
        final JButton apply = new JButton("Apply");
        // Add to the panel:
        f.getContentPane().add(cc, BorderLayout.NORTH);
        f.getContentPane().add(texWith, BorderLayout.CENTER);
        f.getContentPane().add(apply, BorderLayout.SOUTH);

        apply.addActionListener(new ActionListener()
        {
           @Override
           public void actionPerformed(ActionEvent e)
           {
               Color uc = cc.getColor();
               // The material is set on this object first so that the loop below can hand the same
               // colour to the child groups.
               GLOBJObject.this.setLightMaterial(new GLMaterial(uc));
               //Sometimes an OBJ is composed of many GLGroups, we should set all their materials
               if(!GLOBJObject.this.getGroups().isEmpty())
               {
                   for(GLGroup g : GLOBJObject.this.getGroups())
                   {
                       // Only groups that are themselves GLOBJObject instances take the colour;
                       // other group types keep their material.
                       if(g instanceof GLOBJObject)
                       {
                           ((GLOBJObject)g).setLightMaterial(GLOBJObject.this.getLightMaterial());
                       }
                   }
               }
               if(!texPath.getText().equalsIgnoreCase("none"))
               {
                   File f1 = new File(texPath.getText());
                   // A path that is missing or unreadable is skipped without a message, but the
                   // window still closes below.
                   if(f1.exists() && f1.canRead())
                   {
                        GLOBJObject.this.textureWith(f1.getPath());
                   }
               }
               f.dispose();
           }
        });
        // Browsing only fills the text field, and cancelling leaves it as it was; the image is
        // attached only when Apply is pressed.
        texBrowse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                //The list of allowed extensions:
                String[] exts = { "", ".PNG", ".JPG", ".JPEG", ".GIF"};
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Select the image to import");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setFileFilter(new FilesystemFilter(exts, "Image Files (\".PNG\",\".JPG\",\".JPEG\",\".GIF\")", false));
                int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File fileName = chooser.getSelectedFile();
                    texPath.setText(fileName.getPath());
                }
            }
        });

        // Set visible
        f.setVisible(true);
    }

    @Override
    public float[] getTexCoordinates()
    {
        return this.texVerts;
    }

    @Override
    public void textureWith(String path)
    {
        //Disable the colours if a texture is attached
        super.textureWith(path);
        // textured is still false on the first call, so setVisible falls through to the superclass
        // and hides the plain coloured model. Later calls skip this step.
        if(!this.textured)
            this.setVisible(false);
        this.textured = true;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Without a texture, or before textureWith has run, visibility goes to the superclass node
        // instead.
        if(this.textured && this.getTexture() != null)
            this.getTexture().setVisible(visible);
        else
            super.setVisible(visible);
    }

    @Override
    public void setTransparency(float transparency)
    {
        if(this.textured && this.getTexture() != null)
        {
            // Alpha is the complement of transparency, so 0.25 gives an alpha of 0.75. The
            // superclass is still updated afterwards.
            this.getTexture().getLightMaterial().setAlpha(1.0f-transparency);
        }
        super.setTransparency(transparency);
    }
}
