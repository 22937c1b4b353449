package ogms.porcupine;

import com.qoppa.pdfWriter.PDFDocument;
import com.qoppa.pdfWriter.PDFPage;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.IOException;
import java.util.List;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogHelper;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.DocumentRenderer;
import uk.ac.draviren.squirrel.api.porcupine.PageSize;
import uk.ac.draviren.squirrel.api.porcupine.Template;

/**
 * All state is static and reset at the start of each public renderPDF call. The two renderPDF
 * methods share it for the length of one batch, so only one batch can be in progress at a time.
 */
public class BoreholeBatchRenderer {

    //A single document to contain all the PDFPages if
    //renderToSingleDoc is true
    private static PDFDocument singleDoc;
    private static boolean renderToSingleDoc;
    private static String singleDocPath = "";

    /**
     * To render a batch of logs to PDF files. The PDF files
     * are written to the location given by <folderPath>. If 'singleDocument' is false,
     * then the PDFs are rendered to individual documents, and will be given
     * a filename based on the name associated with the borehole. Otherwise,
     * a single document will be written containg all the boreholes
     *
     *
     * @param bds The dataset which will be written
     * @param boreholes A List of Boreholes to write
     * @param folderPath The location to write the files. Must be a valid directory
     * @param t The default <Template> to use. Must not be null
     * @param usePreferredTemplate If true, it will use the borehole's preferred template, or an AGS template
     *                             if none is specified
     * @param singleDocument If true, it will write the exported logs to a single PDF document called
     *                       "<dataset name> - BOREHOLE LOG EXPORT.pdf"
     */
    public static void renderPDF(BoreholeDataset bds, List<Borehole> boreholes, String folderPath, Template t, boolean usePreferredTemplate, boolean singleDocument) {

        // Empty input, a path that is not an existing directory, or a null template ends the call
        // silently with no file written.
        if (boreholes == null || boreholes.isEmpty())
            return;

        if (folderPath == null || !(new File(folderPath).isDirectory()))
            return;

        if (t == null)
            return;

        renderToSingleDoc = singleDocument;
        //Start each batch with a fresh document
        singleDoc = null;
        // For example, folder "logs" and dataset "Site" give "logs/Site - BOREHOLE LOG EXPORT.pdf".
        singleDocPath = folderPath + File.separator + bds.getName() + " - BOREHOLE LOG EXPORT.pdf";

        for (Borehole b : boreholes) {
            //This is the path that our file will be written to

            String filePath = folderPath + File.separator + b.getName() + ".pdf";
            // In single-document mode every borehole gets the shared path. The per-borehole render
            // does not save in that mode, so the path is not used there.
            if (singleDocument) {
                filePath = singleDocPath;
            }

            try {

                Template temp = t;

                if (usePreferredTemplate) {
                    // The AGS version is consulted only when the borehole has no preferred
                    // template.
                    String agsVersion = bds.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
                    // A preferred template that cannot be found by name falls back to the default
                    // t, not to an AGS template.
                    if (b.hasPreferredTemplate()) {
                        Template prefTemp = SessionWorkspace.getTemplateByName(b.getPreferredTemplateName());
                        if (prefTemp != null)
                            temp = prefTemp;
                    }
                    else if (agsVersion.length() > 0) {
                        // An AGS template is tried only when the AGS_VERSION attribute is
                        // non-empty.
                        Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(b, agsVersion);
                        if (agsTemplate != null) {
                            temp = agsTemplate;
                        }
                    }
                }

                renderPDF(bds, b, filePath, temp);

            } catch (Exception e) {
                System.err.println("Error writing log " + b.getName());
            }
        }

        // The shared document is saved once, after all boreholes. singleDoc is cleared only when
        // the save succeeds.
        if (renderToSingleDoc && singleDoc != null) {
            try {
                singleDoc.saveDocument(singleDocPath);
                singleDoc = null;
            } catch (IOException e) {
                System.err.println(SessionWorkspace.getApplicationName() + " Log Generator - problem writing PDF file");
            }
        }
    }

    /**
     * Utility method we can use to render boreholes either to single pdf docs or one massive doc
     * @param bh the borehole to render
     */
    private static void renderPDF(BoreholeDataset bds, Borehole bh, String filePath, Template template) {

        //Documents encapsulate Borehole Logs, Boreholes, and Templates
        //These are required to perform any operation on a borehole log
        //whether rendering data in a GUI, or rendering to file
        Document d = new Document();

        //Adding the Borehole and Template to our document
        d.setBorehole(bh);
        d.setTemplate(template);
        d.setParentDataset(bds);

        //The DocumentRenderer will 'render' the borehole/template pair into sub-sections
        //representing individual pages
        DocumentRenderer renderer = new DocumentRenderer(d);

        //This flag will instruct the DocumentRenderer to render all pages, as
        //opposed to just the visible ones (for use with screen display)
        renderer.setRenderNonVisiblePages(true);

        //We can now create a new page in the desired format for the pdf document.
        //A custom page size is given in cm, so it is converted to pixels.
        //Note that scales are not set here.
        Paper p = new Paper();
        // These defaults apply only when the template gives no page size.
        double w = 595.44;
        double h = 841.68;
        if (d.getTemplate().getPageSize() != null) {
            PageSize customPage = d.getTemplate().getPageSize();
            // A custom size is in cm. For example, 20 cm at 40 px/cm gives 800 px.
            w = customPage.getWidth() * BoreholeLogHelper.getPixelsPerCM();
            h = customPage.getHeight() * BoreholeLogHelper.getPixelsPerCM();
        }
        // The swap happens after any custom size is applied, so a custom size is read as portrait
        // and turned for landscape.
        if (d.getTemplate().isLandscape()) {
            double tempH = w;
            double tempW = h;
            w = tempW;
            h = tempH;
        }
        p.setSize(w, h);
        // The imageable area is the whole page, so there are no margins.
        p.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(p);

        //Initialise the pdf document
        PDFDocument pdfDoc = new PDFDocument();

        //Our singleDoc variable should only be null if this is the first render
        if (singleDoc == null) {
            // In per-file mode this only records the first document. pdfDoc stays a fresh document
            // for each borehole.
            singleDoc = pdfDoc;
        }

        //If we use a single PDF doc always use the singleDoc reference
        if (renderToSingleDoc)
            pdfDoc = singleDoc;

        //Pages are rendered separately, and given to the document individually
        for (int i = 0; i < renderer.getNumPages(); i++) {

            //Initialise a new pdf page
            PDFPage newPage = pdfDoc.createPage(pf);

            //Get the renderer's Graphics context, which allows us to render this content to PDF
            Graphics2D g2d = newPage.createGraphics();
            // The graphics target must be switched to the new page before each page is rendered,
            // or output would land on the previous page.
            renderer.setGraphicsContext(g2d);

            //The renderPageInIsolation is respoonsible for giving the renderer control over the context
            //for just this page. Without isolation, one page may affect another. For example, by setting the
            //page background to blue for one page onwards, rather than this specific page, via clipping.
            //The <PrintableLogPageData> embedded within the renderer is now ready to be drawn to the Graphics2D
            //context
            renderer.renderPageInIsolation(i);

            //If everything goes smoothly, we can add the page to the pdf document. The resulting document
            //will be saved later
            pdfDoc.addPage(newPage);

        }

        // Per-file mode writes immediately. Single-document mode leaves saving to the batch
        // method.
        if (!renderToSingleDoc) {
            try {
                // Write the PDF document
                pdfDoc.saveDocument(filePath);
            } catch (IOException e) {
                // A save failure is logged, not rethrown, so callers cannot detect it.
                System.err.println(SessionWorkspace.getApplicationName() + " Log Generator - problem writing PDF file");
            }
        }


    }
}
