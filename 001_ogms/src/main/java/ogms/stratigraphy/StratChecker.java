package ogms.stratigraphy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.SnapObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * A way to check that the entered strat units match the strat order defined in the strat column.
 */
public class StratChecker {

    /**
     * Static state holds one section at a time; checkStratOrder must run before olderThan or
     * compareGT, which read section.
     */
    private static ArrayList<String> stratList;
    private static Hashtable<String, String> codesList;
    private static CrossSection section = null;

    public static void checkStratOrder(CrossSection cs) {
        
        section = cs;

        // The strat order (YOUNGEST - OLDEST)
        // TODO: This should be order according to the loaded Strat Column
        stratList = new ArrayList<String>();

        // Get a list of UNIQUE strat units in the CROSS SECTION
        codesList = new Hashtable<String, String>();
        for(CorrelationLine cl : cs.getCorrelationLines()){
            codesList.put(cl.getRockCode(), cl.getRockCode());
        }
        int n = codesList.size();
        // Sized to the unique codes, e.g. codes A, B, A give two slots.
        String[] strat = new String[n];
        Enumeration<String> enumKey = codesList.keys();
        int i = 0;
        while(enumKey.hasMoreElements()){
            String key = enumKey.nextElement();
            strat[i] = key;
            i++;
        }
        // Get a list of rock units intersected by a rock units...(brute force)
        for(int a=0; a<strat.length; a++){
            String rock1 = strat[a];
            for(String s : olderThan(rock1)){
            }
        }
    }


    /**
     * Return the names of the correlation lines snapped to the ends of the lines with this rock code
     * @param rCode the rock unit code  of interest
     */
    private static ArrayList<String> olderThan(String rCode){
        // Get a list of all CLs with this rock code
        ArrayList<String> olderThanList = new ArrayList<String>();
        for(CorrelationLine cl : section.getCorrelationLines()){

            // Rock codes match case-insensitively.
            if(rCode.equalsIgnoreCase(cl.getRockCode())){
                // Always work from from D2 to D1
                WZVertex firstVertexD2 = cl.getVertices().get(0);
                WZVertex lastVertexD2 = cl.getVertices().get(cl.getVertices().size()-1);
                // Type 1: snapped to a correlation line
                if(firstVertexD2.isSnapped() && firstVertexD2.getSnappedObject().getType()==SnapObject.CORRELATION_LINE){
                    olderThanList.add(firstVertexD2.getSnappedObjectName());
                }
                if(lastVertexD2.isSnapped() && lastVertexD2.getSnappedObject().getType()==SnapObject.CORRELATION_LINE){
                    olderThanList.add(lastVertexD2.getSnappedObjectName());
                }
            }
        }
        return olderThanList;
    }

    /**
     * True when any line coded d2, compared case-insensitively, has an end snapped to a type 1
     * object named d1.
     */
    private static boolean compareGT(String d1, String d2){
      // Go through all CL2Ds and compare...
        for(CorrelationLine cl : section.getCorrelationLines()){
            // Always work from from D2 to D1
            if(d2.equalsIgnoreCase(cl.getRockCode())){
                WZVertex firstVertexD2 = cl.getVertices().get(0);
                WZVertex lastVertexD2 = cl.getVertices().get(cl.getVertices().size()-1);

                // Return immediately if HIT
                if(firstVertexD2.isSnapped() && firstVertexD2.getSnappedObject().getType()==SnapObject.CORRELATION_LINE
                        && firstVertexD2.getSnappedObjectName().equalsIgnoreCase(d1)){
                    return true;
                }
                if(lastVertexD2.isSnapped() && lastVertexD2.getSnappedObject().getType()==SnapObject.CORRELATION_LINE
                        && lastVertexD2.getSnappedObjectName().equalsIgnoreCase(d1)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the next younger correlation line which appears at this particular W position
     * @param cs
     * @param wPos
     * @param rockCodeCL
     */
    public static CorrelationLine getNextYoungestRocksAtWPos(
            CrossSection cs, 
            Double wPos,
            String rockCodeCL){

        // Get all correlation lines at this position
        List<CorrelationLine> listCorrLines = 
                CrossSectionUtils.getCorrelationLinesAtWPos(cs, wPos);
        // No lines
        if(listCorrLines==null){
            return null;
        }
        List<CorrelationLine> listYoungerCorrLines = null;
        for(CorrelationLine eachCorr: listCorrLines){
            // Lines whose code, or rockCodeCL itself, is not in the loaded strat column are
            // skipped.
            if (SessionWorkspace.getStratColumn() != null
                    && SessionWorkspace.getStratColumn().getNodeByName(eachCorr.getRockCode()) != null
                    && SessionWorkspace.getStratColumn().getNodeByName(rockCodeCL) != null) {

                    StratColumnNode scn = SessionWorkspace.getStratColumn().getHighestNode(
                            (SessionWorkspace.getStratColumn().getNodeByName(eachCorr.getRockCode())),
                            (SessionWorkspace.getStratColumn().getNodeByName(rockCodeCL)));
                    // A line is kept when getHighestNode for the pair returns a node other than
                    // rockCodeCL's.
                    if(!scn.getEntity().getName().equalsIgnoreCase(rockCodeCL)){
                        // Created only on the first kept line, so a null list means none qualified
                        // and null is returned.
                        if(listYoungerCorrLines==null){
                        listYoungerCorrLines = new ArrayList<CorrelationLine>();
                        }
                        listYoungerCorrLines.add(eachCorr);
                    }
            }
        }

        // Keep the oldest of the younger lines
        CorrelationLine olderLine = null;
        if(listYoungerCorrLines != null){
            for(CorrelationLine corrLine : listYoungerCorrLines){
                if(olderLine!=null){
                    // Every line here passed the strat column checks above, so its node lookups
                    // are non-null.
                    StratColumnNode scn = SessionWorkspace.getStratColumn().getHighestNode(
                    (SessionWorkspace.getStratColumn().getNodeByName(olderLine.getRockCode()))
                    ,(SessionWorkspace.getStratColumn().getNodeByName(corrLine.getRockCode())));
                    // The current pick is replaced whenever getHighestNode returns the pick's own
                    // node.
                    if(scn.getEntity().getName().equalsIgnoreCase(olderLine.getRockCode())){
                        olderLine = corrLine;
                    }
                }
                if(olderLine==null){
                    olderLine = corrLine;
                }
            }
            return olderLine;
        }else{
            return olderLine;
        }


    }
}
