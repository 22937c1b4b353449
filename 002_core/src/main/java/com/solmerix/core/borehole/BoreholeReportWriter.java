/*
 * Builds a multi-page PDF log for one borehole by reading SVG template files line by line, filling
 * their custom tags with generated SVG, converting each page to PDF and merging the pages.
 * publishLocation picks a template, then writeLocationReport runs the sequence. loadPageData and
 * applyTemplateQueries scan the template query tags to fill logsByCode, the sample and test maps,
 * pageBlocks and maxDepthMetres. fillMissingIntervals, buildLogSection and collectLegendCodes then
 * derive layout data, and writePageFile calls renderTemplate once per page. The page counters,
 * loaded logs and supplementary section lists are instance state shared by these steps, so one
 * writer works on one location at a time, while text measurement uses a static off-screen
 * Graphics2D shared by all instances. For batch runs, resetPdfList starts a list that background
 * publishing fills and mergePdfsTo combines.
 */
package com.solmerix.core.borehole;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.report.symbols.PatternLibrary;
import com.solmerix.core.report.symbols.PatternTile;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.publish.PublishSettings;
import com.solmerix.core.ui.fileimport.FileLauncher;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.pdfbox.multipdf.PDFMergerUtility;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * Generates the SVG/PDF borehole reports used by the publishing action.
 */
public final class BoreholeReportWriter {

    /**
     * Platform line separator appended after generated SVG elements, so each element sits on its
     * own line of the page file.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Conversion between template coordinates and millimetres: template x, y and sizes are divided
     * by this figure, and so are line heights from font metrics; several methods repeat the same
     * figure as a literal.
     */
    private static double PIXELS_PER_MM = 3.7795;
    /**
     * Metres of borehole depth shown on one log page. publishLocation sets it per location; it
     * divides maxDepthMetres into the page count, is passed to every column renderer and feeds the
     * scale token (10 m gives 1:50).
     */
    private double pageDepthMetres = 10;
    /**
     * Deepest depth seen in any loaded data; loadPageData resets it and only updateMaxDepth raises
     * it.
     */
    private double maxDepthMetres = 0;
    /**
     * pageNumber is 1-based for log pages but restarts at 0 for supplementary and photo pages,
     * where it mainly keeps page file names apart; pageCount is the number of log pages and
     * appears in the page tokens.
     */
    private int pageNumber = 0, pageCount = 0;
    /**
     * Source of every table query; its AGS_VERSION attribute decides whether AGS 3 templates are
     * used.
     */
    private BoreholeDataset dataset;
    /**
     * Passed by renderLogo to BoreholeReports.buildImageSvg as the image source for the logo tag;
     * only the constructor sets it.
     */
    private String styleKey = null;
    /**
     * Off-screen image and graphics used only for font metrics, created lazily by measureTextWidth
     * or fontHeight and shared by all instances because the fields are static.
     */
    private static BufferedImage measureImage;
    private static Graphics2D measureGraphics;
    private boolean dirty = false;
    /**
     * Logs keyed by the style key of each pebbledataquery tag, such as GEOLOGY, DETAIL or WATER;
     * renderTemplate looks its columns up here by the same keys.
     */
    private Map logsByCode;
    /**
     * Depth-keyed maps filled by SAMPLES and TESTS queries, whose keys are Double depths; each
     * feeds its own label column and sampleTestMap. They are replaced only when such a query runs.
     */
    private HashMap sampleMarkers;
    private HashMap testMarkers;
    /**
     * Union of the sample and test maps built by BoreholeReports.mergeDepthMaps for the combined
     * SAMPLESANDTESTS column.
     */
    private HashMap sampleTestMap;
    /**
     * Supplementary table sections in the order their queries appear, each chunk holding at most
     * 48 rows after splitSection.
     */
    private ItemList pageBlocks;
    /**
     * Description layout built by buildLogSection and read by the DESCRIPTION column on every log
     * page.
     */
    private BoreholeIntervalBuilder layoutBuilder;
    /**
     * Merged per-location PDFs collected for a batch. It is null until resetPdfList and is
     * separate from the local page list inside writeLocationReport.
     */
    private List pdfFiles;
    /**
     * Upper-cased legend, backfill and pipe codes found in the loaded logs.
     */
    private Set legendCodes;
    /**
     * Subtitles of supplementary sections already drawn. renderSupplementaryInfo skips and records
     * sections by subtitle, and writeLocationReport compares the size of this list with pageBlocks
     * to know when every section has been drawn.
     */
    private List printedHeaderIds;

    /** Creates a report writer for one publish operation. */
    public BoreholeReportWriter(BoreholeDataset dataset, String styleKey) {
        // No other state is prepared here; the batch PDF list exists only after resetPdfList.
        this.styleKey = styleKey;
        this.dataset = dataset;
    }

    /** Adds a generated page to the list that will be merged. */
    public final void addPdfFile(File file) {
        // Missing files are ignored, and so is every file while resetPdfList has not yet created
        // the batch list.
        if (file == null || !file.exists()) {
            return;
        }
        if (pdfFiles != null) {
            pdfFiles.add(file);
        }
    }

    /**
     * Generates the PDF for one borehole using the appropriate SVG template.
     */
    public final void publishLocation(Borehole borehole, PublishSettings publish, boolean background) {
        try {
            // The page depth falls back to 10 m when no output scale is set or no borehole is
            // given; otherwise ScaleOptions derives it from the scale name and the borehole.
            String scale = publish.getOutputScale();
            double depth = 10;
            if (scale != null && borehole != null) {
                depth = ScaleOptions.scaleFactor(scale, borehole);
            }
            pageDepthMetres = depth;
            boolean hasRock = BoreholeReports.isRotaryHole(dataset, borehole);
            // The combined-template option treats every hole as having rock, so every hole except
            // dynamic probes gets the combined template.
            if (publish.isCombinedTemplate()) {
                hasRock = true;
            }
            // Selection order: a dynamic probe always gets the probe template, otherwise rock
            // selects the combined template and anything else the plain borehole template. The AGS
            // 3 block below repeats the same choice with AGS 3 paths.
            String templatePath = TemplatePaths.bhTemplate;
            if (BoreholeReports.isDynamicProbe(borehole)) {
                templatePath = TemplatePaths.dpTemplate;
            } else if (hasRock) {
                templatePath = TemplatePaths.bhCombinedTemplate;
            }
            // Use AGS 3 templates when the dataset version indicates the AGS 3 standard
            if (dataset != null && dataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION").startsWith("3")) {
                templatePath = TemplatePaths.bh3Template;
                if (BoreholeReports.isDynamicProbe(borehole)) {
                    templatePath = TemplatePaths.dp3Template;
                } else if (hasRock) {
                    templatePath = TemplatePaths.bh3CombinedTemplate;
                }
            }
            File templateFile = new File(templatePath);
            // A missing template ends the publish silently, with no page written and no message.
            if (!templateFile.exists()) {
                return;
            }
            writeLocationReport(borehole, templatePath, publish, background);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "The report could not be written.", "Publish Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void writeLocationReport(Borehole borehole, String templatePath, PublishSettings publish, boolean background) throws IOException {
        System.out.println(">>>>> Publishing location " + borehole.getLocationID() + " <<<<<");
        // Order matters: loadPageData resets the logs, sections and maximum depth, so it must run
        // before the supplementary queries, which only add to them.
        loadPageData(borehole, templatePath);
        // Load data from supplementary queries if enabled
        if (publish.isSupplementaryInfoIncluded()) {
            String templatePath3 = TemplatePaths.supplementary4Template;
            // Use AGS 3 supplementary template if dataset version indicates AGS 3 standard
            if (dataset != null && dataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION").startsWith("3")) {
                templatePath3 = TemplatePaths.supplementary3Template;
            }
            // The supplementary template is scanned here only for its query tags; its pages are
            // rendered later in this method.
            applyTemplateQueries(borehole, templatePath3);
        }
        // Gap filling must come before buildLogSection and collectLegendCodes, which read the
        // geology log after it has been patched.
        fillMissingIntervals();
        sampleTestMap = BoreholeReports.mergeDepthMaps(sampleMarkers, testMarkers);
        buildLogSection();
        collectLegendCodes();
        // Example: a deepest depth of 23.4 m at 10 m per page gives ceil(2.34) = 3 log pages. With
        // no depth data the result is 0, which is raised to a single page.
        pageCount = (int) Math.ceil(maxDepthMetres / pageDepthMetres);
        if (pageCount == 0) {
            pageCount = 1;
        }
        // This local list holds the page PDFs of this location only. It hides the batch field of
        // the same name, which receives only the merged file.
        List pdfFiles = new ArrayList();
        for (int i = 0; i < pageCount; i++) {
            pageNumber = i + 1;
            // pageNumber is set before each render because token replacement and the column
            // renderers read it to pick the depth window of the page.
            File pdfFile = renderPage(borehole, templatePath, publish);
            if (pdfFile != null) {
                pdfFiles.add(pdfFile);
            }
        }
        // Add supplementary pages if enabled
        if (publish.isSupplementaryInfoIncluded()) {
            // A fresh list for each location, so sections printed for an earlier location do not
            // suppress this one's.
            printedHeaderIds = new ArrayList();
            pageNumber = 0;
            // Each pass renders one supplementary page, which draws sections until the next one
            // does not fit. The loop ends once every section subtitle has been recorded, or when
            // a page records none.
            while (printedHeaderIds.size() < pageBlocks.size()) {
                String templatePath2 = TemplatePaths.supplementary4Template;
                // Use AGS 3 supplementary template if dataset version indicates AGS 3 standard
                if (dataset != null && dataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION").startsWith("3")) {
                    templatePath2 = TemplatePaths.supplementary3Template;
                }
                int printedBefore = printedHeaderIds.size();
                File pdfFile = renderPage(borehole, templatePath2, publish);
                // When a pass records nothing, its page file is not added to the merge list and
                // the loop stops.
                if (printedHeaderIds.size() == printedBefore) {
                    break;
                }
                if (pdfFile != null) {
                    pdfFiles.add(pdfFile);
                    pageNumber++;
                }
            }
        }
        // Add photo pages if enabled
        if (publish.isPhotosIncluded()) {
            // Photo files come from BoreholeImages; a null or empty list adds no photo pages.
            List files = BoreholeImages.listImages(borehole);
            if (files != null && files.size() > 0) {
                // Numbering restarts at 0. Photo page names carry a PHOTO marker, so they cannot
                // clash with log or supplementary pages.
                pageNumber = 0;
                boolean multi = publish.isFourPhotosPerPage();
                if (!multi) {
                    // Create one photo per page
                    for (Object o : files) {
                        File f = (File) o;
                        List singleFile = new ArrayList();
                        singleFile.add(f);
                        File pdfFile = writePageFile(borehole, TemplatePaths.photoTemplate, publish, singleFile);
                        if (pdfFile != null) {
                            pdfFiles.add(pdfFile);
                            pageNumber++;
                        }
                    }
                } else {
                    // Create four photos per page
                    List lists = new ArrayList();
                    // Example: 10 photos give slices 0-3, 4-7 and 8-9, so the last page has two
                    // photos and its spare slots render empty.
                    for (int i1 = 0; i1 < files.size(); i1 += 4) {
                        int end = Math.min(i1 + 4, files.size());
                        List slice = files.subList(i1, end);
                        lists.add(slice);
                    }
                    for (Object o : lists) {
                        List sub = (List) o;
                        File pdfFile = writePageFile(borehole, TemplatePaths.multiPhotoTemplate, publish, sub);
                        if (pdfFile != null) {
                            pdfFiles.add(pdfFile);
                            pageNumber++;
                        }
                    }
                }
            }
        }
        // With no page produced, nothing is merged or opened.
        if (pdfFiles.isEmpty()) {
            return;
        }
        // For example, location "BH/01" at 7.5 m per page is saved
        // as "BH_01 - 7m.pdf", because the depth is cast to int.
        String saveAs = publish.getOutputFolder() + File.separator + sanitizeFileName(borehole.getLocationID()) + " - " + (int) pageDepthMetres + "m.pdf";
        // An output that is not an existing folder is used as the target file itself, with .pdf
        // added when missing.
        if (!new File(publish.getOutputFolder()).isDirectory()) {
            saveAs = publish.getOutputFolder();
            if (!saveAs.toLowerCase().endsWith(".pdf")) {
                saveAs = saveAs + ".pdf";
            }
        }
        try {
            // Merging deletes the page PDFs afterwards. In background mode the merged file is
            // queued for mergePdfsTo; otherwise it is opened for the user.
            mergePdfs(pdfFiles, saveAs);
            if (background) {
                this.pdfFiles.add(new File(saveAs));
            } else {
                FileLauncher.openFile(new File(saveAs));
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Make sure a PDF with the same name is\nnot already open in your PDF viewer.", "Publish Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Scans a template for its query tags without resetting earlier results, so sections and logs
     * found here are added to those from loadPageData; scanning stops at the closing </pebble>
     * line.
     */
    private void applyTemplateQueries(Borehole borehole, String path) throws IOException {
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);
        String line;
        try {
        while ((line = br.readLine()) != null) {
            if (line.trim().startsWith("<pebbledataquery")) {
                handleDataQuery(line.trim(), borehole);
            } else if (line.trim().startsWith("<supplementarydataquery")) {
                String idCol = "LOCA_ID";
                // Use HOLE_ID for AGS 3 supplementary template
                if (path.equalsIgnoreCase(TemplatePaths.supplementary3Template)) {
                    idCol = "HOLE_ID";
                }
                addTableRows(line.trim(), borehole, idCol);
            } else if (line.trim().equals("</pebble>")) {
                break;
            }
        }
        } finally {
            // The readers are closed even when a query throws.
            br.close();
            fr.close();
        }
    }

    /**
     * Inserts NO DATA! intervals into gaps in the geology log so the description column covers
     * every depth band. Markers are taken in the order the log returns them, and each gap between
     * the previous base and the next top becomes a new interval. Example: intervals 0.0-1.2 and
     * 1.5-3.0 gain a filler from 1.2 to 1.5, and a first interval starting at 0.3 gains one from
     * 0.0 to 0.3. Overlapping and touching intervals are left as they are.
     */
    private void fillMissingIntervals() {
        BoreholeLog geology = (BoreholeLog) logsByCode.get("GEOLOGY");
        if (geology == null) {
            return;
        }
        // Only interval logs are patched; a geology log of any other kind is used unchanged.
        if (!(geology instanceof IntervalBasedBoreholeLog)) {
            return;
        }
        IntervalBasedBoreholeLog intervalLog = (IntervalBasedBoreholeLog) geology;
        if (!intervalLog.hasMarkers()) {
            return;
        }
        List newMarkers = new ArrayList();
        double lastBase = 0;
        boolean modified = false;
        for (Object obj : intervalLog.getMarkers()) {
            BoreholeInterval interval = (BoreholeInterval) obj;
            if (interval.getTop() > lastBase) {
                modified = true;
                BoreholeInterval newInterval = new BoreholeInterval();
                newInterval.setTop(lastBase);
                newInterval.setBase(interval.getTop());
                newInterval.setAttributeValue("GEOL_DESC", "NO DATA!");
                newMarkers.add(newInterval);
            }
            lastBase = interval.getBase();
            newMarkers.add(interval);
        }
        // The log is rebuilt only when a gap was found, by clearing it and adding back the merged
        // sequence in order.
        if (modified) {
            intervalLog.clear();
            for (Object newMarker : newMarkers) {
                BoreholeInterval interval = (BoreholeInterval) newMarker;
                intervalLog.addMarker(interval);
            }
        }
    }

    /**
     * Builds the description layout from the geology and detail logs. When geology is missing or
     * empty but a drillers log exists, a substitute interval log is built from the drillers
     * intervals, moving DLOG_DESC into GEOL_DESC so the descriptions sit under the same attribute
     * name the geology log uses.
     */
    private void buildLogSection() {
        layoutBuilder = new BoreholeIntervalBuilder();
        BoreholeLog geology = (BoreholeLog) logsByCode.get("GEOLOGY");
        BoreholeLog details = (BoreholeLog) logsByCode.get("DETAIL");
        BoreholeLog drillersLog = (BoreholeLog) logsByCode.get("DRILLERS_LOG");
        BoreholeLog finalGeology = geology;
        if (isDrillersLogOnly(geology, drillersLog)) {
            // New intervals are created rather than reusing the drillers markers, so the drillers
            // log itself is not changed.
            IntervalBasedBoreholeLog fallbackLog = new IntervalBasedBoreholeLog();
            if (drillersLog.hasMarkers()) {
                for (Object obj : drillersLog.getMarkers()) {
                    BoreholeInterval interval = (BoreholeInterval) obj;
                    BoreholeInterval newInterval = new BoreholeInterval();
                    newInterval.setTop(interval.getTop());
                    newInterval.setBase(interval.getBase());
                    newInterval.setAttributeValue("GEOL_DESC", interval.getAttributeValue("DLOG_DESC"));
                    fallbackLog.addMarker(newInterval);
                }
            }
            finalGeology = fallbackLog;
        }
        layoutBuilder.buildIntervals(finalGeology, details, 67.5);
    }

    /**
     * True when geology is absent and a drillers log exists, even one with no markers, or when
     * geology exists without markers and the drillers log has some. When both logs are present and
     * filled, geology wins.
     */
    private static boolean isDrillersLogOnly(BoreholeLog geology, BoreholeLog drillersLog) {
        if (geology == null && drillersLog != null) {
            return true;
        }
        return geology != null && !geology.hasMarkers() && drillersLog != null && drillersLog.hasMarkers();
    }

    /**
     * Gathers the distinct codes used at this location: GEOL_LEG from geology, BKFL_LEG from
     * backfill and PIPE_TYPE from pipe markers. Codes are upper-cased, so cl and CL count once,
     * and blank or missing values are skipped.
     */
    private void collectLegendCodes() {
        legendCodes = new HashSet();
        BoreholeLog geology = (BoreholeLog) logsByCode.get("GEOLOGY");
        if (geology != null && geology.hasMarkers()) {
            for (Object obj : geology.getMarkers()) {
                BoreholeMarker marker = (BoreholeMarker) obj;
                String leg = marker.getAttributeValue("GEOL_LEG");
                if (leg != null && leg.trim().length() > 0) {
                    legendCodes.add(leg.toUpperCase());
                }
            }
        }
        BoreholeLog backfill = (BoreholeLog) logsByCode.get("BACKFILL");
        if (backfill != null && backfill.hasMarkers()) {
            for (Object obj : backfill.getMarkers()) {
                BoreholeMarker marker = (BoreholeMarker) obj;
                String leg = marker.getAttributeValue("BKFL_LEG");
                if (leg != null && leg.trim().length() > 0) {
                    legendCodes.add(leg.toUpperCase());
                }
            }
        }
        BoreholeLog pipe = (BoreholeLog) logsByCode.get("PIPE");
        if (pipe != null && pipe.hasMarkers()) {
            for (Object obj : pipe.getMarkers()) {
                BoreholeMarker marker = (BoreholeMarker) obj;
                String code = marker.getAttributeValue("PIPE_TYPE");
                if (code != null && code.trim().length() > 0) {
                    legendCodes.add(code.toUpperCase());
                }
            }
        }
    }

    /**
     * Resets the per-location state, then runs each query tag of the page template in file order
     * until </pebble>. Both pebbledataquery and supplementarydataquery tags are honoured, so a
     * page template can also add supplementary sections.
     */
    private void loadPageData(Borehole borehole, String path) throws IOException {
        logsByCode = new HashMap();
        pageBlocks = new ItemList();
        maxDepthMetres = 0;
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);
        String line;
        try {
        while ((line = br.readLine()) != null) {
            if (line.trim().startsWith("<pebbledataquery")) {
                handleDataQuery(line.trim(), borehole);
            } else if (line.trim().startsWith("<supplementarydataquery")) {
                String idCol = "LOCA_ID";
                // Use HOLE_ID for AGS 3 supplementary template
                if (path.equalsIgnoreCase(TemplatePaths.supplementary3Template)) {
                    idCol = "HOLE_ID";
                }
                addTableRows(line.trim(), borehole, idCol);
            } else if (line.trim().equals("</pebble>")) {
                break;
            }
        }
        } finally {
            br.close();
            fr.close();
        }
    }

    /**
     * Log and supplementary pages differ from photo pages only in passing no photo list;
     * writePageFile and renderTemplate rely on that null to choose non-photo handling.
     */
    private File renderPage(Borehole borehole, String templatePath, PublishSettings publish) throws IOException {
        return writePageFile(borehole, templatePath, publish, null);
    }

    /**
     * Renders one page to an SVG file, converts it to PDF and deletes the SVG. It returns the PDF
     * file, or null when conversion threw, in which case the SVG stays on disk. Names are built
     * from the output setting, the sanitized location id, the page kind and pageNumber, so pages
     * of the same kind need distinct page numbers.
     */
    private File writePageFile(Borehole borehole, String templatePath, PublishSettings publish, List photos) throws IOException {
        String svgPath = "";
        String pdfPath = "";
        String output = publish.getOutputFolder();
        // With a folder as output, SVGs go to a solmerix_temp subfolder and page PDFs go beside
        // the output. The file name marks the page kind: "BH1.pdf.SUPPLEMENTARY.0.pdf",
        // "BH1.pdf.PHOTO.0.pdf" or "BH1.pdf.2.pdf".
        if (new File(output).isDirectory()) {
            File temp = new File(output + File.separator + "pebblegeo_temp" + File.separator);
            if (!temp.exists()) {
                // mkdir creates only the last folder level, which is enough here because the
                // output folder already exists.
                temp.mkdir();
            }
            // Supplementary naming depends on the template path containing SUPPLEMENTARY in upper
            // case; photo naming applies whenever a photo list is given.
            if (templatePath.contains("SUPPLEMENTARY")) {
                svgPath = output + File.separator + "pebblegeo_temp" + File.separator + sanitizeFileName(borehole.getLocationID()) + "_SUPPLEMENTARY.svg." + pageNumber + ".svg";
                pdfPath = output + File.separator + sanitizeFileName(borehole.getLocationID()) + ".pdf.SUPPLEMENTARY." + pageNumber + ".pdf";
            } else if (photos != null) {
                svgPath = output + File.separator + "pebblegeo_temp" + File.separator + sanitizeFileName(borehole.getLocationID()) + "_PHOTO.svg." + pageNumber + ".svg";
                pdfPath = output + File.separator + sanitizeFileName(borehole.getLocationID()) + ".pdf.PHOTO." + pageNumber + ".pdf";
            } else {
                svgPath = output + File.separator + "pebblegeo_temp" + File.separator + sanitizeFileName(borehole.getLocationID()) + ".svg." + pageNumber + ".svg";
                pdfPath = output + File.separator + sanitizeFileName(borehole.getLocationID()) + ".pdf." + pageNumber + ".pdf";
            }
        } else {
            // Without a folder, page files sit beside the requested file name. For example, an
            // output of report becomes report.pdf.2.svg and report.pdf.2.pdf for log page 2, or
            // report.pdf.PHOTO.0.pdf for the first photo page.
            if (!output.toLowerCase().endsWith(".pdf")) {
                output = output + ".pdf";
            }
            String kind = templatePath.contains("SUPPLEMENTARY") ? ".SUPPLEMENTARY." : (photos != null ? ".PHOTO." : ".");
            svgPath = output + kind + pageNumber + ".svg";
            pdfPath = output + kind + pageNumber + ".pdf";
        }
        StringBuffer svg = renderTemplate(borehole, templatePath, publish, photos);
        // The whole page is built in memory before the file is opened, so a rendering failure
        // leaves no partial SVG.
        FileWriter fl = new FileWriter(svgPath);
        BufferedWriter bw = new BufferedWriter(fl);
        bw.write(svg.toString());
        bw.flush();
        bw.close();
        fl.close();
        File pdf = null;
        try {
            ReportDocument.convertSvgToPdf(svgPath, pdfPath);
            pdf = new File(pdfPath);
            // The SVG is deleted only after a successful conversion.
            new File(svgPath).delete();
        } catch (Exception t) {
            t.printStackTrace();
        }
        return pdf;
    }

    /**
     * Turns one supplementarydataquery tag into supplementary sections. Splitting the tag on
     * double quotes puts its first four quoted values in the odd tokens: a title, a table name, a
     * comma list of column names and a matching comma list of captions. Example: values Samples,
     * SAMP, SAMP_TOP,SAMP_TYPE and Top,Type give a section titled Samples whose Top and Type
     * columns show those two fields. Rows are those whose id column equals the location id, and
     * blank rows are dropped. The return value is always empty.
     */
    private String addTableRows(String line, Borehole borehole, String idColumn) {
        if (line == null || borehole == null) {
            return "";
        }
        String[] parts = line.split("\"");
        if (parts.length < 8) {
            return "";
        }
        String styleKey = parts[1].trim();
        String tname = parts[3].trim();
        String cols = parts[5].trim();
        String query = parts[7].trim();
        String[] sColumns = cols.split(",");
        String[] sQueries = query.split(",");
        // Columns and captions must pair one to one; a count mismatch drops the whole query.
        if (sColumns.length != sQueries.length) {
            return "";
        }
        List columns = new ArrayList();
        for (String col : sColumns) {
            columns.add(col.trim());
        }
        List queries = new ArrayList();
        for (String q : sQueries) {
            queries.add(q.trim());
        }
        Table table = dataset.getTableManager().getTable(tname);
        if (table == null) {
            return "";
        }
        AuxiliaryAttributes filters = new AuxiliaryAttributes();
        filters.setAttributeValue(idColumn, borehole.getLocationID());
        List rows = TableQueryUtilities.getRowsByFilter(table, filters, columns);
        if (rows == null || rows.size() <= 0) {
            return "";
        }
        List cleanedRows = new ArrayList();
        for (Object o : rows) {
            Row row = (Row) o;
            if (BoreholeReports.isEmptyRow(row)) {
                continue;
            }
            cleanedRows.add(row);
        }
        // BoreholeReport fields are reused for table data: notes hold the rows, intervals the
        // column names, samples the captions, footer the title text, and subtitle the table name
        // that later identifies the section.
        BoreholeReport section = new BoreholeReport();
        section.setNotes(cleanedRows);
        section.setTitle(borehole.getLocationID());
        section.setIntervals(columns);
        section.setSamples(queries);
        section.setFooter(styleKey);
        section.setSubtitle(tname);
        // Large tables become several sections so that each one fits on a single supplementary
        // page.
        List sections = splitSection(section);
        for (Object sec : sections) {
            BoreholeReport s = (BoreholeReport) sec;
            pageBlocks.addItem(s);
        }
        return "";
    }

    /**
     * Splits a section into chunks of 48 rows. Example: 100 rows give ceil(100/48) = 3 sections of
     * 48, 48 and 4 rows, with subtitles SAMP0, SAMP1 and SAMP2 so that printedHeaderIds tracks
     * each one separately; titles after the first end in (continued). A section of 48 rows or
     * fewer is returned unchanged with its plain subtitle.
     */
    private static List splitSection(BoreholeReport source) {
        List sections = new ArrayList();
        if (source.getNoteCount() > 48) {
            int pages = (int) Math.ceil((double) source.getNoteCount() / 48.0);
            for (int p = 0; p < pages; p++) {
                BoreholeReport section = new BoreholeReport();
                section.setTitle(source.getTitle());
                section.setIntervals(source.getIntervals());
                section.setSamples(source.getSamples());
                section.setSubtitle(source.getSubtitle() + p);
                String footer = source.getFooter();
                if (p > 0) {
                    footer = footer + " (continued)";
                }
                section.setFooter(footer);
                // Chunks are subList views of the source row list, not copies.
                List sub = source.getNotes().subList(p * 48, Math.min((p + 1) * 48, source.getNotes().size()));
                section.setNotes(sub);
                sections.add(section);
            }
        } else {
            sections.add(source);
        }
        return sections;
    }

    /**
     * Replaces forward and back slashes so a location id such as BH/01 cannot add folder levels to
     * a file name; no other characters are changed.
     */
    private static String sanitizeFileName(String name) {
        String clean = name.replace("/", "_");
        clean = clean.replace("\\", "_");
        return clean;
    }

    /**
     * Draws one hole information line for each EXPLORATORY_HOLE_INFO interval at the position of a
     * pebbledpinfo tag. The first four quoted values of the tag are read as x, y, width and height
     * in template units, and only x and y are used. Each line shows the depth range in bold, the
     * hole type, the excavation method truncated to fit, and the log value right-aligned.
     */
    private StringBuffer renderIntervalLabels(String svg, Borehole borehole) {
        StringBuffer items = new StringBuffer();
        if (svg == null || borehole == null) {
            return items;
        }
        if (svg.trim().length() == 0) {
            return items;
        }
        String font6point1 = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:normal;"
                + "font-stretch:normal;"
                + "font-size:" + fontSizeFor(5) + "px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String font6point1bold = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:bold;"
                + "font-stretch:normal;"
                + "font-size:" + fontSizeFor(5) + "px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String[] tokens = svg.split("\"");
        if (tokens.length < 7) {
            return items;
        }
        String sx = tokens[1];
        String sy = tokens[3];
        String sw = tokens[5];
        String sh = tokens[7];
        double xPosition = (Double.valueOf(sx)).doubleValue();
        double yPosition = (Double.valueOf(sy)).doubleValue();
        double width = (Double.valueOf(sw)).doubleValue();
        double height = (Double.valueOf(sh)).doubleValue();
        // Column offsets below are added to the template x in pixels before converting to millimetres
        double xPositionMM = xPosition / 3.7795;
        yPosition = yPosition / 3.7795;
        BoreholeLog info = (BoreholeLog) logsByCode.get("EXPLORATORY_HOLE_INFO");
        if (info != null && info.hasMarkers() && info instanceof IntervalBasedBoreholeLog) {
            IntervalBasedBoreholeLog infoLog = (IntervalBasedBoreholeLog) info;
            double depthYOffset = yPosition;
            for (Object obj : infoLog.getMarkers()) {
                BoreholeInterval interval = (BoreholeInterval) obj;
                String depth = String.format("%.2f", interval.getTop()) + " - " + String.format("%.2f", interval.getBase()) + "m";
                double depthWidth = textWidthPoints(depth, 5);
                String depthElement = "<text " + font6point1bold + " x=\"" + xPositionMM + "\" y =\"" + depthYOffset + "\">" + depth + "</text>";
                items.append(depthElement);
                String htype = interval.getAttributeValue("HDPH_TYPE");
                // HDPH_ names are tried first, and HOLE_ names are used only when the HDPH_
                // attribute is absent; the same fallback applies to each field below.
                if (htype == null) {
                    htype = interval.getAttributeValue("HOLE_TYPE");
                }
                // Example: x = 40 gives a type column at (40 + 50) / 3.7795 ≈ 23.81 mm. typeRight
                // stays -1 when there is no type, which lets the max below fall back to the
                // excavation column.
                double typeLeft = xPosition + 45 + 5;
                double typeRight = -1;
                if (htype != null) {
                    typeLeft = xPosition + 45 + 5;
                    typeLeft = typeLeft / 3.7795;
                    htype = escapeXml(htype).trim();
                    String typeElement = "<text " + font6point1 + " x=\"" + typeLeft + "\" y =\"" + depthYOffset + "\">" + htype + "</text>";
                    items.append(typeElement);
                    typeRight = typeLeft + (textWidthPoints(htype, 5) / 3.7795);
                }
                String exc = interval.getAttributeValue("HDPH_EXC");
                if (exc == null) {
                    exc = interval.getAttributeValue("HOLE_EXC");
                }
                if (exc != null) {
                    typeLeft = xPosition + 45 + 21;
                    typeLeft = typeLeft / 3.7795;
                    // The excavation text starts at (x + 66) / 3.7795 mm or 1 mm past the end of
                    // the type text, whichever is further right, so a long type cannot overlap it;
                    // with a short type, x = 40 gives about 28.05 mm.
                    typeLeft = Math.max(typeRight + 1, typeLeft);
                    // The excavation text may run to 190 mm. The remaining millimetres are turned
                    // back into measuring units for truncateToWidth; for example, a start at 28.05
                    // mm leaves 161.95 × 3.7795 ≈ 612 units.
                    double typeWidth = 190 - typeLeft;
                    exc = truncateToWidth(exc, typeWidth * 3.7795, 5);
                    exc = escapeXml(exc).trim();
                    String excElement = "<text " + font6point1 + " x=\"" + typeLeft + "\" y =\"" + depthYOffset + "\">" + exc + "</text>";
                    items.append(excElement);
                }
                double logLeft = 750;
                String logval = interval.getAttributeValue("HDPH_LOG");
                if (logval == null) {
                    logval = interval.getAttributeValue("HOLE_LOG");
                }
                if (logval != null) {
                    // The log value is right-aligned on 750 template units: its measured width is
                    // subtracted before converting to millimetres.
                    logLeft -= textWidthPoints(logval, 5);
                    logLeft = logLeft / 3.7795;
                    logval = escapeXml(logval).trim();
                    String logElement = "<text " + font6point1 + " x=\"" + logLeft + "\" y =\"" + depthYOffset + "\">" + logval + "</text>";
                    items.append(logElement);
                }
                // Each interval moves down 1.25 line heights, where a line height is the 6-point
                // font height divided by PIXELS_PER_MM.
                depthYOffset = depthYOffset + (fontHeight() / PIXELS_PER_MM) * 1.25;
            }
        }
        return items;
    }

    /**
     * Extended form of renderIntervalLabels used for pebbledimtypeplant tags. After the same
     * depth, type, excavation and log line, each interval may add a stability line, an inclination
     * and orientation line and a pit sketch. The next interval starts 1.25 line heights below
     * whatever was drawn last, so rows vary in height with the data present.
     */
    private StringBuffer renderHoleDetails(String svg, Borehole borehole) {
        StringBuffer items = new StringBuffer();
        if (svg == null || borehole == null) {
            return items;
        }
        if (svg.trim().length() == 0) {
            return items;
        }
        String font6point1 = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:normal;"
                + "font-stretch:normal;"
                + "font-size:" + fontSizeFor(5) + "px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String font6point1italic = "style=\""
                + "font-style:italic;"
                + "font-variant:normal;"
                + "font-weight:normal;"
                + "font-stretch:normal;"
                + "font-size:" + fontSizeFor(5) + "px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String font6point1bold = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:bold;"
                + "font-stretch:normal;"
                + "font-size:" + fontSizeFor(5) + "px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String[] tokens = svg.split("\"");
        if (tokens.length < 7) {
            return items;
        }
        String sx = tokens[1];
        String sy = tokens[3];
        String sw = tokens[5];
        String sh = tokens[7];
        double xPosition = (Double.valueOf(sx)).doubleValue();
        double yPosition = (Double.valueOf(sy)).doubleValue();
        double width = (Double.valueOf(sw)).doubleValue();
        double height = (Double.valueOf(sh)).doubleValue();
        // Column offsets below are added to the template x in pixels before converting to millimetres
        double xPositionMM = xPosition / 3.7795;
        yPosition = yPosition / 3.7795;
        BoreholeLog info = (BoreholeLog) logsByCode.get("EXPLORATORY_HOLE_INFO");
        BoreholeLog orientationInfo = (BoreholeLog) logsByCode.get("EXPLORATORY_HOLE_ORIENTATION_INCLINATION");
        if (info != null && info.hasMarkers() && info instanceof IntervalBasedBoreholeLog) {
            IntervalBasedBoreholeLog infoLog = (IntervalBasedBoreholeLog) info;
            double depthYOffset = yPosition;
            for (Object obj : infoLog.getMarkers()) {
                BoreholeInterval interval = (BoreholeInterval) obj;
                // currentYOffsetMM moves down within one interval, while depthYOffset holds where
                // the next interval begins.
                double currentYOffsetMM = depthYOffset;
                String depth = String.format("%.2f", interval.getTop()) + " - " + String.format("%.2f", interval.getBase()) + "m";
                double depthWidth = textWidthPoints(depth, 5);
                String depthElement = "<text " + font6point1bold + " x=\"" + xPositionMM + "\" y =\"" + currentYOffsetMM + "\">" + depth + "</text>";
                items.append(depthElement);
                String htype = interval.getAttributeValue("HDPH_TYPE");
                if (htype == null) {
                    htype = interval.getAttributeValue("HOLE_TYPE");
                }
                double typeLeft = xPosition + 45 + 5;
                double typeRight = -1;
                if (htype != null) {
                    typeLeft = xPosition + 45 + 5;
                    typeLeft = typeLeft / 3.7795;
                    htype = escapeXml(htype).trim();
                    String typeElement = "<text " + font6point1 + " x=\"" + typeLeft + "\" y =\"" + currentYOffsetMM + "\">" + htype + "</text>";
                    items.append(typeElement);
                    typeRight = typeLeft + (textWidthPoints(htype, 5) / 3.7795);
                }
                String exc = interval.getAttributeValue("HDPH_EXC");
                if (exc == null) {
                    exc = interval.getAttributeValue("HOLE_EXC");
                }
                if (exc != null) {
                    typeLeft = xPosition + 45 + 21;
                    typeLeft = typeLeft / 3.7795;
                    typeLeft = Math.max(typeRight + 1, typeLeft);
                    double typeWidth = 190 - typeLeft;
                    exc = truncateToWidth(exc, typeWidth * 3.7795, 5);
                    exc = escapeXml(exc).trim();
                    String excElement = "<text " + font6point1 + " x=\"" + typeLeft + "\" y =\"" + currentYOffsetMM + "\">" + exc + "</text>";
                    items.append(excElement);
                }
                double logLeft = 750;
                String logval = interval.getAttributeValue("HDPH_LOG");
                if (logval == null) {
                    logval = interval.getAttributeValue("HOLE_LOG");
                }
                if (logval != null) {
                    logLeft -= textWidthPoints(logval, 5);
                    logLeft = logLeft / 3.7795;
                    logval = escapeXml(logval).trim();
                    String logElement = "<text " + font6point1 + " x=\"" + logLeft + "\" y =\"" + currentYOffsetMM + "\">" + logval + "</text>";
                    items.append(logElement);
                }
                String stab = interval.getAttributeValue("HDPH_STAB");
                if (stab == null) {
                    stab = interval.getAttributeValue("HOLE_STAB");
                }
                if (stab != null) {
                    // The stability text sits one line below the main line, at a fixed x of 146
                    // mm.
                    currentYOffsetMM = currentYOffsetMM + 1 * (fontHeight() / PIXELS_PER_MM);
                    stab = escapeXml(stab).trim();
                    String stabElement = "<text " + font6point1 + " x=\"146.0\" y =\"" + currentYOffsetMM + "\">" + stab + "</text>";
                    items.append(stabElement);
                }
                BoreholeMarker orientation = null;
                if (orientationInfo != null && orientationInfo.hasMarkers()) {
                    // The orientation row is matched by exact equality of top depth. When several
                    // rows match, the last one wins, and with no match nothing is drawn.
                    for (Object o : orientationInfo.getMarkers()) {
                        if (o instanceof BoreholeInterval) {
                            BoreholeInterval interval2 = (BoreholeInterval) o;
                            if (interval2.getTop() == interval.getTop()) {
                                orientation = interval2;
                            }
                        }
                    }
                    if (orientation != null) {
                        String incl = orientation.getAttributeValue("HORN_INCL");
                        String orient = orientation.getAttributeValue("HORN_ORNT");
                        String text = "";
                        // The degree sign is written as the &#176; entity after the escaped value,
                        // so ampersands in the value are escaped but the entity is not.
                        if (incl != null) {
                            incl = escapeXml(incl).trim();
                            text += "<tspan font-weight=\"bold\">Inclination:</tspan> "
                                    + incl
                                    + "&#176;   ";
                        }
                        if (orient != null) {
                            orient = escapeXml(orient).trim();
                            text += "<tspan font-weight=\"bold\">Orientation:</tspan> "
                                    + orient
                                    + "&#176;";
                        }
                        // An orientation line is added only when at least one of the two angles is
                        // present.
                        if (text.trim().length() > 0) {
                            currentYOffsetMM = currentYOffsetMM + (fontHeight() / PIXELS_PER_MM);
                            String orientElement = "<text " + font6point1 + " x=\"146.0\" y =\"" + currentYOffsetMM + "\">" + text + "</text>";
                            items.append(orientElement);
                        }
                    }
                }
                String pitL = interval.getAttributeValue("HDPH_DIML");
                if (pitL == null) {
                    pitL = interval.getAttributeValue("HOLE_DIML");
                }
                String pitW = interval.getAttributeValue("HDPH_DIMW");
                if (pitW == null) {
                    pitW = interval.getAttributeValue("HOLE_DIMW");
                }
                // A pit sketch needs both a length and a width; if either is missing or blank,
                // nothing is drawn.
                if (pitL != null && pitL.trim().length() > 0) {
                    if (pitW != null && pitW.trim().length() > 0) {
                        double pitX = xPosition + 5;
                        double pitY = currentYOffsetMM + (fontHeight() / PIXELS_PER_MM);
                        // Example: x = 40 puts the length text at (40 + 5 + 5) / 3.7795 ≈ 13.23
                        // mm, half a millimetre below the next line. A 10 × 5 mm box follows 1 mm
                        // lower at x = 146, and the width text sits 11 mm to the right of the
                        // length text.
                        double lengthTextLeftMM = (pitX + 5) / 3.7795;
                        String text = "L = " + escapeXml(pitL).trim() + "m";
                        String textEcml = "<text " + font6point1italic + " x=\"" + lengthTextLeftMM + "\" y =\"" + (pitY + 0.5) + "\">" + text + "</text>";
                        items.append(textEcml);
                        pitY = pitY + 1;
                        String pitElement = "<rect style=\"fill:none;stroke:#000000;stroke-width:0.132292;stroke-dasharray:none;stroke-opacity:1\" width=\"10.0\" height=\"5.0\" x=\"146.00\" y=\"" + pitY + "\" />";
                        items.append(pitElement);
                        double pitWidthTextLeftMM = lengthTextLeftMM + 10 + 1;
                        text = "W = " + escapeXml(pitW).trim() + "m";
                        textEcml = "<text " + font6point1italic + " x=\"" + pitWidthTextLeftMM + "\" y =\"" + (pitY + 2.5 + (fontHeight() / PIXELS_PER_MM) * 0.25) + "\">" + text + "</text>";
                        items.append(textEcml);
                        // The next content starts below the 5 mm box.
                        currentYOffsetMM = pitY + 5;
                    }
                }
                currentYOffsetMM = currentYOffsetMM + (fontHeight() / PIXELS_PER_MM) * 1.25;
                depthYOffset = currentYOffsetMM;
            }
        }
        return items;
    }

    /**
     * Maps a point size to SVG font-size text: 6 gives 2.46944 and any other size gives 1.76389.
     * Every call in this file passes 5 and so gets 1.76389.
     */
    private static String fontSizeFor(int size) {
        if (size == 6) {
            return "2.46944";
        }
        if (size == 6) {
            return "2.11667";
        }
        return "1.76389";
    }

    /**
     * Runs one pebbledataquery tag. Splitting on double quotes gives its first three quoted
     * values: a style key that selects how the data is loaded and where it is stored, a table id,
     * and a comma list of attribute names. SAMPLES and TESTS fill the depth-keyed maps, HOLE
     * information becomes a one-interval log, and any other key loads an interval log into
     * logsByCode. Most branches raise maxDepthMetres from what they loaded.
     */
    private void handleDataQuery(String line, Borehole borehole) {
        if (line == null || !line.startsWith("<pebbledataquery")) {
            return;
        }
        String[] tokens = line.split("\"");
        // Fewer than six tokens means fewer than three quoted values, so the tag is ignored.
        if (tokens.length < 6) {
            return;
        }
        String styleKey = tokens[1].trim();
        String tableId = tokens[3].trim();
        String attrString = tokens[5].trim();
        String[] attrList = attrString.split(",");
        Set attributeSet = new HashSet();
        for (String attribute : attrList) {
            attributeSet.add(attribute.trim());
        }
        if (styleKey.equalsIgnoreCase("SAMPLES")) {
            // Only the last query of each kind is kept. A null or empty result is still stored,
            // and the depth does not change.
            sampleMarkers = BoreholeReports.getSampleIntervals(dataset, borehole.getLocationID(), tableId, attributeSet);
            if (sampleMarkers == null || sampleMarkers.isEmpty()) {
                return;
            }
            for (Object key : sampleMarkers.keySet()) {
                updateMaxDepth(((Double) key).doubleValue());
            }
            return;
        }
        if (styleKey.equalsIgnoreCase("TESTS")) {
            testMarkers = BoreholeReports.getTestResults(dataset, borehole.getLocationID(), attributeSet);
            if (testMarkers == null || testMarkers.isEmpty()) {
                return;
            }
            for (Object key : testMarkers.keySet()) {
                updateMaxDepth(((Double) key).doubleValue());
            }
            return;
        }
        // HOLE information is built by hand as a single interval starting at 0 m. Its base is
        // HOLE_FDEP when that parses as a number and 1 m otherwise, and every other returned field
        // becomes an attribute, with null turned into an empty string. Example: HOLE_FDEP 12.5
        // gives an interval from 0 to 12.5 and raises the maximum depth to 12.5.
        if ((styleKey.equalsIgnoreCase("EXPLORATORY_HOLE_INFO")) && tableId.equalsIgnoreCase("HOLE")) {
            HashMap infoMap = BoreholeReports.getLocationValues(dataset, borehole.getLocationID(), tableId, attributeSet);
            if (infoMap == null) {
                return;
            }
            IntervalBasedBoreholeLog infoLog = new IntervalBasedBoreholeLog();
            BoreholeInterval interval = new BoreholeInterval();
            infoLog.addMarker(interval);
            interval.setTop(0);
            interval.setBase(1);
            for (Object keyObj : infoMap.keySet()) {
                String key = (String) keyObj;
                if (key.equalsIgnoreCase("HOLE_FDEP")) {
                    String value = (String) infoMap.get("HOLE_FDEP");
                    if (value != null) {
                        try {
                            interval.setBase(Double.parseDouble(value));
                        } catch (Exception e) {
                        }
                    }
                    continue;
                }
                String value = (String) infoMap.get(key);
                if (value == null) {
                    value = "";
                }
                interval.setAttributeValue(key, value);
            }
            BoreholeReports.replaceNonAsciiCharacters(infoLog, attributeSet);
            logsByCode.put(styleKey, infoLog);
            updateMaxDepth(infoLog.getMaximumDepth());
            return;
        }
        // For probe and fracture data, the table columns are given the aliases DEPTH, FROM and TO
        // before the generic interval query below runs. The aliases are set on the Column objects
        // of the dataset's own table.
        if (styleKey.equalsIgnoreCase("DPRB")) {
            Table table = dataset.getTableManager().getTable("DPRB");
            if (table != null) {
                if (table.getColumnByName("DPRB_DPTH") != null) {
                    Column c = table.getColumnByName("DPRB_DPTH");
                    c.setAlias("DEPTH");
                }
            }
        }
        if (styleKey.equalsIgnoreCase("FRACTURE_SPACING")) {
            Table table = dataset.getTableManager().getTable("FRAC");
            if (table != null) {
                if (table.getColumnByName("FRAC_FROM") != null) {
                    Column c = table.getColumnByName("FRAC_FROM");
                    c.setAlias("FROM");
                    // FRAC_TO is looked up only when FRAC_FROM exists.
                    c = table.getColumnByName("FRAC_TO");
                    c.setAlias("TO");
                }
            }
        }
        // All other keys, and the two above after aliasing, load an interval log; a null log
        // stores nothing.
        BoreholeLog log = BoreholeReports.getIntervalLog(dataset, borehole.getLocationID(), tableId, attributeSet);
        if (log == null) {
            return;
        }
        BoreholeReports.replaceNonAsciiCharacters(log, attributeSet);
        logsByCode.put(styleKey, log);
        // EXPLORATORY_HOLE_INFO read from any table other than HOLE arrives here and is stored
        // without changing the maximum depth.
        if (!styleKey.equalsIgnoreCase("EXPLORATORY_HOLE_INFO")) {
            updateMaxDepth(log.getMaximumDepth());
        }
        // Water strikes also extend the depth range to their WSTD_POST values; values that do not
        // parse are printed on the console and skipped.
        if (styleKey.equalsIgnoreCase("WATER")) {
            if (log.hasMarkers()) {
                for (Object marker : log.getMarkers()) {
                    String post = ((BoreholeMarker) marker).getAttributeValue("WSTD_POST");
                    if (post != null) {
                        try {
                            updateMaxDepth(Double.valueOf(post).doubleValue());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * It only ever raises the value, so the order of queries does not matter.
     */
    private void updateMaxDepth(double value) {
        maxDepthMetres = Math.max(maxDepthMetres, value);
    }

    /**
     * Tiles two text lines alternately over a page area of 210 by 297 units, rotated 45 degrees.
     * There are 8 columns 25 apart starting at x = 10 and 20 rows 15 apart starting at y = 5,
     * which makes 160 texts. The alternation carries across rows, and with 8 texts per row every
     * row starts with the first line.
     */
    static StringBuffer renderWatermark() {
        String line1 = "Not for commercial use";
        String line2 = "Stonebridge Trial";
        String current = line1;
        String style = "style=\""
                + "fill-opacity:0.5;"
                + "fill:#dbc4d2;"
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:normal;"
                + "font-stretch:normal;"
                + "font-size:3px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        StringBuffer svg = new StringBuffer();
        double x = 10;
        double y = 5;
        boolean flip = true;
        while (y < 297) {
            while (x < 210) {
                String line = "<text transform=\"translate(" + x + "," + y + ") rotate(45)\" " + style + " >" + current + "</text>";
                svg.append(line + LINE_SEPARATOR);
                x = x + 25;
                if (flip) {
                    current = line2;
                    flip = false;
                } else {
                    current = line1;
                    flip = true;
                }
            }
            y = y + 15;
            x = 10;
        }
        return svg;
    }

    /**
     * Fill-only rectangle at full opacity with no outline.
     */
    protected static String rectangleSvg(double px, double py, double width, double height, Color fill, String pattern) {
        return rectangleSvg(px, py, width, height, fill, null, pattern, 1D);
    }

    /**
     * Draws a filled rectangle, then any named fill pattern over it, then an optional outline 0.1
     * wide on top. A null fill becomes white, and alpha is clamped to the range 0 to 1, so 1.5
     * becomes 1. Coordinates are written with px units.
     */
    protected static String rectangleSvg(double px, double py, double width, double height, Color fill, Color outline, String pattern, double alpha) {
        if (fill == null) {
            fill = Color.WHITE;
        }
        if (alpha < 0) {
            alpha = 0D;
        } else if (alpha > 1) {
            alpha = 1D;
        }
        String svg = "<rect x=\"" + px + "px\" y=\"" + py + "px\" width=\"" + width + "px\" height=\"" + height + "px\" style=\"opacity:" + alpha + ";fill: rgb(" + fill.getRed() + "," + fill.getGreen() + "," + fill.getBlue() + ");\"/>";
        if (PatternLibrary.hasPattern(pattern)) {
            PatternTile filler = PatternLibrary.getPattern(pattern);
            if (filler != null) {
                svg = svg + filler.render(px, py, width, height);
            }
        }
        if (outline != null) {
            svg = svg + "<rect x=\"" + px + "px\" y=\"" + py + "px\" width=\"" + width + "px\" height=\"" + height + "px\" style=\"stroke: rgb(" + outline.getRed() + "," + outline.getGreen() + "," + outline.getBlue() + "); stroke-width: 0.1; fill: none;\"/>";
        }
        return svg;
    }

    public final String resolveTemplateToken(Borehole borehole, String line) {
        if (line.contains("@AGS.")) {
            int begin = line.indexOf("@AGS");
            int end = line.indexOf("@", begin + 1);
            // Example: a line holding @AGS.PROJ.PROJ_NAME@ yields the token AGS.PROJ.PROJ_NAME,
            // which is looked up as group PROJ and key PROJ_NAME.
            String token = line.substring(begin + 1, end);
            String value = lookupAgsValue(borehole, token);
            String sValue = escapeXml(value);
            // Type names longer than 17 characters keep their first 16 and gain two dots, so CABLE
            // PERCUSSION BOREHOLE becomes CABLE PERCUSSION followed by two dots.
            if ((token.equalsIgnoreCase("AGS.LOCA.LOCA_TYPE") || token.equalsIgnoreCase("AGS.HOLE.HOLE_TYPE")) && sValue.length() > 17) {
                sValue = sValue.substring(0, 16) + "..";
            }
            // Project fields are cut to a measured width of 175 units, or 230 for the client,
            // measured by textWidthPoints at size 5, with no ellipsis added.
            if (token.equalsIgnoreCase("AGS.PROJ.PROJ_NAME")) {
                sValue = truncateToWidth(sValue, 175, 5);
            }
            if (token.equalsIgnoreCase("AGS.PROJ.PROJ_CLNT")) {
                sValue = truncateToWidth(sValue, 230, 5);
            }
            if (token.equalsIgnoreCase("AGS.PROJ.PROJ_CONT")) {
                sValue = truncateToWidth(sValue, 175, 5);
            }
            if (token.equalsIgnoreCase("AGS.PROJ.PROJ_ENG")) {
                sValue = truncateToWidth(sValue, 175, 5);
            }
            line = line.replace("@" + token + "@", sValue);
        } else if (line.contains("@PEB.PAGE_NUM@")) {
            line = line.replace("@PEB.PAGE_NUM@", pageNumber + "");
            line = line.replace("@PEB.PAGES@", pageCount + "");
        } else if (line.contains("@PEB.SCALE@")) {
            // Example: 10 m per page gives 1:50, and 7.5 m gives 1:37 because the product is
            // truncated to an int.
            String scale = "1:" + (int) (pageDepthMetres * 5);
            line = line.replace("@PEB.SCALE@", scale);
        }
        return line;
    }

    /**
     * Splits GROUP and KEY out of a token of the form PREFIX.GROUP.KEY, keeping everything after
     * the second dot whole, so AGS.LOCA.LOCA_GL gives group LOCA and key LOCA_GL. A missing value
     * becomes an empty string before formatting.
     */
    private String lookupAgsValue(Borehole borehole, String token) {
        int startIndex = token.indexOf(".");
        int nextIndex = token.indexOf(".", startIndex + 1);
        String group = token.substring(startIndex + 1, nextIndex);
        String key = token.substring(nextIndex + 1, token.length());
        String value = BoreholeReports.getFirstValue(dataset, borehole, group, key);
        if (value == null) {
            value = "";
        }
        return formatValue(key, value);
    }

    /**
     * Ground level and the two coordinate keys are shown with two decimals, so 123.456 becomes
     * 123.46. Values below -9.999999E6, or values that do not parse, become empty, and other keys
     * pass through unchanged.
     */
    private static String formatValue(String key, String value) {
        if (key.equalsIgnoreCase("LOCA_GL") || key.equalsIgnoreCase("LOCA_NATE") || key.equalsIgnoreCase("LOCA_NATN")) {
            try {
                double dval = Double.valueOf(value).doubleValue();
                if (dval < -9.999999E6) {
                    return "";
                }
                return String.format("%.2f", dval);
            } catch (Exception e) {
                return "";
            }
        }
        return value;
    }

    /**
     * Scales the AWT pixel width of Arial at the given size by 1.38095. Callers compare the result
     * with widths in template units, and textWidthMm divides it by PIXELS_PER_MM to get
     * millimetres.
     */
    public static double textWidthPoints(String text, int pointSize) {
        double w = measureTextWidth(text, pointSize);
        return w * 1.38095;
    }

    public static double textWidthMm(String text, int pointSize) {
        double pt = textWidthPoints(text, pointSize);
        return pt / PIXELS_PER_MM;
    }

    /**
     * Measures with the shared static graphics and restores its previous font afterwards. Null
     * text measures 0, and a size of 0 or less is treated as 1.
     */
    private static double measureTextWidth(String text, int pointSize) {
        if (text == null) {
            return 0D;
        }
        if (measureImage == null || measureGraphics == null) {
            measureImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            measureGraphics = measureImage.createGraphics();
        }
        if (pointSize <= 0) {
            pointSize = 1;
        }
        Font old = measureGraphics.getFont();
        Font test = new Font("Arial", Font.PLAIN, pointSize);
        measureGraphics.setFont(test);
        FontMetrics metrics = measureGraphics.getFontMetrics();
        double width = metrics.stringWidth(text);
        measureGraphics.setFont(old);
        return width;
    }

    /**
     * Returns the line height of 6-point Arial in AWT pixels; every line spacing in this file
     * divides it by PIXELS_PER_MM. The font set here is left on the shared graphics, and
     * measureTextWidth restores it after its own measurements.
     */
    public static double fontHeight() {
        if (measureImage == null || measureGraphics == null) {
            measureImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            measureGraphics = measureImage.createGraphics();
        }
        Font test = new Font("Arial", Font.PLAIN, 6);
        measureGraphics.setFont(test);
        FontMetrics metrics = measureGraphics.getFontMetrics();
        return metrics.getHeight();
    }

    /**
     * Wraps text into SVG text lines. widthMM is compared with textWidthPoints results, so it is
     * in template units, and maxHeightMM is divided by 3.7795 like other template sizes, while the
     * x and y positions are already in millimetres. Words are added greedily while the measured
     * line stays within the width, and the first baseline is one line height below y. The final y
     * is stored in height, and when overflowText is given, the lines that did not fit are written
     * into it.
     */
    public static String wrapTextSvg(String text, String style, String style0, double widthMM, double xPositionMM, double yPositionMM, ValueHolder height, double maxHeightMM, boolean appendDotDotDot, StringBuffer overflowText, int pointSize, boolean useTextLength) {
        String svg = "";
        if (text == null || text.trim().length() <= 0) return svg;
        // textLength is the box width in millimetres and is used to stretch letter spacing so that
        // lines fill the box.
        double textLengthMM = widthMM / 3.7795;
        double xpos = xPositionMM;
        // A maxHeightMM of -1 or less turns off both the height limit and the ellipsis.
        double maxY = yPositionMM + (maxHeightMM / 3.7795);
        String[] bits = text.split(" ");
        List pieces = new ArrayList();
        String current = "";
        for (String bit : bits) {
            // The first word of a line is always accepted, so a word wider than the box still gets
            // a line of its own.
            if (current.length() == 0) {
                current += bit + " ";
            } else {
                String test = current + bit;
                double thisWidth = textWidthPoints(test, pointSize);
                if (thisWidth > widthMM) {
                    pieces.add(current.trim());
                    current = bit + " ";
                } else {
                    // A --CR-- word forces a break after it. When the line is already too full,
                    // the marker starts the next line instead, and the rendering loop below
                    // handles that case.
                    if (bit.equalsIgnoreCase("--CR--")) {
                        pieces.add((current + bit).trim());
                        current = "";
                    } else {
                        current += bit + " ";
                    }
                }
            }
        }
        // The last partial line is always added, even when it is empty.
        pieces.add(current.trim());
        double ypos = yPositionMM + (fontHeight() / PIXELS_PER_MM);
        int overflow = -1;
        int count = 1;
        for (Object o : pieces) {
            String s = (String) o;
            double carriageReturnYPos = 0;
            // A piece starting with the marker drops its first 7 characters (the marker and a
            // space), adds 1.5 mm of space and switches to style0 for the rest of the text.
            if (s.startsWith("--CR--")) {
                s = s.substring(7);
                ypos = ypos + 1.5;
                style = style0;
            }
            // A piece ending with the marker is drawn without it, and the 1.5 mm gap and the style
            // switch apply after this line.
            if (s.endsWith("--CR--")) {
                svg += "<text " + style + " x=\"" + xpos + "\" y =\"" + ypos + "\">" + s.substring(0, s.length() - 6) + "</text>";
                svg += LINE_SEPARATOR;
                carriageReturnYPos = 1.5;
            } else if (pieces.size() > 1) {
                // Only lines that are not the last of multi-line text get textLength, so the final
                // line keeps natural spacing while the others are stretched to the box width.
                if (count < pieces.size()) {
                    if (appendDotDotDot) {
                        if (maxHeightMM > -1) {
                            double testYPos = ypos + carriageReturnYPos + (fontHeight() / PIXELS_PER_MM);
                            if (testYPos > maxY) {
                                // If the next line would pass the limit, this line loses its last
                                // character and gains a space and three dots to show that the text
                                // was cut.
                                s = s.substring(0, Math.max(s.length() - 5, s.length() - 1)) + " ...";
                            }
                        }
                    }
                    String extra = "";
                    if (useTextLength) {
                        extra = "textLength=\"" + textLengthMM + "\" lengthAdjust=\"spacing\"";
                    }
                    svg += "<text " + style + " x=\"" + xpos + "\" y =\"" + ypos + "\" " + extra + ">" + s + "</text>";
                    svg += LINE_SEPARATOR;
                } else {
                    if (appendDotDotDot) {
                        if (maxHeightMM > -1) {
                            double testYPos = ypos + carriageReturnYPos + (fontHeight() / PIXELS_PER_MM);
                            if (testYPos > maxY) {
                                s = s.substring(0, Math.max(s.length() - 5, s.length() - 1)) + " ...";
                            }
                        }
                    }
                    svg += "<text " + style + " x=\"" + xpos + "\" y =\"" + ypos + "\">" + s + "</text>";
                    svg += LINE_SEPARATOR;
                }
            } else {
                if (appendDotDotDot) {
                    if (maxHeightMM > -1) {
                        double testYPos = ypos + carriageReturnYPos + (fontHeight() / PIXELS_PER_MM);
                        if (testYPos > maxY) {
                            s = s.substring(0, Math.max(s.length() - 5, s.length() - 1)) + " ...";
                        }
                    }
                }
                svg += "<text " + style + " x=\"" + xpos + "\" y =\"" + ypos + "\">" + s + "</text>";
                svg += LINE_SEPARATOR;
            }
            ypos = ypos + carriageReturnYPos + (fontHeight() / PIXELS_PER_MM);
            if (carriageReturnYPos > 0) {
                style = style0;
            }
            count++;
            // Drawing stops after the line whose next baseline passes the limit; overflow then
            // holds the number of lines drawn.
            if (maxHeightMM > -1) {
                if (ypos > maxY) {
                    overflow = count - 1;
                    break;
                }
            }
        }
        // The stored value is the y of the next baseline in millimetres, not a height.
        height.setValue(ypos);
        if (overflowText != null && overflow > 0) {
            overflowText.setLength(0);
            // Example: with five lines of which two were drawn, overflow is 2, and lines three to
            // five are joined with spaces into overflowText.
            count = 1;
            for (Object o : pieces) {
                String s = (String) o;
                if (count >= overflow + 1) {
                    overflowText.append(s + " ");
                }
                count++;
            }
            return svg;
        }
        return svg;
    }

    /**
     * One line height in millimetres.
     */
    public static double relativeLineHeight() {
        return fontHeight() / PIXELS_PER_MM;
    }

    /**
     * With no < or >, every & is escaped. If the text already holds a &#176; entity, only " & " is
     * escaped so the entity survives. Text containing < or > gets those and every & outside a
     * &#176; entity escaped.
     */
    public static String escapeXml(String str) {
        if (str == null) return "";
        String processed = str;
        if (!str.contains("<") && !processed.contains(">")) {
            if (processed.contains("&")) {
                if (processed.contains("&#176;")) {
                    // Example: Sand & gravel, 30&#176; becomes Sand &amp; gravel, 30&#176;.
                    processed = processed.replaceAll(" & ", " &amp; ");
                } else {
                    processed = processed.replaceAll("&", "&amp;");
                }
            }
        } else {
            processed = processed.replaceAll("&(?!#176;)", "&amp;");
            processed = processed.replaceAll("<", "&lt;");
            processed = processed.replaceAll(">", "&gt;");
        }
        return processed;
    }

    /**
     * Places the logo image at a logo tag. The first quoted value of the tag is skipped, and the
     * next four are read as x, y, width and height in template units and converted to millimetres.
     * The image source is the styleKey given to the constructor.
     */
    final StringBuffer renderLogo(String svg) {
        StringBuffer items = new StringBuffer();
        if (svg == null || svg.trim().length() == 0) {
            return items;
        }
        String[] tokens = svg.split("\"");
        if (tokens.length < 9) {
            return items;
        }
        String sx = tokens[3];
        String sy = tokens[5];
        String sw = tokens[7];
        String sh = tokens[9];
        double xPosition = (Double.valueOf(sx)).doubleValue();
        double yPosition = (Double.valueOf(sy)).doubleValue();
        double width = (Double.valueOf(sw)).doubleValue();
        double height = (Double.valueOf(sh)).doubleValue();
        xPosition = xPosition / 3.7795;
        yPosition = yPosition / 3.7795;
        width = width / 3.7795;
        height = height / 3.7795;
        items.append(BoreholeReports.buildImageSvg(xPosition, yPosition, width, height, styleKey));
        return items;
    }

    /**
     * Draws as many pending supplementary sections as fit in the box of a supplementaryinfo tag,
     * whose x, y, width and height are converted from template units to millimetres. Each section
     * gets a 5 mm grey title bar, a 4 mm caption row and 4 mm per data row, in fixed 28 mm columns
     * with the last column taking the remaining width. Drawn sections are recorded in
     * printedHeaderIds, so the next page continues after them.
     */
    private StringBuffer renderSupplementaryInfo(String svg) {
        StringBuffer items = new StringBuffer();
        if (svg == null || svg.trim().length() == 0) {
            return items;
        }
        if (pageBlocks == null || pageBlocks.isEmpty()) {
            return items;
        }
        String[] tokens = svg.split("\"");
        if (tokens.length < 7) {
            return items;
        }
        String sx = tokens[1];
        String sy = tokens[3];
        String sw = tokens[5];
        String sh = tokens[7];
        double xPosition = (Double.valueOf(sx)).doubleValue();
        double yPosition = (Double.valueOf(sy)).doubleValue();
        double width = (Double.valueOf(sw)).doubleValue();
        double height = (Double.valueOf(sh)).doubleValue();
        xPosition = xPosition / 3.7795;
        yPosition = yPosition / 3.7795;
        width = width / 3.7795;
        height = height / 3.7795;
        double columnWidth = 28.0;
        String font6point1 = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:normal;"
                + "font-stretch:normal;"
                + "font-size:2.11667px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String font6point1bold = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:bold;"
                + "font-stretch:normal;"
                + "font-size:2.11667px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        String font6point6bold = "style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:bold;"
                + "font-stretch:normal;"
                + "font-size:" + 3 + "px;"
                + "font-family:Arial, sans-serif;"
                + "\"";
        double currentYOffsetMM = 0;
        int count = 0;
        int rowHeight = 4;
        for (Object o : pageBlocks.getItems()) {
            BoreholeReport block = (BoreholeReport) o;
            if (printedHeaderIds.contains(block.getSubtitle())) {
                continue;
            }
            // Example: 10 rows need 8 + 40 = 48 mm, and a full 48-row chunk needs 200 mm. The
            // count > 0 test below lets the first section of a page be drawn even when it is
            // taller than the box, so each page records a section while an unprinted one remains.
            int newHeight = rowHeight * block.getNoteCount();
            double requiredHeight = 8 + newHeight;
            // A section that does not fit below an earlier one is moved whole to the next page,
            // and a "Continued on next page" note is drawn.
            if (count > 0 && (currentYOffsetMM + requiredHeight) > height) {
                String note = "<text style=\""
                        + "font-style:italic;"
                        + "font-variant:normal;"
                        + "font-weight:normal;"
                        + "font-stretch:normal;"
                        + "font-size:2.11667px;"
                        + "font-family:Arial, sans-serif;"
                        + "\"" + " x=\"175\" y =\"" + (yPosition + currentYOffsetMM + rowHeight) + "\">Continued on next page</text>";
                items.append(note + LINE_SEPARATOR);
                break;
            }
            printedHeaderIds.add(block.getSubtitle());
            String blockSvg = rectangleSvg(xPosition, yPosition + currentYOffsetMM, width, 5, new Color(198, 198, 198), null);
            items.append(blockSvg);
            // The footer field holds the title text, including (continued) for later chunks.
            String title = block.getFooter();
            title = escapeXml(title);
            String text = "<text " + font6point6bold + " x=\"" + (xPosition + 1) + "\" y =\"" + (yPosition + currentYOffsetMM + 5 - 1.5) + "\">" + title + "</text>";
            items.append(text + LINE_SEPARATOR);
            String linePath = "M" + xPosition + " " + (yPosition + currentYOffsetMM) + " L" + (xPosition + width) + " " + (yPosition + currentYOffsetMM);
            items.append("<path" + LINE_SEPARATOR);
            items.append("style=\"opacity:1;fill:none;stroke:#555555;stroke-width:0.132;stroke-opacity:1\"" + LINE_SEPARATOR);
            items.append("d=\"" + linePath + "\"" + LINE_SEPARATOR);
            items.append("id=\"headerbaseline" + count + "\" />" + LINE_SEPARATOR);
            currentYOffsetMM = currentYOffsetMM + 5;
            double gridTopMM = yPosition + currentYOffsetMM;
            blockSvg = rectangleSvg(xPosition, yPosition + currentYOffsetMM, width, 4, new Color(240, 240, 240), null);
            items.append(blockSvg);
            double columnX = 0;
            // Captions come from the samples field and values from the intervals field;
            // addTableRows makes the two lists the same length.
            for (Object cObj : block.getSamples()) {
                String header = (String) cObj;
                text = "<text " + font6point1bold + " x=\"" + (xPosition + columnX + 1) + "\" y =\"" + (yPosition + currentYOffsetMM + 4 - 1) + "\">" + escapeXml(header) + "</text>";
                items.append(text + LINE_SEPARATOR);
                columnX = columnX + columnWidth;
            }
            currentYOffsetMM = currentYOffsetMM + 4;
            columnX = 0;
            for (Object rowObj : block.getNotes()) {
                Row row = (Row) rowObj;
                int position = 0;
                for (Object intervalObj : block.getIntervals()) {
                    String interval = (String) intervalObj;
                    position++;
                    String value = row.getValue(interval);
                    // A missing value leaves its cell empty but still moves on to the next column.
                    if (value == null) {
                        columnX = columnX + columnWidth;
                        continue;
                    }
                    double processedX = xPosition + columnX + 1;
                    double processedY = yPosition + currentYOffsetMM + 4 - 1;
                    value = escapeXml(value);
                    double valueWidthMM = textWidthMm(value, 6);
                    double gridWidthMM = columnWidth;
                    // Example: with a width of 190 mm and 4 columns, the last column is 190 - 3 ×
                    // 28 = 106 mm wide.
                    if (position == block.getIntervals().size()) {
                        gridWidthMM = width - (columnWidth * (block.getIntervals().size() - 1));
                    }
                    // A value wider than the column minus 2 mm is rebuilt one character at a time
                    // and cut with three dots once it would pass the column minus 3 mm, which
                    // leaves room for the dots.
                    if (valueWidthMM > (gridWidthMM - 2)) {
                        String text2 = "";
                        for (int i = 0; i < value.length(); i++) {
                            char c = value.charAt(i);
                            double textWidthMM = textWidthMm(text2 + c, 6);
                            if (textWidthMM > gridWidthMM - 3) {
                                text2 += "...";
                                break;
                            }
                            text2 += c;
                        }
                        value = text2;
                    }
                    text = "<text " + font6point1 + " x=\"" + processedX + "\" y =\"" + processedY + "\">" + value + "</text>";
                    items.append(text + LINE_SEPARATOR);
                    columnX = columnX + columnWidth;
                }
                // Each row draws its top rule at the current offset before moving down 4 mm.
                linePath = "M" + xPosition + " " + (yPosition + currentYOffsetMM) + " L" + (xPosition + width) + " " + (yPosition + currentYOffsetMM);
                items.append("<path" + LINE_SEPARATOR);
                items.append("style=\"opacity:1;fill:none;stroke:#c6c6c6;stroke-width:0.132;stroke-opacity:1\"" + LINE_SEPARATOR);
                items.append("d=\"" + linePath + "\"" + LINE_SEPARATOR);
                items.append("id=\"headerbaseline" + count + "\" />" + LINE_SEPARATOR);
                currentYOffsetMM = currentYOffsetMM + 4;
                columnX = 0;
            }
            // Column dividers run from the top of the caption row to the bottom of the last data
            // row, one at each 28 mm boundary.
            for (int i = 1; i < block.getSamples().size(); i++) {
                linePath = "M" + (xPosition + (i * columnWidth)) + " " + gridTopMM + " V" + (yPosition + currentYOffsetMM);
                items.append("<path" + LINE_SEPARATOR);
                items.append("style=\"opacity:1;fill:none;stroke:#c6c6c6;stroke-width:0.132;stroke-opacity:1\"" + LINE_SEPARATOR);
                items.append("d=\"" + linePath + "\"" + LINE_SEPARATOR);
                items.append("id=\"columnDividerline" + count + "_" + i + "\" />" + LINE_SEPARATOR);
            }
            linePath = "M" + xPosition + " " + (yPosition + currentYOffsetMM) + " L" + (xPosition + width) + " " + (yPosition + currentYOffsetMM);
            items.append("<path" + LINE_SEPARATOR);
            items.append("style=\"opacity:1;fill:none;stroke:#c6c6c6;stroke-width:0.132;stroke-opacity:1\"" + LINE_SEPARATOR);
            items.append("d=\"" + linePath + "\"" + LINE_SEPARATOR);
            items.append("id=\"tablebaseline" + count + "\" />" + LINE_SEPARATOR);
            count++;
        }
        return items;
    }

    /**
     * Combines the merged files queued by background publishing into one PDF, which also deletes
     * them. The list is not cleared here, so resetPdfList should run before the next batch.
     */
    public final void mergePdfsTo(String filename) throws IOException {
        if (pdfFiles == null) return;
        if (pdfFiles.isEmpty()) {
            return;
        }
        mergePdfs(pdfFiles, filename);
    }

    /**
     * Adds the files in list order, writes the result to filename with PDFBox, then deletes each
     * source; a failed delete is only printed.
     */
    private static void mergePdfs(List files, String filename) throws IOException {
        PDFMergerUtility merger = new PDFMergerUtility();
        merger.setDestinationFileName(filename);
        for (Object obj : files) {
            File f = (File) obj;
            merger.addSource(f);
        }
        merger.mergeDocuments(null);
        for (Object obj : files) {
            File f = (File) obj;
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the page title from the location type, using LOCA_TYPE or, when that is empty,
     * HOLE_TYPE. The checks run in a fixed order and the first match wins: the HP, HA, IP and HD
     * codes give Hand Pit, then come trial pits, dynamic probes, the SC, SB and SD codes for Sonic
     * Borehole Log, then RC, RO and CP, then rotary holes for Combined Log. Anything else gets
     * Borehole Log.
     */
    private static String pageTitleSvg(Borehole borehole) {
        String boreholeTitle = "<text style=\""
                + "font-style:normal;"
                + "font-variant:normal;"
                + "font-weight:normal;"
                + "font-stretch:normal;"
                + "font-size:8.5px;"
                + "font-family:Arial, sans-serif;"
                + "fill:#000000;"
                + "fill-opacity:1;stroke:none\""
                + " x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Borehole Log</text>";
        String[] trialpit = {"HP", "HA", "IP", "HD"};
        String currenttype = "";
        boolean match = false;
        if (borehole != null) {
            currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
            if (currenttype.length() <= 0) currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
            for (int i = 0; i < trialpit.length; i++) {
                if (currenttype.equalsIgnoreCase(trialpit[i])) {
                    match = true;
                    break;
                }
            }
        }
        if (match) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none;"
                    + "stroke-width:0.1;"
                    + "stroke-dasharray:none\""
                    + " x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Hand Pit</text>";
        }
        if (BoreholeReports.isTrialPit(borehole)) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none;"
                    + "stroke-width:0.1;"
                    + "stroke-dasharray:none\""
                    + " x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Trial Pit</text>";
        }
        if (BoreholeReports.isDynamicProbe(borehole)) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none;"
                    + "stroke-width:0.1;"
                    + "stroke-dasharray:none\""
                    + " x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Dynamic Probe</text>";
        }
        String sonic = "SC;SB;SD";
        currenttype = "";
        match = false;
        if (borehole != null) {
            currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
            if (currenttype.length() <= 0) currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
            String[] stypes = sonic.split(";");
            for (int i = 0; i < stypes.length; i++) {
                if (currenttype.trim().equalsIgnoreCase(stypes[i])) {
                    match = true;
                    break;
                }
            }
        }
        if (match) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none\" x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Sonic Borehole Log</text>";
        }
        match = false;
        if (borehole != null) {
            currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
            if (currenttype.length() <= 0) currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
            if (currenttype.trim().equalsIgnoreCase("RC")) match = true;
        }
        if (match) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none\" x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Rotary Core Log</text>";
        }
        match = false;
        if (borehole != null) {
            currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
            if (currenttype.length() <= 0) currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
            if (currenttype.trim().equalsIgnoreCase("RO")) match = true;
        }
        if (match) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none\" x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Open Hole Log</text>";
        }
        match = false;
        if (borehole != null) {
            currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("LOCA_TYPE");
            if (currenttype.length() <= 0) currenttype = borehole.getAuxiliaryAttributes().getAttributeValue("HOLE_TYPE");
            if (currenttype.trim().equalsIgnoreCase("CP")) match = true;
        }
        if (match) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none\" x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Cable Percussion Log</text>";
        }
        if (BoreholeReports.isRotaryHole(null, borehole)) {
            return "<text style=\""
                    + "font-style:normal;"
                    + "font-variant:normal;"
                    + "font-weight:normal;"
                    + "font-stretch:normal;"
                    + "font-size:8.5px;"
                    + "font-family:Arial, sans-serif;"
                    + "fill:#000000;"
                    + "fill-opacity:1;stroke:none\" x=\"58.0\" y=\"21.0\" id=\"pagetitlelabel\">Combined Log</text>";
        }
        return boreholeTitle;
    }

    /**
     * Starts a new batch. Background publishing appends merged files to this list, and addPdfFile
     * has no effect until it exists.
     */
    public final void resetPdfList() {
        pdfFiles = new ArrayList();
    }

    /**
     * Returns the longest prefix whose width at size 5, as measured by textWidthPoints, stays
     * within widthMM, so the limit is in those units rather than millimetres. Text already
     * narrower than the limit is returned whole, null gives an empty string, and no ellipsis is
     * added.
     */
    private static String truncateToWidth(String text, double widthMM, int pointSize) {
        if (text == null) {
            return "";
        }
        double currentWidth = textWidthPoints(text, 5);
        if (currentWidth < widthMM) {
            return text;
        }
        String result = "";
        char[] chars = text.toCharArray();
        for (char c : chars) {
            String test = result + c;
            currentWidth = textWidthPoints(test, 5);
            if (currentWidth > widthMM) {
                return result;
            }
            result = result + c;
        }
        return result;
    }

    /**
     * True when x lies strictly within 1E-10 of y; for example, 0.1 + 0.2 compared with 0.3 is
     * true.
     */
    public static boolean isNearlyEqual(double x, double y) {
        double tolerance = 1E-10;
        return (x > (y - tolerance)) && (x < (y + tolerance));
    }

    /**
     * Applies the three publish toggles: trial pits and dynamic probes each have their own, and
     * anything that is neither counts as a borehole. A hole classed as both a pit and a probe
     * needs both toggles.
     */
    public static boolean shouldPublish(Borehole borehole, PublishSettings publish) {
        if (BoreholeReports.isTrialPit(borehole) && !publish.isTrialPitsIncluded()) {
            return false;
        }
        if (BoreholeReports.isDynamicProbe(borehole) && !publish.isDynamicProbesIncluded()) {
            return false;
        }
        if ((!BoreholeReports.isTrialPit(borehole)) && (!BoreholeReports.isDynamicProbe(borehole)) && !publish.isBoreholesIncluded()) {
            return false;
        }
        return true;
    }

    /**
     * Turns each degree sign into the &#176; entity, which escapeXml keeps intact.
     */
    public static String escapeDegrees(String text) {
        text = text.replaceAll("\u00b0", "&#176;");
        return text;
    }

    /**
     * Collects whole words made only of capitals and joins them with spaces. Example: Firm brown
     * sandy CLAY with GRAVEL gives CLAY GRAVEL; single capitals such as A also count, while
     * mixed-case words do not.
     */
    public static String extractUpperCaseWords(String input) {
        String result = "";
        Pattern pattern = Pattern.compile("\\b[A-Z]+\\b");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            String word = matcher.group();
            result += word + " ";
        }
        return result.trim();
    }

    private StringBuffer renderTemplate(Borehole borehole, String path, PublishSettings publish, List photos) throws IOException {
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);
        String line;
        StringBuffer newSvg = new StringBuffer();
        int photoCounter = 0;
        try {
        while ((line = br.readLine()) != null) {
            if (line.contains("@AGS.") || line.contains("@PEB.")) {
                line = resolveTemplateToken(borehole, line);
            } else if (line.trim().equals("<pebblelocalabel/>")) {
                String style = "style=\""
                        + "font-style:normal;"
                        + "font-variant:normal;"
                        + "font-weight:bold;"
                        + "font-stretch:normal;"
                        + "font-size:6.5px;"
                        + "font-family:Arial, sans-serif;"
                        + "\"";
                StringBuffer items = new StringBuffer();
                String locaId = escapeXml(borehole.getLocationID());
                // The location id is right-aligned at 196 mm on a fixed 18 mm baseline; for
                // example, a measured width of 5 mm scaled by 3.2 places it at x = 180.
                double yPosition = 18;
                double labelWidth = textWidthMm(locaId, 6);
                labelWidth = labelWidth * 3.2;
                double xPosition = 196 - labelWidth;
                String element = "<text " + style + " x=\"" + xPosition + "\" y =\"" + yPosition + "\">" + locaId + "</text>";
                items.append(element + LINE_SEPARATOR);
                line = items.toString();
            } else if (line.trim().equals("<pebblepagetitle/>")) {
                line = pageTitleSvg(borehole).toString();
            } else if (line.trim().equals("<pebble>")) {
                line = "";
            } else if (line.trim().equals("<pebbleornaments/>")) {
                line = "";
            } else if (line.trim().startsWith("<pebblepagesetup")) {
                line = "";
            } else if (line.trim().startsWith("<logo")) {
                StringBuffer items = renderLogo(line);
                line = items.toString();
            } else if (line.trim().startsWith("<photo")) {
                // Photo tags are filled in order from the given list, and extra slots become
                // empty. A template with a photo tag needs a non-null list, and only the photo
                // branches of writeLocationReport pass one.
                if (photoCounter < photos.size()) {
                    File photo = (File) photos.get(photoCounter);
                    String svg = line;
                    StringBuffer items = new StringBuffer();
                    if (svg != null && svg.trim().length() != 0) {
                        String[] tokens = svg.split("\"");
                        if (tokens.length >= 7) {
                            String sx = tokens[1];
                            String sy = tokens[3];
                            String sw = tokens[5];
                            String sh = tokens[7];
                            double xPosition = (Double.valueOf(sx)).doubleValue();
                            double yPosition = (Double.valueOf(sy)).doubleValue();
                            double width = (Double.valueOf(sw)).doubleValue();
                            double height = (Double.valueOf(sh)).doubleValue();
                            xPosition = xPosition / 3.7795;
                            yPosition = yPosition / 3.7795;
                            width = width / 3.7795;
                            height = height / 3.7795;
                            items.append(BoreholeReports.buildImageSvg(xPosition, yPosition, width, height, photo.getPath()));
                        }
                    }
                    line = items.toString();
                    photoCounter++;
                } else {
                    line = "";
                }
            } else if (line.trim().startsWith("<supplementaryinfo")) {
                // With no supplementary sections, the page is returned empty and the rest of the
                // template is skipped.
                if (pageBlocks == null) {
                    br.close();
                    fr.close();
                    return new StringBuffer();
                }
                if (pageBlocks.isEmpty()) {
                    br.close();
                    fr.close();
                    return new StringBuffer();
                }
                StringBuffer items = renderSupplementaryInfo(line);
                line = items.toString();
            } else if (line.trim().startsWith("<supplementarydataquery")) {
                line = "";
            } else if (line.trim().startsWith("<pebbledataquery")) {
                line = "";
            } else if (line.trim().startsWith("<pebblecolumn")) {
                String svg = line.trim();
                PublishSettings flags = publish;
                StringBuffer items = new StringBuffer();
                if (svg != null && borehole != null && svg.trim().length() != 0) {
                    String[] tokens = svg.split("\"");
                    if (tokens.length >= 7) {
                        // Column tags carry a key, then x, y and width in template units. These
                        // are not converted; they go straight to the column renderers together
                        // with the page depth and page number.
                        String columnKey = tokens[1];
                        String sx = tokens[3];
                        String sy = tokens[5];
                        String sw = tokens[7];
                        double xPosition = (Double.valueOf(sx)).doubleValue();
                        double yPosition = (Double.valueOf(sy)).doubleValue();
                        double columnWidth = (Double.valueOf(sw)).doubleValue();
                        if (columnKey.equalsIgnoreCase("WELL")) {
                            BoreholeLog backfill = (BoreholeLog) logsByCode.get("BACKFILL");
                            BoreholeLog pipe = (BoreholeLog) logsByCode.get("PIPE");
                            items.append(LogSvgRenderer.renderBackfillAndPipes(backfill, pipe, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, flags));
                        } else if (columnKey.equalsIgnoreCase("DYNAMIC_PROBE_TORQUE")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("DPRB");
                            StringBuffer marker = LogSvgRenderer.renderMarkers(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, flags, "DPRB_TORQ");
                            if (marker != null) {
                                items.append(marker);
                            }
                        } else if (columnKey.equalsIgnoreCase("DYNAMIC_PROBE_DIAGRAM")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("DPRB");
                            items.append(ScaleBar.scaleBarAndBlows(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, flags));
                        } else if (columnKey.equalsIgnoreCase("DYNAMIC_PROBE_DEPTH_LABELS")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("DPRB");
                            items.append(DepthLabels.depthLabels(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("DYNAMIC_PROBE_BLOW_COUNT")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("DPRB");
                            items.append(AttributeLabels.attributeLabels(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, "DPRB_BLOW"));
                        } else if (columnKey.equalsIgnoreCase("WATER")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("WATER");
                            StringBuffer symbols = BoreholeReports.buildWaterStrikeSvg(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber);
                            if (symbols != null) {
                                items.append(symbols);
                            }
                        } else if (columnKey.equalsIgnoreCase("SAMPLESANDTESTS")) {
                            items.append(IntervalLabelRenderer.renderIntervalLabels(sampleTestMap, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, pageCount));
                        } else if (columnKey.equalsIgnoreCase("SAMPLES")) {
                            items.append(BoreholeReports.buildSampleLabelsSvg(sampleMarkers, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("TESTS")) {
                            items.append(BoreholeLabelRenderer.buildLabelsSvg(testMarkers, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("CORING")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("CORING");
                            items.append(IntervalLabelSvg.renderDepthLabels(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("FRACTURE_SPACING")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("FRACTURE_SPACING");
                            items.append(FractureSpacing.fractureSpacing(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("DEPTH")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("GEOLOGY");
                            BoreholeLog drillersLog = (BoreholeLog) logsByCode.get("DRILLERS_LOG");
                            if (isDrillersLogOnly(log, drillersLog)) {
                                log = drillersLog;
                            }
                            items.append(BoreholeReports.buildDepthLabelsSvg(1, log, xPosition, yPosition, columnWidth, -9999, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("LEVEL")) {
                            // The level column is drawn only for holes with a collar height, which
                            // it passes where the other depth-label calls pass -9999.
                            if (borehole.hasCollarHeight()) {
                                BoreholeLog log = (BoreholeLog) logsByCode.get("GEOLOGY");
                                BoreholeLog drillersLog = (BoreholeLog) logsByCode.get("DRILLERS_LOG");
                                if (isDrillersLogOnly(log, drillersLog)) {
                                    log = drillersLog;
                                }
                                items.append(BoreholeReports.buildDepthLabelsSvg(2, log, xPosition, yPosition, columnWidth, borehole.getCollarHeight(), pageDepthMetres, pageNumber));
                            }
                        } else if (columnKey.equalsIgnoreCase("THICKNESS")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("GEOLOGY");
                            items.append(BoreholeReports.buildDepthLabelsSvg(3, log, xPosition, yPosition, columnWidth, -9999, pageDepthMetres, pageNumber));
                        } else if (columnKey.equalsIgnoreCase("LEGEND")) {
                            BoreholeLog log = (BoreholeLog) logsByCode.get("GEOLOGY");
                            BoreholeLog drillersLog = (BoreholeLog) logsByCode.get("DRILLERS_LOG");
                            if (isDrillersLogOnly(log, drillersLog)) {
                                log = drillersLog;
                            }
                            items.append(LogSvgRenderer.renderGeologyLegend(log, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, publish));
                        } else if (columnKey.equalsIgnoreCase("DESCRIPTION")) {
                            // DESCRIPTION uses the layout from buildLogSection, which has already
                            // swapped in the drillers log where needed; the flag is passed along
                            // with it.
                            boolean preferDrillersLog = isDrillersLogOnly((BoreholeLog) logsByCode.get("GEOLOGY"), (BoreholeLog) logsByCode.get("DRILLERS_LOG"));
                            items.append(BoreholeReports.buildDescriptionSvg(layoutBuilder, xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber, pageCount, borehole, preferDrillersLog));
                        } else if (columnKey.equalsIgnoreCase("SCALE")) {
                            items.append(LogSvgRenderer.renderTicks(xPosition, yPosition, columnWidth, pageDepthMetres, pageNumber));
                        }
                    }
                }
                line = items.toString();
            } else if (line.trim().startsWith("<pebbletextbox")) {
                String svg = line.trim();
                int pointSize = 5;
                String style = "style=\""
                        + "font-style:normal;"
                        + "font-variant:normal;"
                        + "font-weight:normal;"
                        + "font-stretch:normal;"
                        + "font-size:" + fontSizeFor(pointSize) + "px;"
                        + "font-family:Arial, sans-serif;"
                        + "\"";
                String style0 = "style=\""
                        + "font-style:italic;"
                        + "font-variant:normal;"
                        + "font-weight:normal;"
                        + "font-stretch:normal;"
                        + "font-size:" + fontSizeFor(pointSize) + "px;"
                        + "font-family:Arial, sans-serif;"
                        + "\"";
                StringBuffer items = new StringBuffer();
                if (svg != null && borehole != null && svg.trim().length() != 0) {
                    String[] tokens = svg.split("\"");
                    // Text boxes carry text, x, y, width and height. Only x and y are converted
                    // here, because wrapTextSvg converts the height itself and compares the width
                    // in template units.
                    if (tokens.length >= 9) {
                        String text = tokens[1];
                        String sx = tokens[3];
                        String sy = tokens[5];
                        String sw = tokens[7];
                        String sh = tokens[9];
                        double xPosition = (Double.valueOf(sx)).doubleValue();
                        double yPosition = (Double.valueOf(sy)).doubleValue();
                        double textboxWidth = (Double.valueOf(sw)).doubleValue();
                        double textboxHeight = (Double.valueOf(sh)).doubleValue();
                        String replacedText = text;
                        // Text starting with AGS. in any case is replaced by the looked-up value,
                        // for example AGS.PROJ.PROJ_NAME; other text is printed as written.
                        if (text.toUpperCase().startsWith("AGS.")) {
                            replacedText = lookupAgsValue(borehole, replacedText);
                        }
                        xPosition = xPosition / 3.7795;
                        yPosition = yPosition / 3.7795;
                        String text2 = escapeXml(replacedText);
                        String textContent = text2;
                        ValueHolder textBoxHeightHolder = new ValueHolder(-1);
                        int textAlignSpacing = pointSize;
                        // No overflow buffer is passed, so text that does not fit is cut with
                        // three dots and the rest is dropped.
                        StringBuffer overflowText = null;
                        boolean appendDotDotDot = true;
                        String itemSvg = wrapTextSvg(textContent, style, style0, textboxWidth, xPosition, yPosition, textBoxHeightHolder, textboxHeight, appendDotDotDot, overflowText, textAlignSpacing, true);
                        items.append(itemSvg + LINE_SEPARATOR);
                    }
                }
                line = items.toString();
            } else if (line.trim().startsWith("<pebbletext")) {
                String svg = line.trim();
                String style = "style=\""
                        + "font-style:normal;"
                        + "font-variant:normal;"
                        + "font-weight:normal;"
                        + "font-stretch:normal;"
                        + "font-size:2.11667px;"
                        + "font-family:Arial, sans-serif;"
                        + "\"";
                StringBuffer items = new StringBuffer();
                if (svg != null && borehole != null && svg.trim().length() != 0) {
                    String[] tokens = svg.split("\"");
                    if (tokens.length >= 7) {
                        String text = tokens[1];
                        String sx = tokens[3];
                        String sy = tokens[5];
                        double xPosition = (Double.valueOf(sx)).doubleValue();
                        double yPosition = (Double.valueOf(sy)).doubleValue();
                        String replacedText = text;
                        if (text.toUpperCase().startsWith("AGS.")) {
                            replacedText = lookupAgsValue(borehole, replacedText);
                        }
                        xPosition = xPosition / 3.7795;
                        yPosition = yPosition / 3.7795;
                        String text2 = escapeXml(replacedText);
                        String element = "<text " + style + " x=\"" + xPosition + "\" y =\"" + yPosition + "\">" + text2 + "</text>";
                        items.append(element + LINE_SEPARATOR);
                    }
                }
                line = items.toString();
            } else if (line.trim().startsWith("<pebbledimtypeplant")) {
                String svg = line.trim();
                StringBuffer items = renderHoleDetails(svg, borehole);
                line = items.toString();
            } else if (line.trim().startsWith("<pebbledpinfo")) {
                StringBuffer items = renderIntervalLabels(line.trim(), borehole);
                line = items.toString();
            } else if (line.trim().equals("</pebble>")) {
                line = "";
            }
            // Status lines and watermarks are inserted just before the closing </svg> line so that
            // they are painted above everything else on the page.
            if (line.trim().toLowerCase().endsWith("</svg>")) {
                if (publish.isShowStatus() || publish.isStatusFinal()) {
                    String hrule = "<path"
                            + " style=\"fill:none;stroke:#000000;stroke-width:0.13;stroke-dasharray:none;stroke-opacity:1\""
                            + " d=\"M 10.65,282 H 142.95\""
                            + " id=\"statushorizontalline\" />";
                    newSvg.append(hrule + LINE_SEPARATOR);
                    String style = "style=\""
                            + "font-style:normal;"
                            + "font-variant:normal;"
                            + "font-weight:normal;"
                            + "font-stretch:normal;"
                            + "font-size:2.11667px;"
                            + "font-family:Arial, sans-serif;"
                            + "\"";
                    String checkedBy = publish.getCheckedBy();
                    String approvedBy = publish.getApprovedBy();
                    double statusX = 12;
                    double statusY = 285;
                    String statusText = "<text id=\"statuslabel\" " + style + " x=\"" + statusX + "\" y =\"" + statusY + "\">";
                    // An empty checked-by or approved-by name leaves that label out, and a final
                    // status adds FINAL.
                    if (checkedBy.length() > 0) {
                        statusText += "<tspan font-weight=\"bold\">Checked By:</tspan> " + checkedBy + "   ";
                    }
                    if (approvedBy.length() > 0) {
                        statusText += "<tspan font-weight=\"bold\">Approved By:</tspan> " + approvedBy + "   ";
                    }
                    if (publish.isStatusFinal()) {
                        statusText += "<tspan font-weight=\"bold\">Status:</tspan> " + "FINAL";
                    }
                    statusText += "</text>";
                    newSvg.append(statusText + LINE_SEPARATOR);
                }
                if (publish.isDraftWatermark()) {
                    String draft = "<text id=\"draftwatermark\" style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;"
                            + "font-size:64.2785px;font-family:sans-serif;fill:#000000;fill-opacity:0.1;stroke:none;stroke-width:7.56217\" x=\"-143.0\" y=\"207.23833\" transform=\"rotate(-45)\">DRAFT</text>";
                    newSvg.append(draft + LINE_SEPARATOR);
                }
                // The trial watermark is added whenever LicenceStatus.isTrial() returns true,
                // whatever the publish settings are.
                if (LicenceStatus.isTrial()) {
                    StringBuffer watermark = renderWatermark();
                    newSvg.append(watermark.toString() + LINE_SEPARATOR);
                }
            }
            // Every line, replaced or not, is written with a platform line separator, so removed
            // tags leave blank lines.
            newSvg.append(line + LINE_SEPARATOR);
        }
        } finally {
            br.close();
            fr.close();
        }
        return newSvg;
    }
}
