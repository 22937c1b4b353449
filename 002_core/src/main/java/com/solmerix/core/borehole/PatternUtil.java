package com.solmerix.core.borehole;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility class for rock code and pattern manipulation
 */
public final class PatternUtil {

  private static String libraryDir = null;

  private static Set knownPatterns;

  /**
   * Maps a three-digit rock code to the code whose pattern snippet represents it. For example,
   * "817" gives "801", "745" gives "730" and "251" gives "201". Null gives "". Other lengths,
   * non-numeric text and codes starting 0, 1, 8 or 9 that are not listed come back unchanged.
   */
  public static String canonicalCode(final String rockCode) {

    if (rockCode == null) {
      return "";
    }
    // The length test comes before parsing, so "1234" is returned as is even though it would
    // parse.
    if (rockCode.length() != 3) {
      return rockCode;
    }

    int code = 0;
    try {
      code = Integer.valueOf(rockCode);
    } catch (Exception e) {
      return rockCode;
    }

    switch (code) {

    case 101:
      // Topsoil
      return "101";

    case 103:
      // Bituminous Material
      return "103";

    case 104:
      // Concrete
      return "104";

    case 202:
      return "202";

    case 302:
      // silt, clay
      return "302";

    case 430:
      // sand and/or gravel
      return "430";

    case 725:
      // Boulders
      return "725";

    case 999:
      // VOID
      return "999";

    case 102:
    case 105:
    case 106:
    case 107:
    case 108:
      // undifferentiated Made Ground
      return "102";

    case 801:
    case 817:
    case 819:
      // undifferentiated mudstone
      return "801";

    case 809:
    case 810:
    case 811:
      // undifferentiated igneous rock
      return "809";

    case 812:
    case 813:
    case 814:
    case 816:
      // undifferentiated metamorphic rock
      return "812";

    default:
      break;

    }

    // undifferentiated boulders
    if (code >= 730 && code <= 799) {
      // This range check must run before the leading-digit tests, or 730 to 799 would become
      // "701". 725 is taken earlier by the switch.
      return "730";
    }

    // Now test for rock/soil groups
    if (rockCode.startsWith("2")) {
      return "201";
    }

    else if (rockCode.startsWith("3")) {
      return "301";
    }

    else if (rockCode.startsWith("4")) {
      return "401";
    }

    else if (rockCode.startsWith("5")) {
      return "501";
    }

    else if (rockCode.startsWith("6")) {
      return "601";
    }

    else if (rockCode.startsWith("7")) {
      return "701";
    }

    // Unlisted codes starting 0, 1, 8 or 9 fall through to here unchanged, for example "905".
    return rockCode;
  }

  /**
   * Matches the trimmed, upper-cased name. This is always false while knownPatterns is null.
   */
  private static boolean isKnownPattern(final String svgFileName) {

    if (svgFileName == null || knownPatterns == null) {
      return false;
    }
    return knownPatterns.contains(svgFileName.trim().toUpperCase());

  }

  /**
   * Reads the SVG snippet file from the pattern library for patternName
   * 
   * @param patternName
   * @return the file contents, empty if the pattern is unknown or unreadable
   */
  private static StringBuffer readSnippet(final String patternName) {

    // An unknown, missing or unreadable pattern yields an empty buffer, so buildDefs leaves that
    // pattern out.
    final StringBuffer contents = new StringBuffer();

    if (patternName == null || !isKnownPattern(patternName)) {
      return contents;
    }

    // The name is appended straight after libraryDir, so libraryDir must end with a separator. The
    // file name keeps the case it was passed with, even though the known-pattern check ignores
    // case.
    final File candidate = new File(libraryDir + patternName + ".svg");
    final File f = candidate.exists() ? candidate : null;

    if (f != null) {

      try {

        final FileReader fr = new FileReader(f);

        final BufferedReader in = new BufferedReader(fr);
        String line = null;
        // readLine strips line endings, so each line gets LINE_SEPARATOR added back. A failure
        // part way through leaves the lines read so far in the result.
        while ((line = in.readLine()) != null) {
          contents.append(line + BoreholeReportWriter.LINE_SEPARATOR);
        }
        in.close();
        fr.close();

      } catch (Exception e) {
        System.err.println("Could not read snippet svg file from library for pattern " + patternName);
      }
    }

    return contents;

  }

  /**
   * Codes are canonicalised after the set has already removed duplicates. So "817" and "819" share
   * a single "801" snippet.
   */
  public static StringBuffer buildDefs(final Set patternSet) {

    final StringBuffer buf = new StringBuffer();
    buf.append("<defs id=\"rockcodepatterns\" >" + BoreholeReportWriter.LINE_SEPARATOR);

    // Add a blank pattern by default - we will need this in the borehole log

    buf.append("<pattern id=\"blankpattern\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"  patternUnits=\"userSpaceOnUse\" >" + BoreholeReportWriter.LINE_SEPARATOR);
    buf.append("<g id=\"blankpattern\">" + BoreholeReportWriter.LINE_SEPARATOR);
    buf.append("</g></pattern>" + BoreholeReportWriter.LINE_SEPARATOR);

    // A null or empty set still yields a valid defs block that holds only blankpattern.
    if (patternSet != null && patternSet.isEmpty() == false) {
      final Iterator i = patternSet.iterator();
      final Set seen = new HashSet();

      while (i.hasNext()) {

        final String patternName = canonicalCode((String) i.next());

        if (seen.add(patternName)) {
          buf.append(readSnippet(patternName));
        }
      }
    }
    buf.append("</defs>" + BoreholeReportWriter.LINE_SEPARATOR);

    return buf;

  }

  /**
   * Null gives "". A wrong length or non-numeric text gives "UNKNOWN". Checks run in order: exact
   * codes, then ranges, then the leading digit. For example, "905" gives "Arisings", "817" gives
   * "MUDSTONE", "245" gives "CLAY" and "950" gives "950".
   */
  public static String soilDescription(String rockCode) {

    String description = "UNKNOWN";

    if (rockCode == null) {
      return "";
    }
    if (rockCode.length() != 3) {
      return description;
    }

    int code = 0;
    try {
      code = Integer.valueOf(rockCode);
    } catch (Exception e) {
      return description;
    }

    switch (code) {

    case 101:
      // Topsoil
      return "TOPSOIL";

    case 102:
      // undifferentiated Made Ground
      return "MADE GROUND";

    case 103:
      // Bituminous Material
      return "BITUMINOUS MAT.";

    case 104:
      // Concrete
      return "CONCRETE";

    case 105:
      // Wood
      return "WOOD";

    case 108:
      // Brickwork
      return "BRICKWORK";

    case 229:
      // Organic Clay
      return "ORGANIC CLAY";

    case 999:
      // VOID
      return "VOID";

    case 302:
      // silt, clay
      return "CLAY/SILT";

    case 430:
      // sand and/or gravel
      return "SAND AND GRAVEL";

    case 431:
      // organic sand and/or gravel
      return "ORGANIC SAND";

    case 802:
      // siltstone
      return "SILTSTONE";

    case 803:
      // sandstone
      return "SANDSTONE";

    case 804:
      // limestone
      return "LIMESTONE";

    case 805:
      // chalk
      return "CHALK";

    case 806:
      // coal
      return "COAL";

    case 807:
      // breccia
      return "BRECCIA";

    case 808:
      // conglomerate
      return "CONGLOMERATE";

    case 815:
      // pyroclastic
      return "PYROCLASTIC";

    case 818:
      // ironstone
      return "IRONSTONE";

    case 901:
      // sand backfill
      return "Sand Backfill";

    case 902:
      // gravel backfill
      return "Gravel Backfill";

    case 903:
      // bentonite
      return "Bentonite";

    case 904:
      // grout
      return "Grout";

    case 905:
      // arisings
      return "Arisings";

    case 906:
      // concrete
      return "Concrete";

    case 996:
      // broken ground
      return "BROKEN GROUND";

    case 997:
      // undetermined
      return "UNDETERMINED";

    case 998:
      // no recovery
      return "NO RECOVERY";

    default:
      break;

    }

    // deal with undifferentiated groups

    if (code >= 730 && code <= 799) {
      // Boulders
      description = "BOULDERS";
    }

    // undifferentiated sedimentary rocks

    else if (code == 801 || code == 817 || code == 819) {
      description = "MUDSTONE";
    }

    // undifferentiated igneous rocks

    else if (code >= 809 && code <= 811) {
      description = "IGNEOUS";
    }

    // undifferentiated metamorphic rocks

    else if (code >= 812 && code <= 814) {
      description = "METAMORPHIC";
    }

    // undif evaporite

    else if (code == 816) {
      // 816 has its own description here, but in canonicalCode it shares the 812 pattern.
      description = "GYPSUM";
    }

    // finally test for rock/soil groups

    else {

      // Codes starting with 7 that are outside 730 to 799, such as "701", also end up as BOULDERS
      // here.
      if (rockCode.startsWith("2")) {
        description = "CLAY";
      }

      else if (rockCode.startsWith("3")) {
        description = "SILT";
      }

      else if (rockCode.startsWith("4")) {
        description = "SAND";
      }

      else if (rockCode.startsWith("5")) {
        description = "GRAVEL";
      }

      else if (rockCode.startsWith("6")) {
        description = "PEAT";
      }

      else if (rockCode.startsWith("7")) {
        description = "BOULDERS";
      }

      // no group matched: hand back the code itself
      else {
        description = rockCode;
      }
    }

    return description;
  }

}
