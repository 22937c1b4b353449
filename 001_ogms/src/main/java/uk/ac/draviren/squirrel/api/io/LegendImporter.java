package uk.ac.draviren.squirrel.api.io;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import ogms.api.stratigraphy.RockCodeLibrary;

/**
 * Another utility for loading colour associations.  Needs to read both tsv and csv.
 */

public class LegendImporter{

  /**
   * Take the filepath and just throw the contents at the rock code library.
   * 
   * @param path file holding the code and r, g, b colour values on each line
   */
  public static void load(String path, String delimiter,
    boolean includesQuoteMarks)
  {
    // A null path loads nothing.
    if (path == null)
    {
      return;
    }
    try (FileReader filer = new FileReader(path);
        BufferedReader buffr = new BufferedReader(filer))
    {
      int[] basicColumnIndex =
      { 0, 1, 2, 3 }; // code, r, g, b
      // In .gleg files the code is column 0 and the colour is columns 2 to 4. Column 1 is skipped.
      int[] glegColumnIndex =
      { 0, 2, 3, 4 };

      int[] columnIndex = basicColumnIndex;

      String line;
      // The extension check ignores case.
      if (path.toUpperCase().endsWith(".GLEG"))
      {
        columnIndex = glegColumnIndex;
      }

      while ((line = buffr.readLine()) != null)
      {
        // The delimiter is a regex, and trailing empty fields are dropped.
        String[] values = line.split(delimiter);
        if (values.length > columnIndex[3])
        {
          String s1 = values[columnIndex[0]];
          String s2 = values[columnIndex[1]];
          String s3 = values[columnIndex[2]];
          String s4 = values[columnIndex[3]];
          if (includesQuoteMarks)
          {
            // Assumes every value is wrapped in one character at each end: "\"12\"" gives "12".
            s1 = s1.substring(1, s1.length() - 1);
            s2 = s2.substring(1, s2.length() - 1);
            s3 = s3.substring(1, s3.length() - 1);
            s4 = s4.substring(1, s4.length() - 1);
          }

          try
          {
            int r = Integer.parseInt(s2);
            int g = Integer.parseInt(s3);
            int b = Integer.parseInt(s4);
            // Components outside 0 to 255 make Color throw. That is caught here, like a
            // non-numeric value, so the line is skipped and loading continues.
            RockCodeLibrary.addColour(s1, new Color(r, g, b));
          }
          catch (Exception e)
          {
            System.out.println("Colour value may not be a number");
          }
        }
      }
      buffr.close();
      filer.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
