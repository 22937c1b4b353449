/*
 * Holds the application's shared state in static fields: theme colours, the main window, the
 * selected borehole and the boreholes picked for publishing, the data and output files, the data
 * folder and a status message. Settings are kept in a properties file in the user's home folder.
 * getSetting, saveSetting and removeSetting read that file whole and write it back whole.
 * resetStartTime records when the data file was loaded, so that isDataFileModified can later
 * detect changes made outside the program. getMatchingBoreholes and getActiveBoreholes join the
 * picked boreholes with the dataset held by PublishSettings to decide which boreholes a publish
 * run covers.
 */
package com.solmerix.core.ui.appstart;

import com.solmerix.core.ui.dialogs.MainFrame;
import com.solmerix.core.ui.shapes.PlotSelection;
import com.solmerix.core.ui.fileimport.DataFileLoader;
import com.solmerix.core.ui.state.Bootstrap;
import com.solmerix.core.ui.publish.PublishSettings;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

public final class AppConfig
{
  /**
   * RunPebble checks this at startup; when it is false, the AGS templates are never loaded.
   */
  public static boolean agsEnabled = true;
  public static final Color brandColor = new Color(105, 11, 69);
  public static final Color neutralColor = new Color(198, 194, 182);
  private static Color primaryColor;
  private static Color backgroundColor;
  private static Color highlightColor;
  private static Color textColor = Color.WHITE;
  private static Color whiteColor = Color.white;
  private static Color lightGrayColor = Color.LIGHT_GRAY;
  private static Color panelColor = new Color(229, 229, 229);

  private static Color headerColor = Color.WHITE;
  private static Color footerColor = new Color(229, 229, 229);
  private static PlotSelection editor;
  private static PlotSelection secondaryEditor;
  private static Borehole borehole;
  private static MainFrame mainFrame;
  private static int fontSize = 23;

  private static int currentIndex = 0; private static int selectedRow = 0;
  private static int columnWidth = 40; private static int maxWidth = 280;

  /**
   * Long.MAX_VALUE until resetStartTime runs; isDataFileModified reads that value as no load time
   * yet and reports no change.
   */
  private static long startTime = 9223372036854775807L;
  /**
   * Only getPrefsFile sets this field, but saveSetting and removeSetting use the field directly,
   * so getSetting or getPrefsFile must run before either of them.
   */
  private static File prefsFile;
  /**
   * Resolved against the working directory; getDataFolder falls back to this path whenever the
   * stored folder no longer exists.
   */
  private static String dataFolder = "./sampledata";

  public static File dataFile = null;

  private static File outputFile = null;

  private static String statusMessage;

  /**
   * Built during class initialisation from getVersion, so version 1.9 gives
   * Locations_Template_v1_9.xltx.
   */
  public static String templateFileName = "Locations_Template_v" + getVersion().replace(".", "_") + ".xltx";
  /**
   * Raw list of picked Borehole objects; addBorehole keeps it free of equal duplicates, but
   * addBoreholes adds without checking.
   */
  private static List selectedBoreholes = new ArrayList();
  private static int totalCount;

  /** The scroller's normal and hover colours. */
  public static final Color scrollColor = Color.LIGHT_GRAY;
  public static final Color scrollHoverColor = Color.GRAY;
  private static PlotSelection hoverItem;
  private static PlotSelection activeItem;
  private static int availableHeight;

  public static PlotSelection getHoverItem() {
    return hoverItem;
  }

  public static void setHoverItem(PlotSelection hoverItem) {
    AppConfig.hoverItem = hoverItem;
  }

  /** The item last pressed, or the open menu. */
  public static PlotSelection getActiveItem() {
    return activeItem;
  }

  public static void setActiveItem(PlotSelection activeItem) {
    AppConfig.activeItem = activeItem;
  }

  public static int getAvailableHeight() {
    return availableHeight;
  }

  public static void setAvailableHeight(int availableHeight) {
    AppConfig.availableHeight = availableHeight;
  }

  /** Colours of the progress ring: its track and its progress arc. */
  public static Color getTrackColor() {
    return lightGrayColor;
  }

  public static Color getAccentColor() {
    return brandColor;
  }

  /**
   * Selects a location and shows the buttons that act on it (publish one, manage photos) while
   * one is selected.
   */
  public static void setSelectedBorehole(Borehole borehole) {
    AppConfig.borehole = borehole;
    // A null borehole hides both buttons; a key with no registered selection is skipped.
    for (String key : new String[] {"PUBLISHONE", "MANAGEPHOTOS"}) {
      PlotSelection button = Bootstrap.findSelection(key);
      if (button != null) {
        button.setShown(borehole != null);
      }
    }
  }

  public static PlotSelection getEditor()
  {
    return editor;
  }

  public static void setEditor(PlotSelection editor)
  {
    AppConfig.editor = editor;
  }

  public static PlotSelection getSecondaryEditor() {
    return secondaryEditor;
  }

  public static void setSecondaryEditor(PlotSelection secondaryEditor) {
    AppConfig.secondaryEditor = secondaryEditor;
  }

  public static Color getBackgroundColor() {
    return backgroundColor;
  }

  public static Color getHighlightColor() {
    return highlightColor;
  }

  public static Color getTextColor() {
    return textColor;
  }

  public static Color getBrandColor() {
    return brandColor;
  }

  public static MainFrame getMainFrame() {
    return mainFrame;
  }

  public static void setMainFrame(MainFrame mainFrame) {
    AppConfig.mainFrame = mainFrame;
  }

  public static Color getNeutralColor() {
    return neutralColor;
  }

  public static Color getWhiteColor()
  {
    return whiteColor;
  }

  public static Color getPanelColor() {
    return panelColor;
  }

  public static Color getLightGrayColor() {
    return lightGrayColor;
  }

  public static int getFontSize() {
    // Any size of zero or below falls back to 10, so 0 and -5 both give 10.
    if (fontSize > 0) {
      return fontSize;
    }
    return 10;
  }

  public static int getCurrentIndex()
  {
    return currentIndex;
  }

  public static void setCurrentIndex(int currentIndex) {
    AppConfig.currentIndex = currentIndex;
  }

  public static int getSelectedRow() {
    return selectedRow;
  }

  public static void setSelectedRow(int selectedRow) {
    AppConfig.selectedRow = selectedRow;
  }

  public static int getColumnWidth() {
    return columnWidth;
  }

  public static int getMaxWidth() {
    return maxWidth;
  }

  public static Borehole getBorehole() {
    return borehole;
  }

  /**
   * Unlike setSelectedBorehole, this leaves the publish-one and manage-photos buttons untouched.
   */
  public static void setBorehole(Borehole borehole) {
    AppConfig.borehole = borehole;
  }

  public static Color getHeaderColor() {
    return headerColor;
  }

  public static Color getFooterColor()
  {
    return footerColor;
  }

  private static File getPrefsFile() {
    // The path is recomputed while the file is missing, so it points at pgsysconfig.prp in
    // user.home even before that file exists.
    if ((prefsFile == null) || (!prefsFile.exists())) {
      File userDir = new File(System.getProperty("user.home"));
      prefsFile = new File(userDir, "pgsysconfig.prp");
    }
    return prefsFile;
  }

  public static final void saveSetting(String property, String value, boolean addIfMissing)
    throws IOException
  {
    // Values for the recent-file history are first passed through
    // DataFileLoader.updateRecentFiles, and its result is what gets stored.
    if (property.equalsIgnoreCase("RECENT_FILE_HISTORY")) {
      value = DataFileLoader.updateRecentFiles(property, value, addIfMissing, "");
    }
    // Read-modify-write: every existing key is loaded, one is changed, and the whole file is
    // rewritten, so other settings survive. A read failure propagates as IOException, while a
    // write failure is only logged.
    Properties props = new Properties();

    if (prefsFile.exists()) {
      FileReader in = new FileReader(prefsFile);
      try {
        props.load(new BufferedReader(in));
      } finally {
        in.close();
      }
    }
    try
    {
      props.setProperty(property, value);

      FileWriter out = new FileWriter(prefsFile);
      try {
        BufferedWriter br = new BufferedWriter(out);
        props.store(br, "pgsysconfig.prp");
        br.flush();
        out.flush();
      } finally {
        out.close();
      }
    } catch (Exception e) {
      System.err.println("Can't write to pros file");
    }
  }

  public static final void removeSetting(String property) throws IOException
  {
    Properties props = new Properties();

    if (prefsFile.exists()) {
      FileReader in = new FileReader(prefsFile);
      try {
        props.load(new BufferedReader(in));
      } finally {
        in.close();
      }
    }
    try
    {
      // Removing a key that is absent still rewrites the file, with the same content.
      props.remove(property);

      FileWriter out = new FileWriter(prefsFile);
      try {
        BufferedWriter br = new BufferedWriter(out);
        props.store(br, "pgsysconfig.prp");
        br.flush();
        out.flush();
      } finally {
        out.close();
      }
    } catch (Exception e) {
      System.err.println("Can't update pros file");
    }
  }

  public static final String getSetting(String property) throws IOException {
    // A missing or unreadable file gives null, the same as an absent key. The file is reread on
    // every call, so a value stored by saveSetting is visible immediately.
    if ((getPrefsFile() == null) || (!getPrefsFile().exists()) || (!getPrefsFile().canRead())) {
      return null;
    }

    Properties props = new Properties();
    FileReader in = new FileReader(prefsFile);
    try {
      props.load(new BufferedReader(in));
    } finally {
      in.close();
    }
    return props.getProperty(property);
  }

  public static String getDataFolder(boolean ping)
  {
    // A null or vanished folder resets the field to ./sampledata before the writability probe.
    if ((dataFolder == null) || (!new File(dataFolder).exists())) {
      dataFolder = "./sampledata";
    }

    // With ping set, writability is tested by creating and deleting pg-temp.txt. If createNewFile
    // fails or returns false (which it also does when the file already exists), the Documents
    // folder under user.home is returned instead, e.g. /u/Documents for home /u. The field itself
    // keeps its value.
    if (ping) {
      boolean success = false;

      File testFile = new File(dataFolder, "pg-temp.txt");

      try {
        success = testFile.createNewFile();
      } catch (IOException e) {
        System.err.println("Cannot write to this folder.");
      }
      if (success) {
        testFile.delete();
        return dataFolder;
      }
      return System.getProperty("user.home") + File.separator + "Documents";
    }

    return dataFolder;
  }

  public static void setDataFolder(String filename)
  {
    if (filename == null) {
      return;
    }
    File folder = new File(filename);
    // An existing file stores its parent folder, so data/site.xlsx gives data. An existing
    // directory is stored as given, and a missing path leaves the field unchanged.
    if (folder.exists())
      if (folder.isFile())
        dataFolder = folder.getParent();
      else if (folder.isDirectory())
        dataFolder = filename;
  }

  public static void resetStartTime()
  {
    // Call this right after loading the data file; isDataFileModified compares the file's
    // modification time against this instant.
    startTime = System.currentTimeMillis();
  }

  public static File getDataFile() {
    return dataFile;
  }

  public static void setDataFile(File dataFile) {
    AppConfig.dataFile = dataFile;
  }

  public static File getOutputFile() {
    return outputFile;
  }

  public static void setOutputFile(File outputFile) {
    AppConfig.outputFile = outputFile;
  }

  public static String getVersion() {
    return "1.9";
  }

  public static double getVersionNumber() {
    double versionNumber = Double.valueOf(getVersion()).doubleValue();
    return versionNumber;
  }

  public static boolean isExpired()
  {
    return false;
  }

  public static long getStartTime()
  {
    return startTime;
  }

  public static boolean isDataFileModified()
    throws IOException
  {
    // Reports no change until both a data file and a load time exist.
    if ((dataFile == null) || (startTime >= 9223372036854775807L)) {
      return false;
    }
    // Names ending in .AGS, in any letter case, are never reported as modified.
    if (dataFile.getName().toUpperCase().endsWith(".AGS")) {
      return false;
    }
    Path path = Paths.get(dataFile.getPath(), new String[0]);
    BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, new LinkOption[0]);
    FileTime lastModified = attributes.lastModifiedTime();
    // True only when the file changed strictly after the load instant. A file loaded at 1000 ms
    // and modified at 1500 ms gives true; one modified at 1000 ms gives false.
    if ((lastModified != null) && (lastModified.toMillis() > startTime)) {
      return true;
    }
    return false;
  }

  public static String getStatusMessage()
  {
    return statusMessage;
  }

  public static void setStatusMessage(String message)
  {
    statusMessage = message;
  }

  public static void addBoreholes(List locations) {
    // Adds every entry with no duplicate check, unlike addBorehole.
    selectedBoreholes.addAll(locations);
  }

  public static void addBorehole(Borehole borehole) {
    if (!selectedBoreholes.contains(borehole))
      selectedBoreholes.add(borehole);
  }

  public static void removeBorehole(Borehole borehole)
  {
    if (selectedBoreholes.contains(borehole))
      selectedBoreholes.remove(borehole);
  }

  public static List getMatchingBoreholes()
  {
    List matchingLocations = new ArrayList();

    // Returns a new list, which is empty when there is no dataset or the dataset has no boreholes.
    if ((selectedBoreholes == null) || (PublishSettings.getDataset() == null) || (!PublishSettings.getDataset().hasBoreholes())) {
      return matchingLocations;
    }
    // Compares each dataset borehole with each picked one by location ID, ignoring case, and adds
    // the picked object in dataset order. If two dataset boreholes share an ID, the match is added
    // twice.
    for (Borehole l : PublishSettings.getDataset().getBoreholes())
    {
      for (Borehole r : (List<Borehole>) selectedBoreholes)
      {
        if (l.getLocationID().equalsIgnoreCase(r.getLocationID())) {
          matchingLocations.add(r);
        }
      }
    }
    return matchingLocations;
  }

  public static List getSelectedBoreholes()
  {
    // Returns the live field, so changes a caller makes alter the selection itself.
    return selectedBoreholes;
  }

  public static int getTotalCount() {
    return totalCount;
  }

  public static void setTotalCount(int totalCount) {
    AppConfig.totalCount = totalCount;
  }

  public static List getActiveBoreholes()
  {
    getMatchingBoreholes();
    // Falls back to every dataset borehole when none of the picked ones match, for example when
    // the selection came from another dataset.
    if (getMatchingBoreholes().size() > 0) {
      return getMatchingBoreholes();
    }
    return PublishSettings.getDataset().getBoreholes();
  }

  public static void clearSelectedBoreholes() {
    if (selectedBoreholes != null)
      selectedBoreholes.clear();
  }

  static
  {
    // Runs after the field initialisers above, so brandColor is already set when backgroundColor
    // takes it; highlightColor shares the same Color object as primaryColor.
    primaryColor = new Color(132, 14, 87);

    backgroundColor = brandColor;

    highlightColor = primaryColor;
  }
}
