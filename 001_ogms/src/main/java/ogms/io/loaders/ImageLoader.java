/*
 * Lets the user choose an image file and, when its suffix is not JPG, JPEG or PNG, converts it to
 * PNG with an external ImageMagick or GraphicsMagick process. The result is wrapped as a
 * GeoregisteredImage, added to the session, and can be shown in a preview window. chooseImage
 * drives the dialogs, calling unknownFormat to decide whether convert is needed. convert builds
 * the command, echoes the tool's error output, and returns the new path or null.
 */
package ogms.io.loaders;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.ImagePreviewPane;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.io.resources.ImageSearcher;

/**
 * Handles loads of Image data. The user chooses an image file, which is then
 * read and added to the data tree.
 */
public class ImageLoader
{
    /**
     * Static and final, so this is the main window as it was when the class was first initialised,
     * and it is reused for every later load.
     */
    private static final Component parent = SessionWorkspace.getMainWindow();
    private static String externalCommand = null;

    /**
     * Default constructor
     */
    public ImageLoader()
    {
        // Creating the object runs the whole interaction on the calling thread, including any
        // external conversion.
        chooseImage();
    }

    private void chooseImage() {
        // Only single image mode is selectable; the folder branch is unreachable
        int modeAnswer = 0;

        if(modeAnswer == JOptionPane.YES_OPTION) {
            JFileChooser chooser = new JFileChooser();

            // These filters are added alongside the chooser's default "All Files" filter, so any
            // file can still be picked. Hence the format check below.
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(
                    "Image (*.jpg)", "jpg"));
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(
                    "Image (*.png)", "png"));
            chooser.setDialogTitle("Open Image File");
            chooser.setCurrentDirectory(SessionWorkspace
                    .getCurrentDirectory());

            int returnVal = chooser.showOpenDialog(parent);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                String fileName = chooser.getSelectedFile().getPath();
                if(fileName != null) {
                    SessionWorkspace
                            .setCurrentDirectory(chooser.getCurrentDirectory());

                    // Any suffix other than JPG, JPEG or PNG sends the file through an external
                    // converter before loading.
                    if(unknownFormat(fileName)) {
                        String[] options = { "ImageMagick",
                                "GraphicsMagick" };
                        String selectedOption = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                                "Try external converter:",
                                "Unsupported Format",
                                JOptionPane.QUESTION_MESSAGE, null,
                                options, "");

                        // Dialog was cancelled
                        if(selectedOption == null)
                            return;

                        // The dialog returns the chosen string. It maps to convert's option codes,
                        // 1 for ImageMagick and 2 for GraphicsMagick, with a case-insensitive
                        // match.
                        int theOption = 1;
                        if(selectedOption.equalsIgnoreCase("graphicsmagick"))
                            theOption = 2;

                        try {
                            // On success fileName now points at the PNG copy in the workspace
                            // folder, and that copy is what gets loaded.
                            fileName = convert(fileName, "PNG", theOption);
                            if(fileName == null) {
                                JOptionPane
                                        .showMessageDialog(
                                                SessionWorkspace
                                                        .getMainWindow(),
                                                "The image could not be converted to a usable format.",
                                                "Problem Loading Image",
                                                JOptionPane.ERROR_MESSAGE);

                                return;
                            }

                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The second argument is the project's LINKED_DATA_CACHE folder, with a
                    // trailing separator.
                    GeoregisteredImage gi = new GeoregisteredImage(
                            fileName, SessionWorkspace
                                    .getCurrentProjectDirectory()
                                    + File.separator + "LINKED_DATA_CACHE" + File.separator);

                    // A rotated, georegistered image only triggers this warning; it is still added
                    // to the session.
                    if(gi.isGeoRegistered() && gi.isRotated()) {
                        JOptionPane
                                .showMessageDialog(
                                        SessionWorkspace.getMainWindow(),
                                        "The loaded image has a rotation factor in the world file.\n\nIMPORTANT: "
                                                + SessionWorkspace
                                                        .getApplicationName()
                                                + " does not support rotation and the image\n"
                                                + "may not display correctly in the map window.",
                                        "Image Is Rotated",
                                        JOptionPane.WARNING_MESSAGE);
                    }

                    SessionWorkspace.addImage(gi);

                    String fName = new File(fileName).getName();
                    // The dialog title uses only the file name, e.g. "map.png loaded", not the
                    // full path.
                    int theSelection = JOptionPane.showConfirmDialog(
                            SessionWorkspace.getMainWindow(),
                            "View image now?", fName + " loaded",
                            JOptionPane.YES_NO_OPTION);

                    if(theSelection == JOptionPane.YES_OPTION) {
                        // Accepting opens a separate 400 by 400 frame holding a preview of the
                        // loaded image.
                        ImagePreviewPane imagePane = new ImagePreviewPane(
                                gi);
                        JFrame frame = new JFrame();
                        frame.add(imagePane);
                        frame.setIconImage(ResourceLoader.getInstance()
                                .getImage("image.gif"));
                        frame.setTitle(fName);
                        frame.setSize(400, 400);
                        frame.setVisible(true);
                    }
                }
            }
        } else {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Select images folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnVal = chooser.showOpenDialog(null);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                String fileName = chooser.getSelectedFile().getPath();
                if(fileName != null) {
                    SessionWorkspace
                            .setCurrentDirectory(chooser.getCurrentDirectory());

                    // Load images and add to session
                    ImageSearcher searcher = new ImageSearcher();
                    searcher.loadGeoregisteredImageFolder(fileName, false);

                    for(GeoregisteredImage gi : searcher.getImages()) {
                        System.out.println("Adding image");
                        SessionWorkspace.addImage(gi);
                    }
                }

                JOptionPane.showMessageDialog(SessionWorkspace
                        .getMainWindow(), "Image loaded", "Image(s) Loaded",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Converts an image into the workspace folder with an external tool
     * (1 = ImageMagick, 2 = GraphicsMagick).
     * 
     * @return path of the converted file, or null on failure
     */
    private String convert(String fileName, String outputFormat, int option)
            throws Exception {
        File inFile = new File(fileName);
        // The output keeps the full input name and appends the new suffix, so "map.tif" with "PNG"
        // becomes "map.tif.png" in the workspace folder.
        File temp = new File(SessionWorkspace.getWorkspacePath() + File.separator
                + inFile.getName() + "." + outputFormat.toLowerCase());
        String outFile = temp.getPath();

        System.out.println("Converting " + fileName + " to " + outFile);

        try {
            List<String> pargs = new ArrayList<String>();

            // The command is the tool's executable followed by the input and output paths. For
            // example, option 2 runs "gm convert <in> <out>".
            if(option == 1) {
                // ImageMagick
                System.out.println("Trying ImageMagick");
                pargs.add("magick");
            } else if(option == 2) {
                System.out.println("Trying GraphicsMagick");
                pargs.add("gm");
                pargs.add("convert");
            }

            pargs.add(fileName);
            pargs.add(outFile);

            ProcessBuilder pb = new ProcessBuilder(pargs);

            Process proc = pb.start();

            // The error stream is read to its end before waitFor. Draining it keeps the child from
            // stalling on a full pipe, and each line is echoed between <ERROR> markers.
            InputStream stderr = proc.getErrorStream();
            InputStreamReader isr = new InputStreamReader(stderr);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            System.out.println("<ERROR>");

            while((line = br.readLine()) != null)
                System.out.println(line);

            System.out.println("</ERROR>");
            br.close();

            // A non-zero exit code is taken as a failed conversion, and null is returned.
            if(proc.waitFor() != 0)
                outFile = null;
        } catch(Throwable t) {
            // Any Throwable, such as the executable not being found when start is called, also
            // yields null instead of propagating.
            System.err.println("Problem converting image.");
            outFile = null;
        }

        return outFile;
    }

    /**
     * Checks image file format to ensure it is 'known' (only JPG and PNG for
     * now).
     * 
     * @param fileName
     *             String
     * @return boolean
     */
    private boolean unknownFormat(String fileName) {
        // The match is on the upper-cased, trimmed name, so "photo.Jpeg" is known (false) and
        // "scan.tif" is unknown (true).
        String fu = fileName.toUpperCase().trim();

        if(fu.endsWith(".JPG") || fu.endsWith(".JPEG")
                || fu.endsWith(".PNG"))
            return false;

        return true;
    }
}
