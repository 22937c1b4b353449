/*
 * Shows one labelled text field per grid parameter, filled from DEFAULTS. Create parses the
 * fields, writes the grid file into the workspace folder under the given name and keeps the
 * returned grid object. The constructor blocks while the modal dialog is shown, so a caller reads
 * getGrid straight after constructing the dialog. A parse or write failure shows a message and
 * leaves the dialog open for another try. Cancel hides the dialog with grid still null.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * Modal dialog that creates a new 2D grid file (.bgrid) in the workspace folder from its origin,
 * size, cell size, null value and initial cell value. getGrid gives the new grid, or null if none
 * was built.
 */
public class GridBuilderDialog extends GenericDialog {

    /**
     * LABELS, DEFAULTS and fields are parallel arrays, and build reads the fields by the fixed
     * indexes 0 to 7. Reordering one array means changing build to match.
     */
    private static final String[] LABELS = {"Name", "X (lower left)", "Y (lower left)", "Rows", "Columns",
            "Cell size", "Null value", "Initial value (blank for null)"};
    private static final String[] DEFAULTS = {"NEW_GRID", "0", "0", "100", "100", "10", "-9999", ""};

    private JTextField[] fields = new JTextField[LABELS.length];
    private GridDataObject grid = null;

    public GridBuilderDialog(Frame owner) {
        super(owner, "Create New Grid", true);
        setIconImage(ResourceLoader.getInstance().getImage("grid.gif"));

        JPanel fieldsPanel = new JPanel(new GridLayout(LABELS.length, 2));
        for (int i = 0; i < LABELS.length; i++) {
            fields[i] = new JTextField(DEFAULTS[i], 12);
            fieldsPanel.add(new JLabel(LABELS[i]));
            fieldsPanel.add(fields[i]);
        }

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("Create");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                build();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        setLayout(new BorderLayout());
        add(fieldsPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(SessionWorkspace.getMainWindow());
        // Modal: returns once the grid is built or the dialog is cancelled.
        setVisible(true);
    }

    /**
     * Write the grid file from the field values and keep the new grid.
     */
    private void build() {
        String name = fields[0].getText().trim();
        try {
            float xll = Float.parseFloat(fields[1].getText().trim());
            float yll = Float.parseFloat(fields[2].getText().trim());
            // Rows and columns must be whole numbers; text such as "10.5" fails here and brings up
            // the number warning.
            int nrows = Integer.parseInt(fields[3].getText().trim());
            int ncols = Integer.parseInt(fields[4].getText().trim());
            float cellsize = Float.parseFloat(fields[5].getText().trim());
            float nullValue = Float.parseFloat(fields[6].getText().trim());
            String init = fields[7].getText().trim();
            // A blank initial value is passed on as NaN, not as the entered null value; any other
            // text must parse as a float.
            float initialValue = init.length() == 0 ? Float.NaN : Float.parseFloat(init);
            // The trimmed name is used directly as the file name, so the default name gives
            // NEW_GRID.bgrid in the workspace folder.
            File target = new File(SessionWorkspace.getWorkspacePath(), name + ".bgrid");
            grid = Grid2DDataObject.createAndInitializeGrid(target.getPath(), xll, yll, nrows, ncols,
                    cellsize, nullValue, initialValue);
            grid.setName(name);
            // The dialog is hidden only after the file is written and the grid stored, so a failed
            // write never closes it.
            setVisible(false);
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Please enter numbers for the grid values.", "Create New Grid",
                    JOptionPane.WARNING_MESSAGE);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, "The grid could not be written: " + ioe.getMessage(),
                    "Create New Grid", JOptionPane.ERROR_MESSAGE);
        }
    }

    public GridDataObject getGrid() {
        return grid;
    }
}
