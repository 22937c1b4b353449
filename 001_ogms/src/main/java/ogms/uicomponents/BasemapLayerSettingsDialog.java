/*
 * Builds a small settings window for the basemap tile layer that lets the user switch to
 * disk-cache-only mode and clear the tile cache. The checkbox starts from SessionWorkspace's
 * current cache-only flag, and that flag is written back only when Apply is pressed; Cancel just
 * hides the window. Clearing asks for confirmation, runs the clear on its own thread so the event
 * thread is not blocked, then posts the completion message back to the Swing event thread. The
 * whole UI is built inside the private constructor that newInstance calls.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class BasemapLayerSettingsDialog extends GenericDialog {
	
	/**
	 * Holds the cache-only choice between buildUI, which seeds it from the workspace, and apply,
	 * which reads it back.
	 */
	private JCheckBox cacheOnly;

	private BasemapLayerSettingsDialog() {
	    buildUI();
	}
	
	public static BasemapLayerSettingsDialog newInstance(WindowLayer wl) {
		return new BasemapLayerSettingsDialog();
	}
	
	private void buildUI() {
		setTitle("Basemap Settings");
		
	    setLocationRelativeTo(SessionWorkspace.getMainWindow());

	    setIconImage(ResourceLoader
		    .getInstance()
		    .getImage("roadmap.gif"));

	    setLayout(new BorderLayout());
	    
	    final JPanel mainPanel = new JPanel();
	    mainPanel.setBackground(Color.WHITE);

	    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
	    add(mainPanel, BorderLayout.CENTER);

	    // The initial state mirrors the workspace flag, so reopening the dialog shows the last
	    // applied value.
	    cacheOnly = new JCheckBox("Basemap cache only", SessionWorkspace.isBasemapCacheOnly());
	    
	    cacheOnly.setBackground(Color.WHITE);
	    cacheOnly.setToolTipText("Switch to disk cache exclusively");
	    
	    final JPanel cache = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    cache.setBackground(Color.WHITE);
	    mainPanel.add(cache);
	    cache.add(new JLabel("Basemap cache only"));
	    cache.add(cacheOnly);
	    
	    final JButton clearCache = new JButton("Clear basemap cache");
	    clearCache.setToolTipText("Clear the map tile cache for the current basemap");
	    clearCache.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {		    
		    int theSelection = JOptionPane.showConfirmDialog(mainPanel, 
			    "Clear disk cache for basemap layer?",
			    "Clear map tile cache?", 
			    JOptionPane.YES_NO_OPTION);
		    
		    // Only an explicit Yes starts the clear; No or closing the confirmation does nothing.
		    if (theSelection == JOptionPane.YES_OPTION) {
			// do clearcache
			Thread cacheClearThread = new Thread() {
			    public void run() {
				// Runs on the worker thread, so the dialog stays responsive while the tile cache
				// is cleared.
				SessionWorkspace.clearMapTileCache();
				
				// Swing components must be touched on the event dispatch thread, so the message is
				// queued there once the clear has returned.
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
						"The map tile layer cache was cleared\nYou may need to restart " + SessionWorkspace.getApplicationName() + " for all changes to take effect..",
						"Cache Cleared", 
						JOptionPane.INFORMATION_MESSAGE);
				    }
				});		    		    
			    }
			};
			
			// Nothing waits on this thread, so the settings dialog may be closed before the clear
			// finishes.
			cacheClearThread.start();
		    }
		}});
	    final JPanel clear = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    clear.setBackground(Color.WHITE);
	    mainPanel.add(clear);
	    clear.add(new JLabel("Clear cache"));
	    clear.add(clearCache);

	    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    buttons.setBackground(Color.WHITE);
	    final JButton apply = new JButton("Apply");
	    apply.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
		    BasemapLayerSettingsDialog.this.apply();
		}
	    });
	    final JButton cancel = new JButton("Cancel");
	    cancel.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
		    BasemapLayerSettingsDialog.this.setVisible(false);
		}
	    });
	    buttons.add(apply);
	    buttons.add(cancel);
	    add(buttons, BorderLayout.SOUTH);

	    // pack sizes the window from the preferred sizes of the panels added above, so it has to
	    // come after every component is in place.
	    pack();
		
	}

	private void apply() {
	    // The workspace is changed only here; closing through Cancel leaves the previous cache
	    // mode untouched.
	    SessionWorkspace.setBasemapCacheMode(cacheOnly.isSelected());	    
	    setVisible(false);
	}
}
