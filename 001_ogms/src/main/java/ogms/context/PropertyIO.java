/*
 * Reads and writes string settings in two stores: a properties file in the user's home directory
 * and a per-user preferences node. Writes and removals go to the file when prefsOnly is false, and
 * always go to the preferences. Reads use the file whenever it exists, is readable and prefsOnly
 * is false, and fall back to the preferences otherwise. Each call loads the whole file again and,
 * for writes, stores the whole set back, so no settings are kept in memory between calls.
 */
package ogms.context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.prefs.Preferences;

/* 
 * The class keeps track of Groundhog properties
 */
public class PropertyIO
{

    /**
     * The file is resolved against the user.home system property when the class loads.
     */
    private static File propsFile = new File(new File(System.getProperty("user.home")), "BGS Groundhog Desktop GSIS.properties");
    private static Preferences hogPreferences = Preferences.userRoot().node("uk/ac/draviren/groundhog");
    
    /**
     * When true, every method skips the properties file and uses only the preferences.
     */
    private static boolean prefsOnly;
	
	
	
    /**
     * Removes a property.<br><br>
     * 
     * @param key a key to remove.
     * @throws Exception
     */
    public static final void removeProperty(String key) throws Exception
    {
        if (prefsOnly == false)
        {
	        Properties props = new Properties();
	        if (propsFile.exists())
	        {
	            FileReader filer = new FileReader(propsFile);
	            BufferedReader buffr = new BufferedReader(filer);
	            props.load(buffr);
	            filer.close();
	        }
	        // If the file does not exist, canWrite is false too, so nothing is written and only
	        // the preference entry is removed; a read-only file also keeps the key.
	        if (propsFile.canWrite())
	        {
	            props.remove(key);
	            FileWriter filew = new FileWriter(propsFile);
	            BufferedWriter buffw = new BufferedWriter(filew);
	            props.store(buffw, "BGS Groundhog Desktop GSIS");
	            buffw.flush();
	            filew.flush();
	            filew.close();
	        }
        }
        hogPreferences.remove(key);
    }
    
    
    
    /**
     * puts a property by key.<br><br>
     * 
     * @param key
     * @param value
     * @throws Exception
     */
    public static final void putProperty(String key, String value) throws Exception
    {
    	if (prefsOnly == false)
    	{
	        Properties props = new Properties();
	        if (propsFile.exists())
	        {
	            FileReader filer = new FileReader(propsFile);
	            BufferedReader buffr = new BufferedReader(filer);
	            props.load(buffr);
	            filer.close();
	        }
	        // Unlike removal, a write is attempted even if the file is missing, which creates it;
	        // any failure is only logged, and the preference is still set below.
	        try
	        {
		        props.setProperty(key, value);
		        FileWriter filew = new FileWriter(propsFile);
		        BufferedWriter buffw = new BufferedWriter(filew);
		        props.store(buffw, "BGS Groundhog Desktop GSIS");
		        buffw.flush();
		        filew.flush();
		        filew.close();
	            
		    }
	        catch (Exception e)
		    {
		    	System.err.println("Can't write to pros file");
		    }
    	}
        hogPreferences.put(key, value);
    }
   
    
    
    /**
     * Returns a property by key.
     * @param key
     * @return      the property value
     * @throws Exception
     */
    public static final String getProperty(String key, String defaultValue) throws Exception
    {
        Properties props = null;
        // When the file is used, its value is returned even if null; defaultValue applies only on
        // the preferences path, so a key held only in the preferences is not seen while the file
        // is readable.
        if (propsFile.exists() && propsFile.canRead() && prefsOnly == false)
        {
            props = new Properties();
            FileReader filer = new FileReader(propsFile);
            BufferedReader buffr = new BufferedReader(filer);
            props.load(buffr);
            filer.close();
            return props.getProperty(key);
        }
		return hogPreferences.get(key, defaultValue);
    }
    
    
    
    /**
     * Always returns null.
     * @return      the properties
     * @throws Exception
     */
    public static final Properties getProperties() throws Exception
    {
        return null;
    }
    
    
    
    /**
     * Returns true if the property exists
     * @param key
     * @return      boolean
     * @throws Exception
     */
    public static final boolean propertyExists(String key) throws Exception
    {
        Properties props = null;
        if (propsFile.exists() && propsFile.canRead() && prefsOnly == false)
        {
            props = new Properties();
            FileReader filer = new FileReader(propsFile);
            BufferedReader buffr = new BufferedReader(filer);
            props.load(buffr);
            filer.close();
            if (props.getProperty(key)!=null)
            {
                return true;
            }
        }
		// A key counts as present if either store holds it, so the preferences are checked even
		// after a miss in the file.
		if (hogPreferences.get(key, null) != null) return true;
		return false;
    }

    public static String getRecentProjectHistoryTag()
    {
    	return "RECENT_PROJECT_HISTORY";
    }

    
    
    public static String getGroundhogHomeTag()
    {
    	return "GROUNDHOG_HOME";
    }
    
    
    
    public static String getHogNestTag() { return "HOG_NEST"; }
    
    
    
    public static String getHogUUIDTag() { return "HOG_INSTANCE_UUID"; }
    
    
    
    /**
     * Checks whether the user home directory or the preferences are writable.
     * @return
     */
    public static boolean checkAccess()
    {
    	// The home directory's writability is taken as the file store's writability.
    	boolean propsWritable = Files.isWritable((new File(System.getProperty("user.home")).toPath()));
    	hogPreferences.remove("WRITE TEST");
    	hogPreferences.put("WRITE TEST", "Access test");
    	String hogPrefValue = hogPreferences.get("WRITE TEST", "DEFAULT VALUE");
    	// The probe is read back with a sentinel default: reading 'Access test' marks the
    	// preferences writable, while getting 'DEFAULT VALUE' back means the put did not take
    	// effect.
    	boolean prefsWritable = hogPrefValue.equalsIgnoreCase("DEFAULT VALUE") ? false : true;
    	System.out.println(">>>>> Props accessible: " + propsWritable + ", prefs writable: " + prefsWritable);
    	if (propsWritable == false && prefsWritable == false) return false;		    	
    	return true;
    }
    
    
    
    /**
     * Returns a string representation of the Ground HOG environment.
     * @return
     * @throws Exception 
     */
    public static String reportGroundhogHomeInformation() throws Exception
    {
    	String s = "";
    	Properties props = null;
    	s += "PROPERTIES PATH: ";
        // The file part stays empty if the file is unreadable or prefsOnly is set.
        if (propsFile.exists() && propsFile.canRead() && prefsOnly == false)
        {
            props = new Properties();
            FileReader filer = new FileReader(propsFile);
            BufferedReader buffr = new BufferedReader(filer);
            props.load(buffr);
            filer.close();
            // String concatenation appends the text 'null' if the file lacks the home key.
            s += props.getProperty(getGroundhogHomeTag());
        }
    	s += "\n\n";
    	s += "PREFERENCES PATH: ";
		s += hogPreferences.get(getGroundhogHomeTag(), "");
		return s;
    }
    
    
 
    /**
     * Clears the GroundHOG entries from the preferences and restores them from the stored properties. 
     */
    public static void cleanPrefs()
    {
    		// Removing first and then reading through getProperty means the values come from the
    		// file when it is readable; with no usable file the removed entries yield the 'NULL'
    		// default and stay unset.
    		hogPreferences.remove(getGroundhogHomeTag());
    		hogPreferences.remove(getRecentProjectHistoryTag());
    		try
    		{
    			String homeVal = PropertyIO.getProperty(getGroundhogHomeTag(), "NULL");
    			String projsVal = PropertyIO.getProperty(getRecentProjectHistoryTag(), "NULL");
    			if (homeVal != null && !homeVal.equalsIgnoreCase("NULL")) hogPreferences.put(getGroundhogHomeTag(), homeVal);
    			if (projsVal != null && !projsVal.equalsIgnoreCase("NULL")) hogPreferences.put(getRecentProjectHistoryTag(), projsVal);
    		}
    		catch(Exception e)
    		{
    			System.err.println("Problem cleaning up prefs");
    		}
    	
    }
}
