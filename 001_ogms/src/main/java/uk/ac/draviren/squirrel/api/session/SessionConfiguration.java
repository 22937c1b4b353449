package uk.ac.draviren.squirrel.api.session;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Contains information about the state of SQUIRREL IV which can be saved to file and the point in the data cycle at which it is saved/loaded
 * 
 */
public class SessionConfiguration {

	/**
	 * All four lists start empty and are never replaced, so the getters never return null. The
	 * getters hand back the live lists, so a caller who changes them changes this session.
	 */
	private List<MapWindowConfiguration> mapWindows = new ArrayList<MapWindowConfiguration>();
	private List<SectionWindowConfiguration> sectionWindows = new ArrayList<SectionWindowConfiguration>();
	private List<ThreeDeeWindowConfiguration> threeDeeWindows = new ArrayList<ThreeDeeWindowConfiguration>();
	private List<LogWindowConfiguration> logWindows = new ArrayList<LogWindowConfiguration>();
	/**
	 * Null until setTimeKeeper is called, and hasTimeKeeper reports exactly this state.
	 */
	private TimeKeeper t = null;

	/**
	 * Private constructor - use newInstance()
	 */
	private SessionConfiguration() {
	}

	/**
	 * @return a new, empty SessionConfiguration
	 */
	
	public static SessionConfiguration newInstance() {
		return new SessionConfiguration();
	}

	/**
	 * adds a MapWindowConfiguration object - if a session is reloaded, this MapWindowConfiguration is remapped onto a new MapWindow
	 * 
	 * @param mwc
	 */
	
	public void addMapWindow(MapWindowConfiguration mwc) {
		// There is no null or duplicate check. The same configuration added twice is kept twice,
		// in the order added.
		mapWindows.add(mwc);
	}

	/**
	 * @return a list of all MapWindowConfigurations for this session
	 */
	
	public List<MapWindowConfiguration> getMapWindows() {
		return mapWindows;
	}

	/**
	 * adds a SectionWindowConfiguration object - if a session is reloaded, this SectionWindowConfiguration is remapped onto a new SectionWindow
	 * 
	 * @param swc
	 */
	
	public void addSectionWindow(SectionWindowConfiguration swc) {
		sectionWindows.add(swc);
	}

	/**
	 * @return a list of all SectionWindowConfigurations for this session
	 */
	
	public List<SectionWindowConfiguration> getSectionWindows() {
		return sectionWindows;
	}

	/**
	 * adds a ThreeDeeWindowConfiguration object - if a session is reloaded, this ThreeDeeWindowConfiguration is remapped onto a new ThreeDeeWindow
	 * 
	 * @param twc
	 */
	
	public void addThreeDeeWindow(ThreeDeeWindowConfiguration twc) {
		threeDeeWindows.add(twc);
	}

	/**
	 * @return a list of all ThreedeeWindowConfigurations for this session
	 */
	
	public List<ThreeDeeWindowConfiguration> getThreeDeeWindows() {
		return threeDeeWindows;
	}

	/**
	 * Stores a TimeKeeper instance so that the Time-Management-Data-Restriction system can be applied on session reload
	 * 
	 * @param tk
	 */
	
	public void setTimeKeeper(TimeKeeper tk) {
		// Passing null clears the TimeKeeper, and hasTimeKeeper then returns false.
		t = tk;
	}

	/**
	 * Queries whether the SessionConfiguration has had a TimeKeeper object applied
	 * 
	 * @return True if the SessionConfiguration has a TimeKeeper, False if it doesn't
	 */
	
	public boolean hasTimeKeeper() {
		if (this.getTimeKeeper() != null)
			return true;
		else
			return false;
	}

	/**
	 * Requests the TimeKeeper of this SessionConfiguration
	 * 
	 * @return a TimeKeeper instance
	 */
	
	public TimeKeeper getTimeKeeper() {
		return t;
	}

	/**
	 * @return the LogWindowConfigurations stored by the session configuration
	 */
	
	public List<LogWindowConfiguration> getLogWindows() {
		return logWindows;
	}

	/**
	 * add a LogWindowConfiguration entry to the session configuration
	 * 
	 * @param logWindow
	 */
	
	public void addLogWindow(LogWindowConfiguration logWindow) {
		logWindows.add(logWindow);
	}

}
