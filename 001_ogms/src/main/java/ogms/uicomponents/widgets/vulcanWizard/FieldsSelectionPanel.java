package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.io.vulcan.SampleOutputFile;

/**
 * Abstract class to handle the inheritance of the opening of sample panels by panels that present sample fields
 * for user input.
 */
public abstract class FieldsSelectionPanel extends JPanel {

    /**
     * Only the dialog's window events change this flag: true on windowOpened, false on
     * windowClosed. It stays false between creating the dialog and its opening.
     */
    private boolean previewOpen = false;
    private JDialog previewDialog;

    public abstract void updateModel();

    public abstract void previewFile();

    // opens the preview dialog, or refreshes it if it is already open
    public void showPreview(SampleOutputFile out) {
        if (!previewOpen) {
            createPreview(out);
        } else {
            updatePreview(out);
        }
    }

    private void createPreview(SampleOutputFile out) {
        // The panel must be inside a window, since its root is cast to Window. A dialog built this
        // way is modeless, so the fields stay editable while the preview is shown.
        previewDialog = new JDialog(((Window)SwingUtilities.getRoot(this)));
        previewDialog.setTitle(out.getName() + " Sample Data");

        // the icon image of the previewDialog box is the same as the root window
        previewDialog.setIconImages(((Window)SwingUtilities.getRoot(this)).getIconImages());

        //Add content to the window.
        JPanel closePanel = new JPanel();
        closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // dispose fires windowClosed, which resets previewOpen.
                previewDialog.dispose();
            }
        });
        closePanel.add(closeButton);
        previewDialog.add(closePanel, BorderLayout.SOUTH);
        // The dialog has not opened yet, so previewOpen is false and nothing is removed.
        updatePreview(out);

        previewDialog.addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {
                previewOpen = true;
            }

            @Override
            public void windowIconified(WindowEvent e) {

            }

            @Override
            public void windowDeiconified(WindowEvent e) {

            }

            @Override
            public void windowDeactivated(WindowEvent e) {

            }

            @Override
            public void windowClosing(WindowEvent e) {

            }

            @Override
            public void windowClosed(WindowEvent e) {
                previewOpen = false;
            }

            @Override
            public void windowActivated(WindowEvent e) {

            }
        });

        // With DISPOSE_ON_CLOSE, closing from the title bar also fires windowClosed and resets
        // previewOpen.
        previewDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        //Display the window.
        previewDialog.pack();
        previewDialog.setLocationRelativeTo(this);
        previewDialog.setVisible(true);
    }

    private void updatePreview(SampleOutputFile out) {
        // allows the window to be refreshed by removing prior content
        if (previewOpen) {
            // The content pane keeps its default BorderLayout. Removing the old centre panel first
            // stops the container from accumulating sample panels on each refresh.
            previewDialog.getContentPane().remove(((BorderLayout)previewDialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
        }
        // sample panel container takes the sample output object and displays this as a table. This is displayed in a window at the centre of the main window.
        SampleOutputPanel sample = new SampleOutputPanel(out);
        previewDialog.getContentPane().add(sample, BorderLayout.CENTER);
        previewDialog.getContentPane().revalidate();
        previewDialog.getContentPane().repaint();
    }

    public boolean isPreviewOpen() {
        return previewOpen;
    }
}
