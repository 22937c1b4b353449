package com.solmerix.core.ui.dialogs;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import com.solmerix.core.ui.fileimport.DataFileLoader;
import com.solmerix.core.ui.shapes.PlotSelection;
import com.solmerix.core.ui.shapes.ScrollArea;
import com.solmerix.core.ui.state.Bootstrap;

/**
 * Scrolls the location list of the start panel with the mouse wheel, one row a notch, while its
 * scroller is shown.
 */
public final class StartPanelWheelListener implements MouseWheelListener {

	private final StartPanel panel;

	public StartPanelWheelListener(StartPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		PlotSelection item = Bootstrap.findSelection("LOCATIONSCROLLER");
		if (!(item instanceof ScrollArea) || !item.isShown()) {
			return;
		}
		ScrollArea scroller = (ScrollArea) item;
		double rows = com.solmerix.core.ui.appstart.AppConfig.getFontSize();
		scroller.scrollBy(scroller, (int) Math.round(e.getWheelRotation() * scroller.getSliderHeight() / rows));
		DataFileLoader.refreshLocationList(false, false);
		panel.refresh();
	}
}
