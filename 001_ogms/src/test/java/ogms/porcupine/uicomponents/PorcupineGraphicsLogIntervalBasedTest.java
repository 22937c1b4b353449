/*
 * Tests the interval log's drawing by painting it into an 800 × 400 off-screen image. Pixels are
 * sampled at the middle depth of each interval. The same point is checked through `detectHit`, and
 * the drilled depth is checked too. A second test edits an interval's description in its
 * properties dialog. It clicks Apply and dismisses the blank-lithology warning from the test
 * thread, then checks the interval's stored description.
 */
package ogms.porcupine.uicomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.find;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ogms.porcupine.PorcupineSession;
import ogms.uicomponents.translate.Scaling;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;

class PorcupineGraphicsLogIntervalBasedTest {

	/**
	 * Builds an interval from its top and base depths; the intervals below touch, 0–2 and 2–5.
	 */
	private static BoreholeInterval interval(double top, double base) {
		BoreholeInterval bi = new BoreholeInterval();
		bi.setTop(top);
		bi.setBase(base);
		return bi;
	}

	@Test
	void drawsEachIntervalAsAFilledBox() {
		Borehole bh = new Borehole();
		bh.setName("BH1");
		bh.setStartHeight(100);
		IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
		log.addMarker(interval(0, 2));
		log.addMarker(interval(2, 5));
		bh.addLog(log);

		PorcupineDocument doc = new PorcupineDocument("Test");
		PorcupineGraphicsLogIntervalBased glog = new PorcupineGraphicsLogIntervalBased(doc, log, bh);
		glog.getIntervals().get(0).setColour(Color.RED);
		glog.getIntervals().get(1).setColour(Color.BLUE);

		BufferedImage img = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		Scaling scaling = new Scaling();
		// Drawn at offset (0, 0), so the box positions are plain image coordinates.
		glog.draw(g2d, 0, 0, scaling);
		g2d.dispose();

		// boxes start at x=220, y=50 + depth * scale
		double ratio = scaling.getBoreholeScale();
		// 20 px inside the boxes' left edge at 220.
		int x = 240;
		// Depths 1.0 and 3.5 are the middles of the 0–2 and 2–5 intervals, keeping samples off the
		// box borders. With a scale of 10, say, they would fall at y 60 and y 85.
		assertEquals(Color.RED.getRGB(), img.getRGB(x, (int) (50 + 1.0 * ratio)));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(x, (int) (50 + 3.5 * ratio)));
		// The point inside the second box hits exactly one drawn element.
		assertEquals(1, glog.detectHit(x, (int) (50 + 3.5 * ratio)).size());
		// The deepest base, 5, is the drilled depth.
		assertEquals(5.0, glog.getDrilledDepth(), 1e-9);
	}

	@Test
	void applyWritesTheEditedDescriptionToTheInterval() throws Exception {
		Borehole bh = new Borehole();
		IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
		log.addMarker(interval(0, 2));
		bh.addLog(log);
		// Marked editable in the session, so the dialog takes the edited text.
		PorcupineSession.setEditable(log, true);
		PorcupineDocument doc = new PorcupineDocument("Test");
		PorcupineGraphicsLogIntervalBased glog = new PorcupineGraphicsLogIntervalBased(doc, log, bh);
		PorcupineGraphicsInterval pgi = glog.getIntervals().get(0);
		// A one-element array lets the lambda run on the event thread hand the dialog back to the
		// test thread.
		IntervalPropertiesDialog[] dialog = new IntervalPropertiesDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new IntervalPropertiesDialog(pgi, glog, new PorcupineDocumentRenderer(doc), false);
			// Only one text area is looked for: the first one found takes the description.
			find(dialog[0], JTextArea.class, t -> true).setText("Soft brown clay");
		});
		// `invokeLater`, because Apply raises a warning dialog that `answer` must close from the
		// test thread.
		SwingUtilities.invokeLater(find(dialog[0], JButton.class, b -> "Apply".equals(b.getText()))::doClick);
		answer(null, "OK"); // the blank lithology warning
		assertEquals("Soft brown clay", pgi.getDescription().getValue());
	}
}
