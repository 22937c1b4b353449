package ogms.plugins.objects;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Wraps a Borehole. Almost every method delegates to it, so setNativeObject must supply a Borehole
 * before they are used.
 */
public class SimpleBorehole extends SimpleGeologicalObject implements SimpleAttribution {
	private Borehole bh;
	private SimpleBoreholeLog log;
	private List<SimpleBoreholeMarker> markers;

	
	public double getX() {
		return bh.getX();

	}

	public void setX(double x) {
		bh.setX(x);
	}

	public double getY() {
		return bh.getY();
	}

	public void setY(double y) {
		bh.setY(y);
	}

	public Point2D.Double getXY() {

		return new Point2D.Double(getX(), getY());
	}

	public long getBHId() {
		return bh.getIdentifier();
	}

	public void setBHID(long myBHID) {
		bh.setIdentifier(myBHID);
	}

	public String getBHName() {
		return bh.getName();
	}

	public void setName(String name) {
		bh.setName(name);
	}

	// "get" methods for borehole logs
	// only the first log is returned
	public SimpleBoreholeLog getLog() {
		// Builds a new wrapper on each call. Returns null, not an empty wrapper, when the borehole
		// has no logs.
		SimpleBoreholeLog sbl = new SimpleBoreholeLog();
		if (bh.getLogs() != null && bh.getLogs().size() > 0) {
			sbl.setNativeObject(bh.getLogs().get(0));
			return sbl;
		} else return null; 
		
	}

	// recovers any of the logs attached to a Borehole, given its index
	public SimpleBoreholeLog getLog(int logNum) {
		SimpleBoreholeLog sbl = new SimpleBoreholeLog();
		// Any logNum up to size-1 is looked up. A larger index returns null.
		if (bh.getLogs() != null && bh.getLogs().size()-1 >= logNum) {
			sbl.setNativeObject(bh.getLogs().get(logNum));
			return sbl;
		} else return null;
	}

	public void setSimpleBoreholeLog(SimpleBoreholeLog sbl) {
		// Only keeps the wrapper in this object. The native borehole's logs are not changed.
		log = sbl;
	}

	// "get" methods for markers
	public List<SimpleBoreholeMarker> getMarkers() {
		// Reads markers from the first log only. Returns null, not an empty list, when there are
		// no logs, the marker list is null, or it is empty.
		List<uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker> markers = null;
		List<SimpleBoreholeMarker> simpleMarkers = null;
		
		if (bh.hasLogs()) {
			markers = (List<uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker>) bh.getLogs().get(0).getMarkers();
			if (markers != null) {
				for (uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker bm : markers){
				SimpleBoreholeMarker sbm = new SimpleBoreholeMarker();
				sbm.setNativeObject(bm);
					if (simpleMarkers == null) {
						simpleMarkers=new ArrayList<SimpleBoreholeMarker>();
					}
					simpleMarkers.add(sbm);
				}
				return simpleMarkers;
			}
		} 
		return simpleMarkers;
		
	}

	// recovers the BoreholeMarkers attached to a particular BoreholeLog, given
	// its index
	public List<SimpleBoreholeMarker> getMarkersForSpecifiedLog(int logNum) {
		// Same as getMarkers but for the log at logNum. An index past the last log returns null.
		List<uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker> markers = null;
		List<SimpleBoreholeMarker> simpleMarkers = null;
			
		if (bh.hasLogs() && bh.getLogs().size()-1 >= logNum) {
			markers = (List<uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker>) bh.getLogs().get(logNum).getMarkers();
			if (markers != null) {
				for (uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker bm : markers){
				SimpleBoreholeMarker sbm = new SimpleBoreholeMarker();
				sbm.setNativeObject(bm);
					if (simpleMarkers == null) {
						simpleMarkers=new ArrayList<SimpleBoreholeMarker>();
					}
					simpleMarkers.add(sbm);
				}
				return simpleMarkers;
			}
		} 
		return simpleMarkers;
	}
	
	/**
	 * Keeps the marker in a lazily created local list. Nothing is added to any native log.
	 */
	public void addSimpleBoreholeMarker(SimpleBoreholeMarker sbm){
		
		if(markers == null) {
			markers=new ArrayList<SimpleBoreholeMarker>();
			
		}
		markers.add(sbm);
		
	}

	// And now to complement our "get" methods, some "add" methods
	// adds a new borehole log of "IntervalBasedBoreholeLog" type if type param = 'I',
	// or of "PickBasedBoreholeLog" type if type param = 'P' or anything else
	public SimpleBoreholeLog addBoreholeLog(char type) {
		// Only 'I' gives an interval-based log; 'P' and every other character give a pick-based
		// one. The log is appended to the native borehole, so it becomes the first log only if
		// there were none.
		SimpleBoreholeLog sbl = new SimpleBoreholeLog();
		uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog log;
		if (type == 'I') { // TODO: replace with Enum
			log = new uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog();
		} else {
			log = new uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog();
		}
		sbl.setNativeObject(log);
		((uk.ac.draviren.squirrel.api.geologicalobjects.Borehole)getNativeObject()).addLog(log);
		return sbl;
		
	}
	
	// adds an interval marker to the first log of the borehole
	// if the "Borehole" has not been given any borehole log at all, an
	// "IntervalBasedBoreholeLog" is added to the borehole; returns null if
	// the first log is not interval based

	public SimpleBoreholeMarker addMarker(String rockName, double top, double base) {

		SimpleBoreholeMarker sbm = new SimpleBoreholeMarker();
		SimpleBoreholeLog sbl = null;

		// Reuses the existing first log and creates an interval-based log only when there is none.
		// If the first log is pick-based, no marker is added and null is returned.
		if (getLog() != null && getLog().getNativeObject() != null) {
			sbl = getLog();
		} else {
			sbl = addBoreholeLog('I');
		}
		if (sbl != null && sbl.getNativeObject() != null  && sbl.getNativeObject() instanceof uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog) {
			uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval bi = new uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval();
			bi.setTop(top);
			bi.setBase(base);
			bi.setLithology(rockName);
			sbm.setNativeObject(bi);
			((BoreholeLog)sbl.getNativeObject()).addMarker(bi);
		} else {
			sbm = null;
		}
		return sbm;
	}
	

//	Adds a pick marker to the first log of the borehole.
	public SimpleBoreholeMarker addMarker(String rockName, double depth) {

		SimpleBoreholeMarker sbm = new SimpleBoreholeMarker();
		SimpleBoreholeLog sbl = null;

		// Mirror of the interval version. A pick-based log is created only when there is none, and
		// an existing interval-based first log makes this return null.
		if (getLog() != null && getLog().getNativeObject() != null) {
			sbl = getLog();
		} else { 		
			sbl = addBoreholeLog('P');// adds a "pick based" borehole log
		}
		if (sbl != null && sbl.getNativeObject() != null  && sbl.getNativeObject() instanceof uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog) {
			uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick bp = new uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick();
			bp.setDepth(depth);
			bp.setLithology(rockName);
			sbm.setNativeObject(bp);
			((BoreholeLog)sbl.getNativeObject()).addMarker(bp);
		} else {
			sbm = null;
		}
		return sbm;
	}

	public void addGeometry(double x, double y, double z) {

		Vertex3d v3d = new Vertex3d(x, y, z);
		bh.getGeometry().addVertex(v3d);
	}

	public double getDrilledLength() {
		return bh.getDrilledLength();
	}

	@Override
	public String getValue(String attributeName) {
		// Attributes are not supported here: getValue always returns null and setValue does
		// nothing.
		return null;

	}

	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void setNativeObject(Object originallyLoadedObject) {
		// Arguments that are not a Borehole are ignored, and any previously wrapped borehole is
		// kept.
		if (originallyLoadedObject instanceof Borehole) {
			bh = (Borehole) originallyLoadedObject;
		}

	}

	public Object getNativeObject() {
			return bh;		
	}

	/**
	 * Clears all the test results for the specified InSituMeasurement class/type
	 * @param testClass the name/type of test which should be cleared
	 */
	public void clearInSituTestResults(String testClass)
	{
		// A null class name is a no-op.
		if(testClass==null)
			return;
		
		//want to remove the named in-situ measurement class/type from the borehole
		Borehole b = (Borehole)getNativeObject();
		BoreholeUtilities.removeInSituClassByName(testClass, b);

	}
	
	/**
	 * Add a new test result. Create all the necessary objects for it.
	 * Note that each test is stored as a marker
	 * @param testClass e.g. PFT, MCPT,...
	 * @param observationID e.g. PFT.001
	 * @param testResultName e.g. CONE_RESISTANCE_UNCORRECTED
	 * @param testResult e.g. 5.2
	 * @param testDepth  (e.g. in m)
	 */
	public void addTestResult(String testClass, String observationID, String testResultName, 
			String testResult, String testDepth, Long timestamp)
	{
		// Each call adds a new pick marker, even for a repeated observationID. A missing
		// measurement class is created with testClass as both its code and its type.
		Borehole b = (Borehole)getNativeObject();
		
		//look for class, and create if necessary
		DownholeInSituMeasurement dism = BoreholeUtilities.getInSituClassByName(testClass, b);
		if(dism==null)
		{
			System.out.println("In situ test class "+testClass+" does not exist yet, so it will be created");
			
			dism = new DownholeGeotechnicalMeasurement();
			dism.setMeasurementCode(testClass);
			dism.setMeasurementType(testClass);
			b.addInSituMeasurement(dism);

		}
		
		//add this new test reading holder to the borehole under the specified insitu measurement class
		BoreholeMarker testMarker = new BoreholePick();
		// "ID" is used as the attribute name here, and observationID as its value.
		testMarker.getAuxiliaryAttributes().setAuxiliaryAttribute("ID",observationID);
		dism.addMarker(testMarker);

		testMarker.setTestReadings(new InSituMarkerReadingCollection());
		double depth=0.0;
		// Text that does not parse leaves the depth at 0.0, so "12.5" gives 12.5 but "n/a" gives
		// 0.0. A null testDepth throws NullPointerException, which this catch does not handle.
		try {depth = Double.parseDouble(testDepth);}
		catch(NumberFormatException nfe) {}
		testMarker.setDepth(depth);
		
		//get holder (or make one)
		InSituMarkerReadingCollection ismrc = (InSituMarkerReadingCollection)testMarker.getTestReadings();
		 TestReading reading = null;
		if(ismrc.hasTest())
		{
			System.out.println("...already a reading holder available");
			reading = ismrc.getTestReading();
		}
		else
		{
			reading = new TestReading();
			ismrc.setTestReading(reading);
		}

		//add the actual test result
		TestResult result=new TestResult();
		AuxiliaryAttributes attrs = result.getAuxiliaryAttributes();
		attrs.setAuxiliaryAttribute(testResultName, testResult);
		// The timestamp is optional. When it is null, no timestamp attribute is written.
		if(timestamp!=null)
			attrs.setAuxiliaryAttribute(AuxiliaryAttribute.buildTimestampAttribute(timestamp));
		
		reading.addTestResult(result);
	}
	/**
	 * Determines whether this SimpleBorehole is equal to the SimpleBorehole passed as a parameter
	 * @param otherBH the other SimpleBorehole to be compared
	 * @return boolean result of the comparison
	 */
	public boolean equals(SimpleBorehole otherBH){
		// Two wrappers are equal only if they wrap the same Borehole instance. This overloads
		// equals rather than overriding Object.equals, so collections do not use it.
		if (otherBH.getNativeObject() == this.getNativeObject()){
				return true ;
			}
		return false;
	}

	public void setZ(double z) {
		bh.setZ(z);
		
	}

	public void setLocationID(String myLID){
		bh.setLocationID(myLID);
		
	}
	
	public String getLocationID(){
		return bh.getLocationID();
	}
}
