// Stand-in for com.qoppa.pdfWriter.PDFDocument (Qoppa jPDFWriter, not served by any registry here):
// only the members the project calls. It hands on to PDFBox: each page is written as a
// full-page lossless image of what was drawn on it.
package com.qoppa.pdfWriter;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * A PDF document built from pages drawn with Graphics2D. Added pages are kept PNG-compressed
 * until {@link #saveDocument(String)} writes them, one PDF page each, through PDFBox.
 */
public class PDFDocument {

    private final List<float[]> pageSizes = new ArrayList<float[]>();
    private final List<byte[]> pageImages = new ArrayList<byte[]>();

    /**
     * Creates a blank page the size of the page format (in points, orientation applied). The
     * page is not part of the document until it is passed to {@link #addPage(PDFPage)}.
     */
    public PDFPage createPage(PageFormat pageFormat) {
        return new PDFPage(pageFormat.getWidth(), pageFormat.getHeight());
    }

    /**
     * Appends the page, as drawn so far, to the document. Drawing on the page afterwards has no
     * effect on the document.
     */
    public void addPage(PDFPage page) {
        BufferedImage image = page.takeImage();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pageSizes.add(new float[] { page.getWidth(), page.getHeight() });
        pageImages.add(png.toByteArray());
    }

    /**
     * Writes every added page, in order, to a PDF file at the given path.
     */
    public void saveDocument(String fileName) throws IOException {
        PDDocument document = new PDDocument();
        try {
            for (int i = 0; i < pageImages.size(); i++) {
                float w = pageSizes.get(i)[0];
                float h = pageSizes.get(i)[1];
                PDPage pdPage = new PDPage(new PDRectangle(w, h));
                document.addPage(pdPage);
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(pageImages.get(i)));
                PDImageXObject xObject = LosslessFactory.createFromImage(document, image);
                PDPageContentStream content = new PDPageContentStream(document, pdPage);
                content.drawImage(xObject, 0, 0, w, h);
                content.close();
            }
            document.save(new File(fileName));
        } finally {
            document.close();
        }
    }
}
