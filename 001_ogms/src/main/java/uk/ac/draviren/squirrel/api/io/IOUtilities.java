package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds some static import parsing methods.
 */
public class IOUtilities
{
  /**
   * Utility: split a single line of text into a list.
   * 
   * @param line records held on a single line, separated by delimiter to be split into a
   *          list of string values
   * @param delimiter separator
   * @return list including an empty string for every empty field.
   */
  public static List<String> parseTextLine(String line,
    String delimiter)
  {
    String delimTMP = delimiter;
    boolean stripQuotes = false;
    // Quotes are stripped only for comma or space delimiters, and only when the line has a quote
    // at all. The delimiter is used as a regex.
    if ((delimiter.equals(",") || delimiter.equals(" "))
      && line.indexOf("\"") != -1)
    {
      stripQuotes = true;
    }

    // The limit of -1 keeps trailing empty fields: "a,,b," gives ["a", "", "b", ""]. The list is
    // fixed-size.
    List<String> values = Arrays.asList(line.split(delimTMP, -1));

    if (stripQuotes)
    {
      List<String> strippedValues = new ArrayList<String>();

      for (String s : values)
      {
        if (s == null)
        {
          strippedValues.add(null);
        }
        // Removes at most one quote from each end: "\"a b\"" gives "a b". Delimiters inside quotes
        // still split the field.
        int startClip = 0, endClip = s.length();

        if (s.startsWith("\""))
        {
          startClip = 1;
        }
        if (s.endsWith("\""))
        {
          endClip = endClip - 1;
        }
        strippedValues.add(s.substring(startClip, endClip));
      }
      values = strippedValues;
    }
    return values;
  }
}
