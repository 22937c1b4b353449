package com.solmerix.core.ui.fileimport;

import com.solmerix.core.borehole.CrossSectionRenderer;
import com.solmerix.core.borehole.TemplatePaths;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.files.ImageExporter;
import com.solmerix.core.ui.publish.PublishSettings;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 ** Renders the cross-section of the selected boreholes to PDF.
 */
final class CrossSectionRenderThread
    extends Thread {
    // ********** INSTANCE PROPERTIES **********
    private final ImageExporter _panel;
    
    
    // ********** INITIALISATION **********
    CrossSectionRenderThread(final ImageExporter panel) {
        // The panel supplies the aspect flag, the output path and the render settings.
        _panel = panel;
    }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // Update status bar.
        SwingUtilities.invokeLater(new RenderingStatusTask(this));
        
        try {
            // May be null or empty. The aspect check is then skipped and the list goes to the
            // renderer as is.
            final List list = AppConfig.getSelectedBoreholes();
            
            if (_panel.isKeepAspect() && list != null && !list.isEmpty()) {
                for (final Iterator iter = list.iterator(); iter.hasNext();) {
                    final Borehole currentBorehole;
                    // A coordinate below 0.1 counts as unusable, the same threshold the plan
                    // painter uses. One such borehole turns scaling off on the panel, and the flag
                    // stays off afterwards.
                    if ((currentBorehole = (Borehole)iter.next()).getX() < 0.1 ||
                              currentBorehole.getY() < 0.1) { _panel.setKeepAspect(false); break; }
                }
                
                // The flag was on at the check above, so it is off here only when that loop turned
                // it off. The modal warning is shown on the event thread and holds up rendering until
                // it is dismissed.
                if (!_panel.isKeepAspect()) {
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                    JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
                              "One or more of the selected locations has un-usable\neasting or northing value(s).\n\nThis" +
                              " means that Pebble Geo will produce a cross-section\nwithout horizontal scaling.",
                              "Horizontal Scaling Not Possible", JOptionPane.WARNING_MESSAGE);
                    } });
                }
            }
            
            // Export report.
            try {
                CrossSectionRenderer exportReport;
                File reportFile;
                reportFile = (exportReport = new CrossSectionRenderer(PublishSettings.getDataset()))
                        .renderCrossSection(TemplatePaths.crossSectionTemplate, _panel, list);
                // A null or missing file is reported with a dialog rather than treated as an
                // exception.
                if (reportFile != null && reportFile.exists())
                        SwingUtilities.invokeLater(new OpenCollatedPdfTask(this, reportFile));
                
                // If problems generating a PDF cross-section then output this message
                // instead.
                else SwingUtilities.invokeLater(new RenderFailedDialogTask(this));
            }
            
            // Show error message dialog.
            catch (final Exception ex) { SwingUtilities.invokeLater(new RenderExceptionDialogTask(this)); }
            
            File temp;
            // Checked after both success and failure; it sits under the panel's file path.
            if ((temp = new File(_panel.getFilePath() + File.separator + "pebblegeo_temp" + File.separator)).exists()) {
                try { temp.delete(); } catch (final Exception ex) { ex.printStackTrace(); }
            }
        }
        
        // If outer-most catch was triggered.
        catch (final Exception e) { SwingUtilities.invokeLater(new RenderOuterExceptionDialogTask(this)); }
    }
}
