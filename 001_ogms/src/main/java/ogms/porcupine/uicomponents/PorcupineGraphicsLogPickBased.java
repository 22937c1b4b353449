package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;

import ogms.uicomponents.translate.Scaling;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Draws one pick-based borehole log: depth and elevation labels every 5 m, a framed value track,
 * optional grid lines, and a curve joining the picks in depth order.
 */
public class PorcupineGraphicsLogPickBased extends PorcupineGraphicsLog {
    //members
    private PickBasedBoreholeLog log;
    /**
     * Only calcXScale and calcXScaleLog update curveMin and curveMax. Each call resets them first, so
     * the range kept here follows the current picks.
     */
    private double curveMin = Double.MAX_VALUE;
    private double curveMax = -Double.MAX_VALUE;
    private double boreholeDatum = Double.MAX_VALUE;
    /**
     * Set from the STOP attribute inside draw, so getDrilledDepth returns this initial value until
     * draw has got past the source-file check.
     */
    private double totalDrilledDepth = Double.MIN_VALUE;
    private ArrayList<PorcupineGraphicsPick> picks = new ArrayList<PorcupineGraphicsPick>();
    private boolean dropTarget = false;
    private boolean descriptionWasDrawn = false;
    private boolean descriptionInLog=true;
    private int trackWidth = 100; //the width of the log in pixels, the distance the scale can go across
    private int rulerWidth = 220; //the distance from start of border to start of ruler
    private double y, yPos,xScale;
    private Font f;
  
    private FontMetrics fm;
    private float textHeight;

    //constructor
    public PorcupineGraphicsLogPickBased(PorcupineDocument document, PickBasedBoreholeLog pickLog, Borehole parent) {
        this.document = document;
        this.log = pickLog;
        this.parent = parent; //Set reference to Borehole, so can work out elevation relative to sea level
        super.header = new PorcupineHeader(pickLog, parent); //Pass the bh reference to the header for elevation etc.
        super.header.setColour(createRandomColour()); //set the initial col
        initialize();
    }

    /**
     * Unchecked because PorcupineGraphicsPick implements the raw Comparable type.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<PorcupineGraphicsPick> getPicks() {
        // Sorts the shared list in place by depth, so every caller sees the reordered list. picks
        // starts empty, so this also works with no markers.
        Collections.sort(picks);
        return picks;
    }

    /**
     * Wraps each marker of the log. With no markers, picks stays empty.
     */
    public void initialize() {
        if (log.getMarkers() != null && log.getMarkers().size() > 0) {
            
            for (BoreholePick bp : log.getMarkers()) {
                PorcupineGraphicsPick gp = new PorcupineGraphicsPick(bp);
                addPick(gp);
            }
        } else return;
    }

    private void addPick(PorcupineGraphicsPick gp) {
        if (picks == null) {
            picks = new ArrayList<PorcupineGraphicsPick>();
        }
        picks.add(gp);
    }

    /**
     * Every vertical position is offset by 50 px plus yTrans, and the depth ticks, frame, curve
     * and rulers all share that top.
     */
    public void draw(Graphics2D g2d, int xTrans, int yTrans, Scaling bScale) {
        y=50;     
        final int interval = 1;
        double ratio = bScale.getBoreholeScale();
        f = g2d.getFont();
        fm = g2d.getFontMetrics(f);
        textHeight = fm.getHeight();
        yPos = y + yTrans + textHeight;
        
        g2d.setPaint(Color.black);
        g2d.drawString("Elevation", 20 + xTrans, 40 + yTrans);
        g2d.drawString("Drilled depth", 105 + xTrans, 40 + yTrans); 
            
            //Name of the source file is stored in an attribute; nothing is drawn without it
            AuxiliaryAttribute logFileAttribute = parent.getAuxiliaryAttributes().getAuxiliaryAttribute("LAS_SOURCE_FILE");
            
            // Stops after the two column titles, so no ruler, frame or curve is drawn for a
            // borehole without this value.
            if( logFileAttribute.getValueAsString() == null ) return;
                    
            // Ends up holding the pixel offset of the last depth tick, which sets the length of
            // the frame, the grid lines and the depth ruler.
            double accumDepth = 0.0;   //Declared here as also used in grid drawing
                       
            //Total drilled depth is stored in the STOP attribute
            AuxiliaryAttribute stopAttribute = parent.getAuxiliaryAttributes().getAuxiliaryAttribute("STOP");
            totalDrilledDepth = stopAttribute.getValueAsFloat();
                
            // Ticks run past the stop depth. Example: STOP 23 gives ticks at 0, 5, ..., 25 (25 ≤
            // 28, 30 > 28), and with a scale of 2 accumDepth ends at 50 px.
            for (int depthM = 0;  depthM <=(totalDrilledDepth +5); depthM+=5) {   //Depth increment set to 5
                
                accumDepth = depthM*ratio;
                //Depth Tick
                Line2D.Double depthLine = new Line2D.Double(90 + xTrans, 50 + yTrans + accumDepth, 100 + xTrans, 50 + yTrans + accumDepth);                
                g2d.draw(depthLine);
                
                //Depth Values
                String intervalDepth = Double.toString(depthM)+"m";
                // The +5 drops the baseline so the label sits level with its tick.
                g2d.drawString(intervalDepth, 105 + xTrans, (int) (yTrans + 50 + accumDepth + 5.0));  
                
                 //Elevation
                String elevationLabel = "";
                // A start height above 9999 is shown as unknown instead of as a number.
                if(parent.getStartHeight () > 9999) {
                    elevationLabel = "UNKNOWN";
                } else {
                    // Rounded to 3 decimals. Example: start 123.4567 at depth 5 gives 118.457.
                    double elevation = Math.round (( parent.getStartHeight () - depthM) * 1000.0) / 1000.0;
                    elevationLabel = Double.toString (elevation) + "m";
                }
                g2d.drawString (elevationLabel, 20 + xTrans, (int) (50 + yTrans + accumDepth + 5.0));
            }                     
            
            String valRangeStr = "Value Range";
            int strLen = fm.stringWidth(valRangeStr);
            g2d.drawString(valRangeStr, trackWidth+xTrans+110-strLen/2, 30+yTrans);
            
            // Must run before the labels and the curve loop because it also updates curveMin and
            // curveMax, which the labels print and the x positions use.
            if (header.isLogScale()) xScale=this.calcXScaleLog();
            else xScale=this.calcXScale();
            
            //draw min/max values
            if (header.isFlipped())
            {
                // curveMin and curveMax are printed here, after the scale above has set them.
                g2d.drawString("Max", rulerWidth+xTrans, 40+yTrans); //draw Max at left
                strLen = fm.stringWidth("Min");
                g2d.drawString("Min", trackWidth+xTrans+rulerWidth-strLen, 40+yTrans); //draw Min at right
                    
                String maxStr = Double.toString(curveMax);
                g2d.drawString(maxStr, rulerWidth+xTrans, 50+yTrans); //draw Max at left
                strLen = fm.stringWidth(Double.valueOf(curveMin).toString());
                String minStr = Double.toString(curveMin);
                g2d.drawString(minStr, trackWidth+xTrans+rulerWidth-strLen, 50+yTrans); //draw Min at right
            }
            else
            {
                g2d.drawString("Min", rulerWidth+xTrans, 40+yTrans); //draw Min at left
                strLen = fm.stringWidth("Max");
                g2d.drawString("Max", trackWidth+xTrans+rulerWidth-strLen, 40+yTrans); //draw Max at right
                
                String minStr = Double.toString(curveMin);
                g2d.drawString(minStr, rulerWidth+xTrans, 50+yTrans); //draw Min at left
                strLen = fm.stringWidth(Double.valueOf(curveMax).toString());
                String maxStr = Double.toString(curveMax);
                g2d.drawString(maxStr, trackWidth+xTrans+rulerWidth-strLen, 50+yTrans); //draw Max at right
            }
            
            //frame marker around the drawn data - 4 sides, first top
            Line2D.Double topBoxLine = new Line2D.Double(rulerWidth+xTrans-5, 50+yTrans, trackWidth+xTrans+rulerWidth+5, 50+yTrans);
            g2d.draw(topBoxLine);
            
            // sides and bottom depend on accumDepth, the drawn length of the log
            Line2D.Double leftBoxLine = new Line2D.Double(rulerWidth+xTrans-5, 50+yTrans, rulerWidth+xTrans-5, 50+accumDepth+yTrans);
            g2d.draw(leftBoxLine);
            
            Line2D.Double rightBoxLine = new Line2D.Double(trackWidth+xTrans+rulerWidth+5, 50+yTrans, trackWidth+xTrans+rulerWidth+5, 50+accumDepth+yTrans);
            g2d.draw(rightBoxLine);
            
            Line2D.Double bottomBoxLine = new Line2D.Double(rulerWidth+xTrans-5, 50+accumDepth+yTrans, trackWidth+xTrans+rulerWidth+5, 50+accumDepth+yTrans);
            g2d.draw(bottomBoxLine);
            
            //create grid if this option is on
            if (header.areGridLinesOn()) this.drawGridLines(g2d, yTrans, xTrans, accumDepth);
            
            // Only advances on picks that have a measurement, so each later pick's previousGP
            // always has a non-null measurement.
            PorcupineGraphicsPick previousGP=null;
            //Loop through the markers, joining each measurement to the previous one
            g2d.setColor(header.getColour()); //set the colour of the paintbrush to the header colour
            // getPicks sorts by depth, so each segment joins neighbouring depths.
            for (PorcupineGraphicsPick gp : this.getPicks())
            {
                if (gp.getBoreholePick().getGeoObjectModifications().isDeleted()) {continue;}
                double xPos1=0;
                double xPos2=0;
                double yPos1=0;
                double yPos2=0;
                double pickMeasurement=0;
                if(gp.getBoreholePick().getMeasurementValue()!=null)
                {
                    AuxiliaryAttribute measurementAttribute = gp.getBoreholePick().getMeasurementValue();
                    pickMeasurement=measurementAttribute.getValueAsFloat();
                    double previousPickMeasurement=0; double previousDepth=0;
                    
                    if (previousGP!=null)
                    {
                        AuxiliaryAttribute previousMeasurementAttribute = previousGP.getBoreholePick().getMeasurementValue();
                        previousPickMeasurement=previousMeasurementAttribute.getValueAsFloat();
                        previousDepth=previousGP.getBoreholePick().getDepth();               
                    }
                    // A previous value of 0, or no previous pick at all, computes no segment. The
                    // first pick only becomes previousGP.
                    if (previousPickMeasurement!=0)
                    {
                        if (header.isLogScale())
                        {
                            //farther along the track (towards rightWidth), the bigger the value
                            if (header.isFlipped()) {
                                //startPoint = rulerWidth+xTrans+trackWidth+5
                                //minus position of value * scale length * log10value
                                //plus position of minimum * scale length * log10value
                                xPos1 = (rulerWidth+xTrans+trackWidth+5)-(Math.log10(previousPickMeasurement)*xScale)+(Math.log10(curveMin)*xScale); //left
                                // log10 needs positive values: 0 gives -Infinity and a negative
                                // value gives NaN.
                                xPos2 = (rulerWidth+xTrans+trackWidth+5)-(Math.log10(pickMeasurement)*xScale)+(Math.log10(curveMin)*xScale); //left
                            } else {
                                xPos1 = rulerWidth+xTrans+(Math.log10(previousPickMeasurement)*xScale)-(Math.log10(curveMin)*xScale); //left
                                xPos2 = rulerWidth+xTrans+(Math.log10(pickMeasurement)*xScale)-(Math.log10(curveMin)*xScale); //left
                            }
                        }
                        else
                        {
                            //farther along the track (towards rightWidth), the bigger the value
                            if (header.isFlipped()) {//startPoint = rulerWidth+xTrans+trackWidth+5
                                //minus position of value * scale length
                                //plus position of minimum * scale length
                                xPos1 = (rulerWidth+xTrans+trackWidth+5)-(previousPickMeasurement*xScale)+(curveMin*xScale); //left
                                xPos2 = (rulerWidth+xTrans+trackWidth+5)-(pickMeasurement*xScale)+(curveMin*xScale); //left
                            
                            } else {
                                // Example: curveMin 10, curveMax 60 and trackWidth 100 give xScale
                                // 2, so the value 35 lands 50 px in, at 270 + xTrans.
                                xPos1 = rulerWidth+xTrans+((previousPickMeasurement*xScale)-(curveMin*xScale)); //left
                                xPos2 = rulerWidth+xTrans+((pickMeasurement*xScale)-(curveMin*xScale)); //left
                                
                            }
                        }

                        // Uses the same scale and 50 px top as the depth ticks, so the curve lines
                        // up with the depth labels.
                        yPos1 = (previousDepth*ratio)+yTrans + 50; //top
                        yPos2 = (gp.getBoreholePick().getDepth()*ratio)+yTrans + 50; //bottom

                        if (pickMeasurement!=0 && previousPickMeasurement!=0) //only draw line if the measurement value is not 0 (if it is, this represents a break in the log)
                        {
                            Line2D.Double curveLine = new Line2D.Double(xPos1, yPos1, xPos2, yPos2);
                            g2d.draw(curveLine);                            
                        }
                    } 
                    previousGP=gp;
                }
            }
            
            // The grid leaves the paint light grey and the curve leaves it in the header colour.
            g2d.setColor(Color.BLACK);   //reset colour to black ready for drawing rulers
            
            // Depth ruler line
            Line2D.Double scaleRuler2 = new Line2D.Double(95+xTrans, 50+yTrans, 95+xTrans, 50+accumDepth+yTrans);
            g2d.draw(scaleRuler2);
        
    }
    
    public PickBasedBoreholeLog getLogObject() {
        return log;
    }
    
    public double getDrilledDepth() {
        return totalDrilledDepth;
    }
    
    //Pick specific
    public void removePick(PorcupineGraphicsPick pick) {
        // Rebuilds the same list object instead of replacing it, because getPicks hands that
        // reference out. PorcupineGraphicsPick does not override equals, so removal matches this
        // exact instance and drops only its first occurrence.
        pick.getBoreholePick();
        
        //create a list for holding the picks minus the one to be deleted
        ArrayList<PorcupineGraphicsPick> tmpList = new ArrayList<PorcupineGraphicsPick>();
        //loop through the current list and create a temp list of the picks apart from the one to be deleted
        for (PorcupineGraphicsPick i : picks) {
            tmpList.add(i);
        }
        //remove the pick
        tmpList.remove(pick);
        
        //clear the current list (need to use the existing object as its reference is held elsewhere)
        picks.clear();
        
        //transfer the picks from the temp list to the existing list
        for (PorcupineGraphicsPick i : tmpList) {
            picks.add(i);
        }
        
    }
    
    //Pick specific
    public Double calcXScale()
    {
        // Deleted picks are skipped, but a pick with no measurement counts as 0 and can pull
        // curveMin down to 0. If min equals max the scale is 0, so every value sits at the left
        // edge.
        double xScale = 0.0;
        curveMin = Double.MAX_VALUE;
        curveMax = -Double.MAX_VALUE;
        //loop through the picks to find min/max values
        for (PorcupineGraphicsPick gp : this.getPicks())
        {
            if (gp.getBoreholePick().getGeoObjectModifications().isDeleted()) {continue;}
            double pickMeasurement=0;            
            if(gp.getBoreholePick().getMeasurementValue()!=null)
            {
                AuxiliaryAttribute measurementAttribute = gp.getBoreholePick().getMeasurementValue();
                pickMeasurement=measurementAttribute.getValueAsFloat();
            }
            curveMin = Math.min(curveMin, pickMeasurement);
            curveMax = Math.max(curveMax, pickMeasurement);
        }

        
        if (curveMax == curveMin) xScale = 0.0;
        else xScale = (trackWidth)/(curveMax - curveMin);
        return xScale;
    }    
    
    //Pick specific
     public Double calcXScaleLog()
     {
        Double xScale = 0.0;
        curveMin = Double.MAX_VALUE;
        curveMax = -Double.MAX_VALUE;
        //loop through the picks to find min/max values
        for (PorcupineGraphicsPick gp : this.getPicks())
        {
            if (gp.getBoreholePick().getGeoObjectModifications().isDeleted()){continue;}
            double pickMeasurement=0;            
            if(gp.getBoreholePick().getMeasurementValue()!=null)
            {
                AuxiliaryAttribute measurementAttribute = gp.getBoreholePick().getMeasurementValue();
                pickMeasurement=measurementAttribute.getValueAsFloat();
                curveMin = Math.min(curveMin, pickMeasurement);
                curveMax = Math.max(curveMax, pickMeasurement);
            }
        }

        // Pixels per decade. Example: min 1 and max 1000 span 3 decades, giving 100/3 ≈ 33.3 px
        // each.
        if (curveMax == curveMin) xScale = 0.0;
        else xScale = (trackWidth)/(Math.log10(curveMax) - Math.log10(curveMin)); //log scale
        return xScale;
    }
         
    
    /**
     * Each component falls in 0–254 because Math.random is below 1 and the cast truncates.
     */
    private Color createRandomColour() {
        int r = (int)(255.0 * Math.random());
        int g = (int)(255.0 * Math.random());
        int b = (int)(255.0 * Math.random());
        return new Color(r,g,b);
    }
    
    /**
     * The linear grid draws 9 lines at tenths of the track (10 px apart). The log grid always
     * spans 4 decades of 25 px, whatever curveMin and curveMax are. Example: i=1, j=2 gives 220 +
     * 25 + 25·0.301 ≈ 252.5.
     */
    public void drawGridLines(Graphics2D g2d,int yTrans, int xTrans,double totDepth){
        double gridInterval = 0.0; //the distance between the gridlines
        double gridLinePos = 0.0;
        Line2D.Double gridLine;
        if (!header.isLogScale())
        {
            for (int i = 1;i<10;i++)
            {
                gridInterval = trackWidth/10.0;
                gridLinePos = rulerWidth + (gridInterval*i);
                gridLine = new Line2D.Double(gridLinePos+xTrans, 50+yTrans, gridLinePos+xTrans, 50+yTrans+totDepth);
                g2d.setPaint(Color.LIGHT_GRAY);
                g2d.draw(gridLine);                
            }            
        }
        else
        {
            for (int i = 0;i<4;i++)
            {
                for (int j = 1;j<10;j++)
                {
                    gridInterval = trackWidth/4.0; //the logScale is drawn along 4 log cycles, so each cycle takes 1/4 the track length
                    gridLinePos = rulerWidth + (gridInterval*i) + (gridInterval*Math.log10(j)); 
                    gridLine = new Line2D.Double(gridLinePos+xTrans, 50+yTrans, gridLinePos+xTrans, 50+yTrans+totDepth);
                    g2d.setPaint(Color.LIGHT_GRAY);
                    g2d.draw(gridLine);                
                }
            }            
        }
        
    }
}
