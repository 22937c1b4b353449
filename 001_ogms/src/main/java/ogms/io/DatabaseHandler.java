/*
 * Static gateway between the desktop application and an Oracle reference database. It opens one
 * JDBC connection from stored credentials and workspace settings, caches it, and then runs
 * hand-built SQL whose rows become boreholes, logs, measurements, dictionaries and map points.
 * Spatial queries take a bounding box, or a polygon that is turned into Oracle Spatial SDO_RELATE
 * or SDO_GEOM.RELATE clauses. Geotechnical loading is staged: sample intervals are read first to
 * create sample markers, then in-situ and sample-based tables are read, with their columns
 * discovered from ALL_TAB_COLUMNS and turned into test readings. The handle-returning readers
 * write one static BoreholeHandle and return it, so callers must copy its borehole and error
 * before the next such call. The class also hosts Swing dialogs for choosing a project or a
 * spatial extent, and helpers that scan the session workspace for new or changed objects.
 */
package ogms.io;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.reference.DictionaryManager;
import ogms.context.SessionWorkspace;
import ogms.crypt.LogonEncrypterIII;
import ogms.squirrel.db.SimpleConnectionBuilder;
import ogms.squirrel.db.SpatialGeometry;
import ogms.squirrel.db.SpatialGeometryType;
import ogms.statistics.StatisticsFactory;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ProjectNameComparator;
import ogms.utilities.ResourceLoader;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;

import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.EnclosedSpatialExtent;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.logging.Message;
import uk.ac.draviren.squirrel.api.metadata.AtomicDatastoreTransaction;
import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.BoreholeDatasourceType;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;
import uk.ac.draviren.squirrel.api.metadata.GeotechMeasurementMetadata;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.Project;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

/**
 * Every member is static and none is synchronized, so the cached connection, the shared handle,
 * the error list and the user settings live for the whole session and are seen by every caller.
 */
public class DatabaseHandler {
	
//	The SessionWorkspace provides the address and login details of the 
//	reference database, and is a source of dictionary content.

	public static final int significantDigitsSetting = 8; // Number of digits to be used in the presentation of numeric values.	
	/**
	 * Spliced into SQL as a quoted filter value (EPSG_CODE = '27700') and as the unquoted SRID
	 * argument of SDO_GEOMETRY, and stored on boreholes as an EPSG_CODE auxiliary attribute;
	 * changing it changes all three uses together.
	 */
	private static final String oracleBGSSpatialReferenceSystemString = "27700";  // EPSG code of British National Grid
	
	public enum DATABASEMAPPINGBOREHOLEDATALEVELS { 

    	BOREHOLE,        // level of the SOBI record 
    	MEASUREMENT,     // levels for chemical/physical measurements on the borehole / core
    	GEOLOGICALLOG;    // level for geological units based on core descriptions/ interpretation
    }

	/**
	 * Single shared result holder. The table readers and the index-level lookups assign its
	 * borehole and error fields and return this same instance, so a handle returned by one call is
	 * overwritten by the next; copy the fields out before reading another borehole.
	 */
	private static BoreholeHandle boreholeHandle = new BoreholeHandle();
	
	/**
	 * Cached reference connection, set either by setReferenceConnectionToDatabase or by the first
	 * successful getReferenceDatabaseConnection, and reused by every query method in the class.
	 */
	private static Connection databaseConnection;
	/**
	 * Holds the last state of the "entirely WITHIN box" checkbox from selectSpatialArea; it
	 * changes only when that dialog is confirmed with OK.
	 */
	private static boolean insideBox = true;
	private static String userName = null;
	/**
	 * The same mutable list is handed out by getListErrors and emptied by clearListErrors, so
	 * anything added or removed through a returned reference is visible to every later caller.
	 */
	private static List<Message> listErrors = new ArrayList<Message>();
	private static boolean superUser = false;

	
	/**
	 * These icons load during class initialisation, which runs on first use of any member of this
	 * class, so the image lookups happen before the first query.
	 */
	private static ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("hourglass.gif"));
	private static ImageIcon tickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
	private static ImageIcon errorIcon = new ImageIcon(ResourceLoader.getInstance().getImage("error.gif"));
	
	private static String currentReferenceDBUserLogon;
	
	/**
	 * Map from object id to a newer version of that object; while it is null, findNewerVersion
	 * answers null for every id.
	 */
	private static Hashtable<Long, GeologicalObject> newerVersions = null;
	
	private static boolean connectedToGOS = false;
	
	public static boolean isConnectedToGOS() {
		return connectedToGOS;
	}

	public static void setConnectedToGOS(boolean gOSConn) {
		connectedToGOS = gOSConn;
	}
	
	/**
	 * Injects an existing connection; afterwards getReferenceDatabaseConnection returns it without
	 * reading credentials or showing dialogs. Passing null makes the next
	 * getReferenceDatabaseConnection build a new connection from the stored logon.
	 */
	public static void setReferenceConnectionToDatabase(Connection conn) {
		
		databaseConnection = conn;
	}
    
	/**
	 * Calls userLogon with includeGOS false and returns element 0, which userLogon has already
	 * trimmed and upper-cased, or null when no credential array is returned.
	 */
	public static String getDatabaseUsername() {

        String[] userDetails = userLogon(false);
        
        if (userDetails==null) return null;
        else return userDetails[0];
	}
	
	/**
	 * Lazy initialiser: the workspace URL and schema plus the credentials from userLogon produce
	 * one connection, which is cached in databaseConnection. Each missing-detail path shows a
	 * modal error dialog and returns null without caching anything, so the next call tries again
	 * from scratch. Callers must be ready for a null result.
	 */
	public static Connection getReferenceDatabaseConnection() { 
	// Return a connection to the Oracle reference database, creating it on first use.
	
	    if (databaseConnection != null) return databaseConnection;

		String dbURL = SessionWorkspace.getReferenceDbURL();		
		String dbSchema = SessionWorkspace.getReferenceDbSchema();
	
		String[] userDetails = userLogon(false);
		
		if (userDetails==null) {
			JOptionPane.showMessageDialog(null, 
					  "No database logon details found.\n"
					+ "Use Session > Database Logon to log on.",
					"Database Problem",
					  JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if (dbURL==null || dbSchema==null) {
			JOptionPane.showMessageDialog(null, 
					  "No database connection details found.\n"
					+ "Check workspace RESOURCES.txt file is up to date.",
					"Database Problem",
					  JOptionPane.ERROR_MESSAGE);
			return null;
		}
			
	    String uName = userDetails[0];
	    String pWord = userDetails[1];
	    
	    // Elements 0 and 1 hold the personal user name and password; if either is null the pair at
	    // elements 4 and 5 is used instead, and an information dialog tells the user the session
	    // continues in read-only mode.
	    if (uName==null || pWord==null) {
	    	
	    	uName = userDetails[4];
	    	pWord = userDetails[5];
	    	
	    	JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), SessionWorkspace.getApplicationName() 
				+ " cannot find your Oracle database logon details\n"
				+ "and will proceed in read-only mode. You will still be able\n"
				+ "to download from most databases in this mode.\n\n"
				+ "To set your Oracle logon use the Session menu.", 
				"Database Logon", JOptionPane.INFORMATION_MESSAGE);
	    }
	
    	// createConnection may return null; that null is stored, so the early return at the top
    	// does not fire and the next call retries the connection.
    	databaseConnection = SimpleConnectionBuilder.createConnection(dbURL, uName, pWord); 
    	
    	// The logon name is recorded whichever pair was used and even when the connection came
    	// back null; in that case the error dialog below is shown and the null connection is still
    	// returned.
    	currentReferenceDBUserLogon = uName; 
    
    	if (databaseConnection == null || currentReferenceDBUserLogon == null)
				JOptionPane.showMessageDialog(null, 
						  "Database connection could not be established.\n"
						+ "Check network connection.",
						"Database Problem",
						  JOptionPane.ERROR_MESSAGE);
		
		
		return databaseConnection;
    
	}
		
		
	private static String[] defaultUserLogon() {

		return null; 
	}
 
	/**
	 * Loads the stored credential array and normalises it. Elements 0, 2 and 4 are trimmed and
	 * upper-cased, so " user1 " becomes "USER1", while the other elements, including the passwords
	 * read at 1 and 5, are copied unchanged. Null elements stay null, and the array length follows
	 * whatever loadCredentials returns, with includeGOS passed through to it.
	 */
	public static String[] userLogon(boolean includeGOS) {
		
		String[] userDetails = null;
	    
	    System.out.println("Finding creds");
	    String creds[] = LogonEncrypterIII.loadCredentials(includeGOS);
	    userDetails = new String[creds.length];
	    for(int i=0; i<creds.length; i++) {
	    	String cred = creds[i];
	    	if( i == 0 || i == 2 || i == 4)
	    		if (cred != null )
	    			cred = cred.toUpperCase().trim();
	    	userDetails[i] = cred;
	    }
	    
		return userDetails;
	}
		
	
	/**
	 * Sorts the caller's list in place with ProjectNameComparator, so the caller sees the new
	 * order afterwards. The dialog offers getNameWithClientInfo strings and the choice is mapped
	 * back by string equality, so when two projects share a display string the first one in sorted
	 * order is returned. Cancelling returns null.
	 */
	public static Project selectAProject(Component parentWindow, List<Project> sortedProjectList) {
		
		Collections.sort(sortedProjectList, new ProjectNameComparator());
		
		String[] objectNames = new String[sortedProjectList.size()];

		for (int i=0; i<sortedProjectList.size();i++) {
			
			objectNames[i] = sortedProjectList.get(i).getNameWithClientInfo();			
		}
		
		
		String selectedProjectString = (String)JOptionPane.showInputDialog(
							                    parentWindow,
							                    "Select a project: ",
							                    "Choose project",
							                    JOptionPane.QUESTION_MESSAGE,
							                    null,
							                    objectNames,
							                    ""); 
		
		if (selectedProjectString == null) return null;
				
		for (Project eachProj: sortedProjectList) {
			
			if (eachProj.getNameWithClientInfo().equals(selectedProjectString)) {
				
				System.out.println("I have found the project:" + eachProj.getName());
				return eachProj;
			}	
		}
		
		return null;
		
	}
	
    /**
     * Shows a modal form for a rectangular extent, prefilled from the visible extent of the
     * selected map tab when there is one and with zeros otherwise, and returns null on Cancel.
     * Entries must be whole numbers: Integer.parseInt throws NumberFormatException for text such
     * as "4000.5" or an empty field, and that exception leaves the method.
     */
    public static BoundingBox2D selectSpatialArea(String dialogTitle)  { 

    	Point2D.Double topLeft = null;
    	Point2D.Double bottomRight = null;
    	
		if (SessionWorkspace.getMainWindow().getMapTabs() != null && SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent()!=null) {
    		
    		if (((MapWindow) SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent()) instanceof MapWindow) {
    			
    			MapWindow mw = (MapWindow) SessionWorkspace.getMainWindow().getMapTabs().getSelectedComponent();
    			
        		// Panel pixel corners (0,0) and (width,height) are translated with the map's scope
        		// and scaling, giving the top-left and bottom-right ground coordinates of what is
        		// drawn now.
        		double w = mw.getGraphicsPanel().getWidth();
        		double h = mw.getGraphicsPanel().getHeight();
        			
    			topLeft = PanelCoordinateTranslation.translatePanelXYToBNG(0.0, 0.0, mw.getScope(), mw.getScaling());
    			bottomRight = PanelCoordinateTranslation.translatePanelXYToBNG(w, h, mw.getScope(), mw.getScaling());
       		}       		
    	}
		
        BoundingBox2D aBox = new BoundingBox2D();
		JPanel spatialExtentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;			
		c.gridwidth = 2; 
		c.insets = new Insets(3,3,3,3);               
		
		String labelText = "<HTML>Please enter co-ordinates for spatial extent required<BR><BR></HTML>";
		c.gridwidth = GridBagConstraints.REMAINDER;
		spatialExtentPanel.add(new JLabel(labelText),c);
	
		Dimension d = new Dimension(60,20);
		Dimension labelD = new Dimension(100,20);
		
		JLabel topLeftXLabel = new JLabel("Top Left X:");
		topLeftXLabel.setPreferredSize(labelD);
		JLabel topLeftYLabel = new JLabel("Top Left Y:");
		topLeftYLabel.setPreferredSize(labelD);
		JLabel bottomRightXLabel = new JLabel("Bottom Right X:");
		bottomRightXLabel.setPreferredSize(labelD);
		JLabel bottomRightYLabel = new JLabel("Bottom Right Y:");
		bottomRightYLabel.setPreferredSize(labelD);
				
		JTextField topLeftXText = new JTextField();
		topLeftXText.setPreferredSize(d);
		JTextField topLeftYText = new JTextField();
		topLeftYText.setPreferredSize(d);
		JTextField bottomRightXText = new JTextField();
		bottomRightXText.setPreferredSize(d);
		JTextField bottomRightYText = new JTextField();
		bottomRightYText.setPreferredSize(d);

		JLabel insideBoxLabel = new JLabel("Only return objects entirely WITHIN box?");
		JCheckBox insideBoxCB = new JCheckBox();
				insideBoxCB.setSelected(true);
				
		
		// The within-box checkbox is enabled only when dialogTitle equals "Spatial Query"; the
		// dialog always shows the title "Select Spatial Extent", so dialogTitle serves only as
		// this switch.
		if (!"Spatial Query".equals(dialogTitle)) {
			
			insideBoxLabel.setEnabled(false);
			insideBoxCB.setEnabled(false);
			
		} else {
			
			insideBoxLabel.setEnabled(true);
			insideBoxCB.setEnabled(true);
		}
				
		if (topLeft != null && bottomRight != null) {
			
			// Text before the decimal point is kept, which truncates toward zero: 412345.67
			// becomes "412345" and -12.9 becomes "-12". Double.toString of a finite value always
			// contains a '.', so indexOf finds it.
			topLeftXText.setText(Double.toString(topLeft.getX()).substring(0, Double.toString(topLeft.getX()).indexOf(".")));
			bottomRightXText.setText(Double.toString(bottomRight.getX()).substring(0, Double.toString(bottomRight.getX()).indexOf(".")));
			topLeftYText.setText(Double.toString(topLeft.getY()).substring(0, Double.toString(topLeft.getY()).indexOf("."))); 
			bottomRightYText.setText(Double.toString(bottomRight.getY()).substring(0, Double.toString(bottomRight.getY()).indexOf(".")));
			
		} else {
			
			topLeftXText.setText("0");
			bottomRightXText.setText("0");
			topLeftYText.setText("0");
			bottomRightYText.setText("0");
		}
		
		c.gridwidth = 2;
		spatialExtentPanel.add(topLeftXLabel,c);               
		c.gridwidth = GridBagConstraints.REMAINDER;
		spatialExtentPanel.add(topLeftXText,c);
		c.gridwidth = 2;
		spatialExtentPanel.add(topLeftYLabel,c);               
		c.gridwidth = GridBagConstraints.REMAINDER;
		spatialExtentPanel.add(topLeftYText,c);
		c.gridwidth = 2;
		spatialExtentPanel.add(bottomRightXLabel,c);               
		c.gridwidth = GridBagConstraints.REMAINDER;
		spatialExtentPanel.add(bottomRightXText,c);
		c.gridwidth = 2;
		spatialExtentPanel.add(bottomRightYLabel,c);               
		c.gridwidth = GridBagConstraints.REMAINDER;
		spatialExtentPanel.add(bottomRightYText,c);
		c.gridwidth = 2;
		spatialExtentPanel.add(insideBoxLabel,c);           			
		spatialExtentPanel.add(insideBoxCB,c);
		
		int action =  
	        JOptionPane.showConfirmDialog(
	        		null,
	                spatialExtentPanel,
	                "Select Spatial Extent",
	                JOptionPane.OK_CANCEL_OPTION);

		if (action == JOptionPane.OK_OPTION) {
	
			// insideBox changes only on OK, so a cancelled dialog leaves the previous choice in
			// place.
			insideBox = insideBoxCB.isSelected();
			
			// Y is swapped because northings grow upward: the top-left Y is the maximum and the
			// bottom-right Y the minimum. Example: top-left (400000, 300000) and bottom-right
			// (410000, 290000) give X 400000..410000 and Y 290000..300000. The values are not
			// reordered, so corners typed the other way round give a minimum above the maximum.
			aBox.setMinX(Integer.parseInt(topLeftXText.getText().trim()));
			aBox.setMaxX(Integer.parseInt(bottomRightXText.getText().trim()));
			aBox.setMinY(Integer.parseInt(bottomRightYText.getText().trim()));
			aBox.setMaxY(Integer.parseInt(topLeftYText.getText().trim()));
			
			System.out.println(aBox.toString());	
			return aBox;
		}
		return null;
	}
   

	/**
	 * Closes the cached connection when one exists and prints any SQLException. The field still
	 * refers to the closed connection afterwards, and getReferenceDatabaseConnection returns any
	 * non-null field as is.
	 */
	public static void closeDatabaseConnection() {
				
		if (databaseConnection != null) {
			
			System.out.println("Closing connection to standard database.");
			try {				
				databaseConnection.close(); 
			} catch (SQLException e) {				
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Returns userName, with " - superuser" appended when superUser is set, so "ABC" becomes "ABC
	 * - superuser".
	 */
	public static String getUserName() {
		
		if (superUser) return userName + " - superuser";
		else return userName;
			
	}
	
	// Handy methods for case of checking for changed objects.	
	public static List<AtomicGeologicalObject> getListOfChangedObjects() {
		
		// Collects modified atomic objects from the session workspace whose checkout user equals
		// userName. Each element is cast to AtomicDatastoreTransaction before the instanceof test,
		// so every object in the list must implement that interface or a ClassCastException ends
		// the scan. A null checkout user never matches.
		List<AtomicGeologicalObject> changedObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getGeologicalObjects()) {
			
			CheckoutInfo coInfo = ((AtomicDatastoreTransaction) eachObj).getCheckoutInfo();
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectModifications().isModified() &&
					coInfo.getUserID() != null && coInfo.getUserID().equals(userName)) {
				
				changedObjects.add((AtomicGeologicalObject) eachObj);
			}		
		}
		
		return changedObjects;
		
	}
	
	public static List<AtomicGeologicalObject> getListOfChangedUncheckedOutObjects() {
		
		// Same scan without the checkout test: every modified atomic object counts, whoever holds
		// it, and no cast to AtomicDatastoreTransaction is made.
		List<AtomicGeologicalObject> changedObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getGeologicalObjects()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectModifications().isModified()) {
					changedObjects.add((AtomicGeologicalObject) eachObj);
			}		
		}
		
		return changedObjects;
		
	}
	
	
	public static List<AtomicGeologicalObject> getListOfChangedSections() {
		
		// The getListOfChangedObjects rule applied to the cross-section list, with the same
		// checkout match and the same cast precondition.
		List<AtomicGeologicalObject> changedObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getCrossSections()) {
			
			CheckoutInfo coInfo = ((AtomicDatastoreTransaction) eachObj).getCheckoutInfo();
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectModifications().isModified() &&
					coInfo.getUserID() != null && coInfo.getUserID().equals(userName)) {
				
				changedObjects.add((AtomicGeologicalObject) eachObj);
			}		
		}
		
		return changedObjects;
		
	}
	
	public static List<AtomicGeologicalObject> getListOfChangedCroplines() {
		
		// The getListOfChangedObjects rule applied to the cropline list, with the same checkout
		// match and cast precondition.
		List<AtomicGeologicalObject> changedObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getCroplines()) {
			
			CheckoutInfo coInfo = ((AtomicDatastoreTransaction) eachObj).getCheckoutInfo();
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectModifications().isModified() &&
					coInfo.getUserID() != null && coInfo.getUserID().equals(userName)) {
				
				changedObjects.add((AtomicGeologicalObject) eachObj);
			}		
		}
		
		return changedObjects;
		
	}
	
	public static List<AtomicGeologicalObject> getListOfNewObjects() {
		
		// Returns atomic objects whose uid is -1, the value this class gives newly built picks,
		// whatever their modification state.
		List<AtomicGeologicalObject> newObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getGeologicalObjects()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() == -1)
				newObjects.add((AtomicGeologicalObject) eachObj);	
		}	
		return newObjects;
	}
	
	public static List<AtomicGeologicalObject> getListOfNewSections() {
		
		// Cross-section counterpart of getListOfNewObjects, selecting atomic sections with uid -1.
		List<AtomicGeologicalObject> newObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getCrossSections()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() == -1)
				newObjects.add((AtomicGeologicalObject) eachObj);	
		}	
		return newObjects;
	}
	
	// Fault Methods
	public static List<AtomicGeologicalObject> getListOfChangedFaults() {
		
		// Mapped-fault counterpart of getListOfChangedObjects, with the same checkout match and
		// cast precondition.
		List<AtomicGeologicalObject> changedObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getMappedFaults()) {
			
			CheckoutInfo coInfo = ((AtomicDatastoreTransaction) eachObj).getCheckoutInfo();
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectModifications().isModified() &&
					coInfo.getUserID() != null && coInfo.getUserID().equals(userName)) {
				
				changedObjects.add((AtomicGeologicalObject) eachObj);
			}		
		}
		
		return changedObjects;
		
	}
	
	public static List<AtomicGeologicalObject> getListOfNewFaults() {
		
		// Mapped-fault counterpart of getListOfNewObjects, selecting atomic faults with uid -1.
		List<AtomicGeologicalObject> newObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getMappedFaults()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() == -1)
				newObjects.add((AtomicGeologicalObject) eachObj);
			
		}	
		return newObjects;
	}
	
	// Cropline methods
	public static List<AtomicGeologicalObject> getListOfNewCroplines() {
		
		// Cropline counterpart of getListOfNewObjects, selecting atomic croplines with uid -1.
		List<AtomicGeologicalObject> newObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getCroplines()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() == -1)
				newObjects.add((AtomicGeologicalObject) eachObj);	
		}	
		return newObjects;
	}
	
	
	public static List<AtomicGeologicalObject> getListOfAllObjects() {
		
		// The test is uid > -1, so every negative uid is left out, whereas the section, cropline
		// and fault versions exclude only exactly -1.
		List<AtomicGeologicalObject> allObjects = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getGeologicalObjects()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() > -1)
				allObjects.add((AtomicGeologicalObject) eachObj);			
		}	
		return allObjects;
	}
	
	
	public static List<AtomicGeologicalObject> getListOfAllSections() {
		
		List<AtomicGeologicalObject> allSections = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getCrossSections()) {
			
			if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() != -1)
				allSections.add((AtomicGeologicalObject) eachObj);			
		}	
		return allSections;
	}
	
	// Cropline methods
	public static List<AtomicGeologicalObject> getListOfAllCroplines() {
		
		// Keeps Cropline instances from the session's geological object list whose uid is anything
		// other than -1.
		List<AtomicGeologicalObject> allCroplines = new ArrayList<AtomicGeologicalObject>();
		
		for (GeologicalObject eachObj: SessionWorkspace.getGeologicalObjects()) {
			
			if (eachObj instanceof Cropline && eachObj.getGeoObjectIdentifier().getUid() != -1)
				allCroplines.add((AtomicGeologicalObject) eachObj);			
		}	
		return allCroplines;
	}
	

	public static List<Message> getListErrors() {
		return listErrors;
	}
	
	public static void clearListErrors() {
		
		listErrors.clear();
	}
	
		
	 /**
	  * Reads physical-property rows whose original X and Y fall inside bbox (BETWEEN includes both
	  * ends), limited to EPSG 27700 and excluding the BOGE data source, into
	  * PhysicalPropertyMeasurement objects. Measurement type, data source and unit codes are
	  * looked up in dictionaries to add readable descriptions; an unknown code just leaves the
	  * description unset.
	  */
	 public static ArrayList<PhysicalPropertyMeasurement> getPropBASE(BoundingBox2D bbox) {
		 
		 	DictionaryManager dm = SessionWorkspace.getDictionaryManager();
		 
		    ArrayList<PhysicalPropertyMeasurement> pbRecords = new ArrayList<PhysicalPropertyMeasurement>();    
		    String columnNamePB_ID = "PRB_DATA_ID";
			String columnNameDS = "DATA_SOURCE_CODE";
			String columnNameX = "ORIGINAL_X";
			String columnNameY = "ORIGINAL_Y";
			String columnNameZMIN = "MIN_ORIGINAL_Z";
			String columnNameZMAX = "MAX_ORIGINAL_Z";
			String columnNameMTC = "MEAS_TYPE_CODE";
			String columnNameMV = "MEAS_VALUE";
			String columnNameDSPK = "DATA_SOURCE_PK";
			String columnNameUMC = "UNIT_OF_MEASURE_CODE";
			String columnNameQUAL = "QUALIFIER";	
		    
			Connection dbConn = getReferenceDatabaseConnection();	        
		    // The bbox bounds are concatenated into the SQL text in their Java string form, and
		    // the schema comes from the session workspace.
		    String sqlString = "select " + columnNamePB_ID + ", " + columnNameDS + ", " + columnNameX + ", " + columnNameY + ", "
		    		+ columnNameZMIN + ", " + columnNameZMAX  + ", " + columnNameMTC + ", " + columnNameMV + ", " + columnNameDSPK + ", " + columnNameUMC + ", " + columnNameQUAL + " from "
		    		+ SessionWorkspace.getReferenceDbSchema() + ".prb_data where ORIGINAL_X between " 
		    		+ bbox.getMinX() + " and " + bbox.getMaxX() + " and ORIGINAL_Y between "
		    		+ bbox.getMinY() + " and " + bbox.getMaxY() + " and EPSG_CODE = '27700'" + " and DATA_SOURCE_CODE != 'BOGE'";
		    
		    long start = System.currentTimeMillis();
		    int recordCount = 0;
		    Statement readStatement = null;
			try {
			    ResultSet results = null;
			    boolean recordFound = false;
			    readStatement = dbConn.createStatement();
			    results = readStatement.executeQuery(sqlString);
					    
			    recordFound = results.next();
	
						while (recordFound)	{
		
							String columnNamePB_ID_s = results.getString(columnNamePB_ID);
							String columnNameDS_s = results.getString(columnNameDS);
							String columnNameX_s = results.getString(columnNameX);
							String columnNameY_s = results.getString(columnNameY);
				
							String columnNameZMIN_s = results.getString(columnNameZMIN);
							String columnNameZMAX_s = results.getString(columnNameZMAX);		
							String columnNameMTC_s = results.getString(columnNameMTC);
							String columnNameMV_s = results.getString(columnNameMV);
							String columnNameDSPK_s = results.getString(columnNameDSPK);
							String columnNameUMC_s = results.getString(columnNameUMC);
							String columnNameQUAL_s = results.getString(columnNameQUAL);
							
							// All columns of the current row are read before next() moves the
							// cursor, so the values belong to this row even though recordFound now
							// describes the following one.
							recordFound = results.next();		
							
							recordCount++;
										
							// X and Y must be numeric: a NULL gives a NullPointerException and bad
							// text a NumberFormatException. Only SQLException is caught, so either
							// one leaves the method with the rows gathered so far lost, although
							// the finally block still closes the statement.
							PhysicalPropertyMeasurement pbr = new PhysicalPropertyMeasurement(columnNamePB_ID_s, Double.parseDouble(columnNameX_s),
									Double.parseDouble(columnNameY_s));
		
							pbr.setName(columnNameMTC_s); 
							pbr.setValue(columnNameMV_s);
							
							DictionaryEntry deVal = dm.getEntryByCode("PRB_MEAS_TYPE", columnNameMTC_s);
							if (deVal!=null) pbr.setDescription(deVal.getValue());
							
							// The Z bounds are optional: a NULL column leaves ZMin or ZMax unset
							// rather than setting zero.
							if (columnNameZMIN_s != null) {
								double minz = Double.parseDouble(columnNameZMIN_s);
								pbr.setZMin(minz);
							}
						
							if (columnNameZMAX_s != null) {
								double maxz = Double.parseDouble(columnNameZMAX_s);
								pbr.setZMax(maxz);
							}
													
							// Raw codes are kept as auxiliary attributes named after their
							// columns, with dictionary descriptions attached to the data source
							// and unit where a lookup succeeds, so the original values survive
							// next to the readable text.
							AuxiliaryAttributes attrs = pbr.getAuxiliaryAttributes();

							attrs.setAuxiliaryAttribute(columnNamePB_ID,columnNamePB_ID_s);
							AuxiliaryAttribute dsAA = new AuxiliaryAttribute(columnNameDS,columnNameDS_s);
							
							DictionaryEntry dsDE = dm.getEntryByCode("PRB_DATA_SOURCE", columnNameDS_s);
							if (dsDE!=null) dsAA.setDescription(dsDE.getValue());
													
							attrs.setAuxiliaryAttribute(dsAA);
							attrs.setAuxiliaryAttribute(columnNameDSPK, columnNameDSPK_s);
							AuxiliaryAttribute uomAA = new AuxiliaryAttribute(columnNameUMC, columnNameUMC_s);
							DictionaryEntry uomDE =dm.getEntryByCode("DIC_UNIT_OF_MEASURE", columnNameUMC_s);
							if (uomDE!=null) uomAA.setDescription(uomDE.getValue());
							attrs.setAuxiliaryAttribute(uomAA);							
							attrs.setAuxiliaryAttribute(columnNameQUAL, columnNameQUAL_s);
								
							pbRecords.add(pbr);
						}
			} catch (SQLException e) { 
				e.printStackTrace(); 
			} finally {
				if (readStatement != null) {
					try {
						readStatement.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			
			long finish = System.currentTimeMillis();
			// Elapsed time is printed in whole seconds by integer division, so 1999 ms shows as
			// "1s" and anything under a second as "0s".
			System.out.println(recordCount +" records returned in " + (finish - start)/1000 + "s");
			
		    return pbRecords;
	 }
	 
	 
	 /**
	  * Reads the depth picks for one well and attaches them to bh as a single pick log named
	  * "SSD". The log is created only when a first row exists, so a well with no rows gets no
	  * empty log and is marked position-only. The return value counts rows processed, not logs.
	  */
	 public static int attachInterpretationsToBoreholeSSD(Borehole bh) {
		
		// A version of borehole interpretation to use with the SSD.
		
		boolean logFound = false;
			
		int logCount = 0;
		
		System.out.println("Attaching SSD interpretations to borehole " + bh.getIdentifier() + "...");
		
		Connection dbConn = getReferenceDatabaseConnection(); 

		String sqlString = "select measured_depth, surface_type_description, above_unit_desc, below_unit_desc, "
				+ "surface_name, data_source_desc from "
				+ SessionWorkspace.getReferenceDbSchema()
				+ ".ssd_depth_aggregate_trans "
				+ "where well_data_id = '"
				+ bh.getIdentifier()
				+ "'"; 
			
		PickBasedBoreholeLog activeLog = null;  
		
		try {
	        Statement readStatement = null;
	        ResultSet results = null;
	        boolean recordFound = false;
				        			   
	        readStatement = dbConn.createStatement();
	        results = readStatement.executeQuery(sqlString);

			recordFound = results.next();
			
			if (recordFound) {
																
				activeLog = new PickBasedBoreholeLog();
				activeLog.setParentRecord(bh);
				activeLog.setName("SSD");
				
				bh.addLog(activeLog);
			}
			
			while (recordFound) { 
				
				logCount++;
				
				System.out.println("Processing record");
				
				logFound = true;
					
				// Each row becomes a BoreholePick at measured_depth with uid -1, marking it as not
				// yet stored; the units above and below, the surface type and the surface name are
				// stored as described auxiliary attributes.
				double MEASURED_DEPTH = results.getDouble("measured_depth");
				String SURFACE_TYPE = results.getString("surface_type_description");
				String ABOVE = results.getString("above_unit_desc");
				String BELOW = results.getString("below_unit_desc");	
				String SURFACE_NAME = results.getString("surface_name");
				String INTERPRETER = results.getString("data_source_desc");    // Potentially an interpreter attribute.
		
				try {
						double depth = MEASURED_DEPTH;
						
						BoreholePick bi = new BoreholePick();
						
						bi.getGeoObjectIdentifier().setUid(-1);
						
						bi.setDepth(depth);
						
						AuxiliaryAttribute below = new AuxiliaryAttribute("BELOW_SURFACE",BELOW);
						below.setDescription("Immediately below surface");
						bi.getAuxiliaryAttributes().setAuxiliaryAttribute(below);
						
						AuxiliaryAttribute above = new AuxiliaryAttribute("ABOVE_SURFACE",ABOVE);
						above.setDescription("Immediately above surface");
						bi.getAuxiliaryAttributes().setAuxiliaryAttribute(above);
						
						AuxiliaryAttribute surface_type = new AuxiliaryAttribute("SURFACE_TYPE",SURFACE_TYPE);
						surface_type.setDescription("Type of surface");
						bi.getAuxiliaryAttributes().setAuxiliaryAttribute(surface_type);
						
						AuxiliaryAttribute surface_name = new AuxiliaryAttribute("SURFACE_NAME",SURFACE_NAME);
						surface_name.setDescription("Surface definition");
						bi.getAuxiliaryAttributes().setAuxiliaryAttribute(surface_name);
						
						// The interpreter goes on the log, not on the pick, and one identity
						// attribute is added per row, so a log of five rows receives five
						// INTERPRETER additions; how repeats are kept depends on
						// addAdditionalIdentityAttribute.
						IdentityAttribute interpreterAtt = new IdentityAttribute("INTERPRETER",INTERPRETER);
						activeLog.getGeoObjectIdentifier().addAdditionalIdentityAttribute(interpreterAtt);
						
						activeLog.addMarker(bi);
					
						 
						recordFound = results.next();
						
				}catch (Exception e) {}	
			}	
			
	     readStatement.close();
	        
	     } catch (SQLException e) { 
	        	e.printStackTrace(); 
	     } 

	 	// No rows marks the borehole position-only; an SQLException raised before the first row
	 	// leaves logFound false and has the same effect.
	 	bh.setPositionOnly(!logFound);
	 	
	 			
		return logCount;
	 }
	 
	 
	 /**
	  * Adds collar details to an already loaded borehole from its SOBI row. Identifiers below 1
	  * return at once without a query. Only the first matching row is used, and with no row the
	  * borehole is left unchanged.
	  */
	 public static void attachCollarDataToBorehole(Borehole bh) {		
				
		// Handy Method to attach the collar data for a given borehole, in addition to that already loaded. 
				
		if (bh.getIdentifier() < 1) return;
	
		Connection dbConn = getReferenceDatabaseConnection();

		String sqlString = "select x, y, qs, rt, numb, bsuff, drilled_length, start_height, confidentiality, bore_name from "
 			+ SessionWorkspace.getReferenceDbSchema()
 			+ ".sobi where bgs_id = '"
			+ bh.getIdentifier()
			+ "'";
 			
		 try {
		     Statement readStatement = null;
		     ResultSet results = null;
		     boolean recordFound = false;
						        			   
		     readStatement = dbConn.createStatement();
		     results = readStatement.executeQuery(sqlString);
	
					recordFound = results.next();
	
					
					if (recordFound) {	
							
							String X = results.getString("X");
							String Y = results.getString("Y");
							
							String QS = results.getString("QS");
							String RT = results.getString("RT");
							String NUMB = results.getString("NUMB");
							String BSUFF = results.getString("BSUFF");
							
							String DRILLED_LENGTH = results.getString("DRILLED_LENGTH");
							String START_HEIGHT = results.getString("START_HEIGHT");
							String CONFIDENTIALITY = results.getString("CONFIDENTIALITY");
							String BORE_NAME = results.getString("BORE_NAME");
																			
							bh.setName(BORE_NAME);
							
							// Blank or whitespace-only confidentiality is not stored; any other
							// value is stored as a STRING-typed attribute with its spacing kept.
							if (CONFIDENTIALITY != null && CONFIDENTIALITY.trim().length() >0) {
								AuxiliaryAttribute confAttr = new AuxiliaryAttribute("CONFIDENTIALITY", CONFIDENTIALITY);
								confAttr.setDataType(AttributeDataType.STRING);
								bh.getAuxiliaryAttributes().setAuxiliaryAttribute(confAttr);
							}
														
							// Coordinates change only when both are present and both parse; a NULL
							// in either leaves X and Y as they were, and non-numeric text only
							// prints a message.
							if (X != null && Y != null) {			
								try {
									double x = Double.parseDouble(X);
									double y = Double.parseDouble(Y);
									bh.setX(x);
									bh.setY(y);
								}
								catch(Exception e) {
									System.err.println("X or Y is not a number!");
								}
							}
							
									
							// If the START_HEIGHT is available for this borehole, set it, and the drilled length if there is one.
							
							if (START_HEIGHT != null ) {
								try {
									// The drilled length is read only when the start height is
									// present and numeric; an unparsable length is stored as -1,
									// while an unparsable start height silently skips both.
									double startHeight = Double.parseDouble(START_HEIGHT);
									bh.setStartHeight(startHeight);
									if (DRILLED_LENGTH != null) {
										
										double drilledLength = -1;
										try {
											drilledLength = Double.parseDouble(DRILLED_LENGTH);
										} catch(Exception e) {}
										
										bh.setDrilledLength(drilledLength);
									}
								}
								catch(Exception e) {}
							}

							// Add a second identifier to the authorative identifier, with 
						    // provenance of course. 
							
							String altIdStr = QS + "_" + RT + "_" + NUMB + "_" + BSUFF;
							// The four reference parts are joined with underscores and a NULL part
							// becomes the text "null", so the values a, b, 1 and NULL give
							// "a_b_1_null"; the attribute's source is the literal "BoGe".
							IdentityAttribute altId = new IdentityAttribute("QS_RT_NUMB_BSUFF",altIdStr);
							altId.setSource("BoGe");
							
							bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(altId);
							
							if (BORE_NAME != null) {
								bh.setName(BORE_NAME);
							}								
					}

					readStatement.close();
					
			} catch (SQLException e) { 
			        	e.printStackTrace(); 
			}	
	}
	
	
	 /**
	  * Groups borehole geology rows into one interval log per interpreter and content-code pair
	  * and adds those logs to bh once the query has finished. Returns the number of logs added, or
	  * -1 on SQLException. bh becomes position-only only when the count is exactly 0, so a failed
	  * query (-1) leaves it flagged as having logs.
	  */
	 public static int attachInterpretationsToBoreholeBOGE(Borehole bh) {
			
		int logCount = 0;
		
		Connection dbConn = getReferenceDatabaseConnection();

		String sqlString = "select LINK_ID, INTERPRETER, CONTENT_CODE, DRILLED_DEPTH_TOP, DRILLED_DEPTH_BASE, LITHOLOGY_CODE,"
		 
				+ " LITHOSTRAT_CODE, BASE_BED_CODE, UNIT_DESCRIPTION from "
		
				+ SessionWorkspace.getReferenceDbSchema()
				
			    + ".borehole_geology "
		
				+ "where bgs_id = '"
				
				+ bh.getIdentifier()
		
				+ "'"; 
		
		HashMap<String, IntervalBasedBoreholeLog> logs = new HashMap<String, IntervalBasedBoreholeLog>();
			
		try {
	          Statement readStatement = null;
	          ResultSet results = null;
	          boolean recordFound = false;
						        			   
	          readStatement = dbConn.createStatement();
	          results = readStatement.executeQuery(sqlString);
	
						recordFound = results.next();
		
						while (recordFound) { 
								
								String LINK_ID = results.getString("LINK_ID");
								String INTERPRETER = results.getString("INTERPRETER");
								String CONTENT_CODE = results.getString("CONTENT_CODE");
								String DRILLED_DEPTH_TOP = results.getString("DRILLED_DEPTH_TOP");
								String DRILLED_DEPTH_BASE = results.getString("DRILLED_DEPTH_BASE");
								String LITHOLOGY_CODE = results.getString("LITHOLOGY_CODE");
								String LITHOSTRAT_CODE = results.getString("LITHOSTRAT_CODE");
								String BASE_BED_CODE = results.getString("BASE_BED_CODE");
								String UNIT_DESCRIPTION = results.getString("UNIT_DESCRIPTION");
												
								// Is Log already in the list associated with this borehole?
						
								try {
							
									// A row whose top, base or LINK_ID does not parse, including a
									// NULL, is skipped by the catch below, which still moves the
									// cursor on.
									double top = Double.parseDouble(DRILLED_DEPTH_TOP);
									double base = Double.parseDouble(DRILLED_DEPTH_BASE);
									long linkId = Long.parseLong(LINK_ID);
									
									// The key joins the two raw strings: INTERPRETER "A" and
									// CONTENT_CODE "X" give "A-X", and NULLs give text such as
									// "null-X", so rows with missing values still group together.
									String bogeKey = INTERPRETER + "-" + CONTENT_CODE;
									
									IntervalBasedBoreholeLog activeLog = null;
									if (logs.containsKey(bogeKey)) activeLog = logs.get(bogeKey);
									else activeLog = new IntervalBasedBoreholeLog(); 
									
									// Identity attributes are added each time a row reaches its
									// log, so a log built from ten rows receives ten INTERPRETER
									// and ten CONTENT_CODE additions.
									if (INTERPRETER != null && INTERPRETER.length()>0) {
										IdentityAttribute interpreter = new IdentityAttribute("INTERPRETER",INTERPRETER);
										activeLog.getGeoObjectIdentifier().addAdditionalIdentityAttribute(interpreter);
									}
									
									if (CONTENT_CODE != null && CONTENT_CODE.length()>0) {
										IdentityAttribute contentCode = new IdentityAttribute("CONTENT_CODE",CONTENT_CODE);
										activeLog.getGeoObjectIdentifier().addAdditionalIdentityAttribute(contentCode);
									}
										
									// A new log is not yet attached to bh, so containsLog is false
									// and the log is entered in the map under its key; for a log
									// taken from the map the put stores the same object again. The
									// parent is set before the first interval is added.
									if (!bh.containsLog(activeLog)) {
										
										activeLog.setParentRecord(bh);
										logs.put(bogeKey,activeLog);
									}
								
									BoreholeInterval bi = new BoreholeInterval();
									
									// The interval's uid is the database LINK_ID, so these
									// intervals count as stored, unlike the uid -1 picks made by
									// the SSD reader.
									bi.getGeoObjectIdentifier().setUid(linkId);
									
									bi.setTop(top);
									bi.setBase(base);
									
									if (BASE_BED_CODE != null && BASE_BED_CODE.length()>0) bi.setBaseSurfaceAttribute(BASE_BED_CODE);
									if (LITHOLOGY_CODE != null && LITHOLOGY_CODE.length()>0) bi.setLithology(LITHOLOGY_CODE);
									if (LITHOSTRAT_CODE != null && LITHOSTRAT_CODE.length()>0) bi.setLithostrat(LITHOSTRAT_CODE);
									if (UNIT_DESCRIPTION != null && UNIT_DESCRIPTION.length()>0) {
										AuxiliaryAttribute unitDesc = new AuxiliaryAttribute("DESCRIPTION",UNIT_DESCRIPTION);
										bi.getAuxiliaryAttributes().setAuxiliaryAttribute(unitDesc);
										
									}
									
									activeLog.addMarker(bi);
									
									
									recordFound = results.next();
										
								}catch (Exception e) {
									// Skip a row that cannot be read.
									recordFound = results.next();
								}	
						}


			 readStatement.close();
			
			 // Logs are attached only after the cursor is exhausted and the statement closed;
			 // HashMap iteration means their order on bh need not follow the order of the rows.
			 for (IntervalBasedBoreholeLog log: logs.values()) {
				 
				 bh.addLog(log);
				 logCount++;
			 }
		     
		     } catch (SQLException e) { 
		        	e.printStackTrace(); 
		        	logCount = -1;
		     } 

		 bh.setPositionOnly(logCount==0);
			
		 return logCount;
	 }
	
	 
	 /**
	  * Finds wells inside a polygon with the query built for isSOBI false and a fixed schema
	  * literal, returning boreholes with id, EAST and NORTH position, EPSG attribute and name.
	  * Identifiers are marked non-universal. Every Exception is caught, so a row with an
	  * unparsable id or coordinate ends the read but keeps the boreholes already collected.
	  */
	 public static <E extends EnclosedSpatialExtent> ArrayList<Borehole> getSSD (E enclosedPolygon) {

		    ArrayList<Borehole> boreholes = new ArrayList<Borehole>();

		    // Query SSD oracle database using query geometry provided
		    // in the enclosing polygon
		    
			Connection dbConn = getReferenceDatabaseConnection();

			String sqlString = buildSpatialQueryForBoreholeRetrieval(enclosedPolygon, false, "bgs");
			
			System.out.println(sqlString);
					
			try {
				Statement readStatement = null;
				ResultSet results = null;
				boolean recordFound = false;
		
				readStatement = dbConn.createStatement();
				results = readStatement.executeQuery(sqlString);
	
				recordFound = results.next();
				while(recordFound) {
					
					Borehole bh = new Borehole();
					
					bh.setIdentifier(Long.parseLong(results.getString("WELL_DATA_ID")));
					bh.getGeoObjectIdentifier().setIsUniversalIdentifier(false);
					bh.setX(Double.parseDouble(results.getString("EAST")));  
					bh.setY(Double.parseDouble(results.getString("NORTH")));
						
					AuxiliaryAttribute epsgAttr = new AuxiliaryAttribute();
					epsgAttr.setName("EPSG_CODE");
					epsgAttr.setValue(DatabaseHandler.oracleBGSSpatialReferenceSystemString);
					bh.getAuxiliaryAttributes().setAuxiliaryAttribute(epsgAttr);

					bh.setName(results.getString("WELL_NAME"));
					boreholes.add(bh);					
					recordFound = results.next();
				}
				readStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			System.out.println("Done");
		return boreholes;
	    
	 }
	 
	 
	 /**
	  * Reads the SOBI rows for one numeric bgs_id, compared unquoted, and returns a borehole for
	  * every row. Identifiers are marked universal and the location id is set from the same BGS_ID
	  * text.
	  */
	 public static ArrayList<Borehole> getSOBI (long id) {

		 ArrayList<Borehole> boreholes = new ArrayList<Borehole>();    
		 
		 String columnNameBGS_ID = "BGS_ID";
		 String columnNameX = "X";
		 String columnNameY = "Y";
		 String columnNameQS = "QS";
		 String columnNameRT = "RT";
		 String columnNameNUMB = "NUMB";
		 String columnNameBSUFF = "BSUFF";
		 String columnNameLENGTH = "DRILLED_LENGTH";
		 String columnNameHEIGHT = "START_HEIGHT";
		 String columnNameCONFIDENTIALITY = "CONFIDENTIALITY";
		 String columnNameBORENAME = "BORE_NAME";
		 String columnNameSPT = "START_POINT_TYPE";
		
		 Connection dbConn = getReferenceDatabaseConnection();    
		 
		 // The StringBuilder part ends with ", " and is joined to the rest by string
		 // concatenation, giving one select list of twelve columns.
		 String sqlString = new StringBuilder("select").append(" ").append(columnNameBGS_ID).append(", ").append(columnNameX).append(", ").append
				 (columnNameY).append(", ").append
				 (columnNameQS).append(", ").append(columnNameRT).append(", ").append(columnNameNUMB).append(", ")
	        	.append(columnNameBSUFF).append(", ").append(columnNameLENGTH).append(", ").append(columnNameHEIGHT).append(", ")
	        			
					+ columnNameCONFIDENTIALITY + ", " + columnNameBORENAME + ", " + columnNameSPT	+ " from " + SessionWorkspace.getReferenceDbSchema()    		
				+ ".sobi where bgs_id = " + id;
				 
		try {
		        Statement readStatement = null;
		        ResultSet results = null;
		        boolean recordFound = false;
		        readStatement = dbConn.createStatement();
		        results = readStatement.executeQuery(sqlString);
	    			    
		        recordFound = results.next();
	        
			    while (recordFound)	{	    	
			    	
			        String columnNameBGS_ID_s = results.getString(columnNameBGS_ID);
					String columnNameX_s = results.getString(columnNameX);
					String columnNameY_s = results.getString(columnNameY);
					String columnNameQS_s = results.getString(columnNameQS);
					String columnNameRT_s = results.getString(columnNameRT);
					String columnNameNUMB_s = results.getString(columnNameNUMB);
					String columnNameBSUFF_s = results.getString(columnNameBSUFF);
					String columnNameLENGTH_s = results.getString(columnNameLENGTH);
					String columnNameHEIGHT_s = results.getString(columnNameHEIGHT);
					String columnNameCONFIDENTIALITY_s = results.getString(columnNameCONFIDENTIALITY);
					String columnNameBORENAME_s = results.getString(columnNameBORENAME);
					String columnNameSPT_s = results.getString(columnNameSPT);

					recordFound = results.next();
	    				
					Borehole bh = new Borehole(); 
					bh.setLocationID(columnNameBGS_ID_s);
					bh.setIdentifier(Long.parseLong(columnNameBGS_ID_s));
	    			bh.getGeoObjectIdentifier().setIsUniversalIdentifier(true);
	    			
	    			// Unparsable coordinates fall back to -1 after printing a trace instead of
	    			// ending the read; a NULL takes the same path because parseDouble(null) throws
	    			// an exception that is also caught.
	    			double xPos = -1;
	    			double yPos = -1;
	    			try {
	    				xPos = Double.parseDouble(columnNameX_s);
	    			} catch (Exception e) {e.printStackTrace();} 
	    			
	    			try { 
	    				yPos = Double.parseDouble(columnNameY_s);  				
	    			} catch (Exception e) {e.printStackTrace();} 
	    			
	    			bh.setX(xPos);
	    			bh.setY(yPos);
			    	
		    			AuxiliaryAttribute epsgAttr = new AuxiliaryAttribute();
		    			
		    			epsgAttr.setName("EPSG_CODE");
		    			epsgAttr.setValue(DatabaseHandler.oracleBGSSpatialReferenceSystemString);
		    			bh.getAuxiliaryAttributes().setAuxiliaryAttribute(epsgAttr);
	    			
		    			bh.setName(columnNameBORENAME_s);
		    			// The name is stored twice, as the borehole name and as a NAME auxiliary
		    			// value, and QS, RT, NUMB and BSUFF are kept singly as well as inside the
		    			// joined identity attribute below.
		    			bh.getAuxiliaryAttributes().setAttributeValue("NAME",columnNameBORENAME_s);
		    			
		    			bh.getAuxiliaryAttributes().setAttributeValue("QS",columnNameQS_s);
		    			bh.getAuxiliaryAttributes().setAttributeValue("RT",columnNameRT_s);
		    			bh.getAuxiliaryAttributes().setAttributeValue("NUMB",columnNameNUMB_s);
		    			bh.getAuxiliaryAttributes().setAttributeValue("BSUFF",columnNameBSUFF_s);
		    			
		    			if (columnNameCONFIDENTIALITY_s != null && columnNameCONFIDENTIALITY_s.trim().length() >0) {
							AuxiliaryAttribute confAttr = new AuxiliaryAttribute("CONFIDENTIALITY", columnNameCONFIDENTIALITY_s);
							confAttr.setDataType(AttributeDataType.STRING);
							bh.getAuxiliaryAttributes().setAuxiliaryAttribute(confAttr);
		    			}
						
		    			// START_POINT_TYPE is dropped when it is blank or a lone "." after
		    			// trimming, so " . " is not stored either.
		    			if (columnNameSPT_s != null && columnNameSPT_s.trim().length() >0 && !columnNameSPT_s.trim().equalsIgnoreCase(".") ) {
							AuxiliaryAttribute confAttr = new AuxiliaryAttribute("START_POINT_TYPE", columnNameSPT_s);
							confAttr.setDataType(AttributeDataType.STRING);
							bh.getAuxiliaryAttributes().setAuxiliaryAttribute(confAttr);
		    			}
	
		    			if (columnNameHEIGHT_s != null ) {
							try {
								double startHeight = Double.parseDouble(columnNameHEIGHT_s);
								bh.setStartHeight(startHeight);
								
								if (columnNameLENGTH_s != null) {
									double drilledLength = -1;
									try {
										drilledLength = Double.parseDouble(columnNameLENGTH_s);
									} catch(Exception e) {}
									bh.setDrilledLength(drilledLength);
								}
							}
							catch(Exception e) {}		    				
		    			}

		    			String altIdStr = columnNameQS_s + "_" + columnNameRT_s + "_" + columnNameNUMB_s + "_" + columnNameBSUFF_s;
		    			IdentityAttribute altId = new IdentityAttribute("QS_RT_NUMB_BSUFF",altIdStr);
		    			altId.setSource("BoGe");
						
		    			bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(altId);
		    			boreholes.add(bh);
			    }
			    
		        readStatement.close();  
		        
	        } catch (SQLException e) { 
	        		e.printStackTrace();
	        } 
	        
	        return boreholes;		
    }
	 
	 
	 
	/**
	 * Polygon version. It returns an empty list when no connection can be made, otherwise the
	 * boreholes whose shape interacts with the polygon. Unlike the id version, X and Y are parsed
	 * with no fallback, so a NULL or bad coordinate throws out of the method, since only
	 * SQLException is caught. A non-blank DATE_KNOWN is stored as a YEAR attribute.
	 */
	public static <E extends EnclosedSpatialExtent> ArrayList<Borehole> getSOBI(E enclosedPolygon) {
		    
			// Handy method to query SOBI Oracle database using the query geometry provided in the enclosing polygon.
			    
		 	ArrayList<Borehole> boreholes = new ArrayList<Borehole>();    
		    
		    String columnNameBGS_ID = "BGS_ID";
			String columnNameX = "X";
			String columnNameY = "Y";
			String columnNameQS = "QS";
			String columnNameRT = "RT";
			String columnNameNUMB = "NUMB";
			String columnNameBSUFF = "BSUFF";
			String columnNameLENGTH = "DRILLED_LENGTH";
			String columnNameHEIGHT = "START_HEIGHT";
			String columnNameCONFIDENTIALITY = "CONFIDENTIALITY";
			String columnNameBORENAME = "BORE_NAME";
			String columnNameSPT = "START_POINT_TYPE";
			String columnNameDATE = "DATE_KNOWN";
			
			Connection dbConn = getReferenceDatabaseConnection();
			
			if (dbConn == null) return boreholes;
			
			// Build the query
			
			String sqlString = buildSpatialQueryForBoreholeRetrieval(enclosedPolygon, true, "bgs");
			
			System.out.println(sqlString);
					
			long start = System.currentTimeMillis();
			int recordCount = 0;
					
			try {
		        Statement readStatement = null;
		        ResultSet results = null;
		        boolean recordFound = false;
				readStatement = dbConn.createStatement();
		        results = readStatement.executeQuery(sqlString);
		    			    
		        recordFound = results.next();

				while (recordFound)	{
							    	
				        String columnNameBGS_ID_s = results.getString(columnNameBGS_ID);
						String columnNameX_s = results.getString(columnNameX);
						String columnNameY_s = results.getString(columnNameY);
						String columnNameQS_s = results.getString(columnNameQS);
						String columnNameRT_s = results.getString(columnNameRT);
						String columnNameNUMB_s = results.getString(columnNameNUMB);
						String columnNameBSUFF_s = results.getString(columnNameBSUFF);
						String columnNameLENGTH_s = results.getString(columnNameLENGTH);
						String columnNameHEIGHT_s = results.getString(columnNameHEIGHT);
						String columnNameCONFIDENTIALITY_s = results.getString(columnNameCONFIDENTIALITY);
						String columnNameBORENAME_s = results.getString(columnNameBORENAME);
						String columnNameSPT_s = results.getString(columnNameSPT);
						String columnNameDATE_s = results.getString(columnNameDATE);
			
						Borehole bh = new Borehole();
						bh.setLocationID(columnNameBGS_ID_s);
						bh.setIdentifier(Long.parseLong(columnNameBGS_ID_s));
						bh.getGeoObjectIdentifier().setIsUniversalIdentifier(true);
						bh.setX(Double.parseDouble(columnNameX_s));
						bh.setY(Double.parseDouble(columnNameY_s));
							
					
			    			AuxiliaryAttribute epsgAttr = new AuxiliaryAttribute();
			    			epsgAttr.setName("EPSG_CODE");
			    			epsgAttr.setValue(DatabaseHandler.oracleBGSSpatialReferenceSystemString);
			    			bh.getAuxiliaryAttributes().setAuxiliaryAttribute(epsgAttr);
						
							bh.setName(columnNameBORENAME_s);
							bh.getAuxiliaryAttributes().setAttributeValue("NAME",columnNameBORENAME_s);
							bh.getAuxiliaryAttributes().setAttributeValue("QS",columnNameQS_s);
							bh.getAuxiliaryAttributes().setAttributeValue("RT",columnNameRT_s);
							bh.getAuxiliaryAttributes().setAttributeValue("NUMB",columnNameNUMB_s);
							bh.getAuxiliaryAttributes().setAttributeValue("BSUFF",columnNameBSUFF_s);
							
							if (columnNameCONFIDENTIALITY_s != null && columnNameCONFIDENTIALITY_s.trim().length() >0) {
								AuxiliaryAttribute confAttr = new AuxiliaryAttribute("CONFIDENTIALITY", columnNameCONFIDENTIALITY_s);
								confAttr.setDataType(AttributeDataType.STRING);
								bh.getAuxiliaryAttributes().setAuxiliaryAttribute(confAttr);
							}
							
							if (columnNameSPT_s != null && columnNameSPT_s.trim().length() > 0 && !columnNameSPT_s.trim().equalsIgnoreCase(".") ) {
								AuxiliaryAttribute confAttr = new AuxiliaryAttribute("START_POINT_TYPE", columnNameSPT_s);
								confAttr.setDataType(AttributeDataType.STRING);
								bh.getAuxiliaryAttributes().setAuxiliaryAttribute(confAttr);
							}
							
							if (columnNameDATE_s != null && columnNameDATE_s.trim().length() >0) {
								AuxiliaryAttribute dateAttr = new AuxiliaryAttribute("YEAR", columnNameDATE_s);
								bh.getAuxiliaryAttributes().setAuxiliaryAttribute(dateAttr);
							}
		
							if (columnNameHEIGHT_s != null ) {
								try {
									double startHeight = Double.parseDouble(columnNameHEIGHT_s);
									bh.setStartHeight(startHeight);
									
									if (columnNameLENGTH_s != null) {
										double drilledLength = -1;
										try {
											drilledLength = Double.parseDouble(columnNameLENGTH_s);
										} catch(Exception e) {}
										bh.setDrilledLength(drilledLength);
									}
								}
								catch(Exception e) {}
							}
			
							String altIdStr = columnNameQS_s + "_" + columnNameRT_s + "_" + columnNameNUMB_s + "_" + columnNameBSUFF_s;
							IdentityAttribute altId = new IdentityAttribute("QS_RT_NUMB_BSUFF",altIdStr);
							altId.setSource("BoGe");
							
							bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(altId);
			
							boreholes.add(bh);
						
							recordFound = results.next();
							recordCount++;
		        }
			        
		        readStatement.close();   
	 		    
	        } catch (SQLException e) { 
	        		e.printStackTrace();
	        } 
			
			long finish = System.currentTimeMillis();
			System.out.println(recordCount +" records returned in " + (finish - start)/1000 + "s");
			
			return boreholes;
	    }


	 
	 
	  /**
	   * Builds the SELECT for SOBI or SSD wells that meet a polygon. The vertices are copied into
	   * a SpatialGeometry only to format them as an ordinate list. For SOBI the main table is
	   * joined to its shape table on bgs_id and filtered with SDO_RELATE using mask ANYINTERACT,
	   * so a shape touching the boundary still matches; for SSD, rows with null east or north are
	   * dropped and each row's point is tested with SDO_GEOM.RELATE at tolerance 0.5.
	   */
	  private static <E extends EnclosedSpatialExtent> String buildSpatialQueryForBoreholeRetrieval
	  (E enclosedPolygon, boolean isSOBI, String schemaName) {
		  
		    StringBuffer sqlStringBuffer = new StringBuffer();
		    StringBuffer whereClauseBuffer = new StringBuffer();
		    
		    // Only the SOBI case has a separate shape table; the empty names for SSD leave a
		    // single table in the FROM clause.
		    String tableName = isSOBI ? "sobi" : "ssd_well_data";
		    String spTableName = isSOBI ? "sobi_sp" : "";
		    String tableAlias = isSOBI ? "sobi" : "ssd";
		    String spTableAlias = isSOBI ? "sp" : "";
		    
		    SpatialGeometry polygonAsSpatialGeometry = new SpatialGeometry(SpatialGeometryType.GeometryTypes.POLYGON);
		    List<Point2D.Double> verticesOfPolygon = new ArrayList<Point2D.Double>();
		    for (Point2D point : enclosedPolygon.getVerticesAs2DList()) {
		      verticesOfPolygon.add(new Point2D.Double(point.getX(), point.getY()));
		    }
		    polygonAsSpatialGeometry.setObjectGeometryVertices(verticesOfPolygon);
		    
		    /*
		     * List of columns to retrieve for each borehole 
		     */
		    sqlStringBuffer.append("SELECT ");
		    // Column order matters, because the positions stored in eastingNorthingsMap index into
		    // these lists.
		    List<String> SOBIColumns = new ArrayList<String>(Arrays.asList(new String[]{
		        "bgs_id", 
		        "x", 
		        "y", 
		        "qs", 
		        "rt", 
		        "numb",
		        "bsuff", 
		        "drilled_length", 
		        "start_height", 
		        "bng_easting",
		        "bng_northing",
		        "confidentiality", 
		        "bore_name", 
		        "start_point_type",
		        "date_known" // year information
		      })
		    );
		    List<String> SSDColumns = new ArrayList<String>(Arrays.asList(new String[]{
		        "well_data_id", 
		        "well_id", 
		        "well_name",
		        "east", 
		        "north", 
		        "qs",
		        "rt", 
		        "numb", 
		        "bsuff", 
		        "operator", 
		        "on_or_off", 
		        "well_purpose_code",
		        "oilfield", 
		        "map_type", 
		        "spheroid", 
		        "loc_acc", 
		        "drill_ref",
		        "elevation",
		        "elv_acc", 
		        "drill_depth",
		        "tv_depth"
		      })
		    );
		    
		    Map<String, List<String> > columnsMap = new HashMap<String, List<String> >();
		    columnsMap.put("sobi", SOBIColumns);
		    columnsMap.put("ssd", SSDColumns);

		    // Index of the easting column; the northing column follows it.
		    Map<String, Integer> eastingNorthingsMap = new HashMap<String, Integer>();
		    // SOBI position 9 is bng_easting and 10 is bng_northing; SSD position 3 is east and 4
		    // is north. Inserting or removing a column before these positions needs the numbers
		    // updated, or the null checks and the point clause name the wrong columns.
		    eastingNorthingsMap.put("sobi", 9);
		    eastingNorthingsMap.put("ssd", 3);

		    for (int i = 0; i < columnsMap.get(tableAlias).size(); i++) {
		      sqlStringBuffer.append(tableAlias + "." + columnsMap.get(tableAlias).get(i) + ", ");
		    }
		    // The loop leaves a trailing ", "; the two deleteCharAt calls remove the space and
		    // then the comma.
		    sqlStringBuffer.deleteCharAt(sqlStringBuffer.length()-1);
		    sqlStringBuffer.deleteCharAt(sqlStringBuffer.length()-1);
		    
		    sqlStringBuffer.append(" FROM " + schemaName + "." + tableName + " " + tableAlias + (spTableName.isEmpty() ? "" : ", " + schemaName + "." + spTableName + " " + spTableAlias));
		    
		    whereClauseBuffer.append(isSOBI ?
		      " WHERE " + tableAlias + ".bgs_id " + " = " + spTableAlias + ".bgs_id" + " AND " :
		      " WHERE " + columnsMap.get(tableAlias).get(eastingNorthingsMap.get(tableAlias)) + " IS NOT NULL AND " + columnsMap.get(tableAlias).get(eastingNorthingsMap.get(tableAlias)+1) + " IS NOT NULL AND " 
		    );
		    // In Oracle Spatial's encoding, SDO_GEOMETRY type 2003 is a two-dimensional polygon
		    // and element info (1, 1003, 1) one exterior ring of straight edges, so the ordinate
		    // list must describe a closed ring. Type 2001 in the SSD branch is a two-dimensional
		    // point built from each row's east and north.
		    String relateString = isSOBI ?
		      ("SDO_RELATE (" + spTableAlias + ".shape" +  ", SDO_GEOMETRY(2003, " + DatabaseHandler.oracleBGSSpatialReferenceSystemString + ", NULL, SDO_ELEM_INFO_ARRAY(1, 1003" + ", 1), SDO_ORDINATE_ARRAY(" + polygonAsSpatialGeometry.getVerticesAsListString() + ")), 'MASK=ANYINTERACT') = 'TRUE'") :
		      ("SDO_GEOM.RELATE (SDO_GEOMETRY(2001, " + DatabaseHandler.oracleBGSSpatialReferenceSystemString +", SDO_POINT_TYPE (" + tableAlias + "." + columnsMap.get(tableAlias).get(eastingNorthingsMap.get(tableAlias)) + ", " + tableAlias + "." 
		              + columnsMap.get(tableAlias).get(eastingNorthingsMap.get(tableAlias)+1) + ", " + " NULL), NULL, NULL), 'ANYINTERACT'" 
		                  + ", SDO_GEOMETRY(2003, " + DatabaseHandler.oracleBGSSpatialReferenceSystemString + ", NULL, SDO_ELEM_INFO_ARRAY(1, 1003" + ", 1), SDO_ORDINATE_ARRAY(" + polygonAsSpatialGeometry.getVerticesAsListString() + ")), 0.5) = 'TRUE'");
		    whereClauseBuffer.append(relateString);
		    // The SOBI join condition and the SSD null checks both end with " AND ", and the
		    // relate clause completes that WHERE clause.
		    return sqlStringBuffer.toString() + " " + whereClauseBuffer.toString();
	  }
	  
	 // Fault Methods
		public static List<AtomicGeologicalObject> getListOfAllFaults() {
			
			// Returns the atomic mapped faults whose uid is anything other than -1.
			List<AtomicGeologicalObject> allSections = new ArrayList<AtomicGeologicalObject>();
			
			for (GeologicalObject eachObj: SessionWorkspace.getMappedFaults()) {
				
				if (eachObj instanceof AtomicGeologicalObject && eachObj.getGeoObjectIdentifier().getUid() != -1)
					allSections.add((AtomicGeologicalObject) eachObj);			
			}	
			return allSections;
		}
		
		
		public static String getCurrentReferenceDBUserLogon() {
			return currentReferenceDBUserLogon;
		}

		
		/**
		 * Returns null both when no map is loaded and when the id has no entry; Hashtable.get
		 * throws NullPointerException for a null key.
		 */
		public static GeologicalObject findNewerVersion(Long goid) {
			
			if (newerVersions == null)
				return null;
			
			return newerVersions.get(goid);
		}
		
		/**
		 * Drops the whole map rather than emptying it, so getNewerVersions returns null
		 * afterwards.
		 */
		public static void newerVersionsClear() {
			newerVersions = null;
		}
		
		public static Hashtable<Long, GeologicalObject> getNewerVersions() {
			return newerVersions;
		}

		
		/**
		 * Refreshes dic in place from the table named by its source, keeping the same Dictionary
		 * object so existing references see the new entries. If the dictionary, its source or the
		 * reload is null, nothing changes; the reload is null when the table yields no rows or the
		 * query fails.
		 */
		public static void synchronizeDictionaryWithSource(Dictionary dic) {
			
			// This only works if the source id is valid, unique and recognised...
			if (dic==null) return;
			
			if (dic.getSource()==null) return;
			
			Dictionary freshDic = loadDictionaryFromDatabase(dic.getSource());
			
			if (freshDic==null) return;
			
			dic.clearEntries(); 
			
			for (DictionaryEntry entry: freshDic.getEntriesAsList()) {
				dic.addEntry(entry);
			}
		}
		
		/**
		 * Runs a caller-supplied query that must return CODE and DESCRIPTION columns and wraps the
		 * rows in a dictionary whose name and source are dicName upper-cased. Returns null when
		 * there are no rows or the query fails, since failures are only printed. Because the
		 * source is dicName, a later synchronizeDictionaryWithSource reloads from a table of that
		 * name rather than rerunning this query.
		 */
		public static Dictionary loadDictionaryFromDatabase(String sqlString, String dicName) { 

			Connection dbConn = getReferenceDatabaseConnection(); // This is connected to the source database.
			 
			System.out.println(sqlString); 
			
			List<DictionaryEntry> entries = new ArrayList<DictionaryEntry>();
			
			//Build dictionary from database
			try {
			     Statement readStatement = null;
			     ResultSet results = null;
			     boolean recordFound = false;									        			   
			     readStatement = dbConn.createStatement();
			     results = readStatement.executeQuery(sqlString);
 
					recordFound = results.next();
					
					while (recordFound) {
							
							String codeSTR = results.getString("CODE");
							String descriptionSTR = results.getString("DESCRIPTION");
						
							entries.add(new DictionaryEntry(codeSTR, descriptionSTR));
												
							recordFound = results.next();
					}
							
			     readStatement.close();
			     
			 } catch (Exception e ) { 
				 e.printStackTrace();
			 }
			
			 if (entries.size() > 0) {
				
				 Dictionary dic = new Dictionary(dicName.toUpperCase());
				 dic.setSource(dicName.toUpperCase());
					
					for (DictionaryEntry entry: entries) {
						
						dic.addEntry(entry);				
					}
					
					return dic;
				}
				
				return null; 
			
		}
		
		/**
		 * Treats name, upper-cased, as a table or view and reads its CODE and DESCRIPTION columns;
		 * "dic_unit" for example runs "select CODE, DESCRIPTION from DIC_UNIT". Returns null on
		 * failure or when no rows come back.
		 */
		public static Dictionary loadDictionaryFromDatabase(String name) { 
			
			Connection dbConn = getReferenceDatabaseConnection(); // This is connected to the source database.
			
			name = name.toUpperCase();
			
			String sqlString = "select CODE, DESCRIPTION from " + name;
			
			System.out.println(sqlString);
			
			List<DictionaryEntry> entries = new ArrayList<DictionaryEntry>();
			
			//Build dictionary from database
			try {
			     Statement readStatement = null;
			     ResultSet results = null;
			     boolean recordFound = false;									        			   
			     readStatement = dbConn.createStatement();
			     results = readStatement.executeQuery(sqlString);
 
					recordFound = results.next();
					
					while (recordFound) {
							
							String codeSTR = results.getString("CODE");
							String descriptionSTR = results.getString("DESCRIPTION");
						
							entries.add(new DictionaryEntry(codeSTR, descriptionSTR));
												
							recordFound = results.next();
					}
							
			     readStatement.close();
			     
			 } catch (Exception e ) { 
				 e.printStackTrace();
			 }
			
			 if (entries.size() > 0) {
				
				 Dictionary dic = new Dictionary(name); 
				 dic.setSource(name);
									
					for (DictionaryEntry entry: entries) {
						
						dic.addEntry(entry);				
					}
					
					return dic;
				}
				
				return null; 
			
		}
	
		
		/**
		 * Loads every geotechnical measurement for one borehole in a fixed order: sample intervals
		 * first, because they create the sample markers; then the mapping metadata file; then each
		 * in-situ table except GTCH_GEOL; last, every sample-based table for every sample marker.
		 * Returns the shared handle, whose error reflects whichever step wrote it last.
		 */
		public static BoreholeHandle getGeotechnicalBoreholeMeasurementData(Borehole theBorehole) {
			
			  // The borehole is set before connecting, so with no connection the returned handle
			  // still refers to the requested borehole, while its error keeps whatever the
			  // previous call left there.
			  boreholeHandle.borehole = theBorehole;  // Initialise
			  
			  Connection dbConn = getReferenceDatabaseConnection();
			 if(dbConn != null) {
				 boreholeHandle = readSampleIntervalsDataTable(dbConn, theBorehole);
				 if (!boreholeHandle.error) { 

					 // Read the measurement metadata file

					  String filePath = SessionWorkspace.getDatabaseMappingSourceFile("GEOTECHNICAL_MEASUREMENT").getPath();
					  // The metadata list supplies measurement units for table columns and is
					  // passed to every table reader below.
					  ArrayList<GeotechMeasurementMetadata> GMMList = GOReader.readGeotechnicalMeasurementMetadata(filePath);

					  for (AGSUtilities.GEOTECHNICALMEASUREHOLETABLES eHoleTable : AGSUtilities.GEOTECHNICALMEASUREHOLETABLES.values()) {
						  
						// GTCH_GEOL has its own handler
						
						 if (!eHoleTable.equals(AGSUtilities.GEOTECHNICALMEASUREHOLETABLES.GTCH_GEOL)) {
							 
							 // Each call returns the shared handle with error overwritten, so
							 // after the loop error only tells whether the last in-situ table
							 // failed, and that value decides whether the sample-based stage runs.
							 // After a successful table the local borehole reference is taken from
							 // the handle.
							 boreholeHandle = readInSituMeasurementTable(dbConn, theBorehole, eHoleTable, GMMList);
						 
							 if (boreholeHandle.error) System.out.print("Error handling one in-situ based measurement: " + eHoleTable.toString() + "\n");
							 else theBorehole = boreholeHandle.borehole;
						 }
			  		  } 
				 
					 if (!boreholeHandle.error) { 
						 
						 boolean error = false;
									  
						  for (AGSUtilities.GEOTECHNICALMEASURESAMPLETABLES eSampleTable : AGSUtilities.GEOTECHNICALMEASURESAMPLETABLES.values()) {
							  
							  if (boreholeHandle.borehole.getCoreSampleIntervalTests() != null) {
							  	  
								  // Each pair of sample table and sample marker costs a
								  // column-list query and a data query. An error on one marker
								  // sets the handle's error but both loops keep going.
								  for (BoreholeMarker marker: boreholeHandle.borehole.getCoreSampleIntervalTests().getMarkerHorizons()) {
									  error = readSampleBasedMeasurementTable(dbConn, marker, eSampleTable, GMMList);
									 	  
									  if (error) {
										  
										  boreholeHandle.error = true;
										  System.out.print("Error handling one sample based measurement horizon: " + eSampleTable.toString() + "\n");
									  }
								  		  
							  	  }
							  }
						  }
					 }
				 }    
			 }
			  return boreholeHandle;   
		}
	
	/**
	 * Reads only the GTCH_GEOL table into a new interval log on the borehole, returning the shared
	 * handle.
	 */
	public static BoreholeHandle getGeotechnicalBoreholeLogData(Borehole theBorehole) {
		
		 Connection dbConn = getReferenceDatabaseConnection();
		 return readGeologicalLogTable(dbConn, theBorehole);
	}

	/**
	 * Runs the full measurement load for every borehole in the list, attaching data to each as a
	 * side effect, and returns the distinct GEOTECHNICAL measurement keys found across them. The
	 * HashSet removes duplicates, so the result has no repeats and no defined order.
	 */
	public static List<String> detectAvailableGeotechSamples(List<Borehole> boreholeList)
	{	
		Set<String> allMeasurementAttributesList = new HashSet<String>();  
		List<String> attributeDefinitionList = new ArrayList<String>();
		
		for (Borehole borehole : boreholeList) {
			getGeotechnicalBoreholeMeasurementData(borehole);
			allMeasurementAttributesList.addAll(borehole.getAllMeasurements().get(GeologicalAttributeBroadCategory.GEOTECHNICAL).keySet());  // Catches any duplicates.
			
		}
		
		for (String aad : allMeasurementAttributesList) {				
		
			attributeDefinitionList.add(aad.toString());   
		}
		  
		return attributeDefinitionList;   
	}

	// 		Private lower level backup methods for the above top level methods.
	 
	 private static BoreholeHandle readSampleIntervalsDataTable(Connection dbaseConn, Borehole theBorehole) {
					    	
		    // Turns each GTCH_SAMP row for the borehole's geotechnical id into a sample marker: an
		    // interval when the row has a top depth, otherwise a pick at the base depth. Each
		    // marker carries a Sample with its ids, reference and description, which the
		    // sample-based reader later uses to find test rows.
		    boolean isError = false;
		    
		    List<BoreholeMarker> sampleMarkerList = new ArrayList<BoreholeMarker>();
		    
		    // Assemble the SQL query  
		    String sqlString = "select GTCH_SAMP_ID, SAMP_REF, SAMP_TOP, SAMP_BASE, SAMP_DESC FROM "
		                       + SessionWorkspace.getReferenceDbSchema()
		                       + ".GTCH_SAMP " + "WHERE GTCH_HOLE_ID = " 
		                       + theBorehole.getGeotechnicalIdentifier();
		    
		    Statement readStatement = null;
	        ResultSet results = null;
	        boolean recordFound = false;
	        BoreholeMarker theDownholeMarker = null;
	   
	        // Submit the SQL query 
	        try {
	        	 
	        	readStatement = dbaseConn.createStatement();
	        	results = readStatement.executeQuery(sqlString);
	        	
	        } catch (SQLException e)	{
	        	e.printStackTrace();
	        	System.out.print("Sample Interval table:\n" + sqlString + "\n\n");
	        	isError = true;
	        }
  
	        if (!isError) {
	        	
	        	// Deal with returned values    
	        	
	        	try {					
	        		recordFound = results.next();
	        	} catch (SQLException e) {
	        		e.printStackTrace();
	        		isError = true;
	        	}
	    		    				        	
	    		while(recordFound && !isError) {

	    			try {
	    				
	    				// Base (column 4) is read before top (column 3) on purpose: wasNull
	    				// reports on the last value read, so it tests the top depth. getDouble
	    				// returns 0 for NULL, hence the explicit test; a row with a NULL top and
	    				// base 2.5 becomes a pick at 2.5, not an interval from 0 to 2.5.
	    				Float baseDepth = (float)results.getDouble(4);
	    				Float topDepth = (float)results.getDouble(3);
	    				
	    				if (results.wasNull()){ 
	    					
	    					topDepth = Float.NaN; // No top depth: the sample is a marker horizon only.
	    					theDownholeMarker = new BoreholePick(); 
	    					theDownholeMarker.setDepth(baseDepth, 2);
	    				}
	    				else {
	    					
	    					theDownholeMarker = new BoreholeInterval();	    					
	    					theDownholeMarker.setDepth(baseDepth, 2);
	    					((BoreholeInterval) theDownholeMarker).setTop(topDepth, 2);
	    				}
	    				
	    				Sample theSample = new Sample();
		    			theSample.setPrimaryId(results.getString(1));
		    			theSample.setHoleRelativeRefId(results.getString(2));
		    			theSample.setSampleDescription(results.getString(5));
		    			// The hole id is the borehole's geotechnical id as text; the sample reader
		    			// uses it in its GTCH_HOLE_ID filter when a table has no _ID column.
		    			theSample.setHoleId(Long.valueOf(theBorehole.getGeotechnicalIdentifier()).toString());
		
		    			theDownholeMarker.setAsSample(true);
	    			
		    			theDownholeMarker.addAuxiliaryAttribute(new AuxiliaryAttribute("GTCH_SAMP_ID", theSample.getPrimaryId()));
		    			theDownholeMarker.addAuxiliaryAttribute(new AuxiliaryAttribute("GTCH_HOLE_ID", theSample.getHoleId()));
		    			theDownholeMarker.addAuxiliaryAttribute(new AuxiliaryAttribute("SAMP_REF", theSample.getHoleRelativeRefId()));
		    			theDownholeMarker.addAuxiliaryAttribute(new AuxiliaryAttribute("SAMP_DESC", theSample.getSampleDescription()));
		    			theDownholeMarker.setTestReadings(theSample); 
		    			
	    			} catch (SQLException e) {
	    				e.printStackTrace();
	    				isError = true;	
	    			}
	    				
	    			sampleMarkerList.add(theDownholeMarker);
	    			try {	
	    				
	    				recordFound = results.next();
	    			
	    			} catch (SQLException e) {
	    				e.printStackTrace();
	    				isError = true;		
	    			}
	        	}
	    	} 
		
	        try {	
	        	
	        	if (readStatement != null) readStatement.close();
	       		    	
	        } catch (SQLException e) { 
	        	e.printStackTrace(); 
	        }		
		        
		    // An empty marker list is not stored, so any CoreSampleIntervalTests already on the
		    // borehole stays as it was.
		    CoreSampleIntervalTests boreholeSampleTests = new CoreSampleIntervalTests();
		    boreholeSampleTests.setIntervalTests(sampleMarkerList);
		    
		    if (boreholeSampleTests.getIntervalTests() != null && !boreholeSampleTests.getIntervalTests().isEmpty()) {
		    	 theBorehole.setCoreSampleIntervalTests(boreholeSampleTests);
		    }
		   
		    boreholeHandle.borehole = theBorehole;   
			boreholeHandle.error = isError;
		   
			return boreholeHandle;     
	    }
 
 	
 
	 /**
	  * Reads the GTCH_GEOL rows for the borehole into one new interval log. The log is added
	  * whenever the query runs, even with no rows, so each call adds another log; when the query
	  * fails nothing is added and the handle reports the error.
	  */
	 private static BoreholeHandle readGeologicalLogTable(Connection dbaseConn, Borehole theBorehole) {
		  
		 	    
		    // Assemble the SQL query 
		    String sqlString = "select GEOL_TOP, GEOL_BASE, LITHOSTRAT_CODE, LITHOLOGY_CODE, GEOL_DESC  FROM "
		                       + SessionWorkspace.getReferenceDbSchema()
		                       + ".GTCH_GEOL WHERE GTCH_HOLE_ID = " 
		                       + theBorehole.getGeotechnicalIdentifier();
		    
		    OracleStatement readStatement = null;
	        OracleResultSet results = null;
	        boolean recordFound = false;
	        boolean isError = false;
	        
	        // Submit the SQL query 
	        try {		        	 
	        	
	        	readStatement = (OracleStatement) dbaseConn.createStatement();
	        	results = (OracleResultSet) readStatement.executeQuery(sqlString);
	        	
	        } catch (SQLException e)	{
	        	e.printStackTrace();
	        	System.out.print("Geotechnical geological log table:\n" + sqlString + "\n\n");
	        	isError = true;   
	        }
  
	        if (!isError) {
	        	
		    	BoreholeLog theLog = new IntervalBasedBoreholeLog();
		    	BoreholeInterval interval;

		    	// Deal with returned values				
	        	try {					
	        		recordFound = results.next();
	        	} catch (SQLException e) {
	        		e.printStackTrace();
	        		isError = true;
	        	}
	        				        	
	    		while(recordFound && !isError) { 

	    			interval = new BoreholeInterval();
	    			
	    			try {
	    				
	    				// Base and top are narrowed to float before storing, so depths carry float
	    				// precision, and a NULL depth reads as 0.
	    				interval.setDepth(Float.valueOf((float) results.getDouble("GEOL_BASE")), 2);
	    				interval.setTop(Float.valueOf((float) results.getDouble("GEOL_TOP")), 2);

	    				// Get the auxiliary attributes for unit
	    			
	    				AuxiliaryAttribute aa = new AuxiliaryAttribute();
	    				aa.setName("LITHOLOGY");
						aa.setValue(results.getString(4));
		    			interval.addAuxiliaryAttribute(aa);

		    			AuxiliaryAttribute aa2 = new AuxiliaryAttribute();
	    				aa2.setName("LITHOSTRAT");
						aa2.setValue(results.getString(3));
		    			interval.addAuxiliaryAttribute(aa2); 
		    		    		
	    				AuxiliaryAttribute aa3 = new AuxiliaryAttribute();
	    				aa3.setName("DESCRIPTION");
						aa3.setValue(results.getString(5));
		    			interval.addAuxiliaryAttribute(aa3); 
		    			
		    			// Pull out upper case words only 
		    			
		    			List<String> uCaseWords = AGSUtilities.findValuesInDescription(aa3.getValue());
		    			// The words found by findValuesInDescription are joined with single
		    			// spaces, so [SAND, CLAY] gives "SAND CLAY"; with none found no GEOL_DESC
		    			// attribute is added.
		    			String value = "";
		    			if (!uCaseWords.isEmpty()) {
		    				
		    				for (String s : uCaseWords) {
		    					
		    					 value += s + " ";
		    				}
		    				
		    				value = value.trim();
		    		
			    			AuxiliaryAttribute descAA = new AuxiliaryAttribute();
			    			descAA.setName("GEOL_DESC");
			    			descAA.setValue(value);
			    			descAA.setDescription("Upper case values extracted from the description field");
			    			interval.addAuxiliaryAttribute(descAA);
		    			}
	    			} catch (SQLException e1) {
	    				e1.printStackTrace();
	    				isError = true;
	    			}
	    				    			
	    			// Deal with returned values   	
		        	try {					
		        		recordFound = results.next();
		        	} catch (SQLException e) {
		        		e.printStackTrace();
		        		isError = true;
		        	}
		        	
	    			// The interval is added after the cursor moves, and also when reading its
	    			// fields failed, after which the loop stops.
	    			theLog.addMarker(interval);
	    		}

		    theBorehole.addLog(theLog);
	     }		
		    
		try {
			
			if (readStatement != null) readStatement.close();
		} catch (SQLException e) {			
			e.printStackTrace();
		} 
		    
		boreholeHandle.borehole = theBorehole;
		boreholeHandle.error = isError;
			
		return boreholeHandle;   
	 }
	 
 
  
 	// Within horizontal marker-sample based measurements, e.g. particle size distribution
    // Get the DownHole geotech test record for the sample reading, sample based Test Collection. 		    	
 	// This is a dictionary-driven dynamical process. 
	// The column names reflect the test name and content.
		  
 	  private static boolean readSampleBasedMeasurementTable(Connection dbaseConn, BoreholeMarker theMarkerSample,				
 			  AGSUtilities.GEOTECHNICALMEASURESAMPLETABLES tableName,
 			  ArrayList<GeotechMeasurementMetadata> measurementMappings){ 
 				
  		// Reads one sample-based test table for one sample marker and stores the rows as a single
  		// TestReading on the marker's Sample. Columns are found at run time from ALL_TAB_COLUMNS,
  		// classified by substring, stripped of audit columns and then selected by name. Returns
  		// true when an error occurred.
  		boolean isError = false;
  				
  		List<String> tabColumns = new ArrayList<String>();
  		String SQLString = null;
  		
  		int holeDepthPosnColCount = 0;  // Not all samples have top/base depth values.
  		String topColumnName = null;
  		String baseColumnName = null;
  		String idString = null;
  		String refString = null;
  			
		Sample thisSample =theMarkerSample.getSampleFromThisHorizon();
		
  		// Column discovery is limited to tables with a fixed owner, and the data query below names
  		// the same literal schema rather than the workspace schema.
  		String SQLPreCursorString = "SELECT COLUMN_NAME FROM ALL_TAB_COLUMNS WHERE OWNER = 'BGS' AND TABLE_NAME = '" + tableName.toString() + "'";

  		OracleStatement readStatementPC = null;
  		OracleResultSet resultsPC = null;
		boolean recordFound = false;
  		
		// 		Create a resource for the value instances; a
		//		TestReading with a test result.
  		
  		TestReading reading = new TestReading();
  		TestResult testResult = new TestResult();
						
		// The test name is the text after the last underscore of the table name, so GTCH_RWL would
		// give "RWL"; a name with no underscore is used whole, since lastIndexOf returns -1 and
		// the substring starts at 0.
		int posnA = tableName.toString().lastIndexOf('_');
		reading.setTestName(tableName.toString().substring(posnA + 1));
  			
		try {
  			
  			readStatementPC = (OracleStatement) dbaseConn.createStatement();
  			resultsPC = (OracleResultSet) readStatementPC.executeQuery(SQLPreCursorString);

  		} catch (SQLException e) {
  			e.printStackTrace();
  			System.out.print("Measurement Sample table:\n" + SQLPreCursorString + "\n\n");
  			isError = true;
  		}
  		
  		if (!isError) {
  			
  			try {
  				recordFound = resultsPC.next();
  			} catch (SQLException e1) { 
  				e1.printStackTrace();
  				isError = true;
  			} 

  			while (recordFound && !isError) {

  				String columnString = null;
  				try {
  					columnString = resultsPC.getString(1);
  					tabColumns.add(columnString);
  				} catch (SQLException e2) {
  					e2.printStackTrace();
  					isError = true;
  				}
  				
  				// Every column is tested by substring: TOP or TDEP marks the top column and BASE,
  				// DPTH or DEPTH the base column, each match adding one to holeDepthPosnColCount. A
  				// later match replaces an earlier one, and a name meeting both tests, such as
  				// TOP_DEPTH, counts twice. The last names ending in _ID and _REF are kept for the
  				// row filter.
  				if (columnString.contains("TOP") || columnString.contains("TDEP")) {topColumnName = columnString; holeDepthPosnColCount++;}
  				if (columnString.contains("BASE") || columnString.contains("DPTH") || columnString.contains("DEPTH")) {baseColumnName = columnString; holeDepthPosnColCount++;}
  				if (columnString.endsWith("_ID")) idString = columnString;
  				if (columnString.endsWith("_REF")) refString = columnString;
  				
  				try {
  					recordFound = resultsPC.next();
  				} catch (SQLException e) {
  					e.printStackTrace();  							
  					isError = true;
  				}
  				
  			}
  			
  			try {
  				readStatementPC.close();
  			} catch (SQLException e1) {  						
  				e1.printStackTrace();
  				isError = true;
  			}
  			
  			if (!isError) {
  				
  				tabColumns = removeAuditFields(tabColumns);		   			
  				//Grab the values
  				StringBuffer SQLStringBuffer = new StringBuffer("SELECT ");
  			
  				for (String columnNameStr: tabColumns) {

  					SQLStringBuffer.append(columnNameStr + ", ");
  				}

  				SQLStringBuffer.replace(SQLStringBuffer.length() - 2, SQLStringBuffer.length(), ""); // delete the final comma
  				SQLStringBuffer.append(" FROM BGS.");
  				SQLStringBuffer.append(tableName.toString());
  						
  				// Rows are matched on GTCH_SAMP_ID when any column ends in _ID, otherwise on the
  				// hole id and GTCH_SAMP_REF when a column ends in _REF; with neither, the table is
  				// treated as an error and not queried.
  				if (idString != null) {
  					
  					SQLStringBuffer.append(" WHERE GTCH_SAMP_ID = ");
  					SQLStringBuffer.append(theMarkerSample.getSampleFromThisHorizon().getPrimaryId());
  					
  				} else if (refString != null) {
  					
  					SQLStringBuffer.append(" WHERE GTCH_HOLE_ID = " + theMarkerSample.getSampleFromThisHorizon().getHoleId() + " AND GTCH_SAMP_REF = ");
  					SQLStringBuffer.append(theMarkerSample.getSampleFromThisHorizon().getHoleRelativeRefId());
  					
  				} else isError = true;
  				
  				SQLString = SQLStringBuffer.toString();			 			 
  			}
  		}
  				 		   			
  		if (!isError) {
  					
  			// Populate geotech test records
  			OracleStatement readStatement = null;
  			OracleResultSet results = null;
  			boolean recordFoundMain = false;
  						
  			Double topDepth = null;
  			Double baseDepth = null;
  		
  			try {	        			   
  				
  				readStatement = (OracleStatement) dbaseConn.createStatement();
  				results = (OracleResultSet) readStatement.executeQuery(SQLString);
   				
  			} catch (SQLException e) {
   				
  				e.printStackTrace();
  				System.out.print("Measurement table:\n" + SQLString + "\n\n");
  				isError = true;
   			}
   			   				
    		if (!isError) {
    		
    			try {				
    				
    				recordFoundMain = results.next();  					
    			
    			} catch (SQLException e) {  				
    				
    				e.printStackTrace();
    				isError = true;		
    			}
    				
    			int testCount = 0;
    			// Drill depths
    			topDepth = Double.NaN;
    			baseDepth = Double.NaN;
    			
    			// Depths are read from the first row only and written to the Sample when exactly
    			// two depth-like columns were counted.
    			if (holeDepthPosnColCount == 2) {
    				
    				try {  										
    					
    					topDepth = results.getDouble(topColumnName);
    					baseDepth = results.getDouble(baseColumnName);    						
    					
    				} catch (SQLException e) {
    					e.printStackTrace();
   						isError = true;
    				}
    			
    				thisSample.setLocalBaseDepth(baseDepth);
	  				thisSample.setLocalTopDepth(topDepth);
    			}
    			else if (holeDepthPosnColCount == 1) {
    				
    				thisSample.setLocalBaseDepth(baseDepth);
    			}
    			     		
    			// Each row becomes one TestResult named by its 1-based row number, so three rows
    			// give results "1", "2" and "3"; only non-empty column values become attributes.
    			while (recordFoundMain && !isError) { // For each row. 
    					
    				testCount++; 
    				
    				String testValue = null;
    				testResult = new TestResult();
    					
    				for (String columnNameStr: tabColumns) {

    					try {								
    						testValue = results.getString(columnNameStr); 
    							
    					} catch (SQLException e) {
    						e.printStackTrace();    							
   							isError = true;  								
    					} 

   						if (testValue != null && !testValue.isEmpty()) { // Only get values that are not null for this sample
   													
   							// Assemble all auxiliary attribute values.    						
            				testResult.setTestName(Integer.valueOf(testCount).toString());

            				AuxiliaryAttribute aa = new AuxiliaryAttribute();


    						aa.setName(columnNameStr);

    						
    					
    						// It's tricky guessing the appropriate level of precision!
    					
    						boolean isDouble = true;
		        			// Text that parses as a double but not as a long is passed to
		        			// getFloatValueToSigDigits with significantDigitsSetting and replaced
		        			// by the Double.toString form of the result. Whole numbers such as
		        			// "150" and non-numeric text such as "N/A" are stored unchanged, while
		        			// "150.0" is not a long and so goes through the rounding call.
		        			double dValue = Double.NaN;
		        			try {
		        			    
		        				dValue = Double.parseDouble(testValue);
		        				} 
		        			catch (NumberFormatException e) {
		        				
		        					isDouble = false;
		        			} 
		        			
		        			double dValue2 = Double.NaN;
		        			if (isDouble) {
		        			   
		        				boolean isLong = true;
		        						        				
		        			    try {
									
		        			    	Long.parseLong(testValue);
								
		        			    } catch (NumberFormatException e) {
									
		        			    	isLong = false;
		        			    }
        	
		        				if (!isLong) {
		        					
		        			        dValue2 = StatisticsFactory.getFloatValueToSigDigits(dValue, DatabaseHandler.significantDigitsSetting);
		        			        testValue = Double.valueOf(dValue2).toString();
		        				}
		        			}				

		        			
		        			// Units come from the mapping metadata when an entry matches this
		        			// table and column; otherwise the attribute carries no UNITS
		        			// qualifier.
		        			GeotechMeasurementMetadata GMMetadataEntry = getMappingMetadataEntry(measurementMappings, tableName.toString(), columnNameStr);
			        		if (GMMetadataEntry != null) {

			        			aa.addAQualifyingAttribute("UNITS", GMMetadataEntry.getMeasurementUnits());    		    		
			        		}
			        		
		        			aa.setValue(testValue);
    						testResult.addAuxiliaryAttribute(aa); 
   						}
    				}
    					
    				// Add a new set of results for this instance of the test.
    				reading.addTestResult(testResult);
    					
    				try {				
    						
    					recordFoundMain = results.next();
    				
    				} catch (SQLException e) {  							
    					
    						e.printStackTrace();
    						isError = true;
    				}
    			}
    				
 				// The reading is added only when at least one row was read, so a horizon gets at
 				// most one TestReading per table.
 				if (!reading.getTestResults().isEmpty()) { // One LAB_READING per horizon.
 					
 					thisSample.addTest(reading);
 				}
    			
    		}
    				
    		try {
    			
    			if (readStatement != null) readStatement.close();
    		} catch (SQLException e) {			
    			e.printStackTrace();
    		}
  		}
  		
		return isError;
	}
	    
 	// Within a vertical geotechnical measurement set (e.g. strata discontinuity, remarks, etc)
    // Get the DownHole geotech test record for the in-situ reading, e.g. GTCH_RWL.
    // This is a dictionary-driven dynamical process. 
	// The column names reflect the test name and content.
	
	 private static BoreholeHandle readInSituMeasurementTable(Connection dbaseConn, Borehole theBorehole,
			  AGSUtilities.GEOTECHNICALMEASUREHOLETABLES tableName, ArrayList<GeotechMeasurementMetadata> measurementMappings){
			  
		  // Reads one in-situ table for a borehole into a DownholeGeotechnicalMeasurement whose
		  // markers are horizons built from depth columns. Rows are ordered by depth, and
		  // consecutive rows giving an equal marker are gathered into one TestReading, each row
		  // becoming a numbered TestResult. The measurement is added to the borehole when its
		  // marker list is not null, and the shared handle is returned.
		  boolean isError = false;
		  	
		  List<String> tabColumns = new ArrayList<String>();
		  		
		  DownholeInSituMeasurement bhDism = new DownholeGeotechnicalMeasurement(); 
			
		  bhDism.setMeasurementCode(tableName.toString());
		  bhDism.setMeasurementType(tableName.toString()); // This may be AGS Table Name or TEST name.
					  
		  String SQLPreCursorString = "SELECT COLUMN_NAME FROM ALL_TAB_COLUMNS WHERE OWNER = 'BGS' AND TABLE_NAME = '" + tableName.toString() + "'";
		  
		  OracleStatement readStatementPC = null;
		  OracleResultSet resultsPC = null;
		  boolean recordFound = false;
		  				
		  try {
						  	
			  readStatementPC = (OracleStatement) dbaseConn.createStatement();
			  resultsPC = (OracleResultSet) readStatementPC.executeQuery(SQLPreCursorString);
		  } catch (SQLException e){
				  	
			  e.printStackTrace();
			  System.out.print("Measurement table:\n" + SQLPreCursorString + "\n\n");
			  isError = true;
		  } 	

		  if (!isError) {
						  	
			  try {						 			
				  recordFound = resultsPC.next();
			  } catch (SQLException e1) { 
				  isError = true;
			  }
						  		    
			  int holeDepthPosnColCount = 0;
			  String topColumnName = null;
			  String baseColumnName = null;
								 		
			  while (recordFound && !isError) { 
							  				
				  String columnString = null;	   		
								    	
				  try {						 			
					  columnString = resultsPC.getString(1);	    				
					  tabColumns.add(columnString);
				  } catch (SQLException e2) {
					  e2.printStackTrace();
					  isError = true;
				  }
								    			
				  // Depth columns are classified differently from the sample reader: TOP marks the
				  // top column and BASE, BOT, DPTH, DEPTH or DEP the base column. A name with TDEP
				  // also contains DEP, so it is counted and then uncounted, leaving the count as
				  // it was while still being recorded as the base column. For GTCH_RWL a column
				  // containing MBGL also becomes the base column and adds one.
				  if (columnString.contains("TOP")) {topColumnName = columnString; holeDepthPosnColCount++;}
				  if (columnString.contains("BASE") || columnString.contains("BOT") || columnString.contains("DPTH")|| columnString.contains("DEPTH") || columnString.contains("DEP")) {
					  baseColumnName = columnString; // except for TDEP
					  holeDepthPosnColCount++;
				  }
				  if (columnString.contains("TDEP")) {holeDepthPosnColCount--;}
				  if (tableName.toString().equals("GTCH_RWL") && columnString.contains("MBGL")) {baseColumnName = columnString; holeDepthPosnColCount++;}

				  try {	
					  recordFound = resultsPC.next();
				  } catch (SQLException e) {
					  e.printStackTrace();  							
					  isError = true;
				  }
			  }
								    	
			  try {
				  readStatementPC.close();
			  } catch (SQLException e1) {  						
				  e1.printStackTrace();
				  isError = true;
			  }
								    	
			  if (!isError) {
								   			
				  tabColumns = removeAuditFields(tabColumns); 
								   			
				  //Grab the values
				  StringBuffer SQLStringBuffer = new StringBuffer("SELECT ");
									    	    				    				
				  for (String columnNameStr: tabColumns) {						    				    	
					  SQLStringBuffer.append(columnNameStr + ", ");	    				    						    				    	
				  }

				  SQLStringBuffer.replace(SQLStringBuffer.length() - 2, SQLStringBuffer.length(), ""); // delete the final comma						    			    	
				  SQLStringBuffer.append(" FROM BGS.");						    	    
				  SQLStringBuffer.append(tableName.toString());
				  SQLStringBuffer.append(" WHERE GTCH_HOLE_ID = ");
				  SQLStringBuffer.append(theBorehole.getGeotechnicalIdentifier());						    	  	    
				  // Ordering by the base column, or else the top column, puts rows of equal depth
				  // next to each other for the grouping loop below.
				  if (baseColumnName != null) SQLStringBuffer.append(" ORDER BY " + baseColumnName);
				  else if (topColumnName != null) SQLStringBuffer.append(" ORDER BY " + topColumnName);
						    	  	       
				  String SQLString = SQLStringBuffer.toString();
						    	  	      
				  // Populate geotech test records
				  OracleStatement readStatement = null;
				  OracleResultSet results = null;
				  boolean recordFoundMain = false;
						    	  	       
				  BoreholeMarker boreholeMarkerStore = null;
				  InSituMarkerReadingCollection inSituCollection = null;
						    	  	       
				  int posnA = 0;
						    	  	    
				  // Create a resource for the value instances; a
				  // TestReading with a test result.				    	  	
						    	  	    	
				  TestResult testResult = null;
				  TestReading reading = null;
				  BoreholeMarker marker = null;
				  double topDepth = Double.NaN;
				  double baseDepth = Double.NaN;
						    			   
				  try {	        			   
					  readStatement = (OracleStatement) dbaseConn.createStatement();
					  results = (OracleResultSet) readStatement.executeQuery(SQLString);
				  } catch (SQLException e) {
					  e.printStackTrace();
					  System.out.print("Measurement table:\n" + SQLString + "\n\n");
					  isError = true;
				  }
						    	  	    				
				  if (!isError) {
					  
					  try {
						  recordFoundMain = results.next();  
					  } catch (SQLException e) {							    	  		
						  e.printStackTrace();
						  isError = true;
					  }
						    	  	    	   
					  // The first row's depths decide the first marker: two depth columns give an
					  // interval, one gives a pick at that depth, and none gives a pick at NaN.
					  if (recordFoundMain) {
						    	  	    	   
						  topDepth = Double.NaN;
						  baseDepth = Double.NaN;
						    	  	    	   
						  if (holeDepthPosnColCount == 2) {
											    	
							  try {
								  topDepth = results.getDouble(topColumnName);				    	 
								  baseDepth = results.getDouble(baseColumnName);	
							  } catch (SQLException e) {
								  e.printStackTrace();
								  // If reading the depth columns fails, the error stands only when
								  // both depths already hold numbers; while either is still NaN
								  // both are set to 0 as a placeholder and reading continues.
								  if (!Double.valueOf(baseDepth).equals(Double.NaN) && !Double.valueOf(topDepth).equals(Double.NaN)) isError = true;
								  else {
									  baseDepth = 0;  // Here a dummy set to 0 depth.
									  topDepth = 0;
								  }
							  }
							  // Assemble the data field using the DownholeGeotechnicalMeasurement base class methods    			
								    			
							  marker = new BoreholeInterval();		 	    			
							  marker.setDepth(baseDepth, 2);
							  ((BoreholeInterval) marker).setTop(topDepth, 2); 
											    
						  } else if (holeDepthPosnColCount == 1) {
											    	
							  try {
								  if (baseColumnName != null) baseDepth = results.getDouble(baseColumnName);
								  else if (topColumnName != null) baseDepth = results.getDouble(topColumnName);
								  else isError = true; 
							  } catch (SQLException e) {
								  e.printStackTrace();
								  if (Double.valueOf(baseDepth).equals(Double.NaN)) baseDepth = 0;  // Here a dummy set to 0 depth. 
								  else isError = true;
							  }
								    		 
							  marker = new BoreholePick();	    		 
							  marker.setDepth(baseDepth, 2);						    		 
						  }
						  else { // No horizons at all!
							  marker = new BoreholePick();			    	 
							  marker.setDepth(baseDepth, 2);
						  }
					  }

					  // One pass per horizon: the marker is added to the measurement and given a
					  // fresh InSituMarkerReadingCollection and TestReading. The reading is named
					  // from AGSName when that is non-empty, otherwise from the table name suffix,
					  // so GTCH_RWL gives "RWL".
					  while (recordFoundMain && !isError) { 
						    					
						  testResult = new TestResult();
						    					
						  bhDism.addMarker(marker);
											    	
						  // Create collection item for the horizon
											    	
						  inSituCollection = new InSituMarkerReadingCollection(); 
						  inSituCollection.setPrimaryId(tableName.toString()); // e.g. GTCH_RWL.
											    	
						  // Stick the collection on the horizon.
											    	
						  marker.setTestReadings(inSituCollection); // Test readings is a list of collections.
											    	
						  // Then add the test reading
											    	
						  reading = new TestReading();
											    	
						  if (tableName.AGSName().isEmpty()) { // Use the table name suffix.
											    		
							  posnA = tableName.toString().lastIndexOf('_');
							  reading.setTestName(tableName.toString().substring(posnA + 1));
						  }											    		
						  else reading.setTestName(tableName.AGSName());
											    	
											   
						  boreholeMarkerStore = marker;
											    		    		
						  int testCount = 0; 
						  // Rows stay on this horizon while the marker built from the next row
						  // equals the stored one. A new marker object is made for every row, so
						  // this rests on how BoreholeMarker.equals compares them; with depths
						  // 1.0, 1.0 and 2.0, the first two share a reading only if equals
						  // compares depth, and 2.0 starts a new horizon.
						  while (recordFoundMain && !isError && marker.equals(boreholeMarkerStore)) { 
											    				
							  testCount++; // One instance of each test proposed per horizon.
											    			  				
							  String testValue = null;
							  testResult = new TestResult();
											    			    				
							  for (String columnNameStr: tabColumns) {
											    						   	    	
								  try {
									  testValue = results.getString(columnNameStr); 
								  } catch (SQLException e) {
									  e.printStackTrace();    							
									  isError = true;  								
								  }
											    						    				
								  if (testValue != null && !testValue.isEmpty()) {
												   							
									  // Assemble all auxiliary attribute values.
											            				
									  testResult.setTestName(Integer.valueOf(testCount).toString());
					            																    						        
									  AuxiliaryAttribute aa = new AuxiliaryAttribute();
											            				
									  aa.setName(columnNameStr);
											    						
									  // It's tricky guessing the appropriate level of precision!
											    		    				
									  boolean isDouble = true;
									  double dValue = Double.NaN;
									  try {
										  dValue = Double.parseDouble(testValue);
									  } 
									  catch (NumberFormatException e) {
										  isDouble = false;
									  } 
									    		        					
									  double dValue2 = Double.NaN;
									  if (isDouble) {
									    		        					   
										  boolean isLong = true;
									    		        								        				
										  try {
											  Long.parseLong(testValue);
										  } catch (NumberFormatException e) {
											  isLong = false;
										  }
									            	
										  if (!isLong) {
											  dValue2 = StatisticsFactory.getFloatValueToSigDigits(dValue, DatabaseHandler.significantDigitsSetting);
											  testValue = Double.valueOf(dValue2).toString();
										  }
									  }				
						 
									  GeotechMeasurementMetadata GMMetadataEntry = getMappingMetadataEntry(measurementMappings, tableName.toString(), columnNameStr);
									  if (GMMetadataEntry != null) {

										  aa.addAQualifyingAttribute("UNITS", GMMetadataEntry.getMeasurementUnits());    		    		
									  }
					    		        		
									  aa.setValue(testValue);
									  testResult.addAuxiliaryAttribute(aa); 
								  }
							  }

							  // Add one new set of results for this instance of the test.
							  reading.addTestResult(testResult);
									    			    					    	
							  try {	
								  recordFoundMain = results.next();
							  } catch (SQLException e) {
								  e.printStackTrace();
								  isError = true;		
							  }
									    				
							  if (recordFoundMain) { 
									    			    						
								  // The next row's marker is built here, before the loop test, so
								  // the comparison sees the new depth; after the last row no
								  // marker is built and the inner loop ends on recordFoundMain.
								  marker = null;
									    			    							
								  if (holeDepthPosnColCount == 2) {
									    			    								    	
									  try {
										  topDepth = results.getDouble(topColumnName);				    	 
										  baseDepth = results.getDouble(baseColumnName);	
									  } catch (SQLException e) {
										  e.printStackTrace();
										  isError = true;
									  }
									  // Assemble the data field using the DownholeGeotechnicalMeasurement methods    			
									  marker = new BoreholeInterval();		 	    			
									  marker.setDepth(baseDepth, 2);
									  ((BoreholeInterval) marker).setTop(topDepth, 2);  
							    	    		    
								  } else if (holeDepthPosnColCount == 1) {
								    				    	                   	
									  try {
										  if (baseColumnName != null) baseDepth = results.getDouble(baseColumnName);
										  else if (topColumnName != null) baseDepth = results.getDouble(topColumnName);
										  else isError = true; 
									  } catch (SQLException e) {
										  e.printStackTrace(); 
										  isError = true;
									  }
								    				    	                   	 
									  marker = new BoreholePick(); 
									  marker.setDepth(baseDepth, 2);	
								  }
								  else {	// No horizons at all  
									  marker = new BoreholePick(); 		    						    				    	 
									  marker.setDepth(baseDepth, 2);
								  }											    			    				
							  }
						  }
									    			
						  // Assign this completed test to a set of collections
						  inSituCollection.addTest(reading);					    												    												
					  } // over all horizons.
						    			   	   			    			
					  try {	
						  readStatement.close();
					  } catch (SQLException e) {
						  e.printStackTrace();
						  isError = true;
					  }
				  }
			  }
		  }
		  
		  // Assign the DownholeGeotechnicalMeasurement instance to the borehole		 						    
		  if (bhDism.getMarkerHorizons() != null)	                                                                                                                                                             	
			  theBorehole.addInSituMeasurement(bhDism);
					
		  boreholeHandle.borehole = theBorehole;
		  boreholeHandle.error = isError;
					
		  return boreholeHandle;
						    	 	
	 } 
  
			       
  // Remove the audit fields from the column name lists			       
  			  private static List<String> removeAuditFields(List<String> tabColumns) {
					  
					  // Removes, in place, every column name ending in ENTERED or UPDATED, such as
					  // DATE_ENTERED, and returns the same list object; removing through the
					  // iterator avoids a ConcurrentModificationException. The list passed in must
					  // allow removal.
					  Iterator<String> columnNameIterator = tabColumns.iterator();
						while (columnNameIterator.hasNext()) {
							
							String columnName = columnNameIterator.next();
							if (columnName.endsWith("ENTERED") || columnName.endsWith("UPDATED"))
								columnNameIterator.remove();				 							
						}
						
					return tabColumns;
				
				}

						/**
						 * Builds a borehole for one geotechnical hole id from GTCH_HOLE: position
						 * from X and Y, Z from HOLE_GL when present, BGS_ID as an extra identity
						 * attribute, and a geotechnical classification. The handle always holds a
						 * borehole; when no row matches it carries only the identifier and error
						 * stays false, so error alone does not show whether the hole was found.
						 */
						public static BoreholeHandle getSingleGeotechnicalBoreholeIndexlevelData(long geotechBoreholeId) {

							Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();				
							
							Borehole bh = new Borehole();
							bh.setIdentifier(geotechBoreholeId);
							boolean isError = false;  
							
							if (dbConn != null) { 
								
								String sqlString = "select BGS_ID, X, Y, HOLE_GL FROM " + SessionWorkspace.getReferenceDbSchema() 
									+ ".GTCH_HOLE WHERE GTCH_HOLE_ID = " + " " + geotechBoreholeId;

								Statement readStatement = null;
								ResultSet results = null;

									try {
											readStatement = dbConn.createStatement();
											results = readStatement.executeQuery(sqlString);
			
											if (results.next()) {
												
												String universalIdStr = results.getString(1);
												String xStr = results.getString(2);
												String yStr = results.getString(3);
												String startHeight = results.getString(4);

												bh.setIdentifier(geotechBoreholeId);
												bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(new IdentityAttribute("BGS_ID", universalIdStr));
												bh.setX(Double.parseDouble(xStr));
												bh.setY(Double.parseDouble(yStr));
											
												if (startHeight != null)
													bh.setZ(Double.parseDouble(startHeight));
												bh.setName("GEOTECHNICAL");
												
												AuxiliaryAttribute epsgAttr = new AuxiliaryAttribute();
												epsgAttr.setName("EPSG_CODE");
												epsgAttr.setValue(DatabaseHandler.oracleBGSSpatialReferenceSystemString);
												bh.getAuxiliaryAttributes().setAuxiliaryAttribute(epsgAttr);
												
												bh.getGeoObjectIdentifier().setIsUniversalIdentifier(false);
												
												bh.setBroadClassification(BoreholeDatasourceType.INTERNALBGSDATABASE, GeologicalAttributeBroadCategory.GEOTECHNICAL);
												
											}

										} catch (SQLException e) {
											e.printStackTrace();
											isError = true;
										}

									try {
											if (readStatement != null) readStatement.close();
										} catch (SQLException e) {
											e.printStackTrace();
											isError = true;
										}
							}
							
							boreholeHandle.borehole = bh;
							boreholeHandle.error = isError;
														
							return boreholeHandle;
							
						}
		

						/**
						 * Looks up a geotechnical hole by its universal id. A passed borehole is
						 * reused: its identifier is replaced by GTCH_HOLE_ID and its own universal
						 * identifier is recorded as a BGS_ID identity attribute; otherwise a new
						 * borehole takes the queried values. When no row matches, the handle's
						 * borehole is null.
						 */
						public static BoreholeHandle getSingleGeotechnicalBoreholeIndexlevelData(long universalBoreholeId, Borehole borehole) {

								Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
								
								long universalBGSId = universalBoreholeId;
								boolean readOK = false;
								boolean isError = false;
								
								Borehole bh = null;
								if (borehole == null) bh = new Borehole();
								else {
									bh = borehole; // Already exists with a different id - the BGS_ID is therefore now an ALTERNATIVE ID.
									universalBGSId = bh.getUniversalIdentifier();
								}
																				
								if (dbConn != null) { 
									
									String sqlString = "select GTCH_HOLE_ID, X, Y, HOLE_GL FROM " + SessionWorkspace.getReferenceDbSchema() 
										+ ".GTCH_HOLE WHERE BGS_ID = " + " " + universalBoreholeId;
									
									Statement readStatement = null;
									ResultSet results = null;
									
									try {
											readStatement = dbConn.createStatement();
											results = readStatement.executeQuery(sqlString);			
											
											// readOK is assigned inside the condition, so it
											// records whether a row was found and alone decides
											// between returning the borehole and returning null.
											if (readOK = results.next()) { 									
												
												String idStr = results.getString(1);
												String xStr = results.getString(2);
												String yStr = results.getString(3);
												String startHeight = results.getString(4);
												
												bh.setIdentifier(Long.parseLong(idStr));
												bh.setX(Double.parseDouble(xStr));
												bh.setY(Double.parseDouble(yStr));
												
												if (startHeight != null)
													bh.setZ(Double.parseDouble(startHeight));
												bh.setName("GEOTECHNICAL");
												
												AuxiliaryAttribute epsgAttr = new AuxiliaryAttribute();
												epsgAttr.setName("EPSG_CODE");
												epsgAttr.setValue(DatabaseHandler.oracleBGSSpatialReferenceSystemString);
												bh.getAuxiliaryAttributes().setAuxiliaryAttribute(epsgAttr);
												
												bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(new IdentityAttribute("BGS_ID", Long.valueOf(universalBGSId).toString()));
												bh.getGeoObjectIdentifier().setIsUniversalIdentifier(false);
												
												bh.setBroadClassification(BoreholeDatasourceType.INTERNALBGSDATABASE, GeologicalAttributeBroadCategory.GEOTECHNICAL);
																							}
											
									} catch (SQLException e) {
										e.printStackTrace();
										isError = true;
									}

									try {
										if (readStatement != null) readStatement.close();
									} catch (SQLException e) {
										e.printStackTrace();
										isError = true;
									}
								}
								
								if (readOK) {
									
									boreholeHandle.borehole = bh;
									boreholeHandle.error = isError;
									return boreholeHandle;
								}
								else {
									boreholeHandle.borehole = null;
									boreholeHandle.error = isError;
									return boreholeHandle;
								}
					}     		
				
						
			

						/**
						 * Reads every GTCH_HOLE row inside bbox (bounds inclusive) into new
						 * geotechnical boreholes, with a fixed schema prefix in place of the
						 * workspace schema. X, Y and Z are also copied into auxiliary attributes
						 * as text, and BGS_ID is added only when non-empty. Parse errors in an id
						 * or coordinate are not caught, since only SQLException is.
						 */
						public static ArrayList<Borehole> getGeotechnicalBoreholeIndexlevelData(BoundingBox2D bbox) {
					 
							int recordCount = 0;
						   
							ArrayList<Borehole>  boreholes = new ArrayList<Borehole>();
						   
							Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
							
							long start = System.currentTimeMillis();
											        										        								        			      
									if (dbConn != null) {	
																		     	
										String SQLString = "select GTCH_HOLE_ID, BGS_ID, X, Y, HOLE_GL FROM BGS"
											+ ".GTCH_HOLE WHERE X BETWEEN " + bbox.getMinX()
											+ " AND " + bbox.getMaxX() + " AND Y BETWEEN " + bbox.getMinY()
											+ " AND " + bbox.getMaxY();

														System.out.print(SQLString + "\n\n");
						
														try {
															Statement readStatement = null;
															ResultSet results = null;
															boolean recordFound = false;
													
															readStatement = dbConn.createStatement();
															results = readStatement.executeQuery(SQLString);
								 
															recordFound = results.next();    						
												
															if (!recordFound) {
																System.out.println("No index level data found");
															}
									
															while (recordFound)	{ 
																
																String idStr = results.getString(1);
																String bgsIdStr = results.getString(2); 
																String xStr = results.getString(3);
																String yStr = results.getString(4);
																String startHeight = results.getString(5);

																Borehole bh = new Borehole();

																bh.setIdentifier(Long.parseLong(idStr));
																bh.setX(Double.parseDouble(xStr));
																bh.setY(Double.parseDouble(yStr));
																
																if (startHeight != null)
																		bh.setZ(Double.parseDouble(startHeight));
														
																// Z is read back after the optional setZ, so with
																// HOLE_GL NULL the Z attribute shows whatever Z the
																// new Borehole already holds.
																bh.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("X", Double.valueOf(bh.getX()).toString()));
																bh.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("Y", Double.valueOf(bh.getY()).toString()));
																bh.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("Z", Double.valueOf(bh.getZ()).toString()));
																	
																bh.setName("GEOTECHNICAL"); 

																AuxiliaryAttribute epsgAttr = new AuxiliaryAttribute();
																epsgAttr.setName("EPSG_CODE");
																epsgAttr.setValue(DatabaseHandler.oracleBGSSpatialReferenceSystemString);
																bh.getAuxiliaryAttributes().setAuxiliaryAttribute(epsgAttr);
					    		
																if (bgsIdStr != null && !bgsIdStr.isEmpty())
																	bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(new IdentityAttribute("BGS_ID", bgsIdStr));
																bh.setBroadClassification(BoreholeDatasourceType.INTERNALBGSDATABASE, GeologicalAttributeBroadCategory.GEOTECHNICAL);
														
																boreholes.add(bh);
										
																recordFound = results.next();
																recordCount ++;
															}
									
															readStatement.close();
												
														} catch (SQLException e) {
															e.printStackTrace();
														}
										}
						  
							long finish = System.currentTimeMillis();   
							System.out.println(recordCount +" records returned in " + (finish - start)/1000 + "s");
							 
						return boreholes;
				}


					  /**
					   * Returns landslide points inside bbox as Places named "locality   [id]", so
					   * locality Foo with id 12 gives "Foo   [12]" with three spaces, and a NULL
					   * locality shows as "null". Coordinates must be numeric, as parse errors are
					   * not caught here.
					   */
					  public static List<Place> getLandslides(BoundingBox2D bbox) {
			 				 
					    	List<Place> points = new ArrayList<Place>();
					    
					        Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
					        
					        String columnName_ID = "LANDSLIDE_ID";
					        String columnName_LOCALITY = "LOCALITY_NAME";
					        String columnNameX = "X";
					        String columnNameY = "Y";
					        
					        String sqlString_A = "select LANDSLIDE_ID, LOCALITY_NAME, X, Y from "
							        	+ SessionWorkspace.getReferenceDbSchema()
							        	+ ".LANDSLIDE where x between " + bbox.getMinX()
							        	+ " and " + bbox.getMaxX() + " and y between " + bbox.getMinY()
							        	+ " and " + bbox.getMaxY() + " "
							        	+ "and EPSG_CODE = '" +  DatabaseHandler.oracleBGSSpatialReferenceSystemString + "'";
							 				
								 			try {
								        			        	
								        			  Statement readStatement = null;
								        			  ResultSet results = null;
								        			  boolean recordFound = false;
								        			    
								        			  readStatement = dbConn.createStatement();
								        			  results = readStatement.executeQuery(sqlString_A);
					    			    
								        			  recordFound = results.next();
												
							        					while (recordFound)	{ 
							        							
							        							String columnName_ID_s = results.getString(columnName_ID);
							        							String columnName_LOCALITY_s = results.getString(columnName_LOCALITY); 
							        							String columnNameX_s = results.getString(columnNameX);
							        							String columnNameY_s = results.getString(columnNameY);
								 										
							        							recordFound = results.next();
										
							        							Place p = new Place();
							        							p.setPlacename(columnName_LOCALITY_s + "   [" + columnName_ID_s + "]");
							        							p.setX(Double.parseDouble(columnNameX_s));
							        							p.setY(Double.parseDouble(columnNameY_s));					
							        							points.add(p);
							        					}	
							        			readStatement.close();
							        			    
							        			} catch (SQLException e) { 
							        			        			e.printStackTrace(); 
							        			} 
							        			    
					    return points;
					    }
			
					  
					  /**
					   * Reads item locations inside bbox, then makes one further query per item
					   * through attachFieldsToAccession, so n points cost n + 1 queries. Points
					   * read before an SQLException are still enriched and returned.
					   */
					  public static List<BGSAccession> getDADLocations(BoundingBox2D bbox) {
			 				 
					    	List<BGSAccession> points = new ArrayList<BGSAccession>();
					    
					        Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
					        
					        String columnName_ID = "ITEM_INDEX_ID";
					        
					        String columnNameX = "X";
					        String columnNameY = "Y";
					        
					        String sqlString_A = "select ITEM_INDEX_ID, X, Y from "
					        	+ SessionWorkspace.getReferenceDbSchema()
					        	+ ".ACD_ITEM_LOCATION "
					        	+ "where x between " + bbox.getMinX()
					        	+ " and " + bbox.getMaxX() + " and y between " + bbox.getMinY()
					        	+ " and " + bbox.getMaxY()
					        	+ " and EPSG_CODE = '" +  DatabaseHandler.oracleBGSSpatialReferenceSystemString + "'";
							 				
										 			try {
										        			        	
										        			  Statement readStatement = null;
										        			  ResultSet results = null;
										        			  boolean recordFound = false;
										        			    
										        			  readStatement = dbConn.createStatement();
										        			  results = readStatement.executeQuery(sqlString_A);
							
										        			  recordFound = results.next();

																while (recordFound)	{ 
																				
																				String columnName_ID_s = results.getString(columnName_ID);
																				String columnNameX_s = results.getString(columnNameX);
																				String columnNameY_s = results.getString(columnNameY);
													 										
																				recordFound = results.next();
																						
																				BGSAccession acc = new BGSAccession();
																				acc.setX(Double.parseDouble(columnNameX_s));
																				acc.setY(Double.parseDouble(columnNameY_s));
																				acc.setId(columnName_ID_s);
																																									
																				points.add(acc);
																}	
										        			readStatement.close();
										        			    
										        			} catch (SQLException e) { 
										        			        			e.printStackTrace(); 
										        			}
										    
										    for (BGSAccession acc : points) {
										    	
										    	attachFieldsToAccession(acc);
										    }
										    return points;
								    }
					    
					  
					  /**
					   * Fills the title, description, accession id and confidentiality from the
					   * item index rows whose ITEM_INDEX_ID equals the item id, compared as a
					   * quoted string. When several rows match, each overwrites the last, so the
					   * final row wins; with none the accession is left unchanged.
					   */
					  public static void attachFieldsToAccession(BGSAccession acc)  {
						  
						 
					        Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
					        
					        String columnName_TITLE = "TITLE";
					        String columnName_DESCRIPTION = "DESCRIPTION";
					        String columnName_CONF = "CONFIDENTIALITY_CODE";
					        String columnName_ACC_ID = "ACCESSION_ID";
					        
					        String sqlString_A = "select ACCESSION_ID, TITLE, DESCRIPTION, CONFIDENTIALITY_CODE from "
						        	+ SessionWorkspace.getReferenceDbSchema()
						        	+ ".ACD_ITEM_INDEX where ITEM_INDEX_ID = '"
						        	+ acc.getId()
						        	+ "'";
							 					
											 			try {
											        			        	
											        			  Statement readStatement = null;
											        			  ResultSet results = null;
											        			  boolean recordFound = false;
											        			   						        			  
											        			  readStatement = dbConn.createStatement();
											        			  results = readStatement.executeQuery(sqlString_A);
								
											        			  recordFound = results.next();

																	while (recordFound)	{
																					
																					String columnName_TITLE_s = results.getString(columnName_TITLE);
																					String columnName_CONF_s = results.getString(columnName_CONF);
																					String columnName_DESCRIPTION_s = results.getString(columnName_DESCRIPTION); 		
																					String columnName_ACC_ID_s = results.getString(columnName_ACC_ID); 			 										
																														
																					recordFound = results.next();
																					
																					acc.setTitle(columnName_TITLE_s);
																					acc.setDescription(columnName_DESCRIPTION_s);

																					acc.setAccessionID(columnName_ACC_ID_s);
							
																					String conf = columnName_CONF_s;
																					
																					// Strip leading zeros, keeping at least one character.
																					if (conf != null && conf.length() > 1) {
																						
																					    // Examples: "007" becomes "7", "000" becomes "0",
																					    // and "0" or any one-character value is left alone.
																					    while (conf.startsWith("0") && conf.length() > 1) {
																					    	conf =  conf.substring(1, conf.length()); 
																					    }
																					}
																					acc.setConfidentiality(conf); 
																	}	
											        			readStatement.close();
											        			    
											        			} catch (SQLException e) { 
											        			        			e.printStackTrace(); 
											        			}
											    }
					  
						/**
						 * Rebuilds the WATERSTRIKE attribute from the borehole's water strike
						 * depths, matched on its universal identifier. Only text that parses as a
						 * number is kept, appended in row order with " , " between, so depths
						 * "12.5", "dry" and "30" give "12.5 , 30"; the original text is stored,
						 * not the parsed value. With no usable rows the attribute ends up absent.
						 */
						public static void attachWaterstrikeToBorehole(Borehole bh)  {
							
							 
					        Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
					        
					        String columnName_DEPTH = "DEPTH";
					        
					        String sqlString_A = "select DEPTH from "
						        	+ SessionWorkspace.getReferenceDbSchema()
						        	+ ".WMG_WATERSTRIKE "
						        	+ "where BGS_ID = " + bh.getUniversalIdentifier();
										 			try {
										        			        	
										        			  Statement readStatement = null;
										        			  ResultSet results = null;
										        			  boolean recordFound = false;
										        			   						        			  
										        			  readStatement = dbConn.createStatement();
										        			  results = readStatement.executeQuery(sqlString_A);
							
										        			  recordFound = results.next();
										        			    
										        			  // Clear any strike values from an earlier call.
										        			  
										        			  bh.getAuxiliaryAttributes().removeAuxiliaryAttribute("WATERSTRIKE");
										        			  
															  while (recordFound)	{
															
																	String columnName_DEPTH_s = results.getString(columnName_DEPTH);
																
																	recordFound = results.next();
																
																	if (columnName_DEPTH_s != null) {
																		
																		try {
																			Double.parseDouble(columnName_DEPTH_s); // Only accept numeric depths.
																			
																			String strikeStr = columnName_DEPTH_s;
																			if (bh.getAuxiliaryAttributes().getAuxiliaryAttribute("WATERSTRIKE") != null)
																				strikeStr = bh.getAuxiliaryAttributes().getAuxiliaryAttribute("WATERSTRIKE").getValue() + " , " + strikeStr;
																			
																			bh.getAuxiliaryAttributes().setAuxiliaryAttribute("WATERSTRIKE", strikeStr);
																	
																		} catch(NumberFormatException e) {
																			System.err.println("Strike value cannot be converted to a number");
																		}						
																	}
															 }	
										        			readStatement.close();
										        			    
										        			} catch (SQLException e) { 
										        			        			e.printStackTrace(); 
										        			}
									 }
		  
		       /**
		        * Finds the metadata entry for a table and column by comparing each entry through
		        * equals with a probe that carries only those two names, so the match rule is
		        * whatever GeotechMeasurementMetadata.equals defines. The scan does not stop at a
		        * hit, so the last matching entry is returned, or null when none match.
		        */
		       private static GeotechMeasurementMetadata getMappingMetadataEntry(ArrayList<GeotechMeasurementMetadata> measurementMappings, String tableName, 
						   String columnName){   
			   
			   GeotechMeasurementMetadata dummyMetadataEntry = new GeotechMeasurementMetadata();
			   
			   dummyMetadataEntry.setOracleTableName(tableName);
			   dummyMetadataEntry.setOracleColumnName(columnName);
			   
			   GeotechMeasurementMetadata returnEntry = null;
			   
			   for (GeotechMeasurementMetadata metadataEntry : measurementMappings) {
				   
					if (metadataEntry.equals(dummyMetadataEntry)) {
						
						returnEntry = metadataEntry;
					}
			   }
			   
			   return returnEntry;
		  }
		  

}
