package ogms.opengl.glgeologicalobjects.boreholes;

import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.menu.components.GLLabel3D;

/**
 * A Factory Class that generates label.
 * It holds a number of global variables,
 * which are used to generate the labels.
 *
 */
public class GLBoreholeLabelFactory {

    /**
     * These are static, so every label group built here shares them.
     */
    private static int fontSize = 8;
    private static int scaleFactor = 1;

    /**
     * Public access method that returns the generated labels
     * @param boreholes
     * @return
     */
    public static GLBoreholeLabelGroup createNewLabelGroup(GLBoreholeDataset boreholes) {
        // create a label group to hold the labels
        GLBoreholeLabelGroup blg = new GLBoreholeLabelGroup();

            // create the labels holding the name and set their fontSize and scaleFactor
            for (GLGroup g : boreholes.getGroups()) {
                // Hidden boreholes and groups that are not GLBorehole get no label.
                if (g.isVisible() && g instanceof GLBorehole) {
                    GLBorehole borehole = (GLBorehole) g;
                    String name = borehole.getDataObject().getName();
                    float x = borehole.getX();
                    float y = borehole.getY();

                    // Note negative z as we are in scene coordinates here
                    float z = -borehole.getCollarHeight();

                    // The label is placed at the borehole's collar.
                    GLLabel3D label = new GLLabel3D(name, x, y, z );
                    label.setFontSize(fontSize);
                    label.setScaleFactor(scaleFactor);
                    // The same fixed transparency is applied to every label.
                    label.setTransparency(0.75f);

                    blg.addNode(label);

                }
            }


        return blg;
    }




}
