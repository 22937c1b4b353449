/*
 * Constructing the object immediately loads the dictionary from the database through the session
 * workspace.
 */
package ogms.io.loaders;

import ogms.context.SessionWorkspace;

public class DictionaryLoader
{

    /**
     * Default constructor
     */
    public DictionaryLoader()
    {
        SessionWorkspace.loadDictionaryFromDatabase();
    }
}
