/*
 * Starts the application. It applies the system look and feel, checks the licence, resolves
 * template paths, and loads colour codes and fill patterns. When AppConfig.agsEnabled is set it
 * also loads the AGS templates, and then it opens the main window. The resource paths are relative
 * to the working directory, so the program must be launched from the folder that holds templates.
 * The look and feel is set before any Swing component exists, and the frame is built last and
 * registered with AppConfig so that other classes can reach it.
 */
package com.solmerix.core.ui.appstart;

import com.solmerix.core.ags.TemplateLoader;
import com.solmerix.core.borehole.TemplatePaths;
import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.borehole2.LicenceManager;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.report.symbols.PatternLibrary;
import com.solmerix.core.ui.publish.ColorPalette;
import com.solmerix.core.ui.dialogs.MainFrame;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class RunPebble
{
  private static final String selfDestructDateString = null;

  public static void main(String[] args)
  {
    GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

    int screenWidth = device.getDisplayMode().getWidth();
    int screenHeight = device.getDisplayMode().getHeight();
    try
    {
      // If the system look and feel cannot be applied, the error is only printed and Swing keeps
      // its current look and feel.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (ClassNotFoundException exc) {
      exc.printStackTrace();
    } catch (InstantiationException exc) {
      exc.printStackTrace();
    }
    catch (IllegalAccessException exc) {
      exc.printStackTrace();
    }
    catch (UnsupportedLookAndFeelException exc) {
      exc.printStackTrace();
    }

    if (selfDestructDateString != null) {
      AppConfig.isExpired();
    }

    // Holders of a non-trial key are validated through BoreholeReports; everyone else goes through
    // LicenceManager.checkLicence. Either outcome is handed to LicenceManager.setLicenceValid.
    boolean successfulRegistration = LicenceStatus.hasNonTrialKey() ? BoreholeReports.isLicenseValid() : LicenceManager.checkLicence();
    LicenceManager.setLicenceValid(successfulRegistration);

    TemplatePaths.resolveTemplatePaths();

    ColorPalette.loadColourCodes("./templates/COLOUR CODES.txt");

    PatternLibrary.loadPatterns("./templates/ornaments/");

    if (AppConfig.agsEnabled) {
      try {
        TemplateLoader.setTemplateDir(".//templates");
        TemplateLoader.loadTemplates();
      } catch (IOException ioe) {
        // No frame has been registered yet, so the dialog has no owner window; message type 0 is
        // JOptionPane.ERROR_MESSAGE. Startup continues, only without AGS export.
        JOptionPane.showMessageDialog(
          AppConfig.getMainFrame(), 
          "The AGS configuration is either corrupted,\nor missing from your installation folder.\n" +
          "You will be unable to export any\nAGS files until this issue is resolved.", "AGS Config File Problem", 0);
        ioe.printStackTrace();
      } catch (IllegalArgumentException iae) {
        // An IllegalArgumentException from the loader is reported separately, as a wrong version
        // number or invalid data.
        JOptionPane.showMessageDialog(
          AppConfig.getMainFrame(), 
          "The AGS configuration is corrupted. The stated version\n" + 
          "number may be incorrect, or the data may be invalid.\n" + 
          "You will be unable to export any\nAGS files until this issue is resolved.", "AGS Config File Problem", 0);
        iae.printStackTrace();
      }
    }

    MainFrame mainFrame = new MainFrame();
    AppConfig.setMainFrame(mainFrame);
    // Closing the main window ends the JVM.
    int defaultCloseOperation = WindowConstants.EXIT_ON_CLOSE;
    mainFrame.setDefaultCloseOperation(defaultCloseOperation);
    mainFrame.setVisible(true);
  }
}
