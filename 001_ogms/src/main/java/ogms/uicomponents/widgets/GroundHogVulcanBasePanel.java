/*
 * Puts the borehole datasets read by the Vulcan import panel into the session workspace.
 */
package ogms.uicomponents.widgets;

import java.util.Observable;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.widgets.vulcanWizard.VulcanBasePanel;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;

public class GroundHogVulcanBasePanel extends VulcanBasePanel {
    
    private void importDs(BoreholeDataset b){
        SessionWorkspace.addBoreholeDataset(b);
    }
    
    /**
     * A dataset from a FileChooserModel is added to the workspace, then its borehole count is
     * reported back to the model. Other FileChooserModel notifications go to the base panel.
     * Updates from any other observable are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof FileChooserModel) {
            if (arg instanceof BoreholeDataset) {
                
                importDs((BoreholeDataset)arg);
                ((FileChooserModel)o).successfullBoreholeImport(((BoreholeDataset)arg).getBoreholeCount());
                
            } else {
                
                super.update(o, arg);
                
            }
        }
    }
}
