package ogms.uicomponents;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives the keyboard focus to a component as soon as it is shown (e.g. a field in an option
 * pane), then removes itself.
 */
public class RequestFocusListener implements AncestorListener {

	@Override
	public void ancestorAdded(AncestorEvent e) {
		e.getComponent().requestFocusInWindow();
		e.getComponent().removeAncestorListener(this);
	}

	@Override
	public void ancestorMoved(AncestorEvent e) {
	}

	@Override
	public void ancestorRemoved(AncestorEvent e) {
	}
}
