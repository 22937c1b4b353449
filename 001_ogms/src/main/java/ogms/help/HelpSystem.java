/*
 * Opens the help navigator window for a helpset file found under HelpFiles, relative to the
 * working directory. Each call builds a fresh help object and manager.
 */
package ogms.help;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.help.library.helpset.HelpSet;
import oracle.help.library.helpset.HelpSetParseException;

public class HelpSystem {
    //Shared help objects
    private static Help helpObject;
    /**
     * Both fields are static, so all instances share one help object and manager, and each
     * callHelp call replaces both.
     */
    private static CSHManager manager;
    
    
    /**
     * Calls Help system
     * @throws MalformedURLException
     * @throws HelpSetParseException
     * @throws UnsupportedEncodingException
     */
    public void callHelp() throws MalformedURLException, HelpSetParseException, UnsupportedEncodingException{
        helpObject = new Help(false, true, true);
        manager = new CSHManager(helpObject);
        
        URL f = new File(".//HelpFiles//Helpset.hs").toURI().toURL();
        
        // URLDecoder turns '+' into a space, so literal plus signs are escaped first. For a folder
        // a+b c, the URL holds a+b%20c, which becomes a%2Bb%20c and then decodes back to a+b c.
        String decoded = URLDecoder.decode(f.toString().replace("+", "%2B"),"UTF-8"); //Use UTF-8
        
        URL url = new URL(decoded);
        HelpSet helpSet = new HelpSet(url);
        helpObject.addBook(helpSet);
        
        helpObject.showNavigatorWindow();
    }

}
