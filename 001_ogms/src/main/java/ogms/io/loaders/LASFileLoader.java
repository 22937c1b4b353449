/*
 * Loads a LAS file, either one given by path or one the user picks in a file chooser. When the
 * chooser is used, its accessory panel asks whether the well path is deviated and whether that
 * path is embedded in the file. The chosen path and the two flags are then handed to a
 * LasFileProcessor on a new thread, with the optional progress bar. Work starts from the
 * constructor.
 */
package ogms.io.loaders;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

/**
 * Handles loads of LAS data. Opens a file selector and then processes the
 * given file.
 */
public class LASFileLoader
{

    /**
     * Passed straight to the processor; the no-argument constructor leaves it null.
     */
    private JProgressBar progressWidget = null;
    /**
     * Null means "ask the user". A non-null value skips the chooser and its options.
     */
    private String filePath = null;

    /**
     * Constructor for import via a file chooser.
     */
    public LASFileLoader()
    {
        this(null, null);
    }

    /**
     * Constructor for import of a given file.
     * 
     * @param progressWidget
     *             JProgressBar
     * @param filePath
     *             String
     */
    public LASFileLoader(JProgressBar progressWidget, String filePath)
    {
        this.progressWidget = progressWidget;
        this.filePath = filePath;
        loadLasFile();
    }

    /**
     * The check boxes are created in both modes. When a path is supplied they are never shown, so
     * the processor receives false for both flags.
     */
    private void loadLasFile() {
        // Make a check box picker for the options
        final JCheckBox deviatedPath = new JCheckBox("Deviated well path");
        final JCheckBox embedded = new JCheckBox("embedded in LAS file");

        if(filePath == null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Load Las File");
            chooser.setCurrentDirectory(SessionWorkspace
                    .getCurrentDirectory());

            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "LAS files (*.las)", "las");
            chooser.setFileFilter(filter);

            final JPanel survey = new JPanel(new GridLayout(2, 1));

            deviatedPath.setSelected(false);
            embedded.setSelected(false);
            // Hidden until "Deviated well path" is ticked, because the embedded option only
            // applies to a deviated path.
            embedded.setVisible(false);

            deviatedPath.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // Unticking hides the embedded box again but leaves its selected state as it
                    // was.
                    embedded.setVisible(deviatedPath.isSelected());
                    survey.validate();
                    survey.repaint();
                }
            });

            survey.add(deviatedPath);
            survey.add(embedded);

            chooser.setAccessory(survey);

            // Cancelling returns here, before the current directory changes or any thread starts.
            int returnVal = chooser.showOpenDialog(chooser);
            if(returnVal == JFileChooser.APPROVE_OPTION)
                filePath = chooser.getSelectedFile().getPath();
            else
                return;
        }

        if(filePath != null) {
            // The file's parent folder becomes the workspace's current directory, so later
            // choosers open there.
            SessionWorkspace.setCurrentDirectory(new File(filePath)
                    .getParentFile());

            final LasFileProcessor lFP = new LasFileProcessor();
            // Processing runs off the calling thread. The flags are read when the thread runs, not
            // when it is created.
            Thread loadLasFileThread = new Thread() {
                public void run() {
                    lFP.processFile(filePath, progressWidget,
                            deviatedPath.isSelected(),
                            embedded.isSelected());
                }
            };
            loadLasFileThread.start();
        }
    }

}
