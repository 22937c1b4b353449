package ogms.uicomponents.widgets.vulcanWizard;

import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JTabbedPane;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;
import uk.ac.draviren.squirrel.api.io.vulcan.SampleOutputFile;

/**
 * Builds a tab for Drillholes and Geometry (if geometry is needed) and adds other tabs based on properties file
 * count.
 */
public class FieldSelectionPanel extends PanelUpdate {

    private JTabbedPane tabbedPane;
    // tab selected before the tabs are rebuilt
    private int selectedTab;

    public FieldSelectionPanel(FilesMap filesMap, FileChooserModel model) {
        super(model);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // layout of pane created
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        add(tabbedPane);
        // tabs added to panel
        addTabs(filesMap, model);
    }

    private void addTabs(FilesMap filesMap, FileChooserModel model) {
        // The existing panels are discarded and new ones are built from filesMap on every rebuild.
        tabbedPane.removeAll();
        // drillhole panel created to handle the collar file
        FieldsSelectionPanel drillholeOptions = new DrillholePanel(filesMap.getCollarFile(), model);
        tabbedPane.addTab("Drillhole", drillholeOptions);
        // if geometry file is needed, corresponding panel created to handle this specific file
        if (!filesMap.isVerticalOnly()) {
            FieldsSelectionPanel geometryOptions = new GeometryPanel(filesMap.getSurvFile(), model);
            tabbedPane.addTab("Geometry", geometryOptions);
        }
        // the amount of tabs required for the property files will differ for each input data set
        // determined by the amount of chosen property files, the corresponding amount of tabs will be added
        addPropertyTabs(filesMap.getChosenFiles(), model);
        // Restores the tab by position, which is 0 (Drillhole) before localUpdatePanel first runs.
        // JTabbedPane accepts only -1 or an index below the new tab count.
        tabbedPane.setSelectedIndex(Math.min(selectedTab, tabbedPane.getTabCount() - 1));
    }

    // adds property tabs depending on types of property files provided by user selection
    private void addPropertyTabs(Map<String, FilePreview> filesMap, FileChooserModel model) {
        // Only property files are counted, so tabs are numbered Property_1, Property_2 without
        // gaps. Their order follows the map's key order.
        int i = 0;
        for (String s : filesMap.keySet()) {
            FilePreview fP = filesMap.get(s);

            if (fP.isPropertyFile()) {

                // for each property file, fields panel added
                i++;
                FieldsSelectionPanel panel = new PropertyPanel(fP, model);
                tabbedPane.addTab("Property_" + String.valueOf(i), panel);
            }
        }
    }

    // updates the model by calling the updateModel method of each tab's fields panel
    public void updateModel() {
        // Every tab must be a FieldsSelectionPanel, or the cast fails.
        for (int i=0; i<tabbedPane.getTabCount(); i++) {
            ((FieldsSelectionPanel)tabbedPane.getComponentAt(i)).updateModel();
        }
    }

    @Override
    // rebuilds the tabs when the files change, keeping the selected tab
    public void localUpdatePanel(FilesMap filesMap) {
        selectedTab = tabbedPane.getSelectedIndex();
        addTabs(filesMap, getModel());
    }

    public void previewData(SampleOutputFile out) {
        boolean found = false;
        // loops through the tabs until it finds the panel matching the sample output
        for (int i=0; i<tabbedPane.getTabCount() && !found; i++) {
            FieldsSelectionPanel tab = (FieldsSelectionPanel) tabbedPane.getComponentAt(i);
            // if the tab's panel name matches the sample output name, the preview is shown on it
            if (tab.getName().equals(out.getName())) {
                tab.showPreview(out);
                found = true;
            }
        }
    }
}
