/*
 * Holds one rockhead alteration for a borehole: the depth and type as first recorded, the
 * replacement depth and type, who made the change and when, and flags for whether it was edited
 * and whether it still matches the log. runIsUpToDateCheck looks for the log interval whose uid
 * equals the link id and compares its base depth and base code with this record. It then marks old
 * matches out of date when CRAG appears anywhere in the log, and lets the content-code overrides
 * held by RockheadSession force the result back to true. The result is cached in a field, so
 * isUpToDate reflects only the last check. getKeyString builds the key RockheadSession uses to
 * store records.
 */
package ogms.porcupine.rockheadtools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class RockheadBoreholeAlterationRecord
{
    
    /**
     * Borehole identifier, and the first part of the key built by getKeyString.
     */
    private long bgsId;
    /**
     * Depth recorded with the alteration; the check rounds it to two decimals and compares it with
     * the base of the linked log interval.
     */
    private double depthToRockhead;
    private double newDepthToRockhead;
    private String newRockheadType;
    /**
     * Recorded base-bed code; it is trimmed and matched, ignoring case, against the linked
     * interval's base surface code, with "TD" standing in for a log interval that has no code.
     */
    private String rockheadType;
    private String interpreter;
    private String contentCode;
    /**
     * Matched against each log interval's uid to find the interval this alteration was made on.
     */
    private long linkId;
    private String rockheadModeller;
    private String altReason;
    /**
     * Timestamp of the change; RockheadSession keeps the record with the larger value for a key,
     * and the up-to-date check compares it with a fixed cutoff when CRAG is present.
     */
    private long dateTime;
    
    private boolean modified = false;
    /**
     * Result of the last runIsUpToDateCheck; false until that method has run.
     */
    private boolean upToDate = false;
    /**
     * Set only when a matching record was marked out of date because of CRAG and an early
     * dateTime.
     */
    private boolean craggy = false;
    
    /**
     * @return the upToDate
     */
    public boolean isUpToDate() {
        return upToDate;
    }

    /**
     * @return the bgsId
     */
    public long getBgsId()
    {
        return bgsId;
    }
    
    /**
     * @param bgsId the bgsId to set
     */
    public void setBgsId(long bgsId)
    {
        this.bgsId = bgsId;
    }
    
    /**
     * @return the depthToRockhead
     */
    public double getDepthToRockhead()
    {
        return depthToRockhead;
    }
    
    /**
     * @param depthToRockhead the depthToRockhead to set
     */
    public void setDepthToRockhead(double depthToRockhead)
    {
        this.depthToRockhead = depthToRockhead;
    }
    
    /**
     * @return the newDepthToRockhead
     */
    public double getNewDepthToRockhead()
    {
        return newDepthToRockhead;
    }
    
    /**
     * @param newDepthToRockhead the newDepthToRockhead to set
     */
    public void setNewDepthToRockhead(double newDepthToRockhead)
    {
        this.newDepthToRockhead = newDepthToRockhead;
    }
    
    /**
     * @return the rockheadType
     */
    public String getRockheadType()
    {
        return rockheadType;
    }
    
    /**
     * @param rockheadType the rockheadType to set
     */
    public void setRockheadType(String rockheadType)
    {
        this.rockheadType = rockheadType;
    }
    
    /**
     * @return the interpreter
     */
    public String getInterpreter()
    {
        return interpreter;
    }
    
    /**
     * @param interpreter the interpreter to set
     */
    public void setInterpreter(String interpreter)
    {
        this.interpreter = interpreter;
    }
    
    /**
     * @return the contentCode
     */
    public String getContentCode()
    {
        return contentCode;
    }
    
    /**
     * @param contentCode the contentCode to set
     */
    public void setContentCode(String contentCode)
    {
        this.contentCode = contentCode;
    }
    
    /**
     * @return the linkId
     */
    public long getLinkId()
    {
        return linkId;
    }
    
    /**
     * @param linkId the linkId to set
     */
    public void setLinkId(long linkId)
    {
        this.linkId = linkId;
    }
    
    /**
     * @return the rockheadModeller
     */
    public String getRockheadModeller()
    {
        return rockheadModeller;
    }
    
    /**
     * @param rockheadModeller the rockheadModeller to set
     */
    public void setRockheadModeller(String rockheadModeller)
    {
        this.rockheadModeller = rockheadModeller;
    }
    
    /**
     * @return the altReason
     */
    public String getAltReason()
    {
        return altReason;
    }
    
    /**
     * @param altReason the altReason to set
     */
    public void setAltReason(String altReason)
    {
        this.altReason = altReason;
    }
    
    /**
     * @return the dateTime
     */
    public long getDateTime()
    {
        return dateTime;
    }
    
    /**
     * @param dateTime the dateTime to set
     */
    public void setDateTime(long dateTime)
    {
        this.dateTime = dateTime;
    }
    
    public void setNewRockheadType(String newRHTYPE) {
        newRockheadType = newRHTYPE;
    }
    
    public String getNewRockheadType() {        
        return newRockheadType;
    }

    public boolean cragFound() {
        return craggy;
    }
    
    /**
     * Returns true when the linked interval's base depth and base code agree with this record,
     * unless CRAG and an early timestamp override that, after which a listed content code can
     * force true again; the result is also stored in the upToDate field.
     */
    public boolean runIsUpToDateCheck(IntervalBasedBoreholeLog theLog) {
        
        System.out.println("runIsUpToDateCheck() - BH:" + theLog.getParentRecord().getIdentifier());
        
        // This local shadows the field, which is written only once at the end, so an exception
        // thrown during the scan leaves the previous cached result in place.
        boolean upToDate = false;
        
         // When the log contains CRAG, matching records whose dateTime is below this value are
         // treated as out of date.
         long recentCutoffDateForCragBasedRejections = 1399897888109L;
         boolean cragFound = false;
         
        System.out.println("LINK_ID in alteration is " + this.getLinkId());        
        
        
        //  Check whether a borehole interval with a matching uid exists
        for (BoreholeInterval interval : theLog.getMarkers()) {
    
            //  If CRAG is present in the borehole, we may want to reject many rockhead interpretations
    
            AuxiliaryAttribute strat = interval.getLithostrat();
            AuxiliaryAttribute lith = interval.getLithology();
             
            System.out.println("Checking interval with LINK_ID " + interval.getGeoObjectIdentifier().getUid());
                        
            // CRAG is detected, ignoring case, in either the lithostratigraphy value or the
            // lithology value; null attributes and null values are skipped.
            if ((strat != null && strat.getValue() != null && strat.getValue().equalsIgnoreCase("CRAG")) || (lith != null && lith.getValue() != null && lith.getValue().equalsIgnoreCase("CRAG"))) {
                System.out.println("CRAG was found in log");
                cragFound = true;
            }
            
            if (this.getLinkId() == interval.getGeoObjectIdentifier().getUid()) {
    
                System.out.println("Found matching interval in log by LINK_ID");
    
                double depthToRH = interval.getBase();                                
    
                // Locale.ROOT keeps the decimal separator a dot, so Double.valueOf can parse the
                // formatted text.
                DecimalFormat newFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
                
                // Both depths are rounded to two decimals before the exact comparison: 10.004 and
                // 10.001 both become 10.0 and match, while 10.004 and 10.006 become 10.0 and 10.01
                // and do not.
                double twoDecimalDepthToRH = Double.valueOf(newFormat.format(depthToRH));
                double depthToRH_ALT = Double.valueOf(newFormat.format(this.getDepthToRockhead()));
    
                System.out.println(twoDecimalDepthToRH + " = " + depthToRH_ALT + "?");
                
                String baseBedCode = "?";
                if (interval.getBaseSurfaceAttribute() != null) {
                    baseBedCode = interval.getBaseSurfaceAttribute().getValue();
                }   
                
                // A missing or blank base code in the log becomes "?", which the tests below
                // accept only with a record type of "TD".
                if (baseBedCode == null || baseBedCode.trim().length()==0) {
                    baseBedCode = "?";
                } 
                
                String baseBedCode_ALT = null;
                if (this.getRockheadType() != null) {
                    baseBedCode_ALT = this.getRockheadType().trim();
                }   
                
                System.out.println(baseBedCode + " = " + baseBedCode_ALT + "?");                                            
    
                boolean baseBedOk = false;
                boolean depthsOk = false;
                
                // For example, a blank log code becomes "?" and a record type of " td " trims to
                // "td", so the first branch accepts; a log code "RH" with record type "rh" passes
                // the second branch.
                if (baseBedCode.equals("?") && baseBedCode_ALT != null && baseBedCode_ALT.equalsIgnoreCase("TD") ) {
                    baseBedOk = true;
                } else if (baseBedCode != null && baseBedCode_ALT != null && baseBedCode.equalsIgnoreCase(baseBedCode_ALT)) {
                    baseBedOk = true;
                }
                
                if (twoDecimalDepthToRH == depthToRH_ALT) {
                    depthsOk = true;
                }
    
                if (baseBedOk && depthsOk) {
                    upToDate = true;
                }
            }                
        } 
    
        System.out.println("CRAG FOUND? " + cragFound);
        // A match is marked out of date only if CRAG occurs somewhere in the log and the record's
        // dateTime is below the cutoff; records at or after the cutoff keep their result.
        if (upToDate && cragFound) {
            if (this.getDateTime() < recentCutoffDateForCragBasedRejections) {
                System.out.println("The alteration record is out of date due to presence of CRAG and record vintage");
                upToDate = false;
                craggy = true;
            }
        }      
        
        // A null override list skips this step. Otherwise a record whose content code equals any
        // listed code, ignoring case, is forced up to date; a null content code matches nothing.
        if (RockheadSession.getOODContentCodeOverrides()!=null) {
            
            for (String s : RockheadSession.getOODContentCodeOverrides()) {
                if (!upToDate && s.equalsIgnoreCase(this.getContentCode())) {
                    upToDate = true;
                    System.out.println("Overriding out-of-date marker for alteration with content code " + s);
                }
            }            
        }
        
        this.upToDate = upToDate;
        
        return this.upToDate;
    }
    
    /**
     * @return the modified
     */
    public boolean isModified()
    {
        return modified;
    }
    
    /**
     * @param modified the modified to set
     */
    public void setModified(boolean modified)
    {
        this.modified = modified;
    }
    
    /**
     * Compares the new type with "RX", ignoring case; isAlteration returns the exact opposite.
     */
    public boolean isRejection()
    {
        return getNewRockheadType().equalsIgnoreCase("RX");
    }

    public boolean isAlteration()
    {
        return !getNewRockheadType().equalsIgnoreCase("RX");
    }

    /**
     * For example, bgsId 123, interpreter "abc" and content code "x1" give "123-ABC-X1"; a null
     * part appears as "NULL".
     */
    public String getKeyString() {
        String key = "" + getBgsId() + "-" + getInterpreter() + "-" + getContentCode();        
        return key.toUpperCase();
    }
    
    
}
