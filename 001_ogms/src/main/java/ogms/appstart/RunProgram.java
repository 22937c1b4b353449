/*
 * Application entry point that runs start-up in a fixed order: system look and feel, splash
 * screen, session home, a start-up log of OS and JVM details, console, access level, proxy
 * settings and a metrics start event, then plugin discovery and the main window. An exception in
 * the first group is caught once, and start-up still goes on to the window. After the window is
 * shown, free-edition users may see an upgrade prompt, and a running instant trial reports its
 * remaining hours.
 */
package ogms.appstart;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import ogms.context.MetricsAction;
import ogms.context.MetricsEngine;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.plugins.PluginManager;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.ProfessionalPrompt;

/**
 * Starts the program. A specific number of jobs are run here.
 *
 */
public class RunProgram {

    public static void main(final String[] args) throws InterruptedException {
        // Use the system look and feel
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            
            // The splash screen is created and registered before buildHome so later steps can post
            // messages on it; its constructor shows it and blocks this thread for about two
            // seconds.
            final SplashScreen sc = new SplashScreen();
            SessionWorkspace.setSplashScreen(sc);
            SessionWorkspace.buildHome();



            // These entries come after buildHome because they read from the home it creates.
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("" + SessionWorkspace.getApplicationName() + " "
                    + "Home configuration " + "directory successfully opened at "
                    + SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory()));

            SessionWorkspace.writeStartupLogEntry(new StringBuffer("Operating system architecture:" + System.getProperty("os.arch")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("Operating system name:" + System.getProperty("os.name")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("Operating system version:" + System.getProperty("os.version")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("User working directory:" + System.getProperty("user.dir")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("User home directory:" + System.getProperty("user.home")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("User name:" + System.getProperty("user.name")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("JRE directory:" + System.getProperty("java.home")));
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("Java Version:" + System.getProperty("java.version")));
            // JVM launch options are logged one per entry; a null list is skipped.
            RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
            List<String> arguments = runtimeMxBean.getInputArguments();
            if (arguments != null) {
                for (String eachVar : arguments) {
                    SessionWorkspace.writeStartupLogEntry(new StringBuffer("Java Var:" + eachVar));
                }
            }

           

            SessionWorkspace.initConsole();
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("Console initialised"));
            // Check Access Level
            LicenseManager.getUserAccessLevel();
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("User access level determined"));
            // Proxy failures are caught here rather than by the outer catch, so the log entry and
            // metrics start event after it still run.
            try {
                ConfigReader.checkProxySettings();
            } catch (Exception e) {
                System.err.println("Problem reading proxy settings");
            }
            SessionWorkspace.writeStartupLogEntry(new StringBuffer("Proxy settings read"));
            MetricsEngine.logAction(MetricsAction.START);


        } catch (final Exception e) {
            // Any exception from the steps above, not only the look and feel call, lands here; a
            // message is printed and start-up continues with the plugin scan.
            System.out.println("look and feel not set");
        }

        System.out.println("Starting program...");


        PluginManager.findPlugins();
        SessionWorkspace.writeStartupLogEntry(new StringBuffer("Plugins found"));
        final MainWindow mainWindow = new MainWindow();
        // With this setting the window's close button does nothing by itself; the window is
        // registered in SessionWorkspace before it is displayed.
        mainWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        SessionWorkspace.setMainWindow(mainWindow);
        SessionWorkspace.setNewLineName("Shape");
        mainWindow.display();

        // ////////////////////////////////////////////////////////////////////////////////////////////
        // maybe show a prompt if user uses the free edition - but only 1 time in 4?
        if (!SessionWorkspace.isProfessionalEdition()) {
            final double rnd = Math.random();
            // Math.random() returns a value in [0, 1), so this is true on roughly one launch in
            // four.
            if (rnd < 0.25) {
                ProfessionalPrompt proPrompt = new ProfessionalPrompt();
                proPrompt.setLocation(0, 0);
                proPrompt.setVisible(true);
            }
        }

        // ////////////////////////////////////////////////////////////////////////////////////////////
        // are we running an instant trial
        if (LicenseManager.instantTrialRunning()) {
            // we are running an instant trial so tell the user how long is
            // remaining
            long trialRemaining = LicenseManager.instantTrialRemaining();
            // A remaining time of zero or less shows no dialog.
            if (trialRemaining > 0) {
                // make sure we work in hours for sensible users
                long hoursRemaining = (trialRemaining / 1000 /*seconds*/ / 60 /*minutes*/ / 60 /*hours*/) + 1 /* pad a bit*/;
                // trialRemaining is treated as milliseconds: 5,400,000 ms gives 5400 s, 90 min,
                // then 1 hour by integer truncation, and the added 1 shows 2, so the figure never
                // reads 0.
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                        "You have approximately " + hoursRemaining + " hours\nremaining on your instant trial.",
                        "Instant Trial Active", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
