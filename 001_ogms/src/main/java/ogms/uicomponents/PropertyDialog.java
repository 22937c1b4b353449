/*
 * Collects property panels as tabs, each titled with its measurement's id; callers add panels
 * through addPropertyPanel after construction.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PropertyDialog extends GenericDialog {

    private JTabbedPane maintabs = null;

    public PropertyDialog() {
        this.setTitle("Property records");
        setBounds(0, 0, 800, 500);
        JPanel contentPanel = (JPanel) this.getContentPane();
        maintabs = new JTabbedPane();
        contentPanel.add(maintabs, BorderLayout.CENTER);
    }

    public void addPropertyPanel(PropertyPanel pPan) {
        maintabs.addTab(pPan.getProperty().getId(), pPan);
    }
}
