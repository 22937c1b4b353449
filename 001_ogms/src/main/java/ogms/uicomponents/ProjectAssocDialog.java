/*
 * Shows, in a table with one row per project, the projects associated with a geological object,
 * titled with the object's name and version number. Each project fills one row of name,
 * description and resource folder. A null description or folder becomes an empty string, while the
 * name is concatenated as is. A left mouse press while a row is selected asks the desktop to open
 * the folder path held in column 2. A right-click release shows the shared popup menu over the
 * table.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.metadata.Project;

public class ProjectAssocDialog extends GenericDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Created empty in the constructor and shown by the mouse-release handler at the pointer
     * position.
     */
    JPopupMenu popup;

    public ProjectAssocDialog(GeologicalObject go, List<Project> projectList) {
        setTitle("Project Associations: " + go.getName() + " [" + go.getGeoObjectIdentifier().getVersion().getNumber() + "]");
        setBounds(0, 0, 500, 500);
        popup = new JPopupMenu();
        JPanel contentPanel = (JPanel) this.getContentPane();
        Font font = new Font("Verdana", Font.PLAIN, 11);
        JTextArea ta = new JTextArea();
        ta.setFont(font);
        ta.setBackground(Color.white);
        ta.setForeground(Color.blue);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(true);

        String[] columnNames = {"Name", "Description", "Resource Folder"};

        // Rows follow the list's iteration order, so an empty list gives a table with headers and
        // no rows.
        Object[][] data = new Object[projectList.size()][3];
        int i = 0;
        for (Project p : projectList) {
            // The "" prefix turns a null name into the text "null" rather than leaving the cell
            // null.
            data[i][0] = "" + p.getName();
            data[i][1] = "" + ((p.getDescription() == null) ? "" : p.getDescription());
            data[i][2] = "" + ((p.getResourceFolderPath() == null) ? "" : p.getResourceFolderPath());
            i++;
        }

        // Final so the anonymous mouse listener below can read the selected row and its folder
        // cell.
        final JTable projectTable = new JTable(new ProjectTableModel(columnNames, data));

        projectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        projectTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                
                // Only the primary button with a selected row goes on, so other buttons and an
                // empty selection open nothing.
                if (e.getButton() != MouseEvent.BUTTON1 || projectTable.getSelectedRow() < 0) {
                    return;
                }
                Desktop desktop = Desktop.getDesktop();
                
                File dirToOpen = null;
                // Column 2 holds the resource folder text built above, so a project without a
                // folder yields an empty path.
                String dirString1=(String)projectTable.getValueAt(projectTable.getSelectedRow(), 2);
                String dirString2=dirString1;
                try {                
                	dirToOpen = new File( dirString2);
                	desktop.open(dirToOpen);
                } catch (IllegalArgumentException iae) {
                	System.out.println("File Not Found");
                } catch (IOException iae1) {
                	System.out.println("File Not Found");
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JTable source = (JTable) e.getSource();
                    int row = source.rowAtPoint(e.getPoint());
                    int column = source.columnAtPoint(e.getPoint());

                    // Moves the selection to the clicked row first, so the menu acts on the row
                    // under the pointer rather than an earlier selection.
                    if (!source.isRowSelected(row)) {
                        source.changeSelection(row, column, false, false);
                    }

                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });


        JScrollPane scrollPane = new JScrollPane(projectTable);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(300, 170));
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
        projectTable.setFillsViewportHeight(true);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        setVisible(true);

    }
}
