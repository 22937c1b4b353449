package uk.ac.draviren.squirrel.api.datamanipulation;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.porcupine.FieldMapping;

/**
 * Class providing a range of utility functions, mostly but not exclusively to support the 
 * Squirrel Browser GUI. all methods in this class are static.
 *
 */
public class BoreholeUtilities {

  /**
   * Folder codes compared in getReadingMarkers.
   */
  public static final int INTERVALLOG = 0;
  public static final int INSITU = 2;
  public static final int SAMPLE = 3; 
  
  static class InSituMeasurementTypeCompare implements Comparator<DownholeInSituMeasurement> {

		@Override
		public int compare(DownholeInSituMeasurement dism1, DownholeInSituMeasurement dism2)
		{
			// A null measurement code sorts as an empty string, so those measurements come first.
			return ((dism1.getMeasurementCode()==null)?"":dism1.getMeasurementCode()).compareTo((dism2.getMeasurementCode()==null)?"":dism2.getMeasurementCode());
		} 	  
  }
  
  /**
   * Take an unsorted set of DownholeInSituMeasurements and return an alphabetised list of them
   * based on the measurement code.
   * @param dismSet A set of downhole in-situ measurements.
   * @return An alpha-sorted version of dismSet.
   */
  public static List<DownholeInSituMeasurement> sortDISMs(Set<DownholeInSituMeasurement> dismSet)
  {
    // The sort works on a new list; the given set is left as it was.
    List<DownholeInSituMeasurement> returnDISMList = new ArrayList<DownholeInSituMeasurement>();
    returnDISMList.addAll(dismSet);
    
    InSituMeasurementTypeCompare dismCompare = new InSituMeasurementTypeCompare();
    Collections.sort(returnDISMList, dismCompare);
    return returnDISMList;
  }
  
  /**
   * Get the minimum and maximum values of an attribute name (usually as part of a marker on a log,
   * but maybe at some other level)
   * @param log The borehole log to interrogate (although this method doesn't actually look at the
   * location ID)
   * @param attributeName The name of the attribute to interrogate
   * @return A two element array of doubles, with element 0 being the minimum and element 1 being
   * the maximum
   */
  public static double[] getMinMaxAttributeValue(BoreholeLog log, String attributeName)
  {
    // {-1, -1} is returned when no marker carries a floating-point value for the attribute.
    // Callers cannot tell this apart from a real range of -1 to -1.
    double [] vals = new double[]{-1, -1};
    double runningMin = Double.MAX_VALUE;
    double runningMax = -Double.MAX_VALUE;
    
    if (log != null)
    {
      if (log.hasMarkers())
      {
        Iterator<? extends BoreholeMarker> i = log.getMarkers().iterator();
        
        BoreholeMarker bm = null;
        AuxiliaryAttribute aa = null;
        
        while (i.hasNext())
        {
          bm = (BoreholeMarker)i.next();
          aa = bm.getAuxiliaryAttributes().getAuxiliaryAttribute(attributeName);
          
          if ((aa != null) && (aa.isFloatingPointValueAttribute()))
          {
            double d = aa.getValueAsFloat();
            runningMin = Math.min(runningMin, d);
            runningMax = Math.max(runningMax, d);
          }
        }
      }
    }
    
    if ((runningMin < Double.MAX_VALUE) && (runningMax > -Double.MAX_VALUE) )
    {
      vals[0] = runningMin;
      vals[1] = runningMax;
    }
    
    return vals;
  }
  
  /**
   * If a borehole doesn't have a collar height, get one from a grid layer. Note that boreholes
   * which already have a collar height will not be altered unless overWriteExistingValues is set.
   * @param boreholes Collection of Borehole objects
   * @param grid Grid2d object (DEM...)
   * @param overWriteExistingValues Ignore any existing Z values and overwrite.
   * @return The boreholes which had no collar height before population
   */
  public static List<Borehole> populateCollarHeightsFromGridLayer(List<Borehole> boreholes, Grid2DDataObject grid, boolean overWriteExistingValues)
  {
    List<Borehole> boreholesWithMissingCollarHeights = new ArrayList<Borehole>();
    
    // Collect the boreholes without a collar height.
    for (Borehole bh : boreholes)
    {
      if (!bh.hasCollarHeight())
      {
        boreholesWithMissingCollarHeights.add(bh);
      }
    }    
    
    // The return value is the list of boreholes lacking a height before population, even when
    // overWriteExistingValues fills every borehole.
    List<Borehole> boreholesToPopulate = boreholesWithMissingCollarHeights; // Default is to just do the ones that need it.
    
    if (overWriteExistingValues)
    {
      boreholesToPopulate = boreholes; // Do the lot
    }
        
    List<PointXY> queryList = new ArrayList<PointXY>();
    
    queryList.addAll(boreholesToPopulate);
    
    List<Double> elevations = grid.getElevationsAt(queryList);

    int i=0;
    
    // Elevations are paired with boreholes by position. The grid must return one value per query
    // point, in query order.
    for (Borehole bh : boreholesToPopulate)
    {
      bh.setZ(elevations.get(i));
      i++;
    }
    
    return boreholesWithMissingCollarHeights;
  }
    
  
  /**
   * Get the elevation from a grid layer
   * @param boreholes Some boreholes
   * @param grid A grid layer
   * @return the boreholes keyed with their x/y positions and elevation from the grid layer
   */
  public static HashMap<PointXY, Double> getElevationsFromGridLayer(List<Borehole> boreholes, Grid2DDataObject grid)
  {
    if ((boreholes == null) || (grid == null))
    {
      return null;
    }

    HashMap<PointXY, Double> results = new HashMap<PointXY, Double>();
    
    List<PointXY> queryList = new ArrayList<PointXY>();
    
    queryList.addAll(boreholes);
    
    List<Double> elevations = grid.getElevationsAt(queryList);

    int i=0;
    
    for (Borehole bh : boreholes)
    {
      // Boreholes act as the PointXY keys; the value at each index belongs to the borehole at that
      // index.
      results.put(bh, elevations.get(i));
      i++;
    }
    
    return results;
  }
  
  /**
   * Copies a marker attribute's value to another name on every pick and interval marker. An
   * existing destination is overwritten, and the source is optionally removed afterwards. Markers
   * of other log types are skipped. The same list is returned, changed in place.
   */
  public static List<Borehole> copyAttribute(List<Borehole> boreholes, String sourceAttributeName, String destinationAttributeName, boolean discardSourceAfterCopy)
  {
    if ((boreholes == null) || (boreholes.size() == 0) || (sourceAttributeName == null) || (destinationAttributeName == null))
    {
      return boreholes;
    }
    
    // Copy it!
    Iterator<Borehole> bi = boreholes.iterator();
    
    Borehole b;
    
    while (bi.hasNext())
    {
      b = bi.next();
      
      if (b.hasLogs())
      {
        // Have some logs to go through
        Iterator<BoreholeLog> li = b.getLogs().iterator();
        
        BoreholeLog log = null;
        PickBasedBoreholeLog pbbl = null;
        IntervalBasedBoreholeLog ibbl = null;
        
        while (li.hasNext())
        {
          log = li.next();
          
          if (log instanceof PickBasedBoreholeLog)
          {
            pbbl = (PickBasedBoreholeLog)log;
            
            if (pbbl.getMarkers() != null)
            {
              // Have some pick markers
              Iterator<BoreholePick> mi = pbbl.getMarkers().iterator();
              
              BoreholePick marker = null;
              
              while (mi.hasNext())
              {
                marker = mi.next();
                
                AuxiliaryAttribute aaSource = marker.getAuxiliaryAttributes().getAuxiliaryAttribute(sourceAttributeName);
                
                if (aaSource != null)
                {
                  // Found the source attribute, otherwise we'd be moving on to the next marker
                  AuxiliaryAttribute aaDest = marker.getAuxiliaryAttributes().getAuxiliaryAttribute(destinationAttributeName);
                  
                  if (aaDest == null)
                  {
                    // Nothing exists at the destination yet, so copy
                    aaDest = new AuxiliaryAttribute(destinationAttributeName, aaSource.getValue());
                    marker.getAuxiliaryAttributes().setAuxiliaryAttribute(aaDest);
                  }
                  else
                  {
                    // Destination exists, so overwrite
                    aaDest.setValue(aaSource.getValue());
                  }
                  
                  // Removal happens after the copy, so the value survives under the destination
                  // name.
                  if (discardSourceAfterCopy)
                  {
                    marker.getAuxiliaryAttributes().removeAuxiliaryAttribute(sourceAttributeName);
                  }                  
                }
              }              
            }
          }
          else if (log instanceof IntervalBasedBoreholeLog)
          {
            ibbl = (IntervalBasedBoreholeLog)log;
            
            if (ibbl.getMarkers() != null)
            {
              Iterator<BoreholeInterval> mi = ibbl.getMarkers().iterator();
              
              BoreholeInterval marker = null;
              
              while (mi.hasNext())
              {
                marker = mi.next();
                
                AuxiliaryAttribute aaSource = marker.getAuxiliaryAttributes().getAuxiliaryAttribute(sourceAttributeName);
                
                if (aaSource != null)
                {
                  // Found the source attribute, otherwise we'd be moving on to the next marker
                  AuxiliaryAttribute aaDest = marker.getAuxiliaryAttributes().getAuxiliaryAttribute(destinationAttributeName);
                  
                  if (aaDest == null)
                  {
                    // Nothing exists at the destination yet, so copy
                    aaDest = new AuxiliaryAttribute(destinationAttributeName, aaSource.getValue());
                    marker.getAuxiliaryAttributes().setAuxiliaryAttribute(aaDest);
                  }
                  else
                  {
                    // Destination exists, so overwrite
                    aaDest.setValue(aaSource.getValue());
                  }
                  
                  if (discardSourceAfterCopy)
                  {
                    marker.getAuxiliaryAttributes().removeAuxiliaryAttribute(sourceAttributeName);
                  }
                }
                
              }
            }
          }
        }
      }
    }
    
    return boreholes;
  }
  
  /**
   * Get the names of the marker attributes across all logs of the boreholes
   * @param boreholes List of Borehole objects
   * @return Sorted set of attribute names; null if the list is null or empty
   */
  public static Set<String> getMarkerNames(List<Borehole> boreholes)
  {
    // A null or empty list gives null, but a list whose boreholes have no markers gives an empty
    // set.
    if ((boreholes == null) || (boreholes.size() == 0))
    {
      return null;
    }
    
    Set<String> names = new TreeSet<String>();
    
    Iterator<Borehole> bi = boreholes.iterator();
    
    Borehole b;
    
    while (bi.hasNext())
    {
      b = bi.next();
      
      if (b.hasLogs())
      {
        // Have some logs to go through
        Iterator<BoreholeLog> li = b.getLogs().iterator();
        
        BoreholeLog log = null;
        
        while (li.hasNext())
        {
          log = li.next();          
          names.addAll(getMarkerNames(log));
        }
      }
    }
    
    return names;
  }
  
  public static Set<String> getMarkerNames(BoreholeLog log)
  {
    if (log == null)
    {
      return null;
    }
    
    Set<String> names = new TreeSet<String>();
    IntervalBasedBoreholeLog castLog = null;
    
    if (log instanceof IntervalBasedBoreholeLog)
    {
      castLog = (IntervalBasedBoreholeLog)log;
      
      for (BoreholeInterval marker: castLog.getMarkers())
      {
        for (String key: marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet())
        {
          names.add(key);
        }
      }
      
      return names;
    }
    else if (log instanceof PickBasedBoreholeLog)
    {
      PickBasedBoreholeLog castLog2 = (PickBasedBoreholeLog)log;
      
      for (BoreholePick marker: castLog2.getMarkers())
      {
        for (String key: marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet())
        {
          names.add(key);
        }
      }
      
      return names;
    }
    else
    {
      return names;
    }    
  }
  
  
  /**
   * Say you have a list of BoreholeMarker objects, such as the list returned by getLogMarkersByName() in the Borehole class.
   * This method loops over each one and gets each auxilliary attribute key name to get a single set of String values.
   * @param theMarkers List of BoreholeMarker objects
   * @return Single set of String attributes
   */
  public static Set<String> getMarkerNamesFromList(List<BoreholeMarker> theMarkers)
  {
    // theMarkers must not be null. The names come back sorted, because this is a TreeSet.
    Set<String> names = new TreeSet<String>();
    
    for (BoreholeMarker marker: theMarkers)
    {
      for (String key: marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet())
      {
        names.add(key);
      }
    }
    
    return names;    
  }
  
  /**
   * Take two collections of boreholes and merges them according to their universal identifiers.
   * @param list1 A list of boreholes
   * @param list2 A list of boreholes - these poss. have same universal id's as before
   * @return A single cleaned up list containing merged versions of the boreholes.
   */
  public static List<Borehole> mergeBoreholeCollectionsBasedOnUniversalId(List<Borehole> list1, List<Borehole> list2)
  {
    List<Borehole> boreholeList = new ArrayList<Borehole>();
    
    Iterator<Borehole> bh2Iterator = null;
    
    Borehole bh1, bh2;
    bh2 = null;
    
    for (Iterator<Borehole> bh1Iterator=list1.iterator(); bh1Iterator.hasNext();)
    {
      bh1 = bh1Iterator.next();

      bh2Iterator = list2.iterator();
      
      while (bh2Iterator.hasNext())
      {
        bh2 = bh2Iterator.next();
        // Only non-negative universal identifiers merge; negative ones are always kept apart.
        // Identifiers are compared with ==.
        if ((bh2.getUniversalIdentifier() == bh1.getUniversalIdentifier()) && (bh1.getUniversalIdentifier() >= 0))
        {
          // Matches; merge.
          bh1.mergeBoreholes(bh2);
          // Remove from the 2nd List now done.
          bh2Iterator.remove();
        }
      }
      
      // Add the first list
      boreholeList.add(bh1);
    }
    
    // Add the unmatched ones from the 2nd list:
    boreholeList.addAll(list2);
    
    return boreholeList;
  }
  
  /**
   * Get the average downhole value for each test type based on the provided list of coincidentWithGeologyMeasMarkers.
   * @param coincidentWithGeologyMeasMarkers: List of marker downhole measurements that are coincident with the geology
   * @return Map containing the test name and the associated average value
   */
  public static Map<String, Double> getAverageMeasurementValuesDownhole(List<? extends BoreholeMarker> coincidentWithGeologyMeasMarkers)
  {
    Map<String, List<Double>> averageMeasurementValueMap = new HashMap<String, List<Double>>();

    //For each markers info
    AuxiliaryAttributes aas;
    if (coincidentWithGeologyMeasMarkers == null)
    {
      return new HashMap<String, Double>();
    }
    for (BoreholeMarker marker : coincidentWithGeologyMeasMarkers)
    {
      if (marker.getMarkerReadingCollection() != null)
      {
        //Get the test readings
        List<TestReading> testReadings = marker.getMarkerReadingCollection().getTestReadings();

        //For each test reading get all of the test results
        for (TestReading reading : testReadings)
        {
          String groupTest = reading.getTestName();
          //For each test reading get the test result
          for (TestResult result : reading.getTestResults())
          {
            //Check the test type hasnt been entered in the map yet
            if(!averageMeasurementValueMap.containsKey(groupTest))
            {
              //It hasnt so add it
              averageMeasurementValueMap.put(groupTest, new ArrayList<Double>());
            }
            //Get the attributable aas
            aas = result.getResultAttribution();
            //For each aa retrieve it and add the float value to its collecton.
            for (AuxiliaryAttribute aa : aas.getAuxiliaryAttributes().values())
            {
              if(aa.getValueAsFloat()!=null)
              {
                averageMeasurementValueMap.get(groupTest).add(aa.getValueAsFloat());
              }              
            }
          }
        }
      }
    }
    //Calculate the average from the aa set
    Map<String, Double> returnMap = new HashMap<String, Double>();
    double cumulative = 0;
    double average = 0;
    int count = 0;
    for(String measurementType : averageMeasurementValueMap.keySet())
    {
      cumulative = 0;
      count = 0;
      average = 0;
      for (Double val : averageMeasurementValueMap.get(measurementType))
      {
        cumulative += val;
        count++;
      }
      if (count > 0)
      {
        // Plain mean of every value pooled under a test name, across all results and attributes.
        // For example 2, 4 and 9 give 5.0. A test with no numeric values gets 0 rather than being
        // left out.
        average = cumulative / count;
      }
      returnMap.put(measurementType, average);
    }
    return returnMap;
  }

  /**
   * So we have a list of needles, let's get list of XY values by iterating through the downhole measurements
   * What happens if xMeasurement = yMeasurement?
   * @param coincidentWithGeologyMeasMarkers List of tests that coincide with a geological unit
   * @param chosenMeasurementX X axis test
   * @param chosenMeasurementY Y axis test
   * @param xyPoints list to which the XY pairs are added
   * @return xyPoints with the coincident XY pairs added
   */
  public static List<Point2D.Double> getCoincidentMeasurementPairsFromMarkers(List<? extends BoreholeMarker> coincidentWithGeologyMeasMarkers,
                                                                              String chosenMeasurementX,
                                                                              String chosenMeasurementY,
                                                                              List<Point2D.Double> xyPoints)
  {
    //OK so we have a list of tests that align with geology
    //Now retrieve all the test results for X and Y from within this list (both ways)
    List<BoreholeMarker> xMarkers = new ArrayList<BoreholeMarker>();
    List<BoreholeMarker> yMarkers = new ArrayList<BoreholeMarker>();
    String measurementTypeCode;
    String chosenMeasurementXUpperCase = chosenMeasurementX.toUpperCase();
    String chosenMeasurementYUpperCase = chosenMeasurementY.toUpperCase();

    for (BoreholeMarker marker : coincidentWithGeologyMeasMarkers)
    {
      TestReadings testReadings = marker.getTestReadings();
      for (TestReading reading : testReadings.getTestReadings())
      {
        for (TestResult result : reading.getTestResults())
        {
          measurementTypeCode = result.getTestName();
          // Result test names must already be upper case; they are compared exactly against the
          // upper-cased choices.
          if (measurementTypeCode.equals(chosenMeasurementXUpperCase))
          {
            // A marker is added once per matching result, so repeats here produce repeated pairs
            // below.
            xMarkers.add(marker);
          }
          else if (measurementTypeCode.equals(chosenMeasurementYUpperCase))
          {
            yMarkers.add(marker);
          }
        }
      }
    }

    if (xMarkers.isEmpty() || yMarkers.isEmpty())
    {
      return xyPoints;
    }

    for (BoreholeMarker xMarker : xMarkers)
    {
      for (BoreholeMarker yMarker : yMarkers)
      {
        //Look for the coincident values
        if (xMarker.equals(yMarker) || xMarker.isCoincident(yMarker))
        {
          Double xValue = null;
          Double yValue = null;
          // The X value is read from the X marker's results and the Y value from the Y marker's.
          // Later parseable results overwrite earlier ones, and unparseable text is skipped,
          // leaving the earlier value in place.
          TestReadings testReadings2 = xMarker.getTestReadings();
          for (TestReading reading : testReadings2.getTestReadings())
          {
            for (TestResult result : reading.getTestResults())
            {
              AuxiliaryAttribute aa1 = result.getAuxiliaryAttributes().getAuxiliaryAttribute(chosenMeasurementXUpperCase);
              String resultStr1 = (aa1 == null) ? null : aa1.getValue();
              if (resultStr1!=null)
              {
                try{xValue = Double.valueOf(resultStr1);}
                catch(NumberFormatException e){}
              }
            }
          }
          for (TestReading reading : yMarker.getTestReadings().getTestReadings())
          {
            for (TestResult result : reading.getTestResults())
            {
              AuxiliaryAttribute aa2 = result.getAuxiliaryAttributes().getAuxiliaryAttribute(chosenMeasurementYUpperCase);
              String resultStr2 = (aa2 == null) ? null : aa2.getValue();
              if (resultStr2!=null)
              {
                try{yValue = Double.valueOf(resultStr2);}
                catch(NumberFormatException e){}
              }
            }
          }

          //Check we have a X and a Y value
          if (xValue != null && yValue != null)
          {
            // xyPoints is the caller's list; pairs are appended to it and the same list is
            // returned.
            xyPoints.add(new Point2D.Double(xValue, yValue));
          }
        }
      }
    }

    return xyPoints;
  }

  /**
   * Given the marker and the BoreholePick (OK not proper term here but you get the gist)
   * Return a list of measurement values for the selected type
   * @param coincidentWithGeologyMeasMarkers
   * @param chosenMeasurement
   * @param valuesList
   * @return
   */
  public static List<Double> getCoincidentMeasurementValuesFromMarkers(List<? extends BoreholeMarker> coincidentWithGeologyMeasMarkers,
                                                                       String chosenMeasurement,
                                                                       List<Double> valuesList)
  {
    List<TestReading> testReadingList2;
    TestReadings readings;
    Map<String, Double> resultsMap;
    String chosenMeasurementUpperCase = chosenMeasurement.toUpperCase();
    Double valueAsFloat = null;
    for (BoreholeMarker marker : coincidentWithGeologyMeasMarkers)
    {
      readings = marker.getTestReadings();
      if (readings != null)
      {
        testReadingList2 = readings.getTestReadings();
        resultsMap=null;
        for (TestReading testReading2 : testReadingList2)
        {
          resultsMap = testReading2.getResultAverages();
          for (String aaDescription : resultsMap.keySet())
          {
            // Measurement names match case-insensitively. Each reading holding the name adds one
            // value, and values are appended to the caller's list.
            if (aaDescription.toUpperCase().equals(chosenMeasurementUpperCase))
            {
              valueAsFloat = resultsMap.get(aaDescription);
              if (valueAsFloat!=null)
              {
                valuesList.add(valueAsFloat);
              }
            }
          }
        }
      }
    }
    return valuesList;
  }

  /**
   * Loop through a list of coresticks that match with a selected depth (this list can contain multiple coresticks
   * that are coincident) and get the downhole test values based on the match in depths and add to a map.
   * @param markerHorizonList List of coresticks
   * @param requiredDepth depth where they match
   * @return Map retuned with downhole test values at a certain depth
   */
  public static Map<String, Double> getMeasurementValuesDownholeAtDepth(List<? extends BoreholeMarker> markerHorizonList,
                                                                        double requiredDepth
                                                                               )
  {
    Map<String, Double> measurementValueMap = new HashMap<String, Double>();

    List<TestReading> testReadingList;
    BoreholeMarker otherMarker = null;
    TestReadings readings;
    Map<String, Double> resultsMap;
    Double theValue = null;

    for (BoreholeMarker marker : markerHorizonList)
    {
      //Check if the depth of this marker matches the selected depth with the downhole test results
      otherMarker = new BoreholePick();
      otherMarker.setDepth(requiredDepth);
      if (marker.isCoincident(otherMarker))
      {
        //Extract the value
        readings = marker.getTestReadings();
        if (readings != null)
        {
          testReadingList = readings.getTestReadings();
          resultsMap=null;
          for (TestReading testReading : testReadingList)
          {
            resultsMap = testReading.getResultAverages();
            for (String aaDescription : resultsMap.keySet())
            {
              theValue = resultsMap.get(aaDescription).doubleValue();
              // When several coincident markers carry the same measurement, the last one iterated
              // wins.
              measurementValueMap.put(aaDescription, theValue);
            }
          }
        }
      }
    }

    return measurementValueMap;
  }

  public static List<BoreholeMarker> getMarkersInSetWithMeasurement(Map<Borehole, List<BoreholeMarker>> markersMap,
                                                                    String measurementTypeString
                                                                           )
  {
    List<BoreholeMarker> overallMarkersList = new ArrayList<BoreholeMarker>();

    for (Borehole borehole : markersMap.keySet())
    {
      List<BoreholeMarker> markerList = markersMap.get(borehole);

      for (BoreholeMarker marker : markerList)
      {
        List<TestReading> testReadingList;
        TestReadings readings;
        Map<String, Double> resultsMap;
        //Extract the value
        readings = marker.getTestReadings();
        if (readings != null)
        {
          testReadingList = readings.getTestReadings();
          resultsMap=null;
          for (TestReading testReading : testReadingList)
          {
            resultsMap = testReading.getResultAverages();
            //For each test in this reading check if it is the one we are looking for
            for (String typeString : resultsMap.keySet())
            {
              if (typeString.toUpperCase().equals(measurementTypeString.toUpperCase()))
              {
                overallMarkersList.add(marker);
                // The break only leaves the key loop. A marker with the measurement in several
                // readings is added once per reading, so the list can hold duplicates.
                break;
              }
            }
          }
        }
      }
    }

    return overallMarkersList;
  }


  /**
   * Return a list of unique Lithology values found in the markers of BoreholeLog 
   * objects in the supplied list of Borehole objects. Keyword is LITHOLOGY, which
   * should be in the AuxiliaryAttributes for a marker as a Flexi-Parameter.
   * @param boreholes List of Borehole objects
   * @return List of Strings with LITHOLOGY values
   */
  public static List<String> getUniqueLithologyValues(List<Borehole> boreholes)
  {
    return getUniqueValuesByAttribute("LITHOLOGY", boreholes);
  }

  /**
   * Return a list of unique Lithostratigraphy values found in the markers of BoreholeLog 
   * objects in the supplied list of Borehole objects. Keyword is LITHOSTRAT, which
   * should be in the AuxiliaryAttributes for a marker as a Flexi-Parameter.
   * @param boreholes List of Borehole objects
   * @return List of Strings with LITHOSTRAT values
   */
  public static List<String> getUniqueLithostratValues(List<Borehole> boreholes)
  {
    return getUniqueValuesByAttribute("LITHOSTRAT", boreholes);
  }

  /**
   * Get unique values for a particular field from a series of Borehole objects. Attribute should be
   * in the AuxiliaryAttributes field for the markers of the BoreholeLog objects for those Boreholes.
   * @param fieldName Name of the attribute to populate, eg LITHOLOGY, LTOPDPTH
   * @param boreholes List of Borehole objects
   * @return List of Strings with unique values of the attribute
   */
  public static List<String> getUniqueValuesByAttribute(String fieldName, List<Borehole> boreholes)
  {
    if (boreholes == null || boreholes.size() == 0)
    {
      return null;
    }

    // Map keys de-duplicate the values. Their order is not kept, and a null attribute value would
    // appear as a null entry.
    HashMap<String,String> vals = new HashMap<String,String>();

    Iterator<Borehole> bi = boreholes.iterator();
    Borehole b = null;

    while (bi.hasNext())
    {
      b = bi.next();

      if (b.hasLogs())
      {
        // Have some logs to go through
        Iterator<BoreholeLog> logi = b.getLogs().iterator();
        BoreholeLog log;

        while (logi.hasNext())
        {
          log = logi.next();

          if (log.getMarkers() != null && log.getMarkers().size() > 0)
          {
            Iterator<? extends BoreholeMarker> markeri = log.getMarkers().iterator();
            BoreholeMarker marker = null;
            AuxiliaryAttribute attr = null;

            while (markeri.hasNext())
            {
              marker = (BoreholeMarker)markeri.next();

              Iterator<String> attri = marker.getAuxiliaryAttributes().getAvailableAttributeNames().iterator();
              String attrName = null;

              while (attri.hasNext())
              {
                attrName = attri.next();

                // The attribute name is matched case-insensitively against fieldName.
                if (attrName.equalsIgnoreCase(fieldName))
                {
                  attr = marker.getAuxiliaryAttributes().getAuxiliaryAttribute(attrName);
                  vals.put(attr.getValue(), attr.getValue());
                }
              }                                        
            }
          }
        }
      }      
    }

    // Ok, copy the values in out 
    List<String> retVals = new ArrayList<String>();
    retVals.addAll(vals.keySet());

    return retVals;
  }

  public static BoreholeInterval getLowestBase(IntervalBasedBoreholeLog log, String attrName, String attrValue)
  {
    if (log.getMarkers() == null || log.getMarkers().size() == 0)
    {
      return null;
    }

    Iterator<BoreholeInterval> bi = log.getMarkers().iterator();
    BoreholeInterval interval = null;
    AuxiliaryAttribute attr = null;

    BoreholeInterval lowestBase = null;

    while (bi.hasNext())
    {
      interval = bi.next();
      attr = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(attrName);

      // Attribute values are matched case-insensitively.
      if (attr != null && attr.getValue().equalsIgnoreCase(attrValue))
      {
        System.out.println("Found an interval of "+attrValue);

        // Lowest means the greatest base depth. On a tie the first interval found is kept.
        if (lowestBase == null || interval.getBase() > lowestBase.getBase())
        {
          lowestBase = interval;
        }
      }
    }

    return lowestBase;
  }

  /**
   * Given a List of Borehole objects, get a list of the available attributes for the Borehole
   * objects in this collection. Ignores the attributes contained by the Boreholes' logs; that's
   * a list of intervals and would be an enormous list - Use getAvailableLogAttributes(List<Borehole>)
   * for the Flexi-Params instead.
   * @param boreholes List of Borehole objects
   * @return A Set of String attributes. (null if the List of Borehole objects is null)
   */
  public static Set<String> getAvailableBoreholeAttributes(List<Borehole> boreholes)
  {
    if (boreholes == null)
    {
      return null;
    }

    Set<String> attrs = new HashSet<String>();

    Iterator<Borehole> bi = boreholes.iterator();

    Borehole bh = null;

    while (bi.hasNext())
    {
      bh = bi.next();

      attrs.addAll(bh.getAuxiliaryAttributes().getAvailableAttributeNames());
    }

    return attrs;
  }
  


  /**
   * Given a List of Borehole objects, get a list of the available attributes for the BoreholeLog
   * objects in the Borehole collection. These are called Flexi-Parameters in the UI.
   * @param boreholes List of Borehole objects
   * @return A Set of String attributes. (null if the List of Borehole objects is null)
   */
  public static Set<String> getAvailableLogAttributes(List<Borehole> boreholes)
  {
    if (boreholes == null)
    {
      return null;
    }

    // Use this to get the uniques while iterating:
    HashMap<String,String> attrs = new HashMap<String,String>();

    Iterator<Borehole> bi = boreholes.iterator();

    Borehole bh = null;
    BoreholeLog log = null;
    Iterator<BoreholeLog> bli = null;


    String attrName = null;

    while (bi.hasNext())
    {
      bh = bi.next();

      if (bh.hasLogs())
      {
        bli = bh.getLogs().iterator();

        while (bli.hasNext())
        {
          log = bli.next();

          if (log.getAuxiliaryAttributes().getAuxiliaryAttributes() != null)
          {
            Iterator<String> li = log.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet().iterator();

            while (li.hasNext())
            {
              attrName = li.next();
              attrs.put(attrName, attrName);
            }
          }
        }
      }
    }

    // The names are returned in no particular order.
    return attrs.keySet();    
  }

  /**
   * Given a List of Borehole objects, get a list of the available attributes for the markers in
   * the BoreholeLog objects in the Borehole collection. These are called Flexi-Parameters in the UI.
   * @param boreholes List of Borehole objects
   * @return A Set of String attributes. (null if the List of Borehole objects is null)
   */
  public static Set<String> getAvailableMarkerAttributes(List<Borehole> boreholes)
  {
    if (boreholes == null)
    {
      return null;
    }

    // Use this to get the uniques while iterating:
    HashMap<String,String> attrs = new HashMap<String,String>();

    Iterator<Borehole> bi = boreholes.iterator();

    Borehole bh = null;
    BoreholeLog log = null;
    Iterator<BoreholeLog> bli = null;
    Iterator<? extends BoreholeMarker> mi = null;
    BoreholeMarker marker = null;

    String attrName = null;

    while (bi.hasNext())
    {
      bh = bi.next();

      if (bh.hasLogs())
      {
        bli = bh.getLogs().iterator();

        while (bli.hasNext())
        {
          log = bli.next();

          if (log.getMarkers() != null)
          {
            mi = log.getMarkers().iterator();

            while (mi.hasNext())
            {
              marker = (BoreholeMarker)mi.next();

              if (marker.getAuxiliaryAttributes().getAuxiliaryAttributes() != null && marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet() != null)
              {
                Iterator<String> li = marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet().iterator();

                while (li.hasNext())
                {
                  attrName = li.next();
                  attrs.put(attrName, attrName);
                }
              }
            }
          }
        }
      }
    }

    return attrs.keySet();    
  }


  /**
   * Check list of boreholes ands take the borehole key field of choice and populate it's
   * internal value from an attribute within the AAs. Note if the borehole ID is chosen (key = 'ID')
   * then supply only integers!
   * @param keyField Name of field to populate: X, Y, NAME, ID or COLLAR_HEIGHT
   * @param attr Name of the attribute (flexi-param) to use
   * @param boreholes List of boreholes
   */
  public static void populateKeyFieldFromAttribute(String keyField, String attr, List<Borehole> boreholes)
  {
    if ((keyField == null) || (attr == null) || (boreholes == null))
    {
      return;
    }

    Iterator<Borehole> bi = boreholes.iterator();

    Borehole b = null;

    while (bi.hasNext())
    {
      b = bi.next();

      populateKeyFieldFromAttribute(keyField, attr, b);
    }
  }

  /**
   * Take a Borehole and populate the selected key field with the value specified in the attribute
   * NB this overwrites the key field regardless; assume the user knows what they are doing.
   * @param keyField Name of field to populate: X, Y, NAME, ID or COLLAR_HEIGHT
   * @param attr Name of the attribute (flexi-param) to use
   * @param borehole Borehole to populate
   */
  public static void populateKeyFieldFromAttribute(String keyField, String attr, Borehole borehole)
  {
    if ((keyField == null) || (attr == null) || (borehole == null))
    {
      return;
    }

    AuxiliaryAttribute aa = borehole.getAuxiliaryAttributes().getAuxiliaryAttribute(attr);

    if (aa != null)
    {
      // Set the appropriate value
      if (keyField.equalsIgnoreCase("X"))
      {
        Double d = aa.getValueAsFloat();
        borehole.setX(d);
      }
      else if (keyField.equalsIgnoreCase("Y"))
      {
        Double d = aa.getValueAsFloat();
        borehole.setY(d);
      }
      else if (keyField.equalsIgnoreCase("ID"))
      {
        // For ID the attribute must convert to an integer, since intValue() is called on the
        // result.
        Integer i = aa.getValueAsInteger();
        borehole.setIdentifier(i.intValue());
      }
      else if (keyField.equalsIgnoreCase("NAME"))
      {
        borehole.setName(aa.getValue());
      }
      else if (keyField.equalsIgnoreCase("COLLAR_HEIGHT"))
      {
        Double d = aa.getValueAsFloat();
        borehole.setZ(d);
      }
    }
  }

  /**
   * Take a particular interval and get rid of it. But keep the log intact with same number of
   * intervals.
   * @param interval Interval to remove
   * @param deleteFlag Remember which condition of the interval was cliked. HIT '
	 * G/U/D' to join intervals. 'A' means that the interval above was wrong and the base of
	 * the latter interval is wrong. 'B' means that interval below has base marker incorrect.
	 * 'space' (or any char) means that the interval is just 'to be deleted'. This is the
	 * little middle vertex representing the interval.
   * @return True if delete successful; false otherwise.
   */
  public static boolean deleteInterval(BoreholeInterval interval, char deleteFlag)
  {
    BoreholeLog log = interval.getParentLog();

    if (!(log instanceof IntervalBasedBoreholeLog))
    {
      return false;
    }
    else if ((log.getMarkers().size() == 1))
    {
      // There are no other intervals, so report failure
      return false;
    }
    else if ((deleteFlag=='D') || (deleteFlag=='G') || (deleteFlag=='U'))
    {
    	//It is a /gap/ request therefore don't recalculate anything
    	//just delete that junk.
      log.getMarkers().remove(interval);
      return true;
    }
    else
    {
      BoreholeInterval biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAbove(interval);
      BoreholeInterval biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelow(interval);
      
      if (deleteFlag=='A')
      {
      	//Below is wrong so we ask the user which base of interval is correct and how that affects above interval
      	if (biAbove != null)
      	{
      	  biAbove.setBase(interval.getBase());
      	}
      	log.getMarkers().remove(interval);
      }
      else if (deleteFlag=='B')
      {
      	//'Above is wrong so we ask the user which top of interval is correct and how that affects above interval
      	if (biBelow != null)
      	{
      	  biBelow.setTop(interval.getTop());
      	}
      	log.getMarkers().remove(interval);
      }
      else
      {
      	//Proceed with default settings.
      	if ((biAbove != null) && (biBelow != null))
      	{
      	  biAbove.setBase(biAbove.getBase()+((interval.getBase() - interval.getTop())/2.0));
      	  biBelow.setTop(biAbove.getBase());
      	}
      	log.getMarkers().remove(interval);
      }
      
      return true;
    }
  }

  /**
   * Take a particular interval and adjust the bases/tops of the BoreholeIntervals at either end.
   * @param interval Interval whose neighbours are adjusted
   * @param whichInterval Which adjoining interval to modify; A = Above (change the BASE attr.), B = Below (change TOP attr)
   * 	If the deleteflag is 'W' then that suggests that the interval in question has been both 
   * generated locally and that it was moved while both tops and bottoms were clicked at 
   * the same time; therefore it must be deleted.
   * @param adjBH BoreholeInterval to use explicitly for adjusting the FromDepth attribute (not used for the BELOW interval)
   * @return True if adjustment successful; false otherwise.
   */
  public static boolean adjustAdjoiningIntervals(BoreholeInterval interval, char whichInterval, BoreholeInterval adjBH)
  {
    BoreholeLog log = interval.getParentLog();
    
    if (!(log instanceof IntervalBasedBoreholeLog))
    {
      return false;
    }
    
    BoreholeInterval biAbove;
    BoreholeInterval biCurrent = null;
    BoreholeInterval biBelow;
    
    // If this is true then an interval was both clicked and dragged so make us forget about it.
    if(whichInterval == 'W')
    {
    	biAbove = adjBH;
    	adjBH.setBase(interval.getTop());
    	return true;
    }
    
    // Intervals already in the log find neighbours directly. Intervals not yet added find them by
    // position through the NewBoreholeInterval lookups. biCurrent is only set in that second case.
    if (log.getMarkers().contains(interval))
    {
    	// We are dealing with an already existing interval
      biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAbove(interval);
      biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelow(interval);
      
      //Just for now.
      if(biAbove != null)
      {
      	System.out.println("above:"+biAbove.getTop()+" "+biAbove.getBase());
      }
      if(biBelow != null)
      {
      	System.out.println("below:"+biBelow.getTop()+" "+biBelow.getBase());
      }
    }
    else
    {
    	// The interval hasn't been added to the BH log yet.
    	biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAboveNewBoreholeInterval(interval);
    	biCurrent = ((IntervalBasedBoreholeLog)log).getIntervalBelow(biAbove);
    	biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelowNewBoreholeInterval(interval);
    	      
      //Just for now.
      if(biAbove != null){System.out.println("above:"+biAbove.getTop()+" "+biAbove.getBase());}
      if(biBelow != null){System.out.println("below:"+biBelow.getTop()+" "+biBelow.getBase());}
      if(biCurrent != null){System.out.println("current:"+biCurrent.getTop()+" "+biCurrent.getBase());}
    }
    
    if ((whichInterval=='A') || (whichInterval==' '))
    {
    	// There is no above interval so.. don't care.
    	if((biAbove != null) && (interval.getTop() != biAbove.getBase()))
    	{
    		biAbove.setBase(interval.getTop());
    	}
    }
    
    // ' ' applies both the above and below adjustments. For B, a below interval overlapped by this
    // base is pushed down first. Otherwise, for an interval not yet in the log, the interval
    // following the one above (biCurrent) gets the new top. Failing that, the below interval's top
    // is set anyway.
    if ((whichInterval=='B') || (whichInterval==' '))
    {
    	if((biBelow != null) && (interval.getBase() > biBelow.getTop()))
    	{
    		biBelow.setTop(interval.getBase());
    	}
    	else if(biCurrent != null)
    	{
    		biCurrent.setTop(interval.getBase());
    	}
    	else if(biBelow!= null)
    	{
    		biBelow.setTop(interval.getBase());
    	}
    }

    // True is returned whenever the log is interval based, even if no neighbour changed.
    return true;
  }

  /**
   * One of the (two) tricks to creating new intervals: create the 'highest' upper limit.
   * @param interval the interval of interest
   * @depthAllowance how much leeway the user has to define the new position
   * @return the depth in bgs depth of the lowest (deepest) top-left drawable boundary of the new interval.
   */
  public static double calculateTopDepthUpperLimit(BoreholeInterval interval, double depthAllowance)
  {
    BoreholeLog log = interval.getParentLog();
    
    if (!(log instanceof IntervalBasedBoreholeLog))
    {
      // NaN signals a log that is not interval based, so callers must check with Double.isNaN
      // rather than ==.
      return Double.NaN;
    }
    
    BoreholeInterval biAbove;
    
    if (log.getMarkers().contains(interval))
    {
      biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAbove(interval);
    }
    else
    {
      biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAboveNewBoreholeInterval(interval);
    }
    
    // The simple stuff first: if there isn't anything above then set the upper limit to 0.
    if(biAbove == null)
    {
      return 0;
    }
    
    //First move the top boundary within half of a chosen maximum thickness
    double depthTolerance = ((biAbove.getDepth() - biAbove.getTop())*depthAllowance);
    return biAbove.getTop()+(depthTolerance);
  }

  /**
   * One of the (two) tricks to creating new intervals: create the 'highest' lower limit.
   * @param interval the interval of interest
   * @depthAllowance how much leeway the user has to define the new position
   * @return the depth in bgs depth of the higher (less deep) top-left drawable boundary of the new interval.
   */
  public static double calculateBaseDepthUpperLimit(BoreholeInterval interval, double depthAllowance)
  {
    BoreholeLog log = interval.getParentLog();
    
    if (!(log instanceof IntervalBasedBoreholeLog))
    {
      return Double.NaN;
    }
    
    BoreholeInterval biAbove;
    
    if (log.getMarkers().contains(interval))
    {
      biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAbove(interval);
    }
    else
    {
      biAbove = ((IntervalBasedBoreholeLog)log).getIntervalAboveNewBoreholeInterval(interval);
    }
    
    // The simple stuff first: if there isn't anything above then set the upper limit to the surface.
    if(biAbove == null)
    {
      // With nothing above, 0.01 is returned rather than 0, keeping the upper base limit just
      // below the surface.
      return 0.01d;
    }
    
    //First move the top boundary within half of a chosen maximum thickness
    double depthTolerance = ((biAbove.getDepth() - biAbove.getTop())*depthAllowance);
    // Twice the tolerance, measured from the above interval's top. With top 10, depth 20 and
    // allowance 0.5 this gives 20.
    double baseDepthLimit = biAbove.getTop()+((2*depthTolerance));
    
    return baseDepthLimit;
  }

  /**
   * One of the (two) tricks to creating new intervals: create the 'lowest' upper limit.
   * @param interval the interval of interest
   * @depthAllowance how much leeway the user has to define the new position
   * @return the depth in bgs depth of the lowest (deepest) top-left drawable boundary of the new interval.
   */
  public static double calculateTopDepthLowerLimit(BoreholeInterval interval, double depthAllowance)
  {
    BoreholeLog log = interval.getParentLog();
    
    if (!(log instanceof IntervalBasedBoreholeLog))
    {
      return Double.NaN;
    }
    
    BoreholeInterval biBelow;
    
    if (log.getMarkers().contains(interval))
    {
      biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelow(interval);
    }
    else
    {
      biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelowNewBoreholeInterval(interval);
    }
    
    // If there isn't anything below then use a very large depth as the bottom.
    if(biBelow == null)
    {
      // 999999 stands in for an unbounded bottom when no interval lies below.
      return 999999;
    }
    
    //First move the top boundary within half of a chosen maximum thickness
    double depthTolerance = ((biBelow.getDepth() - biBelow.getTop())*depthAllowance);
    // Twice the tolerance, taken up from the below interval's base. For example top 30, depth 40,
    // base 50 and allowance 0.25 give tolerance 2.5 and a limit of 45.
    double topDepthLowerLimit = biBelow.getBase()-(2*depthTolerance);
    
    return topDepthLowerLimit;
  }

  /**
   * One of the (two) tricks to creating new intervals: create the 'lowest' lower limit.
   * @param interval the BoreholeInterval of interest
   * @depthAllowance how much leeway the user has to define the new position
   * @return the depth in bgs depth of the lower-most base of the drawable boundary of the new BoreholeInterval.
   */
  public static double calculateBaseDepthLowerLimit(BoreholeInterval interval, double depthAllowance)
  {
    BoreholeLog log = interval.getParentLog();
    
    if (!(log instanceof IntervalBasedBoreholeLog))
    {
      return Double.NaN;
    }
    
    BoreholeInterval biBelow;
    
    if (log.getMarkers().contains(interval))
    {
      biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelow(interval);
    }
    else
    {
      biBelow = ((IntervalBasedBoreholeLog)log).getIntervalBelowNewBoreholeInterval(interval);
    }

    // If there isn't anything below then use a very large depth as the bottom.
    if(biBelow == null)
    {
      return 999999;
    }

    //First move the top boundary within half of a chosen maximum thickness
    double depthTolerance = ((biBelow.getDepth() - biBelow.getTop())*depthAllowance);
    // A single tolerance is taken up from the below interval's base. With the same numbers (top
    // 30, depth 40, base 50, allowance 0.25) the result is 47.5.
    double baseDepthLowerLimit = biBelow.getBase()-(depthTolerance);
    
    return baseDepthLowerLimit;
  }

  /**
   * A generic method for creating a new interval as a copy of another, optionally with a different top and/or base.
   * @param bi the BoreholeInterval to create a new interval from
   * @param top The top of the new BoreholeInterval, or Double.MAX_VALUE to keep the top of bi
   * @param base The base of the new BoreholeInterval, or Double.MAX_VALUE to keep the base of bi
   * @return The new BoreholeInterval.
   */
  public static BoreholeInterval cloneBoreholeInterval(BoreholeInterval bi, double top, double base)
  {
    // Each attribute is rebuilt from its name and value, so the clone holds its own
    // AuxiliaryAttribute objects. No parent log is set on the clone here.
    BoreholeInterval newInterval = new BoreholeInterval();
    
    // Transfer the AAs.
    if(bi.getAuxiliaryAttributes() != null)
    {
    	AuxiliaryAttributes aas = bi.getAuxiliaryAttributes();
    	Iterator aaIter = aas.getAuxiliaryAttributes().keySet().iterator();
    	
    	while(aaIter.hasNext())
    	{
    		AuxiliaryAttribute aa = new AuxiliaryAttribute();
    		String aaName = (String)aaIter.next();
    		aa.setName(aaName);
    		aa.setValue(aas.getAuxiliaryAttribute(aaName).getValue());
    		newInterval.addAuxiliaryAttribute(aa);
    	}
    }
    
    // Adjust the top
    if(top != Double.MAX_VALUE)
    {
      newInterval.setTop(top);      
    }
    else
    {
      newInterval.setTop(bi.getTop());
    }

    // Adjust the bottom
    if(base != Double.MAX_VALUE)
    {
      newInterval.setBase(base);      
    }
    else
    {
      newInterval.setBase(bi.getBase());
    }

    return newInterval;
  }

	/**
	 * Get unique values from AuxiliaryAttributes in the BoreholeInterval parameter and return the set as Set of String.
	 * @param interval The interval of interest
	 * @return A set containing all the AuxiliaryAttributes of interest.
	 */
  public static Set<String> getFlexiParameters(BoreholeInterval interval)
  {
  	if((interval == null) || (interval.getAuxiliaryAttributes() == null) || (interval.getAuxiliaryAttributes().getAuxiliaryAttributes() == null))
  	{
  		return null;
  	}
  	
  	return interval.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet();
  }

	/**
	 * Given a log, get unique values from AuxiliaryAttributes in that BoreholeLog and return the set as Set of String.
	 * @param log A BoreholeLog
	 * @param cascade True if this should walk upwards by looking at the BoreholeIntervals below this INTERVALS-based log.
	 * @return A set containing all the unique, sorted AuxiliaryAttributes of interest, including those in the BoreholeIntervals if 'cascade' is true.
	 */
  public static List<String> getFlexiParameters(BoreholeLog log, boolean cascade)
  {
  	// Null, not an empty list, is returned when neither the log nor its intervals hold any
  	// attributes.
  	List<String> atts = null;

		// First dig the AA's out of the log.
  	if((log.getAuxiliaryAttributes() != null) && (log.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) && (log.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet().size()>0))
  	{
      atts = new ArrayList<String>();
  	  	  	
  	  // Add the keys.
      atts.addAll(log.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet());
  	}
  	
  	if(cascade)
  	{
  		// Cascade down to the intervals and extract those AA's, too.
  		if(log.hasMarkers())
  		{  			
  			Iterator<? extends BoreholeMarker> markerIter = log.getMarkers().iterator();
  			BoreholeMarker marker = null;
  			
  			while(markerIter.hasNext())
  			{
  				marker = (BoreholeMarker)markerIter.next();
  				
  				if(marker instanceof BoreholeInterval)
  				{	
  					Set<String> cascadeAtts = null;
    				cascadeAtts = getFlexiParameters((BoreholeInterval)marker);
    				if(atts == null)
    				{
    					atts = new ArrayList<String>();
    				}
    				// The interval attribute names are added without a duplicate check. Unlike the
    				// Borehole overload, this list can repeat names.
    				atts.addAll(cascadeAtts);
  				}
  			}
  		}
  	}
  	
  	if(atts != null)
  	{
	    Collections.sort(atts);
  	}
  	return atts;  	
  }
  
  
	/**
	 * Given a borehole, get unique AuxiliaryAttributes keys from AuxiliaryAttributes in that Borehole object and return a set containing them as a String.
	 * @param bh Borehole object
	 * @param cascade True if this should walk upwards by looking at the BoreholeLogs below this Borehole.
	 * @return A set containing all the AuxiliaryAttributes of interest, including those in the boreholelogs if 'cascade' is true.
	 */
  public static List<String> getFlexiParameters(Borehole bh, boolean cascade)
  {
  	List<String> atts = null;

		// First dig the AA's out of the borehole.
  	if((bh.getAuxiliaryAttributes() != null) && (bh.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) && (bh.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet().size()>0))
  	{
      atts = new ArrayList<String>();
  	  	      
  	  // Add the keys.
      atts.addAll(bh.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet());      
  	}
  	
  	if(cascade)
  	{
  		// Cascade down to the logs and extract those AA's, too.
      if(bh.hasLogs())
      {
        Iterator<BoreholeLog> logIter = bh.getLogs().iterator();
        BoreholeLog log;
        
        while(logIter.hasNext())
        {
          log = logIter.next();
          
          // Only interval-based logs are cascaded into; logs of other types add nothing.
          if(log instanceof IntervalBasedBoreholeLog)
          {
            List<String> cascadeAtts = null;
            cascadeAtts = getFlexiParameters(log, true);
            
            if((cascadeAtts != null) && (cascadeAtts.size() > 0))
            {
              Iterator<String> sti = cascadeAtts.iterator();
              String newAtt = "";
              
              while(sti.hasNext())
              {
                newAtt = sti.next();
                
                if(atts == null)
                {
                  atts = new ArrayList<String>();
                }
                
                // Names are de-duplicated across logs here, before sorting.
                if(!atts.contains(newAtt))
                {
                  atts.add(newAtt);
                }
              }
            }
          }
        }
      }
  	}
  	
  	if(atts != null)
  	{
  	  Collections.sort(atts);
  	}
  	return atts;
  }
	
  /**
   * Given a Borehole Dataset, get unique AuxiliaryAttributes keys from AuxiliaryAttributes in the BoreholeDataset object
   * and return a list containing AA keys as Strings.
   * @param bds Borehole Dataset
   * @param cascade True if this should walk upwards by looking at the BoreholeLogs below this dataset.
   * @return A set containing all the unique AuxiliaryAttributes keys, including those in the boreholes if 'cascade' is true.
   */
    public static List<String> getFlexiParameters(BoreholeDataset bds, boolean cascade)
    {
      List<String> atts = null;

      // First dig the AA's out of the dataset.
      if(bds.getAuxiliaryAttributes() != null)
      {   
        atts = new ArrayList<String>();
    
        // Add the keys.
        Iterator<AuxiliaryAttribute> aai = bds.getAuxiliaryAttributes().getAuxiliaryAttributes().values().iterator();
        AuxiliaryAttribute aa = null;
        
        while(aai.hasNext())
        {
          aa = aai.next();
        
          if(atts == null)
          {
            atts = new ArrayList<String>();
          }
        
          if(!atts.contains(aa.getName()))
          {
            atts.add(aa.getName());
          }
        }
      }
  	
      if(cascade)
      {
        // Cascade down to the boreholes and extract those AA's, too.
        if(bds.hasBoreholes())
        {
          Iterator<Borehole> bi = bds.getBoreholes().iterator();
          Borehole bh;
        
          while(bi.hasNext())
          {
            bh = bi.next();
          
            // Borehole lists are appended as they are, so a name can appear once per borehole, and
            // once more if the dataset holds it too.
            List<String> bhAtts = getFlexiParameters(bh, true);
            if(bhAtts != null)
            {
              if(atts == null)
              {
                atts = new ArrayList<String>();
              }
              atts.addAll(bhAtts);
            }
          }
        }
      }
  	
      if(atts != null)
      {
        Collections.sort(atts);
      }
      return atts;
    }
    

  /**
   * Create a new, blank BoreholeInterval above the parameter supplied, with TOP and BASE values set.
   * @param interval BoreholeInterval to search above
   * @return A new BoreholeInterval.
   */
  public static BoreholeInterval insertIntervalAbove(BoreholeInterval interval)
  {
  	BoreholeInterval newInterval = new BoreholeInterval();
  	newInterval.setParentLog(interval.getParentLog());
  	
  	// For a surface interval the new interval runs from 0 to the midpoint of the given one. For
  	// example 0–10 gives 0–5. The given interval itself is not changed here.
  	if(interval.getTop() == 0)
  	{
  		// Nothing at the top, so place the new interval at the surface and move the lower interval down.
  		newInterval.setTop(0);
  		newInterval.setBase(interval.getBase() - ((interval.getBase() - interval.getTop())*0.5));
  	}
  	else
  	{
  		IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog)interval.getParentLog();
  	  BoreholeInterval intervalAbove = log.getIntervalAbove(interval);
  	  
  	  // Check to see if there are any intervals which contain the new interval.
  	  if(intervalAbove == null)
  	  {
  	  	newInterval.setTop(0);
  	  	newInterval.setBase(interval.getTop());
  	  }
  	  else
  	  {
  	  	// Above interval exists. So is it adjacent?
  	  	if(interval.getTop() != intervalAbove.getBase())
  	  	{
  	  		// Not adjacent, so fill the gap.
  	  		newInterval.setTop(intervalAbove.getBase());
  	  		newInterval.setBase(interval.getTop());
  	  	}
  	  	else
  	  	{
  	  		// Adjacent. So get the thickness (base - top)
  	  		double thickness = intervalAbove.getBase() - intervalAbove.getTop();
  	  		
  	  		// For an adjacent interval above, the new interval reaches up by half that interval's
  	  		// thickness and so overlaps it. For example above 4–10 and interval 10–20 give a new
  	  		// interval of 7–10.
  	  		newInterval.setTop(interval.getTop() - (thickness * 0.5));
  	  		newInterval.setBase(interval.getTop());
  	  	}
  	  }
  	}
  	  	  
  	return newInterval;
  }

  /**
   * Create a new, blank BoreholeInterval below the parameter supplied, with TOP and BASE values set.
   * @param interval BoreholeInterval to search below
   * @return A new BoreholeInterval.
   */
  public static BoreholeInterval insertIntervalBelow(BoreholeInterval interval)
  {
  	// The parent log must be an IntervalBasedBoreholeLog; any other log type fails the cast.
  	IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog)interval.getParentLog();
  	BoreholeInterval intervalBelow = log.getIntervalBelow(interval);
  	BoreholeInterval newInterval = new BoreholeInterval();
  	newInterval.setParentLog(interval.getParentLog());
  	newInterval.setTop(interval.getBase());
  	
  	// Check to see if there are any intervals which contain the new interval.
  	if(intervalBelow == null)
  	{
  		// With nothing below, the new interval repeats the given thickness. For example 10–20
  		// gives 20–30.
  		double thickness = interval.getBase() - interval.getTop();
  		newInterval.setBase(interval.getBase() + thickness);
  	}
  	else
  	{
  		// Below interval exists. So is it adjacent?
  		if(interval.getBase() != intervalBelow.getTop())
  		{
  			// Not adjacent, so fill the gap.
  			newInterval.setBase(intervalBelow.getTop());
  	  	newInterval.setTop(interval.getBase());
  		}
  		else
  		{
  			// Adjacent. So get the thickness (base - top)
  	  	double thickness = intervalBelow.getBase() - intervalBelow.getTop();
  	  		  	  		
  	  	// For an adjacent interval below, the new interval takes half its thickness. For example
  	  	// below 20–30 gives 20–25.
  	  	newInterval.setBase(interval.getBase() + (thickness * 0.5));
  		}
  	}
  	
  	return newInterval;
  }

  /**
   * Create a new, blank BoreholeInterval 'within' the parameter supplied, one third of its
   * thickness and starting one third of the way down, with TOP and BASE values set.
   * @param bi BoreholeInterval to insert into
   * @return A new BoreholeInterval thinner than the parameter.
   */
  public static BoreholeInterval insertIntervalWithin(BoreholeInterval bi)
  {
  	// Create the new interval
  	BoreholeInterval newInterval = new BoreholeInterval();
  	  	
  	// Set the log pointer.
  	newInterval.setParentLog(bi.getParentLog());
  	  	  	
  	// Set the min/max values; 1/3rd the size. From top + (x) to top + (2x)
  	double intervalThickness = bi.getBase() - bi.getTop();
  	// The third of the thickness is rounded to three decimals, and the same rounded step is used
  	// for the top and the base. For example 0–10 gives 3.333–6.666.
  	newInterval.setTop(bi.getTop() + Math.round(intervalThickness/3.0*1000.0)/1000.0);
  	newInterval.setBase(newInterval.getTop() + Math.round(intervalThickness/3.0*1000.0)/1000.0);
  	
  	return newInterval;
  }

  /**
   * A short routine for creating an external project object from a set of boreholes. Typically
   * this is called on 'new' boreholes which have just been entered.
   * @param bhCollection A BoreholeDataset
   * @return An ExternalProject with its fixin's
   */
  public static ExternalProject createExternalProjectFromNonGeotechBoreholes(BoreholeDataset bhCollection)
  {
  	ExternalProject extProject = new ExternalProject();
  	extProject.setBoreholeCollection(bhCollection);

  	extProject.setName(bhCollection.getName());
  	extProject.setUid(""+IDGenerator.generateBasicUID());
  	
  	return extProject;
  }

  /**
   * OK, people tell me that taking tedious work from them is rather predictable behaviour. So... this
   * method is intended to populate an attribute with the SAME value BUT only if the parameters pass
   * a test: the contents of whereValue and whereField. Not sure whether this could be made more general.
   * @param boreholes Collection of Boreholes
   * @param setField Name of the attribute to set
   * @param setValue Value of set field to assing if the tests are passed.
   * @param whereField Field to search; this will be an attribute within the marker.
   * @param whereValue Value to match.
   * @param compareType Equal? Not Equal? Starts With? Contains? Ends With? Different to this?
   */
  public static void populateMarkerAttributesConditionally(List<Borehole> boreholes, String setField, String setValue, String whereField, String whereValue, String compareType)
  {
    if((boreholes == null) || boreholes.isEmpty())
    {
      return;
    }
    
    if(setField == null)
    {
      return;
    }
    
    if((whereField == null) || (whereValue == null))
    {
      return;
    }
    else
    {
      // Normalise whereValue
      whereValue = whereValue.toUpperCase();
    }

    // Ok, let's stack it up.
    Borehole b;
    
    Iterator bi = boreholes.iterator();
    
    while(bi.hasNext())
    {
      b = (Borehole)bi.next();
      
      // Does the borehole have logs?
      if(b.hasLogs())
      {
        Iterator logIter = b.getLogs().iterator();
        
        BoreholeLog log;
        
        while(logIter.hasNext())
        {
          log = (BoreholeLog)logIter.next();
          
          // Does the log have markers?
          if(log.hasMarkers())
          {
            Iterator markerIter = log.getMarkers().iterator();
            
            BoreholeMarker m;
            
            while(markerIter.hasNext())
            {
              m = (BoreholeMarker)markerIter.next();
              
              // Get the value of whereField
              String currentWhereValue = m.getAttributeValue(whereField);
              
              // Markers without whereField are skipped for every compareType, including NOT EQUAL
              // TO and DOES NOT CONTAIN.
              if(currentWhereValue == null)
              {
                // Maintain ignorance.
                continue;
              }
              else
              {
                // Normalise.
                currentWhereValue = currentWhereValue.toUpperCase();
              }
              
              // The checks (note that whereValue and currentWhereValue are uppercase forms)
              if((compareType.equalsIgnoreCase("EQUALS")) && (currentWhereValue.equals(whereValue)))
              {
                m.getAuxiliaryAttributes().setAuxiliaryAttribute(setField, setValue);
                continue;
              }
                
              if((compareType.equalsIgnoreCase("CONTAINS")) && (currentWhereValue.contains(whereValue)))
              {
                m.getAuxiliaryAttributes().setAuxiliaryAttribute(setField, setValue);
                continue;
              }
              
              if((compareType.equalsIgnoreCase("STARTS WITH")) && (currentWhereValue.startsWith(whereValue)))
              {
                m.getAuxiliaryAttributes().setAuxiliaryAttribute(setField, setValue);
                continue;
              }
              
              if((compareType.equalsIgnoreCase("ENDS WITH")) && (currentWhereValue.endsWith(whereValue)))
              {
                m.getAuxiliaryAttributes().setAuxiliaryAttribute(setField, setValue);
                continue;
              }
              
              if((compareType.equalsIgnoreCase("NOT EQUAL TO")) && (!currentWhereValue.equals(whereValue)))
              {
                m.getAuxiliaryAttributes().setAuxiliaryAttribute(setField, setValue);
                continue;
              }
              
              if((compareType.equalsIgnoreCase("DOES NOT CONTAIN")) && (!currentWhereValue.contains(whereValue)))
              {
                m.getAuxiliaryAttributes().setAuxiliaryAttribute(setField, setValue);
                continue;
              }
            }
          }
        }
      }
    }
    
    return;    
  }

  /**
   * Get the minimum non-zero distance along the X axis between consecutive boreholes in a dataset.
   * @param bds A BoreholeDataset
   * @return The minimum distance between consecutive boreholes in the dataset on the X axis.
   * 	'Not a Number' if:
   * 		1. The dataset is not sampled on a grid or
   * 		2. The dataset has fewer than two boreholes in it.
   */
  public static double getDX(BoreholeDataset bds)
  {
  	return getD(bds, "X");
  }

  /**
   * Get the minimum non-zero distance along the Y axis between consecutive boreholes in a dataset.
   * @param bds A BoreholeDataset
   * @return The minimum distance between consecutive boreholes in the dataset on the Y axis.
   * 	'Not a Number' if:
   * 		1. The dataset is not sampled on a grid or
   * 		2. The dataset has fewer than two boreholes in it.
   */
  public static double getDY(BoreholeDataset bds)
  {
  	return getD(bds, "Y");
  }

  /**
   * Get the minimum non-zero distance along the X or Y axis between consecutive boreholes in a dataset.
   * @param bds A BoreholeDataset
   * @param axis "X" for the X axis; any other value uses the Y axis.
   * @return The minimum distance between consecutive boreholes in the dataset on the X or Y axis.
   * 	'Not a Number' if:
   * 		1. The dataset is not sampled on a grid or
   * 		2. The dataset has fewer than two boreholes in it.
   */
  private static double getD(BoreholeDataset bds, String axis)
  {
  	if((axis == null) || (bds == null) || (bds.getBoreholeCount() < 2) ||(bds.isSampledOnGrid() == false))
  	{
  		return Double.NaN;
  		
  	}
  	
  	boolean xAxis = axis.equalsIgnoreCase("X");
  	double d = Double.MAX_VALUE;
  	double di = 0;
  	
    Iterator bi = bds.getBoreholes().iterator();
    Borehole b;
    Borehole prevB = null;
    
    // Only neighbours in iteration order are compared; the boreholes are not sorted first. For
    // example X values 0, 0, 10, 10, 20 give differences 0, 10, 0, 10, so the result is 10.
    while(bi.hasNext())
    {
      b = (Borehole)bi.next();

      if(prevB != null)
      {
      	di = 0;

      	if(xAxis)
      	{
      		di = Math.abs(b.getX() - prevB.getX());
      	}
      	else
      	{
      		di = Math.abs(b.getY() - prevB.getY());
      	}
      	
      	// Differences of 1e-10 or less are ignored. Repeated coordinates along a grid row
      	// therefore never give a zero spacing. If all differences are ignored, d stays at
      	// MAX_VALUE and NaN is returned.
      	if(di > 0.0000000001)
      	{
      		d = Math.min(d, di);
      	}
      }
      
      prevB = b;
    }

    // No distance found? d is still Double.MAX_VALUE so return NaN
    if(d < Double.MAX_VALUE)
    {
    	return d;
    }
    
  	return Double.NaN;
  }
  
  /**
   * From a BoreholeDataset get a GridMetadata object for use when gridding, ie the Xllnode,
   * Yllnode, cell size and number of cells in X and Y
   * @param bds The Borehole dataset
   * @return A GridMetadata object
   */
  public static GridMetadata calculateGridMetadata(BoreholeDataset bds)
  {
  	// Note that currently this checks for closeness along the X and Y axes, NOT hypotenuse, i.e. half way
  	// down the diagonal of a rectangular grid.
  	if((bds == null) || (bds.getBoreholeCount() < 2) ||(bds.isSampledOnGrid() == false))
  	{
  		return null;
    }
  	
  	GridMetadata gm = new GridMetadata();
  	
    // Cellsize comes from the X spacing only. If every borehole shares one X, getDX returns NaN,
    // the float cast keeps NaN, and the (int) cast of NaN is 0, so ncols becomes 1.
    gm.setCellsize((float)BoreholeUtilities.getDX(bds));
    
  	double[] minMaxValues = bds.getMinMaxXY();
  	  	
  	double minX = minMaxValues[0];
  	double maxX = minMaxValues[1];
  	double minY = minMaxValues[2];
  	double maxY = minMaxValues[3];
  	
  	System.out.println(minX+","+maxX+","+minY+","+maxY);
  	
  	// Columns and rows count grid nodes, not spans: floor(range / cellsize) + 1. For example minX
  	// 0, maxX 100 and cellsize 10 give 11 columns. The same cellsize is used for both axes.
  	int ncols = (int)((maxX - minX) / gm.getCellsize()) + 1;
  	int nrows = (int)((maxY - minY) / gm.getCellsize()) + 1;
  	
  	gm.setNcols(ncols);
  	gm.setNrows(nrows);
    
    gm.setXllnode((float)minX);
    gm.setYllnode((float)minY);

  	return gm;
  }
  
  /**
   * Get the minimum and maximum x and y values from a list of boreholes.
   * @param boreholes The boreholes
   * @return A double array of length 4 with {minX, maxX, minY, maxY} respectively
   */
  public static double[] getMinMaxXY(List<Borehole> boreholes)
  {
  	// For an empty list the MAX_VALUE sentinels come back unchanged, so min > max.
  	double minX = Double.MAX_VALUE;
  	double maxX = -Double.MAX_VALUE;
  	double minY = Double.MAX_VALUE;
  	double maxY = -Double.MAX_VALUE;
  	
  	double bx;
  	double by;
  	  	
    Iterator bi = boreholes.iterator();
    Borehole b;
    
    while(bi.hasNext())
    {
      b = (Borehole)bi.next();
      
      bx = b.getX();
      by = b.getY();
      
      minX = Math.min(minX, bx);
      maxX = Math.max(maxX, bx);
      minY = Math.min(minY, by);
      maxY = Math.max(maxY, by);
    }
    
    double[] d = new double[4];
    d[0] = minX;
    d[1] = maxX;
    d[2] = minY;
    d[3] = maxY;
    
    System.out.println("MIN/MAX "+minX+","+maxX+","+minY+","+maxY);
    
    return d;
  }

  /**
   * Get markers which match a certain attribute value.
   * @param attributeName
   * @param attributeValue
   * @param boreholes A collection of boreholes to search
   * @return a list of markers that match; null if none are found.
   */
  public static List<BoreholeMarker> getMarkersByAttributeValue(String attributeName, String attributeValue, Collection<Borehole> boreholes)
  {
  	if((attributeName == null) || (attributeValue == null) || (boreholes == null) || boreholes.isEmpty())
  	{
  		return null;
  	}
  	  	
  	// Null, not an empty list, is returned when nothing matches, for the collection and for the
  	// single borehole alike.
  	List<BoreholeMarker> matches = null;
  	
  	Iterator bhi = boreholes.iterator();
  	Borehole bh;
  	List<BoreholeMarker> bhMatches = null;
  	
  	while(bhi.hasNext())
  	{
  		bh = (Borehole)bhi.next();
  		
  		bhMatches = getMarkersByAttributeValue(attributeName, attributeValue, bh);
  		
  		
  		if(bhMatches != null)
  		{
				if(matches == null)
				{
					matches = new ArrayList<BoreholeMarker>();
				}

				matches.addAll(bhMatches);
			}
  	}
  	
  	return matches;
  }
  
  
  /**
   * Get markers from the logs of a Borehole which match a certain attribute value.
   * @param attributeName
   * @param attributeValue
   * @param borehole
   * @return a list of markers that match; null if none are found.
   */
  public static List<BoreholeMarker> getMarkersByAttributeValue(String attributeName, String attributeValue, Borehole borehole)
  {
  	if((attributeName == null) || (attributeValue == null) || (borehole == null) || (!borehole.hasLogs()))
  	{
  		return null;
  	}
  	  	
  	List<BoreholeMarker> matches = null;
  	
  	Iterator li = borehole.getLogs().iterator();
  	BoreholeLog log;
  	
  	Iterator mi;
  	
  	BoreholeMarker marker;
  	AuxiliaryAttribute aa;
  	AuxiliaryAttributes attrs;
  	
  	while(li.hasNext())
  	{
  		log = (BoreholeLog)li.next();
  		
  		if(log.hasMarkers())
  		{
  			mi = log.getMarkers().iterator();
  			
  			while(mi.hasNext())
  			{
  				marker = (BoreholeMarker)mi.next();
  				
  				attrs = marker.getAuxiliaryAttributes();
  				
  				aa = attrs.getAuxiliaryAttribute(attributeName);
  				
  				// The value is matched case-insensitively. The attribute name is looked up as
  				// given.
  				if((aa != null) && (aa.getValue().equalsIgnoreCase(attributeValue)))
  				{
  					if(matches == null)
  					{
  						matches = new ArrayList<BoreholeMarker>();
  					}
  					
  					matches.add(marker);
  				}
  			}
  		}
  	}
		
	  return matches;
  }
  
  /**
   * Get a set of the unique names for in situ measurements
   * @param borehole Borehole object.
   * @return Set of names as Strings.
   */
	public static Set<String> getInSituGroups(Borehole borehole)
	{	
		// Null is returned when the borehole has no in-situ measurements, whereas the List
		// overload returns an empty set.
		Set<String> groups = null;
		
		if((borehole == null) || (!borehole.hasInSituMeasurements()))
		{
			return groups;
		}
		
		Set<DownholeInSituMeasurement> dismSet = borehole.getInSituMeasurements();
		Iterator<DownholeInSituMeasurement> si = dismSet.iterator();
		DownholeInSituMeasurement dism;
		
		while(si.hasNext())
		{
			dism = si.next();
			
			if(groups == null)
			{
				groups = new HashSet<String>();
			}
			
			groups.add(dism.getMeasurementCode());
		}

		return groups;		  	    	  
	}

  /**
   * Get a set of the unique keys for the result fields for in situ measurements
   * @param borehole Borehole object.
   * @param inSituGroupName A measurement code, eg SA, SF, TS
   * @return Set of field keys as Strings.
   */
	public static Set<String> getInSituResultFieldsByGroup(Borehole borehole, String inSituGroupName)
	{	
		Set<String> allAttrs = new HashSet<String>();
		
		if((borehole == null) || (!borehole.hasInSituMeasurements()))
		{
			return allAttrs;
		}
		
		Set<DownholeInSituMeasurement> dismSet = borehole.getInSituMeasurements();
		Iterator<DownholeInSituMeasurement> si = dismSet.iterator();
		DownholeInSituMeasurement dism;

		AuxiliaryAttributes rattrs;

		while(si.hasNext())
		{
			dism = si.next();
			
			// The group name is matched case-insensitively. A measurement whose code is null fails
			// this call.
			if(dism.getMeasurementCode().equalsIgnoreCase(inSituGroupName))
			{
				// Ok, we have the right group that was requested
				
				BoreholeMarker marker;
				Iterator<BoreholeMarker> interIter = dism.getIntervalMeasurements().iterator();
				
				while(interIter.hasNext())
				{
					marker = interIter.next();
					
					if(marker.isInSituTest())
					{
						// Ok, this is an in situ test, so get the reading
					  InSituMarkerReadingCollection s = marker.getMarkerReadingCollection();
					  
					  List<TestReading> tests = s.getTestReadings();
					  
					  if((tests != null) && (tests.size() > 0))
					  {
					    // OK, there's 1..n sets of results for this marker.
					    
					    TestReading test;
					    List<TestResult> results;
					    
					    Iterator<TestReading> ti = tests.iterator();
					    
					    while(ti.hasNext())
					    {
					    	test = ti.next();
					    	results = test.getTestResults();
					    	
					    	// D'oh, can't assume there's results - borehole manager 
					    	// raw output can wind up with the fields as well but without
					    	// any such values.
					    	if((results != null) && (results.size() > 0))
					    	{
					    		TestResult result;
					    		Iterator<TestResult> ri = results.iterator();
					    		
					    		while(ri.hasNext())
					    		{
					    			result = ri.next();
					    			
					    			// OK, found a test result
					    			rattrs = result.getAuxiliaryAttributes();
					    			
					    			if((rattrs != null) && (!rattrs.isEmpty()))
					    			{
					    				// Get the AAs in this set
					    				allAttrs.addAll(rattrs.getAvailableAttributeNames());
					    			}
					    			
					    		} // There are many results objects in a test result of group/set.
					    	} // There are many results in a result collection.
					    } // There are many result collections in a single TestReadings object
					  } // There are many TestReadings objects in a datasegment.
					} // this is an in-situ test, don't do anything otherwise.
				}
			} // Do we have the right test class?
		}
		
		return allAttrs;
	}
	
  /**
   * Return a DownholeInSituMeasurement object that has the name specified. 
   * @param name the test group of interest
   * @param b a Borehole to search.
   * @return first DownholeInSituMeasurement to match the parameter, null if 
   * there was no match found (also if 'b' is bust)
   */
  public static DownholeInSituMeasurement getInSituClassByName(String name, Borehole b)
  {
  	if((name == null) || (b == null) || (!b.hasInSituMeasurements()))
  	{
  		return null;
  	}
  	
  	Iterator i = b.getInSituMeasurements().iterator();
  	DownholeInSituMeasurement dism;
  	
  	while(i.hasNext())
  	{
  		dism = (DownholeInSituMeasurement)i.next();
  		
  		// Null entries in the set are skipped. The first code match wins.
  		if(dism == null)
  		{
  			// Don't do anything
  		}
  		else if(dism.getMeasurementCode().equalsIgnoreCase(name))
  		{
  			return dism;
  		}
  	}
  	
  	return null;
  }
  
  /**
   * Delete an instance of a test object with a specified name, ie SA, SF, etc
   * @param name the test class of interest
   * @param b a Borehole object
   */
  public static void removeInSituClassByName(String name, Borehole b)
  {
  	if((name == null) || (b == null) || (!b.hasInSituMeasurements()))
  	{
  		return;
  	}

  	Iterator i = b.getInSituMeasurements().iterator();
  	DownholeInSituMeasurement deleteCandidate = null;
  	DownholeInSituMeasurement dism;
  	
  	while(i.hasNext())
  	{
  		dism = (DownholeInSituMeasurement)i.next();
  		
  		if(dism == null)
  		{
  			// Don't do anything
  		}
  		else if(dism.getMeasurementCode().equalsIgnoreCase(name))
  		{
  			// The last matching measurement is the one removed.
  			deleteCandidate = dism;
  		}
  	}
  	
  	if(deleteCandidate != null)
  	{
  		// Removal happens after the loop rather than during iteration, so the iterator stays
  		// valid.
  		b.getInSituMeasurements().remove(deleteCandidate);
  	}
  }

  
  /**
   * Get a set of the unique names for sample groups in a borehole.
   * @param borehole Borehole object.
   * @return Set of names as Strings.
   */
	public static Set<String> getSampleGroups(Borehole borehole)
	{	
		Set<String> groupNames = new HashSet<String>();
		
		if((borehole == null) || (!borehole.hasSamples()))
		{
			return groupNames;
		}
		
		List<BoreholeMarker> markers = borehole.getCoreSampleIntervalTests().getIntervalTests();
		BoreholeMarker m;		
		
		Iterator<BoreholeMarker> markIt = markers.iterator();
		
		while(markIt.hasNext())
		{
			m = markIt.next();
			
			if(m.isSample())
			{
			  TestReadings tr = m.getTestReadings();
			  
			  if ((tr instanceof Sample))
			  {
				  Sample s = (Sample)tr;
				  List<TestReading> groups = s.getTestReadings();
				  
				  if(groups != null)
				  {
				    for (TestReading group : groups)
				    {
				    	groupNames.add(group.getTestName());
				    }				    
				  }
			  }
			}
		}

		return groupNames;
	}

  /**
   * Get a set of the unique result field names for a sample group in a borehole.
   * @param borehole Borehole object
   * @param fieldName Sample group name, eg SA
   * @return Set of field keys as Strings.
   */
	public static Set<String> getSampleResultFieldsByGroup(Borehole borehole, String fieldName)
	{	
		Set<String> fieldNames = new HashSet<String>();
		
		if((borehole == null) || (!borehole.hasSamples()))
		{
			return fieldNames;
		}
		
		List<BoreholeMarker> markers = borehole.getCoreSampleIntervalTests().getIntervalTests();
		BoreholeMarker m;		
		
		Iterator<BoreholeMarker> markIt = markers.iterator();
		
		while(markIt.hasNext())
		{
			m = markIt.next();
			
			if(m.isSample())
			{
			  TestReadings tr = m.getTestReadings();
			  
			  if ((tr instanceof Sample))
			  {
				  Sample s = (Sample)tr;
				  List<TestReading> groups = s.getTestReadings();
				  
				  if(groups != null)
				  {
				    for (TestReading group : groups)
				    {
				    	if(group.getTestName().equalsIgnoreCase(fieldName))
				    	{
				    		List<TestResult> results = group.getTestResults();
				    		
				    		for(TestResult result : results)
				    		{
				    			if(result.getAuxiliaryAttributes() == null)
				    			{
				    				continue;
				    			}
				    			
				    			fieldNames.addAll(result.getAuxiliaryAttributes().getAvailableAttributeNames());
				    		}
				    	}
				    }				    
				  }
			  }
			}
		}

		return fieldNames;
	}

		
  /**
   * Takes a folder number that specifies one of either a log, sample or in-situ
   * and composes a set of the markers that correspond to test results. It gets
   * the depth from the marker (or optionally a depth field from the marker attribute)
   * and then caches away the fields (where extant) on a new marker which is then
   * added to a list that gets returned..
   * @param bh: Borehole to be checked...
   * @param folder: Int form of node icon to decide which part of the tree is being used.
   * @param logLabel: Name of the log if a log is to be specified. If not null then this isn't needed otherwise.
   * @param group: Name of the group if there is one. If not null then this isn't needed otherwise.
   * @param fields: The fields output as a List in depth order.
   * @param alternativeDepthField: If there is a field that should be used instead of the depth
   * 	supplied by the marker depth, then specify it here. Otherwise this can be null.
   * @return The markers with results of each test and the corresponding depth.
   */
  public static List<BoreholeMarker> getReadingMarkers(Borehole bh, int folder, String logLabel, String group, String[] fields, String alternativeDepthField)
  {
  	List<BoreholeMarker> markers = new ArrayList<BoreholeMarker>();
  	
  	if(bh == null)
  	{
  		return markers;
  	}
  	
  	// INTERVALLOG never yields markers: it either returns here or matches neither branch below.
  	// Only INSITU and SAMPLE produce results.
  	if(folder == BoreholeUtilities.INTERVALLOG)
  	{
  		// fix this later. It's not being fully tested here, eh?
  		if(bh.hasIntervalLogs() == false)
  		{
  			return markers;
  		}
  	}
  	  	
  	if(folder == BoreholeUtilities.INSITU)
  	{
  		markers = BoreholeUtilities.getReadingMarkersFromInSitu(bh, group, fields, alternativeDepthField);
  	}
  	else if(folder == BoreholeUtilities.SAMPLE)
  	{
  		markers = BoreholeUtilities.getReadingMarkersFromSamples(bh, group, fields, alternativeDepthField);
  	}
  	
  	return markers;
  }
  
  
  /**
   * A routine that gets a set of markers that represents attributes for a test
   * from a borehole
   * @param bh
   * @param group
   * @param fields
   * @param alternativeDepthField
   * @return
   */
	public static List<BoreholeMarker> getReadingMarkersFromInSitu(Borehole bh, String group, String[] fields, String alternativeDepthField)
	{
  	List<BoreholeMarker> markers = new ArrayList<BoreholeMarker>();
	
		if((bh == null) || (group == null) || (fields == null) || (fields.length < 1))
		{
		  return markers;
		}
		
  	Set<DownholeInSituMeasurement> inSituMeasurements = bh.getInSituMeasurements();		
  	Iterator i, j, k, l;
  	
  	if(inSituMeasurements != null)
		{
  	    		    		
    	// Probe each in-situ measurement (eg SA, SF, etc)
    	DownholeInSituMeasurement dm = null;
    	
    	i = inSituMeasurements.iterator();
    	
    	while(i.hasNext())
    	{
    		dm = (DownholeInSituMeasurement)i.next();
	    			
	    	if((dm.getMeasurementCode().equalsIgnoreCase(group)) && (dm.getIntervalMeasurements() != null))
	    	{
	    	  BoreholeMarker bi = null;
	    		   
	    	  // Get each marker
	    	  j = dm.getIntervalMeasurements().iterator();
	    	  
	    	  while(j.hasNext())
	    	  {
	    		bi = (BoreholeMarker)j.next();
	    	      		
	    		if(bi.isInSituTest())
	    		{
	    			// Ok, this is an in situ test, so get the reading
	    		  InSituMarkerReadingCollection s = bi.getMarkerReadingCollection();

	    		  List<TestReading> tests = s.getTestReadings();
	    			
	    		  if((tests != null) && (tests.size() > 0))
	    		  {
	    		    // OK, there's 1..n sets of results for this marker.
  		    	    			    
	    		    TestReading test;
	    		    List<TestResult> results = null;

	    		    k = tests.iterator();
	  		    	    	    
	  		    while(k.hasNext())
	  		    {
	  		      test = (TestReading)k.next();
	  		      results = null;
	  		    		  	      	
	  		      if(test != null)
	  		      {
	  		        results = test.getTestResults();
	  		      }
		    	            	    	    	
	    			  // D'oh, can't assume there's results - borehole manager 
	    			  // raw output can wind up with the fields as well but without
	    			  // any such values.
	    			  if((results != null) && (results.size() > 0))
	    			  {
	    			    TestResult result;
	    			    l = results.iterator();
		    			    
	    			    while(l.hasNext())
	    			    {
		    			  result = (TestResult)l.next();
		    		            		
		    			  AuxiliaryAttributes rattrs = result.getAuxiliaryAttributes();
		    		    			    					    			    				    					  	    
		    			  // Each result holding at least one requested field becomes one carrier
		    			  // marker, carrying only those fields.
		    			  if((rattrs != null) && (!rattrs.isEmpty()))
		    			  {
		    			    AuxiliaryAttributes matches = new AuxiliaryAttributes();
		    			      			    	
		    				// This set of RESULTS contains field values!
		    		    AuxiliaryAttribute aa = null;
		    			      
		    				for(String field : fields)
		    				{
		    			      			        
	    					  aa = rattrs.getAuxiliaryAttribute(field);
	    					  			    			    		
		    			      if(aa != null)
		    			      {
		    			        matches.setAuxiliaryAttribute(aa);
		    			      }
		    				}
		    			    					    			    	
		    			    // Do we have any matches?
		    			    if(matches.isEmpty() == false)
		    			    {
		    			    	// There's some matches
		    			    	
		    			    	BoreholeMarker carrier = null;
		    			    	
		    			    	// Is there a field that indicates depth?
		    			    	if(alternativeDepthField != null)
		    			    	{
		    			    		// Is there a value there that is a number?
		    			    		AuxiliaryAttribute depthAttr = rattrs.getAuxiliaryAttribute(alternativeDepthField);
		    			    		
		    			    		if((depthAttr != null) && (depthAttr.getValue() != null))
		    			    		{
		    			    			try
		    			    			{
		    			    				double altDepth = Double.parseDouble(depthAttr.getValue());
		    			    				
		    			    				// Yay, place a pick.
		    			    				carrier = new BoreholePick();
		    			    				carrier.setDepth(altDepth);
			    			    		}
		    			    			catch(NumberFormatException nfe)
		    			    			{
		    			    				// Make it non-fatal, any test may be sloppy, but rubbish depth fields
		    			    				// could lead to error messages (not just silence).
		    			    				System.err.println("Alternative depth field value ("+depthAttr.getValue()+") is not a number");
		    			    			}
		    			    		}
		    			    	}
		    			    	else
		    			    	{
		    			    		// Default depth field.		    			    			
				    					    			    			
		    			    		if(bi instanceof BoreholeInterval)
		    			    		{
		    			    			carrier = new BoreholeInterval();
		    			    			BoreholeInterval tmp = (BoreholeInterval)carrier;
		    			    			tmp.setTop(((BoreholeInterval)bi).getTop());
		    			    			tmp.setBase(bi.getDepth());
			    			      }
		    			    		else
		    			    		{
				    			    	carrier = new BoreholePick();
				    			    	carrier.setDepth(bi.getDepth());
			    			      }
		    			    	}
				    			    		    			    			
		    			    	if(carrier != null)
		    			      {
		    			          carrier.setAuxiliaryAttributes(matches);
		    				      		    				
		    				      markers.add(carrier);
		    			      }
		    			    }
		    			  } // field matches set from current result node is null/empty
		    			} // in-situ test, there are many results objects in a test result of set
	    			  } // there's many results in a resultcollection.
	    		  } // There are many result collections in a single TestReadings object
	    		} // There are many TestReadings objects in a datasegment.
	    	  } // first marker
		  } //collection of intervalmeasurements
	    } // get the classnode for each in-situ measurement
	  }
	}
  	
  	return markers;
  	
	}


  /**
   * A routine that gets a set of markers that represents attributes for a sample
   * test from a borehole
   * @param bh
   * @param group
   * @param fields
   * @param alternativeDepthField
   * @return
   */
	public static List<BoreholeMarker> getReadingMarkersFromSamples(Borehole bh, String group, String[] fields, String alternativeDepthField)
	{
  	List<BoreholeMarker> markers = new ArrayList<BoreholeMarker>();
	
		if((bh == null) || (!bh.hasSamples()) || (group == null) || (fields == null) || (fields.length < 1))
		{
		  return markers;
		}
		
		List<BoreholeMarker> sampleMarkers = bh.getCoreSampleIntervalTests().getIntervalTests();
  	Iterator<BoreholeMarker> markerIter;
  	BoreholeMarker sampleMarker;
  	
  	markerIter = sampleMarkers.iterator();
  	
  	while(markerIter.hasNext())
  	{
  		sampleMarker = markerIter.next();
  		  	    		    		
    	// Probe each sample marker
    	
    	if((!sampleMarker.isSample()) || (!sampleMarker.hasSampleTests()))
    	{
    		// Only do this bit if there are samples!
    	  continue;
    	}
    	  		    	
  	  Sample s = sampleMarker.getSampleFromThisHorizon();
	  
      List<TestReading> tests = s.getTestReadings();
      
      if((tests != null) && (tests.size() > 0))
      {
    	// OK, there's 1..n sets of results for this marker.
	    
    	TestReading test;
    	List<TestResult> results = null;
			    
    	Iterator<TestReading> testIter = tests.iterator();
    	
    	while(testIter.hasNext())
    	{
    	  test = testIter.next();
    	  
    	  // The test name is matched case-insensitively against group; other tests are skipped.
    	  if(!test.getTestName().equalsIgnoreCase(group))
    	  {
    	  	  // This isn't the one to choose
    	  	  continue;
    	  }
    		  	      	
    	  results = test.getTestResults();
	            	    	    	
    	  // D'oh, can't assume there's results - borehole manager 
    	  // raw output can wind up with the fields as well but without
    	  // any such values.
		  if((results != null) && (results.size() > 0))
		  {
		    TestResult result;

		    Iterator<TestResult> resultIter = results.iterator();

		    while(resultIter.hasNext())
	    	{
			  result = resultIter.next();
		            		
			  AuxiliaryAttributes rattrs = result.getAuxiliaryAttributes();
				    					    			    				    					  	    
		      if((rattrs != null) && (!rattrs.isEmpty()))
		      {
		    	AuxiliaryAttributes matches = new AuxiliaryAttributes();

			    // This set of RESULTS contains field values!
			    AuxiliaryAttribute aa = null;
					    			      
				for(String field : fields)
				{
			      			        
		          aa = rattrs.getAuxiliaryAttribute(field);
		    			    			    		
		          if(aa != null)
		          {
		            matches.setAuxiliaryAttribute(aa);
		          }
				}
		      			    					    			    	
		        // Do we have any matches?
				if(matches.isEmpty() == false)
				{
				  // There's some matches
		    	  BoreholeMarker carrier = null;
		    	  			    		        
				  // Is there a field that indicates depth?
		          if(alternativeDepthField != null)
		          {
					// Is there a value there that is a number?
					AuxiliaryAttribute depthAttr = rattrs.getAuxiliaryAttribute(alternativeDepthField);
		    			    		
					if((depthAttr != null) && (depthAttr.getValue() != null))
					{
					  try
					  {
					    double altDepth = Double.parseDouble(depthAttr.getValue());
		    			    				
		    			// Yay, place a pick.
		    			carrier = new BoreholePick();
		    			carrier.setDepth(altDepth);
					  }
					  catch(NumberFormatException nfe)
					  {
					    // Make it non-fatal, any test may be sloppy, but rubbish depth fields
					    // could lead to error messages (not just silence).
					    System.err.println("Alternative depth field value ("+depthAttr.getValue()+") is not a number");
					  }
					}
				  }
				  else
				  {
					// Default depth field.		    			    			
				    			    			    			
					if(sampleMarker instanceof BoreholeInterval)
					{
					  carrier = new BoreholeInterval();
		    			  BoreholeInterval tmp = (BoreholeInterval)carrier;
		    			  tmp.setTop(((BoreholeInterval)sampleMarker).getTop());
		    			  tmp.setBase(sampleMarker.getDepth());
			        }
					else
		    		{
						carrier = new BoreholePick();
						carrier.setDepth(sampleMarker.getDepth());
					}
				  }
		    			    			    		
				  if(carrier != null)
				  {
				    carrier.setAuxiliaryAttributes(matches);
		    	    markers.add(carrier);
			      }
			    }
			  } // field matches set from current result node is null/empty
			} // there's many results objects within a test result of set
		  } // there's many result sets within each result collection
		} // there's many result collections within test reading 
	  } // there's many test readings within this segment
	} // Individual sample marker
  	
  	return markers;
	}


  /**
   * In order to determine which 'label' to use for a borehole in the visualisation
   * routines, this is used in lieu of a more intelligent method. The user selects
   * the labelling field in the user interface; this is either NAME (for the borehole name)
   * ID (for the borehole ID) or one of the attribute names, eg PROJECT, HOLEID, etc.
   * @param borehole A Borehole object to fix up.
   * @param labelField The label field.
   * @return The label to use for the borehole object.
   */
  public static String getLabelString(Borehole borehole, String labelField)
  {
  	if(borehole == null)
  	{
  		return "UNKNOWN";
  	}
  	
  	String label = "";
  	
  	// A null labelField falls back to the name. A borehole without a name is labelled UNKNOWN.
  	if((labelField == null) || (labelField.equalsIgnoreCase("NAME")))
  	{
  		label = borehole.getName();
  		
  		if(label == null)
  		{
  			label = "UNKNOWN";
  		}
  	}
  	else if(labelField.equalsIgnoreCase("ID"))
  	{
  		// Borehole ID is default -1 to represent 'nothing' so only show
  		// if it's more than zid
  		if(borehole.hasIdentifier())
  		{
  		  label = ""+borehole.getLocationID();
  		}
  	}
  	else
  	{
  		// Convert the supplied attribute to upper case for matching
  		String attrVal = borehole.getAttributeValueByName(labelField.toUpperCase(), true);
  		if(attrVal != null)
  		{
  			label = attrVal;
  		}
  	}
  	
  	return label;
  }
  
  /**
   * Generates a list of in situ groups available in a borehole list
   * @param data
   * @return
   */
	public static Set<String> getInSituGroups(List<Borehole> data)
	{
		Set<String> groups = new HashSet<String>();
		
    	if((data == null) || (data.isEmpty()))
    	{
    		return groups;
    	}
    	
    	Borehole b;
    	Iterator bi = data.iterator();
    	Set<String> subGroups;
    	
    	while(bi.hasNext())
    	{
    		b = (Borehole)bi.next();
    		
    		subGroups = getInSituGroups(b);
    		
    		if((subGroups != null) && (!subGroups.isEmpty()))
    		{
    			groups.addAll(subGroups);
    		}
    	}
    	    	    	    	
  		return groups;		  	    	  
	}

	/**
	 * Generates a list of sample groups available in a borehole list
	 * @param data
	 * @return
	 */
	public static Set<String> getSampleGroups(List<Borehole> data)
	{
		Set<String> groups = new HashSet<String>();
		
    	if((data == null) || (data.isEmpty()))
    	{
    		return groups;
    	}
    	
    	Borehole b;
    	Iterator bi = data.iterator();
    	Set<String> subGroups;
    	
    	while(bi.hasNext())
    	{
    		b = (Borehole)bi.next();
    		
    		subGroups = getSampleGroups(b);
    		
    		if((subGroups != null) && (!subGroups.isEmpty()))
    		{
    			groups.addAll(subGroups);
    		}
    	}
    	    	    	    	
  		return groups;
	}

	  public static Collection<? extends String> getInSituResultFieldsByGroup(List<Borehole> data, String selectedTestClass)
	  {
		Set<String> allAttrs = new HashSet<String>();
		
		if (data == null)
		{
			return allAttrs;
		}
		
		Iterator i = data.iterator();
		Borehole b;
		
		while (i.hasNext())
		{
			b = (Borehole)i.next();
			allAttrs.addAll(BoreholeUtilities.getInSituResultFieldsByGroup(b, selectedTestClass));
		}
		
		return allAttrs;
	  }

	  public static Collection<? extends String> getSampleResultFieldsByGroup(List<Borehole> data, String selectedTestClass)
	  {
		Set<String> allAttrs = new HashSet<String>();
		
		if (data == null)
		{
			return allAttrs;
		}
		
		Iterator i = data.iterator();
		Borehole b;
		
		while (i.hasNext())
		{
			b = (Borehole)i.next();
			allAttrs.addAll(BoreholeUtilities.getSampleResultFieldsByGroup(b, selectedTestClass));
		}
		
		return allAttrs;
	  }

	  
	/**
	 * Return TRUE if any location in a dataset has in-situ tests with a field
	 * called '__TIMESTAMP__'.
	 * @param data A List of boreholes to check for in-situ tests
	 * @param mapping A field mapping object
	 * @return true if at least one test is found which contains time.
	 */
	public static boolean inSituTestHasTime(List<Borehole> data, FieldMapping mapping)
	{
		// Only in-situ mappings are checked. The search stops at the first borehole with a marker
		// carrying __TIMESTAMP__.
		if((data == null) || (data.isEmpty()) || (mapping == null) || (mapping.isInSituMapping() == false))
		{
			return false;
		}
		
		Iterator bi = data.iterator();
		Borehole bh;
		
		String[] fields = new String[1];
		fields[0] = "__TIMESTAMP__";
		
		List<BoreholeMarker> results;
		
		while(bi.hasNext())
		{
			// Checking each location
			bh = (Borehole)bi.next();
			
			// Yeah yeah I know this gets all results, ow well.
			results = BoreholeUtilities.getReadingMarkers(bh, 
						                                 mapping.getFolder(), 
						                                 null, 
						                                 mapping.getTestClass(), 
						                                 fields, 
						                                 null);
			
			if(!results.isEmpty())
			{
				// There's some results... say 'there's time'
				return true;
			}
		}
		
		// There's no results.. ergo no time.
		return false;
	}
	
	
    /**
     * For a set of locations, return the min/max __TIMESTAMP__ value, where such exist.
     * @param mapping A Field mapping that defines the set of readings to be checked
     * @param data A set of boreholes to be checked.
     * @return long[] array with [0] = min; [1] = max
     */
    public static long[] getInSituTestTimeRange(List<Borehole> data, FieldMapping mapping)
    {
    	String[] fields = new String[1];
    	fields[0] = "__TIMESTAMP__";
    	
    	long min = Long.MAX_VALUE;
    	// 1 - Long.MAX_VALUE equals Long.MIN_VALUE + 2, so there is no overflow. With no
    	// timestamps found, {Long.MAX_VALUE, 1 - Long.MAX_VALUE} is returned.
    	long max = 1 - min;
    	List<BoreholeMarker> results;
    	BoreholeMarker m;
    	String val;
    	Long valLong;
    	    	
    	// data and mapping must be non-null; neither is checked.
    	System.out.println("Checking time on "+data.size()+" locations");
    	
    	Iterator bi = data.iterator();
    	Borehole bh;
    	
    	while(bi.hasNext())
    	{
    		bh = (Borehole)bi.next();
    		
    		results = BoreholeUtilities.getReadingMarkers(bh, 
                    mapping.getFolder(), 
                    null, 
                    mapping.getTestClass(), 
                    fields, 
                    null);
    		
    		if((results != null) && (!results.isEmpty()))
    		{
    			Iterator ri = results.iterator();
    			
    			while(ri.hasNext())
    			{
    				m = (BoreholeMarker)ri.next();
    				
    				val = m.getAttributeValue("__TIMESTAMP__");
    				
    				if(val != null)
    				{
    					// Timestamps must be whole-number text; anything else throws
    					// NumberFormatException out of this method.
    					valLong = Long.valueOf(val);
    					
    					if(valLong < min)
    					{
    						System.out.println("New oldest record comes from "+bh.getName()+" and is "+valLong+" at depth "+m.getDepth());
    					}
    					
    					min = Math.min(min, valLong);
    					max = Math.max(max, valLong);
    				}
    			}
    		}
    	}

    	System.out.println("MIN: "+min+", MAX: "+max);
    
    	long[] timeRange = new long[2];
    	timeRange[0] = min;
    	timeRange[1] = max;
    	
    	return timeRange;
    }

    /**
     * Change the depth of the in situ markers and corresponding reading fields
     * to the borehole Z value minus the depth.
     * @param data A set of boreholes to transpose
     * @param fm A test mapping
     */
    public static void transposeDepths(List<Borehole> data, FieldMapping fm)
    {
    	if((fm == null) || (data == null))
    	{
    		return;
    	}
    	
    	Borehole b;
    	
    	Iterator bi = data.iterator();
    	
    	while(bi.hasNext())
    	{
    		b = (Borehole)bi.next();
    		
    		transposeTestDepths(b, fm);
    	}
    }
    
    /**
     * For a given depth mapping, modify an in-situ field to be a depth...
     * 1. Set the marker depth to be Z - Depth
     * 2. Set the depth field, if present, in all the results to be Z - Depth
     * @param b Borehole to transpose
     * @param fm FieldMapping to transpose
     */
    public static void transposeTestDepths(Borehole b, FieldMapping fm)
    {
    	if((b == null) || (fm == null))
    	{
    		return;
    	}
    	
    	if(b.hasInSituMeasurements() == false)
    	{
    		return;
    	}
    	
    	Set<DownholeInSituMeasurement> dismSet = b.getInSituMeasurements();
    	
    	Iterator si = dismSet.iterator();
    	DownholeInSituMeasurement dism;
    	BoreholeMarker marker;
    	
    	while(si.hasNext())
    	{
    		dism = (DownholeInSituMeasurement)si.next();
    		
    		if(dism.getMeasurementCode().equalsIgnoreCase(fm.getTestClass()))
    		{
    			// This is our in situ measurement
    			
    			Iterator markIt = dism.getIntervalMeasurements().iterator();
    			
    			while(markIt.hasNext())
    			{
    				marker = (BoreholeMarker)markIt.next();
    				
    				if(marker.isInSituTest())
    				{
    					// The depth becomes height relative to Z; for example Z 50 and depth 12
    					// give 38. Running this twice restores the original depth, because Z - (Z
    					// - d) = d. Z must be set first.
    					double transposedValue = b.getZ() - marker.getDepth();
    					
    					marker.setDepth(transposedValue);
    					
    					if(fm.hasResultField())
    					{
    						// Ok, we've got a field somewhere with the original depth.
    						// change it too.
    						
    						List<TestReading> readings = marker.getMarkerReadingCollection().getTestReadings();
    						
    						for(TestReading t : readings)
    						{
    							for(TestResult r : t.getTestResults())
    							{
    								// The result field is written on every result as the text of
    								// the transposed value, whether or not it existed before.
    								r.getAuxiliaryAttributes().setAuxiliaryAttribute(fm.getResultField(), ""+transposedValue);
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Take a BH and return the BoreholeDataset that contains it.
     * @param bh A Borehole object
     * @param boreholeDatasets All loaded locations grouped into datasets.
     * @return A BoreholeDataset object within 'boreholeDatasets'; null if not found.
     */
    public static BoreholeDataset getParentDataset(Borehole bh, ArrayList<BoreholeDataset> boreholeDatasets)
    {
    	if((bh == null) || (boreholeDatasets == null))
    	{
    		return null;
    	}
    	    	
    	// The first dataset containing the borehole is returned.
    	for(BoreholeDataset bds : boreholeDatasets)
    	{
    		if(bds.contains(bh))
    		{
    			return bds;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * If this Borehole has a value set in its AAs for NO_DATA_VALUE, use it as the null for display.
     * @param bh Borehole to query
     * @return The no data value, as if from a text file.
     */
    public static String getNullValue(Borehole bh)
    {
    	return bh.getAuxiliaryAttributes().getAttributeValue("NO_DATA_VALUE");
    }

}
