/*
 * Publishes boreholes off the event thread. It can first export a key page and add it to the
 * writer's PDF list, then publishes each borehole through the writer while queueing progress
 * updates. Finally it either merges everything into one PDF named after the dataset and opens it,
 * or ends progress and opens the output folder. Progress and dialogs reach the event thread as
 * small task objects passed to SwingUtilities.invokeLater.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.borehole.BoreholeReportWriter;
import com.solmerix.core.borehole.KeyPageExporter;
import com.solmerix.core.borehole.TemplatePaths;
import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.publish.PublishSettings;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 ** Publishes the key page and the borehole logs, then collates them into one PDF
 ** or opens the output folder.
 */
final class PublishThread
  extends Thread
{
    // ********** INSTANCE PROPERTIES **********
    private final PublishSettings _window;
    private final BoreholeReportWriter _exporter;
    private final List _boreholes;
    
    
    // ********** INITIALISATION **********
    PublishThread(final PublishSettings psw, final BoreholeReportWriter ex, final List boreholes) {
        _window = psw;
        _exporter = ex;
        _boreholes = boreholes;
    }
    
    
    
    // ********** OVERRIDES **********
    
    public final void run() {
        // Generate key page.
        if (_window.isKeyPageIncluded()) {
            // The key page status (progress 1) is shown only when a key page is requested.
            final KeyPageStatusTask keyPageStatus = new KeyPageStatusTask(this);
            SwingUtilities.invokeLater(keyPageStatus);
            
            try {
                KeyPageExporter keyPageExporter;
                File keyFile;
                // An IOException from the key page export is printed and the logs are still
                // published; a null or missing file is not added to the writer.
                keyFile = (keyPageExporter = new KeyPageExporter(BoreholeReports.getLogoFile()))
                        .exportKeyPage(TemplatePaths.keyTemplate, _window);
                if( keyFile != null && keyFile.exists()) _exporter.addPdfFile(keyFile);
            }
            
            catch (final IOException ex) { ex.printStackTrace(); }
        }
        
        // Held as a double so that bhSize / totalBorehole is a floating division, e.g. 3 of 12
        // boreholes gives 90 * 0.25 = 22.5. This leaves 90 to 95 for the collating step.
        final double totalBorehole = _boreholes.size();
        double bhSize = 0D;
        
        // Generate Logs
        for(final Iterator iterator = _boreholes.iterator(); iterator.hasNext();) {
            final Borehole currentBorehole = (Borehole)iterator.next();
            _exporter.publishLocation(currentBorehole, _window, true);
            // bhSize is incremented inside the argument, so the label shows the 1-based count of
            // boreholes already published, and the last one reaches exactly 90.
            SwingUtilities.invokeLater(new ProgressUpdateTask(this, (int)(bhSize += 1D), totalBorehole, 90D * (bhSize / totalBorehole)));
        }
		
		// Collate file.
        if (_window.isSinglePdf()) { try {
            String fileName = "";
            
            // The suffix starts empty, so a non-draft output is just the base name.
            if (_window.isDraftWatermark()) fileName = " __DRAFT__";
            
            // Tidy the filename.
            String baseName;
            // The extension match ignores case; the cut lengths are 4 for ".AGS" and 5 for
            // ".XLSX". The two checks run in turn, so "x.xlsx.ags" loses both and becomes "x".
            if ((baseName = PublishSettings.getDataset().getName()).toUpperCase().endsWith(".AGS"))
                    baseName = baseName.substring(0, baseName.length() -4);
            if (baseName.toUpperCase().endsWith(".XLSX"))
                    baseName = baseName.substring(0, baseName.length() -5);
            
            // For a draft this gives e.g. "<outputFolder>\site __DRAFT__.pdf".
            fileName =  _window.getOutputFolder() + File.separator + baseName + fileName + ".pdf";
            
            // The collating status (95) is queued before the merge, which itself runs on this
            // worker thread.
            SwingUtilities.invokeLater(new CollatingStatusTask(this));
            
            try {
                // If the merge throws, the status message is not set and the PDF is not opened;
                // the error dialog task ends the progress instead.
                _exporter.mergePdfsTo(fileName);
                // Set directly from this worker thread, not through invokeLater.
                AppConfig.setStatusMessage(fileName);
                SwingUtilities.invokeLater(new OpenPdfTask(this, fileName));
            }
            
            catch (final Exception ex) { SwingUtilities.invokeLater(new CollateErrorDialogTask(this)); }
        }
            
        catch(final Exception ex) { ex.printStackTrace(); }
        }
		
		else {
            // Stop progress indicator.
            SwingUtilities.invokeLater(new FinishStatusTask(this));
            
            // Open folder in File Explorer.
            final Desktop desktop = Desktop.getDesktop();
            final File file = new File(_window.getOutputFolder());
            SwingUtilities.invokeLater(new OpenFileTask(this, desktop, file));
        }
        
        File temp;
        // The temporary folder is removed in both branches, after the merge call has returned;
        // File.delete removes a directory only when it is empty.
        if((temp = new File(_window.getOutputFolder() + File.separator + "pebblegeo_temp" + File.separator)).exists()) {
            try { temp.delete(); } catch (final Exception ex) { ex.printStackTrace(); }
        }
    }
}
