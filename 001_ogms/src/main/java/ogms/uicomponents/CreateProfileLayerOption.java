package ogms.uicomponents;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * Represents a Profilelayerable to display the option to create a new section layer.
 * 
 */
public class CreateProfileLayerOption implements ProfileLayerable {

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
        // A fixed type code for this option entry.
        return 6;
    }

    /**
     * Asks the user for a new layer and adds it to the controlling window.
     * @param controllingWindow the parent section window
     * @return always null; the new layer is added to the controlling window
     */
    public ProfileLayerable getNewLayer(SectionWindow controllingWindow) {

        ProfileLayerable ret = null;

        // ask the user for the layer type
        String [] options = {"Shape Layer", "Annotation Layer"};
        // The type prompt is anchored to the active map window, the name prompt to the section
        // window.
        String choice = (String) JOptionPane.showInputDialog(SessionWorkspace.getActiveMapWindow(),
                "Select the type of layer you wish to create",
                "New Layer Type",
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        if(choice==null)
            return ret;

        if(choice.equals(options[0])){ // shape layer

            String input = JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
            if(input==null || input.trim().length()==0)
                return ret;

            // The layer is added to the cross-section and registered with the workspace before it
            // is wrapped for the window.
            ProfileShapeLayer psl = controllingWindow.getCrossSection().addShapeLayer(input);
            SessionWorkspace.addProfileShapeLayer(controllingWindow.getCrossSection(), psl);            
            ProfileWindowLayer pwl = new ProfileWindowLayer();        
            pwl.setType(ProfileWindowLayer.SHAPE_LAYER);
            pwl.setLayer(psl);
            pwl.setName(input);
            pwl.setVisible(true);
            // Shape layers go in through insertLayer, annotation layers through addLayer.
            controllingWindow.getWindowConfiguration().insertLayer(pwl);
            // Set as the active layer before refresh() so the redraw shows it selected.
            controllingWindow.setActiveLayer(pwl);
            controllingWindow.refresh();

        }else if(choice.equals(options[1])){ // annotation layer

            if(!SessionWorkspace.isProfessionalEdition()) {
                SessionWorkspace.promptProfessionalOnly("ANNOTATION LAYER");
                return null;
            }

            String input = JOptionPane.showInputDialog(controllingWindow, "Name", "Layer Name", JOptionPane.QUESTION_MESSAGE);
            if(input==null || input.trim().length()==0)
                return ret;

            AnnotationCollection ac = SessionWorkspace.addAnnotationLayer(controllingWindow.getCrossSection(), input);
            ProfileWindowLayer pwl = new ProfileWindowLayer();        
            pwl.setType(ProfileWindowLayer.ANNOTATION_LAYER);
            pwl.setLayer(ac);
            pwl.setName(input);
            pwl.setVisible(true);
            controllingWindow.getWindowConfiguration().addLayer(pwl);
            controllingWindow.setActiveLayer(pwl);
            controllingWindow.refresh();
        }
        return ret;
    }
}
