/*
 * Reads two start-up settings from files under the session home: whether the first line of
 * config.dat marks an internal user, and optional HTTP proxy host and port, which become JVM
 * system properties. Both methods need SessionWorkspace to have built its home first, and
 * checkProxySettings also needs the splash screen set, since it posts a message there.
 */
package ogms.appstart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import ogms.context.SessionWorkspace;
import ogms.crypt.LogonEncrypterIII;

/**
 * Reads in config details from file: the internal user marker in config.dat
 * and the proxy settings.
 * 
 */
public class ConfigReader {

    /**
     * Holds the text after the '#' of the config.dat line last read; set only by
     * internalUserDecision.
     */
    private static String encryptedPassword = null;

    public static boolean internalUserDecision() throws IOException {

        final File configFile = new File(SessionWorkspace.getHome().getLicensesDirectoryPath() + File.separator + "config.dat");

        // A missing config.dat means not internal, with no read attempted.
        if (!configFile.exists()) {
            return false;
        }

        FileReader configFiler = null;
        BufferedReader configBuffr = null;

        try {
            configFiler = new FileReader(configFile);
            configBuffr = new BufferedReader(configFiler);

            String configLine = null;
            // Only the first line is used; an empty file gives null and a line without '#' makes
            // the substring throw, and both end in the catch below returning false.
            configLine = configBuffr.readLine();

            configBuffr.close();
            configFiler.close();

            // line format: key#encryptedPassword
            final String key = configLine.substring(0, configLine.indexOf("#"));
            if (key == null) {
                return false;
            }

            encryptedPassword = configLine.substring(configLine.indexOf("#") + 1, configLine.length());
            if (!LogonEncrypterIII.decrypt(encryptedPassword).equals("<INTERNAL_USER_PASSPHRASE>")) {
                return false;
            }
            // if we get this far then we have an internal user
            System.out.println("***Internal user check completed successfully***");
            return true;
        } catch (final Exception ex) {
            System.err.println("Config problem #elwmp");
            return false;
        }

    }

    public static void checkProxySettings() throws IOException {
        SessionWorkspace.getSplashScreen().setMessage("Configuring Proxy...");
        File proxyFile = new File(SessionWorkspace.getHome().getConfigurationDirectoryPath()
                + File.separator + "ProxySettings.txt");

        if (proxyFile.exists()) {

            final FileReader filer = new FileReader(proxyFile);
            try {
            final BufferedReader buffr = new BufferedReader(filer);
            String temp = null;

            // Each line is matched case-insensitively on its prefix; "proxy_port 8080" splits into
            // two tokens and sets http.proxyPort to 8080, lines with any other token count are
            // ignored, and a later matching line overwrites an earlier one.
            while ((temp = buffr.readLine()) != null) {
                if (temp.toUpperCase().startsWith("PROXY_HOST")) {
                    final String vals[] = temp.split("\\s+");
                    if (vals.length == 2) {
                        System.setProperty("http.proxyHost", vals[1].trim());
                    }
                }

                if (temp.toUpperCase().startsWith("PROXY_PORT")) {
                    final String vals[] = temp.split("\\s+");
                    if (vals.length == 2) {
                        System.setProperty("http.proxyPort", vals[1].trim());
                    }
                }

            }

            buffr.close();
            } finally {
                // The reader is closed even when reading throws; the IOException still reaches the
                // caller.
                filer.close();
            }
        }
    }
}
