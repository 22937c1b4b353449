package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ogms.api.util.NameValuePair;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AttributeField;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.BoreholeBroadClassification;
import uk.ac.draviren.squirrel.api.metadata.BoreholeDatasourceType;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;
import uk.ac.draviren.squirrel.api.metadata.HierarchicalAuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.ModellingPointDataSource;
import uk.ac.draviren.squirrel.api.metadata.RequiresFieldQualification;
import uk.ac.draviren.squirrel.api.metadata.UUID;

public class Borehole extends GeologicalObject  implements PointXY, MapPlanePosition, RequiresFieldQualification, ModellingPointDataSource, UUID{
	public static final String PREFERRED_TEMPLATE_FIELD = "HOG_PREFERRED_TEMPLATE";
	

	private BoreholeBroadClassification broadClassification = null;
	private List<BoreholeLog> logs;
	private Set<DownholeInSituMeasurement> intervalMeasurements;
	private CoreSampleIntervalTests coreSampleIntervalTests;
	private BoreholeGeometry geometry = new BoreholeGeometry();
	
	private boolean positionOnly = false;
	private int driftCoverageValue = 0;
	
	private AttributeField qualifyingAttribution;

	/**
	 * Creates a borehole with the given datasource type and broad attribute category.
	 */
	public Borehole(BoreholeDatasourceType datasourceType, GeologicalAttributeBroadCategory broadCategory){
		super();
		
		this.setBroadClassification(datasourceType, broadCategory);
	}
	
	public Borehole (double xpos, double ypos, long id){
		super();
		//where you store the x,y position
		//note this class supports 2.5D boreholes
		//with an additional z coordinate
		this.setX(xpos);
		this.setY(ypos);
		//where you store the borehole unique id
	
		setIdentifier(id);
		
		this.setBroadClassification(BoreholeDatasourceType.INTERNALBGSDATABASE, GeologicalAttributeBroadCategory.GEOLOGICAL);
	}

    public Borehole( ) {
    	super();
    	this.setBroadClassification(BoreholeDatasourceType.INTERNALBGSDATABASE, GeologicalAttributeBroadCategory.GEOLOGICAL);
    }

	public Borehole(long universalId) {
		super();
		setIdentifier(universalId);
		getGeoObjectIdentifier().setIsUniversalIdentifier(true);	
		this.setBroadClassification(BoreholeDatasourceType.INTERNALBGSDATABASE, GeologicalAttributeBroadCategory.GEOLOGICAL);
	}
	
	/**
	 * Rounds to three decimal places (millimetres if units are metres), e.g. 412345.67849 becomes
	 * 412345678 / 1000.0 = 412345.678. Math.round(NaN) is 0, so a NaN passed in comes out as 0.0.
	 * Values beyond the long range saturate at Long.MAX_VALUE / 1000.
	 */
	private double roundMillimetre(double d) {
		return ((double)Math.round(d*1000)) / 1000.0;
	}
	
	public boolean hasLogs() {
		if (logs != null && logs.size() >0)
			return true;
		return false;
	}
	
	public long getIdentifier(){
	
		return getGeoObjectIdentifier().getUid();
	}
	
	/**
	 * To support multiple identifiers for the same object
	 * in the geotechnical context where the geotechnical
	 * identifier overrides the universal identifier
	 * @return
	 */
	public long getGeotechnicalIdentifier() {
		// The geotechnical id can differ from the uid only for universal identifiers. Lookup order
		// is the primary geotechnical attribute name, then the alternative name. A missing
		// attribute or a non-numeric value falls back to the uid, e.g. a value of "BH12" returns
		// the uid.
		GeoObjectIdentifier goi = this.getGeoObjectIdentifier();
		long retId = -1;
		IdentityAttribute alternateKeyAttribute = null;
		// A non-universal (local) uid is already the geotechnical id.
		if (goi.isUniversalIdentifier()) {
			if (goi.getAdditionalIdentityAttributes()!=null) {
				alternateKeyAttribute = goi.getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.identifyingAttributeName());
				if (alternateKeyAttribute == null) {
					alternateKeyAttribute = goi.getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.alternativeIdentifyingAttributeName());
					if (alternateKeyAttribute!=null) {
						try{
							retId = Long.valueOf(alternateKeyAttribute.getValue());
						}catch(NumberFormatException nfe){
							retId = goi.getUid();					
						}
					}	else {
						retId = goi.getUid();
					}					
				} else {
					try{
						retId = Long.valueOf(alternateKeyAttribute.getValue());
					}catch(NumberFormatException nfe){
						retId = goi.getUid();					
					}
				}
			
			} else {
				retId = goi.getUid();	
			}
		} else {
			retId = goi.getUid();
		}
		return retId;
	}
	
	public String getGeotechId() {
		GeoObjectIdentifier goi = this.getGeoObjectIdentifier();
		long retId = goi.getUid();
		
		// Ids of zero or below are treated as absent here. getAllIdentifiers counts a zero uid as
		// present.
		String retIdString = retId > 0 ? Long.valueOf(retId).toString() : null;
		IdentityAttribute alternateKeyAttribute = null;
		// A positive local uid is returned as is. Otherwise a geotechnical identity attribute,
		// when present, replaces the uid text, and its value need not be numeric.
		if (retId > 0 && !goi.isUniversalIdentifier()) {
			
		} else {
			if (goi.getAdditionalIdentityAttributes()!=null) {
				alternateKeyAttribute = goi.getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.identifyingAttributeName());
				if (alternateKeyAttribute == null) {
					alternateKeyAttribute = goi.getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.alternativeIdentifyingAttributeName());
				}
				if (alternateKeyAttribute!=null) {
					retIdString = alternateKeyAttribute.getValue();	
						
				}	
			}
		}
		// "-1" when there is no positive uid and no usable attribute, matching the numeric -1 used
		// by the other getters.
		return retIdString==null ? "-1" : retIdString;				
	}
	
	
	public long getUniversalIdentifier() {		
		GeoObjectIdentifier goi = this.getGeoObjectIdentifier();
		long retId = -1;
		
		// For a local identifier, the universal id comes from the GLOBALORMERGED identity
		// attribute. The result is -1 when it is absent or not a parseable long.
		if (goi.isUniversalIdentifier()) {
			retId = goi.getUid();
		} else {
			if (this.getGeoObjectIdentifier().getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GLOBALORMERGED.identifyingAttributeName())!=null) {
				try{
					retId = Long.valueOf(this.getGeoObjectIdentifier().getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GLOBALORMERGED.identifyingAttributeName()).getValue());
				}catch(NumberFormatException nfe){
					retId = -1;					
				}
			}
		}
		return retId;
	}
	
	public List<String>  getAllIdentifiers() {		
		GeoObjectIdentifier goi = this.getGeoObjectIdentifier();
		
		List<String> identifiers = new ArrayList<String>();

		// Zero is included; only negative uids are skipped.
		if (goi.getUid()>= 0) {
			identifiers.add(Long.valueOf(goi.getUid()).toString());
		}
		
		IdentityAttribute ia = null;
		if (this.getGeoObjectIdentifier().getAdditionalIdentityAttributes()!=null) {
			for (String iaString  :  this.getGeoObjectIdentifier().getAdditionalIdentityAttributes().keySet() ) {
				// Only identity attributes whose key ends in "_ID", in any case, are listed. They
				// follow the key set's iteration order, after the uid.
				if (iaString.toUpperCase().endsWith("_ID")) {
					ia = this.getGeoObjectIdentifier().getAdditionalIdentityAttributes().get(iaString);
					identifiers.add(ia.getValue());
				}
			}		
			
		}
		return identifiers;
	}
	
	public void setIdentifier(long uid){
		getGeoObjectIdentifier().setUid(uid);

	}
	
	public boolean hasIdentifier(){

		// Presence is judged by the "LOCATION ID" attribute, not by the numeric uid.
		if (getLocationID().trim().length()>0)
			return true;
		else
			return false;
	}
	
	public int getNumLogs(){
		if ((this.getLogs() != null) && (this.getLogs().size() >= 1))
		 return this.getLogs().size();
		
		return 0;
	}
	
	public List<BoreholeLog> getLogs(){ return logs; }
	
	public void addLog(BoreholeLog bl){
		if(bl == null){
			return;
		}
		
		
		if(logs == null){
			logs = new ArrayList<BoreholeLog>();
		}
		// Labelling runs before the add, so the new log is not counted among the existing labels.
		initLogLabel(bl);
		logs.add(bl);		
	}
	
	/**
	 * Gives an unlabelled log a numeric label one above the highest numeric label already present.
	 * Labels are only assigned, never changed. Example: existing "1", "3" and "A" give "4". Only
	 * non-numeric labels, or no labelled logs, give "1".
	 */
	private void initLogLabel(BoreholeLog bl) {
		if(bl == null) {
			return;
		}
		if(!bl.hasLabel()) {
			if(hasLogs()){
				// ADD A LABEL AND INSURE IT'S HIGHER THAN EXISTING LABELS
				BoreholeLog bTMP;
				// Starting at 1 means labels of zero or below never drive the result, e.g. the
				// sole existing label "-2" still yields "2".
				int maxLabel = 1;
				boolean numericLabelFound = false;
				for (Iterator<BoreholeLog> iterator = getLogs().iterator(); iterator.hasNext();) {
					bTMP = iterator.next();
					if(bTMP.hasLabel()) {
						String label = bTMP.getLabel();
						try {
							int labelNum = Integer.parseInt(label);
							maxLabel	= Math.max(maxLabel, labelNum);	
							numericLabelFound = true;
						} catch(NumberFormatException e) {
							
						}
					}
				}
				// Incrementing only when a number was seen keeps the first numeric label at "1"
				// rather than "2".
				if(numericLabelFound) {
					maxLabel++;
				}
				bl.setLabel(""+maxLabel);
			} else {
				bl.setLabel("1");
			}
		}		
	}
	
	public ArrayList<IntervalBasedBoreholeLog> getIntervalBasedLogs() {
		ArrayList<IntervalBasedBoreholeLog> rtn = new ArrayList<IntervalBasedBoreholeLog>();
		if(hasLogs()){
			for (BoreholeLog bl : logs) {
				if(bl instanceof IntervalBasedBoreholeLog) {
					rtn.add((IntervalBasedBoreholeLog) bl);
				}
			}
			return rtn;
		} else {
			return rtn;
		}
	}
	
	public ArrayList<PickBasedBoreholeLog> getPickBasedLogs(){
		ArrayList<PickBasedBoreholeLog> rtn = new ArrayList<PickBasedBoreholeLog>();
		if(hasLogs()){
			for (BoreholeLog bl : logs) {
				if(bl instanceof PickBasedBoreholeLog) {
					rtn.add((PickBasedBoreholeLog) bl);
				}
			}
			return rtn;
		} else {
			return rtn;
		}
	}
	
	//TO BE FILLED FROM THE NEW PROVENANCE STRUCTURE
	public GeoObjectModificationInfo getGeoObjectModifications() {
		return null;
	}
	

	public boolean hasCollarHeight() {
		// -Double.MAX_VALUE is the "no collar height" sentinel. NaN does not equal it, so a NaN
		// height counts as present here.
		if(getZ() != -Double.MAX_VALUE)
			return true;
		return false;
		
	}
	
	public double getX() {
		return getGeometry().getStartX();
	}
	
	public double getY() {
		return getGeometry().getStartY();
	}
	
	public double getZ() {
		return getGeometry().getStartZ();
	}

	public void setX(double d) {
		// X and Y are rounded on the way in, so reading back a coordinate may differ from the one
		// set by up to half a millimetre.
		getGeometry().setStartX(roundMillimetre(d));
	}

	public void setY(double d) {
		getGeometry().setStartY(roundMillimetre(d));
	}

	/**
	 * Z is stored exactly as given, not rounded like X and Y, so the -Double.MAX_VALUE "no height"
	 * sentinel survives unchanged.
	 */
	public void setZ(double d) {
		getGeometry().setStartZ(d);
	}

	/**
	 * At this level X & y are not nullable so there is always an x,y position.
	 * Where top level boreholes are in a aggregated dataset with no X & Y positions,
	 * Null Island is generally assumed(0,0).  However in this instance, these values are still
	 * retrieved and non-valid 'positions' are flagged as such by NaN values.  This method returns
	 * false if the borehole position is not represented by valid floating point values.
	 * 
	 * Implementors of the full borehole API should ignore boreholes which return false from this 
	 * method.
	 */
	public boolean hasXYPosition() {
		// Returns false only when both X and Y are NaN. A single NaN ordinate still counts as a
		// position.
		if(Double.isNaN(this.getX()) && Double.isNaN(this.getY()))
			return false;
		return true;
	}
	
	//TODO this method is ambiguous - depands on collar against drift??
	public double getCollarHeight() {
		return this.getZ();
	}
	
	public double getStartHeight(){
		return getZ();
	}

	public void setStartHeight(double startHeight){
		setZ(startHeight);
	}

	public void setCollarHeight(double startHeight){
		setZ(startHeight);
	}


	
	/**
	 * Simple interface for text dump of Borehole location, logs, interpretation
	 * @return
	 */
	public String toFullDescriptiveString(){

		StringBuffer sb = new StringBuffer();
		
		
		sb.append("Borehole: ");
		sb.append(super.toString()+":\n");
		sb.append("Universal Id: " + this.getUniversalIdentifier() + "\n");
		sb.append("[x="+getX()+", y="+getY()+"]; ");
		// Negative start heights, i.e. below the datum, are also left out of this text.
		if(getStartHeight() >= 0){ // not nan or min double
			sb.append(", startHeight="+getStartHeight()+"]\n");
		}
				
		if(logs != null){
			sb.append("Downhole Geological Logs:\n");
			for (BoreholeLog blog : logs) {
				sb.append("Log entry: \n" + blog.toString());
			}
		} else
			sb.append("**** No logs *****\n");
		
		

		if(((intervalMeasurements != null) && (!intervalMeasurements.isEmpty())) ){ 
			sb.append("\n\nDownhole In Situ Measurements:\n");

			for (DownholeInSituMeasurement holeInSituMeasurement : intervalMeasurements) {
				sb.append("Downhole measurement: \n" + holeInSituMeasurement.toString());
			}
		}
		
		if (coreSampleIntervalTests != null) {
			sb.append("Core Sample Measurements:\n");
			sb.append(coreSampleIntervalTests.toString());
		}
		
		return sb.toString();
	}
	

	public void setDrilledLength(double drilledLength) {
		this.getGeometry().setDrilledLength(drilledLength);
	}


	public double getDrilledLength() {
		return getGeometry().getDrilledLength();
	}
	

	/**
	 * Returns this object itself, so later setX/setY calls show through. getCollarXYPosition
	 * returns a separate Coord snapshot.
	 */
	public PointXY getPosition() {
		return this;
	}
	
	
	public PointXY getCollarXYPosition() {
		return new Coord(getX(),getY());
	}
	
	@Override
	public String getName(){ // save a method and values will be similar enough.
		return getAuxiliaryAttributes().getAttributeValue("NAME");
	}
	
	@Override
	public void setName(String name){ // save a method and values will be similar enough.
		getAuxiliaryAttributes().setAttributeValue("NAME", name);
	}
	
	public String getConfidentiality() {
		AuxiliaryAttribute aa = this.getAuxiliaryAttributes().getAuxiliaryAttribute("CONFIDENTIALITY");
		if (aa != null &&  aa.getValue() != null )
			return aa.getValue();
		else 
			return null;

	}

	public BoreholeGeometry getGeometry() {
		return geometry;
	}


	
	public boolean isPositionOnly() {
		return positionOnly;
	}


	public void setPositionOnly(boolean positionOnly) {
		this.positionOnly = positionOnly;
	}
	

	private boolean isInDriftCoverage() {
		if (getDriftCoverageValue() == 1) {
			return true;
		} else {
			return false;
		}
	}

	private int getDriftCoverageValue() {
		return driftCoverageValue;
	}

	private void setDriftCoverageValue(int driftCoverageValue) {
		this.driftCoverageValue = driftCoverageValue;
	}
	
	
	/**
	 * Leaves an empty list rather than null, so getLogs() stays non-null and the text dumps print
	 * an empty log header instead of "No logs".
	 */
	public void clearInterpretations(){
		if(logs != null)
			logs = null;
		logs = new ArrayList<BoreholeLog>();
	}
	
	public void deleteAllLogs(){
		clearInterpretations();
	}

	public boolean containsLog(BoreholeLog logObject) {
		if(hasLogs() && ( logObject != null)){
			if(getLogs().contains(logObject))
				return true;
			else
				return false;
		}
		else
			return false;
			
	}

	public boolean hasInSituMeasurements() {
		if(getInSituMeasurements() != null &&
				getInSituMeasurements().size() > 0)
			return true;
		return false;
	}
	
	public Set<DownholeInSituMeasurement> getInSituMeasurements(){
		return getIntervalMeasurements();
	}
	
	public Set<DownholeInSituMeasurement>  getIntervalMeasurements() { return intervalMeasurements; }

	public void setIntervalMeasurements(HashSet<DownholeInSituMeasurement> intervalMeasurements) {
		this.intervalMeasurements = intervalMeasurements;
	}

	public CoreSampleIntervalTests getCoreSampleIntervalTests() {
		return coreSampleIntervalTests;
	}

	public void setCoreSampleIntervalTests(CoreSampleIntervalTests coreSampleIntervalTests) {
		this.coreSampleIntervalTests = coreSampleIntervalTests;
	}

	/**
	 * The given list is kept by reference. Unlabelled logs are labelled in list order, so three
	 * unlabelled logs become "1", "2", "3".
	 */
	public void setLogs(List<BoreholeLog> newLogs) {
		this.logs = newLogs;
		if(newLogs != null && !newLogs.isEmpty()){
			for (BoreholeLog log : getLogs()) {
				initLogLabel(log);
			}
		}
		
	}


	public void addInSituMeasurement(DownholeInSituMeasurement theInSituMeasurement) {
		if(intervalMeasurements == null){
			intervalMeasurements = new HashSet<DownholeInSituMeasurement>();
		}
		intervalMeasurements.add(theInSituMeasurement);
		
	}

	/**
	 * A method to collect all the measurements from the various measurement containers
	 * in one map.
	 * it is to be keyed by the geological measurement type category.
	 * @return
	 */
	public Map<GeologicalAttributeBroadCategory, Map<String, AuxiliaryAttribute>> getAllMeasurements() {
		// Every category gets an empty map first, so get(category) on the result is never null.
		// The has...MeasurementData checks rely on this.
		Map<GeologicalAttributeBroadCategory, Map<String, AuxiliaryAttribute>> categorisedAttributeDefMap = new HashMap<GeologicalAttributeBroadCategory, Map<String, AuxiliaryAttribute>>();
		
		//TODO remove any reliance on multi-levelled map of aa refs
		Map<String, Map<String, AuxiliaryAttribute>> aaRefSourceMap = new HashMap<String, Map<String, AuxiliaryAttribute>>();
		
		for (GeologicalAttributeBroadCategory sourceCategory : GeologicalAttributeBroadCategory.values()) {
			categorisedAttributeDefMap.put(sourceCategory,new HashMap<String, AuxiliaryAttribute>());
		}
		
		Map<String, AuxiliaryAttribute> aaDefinitionMapRef = null;

		if(this.coreSampleIntervalTests != null){
			// this place gets everything except 'in-situ' measurements
			Sample theSample = null;
			if(coreSampleIntervalTests.getIntervalTests() != null){
				//for each marker from a sample view
				for (BoreholeMarker marker : coreSampleIntervalTests.getIntervalTests()) {
					//it should have had only one sample
						// so all labtests may be aggregated
						theSample = marker.getSampleFromThisHorizon();
						//for each lab test
						aaDefinitionMapRef = categorisedAttributeDefMap.get(GeologicalAttributeBroadCategory.GEOTECHNICAL);
						List<TestReading> testReadings = theSample.getLabTests();
						for (TestReading reading : testReadings) {
							if(reading.getSingleTestResult() != null){
								TestResult result = reading.getSingleTestResult();
								// unpack all the aux atts
								for (String aaKey  : result.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()) {
									// Keys are shared across all markers and readings, so a later
									// reading with the same key overwrites an earlier one. In-situ
									// readings are added after lab readings and win any clash.
									aaDefinitionMapRef.put(
											aaKey, 
											result.getAuxiliaryAttributes().getAuxiliaryAttributes().get(aaKey));
								}
							} else {
								//for each measure type
								Map<String, Double> aves  = reading.getResultAverages();
								for (String measureTypeCode : aves.keySet()) {
									if(reading.getTestName() != null){
										// Averaged results are keyed "testName:measureCode", e.g.
										// "SPT:N". Readings without a test name are left out
										// entirely.
										aaDefinitionMapRef.put(
												reading.getTestName() +":" + measureTypeCode,
												new AuxiliaryAttribute (measureTypeCode, aves.get(measureTypeCode).toString())
												);
									}
								}
							}
						}
					} // end for each marker
				}
			}
		
		// Only the GEOTECHNICAL map is filled by either source below.
		if(this.intervalMeasurements != null){
			// this is where in-situ measurements are
			InSituMarkerReadingCollection markerReadingCollection = null;
			for (DownholeInSituMeasurement dism : intervalMeasurements) {
				if(dism.getIntervalMeasurements() != null){
					for (BoreholeMarker marker : dism.getIntervalMeasurements()) {
						markerReadingCollection = marker.getMarkerReadingCollection();
						
						//for each lab test
						aaDefinitionMapRef = categorisedAttributeDefMap.get(GeologicalAttributeBroadCategory.GEOTECHNICAL);
						List<TestReading> testReadings = markerReadingCollection.getTestReadings();
						for (TestReading reading : testReadings) {
							if(reading.getSingleTestResult() != null){
								TestResult result = reading.getSingleTestResult();
								// unpack all the aux atts
								for (String aaKey  : result.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()) {
									aaDefinitionMapRef.put(
											aaKey, 
											result.getAuxiliaryAttributes().getAuxiliaryAttributes().get(aaKey));
								}
							} else {
								//for each measure type
								Map<String, Double> aves  = reading.getResultAverages();
								for (String measureTypeCode : aves.keySet()) {
									if(reading.getTestName() != null){
										aaDefinitionMapRef.put(
												reading.getTestName() +":" + measureTypeCode,
												new AuxiliaryAttribute (measureTypeCode, aves.get(measureTypeCode).toString())
												);
									}
								}
							}
						}
							
					} // end for each marker
				}
			}
		
			return categorisedAttributeDefMap;
		} else {
			return categorisedAttributeDefMap;
		}
	}	
	
	
	/**
	 * A logical test on whether this object has data that might be considered suitable for display to the end user.
	 * @return
	 */
	public boolean hasDisplayableGeotechnicalData() {
		boolean inSitu = (getIntervalMeasurements() != null) && (!getIntervalMeasurements().isEmpty());
		// An empty but non-null interval test list still counts as lab data here.
		boolean lab = (getCoreSampleIntervalTests() != null) && (getCoreSampleIntervalTests().getIntervalTests() != null)
				;
		if (!inSitu && !lab) {
			return false;
		}
		return true;
	}

	public boolean hasGeotechnicalMeasurementData() {
		return !this.getAllMeasurements().get(GeologicalAttributeBroadCategory.GEOTECHNICAL).isEmpty();
	}
	
	public boolean hasGeotechnicalLogs() {
		boolean exists = false;
		IdentityAttribute ia = null;
		if(hasLogs()){
			for (BoreholeLog log : logs) {
				ia = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.toString());
				if(ia != null ){
					// Match is on the identity attribute keyed by the GEOTECHNICAL constant's
					// toString(), with a case-sensitive value of "Primary Log".
					if (ia.getValue().equals("Primary Log")) {
						exists = true;
						break;
					}
				}
				ia = null;
			}
		}
		return exists;
	}
	
	public boolean hasGeophysicalMeasurementData() {
		return !this.getAllMeasurements().get(GeologicalAttributeBroadCategory.GEOPHYSICAL).isEmpty();
	}
	
	public void clearSampleIntervalMeasurements() {
		this.coreSampleIntervalTests = null;
	}

	public void clearInSituMeasurements() {
		this.intervalMeasurements = null;
	}

	public void clearAllMeasurements() {
		this.intervalMeasurements = null;
		this.coreSampleIntervalTests = null;
		
	}
	
	
	
	/**
	 * Merges only when both universal ids are equal and non-negative; otherwise it returns false
	 * and changes nothing. Borehole-level auxiliary attributes of the other borehole overwrite
	 * same-keyed ones here.
	 */
	public boolean mergeBoreholes(Borehole otherBorehole) {
		boolean merged = false;
		if (otherBorehole==null) {
			return false;
		}
		//only merge if the universal ids are the same
		if (this.getUniversalIdentifier() == otherBorehole.getUniversalIdentifier() && this.getUniversalIdentifier() >= 0) {
			merged = true;
			
			
			//merge the logs vectors
			if (logs == null) {
				// With no logs here, the other borehole's list is adopted by reference, so both
				// boreholes then share one list and no relabelling happens.
				if (otherBorehole.getLogs()!= null) {
					logs = otherBorehole.getLogs();
				}
			} else {
				//append to existing
				if (otherBorehole.getLogs()!= null) {
					for (BoreholeLog log : otherBorehole.getLogs()) {
						// Appended logs go through addLog, so only unlabelled ones are given a new
						// label. Existing labels may then repeat across the two sources.
						this.addLog(log);
					}
				}
			}
			
			if (intervalMeasurements == null) {
				if (otherBorehole.getIntervalMeasurements()!= null) {
					intervalMeasurements = otherBorehole.getIntervalMeasurements();
				}
			} else {
				//append to existing
				if (otherBorehole.getIntervalMeasurements()!= null) {
					for (DownholeInSituMeasurement dism : otherBorehole.getIntervalMeasurements()) {
						this.addInSituMeasurement(dism);
					}
				}
			}
			
			if (coreSampleIntervalTests == null) {
				if (otherBorehole.getCoreSampleIntervalTests() != null) {
					coreSampleIntervalTests = otherBorehole.getCoreSampleIntervalTests();
				}

			} else {
				//append to existing
				if (otherBorehole.getCoreSampleIntervalTests() != null && otherBorehole.getCoreSampleIntervalTests().getIntervalTests() != null) {
					for (BoreholeMarker bm : otherBorehole.getCoreSampleIntervalTests().getIntervalTests() ) {
						coreSampleIntervalTests.addMarker(bm);						
					}
				}
			}
			
			if (otherBorehole.getAuxiliaryAttributes() == null || otherBorehole.getAuxiliaryAttributes().getAuxiliaryAttributes() == null) {
				
			} else {
				for (String auxAttrTYpe  : otherBorehole.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet() ) {
					getAuxiliaryAttributes().setAuxiliaryAttribute(otherBorehole.getAuxiliaryAttributes().getAuxiliaryAttributes().get(auxAttrTYpe));
				}
			}
		
			
			//merge the GOI
			//if this is universal then keep the identity of this and add the identity of parameter
			if (this.getGeoObjectIdentifier().isUniversalIdentifier()) {
				// The other borehole's local uid is kept as this one's geotechnical identity
				// attribute.
				if (otherBorehole.getGeoObjectIdentifier().isUniversalIdentifier()) {
					//both borehole are to be treated as net-new so nothign to remove they are both universal ids
				} else {
					this.getGeoObjectIdentifier().addAdditionalIdentityAttribute(
							new IdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.identifyingAttributeName(), 
									Long.toString(otherBorehole.getIdentifier())));
				}

				// The suffix is appended on every merge, so merging twice gives "NAME (MERGED)
				// (MERGED)".
				setName(this.getName() + " (MERGED)");
			} else {
				if (otherBorehole.getGeoObjectIdentifier().isUniversalIdentifier()) {
					//the parameter carries the universal id
					//the current one(this) is carrying a 'local' id
					//after this the two borehole are the same locally and globally
					//all the attributes of the parameter are the dominant in the clash with the current
					
					//first put this objects local id into the attributes
					this.getGeoObjectIdentifier().addAdditionalIdentityAttribute(
							new IdentityAttribute(GeologicalAttributeBroadCategory.GEOTECHNICAL.identifyingAttributeName(), 
									Long.toString(this.getIdentifier())));
					
					//remove the global id indicator if present from the current(this) object
					this.getGeoObjectIdentifier().removeAdditionalIdentityAttribute(GeologicalAttributeBroadCategory.GLOBALORMERGED.identifyingAttributeName());

					//add all the entries from the other borehole into this one
					if (otherBorehole.getGeoObjectIdentifier().getAdditionalIdentityAttributes() != null)
					for (String attStr  : otherBorehole.getGeoObjectIdentifier().getAdditionalIdentityAttributes().keySet() ) {
						// Runs after GLOBALORMERGED is removed, so a GLOBALORMERGED attribute
						// carried by the other borehole is kept.
						this.getGeoObjectIdentifier().addAdditionalIdentityAttribute(otherBorehole.getGeoObjectIdentifier().getAdditionalIdentityAttributes().get(attStr));
					}

					// The local uid must already be stored as an attribute above, because this
					// overwrites it with the other borehole's universal uid.
					this.setIdentifier(otherBorehole.getGeoObjectIdentifier().getUid());
					//name is taken from the parameter
					setName(otherBorehole.getName()+ " (MERGED)");
					
					getGeoObjectIdentifier().setIsUniversalIdentifier(true);
				}
			}
		}
		return merged;
	}
	
	

	public String toString() {
			return "BOREHOLE "+ getName() +
						"[UID: " + this.getUniversalIdentifier() + "]"; //TODO add lat lon
	}
	
	public String positionalToString(){
		return "Borehole Position: " + geometry.toString()+ "\n";
	}
	


	public String getSummary() {
		StringBuffer sb = new StringBuffer();
		
		
		sb.append("Borehole: ");
		sb.append(super.toString()+":\n");
		sb.append("Universal Id: " + this.getUniversalIdentifier() + "\n");
		
		//export the alternative identifiers for this object
		GeoObjectIdentifier goi = this.getGeoObjectIdentifier();
		if (goi.hasAlternateIdentifiers()) {
			sb.append("Alternative identifiers:\n");
			IdentityAttribute ia = null;
			for (String idAttKey : goi.getAdditionalIdentityAttributes().keySet()) {
				ia = goi.getAdditionalIdentityAttributes().get(idAttKey);
				sb.append(idAttKey + ": " + ia.getValue() + "\n"); 
			}
		}
		
		
		
		
		sb.append("[x="+getX()+", y="+getY()+"]; ");
		if(getStartHeight() >= 0){ // not nan or min double
			sb.append(", startHeight="+getStartHeight()+"]\n");
		}
				
		if(logs != null){
			sb.append("Downhole Geological Logs:\n");
			for (BoreholeLog blog : logs) {
				sb.append("Log entry: \n" + blog.toString());
			}
		} else
			sb.append("**** No logs *****\n");
		
		

		if(((intervalMeasurements != null) && (!intervalMeasurements.isEmpty())) ){ 
			sb.append("\n\nDownhole In Situ Measurements:\n");

			for (DownholeInSituMeasurement holeInSituMeasurement : intervalMeasurements) {
				sb.append("Downhole measurement: \n" + holeInSituMeasurement.toString());
			}
		}
		
		if (coreSampleIntervalTests != null) {
			sb.append("Core Sample Measurements:\n");
			sb.append(coreSampleIntervalTests.toString());
		}
		
		return sb.toString();
		
	}
	
	
	
	/**
	 * Collects the sample and in situ measurement marker collections on a unified framework
	 * @return
	 */
	public List<BoreholeDownholeMeasurementMarkerCollectionHolder> getMeasurementMarkerCollectionObjects() {
		List<BoreholeDownholeMeasurementMarkerCollectionHolder> bdmcList = new ArrayList<BoreholeDownholeMeasurementMarkerCollectionHolder>();
		// Core sample tests come first. In-situ collections follow in HashSet order, which is
		// unspecified.
		if(coreSampleIntervalTests != null){
			bdmcList.add(coreSampleIntervalTests);
		}
		
		if(intervalMeasurements != null){
			for (DownholeInSituMeasurement dism : intervalMeasurements) {
				bdmcList.add(dism);
			}
		} else {
			return bdmcList;
		}
		return bdmcList;
	}
	
	/**
	 * Collects all marker collections, including the logs, on a unified framework
	 * @return
	 */
	public List<BoreholeDownholeMarkerCollectionHolder> getMarkerCollectionObjects() {
		List<BoreholeDownholeMarkerCollectionHolder> bdmcList = new ArrayList<BoreholeDownholeMarkerCollectionHolder>();
		bdmcList.addAll(getMeasurementMarkerCollectionObjects());
		
		if(this.logs != null){
			bdmcList.addAll(this.logs);
		}else {
			return bdmcList;
		}
		
		return bdmcList;
	}
	
	
	/**
	 * List all stratigraphical marker horizons from all of the logs, samples and in situ measurements
	 * 
	 * @return - A List of the BoreholeMarker
	 */
	public List<BoreholeMarker> getMarkerHorizons(){
		
		List<BoreholeMarker> markerList = new ArrayList<BoreholeMarker>();
		
		// get the markers in the sample area and in situ measurements
		List<BoreholeDownholeMeasurementMarkerCollectionHolder> bdmcList = getMeasurementMarkerCollectionObjects();
		for (BoreholeDownholeMeasurementMarkerCollectionHolder bdmc : bdmcList) {	
			for (BoreholeMarker bm : bdmc.getMarkerHorizons()) {
				markerList.add(bm);
			}
		}
		
		// fill up with logs
		if (logs != null) {
			for (BoreholeLog log : logs) {
				for (BoreholeMarker bm : log.getMarkers()) {
					AuxiliaryAttributes auxAtts2 = new AuxiliaryAttributes();
					auxAtts2.setAttributeMap(bm.getAuxiliaryAttributes().getAuxiliaryAttributes());
					auxAtts2.setKeyedByName(bm.getAuxiliaryAttributes().isKeyedByName());
					
					// intercept here with a hierarchical aux atts to inject any extra info about 
					// logs interpretation methods, uniquie attribs of logs etc in an ad-hoc way
					HierarchicalAuxiliaryAttributes auxAtts1 = new HierarchicalAuxiliaryAttributes();
					auxAtts1.setAttributeMap(new HashMap<String, AuxiliaryAttribute>());
					auxAtts1.setKeyedByName(false); // don't use a map structure
					
					for (NameValuePair pair : log.getUniqueInterpretationAttributes()) {
						auxAtts1.setAuxiliaryAttribute(new AuxiliaryAttribute(pair.getName(), pair.getValue()));
					}
					
					
					
					auxAtts1.setSubAuxiliaryAttributes(auxAtts2);
					auxAtts1.setParentLogRef(log);
					bm.setAuxiliaryAttributes(auxAtts1);
				}
				
			}
		}
	
			
		Collections.sort(markerList); // sort by depth  from top
		return markerList;		
	}
	
	/**
	 * Alter all measurements coded at this level to be depth offset to an alternative datum
	 */
	public void convertAllMarkersToAlternativeDatum() {

		
		// Requires logs to be non-null. A null log list throws NullPointerException before any
		// marker is converted.
		for (BoreholeLog log : this.logs) {
			for (BoreholeMarker bm : log.getMarkers()) {
				if (this.hasCollarHeight()) {
					bm.getDepthsToAlternativeDatum(this.getCollarHeight(), true);
				}
			}
		}
		
		if (this.coreSampleIntervalTests != null)
		for (BoreholeMarker bm : this.coreSampleIntervalTests.getMarkerHorizons()) {
			bm.getDepthsToAlternativeDatum(this.getCollarHeight(), true);
		}
		
		if (this.intervalMeasurements != null)
		for (DownholeInSituMeasurement dism : this.intervalMeasurements) {
			for (BoreholeMarker interval : dism.getIntervalMeasurements() ) {
				interval.getDepthsToAlternativeDatum(this.getCollarHeight(), true);
			}
		}
		
		//not implemented for special measurements
		
	}

	public boolean hasWaterstrike() {
		if(this.getAuxiliaryAttributes().getAuxiliaryAttribute("WATERSTRIKE") != null)
			return true;
		else
			return false;
	}

	public double getMaximumDepth() {
		double maxDepth = 0.0;
		if(this.hasLogs()){
			for (BoreholeLog log : getLogs()) {
				if(log.hasMarkers()){
					// Takes each log's last marker as its deepest, so markers are expected in
					// increasing depth. The result is 0.0 when there are no logs or markers, and
					// NaN depths are ignored.
					BoreholeMarker marker = log.getMarkers().get(log.getMarkers().size() - 1);
					if(!Double.isNaN(marker.getDepth()))
						maxDepth = Math.max(maxDepth, marker.getDepth());
				}
			}
			
		}
		return maxDepth;
	}

	/**
	 * Get the value of an attribute by name.  First the system looks for an
	 * exact match to the expressed name.  If nothing is found then, depending on the
	 * flag provided, queries are made of delimited variants aimed at finding a string
	 * delimited by a different token.  This is case insensitive and white space is not
	 * trimmed before interrogating the borehole.
	 * 
	 * @param name - the name of the string to search for from the borehole
	 * @param strict - don't look for alternative delimiters
	 * @return The value of the named attribute or a null if it has no value or doesn't exist.
	 */
	public String getAttributeValueByName(String name, boolean strict) {
		if(name == null || name.length() < 1)
			return null;
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(name.toUpperCase());
		// Only the query is upper-cased. In loose mode underscores are retried as spaces, e.g.
		// "location_id" is looked up as "LOCATION_ID", then "LOCATION ID".
		if(aa == null && !strict && name.contains("_"))
			aa = getAuxiliaryAttributes().getAuxiliaryAttribute(name.toUpperCase().replaceAll("_", " "));
		if (aa != null &&  aa.getValue() != null )
			return aa.getValue();
		else 
			return null;
	}

	@Override
	public Map<String, AuxiliaryAttribute> getQualifyingAttributes() {
		if(qualifyingAttribution == null)
			return null;
		return qualifyingAttribution.getAuxiliaryAttributes() == null ? null :
			qualifyingAttribution.getAuxiliaryAttributes().getAuxiliaryAttributes() == null ? null :
				qualifyingAttribution.getAuxiliaryAttributes().getAuxiliaryAttributes();	
	}

	@Override
	public AuxiliaryAttribute getQualifyingAttributeByKeyName(String key) {
		if(qualifyingAttribution == null
				)
			return null;
		return qualifyingAttribution.getAuxiliaryAttributes() == null ? null :
			qualifyingAttribution.getAuxiliaryAttributes().getAuxiliaryAttributes() == null ? null :
				qualifyingAttribution.getAuxiliaryAttributes().getAuxiliaryAttribute(key);	
	}

	@Override
	public Object getFieldQualifyingObject() {
		return qualifyingAttribution;
	}

	@Override
	public void addAQualifyingAttribute(String name, String value) {
		if (this.qualifyingAttribution==null) {
			this.qualifyingAttribution = new  AttributeField();
		}
		AuxiliaryAttribute aa = new AuxiliaryAttribute(name, value);
		this.qualifyingAttribution.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	}

	@Override
	public boolean hasFieldQualifiers() {
		// True once any qualifier has been added, even if its value is null.
		if(qualifyingAttribution != null)
			return true;
		return false;
	}
	
	public void setDepthUnits(String units){
		addAQualifyingAttribute("DEPTH_UNITS", units);
	}
	
	public String getDepthUnits(){
		// Requires a DEPTH_UNITS qualifier to have been set. Otherwise the lookup returns null and
		// getValue() throws NullPointerException.
		return getQualifyingAttributeByKeyName("DEPTH_UNITS").getValue();
	}

	public String getObjectTypeHandle() { return "Borehole";}

	public void removeLog(BoreholeLog log) {
		if(log != null){
			if(hasLogs()){
				getLogs().remove(log);
			}
		}
	}

	public BoreholeBroadClassification getBroadClassification() {
		return broadClassification;
	}

	public void setBroadClassification(BoreholeBroadClassification broadClassification) {
		this.broadClassification = broadClassification;
	}
	
	public void setBroadClassification(BoreholeDatasourceType datasourceType, GeologicalAttributeBroadCategory broadCategory) {
		this.broadClassification = new BoreholeBroadClassification(datasourceType, broadCategory);
	}

	public boolean isDeviated() {
		return getGeometry().isDeviated();
	}

	public boolean hasSamples() {
		if(this.getCoreSampleIntervalTests() != null)
			return true;
		return false;
	}

	public BoreholeLog getLogByLabel(String logLabel) {
		if(!this.hasLogs())
			return null;
		for (BoreholeLog log : getLogs()) {
			if(log.hasLabel() && log.getLabel().equalsIgnoreCase(logLabel))
				return log;
		}
		return null;
	}

	public boolean hasIntervalLogs() {
		return !getIntervalBasedLogs().isEmpty();
	}
	
	public boolean hasPickLogs() {
		return !getPickBasedLogs().isEmpty() ;
	}
	
	public Class<?> getSourceType(){
		// Reports the runtime class, so subclasses identify as themselves.
		return this.getClass();
	}
	
	public String getPreferredTemplateName() {
		AuxiliaryAttribute attr = getAuxiliaryAttributes().getAuxiliaryAttribute(PREFERRED_TEMPLATE_FIELD);
		if(attr != null)
			return attr.getValue();
		else
			return null;
	}
	
	public void setPreferredTemplateName(String s) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(PREFERRED_TEMPLATE_FIELD, s);
	}
	
	public void clearPreferredTemplate() {
		getAuxiliaryAttributes().removeAuxiliaryAttribute(PREFERRED_TEMPLATE_FIELD);

	}
	
	public boolean hasPreferredTemplate() {
		if(getPreferredTemplateName() != null)
			return true;
		return false;
		
	}


	public String getIntervalAttributeValueByDepth(String attrName, double depth) {
		if(!hasIntervalLogs())
			return "";
		// Only the first interval-based log is consulted. The result is "" when there are none.
		IntervalBasedBoreholeLog log = getIntervalBasedLogs().get(0);
		return log.getIntervalAttributeValueByDepth(attrName, depth);
	}

	/**
	 * The getter stores a new id the first time it finds none, so later calls return the same
	 * value. An empty stored value is returned as is.
	 */
	public String getUUID() { // this is treated as a unique ad-hoc identifier
		AuxiliaryAttribute uuidAttr = getAuxiliaryAttributes().getAuxiliaryAttribute("UUID");
		String uuidStr = "";
		if(uuidAttr != null && uuidAttr.getValue() != null)
			uuidStr = uuidAttr.getValue();
		else{
			String newUUID = IDGenerator.generateBasicUID();
			getAuxiliaryAttributes().setAuxiliaryAttribute("UUID", newUUID);
			uuidStr = newUUID;
		}
		return uuidStr;
	}

	public boolean isAtZeroZero() {
		// Exact comparison, but since setX/setY round to millimetres, a coordinate like 0.0004 or
		// a NaN input ends up as 0.0 and counts here.
		if(getX() == 0.0 && getY() == 0.0) 
			return true;
		return false;
	}

	public String getHoleID() {
		return getAuxiliaryAttributes().getAttributeValue("LOCATION ID");
	}
	
	public String getLocationID() {
		return getAuxiliaryAttributes().getAttributeValue("LOCATION ID");
	}
	
	public void setLocationID(String loca) {
		System.out.println("Setting location id on a borehole = " + loca);
		getAuxiliaryAttributes().setAttributeValue("LOCATION ID", loca);
	}

	public String getBestAvailableName(boolean preferName) {
		String 	idStr 	= getLocationID().trim(),
				nameStr = getName().trim(),
				s, 		
				firstChoice = idStr, 
				secondChoice = nameStr;
		if(preferName){
			firstChoice = nameStr;
			secondChoice = idStr;
		}
		// Fallback order is the first choice, then the second, then "NO NAME". Blank-only values
		// count as empty after trim.
		s = firstChoice;
		if(s.length() < 1)
			s = secondChoice;
		if(s.length() < 1)
			s = "NO NAME";
		return s;
	}
	
// End class
}
