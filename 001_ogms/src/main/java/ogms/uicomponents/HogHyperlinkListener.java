package ogms.uicomponents;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ogms.utilities.BareBonesBrowserLauncher;

/**
 * Follows links clicked in a help page: web and mail links open in the system browser, other
 * links (local pages) are shown in the editor pane itself.
 */
public class HogHyperlinkListener implements HyperlinkListener {

	private JEditorPane editorPane;

	public HogHyperlinkListener(JEditorPane editorPane) {
		this.editorPane = editorPane;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) {
			return;
		}
		String protocol = e.getURL().getProtocol();
		if (protocol.startsWith("http") || protocol.equals("mailto")) {
			BareBonesBrowserLauncher.openURL(e.getURL().toString());
		} else {
			try {
				editorPane.setPage(e.getURL());
			} catch (IOException ex) {
				System.err.println("Unable to load: " + ex);
			}
		}
	}
}
