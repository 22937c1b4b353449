package ogms.porcupine.uicomponents;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;
import ogms.uicomponents.DictionaryLookupDialog;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentifyResult;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * BoreholeManager is a class to assist with the management and
 * utilisation of boreholes and related records
 * 
 */
public class BoreholeManager {

    /**
     * Used both as the attribute key and as its value, so a dataset counts as the Big Borehole Dig
     * set when the attribute holds its own key, compared ignoring case.
     */
    public static final String BIG_BOREHOLE_DIG_ATTRIBUTE = "BBD";

    /**
     * This is a list of objects that have been modified so far within the session,
     * but that have not yet been saved to the database.
     */
    private ArrayList<Object> modifiedObjects = new ArrayList<Object>();

    /**
     * This is a list of BoreholeLogs that are currently in "Interpretation Edit Mode".
     */
    private ArrayList<BoreholeLog> interpsInEditMode = new ArrayList<BoreholeLog>();
    
    /**
     * This field exists to store the interpretation in a borehole that probably
     * _isn't_ editable while all the others are.
     */
    private BoreholeLog nonEditableInterpretation = null;

	private IntervalBasedBoreholeLog hoverLog;
	private Borehole hoverBorehole;

    
    /**
     * Sets whether this object is one that requires updating of its attributes in the database
     * after editing.
     * 
     * @param o The object
     * @param modified Whether it is to be marked as needing a database update (true) or not (false).
     */
    public void setObjectModified(Object o, boolean modified) {
        
        if (modified) {
            // Check to make sure that we aren't overwriting an existing entry before adding it
            for (Object obj : modifiedObjects) {
                // An object that is already listed is not added a second time.
                if (obj == o) {
                    return;
                }
            }
            modifiedObjects.add(o);
        } else {
            boolean foundIt = false;
            // Removal rebuilds the list without the given object; a size change is what shows
            // a match was found.
            ArrayList<Object> revisedList = new ArrayList<Object>();
            for (Object obj : modifiedObjects) {
                if (obj != o) {
                    revisedList.add(obj);
                }
            }
            if (revisedList.size() != modifiedObjects.size()) {
                foundIt = true;
                modifiedObjects = revisedList;
            }
            
            if (!foundIt) {
                for (Object obj : modifiedObjects) {
                }
            }
        }
    }
    
    /**
     * Returns the log object that the mouse pointer is currently hovering over
     * on the map, if available.
     *
     * @return The current hovered log, or null if none.
     */
    public BoreholeLog getCurrentlyHoveredLog() {
    	return hoverLog;
    }
    
    /**
     * Returns the borehole that is the "parent" of the log that the mouse
     * pointer is currently hovering over on the map, if available.
     *
     * @return The current hovered borehole, or null
     */
    public Borehole getCurrentlyHoveredBorehole() {
    	return hoverBorehole;
    }
    
    /**
     * Sets the given log to be the currently hovered interpretation; also
     * determines the borehole that is the parent
     */
    public void setCurrentlyHoveredOverInterpretation(IntervalBasedBoreholeLog logObject) {
    	if (logObject == null) {
    		hoverLog = null;
    		hoverBorehole = null;
    	}
    	
    	hoverLog = logObject;
    	
    	// Search for the parent. We should _never_ end up with a log that
    	// isn't somewhere in the workspace, but just in case...
    	for (Borehole bh : SessionWorkspace.getBoreholes()) {
    		if (bh.containsLog(logObject)) {
    			hoverBorehole = bh;
    		}
    	}
    }
    
    /**
     * Finds the first borehole within the given dataset, if present, for
     * which the given borehole's location ID matches. If none match,
     * null is returned.
     */
    public static Borehole findExistingBoreholeInDataset(Borehole bh, BoreholeDataset set) {
    	if (set == null || !set.hasBoreholes()) {
    		return null;
    	}
    	
    	for (Borehole eachBh : set.getBoreholes()) {
    		// A borehole without an identifier never matches, so if the given borehole has none
    		// the result is always null.
    		if (!eachBh.hasIdentifier() || !bh.hasIdentifier()) {
    			continue;
    		}
    		// Location IDs are compared ignoring case, and the first match in dataset order wins.
    		if (eachBh.getLocationID().equalsIgnoreCase(bh.getLocationID())) {
    			return eachBh;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Finds the first instance of a borehole that matches the given object
     * by location ID, among all the sets held in the workspace.
     * If there is no match, null is returned.
     */
    public static Borehole findExistingBorehole(Borehole bh) {
    	
    	if (SessionWorkspace.getBoreholeDatasets() == null) {
    		return null;
    	}
    	
    	for (BoreholeDataset eachBDS : SessionWorkspace.getBoreholeDatasets()) {
    		System.out.println("Looking in dataset " + eachBDS.getName());
    		if (!eachBDS.hasBoreholes()) {
    			continue;
    		}
    		
    		Borehole match = findExistingBoreholeInDataset(bh, eachBDS);
    		if (match != null) {
    			return match;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Adds the given borehole to the given dataset. If there is already
     * a borehole in any of the datasets that has the same IDs, etc
     * then the addition will be considered a duplicate.
     * 
     * If the given dataset is null, the new borehole will be added to
     * the default dataset.
     */
    public static void addBorehole(Borehole bh, BoreholeDataset set) {
    	System.out.println("addBorehole()");
    	List<Borehole> tempList = new ArrayList<Borehole>();
    	tempList.add(bh);
    	addBoreholes(tempList, set);
    }
    
    
    /**
     * Identical to addBorehole but for adding a list of boreholes
     */
    public static void addBoreholes(List<Borehole> boreholes, BoreholeDataset set) {
    	System.out.println("addBorehole()");
    	    	
    	BoreholeDataset parent = set;
    	// A null dataset means the default one, which is created and registered in the session if
    	// it does not exist yet.
    	if (parent == null) {
    		parent = getDefaultDataset();
    	}
    	
    	for (Borehole bh : boreholes) {
    		 		
    		// Look for a matching borehole anywhere in the session
    		Borehole incumbent = findExistingBorehole(bh);
    		
    		if (incumbent == null) {
    			System.out.println("The new borehole does not yet exist in the session");
    		}
    		
    		// Get the real reference
    		Borehole realReference = bh;
    		// When a match exists anywhere in the session, that existing object is what gets added
    		// to the dataset, so one borehole object can be shared by several datasets.
    		if (incumbent != null) {
    			realReference = incumbent;
    		}

    		// The check against the target dataset is only made when a match exists in the
    		// session; a borehole new to the session is always added.
    		boolean preExisting = false;
    		// Does the already-existing borehole already have a reference to the dataset?
    		if (incumbent != null) {
    			// if findExisting() found something, it's probably already in the given dataset, but just in case..
    			Borehole preExistingReference = findExistingBoreholeInDataset(realReference, parent);
    			if (preExistingReference != null) {
    				System.out.println("The borehole is already referenced by the dataset " + parent.getName());
    				preExisting = true;
    			}
    		}
    		
    		// So, we now have the "incumbent" (NULL if not previously existing), and:
    		// 		- "bh", our copy of the data from wherever it was loaded
    		//		- "realReference", which is the real reference to the borehole object
    		//		- "preExisting", which indicates whether the borehole is already referenced by the given dataset
    		
    		if (!preExisting) {
    			parent.addBorehole(realReference);
    			SessionWorkspace.addBoreholeToTree(realReference, parent);
    		}
    	}    	
    }
    
    
    /**
     * Finds the "Default Borehole Set" dataset. If it isn't already in the set, we'll create it
     * and add it.
     */
    public static BoreholeDataset getDefaultDataset() {
    	 
		BoreholeDataset alreadyExists = null;
		if (SessionWorkspace.getBoreholeDatasets() != null) {
			for (BoreholeDataset eachBDS : SessionWorkspace.getBoreholeDatasets()) {
				// The default dataset is found only by this exact, case-sensitive name, so setName
				// below must keep the same text.
				if (eachBDS.getName().equals("Default Borehole Set")) {
					alreadyExists = eachBDS;
					break;
				}
			}
		}

		if (alreadyExists != null) {
			System.out.println("Default borehole dataset already exists, so will just return it");
			return alreadyExists;
		}
		
		// create
		BoreholeDataset bds = new BoreholeDataset();
		bds.setName("Default Borehole Set");
		bds.setSource("UNSPECIFIED");
		
		// Registering the new dataset in the session lets later calls find and reuse it instead of
		// creating another.
		SessionWorkspace.addBoreholeDataset(bds);
		System.out.println("Created and added default dataset to the session");
		
		return bds;
    }
    
    /**
     * Adds the given borehole to the default dataset.
     */
    public static void addToDefaultDataset(Borehole bh) {
    	System.out.println("addToDefaultDataset()");
    	addBorehole(bh, null);    	
    }
    
    
    /**
     * Creates and instantiates a pop-up that asks the logged-in user
     * to select a CONTENT CODE value, so that an interpretation can
     * be created for the logged-in user.
     * 
     * @return An array of strings containing two values; the first is the
     * 			value of INTERPRETER that will be used (contains the user name
     * 			of the logged in user), and the second is the Content Code that
     * 			will be used.
     */
    private static String[] pickContentCodeForBoGe() {
    	
    	String dbUser = DatabaseHandler.getDatabaseUsername();
		Dictionary dic = SessionWorkspace.getDictionaryManager().getDictionary("CONTENT_CODE");
		System.out.println("DB user: " + dbUser + ", dictionary is null? " + (dic == null));
		// Returns null when there is no database user or no CONTENT_CODE dictionary, and also when
		// nothing is selected in the dialog; otherwise the array always has exactly two entries.
		if (dbUser == null || dic == null) {
			return null;
		}
		
		DictionaryLookupDialog dialog = new DictionaryLookupDialog(dic.getName(), dic, true);
		dialog.showDialog(SessionWorkspace.getMainWindow());
		DictionaryEntry de = dialog.getSelectedDictionaryEntry();
		if (de == null) {
			return null;
		}
	
		return new String[] { dbUser, de.getName() };	
    }
    
    
    /**
     * Convenience method for creating a log for the given Borehole,
     * registering it with the borehole, and then returning it.
     * 
     * @param bh The borehole to create a log for.
     * @return An instantiated and initialised log.
     */
    public static BoreholeLog createNewLog(Borehole bh, boolean promptForLogName) {
    	
    	boolean logCreated = false;
    	IntervalBasedBoreholeLog log = null;
    	
    	List<IdentityAttribute> identity = new ArrayList<IdentityAttribute>();
    	boolean isBoGe = false;
    	
    	// If "promptForLogName" is FALSE, we won't do anything to see if we're creating
    	// a BGS Borehole Geology specific interpretation log or not.
    	if (promptForLogName && SessionWorkspace.isInternalUser()) {
    		
    		int theSelection = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), 
	    			"Would you like to create a BGS Borehole Geology (BoGe) specific log\nby " +
	    			"selecting a 'CONTENT CODE' value?", "Create BoGe Log?", JOptionPane.YES_NO_OPTION);
	    	if (theSelection == JOptionPane.YES_OPTION) {
	    		
	    		String[] bogeDetails = pickContentCodeForBoGe();
	    		if (bogeDetails != null && bogeDetails.length == 2) {
	    			isBoGe = true;
	    			// We just need this if the user had opted to create an interpretation that looks like
		        	// a BoGe one. We will need to look up the database user name and then let the user pick
		        	// a content code from those available.
		    		System.out.println("User has selected to create interpretation " + bogeDetails[0] + 
		    				", " + bogeDetails[1]);
		    		
		    		IdentityAttribute attr1 = new IdentityAttribute("INTERPRETER", bogeDetails[0]);
		    		IdentityAttribute attr2 = new IdentityAttribute("CONTENT_CODE", bogeDetails[1]);
		    		identity.add(attr1);
		    		identity.add(attr2);
	    		}
	    		else {
	    			isBoGe = false;
	    			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
	    					"Either database user ID could not be found, or no\n'CONTENT CODE' " +
	    					"dictionary or value was available.", "Cannot Create BoGe Interpretation", 
	    					JOptionPane.ERROR_MESSAGE);
	    		}
	    	}
    	}
    	
    	boolean nameSet = false;
    	String theName = null;
    	// Only a non-BoGe prompt asks for a name. A cancelled or blank name leaves identity empty,
    	// and the method then returns null. Every other path adds a LOG attribute, including a
    	// BoGe log, which ends up with INTERPRETER, CONTENT_CODE and LOG.
    	if (!isBoGe && promptForLogName) {
    		String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
    				"Enter a name for the log",
    				"Enter Name",
    				JOptionPane.QUESTION_MESSAGE);

    		if (name != null && name.trim().length() > 0) {
    			identity.add(new IdentityAttribute("NAME", name));
    			nameSet = true;
    			theName = name;
    		}
    	} else {
    		identity.add(new IdentityAttribute("LOG", "LOG"));
    	}
    	

    	if (identity.size() > 0) {
    		
    		log = new IntervalBasedBoreholeLog();
    		for (IdentityAttribute id : identity) {
    			log.getGeoObjectIdentifier().addAdditionalIdentityAttribute(id);
    		}
    		
    		if (nameSet) {
    			log.setName(theName);
    		}
    		
    		// Add a default interval
    		BoreholeInterval bi = new BoreholeInterval();
    		bi.setLithology("SAND");
    		bi.setTop(0);
    		bi.setBase(1);
    		log.addMarker(bi);
    		// The borehole registers the log before the log is pointed back at its parent; both
    		// links are set before the log is returned.
    		bh.addLog(log);
    		
    		log.setParentRecord(bh);
    		logCreated = true;
    		return log;
    	}
    	
    	return log;
    }
    
    /**
     * Creates a new Borehole instance using the given map point location and
     * the given dataset, through the BoreholeDialog.
     */
    public static Borehole createNewBorehole(PointXY pt, BoreholeDataset dataset) {
    	
    	Borehole bh = new Borehole();
    	
    	// The easting and northing are set after the borehole is created
    	// but before it is added to the workspace
    	bh.setX(pt.getX());
    	bh.setY(pt.getY());
    	
    	BoreholeDialog bd = new BoreholeDialog(bh);
    	if (bd.ok()) {
    		if (dataset == null) {
    			BoreholeManager.addToDefaultDataset(bh);
    		}
    		else {
    			BoreholeManager.addBorehole(bh, dataset);
    		}
    		
    		SessionWorkspace.refreshTreePane();
    		
    		return bh;
    	}
    	
    	// When the dialog is not confirmed, the borehole is not added to any dataset or to the
    	// tree.
    	return null;
    }
    
    /**
     * Finds the boreholes referenced by the given cross-section map line.
     * Boreholes not yet in the session are loaded from the database and
     * added to the default dataset, for internal users only. Interpretations
     * are attached to any borehole that has no logs yet.
     * 
     * @param cs The cross-section concerned
     * @return The number of boreholes added, and the number not added
     */
	public static int[] findAndLoadBoreholesByCrossSection(CrossSection cs) {
		
		int[] counts = new int[2];
		
		int bhAddedCount = 0;
		int bhCount = 0;
		
    	List<PointXY> mapCoords = cs.getMapLine().getCoordinates();
		for (int i = 0; i < mapCoords.size(); i++) {
			PointXY pt = mapCoords.get(i);
			if (pt instanceof Borehole) {
				Borehole bh = (Borehole)pt;
				bhCount++;
				
				// Check that a Borehole does not already exist with this Location ID
				Borehole existingReference = findExistingBorehole(bh);
				if (existingReference == null) {
					
					// We *should* only load BGS records if the user is flagged as
					// internal.
					if (SessionWorkspace.isInternalUser()) {
						DatabaseHandler.attachCollarDataToBorehole(bh);
						BoreholeManager.addBorehole(bh, null);
						bhAddedCount++;
					}
				}
				else {
					// From here on the session's own copy is used, so logs are only fetched for it
					// when that copy has none.
					bh = existingReference;
				}
				
				// Find any BoreholeLogs for the Borehole concerned
				if (!bh.hasLogs()) {
					DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);
				}
			}
		}
		
		// Boreholes counted as not added include those already in the session and, for users who
		// are not internal, every new one. For example, 5 boreholes on the line with 2 new ones
		// gives {2, 3} for an internal user and {0, 5} otherwise.
		counts[0] = bhAddedCount;
		counts[1] = bhCount - bhAddedCount;
		
		return counts;
	}
	
	/**
	 * Returns the dataset marked with the Big Borehole Dig attribute, creating and registering one
	 * if none is marked. The match is by attribute, not by name.
	 */
	public static BoreholeDataset getBigBoreholeDigDataset() {
    	
    	BoreholeDataset bbdSet = null;
    	if (SessionWorkspace.getBoreholeDatasets() != null) {
    		
    		for (BoreholeDataset eachBDS : SessionWorkspace.getBoreholeDatasets()) {
    			
    			String val = eachBDS.getAuxiliaryAttributes().getAttributeValue(BIG_BOREHOLE_DIG_ATTRIBUTE);
    			if (val.equalsIgnoreCase(BIG_BOREHOLE_DIG_ATTRIBUTE)) {
    				bbdSet = eachBDS;
    				break;
    			}
    		}
    	}
    	
    	if (bbdSet != null) {
    		return bbdSet;
    	}
    	else {
    		BoreholeDataset bds = new BoreholeDataset();
    		bds.setName("Big Borehole Dig Session");
    		bds.getAuxiliaryAttributes().setAttributeValue(BIG_BOREHOLE_DIG_ATTRIBUTE, 
    				BIG_BOREHOLE_DIG_ATTRIBUTE);
    		SessionWorkspace.addBoreholeDataset(bds);
    		return bds;
    	}
	}
	
	public static Borehole createNewBBDBorehole(IdentifyResult result, BoreholeDataset bbd) {
		
		Borehole bh = new Borehole();
		AuxiliaryAttribute easting = result.getField("EASTING");
		AuxiliaryAttribute northing = result.getField("NORTHING");
		AuxiliaryAttribute LOCA_ID = result.getField("LOCA_ID");
		AuxiliaryAttribute depth = result.getField("LOCA_FDEP");
		AuxiliaryAttribute scanURL = result.getField("SCAN_URL");
		
    	bh.setX(Double.valueOf(easting.getValue()));
    	bh.setY(Double.valueOf(northing.getValue()));
    	
    	// The location ID must be set before the containsByID check below, because that check
    	// compares by ID.
    	bh.setLocationID(LOCA_ID.getValue());
    	
    	if (depth != null) {
    		bh.getAuxiliaryAttributes().setAttributeValue("LOCA_FDEP", depth.getValue());
    	}
    	if (scanURL != null) {
    		bh.getAuxiliaryAttributes().setAttributeValue("SCAN_URL", scanURL.getValue());
    	}
    	
    	// Create a crossreference to the dataset
    	if (bbd.containsByID(bh)) {
    		// Already in the BBD set
    		return null;
    	}
    	else {
    		bbd.add(bh);
    		return bh;
    	}
    	
	}
}
