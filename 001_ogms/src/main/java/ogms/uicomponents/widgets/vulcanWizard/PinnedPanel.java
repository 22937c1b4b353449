package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Wrapper for JPanel. Respects constraints of items forced to remain at top of containing JPanel using BoxLayout
 */
public class PinnedPanel extends JPanel {

	public PinnedPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public PinnedPanel(JComponent component, boolean pinned) {
		this();
		addComponent(component, pinned);
	}

	public void addComponent(final JComponent component, final boolean pinned) {
		add(component);
		if (pinned) {
			pin(component);
		}
	}

	public void addPinnedSeparator() {
		final JSeparator separator = new JSeparator();
		add(separator);
		pin(separator);
	}

	private void pin(JComponent c) {
		// Width is unbounded and height is capped at the component's preferred size when pinned.
		c.setMaximumSize(new Dimension(Integer.MAX_VALUE, new Double(c.getPreferredSize().getHeight()).intValue()));
	}
}
