/*
 * Holds the display settings for one borehole log panel and paints the header box above it.
 * renderHeader draws a gradient frame whose colour shows hover, drop-target or edit state, then
 * lays out the field/value pairs from compileHeaderStrings in rows. It starts a new row when a
 * pair would pass the right margin, and always before the notes pair. compileHeaderStrings reads
 * the borehole and log again on every call, so a setter change shows at the next paint. The class
 * also keeps flags for the log body (description, lithology, stratigraphy) and the curve's colour,
 * flip, log-scale and grid-line state, all exposed through getters.
 */
package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.porcupine.PorcupineSession;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLogType;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

public class PorcupineHeader {
    private BoreholeLog log;
    private Borehole parent;
    private String titleInHeader=null;
    private String notes=null;
    private boolean idInHeader=true;
    /**
     * These three defaults come from the session's full-version state when the object is built;
     * later changes to that state do not update them.
     */
    private boolean nameInHeader=PorcupineSession.isFullVersion();
    private boolean confidentialityInHeader=PorcupineSession.isFullVersion();
    private boolean elevationInHeader=true;
    private boolean drillDepthInHeader=true;
    private boolean logoInHeader=true;
    private boolean eastingNorthingInHeader=true;
    private boolean notesInHeader=false;
    private boolean bgsRefInHeader=PorcupineSession.isFullVersion();
    private boolean drilledDateInHeader=false;
    private boolean interpreterInHeader=true;
    /**
     * The five ...InLog flags do not affect renderHeader. They are written by the setters named
     * ...VisibleInHeader and read back through the ...VisibleInLog getters.
     */
    private boolean descriptionInLog=true;
    private boolean lithCodeInLog=false;
    private boolean stratCodeInLog=false;
    private boolean fullLithsInLog=true;
    private boolean fullStratsInLog=true;
    /**
     * hovering has no getter and is read only by renderHeader. There it takes priority over
     * dropTarget when the gradient colour is chosen.
     */
    private boolean hovering=false;
    private boolean dropTarget = false;
    private int logWidth;
    /**
     * These three fields are boxed Booleans, so their setters will store a null passed to them as
     * it is.
     */
    private Boolean flipped = false;
    private Color curveColour;
    private Boolean logScale = false;
    private Boolean gridLinesOn = false;
    
    public PorcupineHeader(BoreholeLog log, Borehole parent){
        this.log=log;
        this.parent=parent;
        // logWidth is fixed here and has no setter, so renderHeader always works with a drawing
        // width of 660.
        logWidth=700;
        // Each header gets its own random curve colour until setColour replaces it.
        curveColour=createRandomColour();
    }
    
    public void renderHeader(Graphics2D g2d, int xTrans){
        // With logWidth 700 the width is 660, giving an outer box 665 wide and 110 high at x
        // 5+xTrans. The white inner box is inset by 5 and is 655 wide and 100 high.
        double width=logWidth-40;
        Rectangle2D.Double outerBox=new Rectangle2D.Double(5+xTrans,5,width+5,110);
        Color gradColour=new Color(204,204,255);
        // Checks run in priority order: hovering gives blue, then drop target gives green, then an
        // interval log in edit mode gives red. Otherwise the pale lavender 204,204,255 is used.
        if (hovering){
            gradColour=Color.blue;
        }else if (isDropTarget()){
            gradColour = Color.green;
        }else if (log instanceof IntervalBasedBoreholeLog && PorcupineSession.interpInEditModeContains((IntervalBasedBoreholeLog)log)){
            gradColour=Color.RED;
        }
        // The gradient runs down the outer box, from white at its top edge to gradColour at its
        // bottom edge, and does not repeat.
        GradientPaint gp=new GradientPaint((int)outerBox.getMinX(),(int)outerBox.getMinY(),Color.white,(int)outerBox.getMinX(),(int)(outerBox.getMaxY()),gradColour,false);
        g2d.setPaint(Color.lightGray);
        g2d.setPaint(gp);
        g2d.fill(outerBox);
        g2d.setPaint(Color.black);
        g2d.draw(outerBox);
        Rectangle2D.Double box=new Rectangle2D.Double(10+xTrans,10,width-5,100);
        g2d.setPaint(Color.white);
        g2d.fill(box);
        g2d.setPaint(Color.black);
        g2d.draw(box);
        int startX=20;
        int startY=30;
        int ySpacing=17;
        int xSpacing=30;
        // With width 660, maxX is 560. Row positions are kept without the xTrans offset, which is
        // added only when drawing, so the wrap test ignores the horizontal shift.
        int maxX=((int)width)-100;
        int currX=startX;
        int currY=startY;
        
        ArrayList<String> headerPairs=compileHeaderStrings();
        
        // The list alternates field and value, so it is read two at a time. A lone trailing entry
        // in an odd-length list is skipped by the check below.
        for (int i=0; i<headerPairs.size();i=i+2){
            if (i+1!=headerPairs.size()){
                String field=headerPairs.get(i);
                String value=headerPairs.get(i+1);
                
                String text=field+": "+value;
                FontMetrics fm=g2d.getFontMetrics();
                // Example: with currX 20 and a 300 px pair, 320 ≤ 560, so the pair stays on the
                // row and currX becomes 350. A following 250 px pair gives 600 > 560, so it moves
                // to y 47 at x 20. A pair wider than 540 px moves down even from the start of a
                // row.
                if (field.equalsIgnoreCase("NOTES")||fm.stringWidth(text)+currX>maxX){
                    currY+=ySpacing;
                    currX=startX;
                }
                g2d.setPaint(Color.black);
                g2d.drawString(field+": " + value,currX+xTrans,currY);
                currX+=fm.stringWidth(text)+xSpacing;
            }
        }
        
        //draw the logo image
        if (isLogoVisibleInHeader() && PorcupineSession.isFullVersion()){
            // With width 660 the logo sits at x 585+xTrans, y 20. A null observer means no repaint
            // is requested if the image finishes loading later.
            g2d.drawImage(ResourceLoader.getInstance().getImage("bgs.png"), 15+xTrans+(int )width-100 + 10, 20, null);
        }
    }
    
    /**
     * Pairs are added in a fixed order: title, ID, reference, start height, drilled depth, name,
     * confidentiality, easting/northing, interpreter, curve name, notes. Each section adds both
     * its field and its value, which keeps the list even for renderHeader. The confidentiality and
     * interpreter sections add nothing when their lookups fail.
     */
    public ArrayList<String> compileHeaderStrings(){
        ArrayList<String> headerStrings=new ArrayList<String>();
    
        if (getTitleInHeader()!=null){
            headerStrings.add("Title");
            headerStrings.add(getTitleInHeader());
        }

        //build id
        if (isIdVisibleInHeader()){
            headerStrings.add("Borehole ID");
            headerStrings.add(parent.getIdentifier()+"");
        }

        //add in other IDs as required
        if (isBGSRefVisibleInHeader()&&parent.getGeoObjectIdentifier().hasAlternateIdentifiers()){
            headerStrings.add("BGS Ref");
            String bgsRef="";
            if (parent.getGeoObjectIdentifier().hasAlternateIdentifiers()){
                for (IdentityAttribute attr:parent.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()){
                    // Identifier pairs are joined with no separator, so two attributes appear as
                    // A:1B:2.
                    bgsRef+=attr.getName()+":"+attr.getValue();
                }
            }
            headerStrings.add(bgsRef+"");
        }
        
        //build elevation 
        if (isElevationVisibleInHeader()){
            String value="";
            // A start height above 9999 is shown as UNKNOWN. Any other value is rounded to three
            // decimals, so 12.34567 becomes 12345.67, then 12346, then "12.346m".
            if (parent.getStartHeight()>9999){
                value="UNKNOWN";
            }else{
                double startheight=Math.round(parent.getStartHeight()*1000)/1000.0;
                value=Double.toString(startheight)+"m";
            }
            headerStrings.add("Start height");
            headerStrings.add(value);
        }
        
        //build drilled depth 
        if (isDrillDepthVisibleInHeader()){
            float recordedDrilledDepth=0;
            // Interval logs use the parent's drilled length. Other logs check the LAS_SOURCE_FILE
            // attribute and, when it holds a value, use the STOP attribute; if not, they fall back
            // to -1, which shows as UNKNOWN.
            if (log.getLogType()==BoreholeLogType.INTERVAL_BASED){
                recordedDrilledDepth=(float)parent.getDrilledLength();
            }else{
                AuxiliaryAttribute aLogAtt=parent.getAuxiliaryAttributes().getAuxiliaryAttribute("LAS_SOURCE_FILE");
                if (aLogAtt.getValueAsString() !=null){   // log is imported PICK_LOG from las file
                    //get stop position from this parent
                    AuxiliaryAttribute aAA=parent.getAuxiliaryAttributes().getAuxiliaryAttribute("STOP");
                    double dd=aAA.getValueAsFloat();
                    recordedDrilledDepth=(float)dd;}
              else {
                    recordedDrilledDepth=-1.0f;
                }
            }
            String value;
            // NaN, negative values and anything below 0.001, including 0, all show as UNKNOWN. A
            // depth such as 123.5 shows as "123.5m".
            if (Float.isNaN(recordedDrilledDepth)||recordedDrilledDepth<0.001){
                value="UNKNOWN";
            }else{
                value=recordedDrilledDepth+"m";
            }
            headerStrings.add("Drilled depth");
            headerStrings.add(value);
        }
       
        if (isNameVisibleInHeader()){
            //build name 
            headerStrings.add("Borehole name");
            headerStrings.add(parent.getName());
        }
        
        if (isConfidentialityVisibleInHeader()){
            //build confidentiality (if there is any)
            AuxiliaryAttribute confAttr=parent.getAuxiliaryAttributes().getAuxiliaryAttribute("CONFIDENTIALITY");
            // The row appears only when the attribute exists and its code maps to an entry in the
            // BOREHOLE_CONFIDENTIALITY dictionary. The dictionary value is shown, not the raw
            // code.
            if (confAttr!=null){
                DictionaryEntry de=SessionWorkspace.getDictionaryManager().getEntryByCode("BOREHOLE_CONFIDENTIALITY", confAttr.getValue());
                if (de!=null){
                    headerStrings.add("Confidentiality");
                    headerStrings.add(de.getValue());
                }
            }
        }  
        
        if (isEastingNorthingVisibleInHeader()){
            //build easting/northing
            headerStrings.add("Easting/Northing");
            // The coordinates are cast to float only for the NaN test. The values shown are the
            // full doubles, for example "[412345.6,287654.3]".
            if (!Float.isNaN((float)parent.getX())&&!Float.isNaN((float)parent.getY())){
                headerStrings.add("["+parent.getX()+","+parent.getY()+"]");
            }else{
                headerStrings.add("UNKNOWN");
            }
        } 
        if (isDrilledDateVisibleInHeader()){
        }
        
        // The interpreter row is limited to interval logs in the full version. It needs both
        // INTERPRETER and CONTENT_CODE and shows them as "interpreter - content".
        if (isInterpreterVisibleInHeader()&&log.getLogType()==BoreholeLogType.INTERVAL_BASED){
            IdentityAttribute interpreter=log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER");
            IdentityAttribute contentCode=log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE");
            if  (interpreter!=null&&contentCode!=null && PorcupineSession.isFullVersion()){
                headerStrings.add("Interpreter");
                headerStrings.add(log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue()+" - "+log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue());
            }
  
        }
        // A pick log whose parent has an LAS source file always gets a Curve Name row holding the
        // log's name, and no visibility flag controls it.
        if (log.getLogType()==BoreholeLogType.PICK_BASED){
            AuxiliaryAttribute aLogAtt=parent.getAuxiliaryAttributes().getAuxiliaryAttribute("LAS_SOURCE_FILE");
            if (aLogAtt.getValueAsString() !=null){   // log is imported PICK_LOG from las file
                String curveName=log.getName();
                headerStrings.add("Curve Name");
                headerStrings.add(curveName);
            }
        }
        // Notes are added last, so with renderHeader's forced row break they always sit on the
        // final row. When no notes are set, a placeholder sentence is shown.
        if (areNotesVisibleInHeader()){
            headerStrings.add("Notes");   
            String fullNotes=getNotes();
            if (fullNotes==null){
                fullNotes="No notes available.";
            }
            String truncatedNotes="";
            // Words are added while the line stays under 100 characters. A word that makes it
            // exactly 100 is added and ends the loop; a word that would pass 100 is dropped and "
            // ..." is added. For example, 95 characters plus " word" reaches 100 and is kept,
            // while 97 plus " word" gives 102, so the result is 97 characters plus " ...". The
            // first word is always taken whole, whatever its length.
            String[] words=fullNotes.split(" ");
            String oneLineOfText="";
            for (String word:words){
                if (oneLineOfText==""){
                    oneLineOfText=word;
                }else{
                    if((oneLineOfText+" "+word).length()<100){
                        oneLineOfText+=" "+word;
                    }else if((oneLineOfText+" "+word).length()==100){
                        oneLineOfText+=" "+word;
                        break;
                    }else if((oneLineOfText+" "+word).length()>100){
                        oneLineOfText+=" ...";
                        break;
                    }
                }
            }
            truncatedNotes=oneLineOfText;
            headerStrings.add(truncatedNotes);
            return headerStrings;
        }
        return headerStrings;
    }

    public boolean isElevationVisibleInHeader() {
        return elevationInHeader;
    }

    public void setElevationVisibleInHeader(boolean elevationInHeader) {
        this.elevationInHeader = elevationInHeader;
    }

    public boolean isDrillDepthVisibleInHeader() {
        return drillDepthInHeader;
    }

    public void setDrillDepthVisibleInHeader(boolean drillDepthInHeader) {
        this.drillDepthInHeader = drillDepthInHeader;
    }
    
    public boolean isIdVisibleInHeader(){
        return idInHeader;
    }
    
    public void setIdVisibleInHeader(boolean idInHeader){
        this.idInHeader=idInHeader;
    }
    
    public boolean isBGSRefVisibleInHeader(){
        return bgsRefInHeader;
    }
    
    public void setBGSRefVisibleInHeader(boolean bgsRefInHeader){
        this.bgsRefInHeader=bgsRefInHeader;
    }

    public boolean isLogoVisibleInHeader() {
        return logoInHeader;
    }
    
    public void setLogoVisibleInHeader(boolean logoInHeader) {
            this.logoInHeader=logoInHeader;
    }

    public boolean isEastingNorthingVisibleInHeader() {
        return eastingNorthingInHeader;
    }

    public boolean isDrilledDateVisibleInHeader(){
        return drilledDateInHeader;
    }
    
    public void setDrilledDateVisibleInHeader(boolean visible){
        this.drilledDateInHeader=visible;
    }
    
    public void setEastingNorthingVisibleInHeader(boolean flag) {
        this.eastingNorthingInHeader = flag;
    }

    public boolean isNameVisibleInHeader() {
        return nameInHeader;
    }

    public void setNameVisibleInHeader(boolean nameInHeader) {
        this.nameInHeader = nameInHeader;
    }

    public boolean isConfidentialityVisibleInHeader() {
        return confidentialityInHeader;
    }

    public void setConfidentialityVisibleInHeader(boolean confidentialityInHeader) {
        this.confidentialityInHeader = confidentialityInHeader;
    }

    public String getTitleInHeader() {
        return titleInHeader;
    }

    public void setTitleInHeader(String titleInHeader) {
        this.titleInHeader = titleInHeader;
    }
    
    /**
     * These five setters carry ...InHeader names but write the ...InLog flags used for the log
     * body.
     */
    public void setDescriptionVisibleInHeader(boolean b){
        this.descriptionInLog=b;
    }
    
    public void setLithCodeVisibleInHeader(boolean b){
        this.lithCodeInLog=b;
    }
    
    public void setFullLithsVisibleInHeader(boolean b){
        this.fullLithsInLog=b;
    }
    
    public void setStratCodeVisibleInHeader(boolean b){
        this.stratCodeInLog=b;
    }

    public void setFullStratsVisibleInHeader(boolean b){
        this.fullStratsInLog=b;
    }
    
    public boolean isInterpreterVisibleInHeader() {
        return interpreterInHeader;
    }

    public void setInterpreterVisibleInHeader(boolean interpreterInHeader) {
        this.interpreterInHeader = interpreterInHeader;
    }
    
    public boolean isDescriptionVisibleInLog(){
        return descriptionInLog;
    }
    
    public boolean isFullLithVisibleInLog(){
        return fullLithsInLog;
    }
    
    public boolean isLithCodeVisibleInLog(){
        return lithCodeInLog;
    }
    
    public boolean isFullStratVisibleInLog(){
        return fullStratsInLog;
    }
    
    public boolean isStratCodeVisibleInLog(){
        return stratCodeInLog;
    }
        
    public boolean areNotesVisibleInHeader() {
        return notesInHeader;
    }

    public void setNotesVisibleInHeader(boolean notesInHeader) {
        this.notesInHeader = notesInHeader;
    }
    
    public String getNotes(){
        return notes;
    }
    
    public void setNotes(String notes){
        this.notes=notes;
    }
    
    public void setHovering(boolean b){
        hovering=b;
    }

    public boolean isDropTarget() {
        return dropTarget;
    }

    public void setDropTarget(boolean dropTarget) {
        this.dropTarget = dropTarget;
    }
    
    
    public void setFlipped(Boolean isFlipped){
        this.flipped = isFlipped;
    }
    
    public void setColour(Color aColour){
        this.curveColour = aColour;
    }
    
    public Boolean isFlipped(){
        return this.flipped;
    }
    
    public Color getColour(){
        return this.curveColour;
    }
    
    /**
     * 255 times random() is always below 255 and is truncated, so each channel falls between 0 and
     * 254.
     */
    public static Color createRandomColour(){
        int r = (int)(255*Math.random());
        int g = (int)(255*Math.random());
        int b = (int)(255*Math.random());
        return new Color(r, g, b);
    }

    public void setLogScale(Boolean isLogScale) {
        this.logScale = isLogScale;
    }
    
    public Boolean isLogScale(){
        return this.logScale;
    }

    public void setGridLinesOn(Boolean areGridLinesOn){
        this.gridLinesOn=areGridLinesOn;
    }
    
    public Boolean areGridLinesOn(){
        return this.gridLinesOn;
    }
    
}
