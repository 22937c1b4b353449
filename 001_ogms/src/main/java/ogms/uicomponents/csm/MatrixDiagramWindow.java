/*
 * Shows a matrix diagram for one phase, with a toolbar above it and the diagram in the centre. The
 * private constructor, reached through newInstance, stores the diagram type and phase and then
 * builds the layout, so the diagram panel exists as soon as the window is returned. The toolbar's
 * three buttons all act on that one diagram panel: saving its image to a file, asking it to
 * rebuild itself, and printing it through print().
 */
package ogms.uicomponents.csm;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.Phase;

public class MatrixDiagramWindow extends JPanel{

    private MatrixDiagramPanel diagramPanel;
    /**
     * Starts at -1 until the constructor stores the caller's value, and is only passed on to the
     * diagram panel.
     */
    private int diagramType = -1;
    private Phase phase;


    private MatrixDiagramWindow(int diagramType, Phase ph){

	    // Both fields must be set before buildUI runs, because buildUI hands them to the diagram
	    // panel it creates.
	    this.diagramType = diagramType;
	    this.phase = ph;
	    buildUI();
    }

    public static MatrixDiagramWindow newInstance(int diagramType, Phase ph){

	    return new MatrixDiagramWindow(diagramType, ph);
    }

    /**
     * The diagram panel is created with this window as its owner, and the toolbar is added to the
     * north and the panel to the centre of a BorderLayout.
     */
    private void buildUI(){

	    // initialise the diagram panel, this will do all the hard work
	    diagramPanel = MatrixDiagramPanel.newInstance(this, diagramType, phase);

	    setLayout(new BorderLayout());
	    add(buildToolBar(), BorderLayout.NORTH);
	    add(diagramPanel, BorderLayout.CENTER);
    }

    private JToolBar buildToolBar(){

        JToolBar toolBar = new JToolBar();

        // Toolbar icons are loaded by file name through the shared ResourceLoader instance.
        javax.swing.JButton imageButton = new javax.swing.JButton(new ImageIcon(ResourceLoader.getInstance().getImage("image.gif")));
        imageButton.setToolTipText("Save the diagram as an image");
        imageButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {

				// show file chooser filtered to image files
                final JFileChooser chooser = new JFileChooser();
                 FileNameExtensionFilter filter = new FileNameExtensionFilter(
                         "Image file (*.png, *.jpg)", "png", "jpg");
                 chooser.setFileFilter(filter);

				// set the name of the dialog and which directory it should start in
				chooser.setDialogTitle("Save As Image");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

				int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());
				if(returnVal == JFileChooser.APPROVE_OPTION) {
				String fileName = chooser.getSelectedFile().getPath();
                String imageFormat = "PNG";

				// The file name picks the format. For example, "plan.JPG" or "plan.jpeg" is
				// written as jpg with the name unchanged, "plan" becomes "plan.png" and is written
				// as PNG, "plan.gif" becomes "plan.gif.png", and a name already ending in png is
				// kept as PNG.
				if( fileName.toLowerCase().endsWith(".jpg")
					||fileName.toLowerCase().endsWith(".jpeg")){
                    imageFormat = "jpg";
				}else if(!fileName.toLowerCase().endsWith("png")){

                    fileName = fileName + ".png";
             	}
				try {

                    // A failed write is printed to the stack trace and reported to the user.
                    ImageIO.write(diagramPanel.toImage(), imageFormat, new File(fileName));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                            "The image could not be saved: " + ex.getMessage(),
                            "Save As Image", JOptionPane.ERROR_MESSAGE);
                }
			} }} );


		// add the image button to the toolbar
		toolBar.add(imageButton);

		JButton resetButton  = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("reset.gif")));
		resetButton.setToolTipText("Auto re-build the diagram from all objects");
		resetButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {

					// The rebuild is left entirely to the diagram panel; the window keeps no
					// layout state of its own.
					diagramPanel.auto();
				}
		});

		toolBar.add(resetButton);

		JButton printButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("print.gif")));
		printButton.setToolTipText("Print");
		printButton.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) { print();}

		});

		toolBar.add(printButton);

        return toolBar;
    }

    /** Prompt user for which printer and print settings to use. **/
    public void print() {

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        printerJob.setJobName(" Print Component ");

        // The printable renders a single page. Any page index above zero returns NO_SUCH_PAGE,
        // which ends the job, and page 0 is shifted to the imageable origin so the diagram starts
        // inside the printer margins.
        printerJob.setPrintable(new Printable() {
            public int print(Graphics graphics, PageFormat pageFormat, int pageNum ){

                if(pageNum > 0){
                    return Printable.NO_SUCH_PAGE;
                }

                Graphics2D graphics2D = (Graphics2D) graphics;
                graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY() );

                // The panel paints itself at its own size, with no scaling to fit the page.
                diagramPanel.paint(graphics2D);

                return Printable.PAGE_EXISTS;
              }
        });


        // A false result means the user cancelled the print dialog, so nothing is sent to the
        // printer.
        if (printerJob.printDialog() == false) {
          return;
        }
        try {
          printerJob.print();
        } catch (PrinterException ex) {
          // A printing failure is printed to the stack trace and also shown in an error dialog
          // over this window.
          ex.printStackTrace();
          JOptionPane.showMessageDialog(this,
                  "The diagram could not be printed: " + ex.getMessage(),
                  "Print", JOptionPane.ERROR_MESSAGE);
        }

    }


}
