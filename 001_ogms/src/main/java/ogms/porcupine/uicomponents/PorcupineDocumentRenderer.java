package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

import ogms.uicomponents.translate.Scaling;

/**
 * Panel that paints the logs of a PorcupineDocument side by side, each below its header, and opens
 * the interval and log property dialogs on a double click.
 */
public class PorcupineDocumentRenderer extends JPanel {

	/** Width of one log with its header (the header's log width). */
	private static final int LOG_WIDTH = 700;
	/** Top of the log drawing, below the header box. */
	private static final int HEADER_HEIGHT = 120;

	private PorcupineDocument document;
	private Scaling scaling = new Scaling();

	public PorcupineDocumentRenderer(PorcupineDocument document) {
		this.document = document;
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					editAt(e.getX(), e.getY());
				}
			}
		});
		refreshGraphics();
	}

	public PorcupineDocument getDocument() {
		return document;
	}

	/**
	 * Resizes the panel to the logs and repaints it.
	 */
	public void refreshGraphics() {
		double depth = 0;
		for (PorcupineGraphicsLog log : document.getLogs()) {
			if (log instanceof PorcupineGraphicsLogIntervalBased) {
				depth = Math.max(depth, ((PorcupineGraphicsLogIntervalBased) log).getDrilledDepth());
			}
		}
		setPreferredSize(new Dimension(Math.max(1, document.getLogs().size()) * LOG_WIDTH,
				HEADER_HEIGHT + 100 + (int) (depth * scaling.getBoreholeScale())));
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		int xTrans = 0;
		for (PorcupineGraphicsLog log : document.getLogs()) {
			log.getHeader().renderHeader(g2d, xTrans);
			log.draw(g2d, xTrans, HEADER_HEIGHT, scaling);
			xTrans += LOG_WIDTH;
		}
	}

	/**
	 * Opens the properties of the interval at a point, or of the log whose header is there.
	 */
	private void editAt(int x, int y) {
		int index = x / LOG_WIDTH;
		if (index >= document.getLogs().size()) {
			return;
		}
		PorcupineGraphicsLog log = document.getLogs().get(index);
		if (y < HEADER_HEIGHT) {
			if (log instanceof PorcupineGraphicsLogPickBased) {
				new CurveOptionsDialog(this, log);
			} else {
				new PorcupineLogPropertiesDialog(this, log);
			}
			return;
		}
		if (log instanceof PorcupineGraphicsLogIntervalBased) {
			ArrayList<PorcupineGraphicsInterval> hits = ((PorcupineGraphicsLogIntervalBased) log).detectHit(x, y);
			PorcupineGraphicsInterval interval = null;
			if (hits.size() == 1) {
				interval = hits.get(0);
			} else if (hits.size() > 1) {
				HitIntervalsDialog dialog = new HitIntervalsDialog(hits);
				dialog.showDialog(this);
				interval = dialog.getSelectedInterval();
			}
			if (interval != null) {
				new IntervalPropertiesDialog(interval, log, this, false).setVisible(true);
			}
		}
	}
}
