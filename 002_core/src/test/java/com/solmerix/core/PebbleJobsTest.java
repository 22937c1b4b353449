/*
 * Tests each import, export and publish job by calling its class directly, with no window
 * involved. Every test builds its input in a fresh temporary directory, from the AGS text held
 * here or from a workbook made with POI. Most tests check results by loading the output back, or
 * by reading a written workbook or PDF.
 */
package com.solmerix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solmerix.core.ags.BoreholeExporter;
import com.solmerix.core.ags.TemplateLoader;
import com.solmerix.core.borehole.BoreholeReportWriter;
import com.solmerix.core.borehole.ReportDocument;
import com.solmerix.core.ui.fileimport.DataFileLoader;
import com.solmerix.core.ui.files.ExcelExporter;
import com.solmerix.core.ui.files.LabScheduleExporter;
import com.solmerix.core.ui.files.SpreadsheetImporter;
import com.solmerix.core.ui.publish.PublishSettings;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

/**
 * One short test per job of the report publisher, on data made here: importing AGS and Excel,
 * exporting AGS, Excel and a lab schedule, and publishing one log to PDF. Runs with 002_core as
 * the working directory, where the templates are.
 */
class PebbleJobsTest {

	/**
	 * BH1 has two GEOL layers and BH2 has one, so the GEOL table holds three rows. Only BH1 has
	 * SAMP rows.
	 */
	private static final String AGS = String.join("\r\n",
			"\"GROUP\",\"PROJ\"",
			"\"HEADING\",\"PROJ_ID\",\"PROJ_NAME\",\"PROJ_LOC\",\"PROJ_CLNT\"",
			"\"UNIT\",\"\",\"\",\"\",\"\"",
			"\"TYPE\",\"ID\",\"X\",\"X\",\"X\"",
			"\"DATA\",\"P100\",\"Test Site\",\"Leeds\",\"Client Ltd\"",
			"",
			"\"GROUP\",\"LOCA\"",
			"\"HEADING\",\"LOCA_ID\",\"LOCA_TYPE\",\"LOCA_NATE\",\"LOCA_NATN\",\"LOCA_GL\",\"LOCA_FDEP\"",
			"\"UNIT\",\"\",\"\",\"m\",\"m\",\"m\",\"m\"",
			"\"TYPE\",\"ID\",\"PA\",\"2DP\",\"2DP\",\"2DP\",\"2DP\"",
			"\"DATA\",\"BH1\",\"CP\",\"430000.00\",\"433000.00\",\"50.00\",\"5.00\"",
			"\"DATA\",\"BH2\",\"CP\",\"430050.00\",\"433010.00\",\"51.00\",\"4.00\"",
			"",
			"\"GROUP\",\"GEOL\"",
			"\"HEADING\",\"LOCA_ID\",\"GEOL_TOP\",\"GEOL_BASE\",\"GEOL_DESC\",\"GEOL_LEG\"",
			"\"UNIT\",\"\",\"m\",\"m\",\"\",\"\"",
			"\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"X\",\"PA\"",
			"\"DATA\",\"BH1\",\"0.00\",\"0.30\",\"Brown TOPSOIL\",\"101\"",
			"\"DATA\",\"BH1\",\"0.30\",\"5.00\",\"Stiff grey CLAY\",\"201\"",
			"\"DATA\",\"BH2\",\"0.00\",\"4.00\",\"Dense SAND\",\"401\"",
			"",
			"\"GROUP\",\"SAMP\"",
			"\"HEADING\",\"LOCA_ID\",\"SAMP_TOP\",\"SAMP_REF\",\"SAMP_TYPE\",\"SAMP_ID\",\"SAMP_BASE\"",
			"\"UNIT\",\"\",\"m\",\"\",\"\",\"\",\"m\"",
			"\"TYPE\",\"ID\",\"2DP\",\"X\",\"PA\",\"ID\",\"2DP\"",
			"\"DATA\",\"BH1\",\"1.00\",\"1\",\"B\",\"S1\",\"1.50\"",
			"\"DATA\",\"BH1\",\"2.00\",\"2\",\"D\",\"S2\",\"2.10\"",
			"");

	@TempDir
	Path dir;

	private BoreholeDataset loadAgs() throws Exception {
		Path ags = dir.resolve("site.ags");
		Files.write(ags, AGS.getBytes(StandardCharsets.US_ASCII));
		return TableImporter.loadAGS(ags.toString());
	}

	/**
	 * The IDs are sorted so the checks do not depend on the order of getBoreholes. sort(null) uses
	 * the strings' natural order.
	 */
	private static List<String> ids(BoreholeDataset dataset) {
		List<String> ids = new ArrayList<>();
		for (Object b : dataset.getBoreholes())
			ids.add(((Borehole) b).getLocationID());
		ids.sort(null);
		return ids;
	}

	@Test
	void importAgsGivesBoreholes() throws Exception {
		BoreholeDataset dataset = loadAgs();
		assertEquals(List.of("BH1", "BH2"), ids(dataset));
		// TOPSOIL and CLAY for BH1 plus SAND for BH2.
		assertEquals(3, dataset.getTableManager().getTable("GEOL").getRowCount());
	}

	@Test
	void importExcel() throws Exception {
		File xlsx = dir.resolve("site.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			XSSFSheet proj = wb.createSheet("PROJ");
			String[] fields = { "PROJ_ID", "PROJ_NAME", "PROJ_LOC", "PROJ_CLNT", "PROJ_CONT", "PROJ_ENG", "PROJ_MEMO" };
			// Puts the PROJ field names in column B, rows 5 to 11 (indexes 4 to 10), with their
			// values in column C. Only PROJ_NAME (i == 1) gets a value.
			for (int i = 0; i < fields.length; i++) {
				XSSFRow row = proj.createRow(4 + i);
				row.createCell(1).setCellValue(fields[i]);
				row.createCell(2).setCellValue(i == 1 ? "Excel Site" : "");
			}
			proj.createRow(23).createCell(0).setCellValue("PG");
			XSSFSheet loca = wb.createSheet("LOCA");
			String[][] header = { { "Alias", "LOCATION ID", "X", "Y" }, { "Field Name", "LOCA_ID", "LOCA_NATE", "LOCA_NATN" } };
			for (int r = 0; r < 8; r++)
				loca.createRow(r); // the importer counts rows present, as in the template
			// Row 9 holds the alias headings and row 10 the field names. Both rows start in column
			// A.
			for (int r = 0; r < 2; r++) {
				XSSFRow row = loca.createRow(8 + r);
				for (int c = 0; c < 4; c++)
					row.createCell(c).setCellValue(header[r][c]);
			}
			String[][] data = { { "TP1", "400000", "300000" }, { "TP2", "400010", "300020" } };
			for (int r = 0; r < data.length; r++) {
				// Data starts at row 11 (index 10). The c + 1 shift leaves column A empty, so the
				// ID, X and Y fall under the LOCA_ID, LOCA_NATE and LOCA_NATN headings.
				XSSFRow row = loca.createRow(10 + r);
				for (int c = 0; c < 3; c++)
					row.createCell(c + 1).setCellValue(data[r][c]);
			}
			try (FileOutputStream out = new FileOutputStream(xlsx)) {
				wb.write(out);
			}
		}
		BoreholeDataset dataset = new SpreadsheetImporter(true).load(null, xlsx);
		assertNotNull(dataset);
		assertEquals(List.of("TP1", "TP2"), ids(dataset));
		assertEquals("Excel Site", dataset.getTableManager().getTable("PROJ").getRow(0).getValue("PROJ_NAME"));
	}

	@Test
	void agsExportRoundTrip() throws Exception {
		BoreholeDataset dataset = loadAgs();
		TemplateLoader.setTemplateDir("templates");
		TemplateLoader.loadTemplates();
		// The schema is looked up by the version string after every template is loaded. A null
		// result means the templates directory was not found.
		ReportDocument schema = TemplateLoader.findSchema("4.0.4");
		assertNotNull(schema);
		String out = dir.resolve("export.ags").toString();
		assertTrue(BoreholeExporter.exportDataset(schema, dataset, out, dataset.getBoreholes()));
		BoreholeDataset back = TableImporter.loadAGS(out);
		assertEquals(List.of("BH1", "BH2"), ids(back));
		// GEOL rows keep the file's order, so row 1 is BH1's second layer.
		assertEquals("Stiff grey CLAY", back.getTableManager().getTable("GEOL").getRow(1).getValue("GEOL_DESC"));
	}

	@Test
	void excelExport() throws Exception {
		BoreholeDataset dataset = loadAgs();
		File xlsx = dir.resolve("export.xlsx").toFile();
		new ExcelExporter(dataset).export(xlsx.getPath(), dataset.getBoreholes());
		BoreholeDataset back = new SpreadsheetImporter(true).load(null, xlsx);
		assertEquals(List.of("BH1", "BH2"), ids(back));
		// All three GEOL layers and the PROJ name survive the Excel round trip.
		assertEquals(3, back.getTableManager().getTable("GEOL").getRowCount());
		assertEquals("Test Site", back.getTableManager().getTable("PROJ").getRow(0).getValue("PROJ_NAME"));
	}

	@Test
	void exportTakesThePhotosAlong() throws Exception {
		// a photo beside the data, named as the import renames it, keeps its lower-case extension
		BoreholeDataset dataset = loadAgs();
		// A 4 × 4 image is enough; only the file's presence and name matter here.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("BH1.1.BH1.jpg").toFile());
		File out = dir.resolve("out").toFile();
		out.mkdirs();
		// as the AGS and Excel exports do after writing the file
		assertNull(DataFileLoader.copyPhotos(dir.resolve("site.ags").toFile(), dataset.getBoreholes(), new File(out, "export.ags").getPath()));
		assertTrue(new File(out, "BH1.1.BH1.JPG").exists());
	}

	@Test
	void labSchedule() throws Exception {
		BoreholeDataset dataset = loadAgs();
		File xlsx = dir.resolve("lab.xlsx").toFile();
		StringBuffer warnings = new LabScheduleExporter().export(xlsx.getPath(), dataset.getBoreholes(), dataset);
		// BH2 has no samples, and its ID is expected in the warnings.
		assertTrue(warnings.toString().contains("BH2"));
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx))) {
			XSSFSheet sheet = wb.getSheetAt(0);
			// The last row index is 2, which means a heading row plus one row for each of BH1's
			// two samples.
			assertEquals(2, sheet.getLastRowNum());
			int refColumn = -1;
			// The SAMP_ID column is found by its heading, so the check does not depend on the
			// column order.
			for (int c = 0; c < sheet.getRow(0).getLastCellNum(); c++)
				if (sheet.getRow(0).getCell(c).getStringCellValue().equals("SAMP_ID"))
					refColumn = c;
			// Row 2 is the second sample.
			assertEquals("S2", sheet.getRow(2).getCell(refColumn).getStringCellValue());
		}
	}

	@Test
	void publishOneLogToPdf() throws Exception {
		// The publishing code below the licence check; the check itself stays in StartPanel.
		BoreholeDataset dataset = loadAgs();
		PublishSettings settings = new PublishSettings(dir.toString(), false, false, true, true, true,
				false, false, false, false, false, false, false, "1:50", "", "");
		BoreholeReportWriter writer = new BoreholeReportWriter(dataset, null);
		writer.resetPdfList();
		writer.publishLocation(dataset.getBoreholeByLocationID("BH1"), settings, true);
		// The PDF is expected under this file name in the output folder passed to PublishSettings.
		File pdf = dir.resolve("BH1 - 10m.pdf").toFile();
		assertTrue(pdf.exists());
		try (PDDocument doc = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("BH1"), text);
			assertTrue(text.contains("Test Site"), text);
			assertTrue(text.contains("CLAY"), text);
		}
	}

	@Test
	void publishDescriptionWithBracketAndAmpersand() throws Exception {
		Path ags = dir.resolve("site.ags");
		// Puts brackets, a "<" and an "&" into BH1's clay description, and checks that they reach
		// the PDF's text unchanged.
		Files.write(ags, AGS.replace("Stiff grey CLAY", "Stiff grey CLAY (<5mm) & cobbles").getBytes(StandardCharsets.US_ASCII));
		BoreholeDataset dataset = TableImporter.loadAGS(ags.toString());
		PublishSettings settings = new PublishSettings(dir.toString(), false, false, true, true, true,
				false, false, false, false, false, false, false, "1:50", "", "");
		BoreholeReportWriter writer = new BoreholeReportWriter(dataset, null);
		writer.resetPdfList();
		writer.publishLocation(dataset.getBoreholeByLocationID("BH1"), settings, true);
		try (PDDocument doc = PDDocument.load(dir.resolve("BH1 - 10m.pdf").toFile())) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("(<5mm) & cobbles"), text);
		}
	}
}
