/*
 * Writes borehole and physical property data from the session into text files: tab separated
 * tables of borehole intervals, physical property measurements and single-value layer surfaces,
 * and a set of three comma separated files for collars, geometry segments and interval properties.
 * Each export is a static method that takes its data and an output path. It first gathers the
 * attribute names that become extra columns, writes a header from them, and then writes rows by
 * walking the same collections again so that values line up under their headings. The shared tab
 * and line separator constants build the tab separated files, and closeQuietly releases writers on
 * the exception paths. getListColumns writes nothing; it returns a map of log name to attribute
 * names for use as column headings.
 */
package ogms.importexport;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.PhysicalPropertiesManager;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

/**
 * Holds only static members and keeps no state of its own. Each method opens, fills and closes its
 * own writers, so calls are independent and can come in any order.
 */
public class FlatFileExport {

    //Spread sheet cell separator
    private static final String  tab = "\t";
    
    //New line character
    private static final String nl = System.getProperty("line.separator");

    /**
     * Exports the given boreholes to a tab separated text file, one row per interval
     * of each interval based log, with the log and collar information repeated on every row.
     * 
     * @param bidOut output file path
     * @param boreholes list of boreholes to export
     * @throws Exception thrown when output file can't be written
     */
    public static void exportBoreholes(String bidOut, List<Borehole> boreholes) throws Exception {
        // Null or empty input returns quietly, before the output file is created or truncated.
        if (boreholes == null || bidOut == null || boreholes.size() == 0) {
            return;
        }
        // Both attribute sets are unions over all boreholes. Each set is walked once for the
        // header and again for every row, and because the same set instance is walked both times,
        // each value lands in the column its name heads. A log or interval that lacks an attribute
        // gets an empty cell.
        Set<String> logAttrs = BoreholeUtilities.getAvailableLogAttributes(boreholes);
        Set<String> markerAttrs = BoreholeUtilities.getAvailableMarkerAttributes(boreholes);

        // The writer is opened before the try, so a failure to open the file propagates as an
        // exception and leaves nothing to close. From here on the finally closes the buffer, which
        // also closes the file writer underneath it.
        FileWriter blgwrite = new FileWriter(bidOut);
        BufferedWriter blgBW = new BufferedWriter(blgwrite);
        try {

        // Column order is seven collar and log columns, one column per log attribute, four
        // interval columns, then one column per marker attribute. The row concatenation below must
        // follow the same order.
        String headerStr = "BORE_NAME" + tab + "LOG_NAME" + tab + "ID" + tab + "X" + tab
                + "Y" + tab + "START_HEIGHT" + tab + "DRILLED_DEPTH";
        if (logAttrs != null) {
            for (String attr : logAttrs) {
                headerStr += tab + attr.toUpperCase();
            }
        }
        headerStr += tab + "TOP" + tab + "BASE" + tab + "THICKNESS" + tab + "MAX_BASE";
        if (markerAttrs != null) {
            for (String attr : markerAttrs) {
                headerStr += tab + attr.toUpperCase();
            }
        }
        blgBW.write(headerStr + nl);

        // Null boreholes and boreholes without logs are skipped. Only interval based logs are
        // written, and a log with no markers adds no row, so a borehole can appear on zero or many
        // lines.
        for (Borehole borehole : boreholes) {
            if (borehole != null && borehole.hasLogs()){
                for (IntervalBasedBoreholeLog log : borehole.getIntervalBasedLogs()) {
                    String uid = null;
                    // The uid is only used when it is zero or greater; a negative uid stays null
                    // and is left out of the fallback name.
                    if (borehole.getGeoObjectIdentifier().getUid() > -1) {
                        uid = borehole.getGeoObjectIdentifier().getUid() + "";
                    }
                    String interpreter = null;
                    if (log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER") != null) {
                        interpreter = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
                    }
                    String contentCode = null;
                    if (log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE") != null) {
                        contentCode = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
                    }

                    String name = "";
                    if (borehole.getName() != null) {
                        name += borehole.getName();
                    }
                    // When the borehole has no name, one is built from whichever parts exist,
                    // joined by hyphens. For example, uid 42 with interpreter X and content code Y
                    // gives 42-X-Y, while an interpreter X alone gives -X.
                    if (name.equals("")) {
                        if (uid != null) {
                            name += uid;
                        }
                        if (interpreter != null) {
                            name += "-" + interpreter;
                        }
                        if (contentCode != null) {
                            name += "-" + contentCode;
                        }
                    }
                    if (name.equals("")) {
                        name += borehole.getName();
                    }

                    // ID is always the borehole identifier as text, whatever the name column ended
                    // up holding.
                    String id = borehole.getIdentifier() + "";
                    String x = borehole.getX() + "";
                    String y = borehole.getY() + "";

                    String logName = log.getName();

                    // The log prefix is built once per log and reused for each interval row, so
                    // the collar and log attribute values repeat on every line.
                    String blgLine = name + tab + logName + tab + id + tab + x + tab + y + tab + 
                            borehole.getStartHeight() + tab + borehole.getDrilledLength();
                    if (logAttrs != null) {
                        for (String attr : logAttrs) {
                            blgLine += tab;
                            if (log.getAuxiliaryAttributes().getAuxiliaryAttribute(attr) != null) {
                                blgLine += log.getAuxiliaryAttributes().getAuxiliaryAttribute(attr).getValue();
                            }
                        }
                    }

                    // THICKNESS is base minus top; for example, top 2.5 and base 4.0 give 1.5.
                    // MAX_BASE is a log-level value, so it is the same on every row of this log.
                    for (BoreholeInterval interval : log.getMarkers()) {
                        String markerData = tab + interval.getTop() + tab + interval.getBase() + tab
                                + (interval.getBase() - interval.getTop()) + tab + log.getCumulativeMarkerBase();
                        if (markerAttrs != null) {
                            for (String attr : markerAttrs) {
                                markerData += tab;
                                // Unlike the log attributes, the interval's attribute container is
                                // checked for null first, so an interval without one still
                                // produces empty cells.
                                if (interval.getAuxiliaryAttributes() != null && interval.getAuxiliaryAttributes()
                                        .getAuxiliaryAttribute(attr) != null) {
                                    markerData += interval.getAuxiliaryAttributes().getAuxiliaryAttribute(attr).getValue();
                                }
                            }
                        }
                        blgBW.write(blgLine + markerData + nl);
                    }
                }
            }
        }
        blgBW.flush();
        } finally {
            blgBW.close();
        }
    }
    
    /**
     * Exports given physical property data to a tab separated file. Any attributes of the measurements
     * are added in separate columns.
     * @param fileName output file path to write to
     * @param physicalPropertiesManager manager handling measurements
     * @throws Exception thrown when output file can't be written
     */
    public static void exportPhysicalProperties(String fileName, PhysicalPropertiesManager physicalPropertiesManager) throws Exception{
        // Null arguments return without creating the file.
        if(fileName == null || physicalPropertiesManager == null){
            return;
        }
        FileWriter filew = new FileWriter(fileName);
        BufferedWriter buffw= new BufferedWriter(filew);
        try {
        
        String header = "MEAS_TYPE"+tab+"MEAS_TYPE_DESCRIPTION"+tab+"VALUE"+tab+"X"+tab+"Y"+tab+"Z_MIN"+tab+"Z_MAX";
        // The first pass collects the union of auxiliary attribute names across every measurement
        // in every group. The HashSet removes duplicates, and its iteration order sets the column
        // order, which the row loop repeats by walking the same set.
        Set<String> fields = new HashSet<String>();
        for(PhysicalPropertyKeyedGrouping group:physicalPropertiesManager.getAllGroups()){
            for(PhysicalPropertyMeasurement prop:group){
                // Every measurement needs a non-null auxiliary attribute container, because it is
                // read without a check here and again in the row loop.
                fields.addAll(prop.getAuxiliaryAttributes().getAvailableAttributeNames());
            }
        }
        for(String field:fields){
            // Each attribute takes two columns, its value and its description; for example, field
            // A gives columns A and A_DESCRIPTION.
            header += tab+field+tab+field+"_DESCRIPTION";
        }
        buffw.write(header+nl);
        
        for(PhysicalPropertyKeyedGrouping group:physicalPropertiesManager.getAllGroups()){
            String measTypeDesc = "";
            // The measurement type description comes from the PRB_MEAS_TYPE dictionary, keyed by
            // the group key. It is looked up once per group and shared by all rows of that group,
            // and it stays blank when the dictionary or the entry is missing.
            Dictionary propDic = SessionWorkspace.getDictionaryManager().getDictionary("PRB_MEAS_TYPE");
            if(propDic != null){
                DictionaryEntry de = propDic.getEntry(group.getKey());
                if(de != null){
                    measTypeDesc = de.getValue();
                }
            }
            
            for(PhysicalPropertyMeasurement prop:group){
                // The MEAS_TYPE column is filled from the measurement's name.
                String row = prop.getName()+tab+measTypeDesc+tab+prop.getValue()+tab
                        +prop.getX()+tab+prop.getY()+tab+prop.getZMin()+tab
                        +prop.getZMax();
                // A missing attribute, a null value or an empty description each write an empty
                // cell, so every row has as many columns as the header.
                for(String field:fields){
                    AuxiliaryAttribute aa = prop.getAuxiliaryAttributes().getAuxiliaryAttribute(field);
                    String attrVal = "";
                    if(aa != null && aa.getValue() != null){
                        attrVal = aa.getValue();
                    }
                    String attrDesc = "";
                    if(aa != null && aa.getDescription() != null && !aa.getDescription().isEmpty()){
                        attrDesc = aa.getDescription();
                    }
                    row += tab+attrVal+tab+attrDesc;
                }
                buffw.write(row+nl);
            }
        }
        buffw.flush();
        } finally {
            buffw.close();
        }
    }
    
    /**
     * Exports given boreholes data to csv files. Exports to 3 different files:
     * collar, geometry and attributes for discrete samples. Currently exports
     * data to OmniHole.
     * @param outputFolderPath output folder path for files
     * @param boreholes List of boreholes to export
     * @param exportAsPicks If true, export picks {@link BoreholePick} as discs around the pick depth
     * @param discThickness Thickness value of discs in exported bore pick discs
     * @param exportAsBases If true, treat picks as the bases of the layers
     * @param includeColours If true, add rock colour attributes
     */
    public static void exportBoreholesToOmniHoleCSV(String outputFolderPath, List<Borehole> boreholes, boolean exportAsPicks, double discThickness, boolean exportAsBases, boolean includeColours) {
        // Invalid input prints a message to standard error and returns, before any folder or file
        // is created.
        if (boreholes == null || outputFolderPath == null || boreholes.size() == 0) {
            System.err.println("Some passed in values are null for the export");
            return;
        }
        // Marker attribute names from all boreholes become the property columns. The set is walked
        // in the header and again in every row, so names and values stay aligned.
        Set<String> markerAttrs = BoreholeUtilities.getAvailableMarkerAttributes(boreholes);
        
        // mkdirs also creates any missing parent folders. Its result is not checked, so a folder
        // that cannot be made shows up as an IOException from the first FileWriter.
        File outDir = new File(outputFolderPath); //create new dir            
        outDir.mkdirs();
        
        // The file names are fixed, so a later export into the same folder overwrites these three
        // files.
        String collarFile = outputFolderPath+File.separator+"DrillHole.csv";
        String geomFile = outputFolderPath+File.separator+"Geometry.csv";
        String propFile = outputFolderPath+File.separator+"Property_ALL.csv";
        
        String n = System.getProperty("line.separator");
        
        BufferedWriter collarBuff = null;
        BufferedWriter geomBuff = null;
        BufferedWriter propBuff = null;
        // IOExceptions are printed in the catch below and not rethrown; rows written before a
        // failure remain in the files.
        try {
            FileWriter collarW = new FileWriter(collarFile);
            collarBuff = new BufferedWriter(collarW);
            FileWriter geomW = new FileWriter(geomFile);
            geomBuff = new BufferedWriter(geomW);
            FileWriter propW = new FileWriter(propFile);
            
            propBuff = new BufferedWriter(propW);
            
            collarBuff.write("HOLEID,EPSG_CODE,ProjectCode,StartPointType,CasingDepth_m,Comments,URL"+n);
            geomBuff.write("HOLEID,START_X,START_Y,START_Z,END_X,END_Y,END_Z"+n);
            
            // With includeColours, each attribute is followed by its red, green and blue columns;
            // for example, a set {A} gives
            // HOLEID,FROM,TO,A,A_COLOUR_RED,A_COLOUR_GREEN,A_COLOUR_BLUE.
            StringBuffer propHeadings = new StringBuffer("HOLEID,FROM,TO");
            for(String s : markerAttrs){
                propHeadings.append(","+s);
                if(includeColours){
                    propHeadings.append(","+s+"_COLOUR_RED,"+s+"_COLOUR_GREEN,"+s+"_COLOUR_BLUE");
                }
            }
            propHeadings.append(n);
            propBuff.write(propHeadings.toString());
            
            // A borehole may use several hole ids, one per distinct log identity. ids collects
            // them so that each one gets its own collar and geometry rows.
            for(Borehole bh:boreholes){
                String id = null;
                List<String> ids = new ArrayList<String>();
                // lowestMarker takes the maximum of the interval bases and pick depths across both
                // kinds of log. It starts at Double.MIN_VALUE, the smallest positive double, so a
                // borehole with no markers gets an end vertex essentially at the collar Z.
                double lowestMarker = Double.MIN_VALUE;
                // The epsg attribute is written on every collar row of this borehole; a missing or
                // empty value falls back to the fixed code 27700.
                String epsgCode = bh.getAttributeValueByName("epsg", true);
                if(epsgCode == null || epsgCode.equals("")){
                    epsgCode = "27700";
                }
                if(bh.hasLogs()){
                    
                    // interval based logs
                    if (bh.getIntervalBasedLogs() != null && !bh.getIntervalBasedLogs().isEmpty()) {
                        // Only the first interval based log is exported; an empty list is
                        // skipped.
                        IntervalBasedBoreholeLog log = bh.getIntervalBasedLogs().get(0); //only the first interval based log is exported
                        
                        // An identifier of -1 means there is none. The id then falls back to the
                        // alternate identity values, each followed by a space, then to the
                        // borehole name, then to the log name.
                        if(bh.getIdentifier() == -1){
                            if(bh.getGeoObjectIdentifier().hasAlternateIdentifiers()){
                                id = "";
                                for(IdentityAttribute aa:bh.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()){
                                    id += aa.getValue()+" ";
                                }
                            }else if(bh.getName() != null){
                                id = bh.getName()+"";
                            }else{
                                id = log.getName()+"";
                            }
                        }else{
                            id = bh.getIdentifier()+"";
                        }
                        IdentityAttribute interpAttr = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER");
                        IdentityAttribute projectAttr = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE");
                        // The suffix is added only when both attributes exist; for example, id 101
                        // with interpreter X and content code Y becomes 101_X_Y.
                        if(interpAttr != null && projectAttr != null){
                            id += "_"+interpAttr.getValue()+"_"+projectAttr.getValue();
                        }
                        // ids is new for each borehole, so a duplicate can only come from another
                        // log of the same borehole.
                        if(!ids.contains(id)){
                            ids.add(id);
                        }
                        System.out.println("Writing borehole log "+id);
                        lowestMarker = Double.MIN_VALUE;
                        if (log != null && log.hasMarkers()) {
                            for (BoreholeInterval interval : log.getMarkers()) {
                                // Each interval gives one property row: the hole id, the top as
                                // FROM, the base as TO, then the attribute values.
                                StringBuffer propDetails = new StringBuffer(id + "," + interval.getTop() + "," + interval.getBase());
                                for(String s : markerAttrs){
                                    String val = interval.getAuxiliaryAttributes().getAttributeValue(s);
                                    // Null and the literal text NULL, in any letter case, both
                                    // export as an empty cell.
                                    if(val == null || val.equalsIgnoreCase("NULL")){
                                        val = "";
                                    }
                                    propDetails.append(","+val);
                                    
                                    if(includeColours){
                                        // The colour is looked up by the attribute value itself.
                                        // An unknown value falls back to light grey, which writes
                                        // 192,192,192.
                                        Color c = SessionWorkspace.getRockColour(val);
                                        if(c == null){
                                            c = Color.LIGHT_GRAY;
                                        }
                                        String r = c.getRed()+"";
                                        String g = c.getGreen()+"";
                                        String b = c.getBlue()+"";
                                        propDetails.append(","+r+","+g+","+b);
                                    }
                                }
                                propBuff.write(propDetails + n);
                                // Only interval bases feed lowestMarker here, because the base is
                                // the deeper end of an interval.
                                lowestMarker = Math.max(lowestMarker, interval.getBase());
                            }
                        }
                    }
                    
                    // pick based logs
                    if (bh.getPickBasedLogs() != null) {
                        for (PickBasedBoreholeLog log : bh.getPickBasedLogs()) {
                            
                            // The id is rebuilt for every pick log, and each distinct id gets
                            // its own collar and geometry rows below.
                            if(bh.getIdentifier() == -1){
                                id = log.getName()+"";
                            }else{
                                id = bh.getIdentifier()+"";
                            }
                            IdentityAttribute interpAttr = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER");
                            IdentityAttribute projectAttr = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE");
                            if(interpAttr != null && projectAttr != null){
                                id += "_"+interpAttr.getValue()+"_"+projectAttr.getValue();
                            }
                            
                            if(!ids.contains(id)){
                                ids.add(id);
                            }
                            //print picks
                            int pickIndex = 0;                            
                            // pickIndex tracks the position in getMarkers so that the neighbouring
                            // picks can be read when building the range.
                            for(BoreholePick pick : log.getMarkers()){
                                double from = pick.getDepth();
                                double to = pick.getDepth();
                                
                                //get depth range depending on what exporting
                                if(exportAsPicks){ //using disc thickness
                                    from -= discThickness/2;
                                    to += discThickness/2;
                                }else if(exportAsBases){
                                    //picks are bases, range starts at the previous pick
                                    if(pickIndex == 0){
                                        from = 0;
                                    }else{
                                        from = log.getMarkers().get(pickIndex-1).getDepth();
                                    }
                                }else{ //picks are tops, range ends at the next pick
                                    if(pickIndex < (log.getMarkers().size()-1)){
                                        to = log.getMarkers().get(pickIndex+1).getDepth();
                                    }
                                }
                                
                                StringBuffer propDetails = new StringBuffer(id + "," + from + "," + to);
                                for(String s : markerAttrs){
                                    // A null value becomes an empty cell; any other value is
                                    // written as found.
                                    String val = pick.getAuxiliaryAttributes().getAttributeValue(s);
                                    propDetails.append(","+(val == null ? "" : val));
                                }
                                propBuff.write(propDetails + n);
                                // The pick depth itself, not the end of its range, feeds
                                // lowestMarker, so a disc or a top range can reach deeper than
                                // that value.
                                lowestMarker = Math.max(lowestMarker, pick.getDepth());
                                pickIndex++;
                            }
                        }
                    }                    
                    
                    // Collar rows are written after all logs, one for each distinct id used by
                    // this borehole's rows.
                    if(ids.isEmpty()){
                        ids.add(id);
                    }
                    for(String hid : ids){
                        // Collar rows use fixed text for the project and start point type, a
                        // casing depth of 0, and empty comments and URL fields.
                        collarBuff.write(hid+","+epsgCode+",PROJECT,Collar,0,,"+n);
                    }
                }else{
                    // A borehole without logs gets a single collar row, named by its identifier,
                    // or by its name when the identifier is -1.
                    if(bh.getIdentifier() == -1){
                        id = bh.getName()+"";
                    }else{
                        id = bh.getIdentifier()+"";
                    }
                    collarBuff.write(id+","+epsgCode+",PROJECT,Collar,0,,"+n);
                    ids.add(id);
                }
                // Geometry rows are repeated for every hole id, because each id is written as a
                // separate hole that follows the same path.
                for(String gid : ids){
                id = gid;
                Vertex3d v1;
                // A single vertex gives one vertical segment from the collar down by lowestMarker;
                // for example, a collar at Z 50 with a deepest base of 12 gives an end Z of 38.
                // The segment loop below then runs zero times.
                if(bh.getGeometry().getNumVertices() == 1){
                    System.out.println(id+"Borehole only has one geometry vertex, will use lowest interval base ("+lowestMarker+") to work out the end vertex");
                    v1 = bh.getGeometry().getVertices().get(0);
                    
                    geomBuff.write(id+","+v1.getX()+","+v1.getY()+","+v1.getZ()+","+v1.getX()+","+v1.getY()+","+(v1.getZ()-lowestMarker)+n);
                }
                double td = 0.0;
                // Otherwise each consecutive pair of vertices becomes one segment row, so n
                // vertices give n-1 rows.
                for(int i=0;i<bh.getGeometry().getVertices().size()-1;i++){
                    v1 = bh.getGeometry().getVertices().get(i);
                    Vertex3d v2 = bh.getGeometry().getVertices().get(i+1);
                    geomBuff.write(id+","+v1.getX()+","+v1.getY()+","+v1.getZ()+","+v2.getX()+","+v2.getY()+","+v2.getZ()+n);
                }
                td = bh.getDrilledLength();
                }
            }
            // The writers are closed explicitly on success. The finally then calls closeQuietly
            // again, which has no effect on a writer that is already closed and matters only when
            // an exception skipped these lines.
            collarBuff.flush();
            geomBuff.flush();
            propBuff.flush();
            
            collarBuff.close();
            geomBuff.close();
            propBuff.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(collarBuff);
            closeQuietly(geomBuff);
            closeQuietly(propBuff);
        }         
    }
    
    /**
     * Gets the auxiliary attributes per log name, so it can be used 
     * as column headings in the export table.
     * @param boreholes boreholes whose logs are scanned
     * @return Map of log name, with string list of aux attribute names.
     */
    public static HashMap<String,List<String>> getListColumns(List<Borehole> boreholes){
        // listAttributes refers to the list stored in the map for the current log, so adding to it
        // updates that map entry in place.
        List<String> listAttributes = null;
        HashMap<String,List<String>> mapLogs = new HashMap<String, List<String>>();
        // boreholes must be non-null and hold no null entries, because each element is used
        // directly.
        for (Borehole borehole:boreholes) {
            if (borehole.hasLogs()) {
                // interval based logs
                if (borehole.getIntervalBasedLogs() != null) {
                    for (IntervalBasedBoreholeLog iLog : borehole.getIntervalBasedLogs()) {
                        if (iLog.getMarkers() != null) {
                            // Logs are keyed by name only, so same-named logs in different
                            // boreholes, or an interval log and a pick log sharing a name, merge
                            // into one list. A log with null markers gets no entry; a log with an
                            // empty marker list gets an empty list.
                            if (mapLogs.containsKey(iLog.getName())) {
                                listAttributes = mapLogs.get(iLog.getName());
                            } else {
                                mapLogs.put(iLog.getName(), new ArrayList<String>());
                                listAttributes = mapLogs.get(iLog.getName());
                            }
                            for (BoreholeInterval interval : iLog.getMarkers()) {
                                AuxiliaryAttributes aa = interval.getAuxiliaryAttributes();
                                if (!aa.isEmpty()) {
                                    // Names keep the order in which they were first seen and are
                                    // added once each; contains scans the list, so the cost grows
                                    // with the number of names.
                                    for (String aaName : aa.getAuxiliaryAttributes().keySet()) {
                                        if (listAttributes == null) {
                                            listAttributes = new ArrayList<String>();
                                        }
                                        if (!listAttributes.contains(aaName)) {
                                            listAttributes.add(aaName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // pick based logs
                if (borehole.getPickBasedLogs() != null) {
                    for (PickBasedBoreholeLog pLog : borehole.getPickBasedLogs()) {
                        if (pLog.getMarkers() != null) {
                            if (mapLogs.containsKey(pLog.getName())) {
                                listAttributes = mapLogs.get(pLog.getName());
                            } else {
                                mapLogs.put(pLog.getName(), new ArrayList<String>());
                                listAttributes = mapLogs.get(pLog.getName());
                            }
                            // Pick attributes are merged into the per-name list in the same way as
                            // interval attributes.
                            for (BoreholePick pick : pLog.getMarkers()) {
                                AuxiliaryAttributes aa = pick.getAuxiliaryAttributes();
                                if (!aa.isEmpty()) {
                                    for (String aaName : aa.getAuxiliaryAttributes().keySet()) {
                                        if (listAttributes == null) {
                                            listAttributes = new ArrayList<String>();
                                        }
                                        if (!listAttributes.contains(aaName)) {
                                            System.out.println("adding "+aaName+" to listAttributes");
                                            listAttributes.add(aaName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return mapLogs;
    }
    
    /**
     * Exports given layer from boreholes to text files, based on an attribute
     * stored with the interval based logs. Will export a file for every
     * value passed in, i.e if passing in LITHOLOGY attribute, 1 file
     * per individual lithology.
     * @param folder output folder path
     * @param boreholes Borehole list to export
     * @param field Attribute field to query
     * @param vals Attribute values to check for
     * @param exportTops If true, export tops instead of base values
     * @param exportEndsOfLog Exports end of logs if true
     */
    public static void exportLayerFromBoreholes(String folder, List<Borehole> boreholes, String field, List<String> vals,
                                                boolean exportTops, boolean exportEndsOfLog) {
        // Null arguments print a message and return before any file is made; an empty vals list
        // writes no files.
        if (folder == null || boreholes == null || field == null || vals == null) {
            System.out.println("Some export parameters are missing/null");
            return;
        }
        // The most negative double marks an unknown collar height or elevation; anything above it
        // counts as a real value.
        double MIN_VALUE = -Double.MAX_VALUE;
        System.out.println(MIN_VALUE);
        
        String layerType = "BASE";
        if(exportTops){
            layerType = "TOP";
        }
        
        System.out.println("Exporting layers from boreholes for attribute "+field+". Tops? "+exportTops+". Include total depths? "+exportEndsOfLog);

        //check tops, or bases
        for (String val : vals) {
            // Each value gets its own file. The last header column names the neighbouring layer:
            // the layer below for bases, the layer above for tops.
            System.out.println("  Exporting layer  > "+val);
            String aspectStr = "BASE";
            String nextIntervalLabel = "LAYER_BELOW";
            if(exportTops){
                aspectStr = "TOP";
                nextIntervalLabel = "LAYER_ABOVE";
            }
            // The file name is the value, the upper-cased field and TOP or BASE; for example,
            // value SAND with field lithology gives SAND_LITHOLOGY_BASE.txt.
            String file = folder + File.separator + val + "_" + field.toUpperCase() + "_"+aspectStr+".txt";
            System.out.println("Exporting layer to " + file);
            BufferedWriter buffw = null;
            try {
                FileWriter filew = new FileWriter(file);
                buffw = new BufferedWriter(filew);

                String header = "LAYER"+tab+"LAYER_TYPE"+tab+"BHID"+tab+"BH_NAME"+tab+"COLLAR_HEIGHT"
                        +tab+"EASTING"+tab+"NORTHING"+tab+"LOG_NAME"+tab+"INTERPRETER"+tab+"PROJECT_CODE"
                        +tab+"DRILLED_DEPTH"+tab+"ELEVATION"+tab+"IS_BH_EXTENT"+tab+nextIntervalLabel;
                buffw.write(header + nl);

                // Only interval based logs are searched. Each log adds at most one row per value,
                // taken from the interval returned by getTopValue or getBaseValue, and a log where
                // that call returns null is skipped.
                for (Borehole bh : boreholes) {
                    //check interval based logs
                    if (bh.getIntervalBasedLogs() != null) {
                        for (IntervalBasedBoreholeLog log : bh.getIntervalBasedLogs()) {
                            BoreholeInterval depthInterval = null;
                            if(exportTops){
                                depthInterval = log.getTopValue(val, field, exportEndsOfLog);
                            }else{
                                depthInterval = log.getBaseValue(val, field, exportEndsOfLog); 
                            }
                            if (depthInterval != null) {
                                //try and get the adjacent layer above or below
                                BoreholeInterval adjacentInterval = null;
                                // The neighbour on the far side of the exported surface supplies
                                // the layer above or layer below value.
                                if(exportTops){
                                    adjacentInterval = log.getIntervalAbove(depthInterval);
                                }else{
                                    adjacentInterval = log.getIntervalBelow(depthInterval);
                                }
                                
                                // A missing interpreter or content code becomes ?, the placeholder
                                // used for every unknown cell in this file.
                                String interpreter = "?";
                                if (log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER") != null) {
                                    interpreter = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
                                }
                                String project = "?";
                                if (log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE") != null) {
                                    project = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
                                }
                                
                                double elevation = MIN_VALUE;
                                // Elevation is the collar height minus the top or base depth,
                                // rounded to three decimals; for example, collar 100.0 and base
                                // 12.3456 give 87.6544, written as 87.654.
                                if(bh.getCollarHeight() > MIN_VALUE){
                                    System.out.println("Collar at "+bh.getCollarHeight());
                                    if(exportTops){
                                        elevation = bh.getCollarHeight() - depthInterval.getTop();
                                    }else{
                                        System.out.println("BASE at "+depthInterval.getBase());
                                        elevation = bh.getCollarHeight() - depthInterval.getBase();
                                    }
                                    elevation = Math.round(elevation*1000.0)/1000.0;
                                }
                                String elevationStr = "?";
                                if(elevation > MIN_VALUE){
                                    elevationStr = elevation+"";
                                }
                                String collarHeightStr = "?";              
                                if(bh.getCollarHeight() > MIN_VALUE){
                                    collarHeightStr = bh.getCollarHeight()+"";
                                }
                                // The depth column holds the top or base depth itself and is
                                // written under the DRILLED_DEPTH heading.
                                double depth = depthInterval.getBase();
                                if(exportTops){
                                    depth = depthInterval.getTop();
                                }
                                String nextLayerValue = "?";
                                if(adjacentInterval != null){
                                    AuxiliaryAttribute aa = adjacentInterval.getAuxiliaryAttributes().getAuxiliaryAttribute(field);
                                    if(aa != null && aa.getValue() != null){
                                        nextLayerValue = aa.getValue();
                                    }
                                }
                                // The order of values in this row must match the header.
                                String s = val+tab+layerType+tab+bh.getIdentifier()+tab+bh.getName()+tab+collarHeightStr
                                        +tab+bh.getX()+tab+bh.getY()+tab+log.getName()+tab+interpreter+tab+project
                                        +tab+depth+tab+elevationStr+tab;
                                String pickIsAtEndOfBorehole = "N";
                                // IS_BH_EXTENT is Y when the surface is the log's outermost marker
                                // in the exported direction: the highest interval for tops, the
                                // lowest for bases.
                                if((exportTops && log.isHighestMarker(depthInterval)) || (!exportTops && log.isLowestMarker(depthInterval))){
                                    pickIsAtEndOfBorehole = "Y";
                                }
                                s += pickIsAtEndOfBorehole+tab;
                                s += nextLayerValue;
                                s += nl;
                                buffw.write(s);
                            }
                        }
                    }
                }
                buffw.flush();
                filew.flush();

                buffw.close();
                filew.close();
            } catch (IOException e) {
                System.err.println("Problem writing to data file.");
            } finally {
                closeQuietly(buffw);
            }
        }
    }

    /**
     * Closes the given stream, printing any error raised while closing it.
     * @param c stream to close, may be null
     */
    private static void closeQuietly(Closeable c) {
        // Null is accepted so that callers can pass writers that were never opened.
        if (c == null) {
            return;
        }
        // Close failures are printed rather than thrown, so closing one writer in a finally block
        // does not stop the others from being closed.
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
