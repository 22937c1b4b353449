/*
 * Opens a dialog hosting the Vulcan import panel, whose loaded datasets go into the session
 * workspace; the dialog takes its title from that panel's name.
 */
package ogms.uicomponents.widgets;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

public class VulcanImportDialog extends GenericDialog {

    public VulcanImportDialog() {
        setBounds(100, 100, 600, 400);
        getContentPane().setLayout(new BorderLayout());
        setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
        JPanel contentPanel = new GroundHogVulcanBasePanel();
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        setTitle(contentPanel.getName());
    }

}
