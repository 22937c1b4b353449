/*
 * Stands in the layer list as a "Create New Layer" entry with no bounds. getNewLayer asks the user
 * for a layer type and then a name, creates the layer through the session workspace, and returns
 * it. It returns null when either prompt is cancelled, when the name is blank, when creation
 * yields nothing, or when an annotation layer is requested outside the professional edition.
 */
package ogms.uicomponents;

import javax.swing.JOptionPane;

import ogms.context.AnnotationsLayerManager;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;

/**
 * Represents a Layerable to display the option to create a new map layer.
 * 
 */
public class CreateLayerOption implements Layerable {

    /**
     * Returns the layer label
     * @return String the layer label
     */
    public String getLayerLabel() {
        return "Create New Layer";
    }

    /**
     * Returns the layer type for this layer.
     * @return the layer type
     */
    public int getLayerType() {
        return 10;
    }

    @Override
    public double[] getBounds() {
        return null;
    }

    /**
     * Gets the new layer from the user
     * @return Layerable this new layerable
     */
    public Layerable getNewLayer() {
        Layerable ret = null;

        String [] options = {"Point Layer","Borehole Layer","Shape Layer","Annotation Layer"};
        // showInputDialog returns the chosen element of options, so the branches below compare
        // against the same array.
        String choice = (String) JOptionPane.showInputDialog(SessionWorkspace.getActiveMapWindow(),
                "Select the type of layer you wish to create",
                "New Layer Type",
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);

        if(choice==null)
            return ret;

        if(choice.equals(options[0])){ // point layer
            String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
            // Blank or whitespace-only names are refused, but the name is passed on untrimmed.
            if(s!=null && s.trim().length()>0){
                MapPointLayer layer = SessionWorkspace.createMapPointLayer(s);
                if(layer != null)
                    ret = layer;
            }
        }else if(choice.equals(options[1])){ // borehole layer
            String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
            if(s!=null && s.trim().length()>0){
                BoreholeDataset bds = new BoreholeDataset();
                bds.setName(s);
                // The borehole dataset is registered with the workspace and returned in every
                // case, with no null check.
                SessionWorkspace.addBoreholeDataset(bds);
                ret = bds;
            }
        }else if(choice.equals(options[2])){ // shape layer
            String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
            if(s!=null && s.trim().length()>0){
                // The shape layer is created by name and then looked up again by that name, so a
                // failed lookup leaves the result null; the layer that is found is wrapped in a
                // drawable layer carrying the same name.
                SessionWorkspace.createMapShapeLayer(s);
                MapShapeLayer layer = ShapeLayerManager.getLayer(s);
                if (layer != null) {
                    DrawableMapShapeLayer shapeLayer = DrawableMapShapeLayer.newInstance(layer);
                    shapeLayer.setName(layer.getName());
                    ret = shapeLayer;
                }
            }
        }else if(choice.equals(options[3])){ // Annotation layer (Professional only)
            // Non-professional editions get a prompt and no layer, before any name is asked for.
            if(!SessionWorkspace.isProfessionalEdition()) {
                SessionWorkspace.promptProfessionalOnly("ANNOTATION LAYER");
                return null;
            }

            String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
            if (s != null && s.trim().length() > 0) {
                SessionWorkspace.createAnnotationLayer(s);
                AnnotationCollection layer = AnnotationsLayerManager.getLayer(s);
                if (layer != null) 
                    ret = layer;
            }
        }

        return ret;
    }
}
