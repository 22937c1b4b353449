package com.solmerix.core.borehole;

import com.solmerix.core.borehole2.BoreholeReports;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Holds the selectable plot scales and turns a chosen scale into a factor for a borehole.
 */
public final class ScaleOptions
{

  /**
   * Index 0 is the default and is matched by its exact text in scaleFactor, so reordering this
   * array changes both.
   */
  private static String[] SCALES = new String[] {
    "BH 1:50, TP 1:25",
    "1:5",
    "1:10",
    "1:15",
    "1:25",
    "1:50",
    "1:100"
  };
  
  /**
   * Get the string list of scale options
   * @return the scale options
   */
  public final static String[] getScaleOptions()
  {
    return SCALES;
  }
  
  /**
   * Get the default scale option
   * @return the default scale option
   */
  public final static String getDefaultScale()
  {
    return SCALES[0];
  }
  
  /***
   * Calculate the scale factor for a borehole from the selected scale option - the default option
   * scales trial pits differently from boreholes
   * @param option the scale option being used for the borehole
   * @param borehole the borehole itself - for telling trial pits from boreholes
   * @return a value indicating the factor to increase the minimum scale by in order to properly scale the borehole
   */
  public final static double scaleFactor(String option, Borehole borehole)
  {
    if (option == null) {
      return 10.00;
    }
    
    if (option.equalsIgnoreCase(SCALES[0])) {
      if (BoreholeReports.isTrialPit(borehole)) {
        return 5.0;
      } else {
        return 10.0;
      }
    }
    // every other option contains a ':' character succeeded by a value
    String scaleValue = option.substring(option.indexOf(":") + 1);
    double scale = 10.00;
    
    try {
      double scalePower = Double.valueOf(scaleValue);
      scale = scalePower / 5.0;
    } catch (Exception e) {
      scale = 10.00;
    }
    
    return scale;
  }
}
