package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Tab content for one PorcupineDocument: its renderer in a scroll pane.
 */
public class PorcupineDocumentFrame extends JPanel {

	private PorcupineDocument doc;
	private PorcupineDocumentRenderer renderer;

	public PorcupineDocumentFrame(PorcupineDocument doc) {
		this.doc = doc;
		renderer = new PorcupineDocumentRenderer(doc);
		setLayout(new BorderLayout());
		add(new JScrollPane(renderer), BorderLayout.CENTER);
	}

	public PorcupineDocument getDoc() {
		return doc;
	}

	public PorcupineDocumentRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Redraws the document after its logs changed.
	 */
	public void refreshLog() {
		renderer.refreshGraphics();
	}
}
