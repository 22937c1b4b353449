/*
 * Builds borehole datasets, boreholes, logs, markers, samples, test results and external project
 * metadata from a SAX stream of XML. startElement creates an object for each recognised element
 * and raises reading flags. endElement attaches the finished object to its parent and clears the
 * flags, so the current fields and flags track which elements are open. Nested attribute elements
 * are routed by those flags to the innermost open object. After parsing, getBoreholeDatasets or
 * getBoreholes return the results, and a stream in which no boreholedataset closes still yields
 * one wrapping dataset.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLogType;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AGSMetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.CommercialClientDictionaryEntry;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;

/**
 * Only startElement and endElement are overridden, so element text is ignored and every value must
 * come from XML attributes.
 */
public class BoreholeHandler extends DefaultHandler {
	
	/**
	 * Gets each dataset as its closing tag is seen; it stays null when none closes, which
	 * getBoreholeDatasets takes as the cue to wrap the boreholes list instead.
	 */
	private ArrayList<BoreholeDataset> boreholeDatasets = null;
	/**
	 * Boreholes of the open dataset, or of the stream when no dataset encloses them; a new list
	 * starts at each boreholedataset start and is reset to null at its end after being handed to
	 * the dataset.
	 */
	private ArrayList<Borehole> boreholes = null;

	/**
	 * Set at borehole start and cleared at its end; geometry vertices, measurement groups and lab
	 * tests all expect it to be set when their elements arrive.
	 */
	private Borehole currentBorehole = null;
	private BoreholeDataset currentBoreholeDataset = null;
	/**
	 * Chosen at boreholelog start as interval- or pick-based; markers opened later take their own
	 * concrete type from it.
	 */
	private BoreholeLog currentLog = null;

	//the in-situ measurement group currently being read
	private DownholeInSituMeasurement inSituTestGroup = null;

	//if available these get attached to the borehole
	//at the end of the samples block or the borehole - be aware
	//these are just collections of metadata and 
	//have no geometrical significance
	private CoreSampleIntervalTests labSampleTests = null;

	/**
	 * True between boreholegeom start and end; gates vertex3d elements and routes nested
	 * attributes to the borehole geometry.
	 */
	private boolean readingGeom;
	private boolean readingLog;
	private boolean readingMarker;
	private BoreholeMarker currentMarker;

	// for use with
	// labSampleReading
	// and inSituReading
	private BoreholeMarker currentSample;

	// may be an in-situ OR a lab sample
	private boolean readingInSitu;
	/**
	 * True inside a samples block; a sample element is accepted only while this or
	 * readingInSituTestGroup is true.
	 */
	private boolean readingSamples;
	/**
	 * True only for a sample that was accepted at start, so the end handler and test groups can
	 * tell an ignored sample apart.
	 */
	private boolean readingSample;

	/**
	 * True only while a named test group has been added to a lab sample; test results need it, or
	 * an open measurement group, to be created.
	 */
	private boolean readingTestGroup;
	
	private boolean readingInSituTestGroup;
	private TestReading currentTestGroup;

	private boolean readingTestResult;
	private TestResult currentTestResult;
	
	//any in-situ test readings are added to this
	//holder on the current sample
	private InSituMarkerReadingCollection currentInSituTestReadingsHolder;
    
    /**
     * Projects closed so far; each is linked at dataset end to the first dataset that closes while
     * its borehole collection is still unset.
     */
    private List<ExternalProject> externalProjects;
    private ExternalProject currentExternalProject;
    /**
     * File and transaction metadata lists of the open project, handed to it when their container
     * element ends.
     */
    private List<AGSMetadataRecord> epFileMeta;
    private List<AGSMetadataRecord> epTranMeta;
    /**
     * Records being filled by nested attribute elements; cleared at each record's end.
     */
    private AGSMetadataRecord currentFileMeta;
    private AGSMetadataRecord currentTranMeta;
    
	/**
	 * @return the boreholes
	 */
	public List<Borehole> getBoreholes() {
		// Reset to null when a boreholedataset closes, so for input wrapped in datasets the
		// boreholes are reached through getBoreholeDatasets.
		return boreholes;
	}
	
	/**
	 * @return the boreholes as a single dataset
	 */
	public BoreholeDataset getBoreholesAsSingleDataset() {
		// Builds a new dataset on each call, with a fixed name and source, around the current
		// boreholes list, which is null once a dataset has closed.
		BoreholeDataset singleDataset = new BoreholeDataset("Borehole Dataset","source unknown");				
		singleDataset.setBoreholes(boreholes);
		return singleDataset;
	}

	/**
	 * @return the borehole datasets
	 */
	public ArrayList<BoreholeDataset> getBoreholeDatasets() {
		if(boreholeDatasets==null) {
			//if no boreholedatasets were parsed from
			//the XML, then create an ersatz one from
			//the list of boreholes
			ArrayList<BoreholeDataset> boreholeDatasetList =
				new ArrayList<BoreholeDataset>();
			boreholeDatasetList.add(getBoreholesAsSingleDataset());
			// The wrapper list is rebuilt and not stored, so repeated calls return distinct
			// objects.
			return boreholeDatasetList;
		}
		return boreholeDatasets;
	}

	 /**
	  * Only qName is examined, compared ignoring case, and at most one branch of the chain runs
	  * per element.
	  */
	 public void startElement(String uri, String localName, String qName,
	   Attributes attributes) throws SAXException {

		 if (qName.equalsIgnoreCase("boreholedataset")){
			 currentBoreholeDataset = new BoreholeDataset();	 
			 // Boreholes that closed earlier outside any dataset are dropped from this field here.
			 boreholes = new ArrayList<Borehole>();
			 
			 //Try and read the name, source, and type attributes
				for(int i=0;i<attributes.getLength();i++) {
					String attrName = attributes.getLocalName(i);
					String attrValue = attributes.getValue(i);
					if(attrName!=null && attrValue!=null) {
						if(attrName.equalsIgnoreCase("name")) {
							this.currentBoreholeDataset.setName(attrValue);
						} else if(attrName.equalsIgnoreCase("source")) {
							this.currentBoreholeDataset.setSource(attrValue);
						} else if(attrName.equalsIgnoreCase("type")) {
							try {
								int type = Integer.parseInt(attrValue);
								this.currentBoreholeDataset.setType(type);
							} catch (NumberFormatException nfe) {
								System.err.println("Borehole dataset type "+attrValue+" is not a " +
										"number");
							}
						}
					}
				}
			 
				// Read the name, source, and type attributes
				String nameStr = attributes.getValue("name");
				String sourceStr = attributes.getValue("source");
				String typeStr = attributes.getValue("type");
				if(nameStr!=null) {
					this.currentBoreholeDataset.setName(nameStr);
				} 
				if(sourceStr!=null) {
					this.currentBoreholeDataset.setSource(sourceStr);
				}
				if(typeStr!=null) {
					try {
						int type = Integer.parseInt(typeStr);
						this.currentBoreholeDataset.setType(type);
					} catch (NumberFormatException nfe) {
						System.err.println("Borehole dataset type "+typeStr+" is not a " +
								"number");
					}
				}
		} else if (qName.equalsIgnoreCase("ExternalProject")) {
			// An ExternalProject must enclose FileMetadata and TranMetadata, because their end
			// handlers call into currentExternalProject.
			currentExternalProject = new ExternalProject();
		} else if(qName.equalsIgnoreCase("FileMetadata")) {
			epFileMeta = new ArrayList<AGSMetadataRecord>();
		} else if(qName.equalsIgnoreCase("TranMetadata")) {
			epTranMeta = new ArrayList<AGSMetadataRecord>();
		} else if(qName.equalsIgnoreCase("FileMetadataRecord")) {
			// The record joins its list at once and is filled afterwards by nested attribute
			// elements; a record outside a FileMetadata block is filled but kept in no list.
			currentFileMeta = new AGSMetadataRecord();
			if(epFileMeta!=null) {
				epFileMeta.add(currentFileMeta);
			}
		} else if(qName.equalsIgnoreCase("TranMetadataRecord")) {
			currentTranMeta = new AGSMetadataRecord();
			if(epTranMeta!=null) {
				epTranMeta.add(currentTranMeta);
			}
		} else if(qName.equalsIgnoreCase("table")) {
			// Table uuids are recorded only inside a dataset and only when the uuid attribute is
			// present.
			String tableUUID = attributes.getValue("uuid");
			if(tableUUID!=null && currentBoreholeDataset!=null) {
				currentBoreholeDataset.addTableUUID(tableUUID);
			}
		} else if (qName.equalsIgnoreCase("borehole")) {
			currentBorehole = new Borehole();
			
			//if this is an old-style import, we still need/want
			//the goid in the database to match the actual
			//location id
			String tmpIdentifier = attributes.getValue("goid");
			if(tmpIdentifier != null)	{
				if(!tmpIdentifier.equalsIgnoreCase("-1")) {
					System.out.println("Set borehole id based on old-style goid");
					this.currentBorehole.setLocationID(tmpIdentifier.trim());
				}
			}
			
			String nameStr = attributes.getValue("name");
			if (nameStr!=null && nameStr.trim().length()>0) 
				currentBorehole.setName(nameStr);
		} else if (qName.equalsIgnoreCase("boreholelog")) {
			this.readingLog = true;

			String tmpType = attributes.getValue("type");
			// Any type other than INTERVAL_BASED, missing included, gives a pick-based log.
			BoreholeLogType type = BoreholeLogType.PICK_BASED;

			if (tmpType!=null && tmpType.trim().equalsIgnoreCase("INTERVAL_BASED"))
				type = BoreholeLogType.INTERVAL_BASED;
			
			if (type == BoreholeLogType.INTERVAL_BASED) {
				currentLog = new IntervalBasedBoreholeLog();				
			} else {
				currentLog = new PickBasedBoreholeLog();
			}
			// A log outside any borehole is given a null parent.
			currentLog.setParentRecord(currentBorehole);
			for (int i=0;i<attributes.getLength();i++){
				// Names are upper-cased, so any attribute besides TYPE, NAME and GOID is stored
				// under its upper-case form, e.g. depthUnit becomes DEPTHUNIT.
				String tmpAttrName = attributes.getLocalName(i).toUpperCase();
				String tmpAttrValue = attributes.getValue(i);
				if (tmpAttrName.equalsIgnoreCase("TYPE")) {
					//we've done this
				} else if(tmpAttrName.equalsIgnoreCase("NAME")) {
					currentLog.setName(tmpAttrValue);
				} else if(tmpAttrName.equalsIgnoreCase("GOID")) {
					// A GOID that is not an integer leaves the uid at -1.
					Integer iVal = -1;                    
					try {
						iVal = Integer.parseInt(tmpAttrValue);
					} catch (NumberFormatException ex) {
						//do nothing
					}
					currentLog.getGeoObjectIdentifier().setUid(iVal);
                } else {
                    AuxiliaryAttribute auxAttribute =
                        new AuxiliaryAttribute(tmpAttrName,tmpAttrValue);
                    currentLog.getAuxiliaryAttributes().setAuxiliaryAttribute(auxAttribute);
				}
			}
		} else if (qName.equalsIgnoreCase("measurementgroup")) {
			// Each measurementgroup becomes a geotechnical measurement whose code is the type
			// attribute, possibly null; it is attached to the borehole when the group ends.
			inSituTestGroup = new DownholeGeotechnicalMeasurement();	
			inSituTestGroup.setMeasurementCode(attributes.getValue("type"));
			readingInSituTestGroup = true;
		} else if (qName.equalsIgnoreCase("samples")) {			
			// A fresh lab collection per samples block; it stays set after the block ends and is
			// cleared only when the borehole closes.
			labSampleTests = new CoreSampleIntervalTests();
			readingInSitu = false;
			readingSamples = true;
		} else if (qName.equalsIgnoreCase("insitu")) {			
			readingSamples = false;
			readingInSitu = true;
		} else if (qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute")) {
			String nameStr = attributes.getValue("name");
			String valueStr = attributes.getValue("value");

			// A blank or missing name or value drops the attribute element entirely.
			if (nameStr!=null && nameStr.trim().length()>0 &&
					valueStr!=null && valueStr.trim().length()>0) {
				//either a borehole, hole geometry, or a "top" or "base"
				//as part of the boreholemarker element

				AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr,valueStr);
				String tmpAttrName = aAttr.getName();
				aAttr.deduceDataTypeFromValue();

				// Routing takes the innermost open owner: marker before log, because readingLog
				// stays true around markers; log and geometry before the borehole; the borehole
				// before metadata records and the project. E.g. an attribute in a boreholemarker
				// in a boreholelog goes only to the marker.
				if (readingMarker) {
					// Nested attributes named top or base are dropped; marker depths come only
					// from the boreholemarker element's own attributes.
					if (tmpAttrName.equalsIgnoreCase("top")){

					} else if(tmpAttrName.equalsIgnoreCase("base")) {

					} else {

						//this could be anything - a stratigraphical code
						//or elevation for example
						currentMarker.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);	
					}					
				} else if (readingTestResult && currentTestResult!=null) {
					currentTestResult.addAuxiliaryAttribute(aAttr);
				} else if (readingSample && currentSample!=null){
					currentSample.addAuxiliaryAttribute(aAttr);
				} else if (readingLog){ 
					currentLog.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if (readingGeom && currentBorehole!=null) {
					currentBorehole.getGeometry().
					getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if (currentBorehole!=null) {
					currentBorehole.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if(currentTranMeta != null) {
					currentTranMeta.getAttributes().setAuxiliaryAttribute(aAttr);
				} else if(currentFileMeta != null) {
					currentFileMeta.getAttributes().setAuxiliaryAttribute(aAttr);
				} else if (currentExternalProject != null) {
					// Only the PROJ_ names listed set project fields; any other name inside an
					// open project is dropped. PROJ_CLNT builds a dictionary entry from the
					// attribute name, the value and an empty third field.
					if (nameStr.equalsIgnoreCase("PROJ_ID")) {
                        currentExternalProject.setUid(valueStr);
					} else if(nameStr.equalsIgnoreCase("PROJ_NAME")) {
						currentExternalProject.setName(valueStr);
                    } else if(nameStr.equalsIgnoreCase("PROJ_DESC")) {
                        currentExternalProject.setDescription(valueStr);
					} else if(nameStr.equalsIgnoreCase("PROJ_FILE")) {
						currentExternalProject.setSourceFile(new File(valueStr));
                    } else if(nameStr.equalsIgnoreCase("PROJ_LOC")) {
                        currentExternalProject.setLocationAsString(valueStr);
					} else if(nameStr.equalsIgnoreCase("PROJ_CLNT")) {
                        currentExternalProject.setCommercialClient(new CommercialClientDictionaryEntry(nameStr, valueStr, ""));
                    } else if(nameStr.equalsIgnoreCase("PROJ_CONT")) {
                        currentExternalProject.setDrillingContractorName(valueStr);
                    } else if(nameStr.equalsIgnoreCase("PROJ_MEMO")) {
                        currentExternalProject.setComments(valueStr);
                    } else if(nameStr.equalsIgnoreCase("PROJ_ENG")) {
                        currentExternalProject.setEngineeringCompanyName(valueStr);
                    } 
				} else if (currentBoreholeDataset!=null) {
					currentBoreholeDataset.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				}
			}	
		} else if (qName.equalsIgnoreCase("boreholegeom")) {
			readingGeom = true;
		} else if (qName.equalsIgnoreCase("vertex3d") && readingGeom) {
			// A missing or non-numeric coordinate is skipped silently, leaving that axis as the
			// new Vertex3d has it.
			String xStr = attributes.getValue("x");
			String yStr = attributes.getValue("y");
			String zStr = attributes.getValue("z");
			Vertex3d v3d = new Vertex3d();
			if(xStr != null) {
				try {
					double x = Double.parseDouble(xStr);
					v3d.setX(x);
				} catch (NumberFormatException nfe) {
				}
			}
			if(yStr != null) {
				try {
					double y = Double.parseDouble(yStr);
					v3d.setY(y);
				} catch (NumberFormatException nfe) {
				}
			}
			if(zStr != null) {
				try {
					double z = Double.parseDouble(zStr);
					v3d.setZ(z);
				} catch (NumberFormatException nfe) {
				}
			}	
			
			// Vertices are appended in document order and need an open borehole.
			currentBorehole.getGeometry().addVertex(v3d);
		} else if (qName.equalsIgnoreCase("boreholemarker")) {
			this.readingMarker = true;
			String tmpTop = attributes.getValue("top");
			String tmpBase = attributes.getValue("base");

			// -1 marks a depth that is missing or unparsable; a parse failure prints a stack trace
			// and parsing carries on.
			double top = -1;
			double base = -1;

			if (tmpTop!=null) {
				try {
					top = Double.parseDouble(tmpTop);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (tmpBase!=null) {
				try {
					base = Double.parseDouble(tmpBase);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// With no log open, no marker object is built for this element.
			if(currentLog!=null) {				
				// An interval-based log makes an interval. Otherwise the marker is a pick whose
				// depth is taken from "base".
				if (currentLog instanceof IntervalBasedBoreholeLog) {
					//interval-based marker
					currentMarker = new BoreholeInterval();		
					((BoreholeInterval)currentMarker).setTop(top);
					((BoreholeInterval)currentMarker).setBase(base);
				} else {
					//just a pick
					currentMarker = new BoreholePick();	
					((BoreholePick)currentMarker).setDepth(base);									
				}

				//handle the GOID if we have one
				String markerId = attributes.getValue("goid");
				// The uid is -1 when goid is absent, blank or not a long.
				long tmpIdentifierLong = -1;
				if(markerId!=null && markerId.trim().length()>0) {
					try {
						tmpIdentifierLong = Long.parseLong(markerId);
					} catch (NumberFormatException nfe) {
						System.err.println(markerId+" cannot be converted to a number");
					}
				}
				currentMarker.getGeoObjectIdentifier().setUid(tmpIdentifierLong);
			}

		} else if (qName.equalsIgnoreCase("sample")) {
			
			//ignore sample elements if we are not in the samples or insitu block
			if(this.readingSamples || this.readingInSituTestGroup) {
				// Parses top and base the same way as boreholemarker, with -1 for missing or bad
				// values.
				this.readingSample = true;
				String tmpTop = attributes.getValue("top");
				String tmpBase = attributes.getValue("base");
	
				double top = -1;
				double base = -1;
	
				if (tmpTop!=null) {
					try {
						top = Double.parseDouble(tmpTop);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (tmpBase!=null) {
					try {
						base = Double.parseDouble(tmpBase);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
	
				// The kind follows whether top is present, not a log type: top="1.0" base="1.5"
				// gives an interval, base="1.5" alone a pick at 1.5, and an unparsable top still
				// gives an interval with top -1.
				if (tmpTop!=null) {
					//interval-based marker
					BoreholeInterval markerTMP = new BoreholeInterval();
					markerTMP.setTop(top);
					markerTMP.setBase(base);
					currentSample = markerTMP;
				} else {
					//just a pick
					BoreholePick markerTMP = new BoreholePick();
					markerTMP.setDepth(base); 
					currentSample = markerTMP;
				}	
				
				//if this a test reading, we can populate it now
				//otherwise, any children should do it
				if(this.readingInSituTestGroup) {
					//we need to add this first in case it doesn't have a test group
					//we can then create one later. The assumption here is that there is
					//only ever one for now...
					
					//we need this to be true otherwise the data model will 
					//treat this as matched lab stuff
					currentSample.setInSituTestExplicit(true);
					currentInSituTestReadingsHolder = new InSituMarkerReadingCollection();
					currentSample.setTestReadings(currentInSituTestReadingsHolder);										
				} else {
					// A lab sample gets its readings holder only when a testgroup appears inside
					// it.
					currentSample.setAsSample(true);
				}
			}
		} else if (qName.equalsIgnoreCase("testgroup") ) {
			// Test groups count only inside an accepted sample and need a non-blank name.
			if (this.readingSample && currentSample!=null) {
				String testGroupName = attributes.getValue("name");
				if (testGroupName!=null && testGroupName.trim().length()>0) {
					if(!currentSample.hasSampleTests()) {
						Sample sample = new Sample();
						currentSample.setTestReadings(sample);
					}
					// The group is recorded only when the sample's readings are a Sample;
					// otherwise readingTestGroup stays false and a lab test result in it is never
					// created.
					TestReadings tr = currentSample.getTestReadings();
					if(tr instanceof Sample) {
						Sample samp = (Sample) tr;
						TestReading testGroup = new TestReading();
						testGroup.setTestName(testGroupName);
						samp.addLabTest(testGroup);
						this.readingTestGroup = true;
						this.currentTestGroup = testGroup;
					}					
				}
			}
		} else if(qName.equalsIgnoreCase("testresult")) {
			// Results are collected only inside a lab test group or a measurement group.
			if(this.readingTestGroup || this.readingInSituTestGroup) {
				this.readingTestResult = true;
				this.currentTestResult = new TestResult();
			}
		}
	 }

	 /**
	  * Closes what startElement opened; the dataset and borehole branches return early, and the
	  * rest form one else-if chain.
	  */
	 public void endElement(String uri, String localName, String qName)
	   throws SAXException {
		 if (qName.equalsIgnoreCase("boreholedataset")) {				
			 if(boreholeDatasets == null) {
				 boreholeDatasets = new ArrayList<BoreholeDataset>();
			 }
			 currentBoreholeDataset.setBoreholes(boreholes);
			 // When a dataset with boreholes has this fixed UUID, each borehole's location ID is
			 // replaced by its 1-based position, e.g. three boreholes become "1", "2" and "3".
			 if(currentBoreholeDataset.hasBoreholes() && 
					 currentBoreholeDataset.getUUID().equalsIgnoreCase("e59e5c62-119d-4e4a-bc9d-cbafc3e90bf2")) {
					int i = 1;
				 for(Borehole b : currentBoreholeDataset.getBoreholes()){
					 b.setLocationID(i + "");
					 i++;
				 }
			 }
			 this.boreholeDatasets.add(currentBoreholeDataset);
			 //hook up the boreholes to any external projects
			 //we've got
			 if(externalProjects != null) {
				 // Each project still without a borehole collection is linked to this dataset, so
				 // later datasets do not replace that link.
				 for(ExternalProject externalProject : externalProjects) {
					 if(externalProject.getBoreholeCollection()==null) {
						 externalProject.setBoreholeCollection(currentBoreholeDataset);
					 }
				 }
			 }

			 currentBoreholeDataset = null;
			 boreholes = null;
			 return;
		 }
		 if (qName.equalsIgnoreCase("ExternalProject")) {
			 // The project is registered with ProjectManager before it joins this handler's list.
			 ProjectManager.addProject(currentExternalProject);
			 if(this.externalProjects == null) {
				 this.externalProjects = new ArrayList<ExternalProject>();
			 }
			 this.externalProjects.add(currentExternalProject);
			 currentExternalProject = null;
		 } else if(qName.equalsIgnoreCase("FileMetadata")) {
			 // Requires an open ExternalProject; the metadata list is handed over and the field
			 // reset for the next block.
			 this.currentExternalProject.setAGSFileMetadata(epFileMeta);
			 epFileMeta = null;
		 } else if(qName.equalsIgnoreCase("TranMetadata")) {
			 this.currentExternalProject.setAGSTranMetadata(epTranMeta);
			 epTranMeta = null;
		 } else if(qName.equalsIgnoreCase("FileMetadataRecord")) {			 
			 currentFileMeta = null;
		 } else if(qName.equalsIgnoreCase("TranMetadataRecord")) {			 
			 currentTranMeta = null;
		 } else if (qName.equalsIgnoreCase("borehole")) {

			 //now add all the test readings to their relevant samples
			 //if present
			 if (labSampleTests!=null) {
				 // The samples end handler already attached these tests but left the field set;
				 // clearing it here keeps them from reaching the next borehole.
				 currentBorehole.setCoreSampleIntervalTests(labSampleTests);
				 labSampleTests = null;
			 }

			 // Boreholes outside any dataset go to a list created on demand.
			 if (boreholes==null)
				 boreholes = new ArrayList<Borehole>();
			 boreholes.add(currentBorehole);
			 currentBorehole = null;
			 return;
		 } else if (qName.equalsIgnoreCase("boreholelog")) {
			 if (currentBorehole!=null) {
				 // A log that closes with no open borehole is not stored anywhere.
				 currentBorehole.addLog(currentLog);
			 }
			 this.readingLog = false;
		 } else if (qName.equalsIgnoreCase("boreholegeom")) {
			 this.readingGeom = false;
		 } else if (qName.equalsIgnoreCase("boreholemarker")) {
			 if (currentLog!=null) {
				 // The marker's concrete type was chosen at boreholemarker start. That choice used
				 // the log type, so the cast matches the log.
				 if (currentLog instanceof IntervalBasedBoreholeLog) 
					 ((IntervalBasedBoreholeLog)currentLog).addMarker(
							 (BoreholeInterval)currentMarker);
				 else if (currentLog!=null) 
					 ((PickBasedBoreholeLog)currentLog).addMarker((BoreholePick)currentMarker);
			 }
			 // Reset so later attribute elements route to the log or borehole again.
			 this.readingMarker = false;
			 currentMarker = null;
		 } else if (qName.equalsIgnoreCase("sample")) {	
			 // Outside a measurement group the sample goes to the lab collection, if one exists.
			 // Otherwise the sample goes to the open measurement group.
			 if (this.labSampleTests!=null && !this.readingInSituTestGroup && this.readingSample 
					 && currentSample!=null) {
				 this.labSampleTests.addMarker(currentSample);				 
			 } else if (this.inSituTestGroup!=null && this.readingSample
					 && currentSample!=null) {
				 this.inSituTestGroup.addMarker(currentSample);
			 }
			 // Reset whichever branch ran, so a sample ignored at start leaves no state behind.
			 this.readingSample = false;
			 currentSample = null;
		 } else if (qName.equalsIgnoreCase("insitu")) {		
			 this.readingInSitu = false;
		 } else if (qName.equalsIgnoreCase("measurementgroup")) {		
			 if (this.inSituTestGroup!=null) {
				 // Needs an open borehole; the group and its flag are reset so later samples go
				 // back to lab routing.
				 currentBorehole.addInSituMeasurement(this.inSituTestGroup);
			 }
			 inSituTestGroup = null;
			 readingInSituTestGroup = false;
		 } else if (qName.equalsIgnoreCase("samples")) {	
			 //check if we need to add any lab sample tests to the borehole
			 if(labSampleTests!=null) {
				 // The field stays set, so the borehole end handler attaches the same collection
				 // again and then clears it.
				 currentBorehole.setCoreSampleIntervalTests(labSampleTests);
			 }
			 this.readingSamples = false;
		 } else if(qName.equalsIgnoreCase("testgroup")) {
			 readingTestGroup = false;
			 // Cleared so results after the group ends are not added to it.
			 currentTestGroup = null;
		 } else if(qName.equalsIgnoreCase("testresult")) {		
			 //make sure the we've been defined and also that we aren't
			 //an in situ reading (which are handled separately)
			 if(currentTestResult!=null && currentTestGroup!=null && !readingInSituTestGroup) {
				 currentTestGroup.addTestResult(currentTestResult);
			 } else if(currentTestResult!=null && readingInSituTestGroup && readingSample
					 && inSituTestGroup!=null) {
				 //we have a single in-situ test
				 TestReadings testReadings = currentSample.getTestReadings();
				 InSituMarkerReadingCollection ismrc = (InSituMarkerReadingCollection)testReadings;
				 TestReading reading = null;
				 if(ismrc.hasTest()) {
					 //append to existing entry
					 reading = ismrc.getTestReading();
				 } else {
					 reading = new TestReading();
					 ismrc.setTestReading(reading);
				 }
				 reading.addTestResult(currentTestResult);				 
			 }
			 readingTestResult = false;
			 // Reset after every testresult, so attributes stop routing to a finished result.
			 currentTestResult = null;
		 }
	 }
}
