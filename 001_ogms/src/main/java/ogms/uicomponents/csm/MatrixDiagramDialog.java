package ogms.uicomponents.csm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * A dialog for displaying a matrix diagram, hidden by the escape key and
 * shown with a custom icon.
 */
public class MatrixDiagramDialog extends JDialog {

    private int diagramType = -1;
    private Phase phase;

    private MatrixDiagramDialog(String title, int type, Phase ph) {
        // Both fields must be set before buildUI, which passes them to the diagram window.
        this.diagramType = type;
        this.phase = ph;
        enableEscapeToClose();
        buildUI();
        setSize(800, 600);
        setTitle(title);
        setIconImage(ResourceLoader.getInstance().getImage("networkDiagram.gif"));
    }

    private void enableEscapeToClose() {
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
                false);
        Action escapeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the same dialog can be shown again.
                setVisible(false);
            }
        };
        // Bound on the root pane for the whole focused window, so Escape works whichever child
        // component holds focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(escape, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    /**
     * Creates a dialog showing the matrix diagram of the given type.
     *
     * @param title the dialog title
     * @param type the diagram type
     * @param ph the phase to display
     * @return a matrix diagram dialog at the specified phase and display type.
     */
    public static MatrixDiagramDialog newInstance(String title, int type,
            Phase ph) {
        return new MatrixDiagramDialog(title, type, ph);
    }
    
    /**
     * Initialise the user interface for this class.
     */
    private void buildUI() {
        JPanel dialog = ((JPanel) getContentPane());
        dialog.setLayout(new BorderLayout());
        dialog.add(MatrixDiagramWindow.newInstance(this.diagramType, phase));
    }
}
