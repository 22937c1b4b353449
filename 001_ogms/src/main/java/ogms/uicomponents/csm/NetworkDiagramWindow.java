/*
 * Shows a network diagram for a phase inside a scroll pane, with a white toolbar that cannot be
 * dragged off sitting above it. The window is built either from a diagram type or from an existing
 * NetworkDiagram. In the second case, that diagram's own type replaces the stored one before the
 * diagram panel is created. Every toolbar button acts on that single diagram panel: image, PDF and
 * SVG export to a chosen file, automatic rebuild, hiding unconnected components, resetting
 * connection colours, changing the font, and printing. The enclosing dialog reaches the same panel
 * through getNetworkDiagramPanel.
 */
package ogms.uicomponents.csm;

import com.qoppa.pdfWriter.PDFDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.fontChooser.JFontChooser;
import ogms.io.VectorGraphicsExporter;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

public class NetworkDiagramWindow extends JPanel{

    /**
     * This field is null when the window was built from a diagram type, and is set only by the
     * second constructor.
     */
    private NetworkDiagram networkDiagram;
    private NetworkDiagramPanel diagramPanel;
    private Phase phase;

    /**
     * Starts at -1 and becomes either the caller's value or, when a diagram is given, that
     * diagram's own type.
     */
    private int diagramType = -1;

    private JFontChooser fontChooser;

    private NetworkDiagramWindow(int diagramType, Phase ph){

	    this.diagramType = diagramType;
	    this.phase = ph;
	    buildUI();
    }

    private NetworkDiagramWindow(NetworkDiagram networkDiagram, Phase ph){

        this.phase = ph;
        this.networkDiagram = networkDiagram;
        buildUI();
    }

    public static NetworkDiagramWindow newInstance(int diagramType, Phase ph){

	    return new NetworkDiagramWindow(diagramType, ph);
    }

    public static NetworkDiagramWindow newInstance(NetworkDiagram networkDiagram, Phase ph){

        return new NetworkDiagramWindow(networkDiagram, ph);
    }

    private void buildUI(){

        // An existing diagram decides the type, so a window built from a diagram never passes the
        // -1 default to the panel.
        if(networkDiagram != null){

            diagramType = networkDiagram.getDiagramType();
        }

	    // initialise the diagram panel, this will do all the hard work
	    diagramPanel = NetworkDiagramPanel.newInstance(this, diagramType, phase, networkDiagram);
	    // The panel is placed in a scroll pane so a diagram whose size exceeds the visible area
	    // can be scrolled.
	    JScrollPane scrollPane = new JScrollPane(diagramPanel);

	    setLayout(new BorderLayout());
	    add(buildToolBar(), BorderLayout.NORTH);
	    add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Returns the same panel instance that every toolbar action in this window uses.
     */
    public NetworkDiagramPanel getNetworkDiagramPanel(){

        return diagramPanel;
    }

    private JToolBar buildToolBar(){

        JToolBar toolBar = new JToolBar();

        toolBar.setBackground(Color.white);
        // A 10-pixel rigid area leaves a gap before the first button, and setFloatable(false)
        // keeps the toolbar fixed in place.
        toolBar.add(Box.createRigidArea(new Dimension(10,0)));
        toolBar.setFloatable(false);

        javax.swing.JButton imageButton = new javax.swing.JButton(new ImageIcon(ResourceLoader.getInstance().getImage("image.gif")));
        imageButton.setToolTipText("Save the diagram as an image");
        imageButton.setBackground(Color.WHITE);
        imageButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e){

                    final JFileChooser chooser = new JFileChooser();
                     FileNameExtensionFilter filter = new FileNameExtensionFilter(
                             "Image file (*.png, *.jpg)", "png", "jpg");
                     chooser.setFileFilter(filter);

                    // set the name of the dialog and which directory it should start in
                    chooser.setDialogTitle("Save As Image");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                    int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

                    // Cancelling the chooser writes nothing. Unlike the PDF and SVG exports, this
                    // path does not store the chooser's directory back into the session workspace.
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        String imageFormat = "PNG";
                        // The file name picks the format. For example, "net.jpg" or "net.jpeg" is
                        // written as jpg with the name unchanged, "net" becomes "net.png" and is
                        // written as PNG, and a name already ending in png is kept as PNG.
                        if( fileName.toLowerCase().endsWith(".jpg") ||
                            fileName.toLowerCase().endsWith(".jpeg")){
                            imageFormat = "jpg";
                        }else if(!fileName.toLowerCase().endsWith("png")){
                            fileName = fileName + ".png";
                        }
                        try {

                            // A failed write is printed to the stack trace and reported to the user.
                            ImageIO.write(diagramPanel.toImage(), imageFormat, new File(fileName));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The error dialog is parented to this window, found through
                            // NetworkDiagramWindow.this, because plain this inside the listener is
                            // the listener itself.
                            JOptionPane.showMessageDialog(NetworkDiagramWindow.this,
                                    "The image could not be saved: " + ex.getMessage(),
                                    "Save As Image", JOptionPane.ERROR_MESSAGE);
                        }
			} }} );
		toolBar.add(imageButton);

		JButton resetButton  = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("reset.gif")));
		resetButton.setToolTipText("Auto re-build the diagram from all objects");
		resetButton.setBackground(Color.WHITE);
		resetButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) {

            diagramPanel.auto();
		} });

		toolBar.add(resetButton);

		JButton hideButton  = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("hideBox.gif")));
		hideButton.setToolTipText("Auto-hide components with no connections");
		hideButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) {

            // Hiding is done by the panel; this button only triggers it and keeps no record of
            // what was hidden.
            diagramPanel.hideOrphans();
		} });

		toolBar.add(hideButton);

		JButton colourButton  = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("colour.gif")));
		colourButton.setToolTipText("Reset the colours on the connections");
		colourButton.setBackground(Color.WHITE);
		colourButton.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) {

            diagramPanel.resetColours();
		} });

		toolBar.add(colourButton);

        JButton printButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("print.gif")));
        printButton.setToolTipText("Print");
        printButton.setBackground(Color.WHITE);
        printButton.addActionListener(new ActionListener(){

        public void actionPerformed(ActionEvent e) { print();}

        });

		toolBar.add(printButton);

        JButton fontButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("font.gif")));
        fontButton.setToolTipText("Change font");
        fontButton.setBackground(Color.WHITE);
        fontButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e) {

                    diagramPanel.changeFont(null);

                }

        });

		toolBar.add(fontButton);

        JButton pdfButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("pdf.gif")));
        pdfButton.setToolTipText("Save the network diagram as a PDF document");
        pdfButton.setBackground(Color.WHITE);
        pdfButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){

                    try{

                        final JFileChooser chooser = new JFileChooser();
                         FileNameExtensionFilter filter = new FileNameExtensionFilter(
                                 "PDF file (*.pdf)", "pdf");
                         chooser.setFileFilter(filter);

                        // set the name of the dialog and which directory it should start in
                        chooser.setDialogTitle("Save PDF");
                        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                        int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

                        // Only an approved save dialog continues, so cancelling writes no file.
                        if(returnVal == JFileChooser.APPROVE_OPTION){

                            String fileName = chooser.getSelectedFile().getPath();
                            if(fileName != null){

                                // The .pdf extension is added when it is missing, with a
                                // case-insensitive check. For example, "report" is saved as
                                // "report.pdf", while "report.PDF" is kept as typed.
                                if(!fileName.toLowerCase().endsWith(".pdf")){
                                    fileName = fileName + ".pdf";
                                }

                                // The chooser's directory is saved to the session so that later
                                // file dialogs open in the same place.
                                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                                // The panel draws itself into a fresh PDF document, which is then
                                // saved to the chosen path.
                                PDFDocument pdfDoc = new PDFDocument();
                                diagramPanel.renderPDF(pdfDoc);
                                pdfDoc.saveDocument(fileName);
                            }
                        }
                    }catch(Exception pdfe){

                        pdfe.printStackTrace();
                    }
                }

        });

        toolBar.add(pdfButton);

        JButton svgButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("svg.gif")));
        svgButton.setToolTipText("Save the network diagram as a vector graphics document");
        svgButton.setBackground(Color.WHITE);
        svgButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e){

                    try{

                        final JFileChooser chooser = new JFileChooser();
                         FileNameExtensionFilter filter = new FileNameExtensionFilter(
                                 "SVG file (*.svg)", "svg");
                         chooser.setFileFilter(filter);

                        // set the name of the dialog and which directory it should start in
                        chooser.setDialogTitle("Save Vector Graphics (SVG)");
                        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                        int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

                        if(returnVal == JFileChooser.APPROVE_OPTION){

                            String fileName = chooser.getSelectedFile().getPath();
                            if(fileName != null){

                                // A missing .svg extension is appended, with a case-insensitive
                                // check. For example, "map" becomes "map.svg".
                                if(!fileName.toLowerCase().endsWith(".svg")){
                                    fileName = fileName + ".svg";
                                }

                                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                                // The exporter receives the panel itself and the final path, and
                                // does all of the writing.
                                VectorGraphicsExporter.export(diagramPanel, fileName);
                            }
                        }
                    }catch(Exception pdfe){

                        // SVG export errors are only printed to the stack trace, and no dialog is
                        // shown.
                        pdfe.printStackTrace();
                    }
                }

        });

        toolBar.add(svgButton);


        return toolBar;
    }

    /** Prompt user for which printer and print settings to use. **/
    public void print() {

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        printerJob.setJobName(" Print Component ");

        // Prints only page 0, translated to the origin of the printable area. Any later page index
        // returns NO_SUCH_PAGE, which ends the job.
        printerJob.setPrintable(new Printable() {
            public int print(Graphics graphics, PageFormat pageFormat, int pageNum ){

                if(pageNum > 0){
                    return Printable.NO_SUCH_PAGE;
                }

                Graphics2D graphics2D = (Graphics2D) graphics;
                graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY() );

                // The diagram panel is painted directly rather than the scroll pane, so the
                // printout does not depend on the current scroll position.
                diagramPanel.paint(graphics2D);

                return Printable.PAGE_EXISTS;
              }
        });


        // A false result means the user cancelled the print dialog, and the method returns without
        // printing.
        if (printerJob.printDialog() == false) {
          return;
        }
        try {
          printerJob.print();
        } catch (PrinterException ex) {
          // A printing failure is shown in an error dialog over this window. Unlike the image
          // export, no stack trace is printed.
          JOptionPane.showMessageDialog(this,
                  "The diagram could not be printed: " + ex.getMessage(),
                  "Print", JOptionPane.ERROR_MESSAGE);
        }

    }


}
