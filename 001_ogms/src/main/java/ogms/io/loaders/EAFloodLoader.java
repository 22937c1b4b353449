package ogms.io.loaders;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.net.api.EA;

/**
 * Retrieves EA flood area data and adds it to the session.
 */
public class EAFloodLoader
{

    /**
     * Default constructor
     */
    public EAFloodLoader()
    {
        loadEAFloodAreas();
    }

    private void loadEAFloodAreas() {
        try {
            // If fetching the flood areas throws, nothing is added and the trace is printed.
            SessionWorkspace.addPlaces(EA.getFloodAreas());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
