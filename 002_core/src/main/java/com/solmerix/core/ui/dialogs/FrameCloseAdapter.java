/*
 * Window listener registered by the main frame whose closing handler does nothing; the frame
 * argument is not kept.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseAdapter extends WindowAdapter {
	
	FrameCloseAdapter(MainFrame frame) {
		super();
	}
	
	@Override
	public final void windowClosing(WindowEvent e) {
		// Nothing to do on close
	}
}
