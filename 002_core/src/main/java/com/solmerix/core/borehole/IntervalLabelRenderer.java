/*
 * Builds SVG text elements labelling the borehole intervals that fall on one page of a log, and
 * returns them in a StringBuffer. The map groups intervals by depth key, and the keys are walked
 * in ascending order. For each interval it writes three columns: the depth range, a short sample
 * reference and any RESULT value. Each interval drawn is marked with a RENDERED attribute, which
 * is how intervals stopped by the 975 limit get picked up by a later call. lastSampleY and
 * microAdjust carry across keys within a call and push labels down so they don't overlap.
 */
package com.solmerix.core.borehole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public final class IntervalLabelRenderer
{

  /**
   * Column widths in unscaled units: the depth column is headerHeight wide and the reference
   * column rowHeight wide; labelWidth is replaced by chartWidth on every call.
   */
  private static double headerHeight = 45;
  private static double rowHeight = 35;
  private static double labelWidth = 100;
  
  public final static StringBuffer renderIntervalLabels(HashMap intervalMap, double x, double y, double chartWidth, 
                                                        double scale, int index, int logIndex)
  {
    
    
    labelWidth = chartWidth;
    
    // The page covers depths from end down to start, one scale step; e.g. scale 10 and index 3
    // give end 20 and start 30.
    double start = index * scale;
    double end = start - scale;
    String font = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:1.76389px;font-family:Arial, sans-serif, sans-serif;\"";
    
    
    double lastSampleY = -1;
    // microY is one text line height; labels closer together than microY - 1 count as overlapping.
    double microY = BoreholeReportWriter.fontHeight();
    double halfMicroHeight = microY / 2.00;
    double microAdjust = 0;
    
    StringBuffer rx = new StringBuffer();
    
    // render keys below start (start itself only on the last log); keys below end only while
    // some of their intervals are still unrendered
    if (intervalMap == null) {
      return rx;
    }
    
    List keys = new ArrayList();
    keys.addAll(intervalMap.keySet());
    
    // need to sort the keys
    Collections.sort(keys);
    
    double renderingPoint = Double.NaN;
    
    for (Iterator k = keys.iterator(); k.hasNext();) {
      Double key = (Double)k.next();
      List keyIntervals = (List)intervalMap.get(key);
      
      // With scale 10 and index 3, key 35 is skipped, and key 30 is drawn only if index equals
      // logIndex.
      if (key >= start && (key != start || index != logIndex)) {
        continue;
      }
      
      // Keys above end belong to earlier pages; they remain unrendered when an earlier call
      // stopped at the 975 limit.
      if (key < end) {
        
        boolean fullyRendered = true;
        for (Iterator j = keyIntervals.iterator(); j.hasNext();) {
          BoreholeInterval sample = (BoreholeInterval)j.next();
          if (sample.getAttribute("RENDERED") == null) {
            fullyRendered = false; 
            break;
          }
        }
        if (fullyRendered) {
          continue;
        }
      }
      microAdjust = 0;
     
      // controlPoint is where this key's first label would sit, clamped to the page top for keys
      // above end. E.g. with lastSampleY 100, microY 8 and controlPoint 103, the gap of 3 is under
      // 7, so the label moves to 107 and microAdjust becomes 4 for this key.
      double controlPoint = y + Math.max(0, (key - end))* BoreholeReports.computeScale(scale)+ halfMicroHeight;
      if (controlPoint - lastSampleY < microY - 1) {
        
        renderingPoint = lastSampleY + (microY - 1);
        microAdjust = renderingPoint - controlPoint;
      }
      
      
      for (Iterator k1 = keyIntervals.iterator(); k1.hasNext(); ) {
        BoreholeInterval sample = (BoreholeInterval) k1.next();
        
        AuxiliaryAttribute alreadyUsed = sample.getAttribute("RENDERED");
        if (alreadyUsed == null || !alreadyUsed.getValue().equalsIgnoreCase("TRUE"))
        {

          // Offset of the interval top below the page top, clamped to 0 so carried-over intervals
          // are drawn at the top.
          double sampleEnd = Math.max(0, sample.getTop() - end);
          
          String top =  String.format("%.2f", sample.getTop());
          String base =  String.format("%.2f", sample.getBase());
          // SAMP_TYPE is the fallback reference; a TYPE value replaces it and is shortened by
          // prefix, e.g. ISPT with METHOD C gives SPT(C).
          String sampleRef = sample.getAttributeValue("SAMP_TYPE");
          String sampleRawType = null;
          if (sample.getAttributeValue("TYPE") != null) {
            sampleRawType = sample.getAttributeValue("TYPE").toUpperCase();
            sampleRef = sampleRawType;
            if (sampleRef.startsWith("ISPT")) {
              sampleRef = "SPT";
              String method = sample.getAttributeValue("METHOD");
              if (method != null && method.trim().length() > 0 && !method.trim().equalsIgnoreCase("S")) {
                sampleRef += "(" + method.trim() + ")";
              }
            }
            if (sampleRef.startsWith("IPID")) {
              sampleRef = "PID";
            } 
            if (sampleRef.startsWith("IVAN") ) {
              if (sampleRef.endsWith("IVAR")) {
                sampleRef = "HV(r)";
              } else {
                sampleRef = "HV";
              }
            }
            if (sampleRef.startsWith("IPEN") && sampleRef.endsWith("IPEN")) {
              sampleRef = "PP";
            }
          }
          // A single value is shown when top and base format the same to two decimals, e.g. 1.50
          // rather than 1.50 - 1.50.
          String depth = top;
          if (!depth.equalsIgnoreCase(base)) {
            depth += " - " + base;
          }
          
          if (sampleRef == null) {
            sampleRef = "";
          }
          
          String ref = sample.getAttributeValue("SAMP_REF");
          if (ref != null) {
            sampleRef += " " + ref;
          }
          sampleRef = sampleRef.trim();
          sampleRef = sampleRef.replaceAll("null", "");
          
          double depthWidth = Math.max(BoreholeReportWriter.textWidthPoints(depth, 5), 1);
          // Centres the depth text in the depth column; every coordinate is divided by 3.7795
          // before output.
          double depthX = x + 1 + headerHeight / 2.0 - depthWidth / 2.0;
          depthX = (depthX) / 3.7795;
          
          double refWidth = Math.max(BoreholeReportWriter.textWidthPoints(sampleRef, 5), 1);
          double refX = x + 1 + headerHeight + rowHeight / 2.0 - refWidth / 2.0;
          refX = (refX) / 3.7795;
          
          
          
          // The label y adds the page offset, the overlap adjustment and half a line; intervals at
          // or just below the page top (offset under 0.05) get another half line.
          renderingPoint = y + (sampleEnd * BoreholeReports.computeScale(scale));
          renderingPoint += microAdjust + halfMicroHeight;
          if (sampleEnd < 0.05) {
            renderingPoint += halfMicroHeight;
          }
          lastSampleY = renderingPoint;
          // Beyond 975 the rest of this key's intervals keep no RENDERED mark, so a later call
          // draws them; lastSampleY is already set for the next key.
          if (renderingPoint > 975) {
            break;
          }
          
          // Marked before output so the fully-rendered check and later calls skip it.
          sample.setAttributeValue("RENDERED", "TRUE");
          
          renderingPoint = renderingPoint / 3.7795;
          
          String text =  "<text " + font + 
                                             " x=\"" + depthX + "\" y =\"" + renderingPoint + "\">" + depth + "</text>";
          
          rx.append(text + BoreholeReportWriter.LINE_SEPARATOR);
          
          text = "<text " + font + " x=\"" + refX + "\" y =\"" + renderingPoint + "\">" +
                 BoreholeReportWriter.escapeXml(sampleRef) + 
                 "</text>";
          
          rx.append(text + BoreholeReportWriter.LINE_SEPARATOR);
          
          String extraAttributes = "";

          if (sample.getAttributeValue("RESULT") != null) {
            
            String displayText = sample.getAttributeValue("RESULT");
            
            // Vane and penetrometer results get a kPa unit unless the text already contains one.
            if (sampleRawType != null && sampleRawType.toUpperCase().startsWith("IVAN") && !displayText.toUpperCase().contains("KPA")) {
            
              displayText = displayText + " (kPa)";
            }
            
            if (sampleRawType != null && sampleRawType.toUpperCase().startsWith("IPEN") && !displayText.toUpperCase().contains("KPA")) {
              
              displayText = displayText + " (kPa)";
            }
            
            List textList = new ArrayList();
            
            // Results wider than the column less 6 are wrapped greedily one character at a time,
            // each new line starting with the character that overflowed.
            double availableSpace = labelWidth - 6;
            double textWidthMm = BoreholeReportWriter.textWidthPoints(displayText, 5);
            if (textWidthMm > availableSpace) {
              String subText = "";
              for (char c : displayText.toCharArray()) {
                char[] charArray = new char[] {c};
                String currentText = new String(charArray);
                
                currentText = subText + currentText; 
                
                double textWidthSubMm = BoreholeReportWriter.textWidthPoints(currentText, 5);
                if (textWidthSubMm > availableSpace) {
                  // go to a new line
                  textList.add(BoreholeReportWriter.escapeXml(subText));
                  subText = String.valueOf(c);
                } else {
                  subText = currentText;
                }
              }
              textList.add(BoreholeReportWriter.escapeXml(subText));
            } else {
              textList.add(BoreholeReportWriter.escapeXml(displayText));
            }
            
            int index1 = 0;
            for (Iterator i = textList.iterator(); i.hasNext();) {
              
              String displayString = (String)i.next();
              
              double resultWidth = Math.max(BoreholeReportWriter.textWidthPoints(displayString, 5), 1);
              double resultX = x + 2 + headerHeight + rowHeight + labelWidth / 2.0 - resultWidth / 2.0;
              resultX = (resultX) / 3.7795;
              
              double calcY = renderingPoint;
              double calcHeight = 0;
              // Each wrapped line after the first sits one line lower and pushes microAdjust and
              // lastSampleY down so later labels clear it.
              if (index1 > 0) {
                calcHeight = index1 * (microY / 3.7795);
              }
              calcY = calcY + calcHeight; 
              
              
              text = "<text " + font + " x=\"" + resultX + "\" y =\"" + calcY + "\"" + extraAttributes + ">" + displayString + "</text>";
              rx.append(text + BoreholeReportWriter.LINE_SEPARATOR);
                   
              if (index1 > 0) {
                microAdjust = microAdjust + microY;
                lastSampleY =  lastSampleY + microY;
              }
              
              index1++;
            }                
          }
          // Each interval pushes the next one in the same key down one line, so intervals sharing
          // a depth stack.
          microAdjust = microAdjust + microY;
          
        }
      }
    }
    
    return rx;
  }
}
