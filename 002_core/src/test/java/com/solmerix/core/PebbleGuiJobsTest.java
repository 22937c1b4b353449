/*
 * Drives the running application through its start panel and dialogs, the way a user would.
 * Presses go straight to the panel's mousePressed on the event thread. Each test then checks the
 * messages RunningPebble has collected, counting only those added after its own starting index.
 * The frame is started once and shared, so the dataset, selected boreholes, open menus and licence
 * state carry from one test to the next. That is why each test imports its own data first. Some
 * tests need an answer for a prompt, such as a folder, a file or a button text. They push it onto
 * RunningPebble.answers before making the call that prompts.
 */
package com.solmerix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solmerix.core.borehole2.LicenceManager;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.dialogs.MainFrame;
import com.solmerix.core.ui.dialogs.PdfMergeDialog;
import com.solmerix.core.ui.fileimport.DataFileLoader;
import com.solmerix.core.ui.fileimport.MainMenuHandler;
import com.solmerix.core.ui.files.ExcelExporter;
import com.solmerix.core.ui.files.ImageExporter;
import com.solmerix.core.ui.publish.PublishSettings;
import com.solmerix.core.ui.state.Bootstrap;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

/**
 * The jobs of the running report publisher as its start panel joins them: presses on the drawn buttons and
 * menu, the cross-section publish and the PDF tool below the licence check, the licence key and trial
 * dialogs, and the messages for bad input files.
 */
class PebbleGuiJobsTest {

	/**
	 * Three locations, BH1 to BH3, each with a single GEOL layer. The lines are joined with CRLF,
	 * and the trailing empty string makes the text end with a line break.
	 */
	private static final String AGS = String.join("\r\n",
			"\"GROUP\",\"PROJ\"", "\"HEADING\",\"PROJ_ID\",\"PROJ_NAME\"", "\"UNIT\",\"\",\"\"", "\"TYPE\",\"ID\",\"X\"",
			"\"DATA\",\"P7\",\"Gui Site\"", "",
			"\"GROUP\",\"LOCA\"", "\"HEADING\",\"LOCA_ID\",\"LOCA_TYPE\",\"LOCA_NATE\",\"LOCA_NATN\",\"LOCA_GL\",\"LOCA_FDEP\"",
			"\"UNIT\",\"\",\"\",\"m\",\"m\",\"m\",\"m\"", "\"TYPE\",\"ID\",\"PA\",\"2DP\",\"2DP\",\"2DP\",\"2DP\"",
			"\"DATA\",\"BH1\",\"CP\",\"430000.00\",\"433000.00\",\"50.00\",\"5.00\"",
			"\"DATA\",\"BH2\",\"CP\",\"430050.00\",\"433010.00\",\"51.00\",\"4.00\"",
			"\"DATA\",\"BH3\",\"CP\",\"430090.00\",\"433030.00\",\"50.50\",\"4.50\"", "",
			"\"GROUP\",\"GEOL\"", "\"HEADING\",\"LOCA_ID\",\"GEOL_TOP\",\"GEOL_BASE\",\"GEOL_DESC\",\"GEOL_LEG\"",
			"\"UNIT\",\"\",\"m\",\"m\",\"\",\"\"", "\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"X\",\"PA\"",
			"\"DATA\",\"BH1\",\"0.00\",\"5.00\",\"Stiff grey CLAY\",\"201\"",
			"\"DATA\",\"BH2\",\"0.00\",\"4.00\",\"Dense SAND\",\"401\"",
			"\"DATA\",\"BH3\",\"0.00\",\"4.50\",\"Stiff grey CLAY\",\"201\"", "");

	private static MainFrame frame;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		frame = RunningPebble.start();
	}

	private String loadAgs() throws Exception {
		Path ags = dir.resolve("gui.ags");
		Files.write(ags, AGS.getBytes(StandardCharsets.US_ASCII));
		// The message list only grows, so its size here marks where this import's messages begin.
		int before = RunningPebble.messages.size();
		SwingUtilities.invokeAndWait(() -> MainMenuHandler.importFile(ags.toString()));
		// Only the messages added since the import began are searched, so an earlier import's
		// success message cannot satisfy the check.
		assertTrue(RunningPebble.messages.subList(before, RunningPebble.messages.size()).toString().contains("AGS data imported"));
		return ags.toString();
	}

	/** A press on the start panel, as the mouse gives it; the dialogs it opens are answered meanwhile. */
	private static void press(int x, int y) throws Exception {
		// The event is built by hand and passed straight to the panel's listener on the event
		// thread. invokeAndWait returns only once the handler, and any modal dialog it opens, has
		// finished.
		SwingUtilities.invokeAndWait(() -> frame.getPanel().mousePressed(new MouseEvent(frame.getPanel(),
				MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void unlicensedPublishAndStatusFromTheDrawnItems() throws Exception {
		loadAgs();
		int before = RunningPebble.messages.size();
		// Bootstrap places Bulk Publish at x 320 with width 110 on the toolbar row at y 84, so x
		// 375 is its horizontal middle.
		press(375, 100); // Bulk Publish
		assertTrue(RunningPebble.messages.get(before).startsWith("Can't Publish: Your copy of Pebble Geo is not licensed"));
		// The options circle's bounds start at (925, 74), so (950, 99) lies 25 pixels in on each
		// axis.
		press(950, 99); // the options circle, then its fourth item
		press(780, 195);
		String seen = RunningPebble.messages.subList(before, RunningPebble.messages.size()).toString();
		assertTrue(seen.contains("License Status: Strata Desk is currently unlicensed."), seen);
		// No PDF tool message appears after the press at (780, 195), so the press was handled by
		// the menu alone.
		assertFalse(seen.contains("PDF Tool"), seen); // the press on the menu reached no button beneath
	}

	@Test
	void pageArrowsStepThroughTheLocations() throws Exception {
		// Keeps the PROJ group and the LOCA headings up to BH1's data row. Everything after that
		// is dropped, including the GEOL group, so the new rows are the only locations.
		StringBuilder ags = new StringBuilder(AGS.substring(0, AGS.indexOf("\"DATA\",\"BH1\"")));
		for (int i = 1; i <= 49; i++)
			ags.append("\"DATA\",\"TP" + i + "\",\"TP\",\"" + (400000 + i) + ".00\",\"300000.00\",\"50.00\",\"2.00\"\r\n");
		Path file = dir.resolve("many.ags");
		Files.write(file, ags.toString().getBytes(StandardCharsets.US_ASCII));
		BoreholeDataset dataset = TableImporter.loadAGS(file.toString());
		// The import goes through the Excel path, with a workbook that the program's own exporter
		// has written.
		String xlsx = dir.resolve("many.xlsx").toString(); // 49 locations, written by the program's Excel export
		new ExcelExporter(dataset).export(xlsx, dataset.getBoreholes());
		SwingUtilities.invokeAndWait(() -> MainMenuHandler.importFile(xlsx));
		assertEquals(49, PublishSettings.getDataset().size());
		// PAGFWD's circle starts at (215, 637), so (227, 649) is 12 pixels in on each axis. The
		// expected labels show 23 locations per page.
		press(227, 649); // the list's next-page arrow
		SwingUtilities.invokeAndWait(() -> {
			// After one forward step, the first row shown is the 24th location.
			assertEquals("Locations 24-46 of 49", Bootstrap.findSelection("NUMOFBH").getLabel());
			assertEquals("TP24", Bootstrap.getShapes().get(0).getLabel());
		});
		press(227, 649);
		assertPage("Locations 47-49 of 49");
		// From a shown start of 47, one step back gives 47 − 23 = 24, not the start of the
		// previous fixed page. A second step back gives 1.
		press(197, 649); // the previous-page arrow steps back from the shown start
		assertPage("Locations 24-46 of 49");
		SwingUtilities.invokeAndWait(() -> assertEquals("TP24", Bootstrap.getShapes().get(0).getLabel()));
		press(197, 649);
		assertPage("Locations 1-23 of 49");
		press(227, 649);
		// Two forward steps from page 1 reach 24 and then 47 again.
		press(227, 649);
		assertPage("Locations 47-49 of 49");
	}

	private static void assertPage(String label) throws Exception {
		// Reads the label on the event thread, where the panel updates it.
		SwingUtilities.invokeAndWait(() -> assertEquals(label, Bootstrap.findSelection("NUMOFBH").getLabel()));
	}

	@Test
	void recentFilesMenuReopensTheFile() throws Exception {
		String ags = loadAgs();
		BoreholeDataset first = PublishSettings.getDataset();
		int before = RunningPebble.messages.size();
		press(950, 99);
		// The press lands on an item of the options menu opened by the previous press.
		press(780, 105); // Recently Opened Files: the menu of files replaces the options menu
		press(600, 120); // the most recent file
		String seen = RunningPebble.messages.subList(before, RunningPebble.messages.size()).toString();
		assertTrue(seen.contains("AGS data imported"), seen);
		// A new dataset object shows the file really was imported again, not kept from before.
		assertFalse(first == PublishSettings.getDataset());
		assertEquals(new File(ags).getName(), AppConfig.getDataFile().getName());
	}

	@Test
	void crossSectionPublish() throws Exception {
		loadAgs();
		File out = dir.resolve("xs").toFile();
		out.mkdirs();
		// The folder is queued before chooseLogPublishFolder is called, as the answer for the
		// folder it asks for.
		RunningPebble.answers.add(out);
		SwingUtilities.invokeAndWait(() -> {
			// Clears the selection first, so the cross-section holds exactly the three locations
			// of this import and none carried over from an earlier test.
			AppConfig.clearSelectedBoreholes();
			AppConfig.addBoreholes(PublishSettings.getDataset().getBoreholes());
			ImageExporter options = DataFileLoader.chooseLogPublishFolder(frame.getPanel());
			DataFileLoader.exportLocations(options);
		});
		File pdf = new File(out, "Cross-Section.pdf");
		// Polls every 500 ms, up to 120 times (about 60 s). It stops once the file has a length
		// above zero that is unchanged after one more half-second wait. Starting the size at -1
		// forces at least one pass.
		for (long size = -1, i = 0; i < 120 && (size <= 0 || size != pdf.length()); i++) {
			size = pdf.length(); // written by the render thread: wait until it stops growing
			Thread.sleep(500);
		}
		try (PDDocument doc = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			// These strings come from the location IDs, the PROJ_NAME and the GEOL_DESC of the
			// test data.
			for (String s : new String[] { "BH1", "BH2", "BH3", "Gui Site", "CLAY", "SAND" })
				assertTrue(text.contains(s), s + " in " + text);
		}
	}

	@Test
	void crossSectionScalingWarningShownOnTheEventThread() throws Exception {
		Path ags = dir.resolve("nocoords.ags");
		Files.write(ags, AGS.replace("\"430000.00\"", "\"0.00\"").getBytes(StandardCharsets.US_ASCII)); // BH1 has no easting
		SwingUtilities.invokeAndWait(() -> MainMenuHandler.importFile(ags.toString()));
		List<String> offEventThread = new CopyOnWriteArrayList<>();
		// A HIERARCHY event from a JOptionPane seen off the event dispatch thread means a dialog
		// was built there. The thread's name is recorded so the failure message can show it.
		AWTEventListener watch = e -> {
			if (e.getSource() instanceof JOptionPane && !SwingUtilities.isEventDispatchThread())
				offEventThread.add(Thread.currentThread().getName());
		};
		// Registered before the export starts, so a warning raised on the render thread is caught.
		Toolkit.getDefaultToolkit().addAWTEventListener(watch, AWTEvent.HIERARCHY_EVENT_MASK);
		File out = dir.resolve("xs").toFile();
		out.mkdirs();
		RunningPebble.answers.add(out);
		try {
			SwingUtilities.invokeAndWait(() -> {
				AppConfig.clearSelectedBoreholes();
				AppConfig.addBoreholes(PublishSettings.getDataset().getBoreholes());
				DataFileLoader.exportLocations(DataFileLoader.chooseLogPublishFolder(frame.getPanel())); // scaling on
			});
			// Waits for the scaling warning caused by BH1's zero easting.
			RunningPebble.awaitMessage("Horizontal Scaling Not Possible");
			// Waits up to about 60 s for the PDF to appear, so the render thread has finished
			// before the listener is removed.
			for (int i = 0; i < 120 && !new File(out, "Cross-Section.pdf").exists(); i++)
				Thread.sleep(500);
		} finally {
			// The listener is added to the process-wide default toolkit, so it is removed even if
			// the test fails.
			Toolkit.getDefaultToolkit().removeAWTEventListener(watch);
		}
		assertTrue(offEventThread.isEmpty(), "dialog built on " + offEventThread);
	}

	/**
	 * Writes a PDF of the given number of pages. Page i carries the text "<name> page i", so pages
	 * can be identified after a merge.
	 */
	private File pdf(String name, int pages) throws Exception {
		File file = dir.resolve(name + ".pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(PDType1Font.HELVETICA, 12);
					text.newLineAtOffset(50, 700);
					text.showText(name + " page " + i);
					text.endText();
				}
			}
			doc.save(file);
		}
		return file;
	}

	@Test
	void pdfToolInsertsOnePdfIntoAnother() throws Exception {
		File source = pdf("source", 1), target = pdf("target", 3);
		// A one-element array lets the lambda that runs on the event thread hand the dialog back
		// to the test.
		PdfMergeDialog[] dialog = new PdfMergeDialog[1];
		List<JButton> buttons = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new PdfMergeDialog(frame);
			dialog[0].setVisible(true);
			// The first two buttons collected are the two Browse buttons; OK is found later by its
			// text.
			RunningPebble.collect(dialog[0], buttons);
		});
		// Each file is queued just before its Browse button is clicked.
		RunningPebble.answers.add(source);
		SwingUtilities.invokeAndWait(() -> buttons.get(0).doClick());
		RunningPebble.answers.add(target);
		SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick());
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<?> after = RunningPebble.find(dialog[0], JComboBox.class);
			assertEquals(4, after.getItemCount()); // 0 to 3
			// Inserting after page 2 of the 3-page target gives t1, t2, s1, t3. That is why 4
			// pages are expected and page 3 must be the source's only page.
			after.setSelectedItem(2);
			buttons.stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		// The output name is the target's full path with "_MERGED_.pdf" added, here
		// "target.pdf_MERGED_.pdf".
		try (PDDocument merged = PDDocument.load(new File(target.getPath() + "_MERGED_.pdf"))) {
			assertEquals(4, merged.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(3);
			stripper.setEndPage(3);
			assertEquals("source page 1", stripper.getText(merged).trim());
		}
	}

	@Test
	void pdfToolMergesTypedPathsWithNoPageChosen() throws Exception {
		File source = pdf("typedsource", 1), target = pdf("typedtarget", 2);
		SwingUtilities.invokeAndWait(() -> {
			PdfMergeDialog dialog = new PdfMergeDialog(frame);
			dialog.setVisible(true);
			List<JButton> buttons = new ArrayList<>();
			RunningPebble.collect(dialog, buttons); // the two Browse buttons sit beside their fields
			RunningPebble.find(buttons.get(0).getParent(), JTextField.class).setText(source.getPath());
			RunningPebble.find(buttons.get(1).getParent(), JTextField.class).setText(target.getPath()); // typed: no pages offered
			buttons.stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		try (PDDocument merged = PDDocument.load(new File(target.getPath() + "_MERGED_.pdf"))) {
			// 2 target pages plus 1 source page. With no insert position chosen, only the page
			// count is checked.
			assertEquals(3, merged.getNumberOfPages());
		}
	}

	@Test
	void licenceKeyRefusedAndTrialDeclined() throws Exception {
		boolean[] result = new boolean[2];
		// An empty key is the first answer; it ends in the cancelled message.
		RunningPebble.answers.add("");
		SwingUtilities.invokeAndWait(() -> result[0] = MainMenuHandler.enterLicenseKey());
		RunningPebble.awaitMessage("No license key entered - operation cancelled.");
		RunningPebble.answers.add("0123456789ABCDEFGHIJ0123456789ABCDEFGHIJ");
		// The second call takes the key from the first answer. "Cancel" is queued for the prompt
		// that follows the rejection.
		RunningPebble.answers.add("Cancel");
		SwingUtilities.invokeAndWait(() -> result[1] = MainMenuHandler.enterLicenseKey());
		RunningPebble.awaitMessage("Invalid License Key: The license was not recognised.");
		// Neither attempt at entering a key reports success.
		assertFalse(result[0] || result[1]);
		// Declines the trial offer, so afterwards nothing is stored and the trial is still on
		// offer.
		RunningPebble.answers.add("Maybe Later");
		SwingUtilities.invokeAndWait(LicenceManager::offerTrial);
		RunningPebble.awaitMessage("An instant 14-day trial is available!");
		assertNull(LicenceManager.readLicenceKey());
		assertTrue(LicenceManager.isTrialAvailable());
		assertFalse(LicenceStatus.isValid());
		assertEquals("Pebble Geo - Unlicensed", frame.getTitle());
	}

	@Test
	void badInputFilesGiveTheCodesMessages() throws Exception {
		loadAgs();
		BoreholeDataset loaded = PublishSettings.getDataset();
		// Plain text that has none of the AGS group structure.
		File ags = dir.resolve("bad.ags").toFile();
		Files.write(ags.toPath(), "not an AGS file\r\n".getBytes(StandardCharsets.US_ASCII));
		// A workbook that has only empty PROJ and LOCA sheets.
		File xlsx = dir.resolve("nopg.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook(); java.io.FileOutputStream out = new java.io.FileOutputStream(xlsx)) {
			wb.createSheet("PROJ");
			wb.createSheet("LOCA");
			wb.write(out);
		}
		SwingUtilities.invokeAndWait(() -> DataFileLoader.importFile(ags));
		RunningPebble.awaitMessage("could not import this AGS file");
		SwingUtilities.invokeAndWait(() -> DataFileLoader.importFile(xlsx));
		RunningPebble.awaitMessage("Invalid Excel File");
		// Refers to a file that was never written.
		SwingUtilities.invokeAndWait(() -> MainMenuHandler.importFile(dir.resolve("gone.ags").toString()));
		RunningPebble.awaitMessage("This file no longer exists");
		// The same dataset object is still loaded, so none of the three failed imports replaced
		// it.
		assertSame(loaded, PublishSettings.getDataset());
	}
}
