package ogms.api.stratigraphy;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;

/**
 * Static registry of rock code dictionaries, legend colours, project colours and layer schemes,
 * with all state shared process-wide. Colour keys are stored upper case, so lookups upper-case the
 * code before searching.
 */
public class RockCodeLibrary  {
    
    /**
     * Keeps track of layer schemes.  The key is the upper case of the name of
     * the scheme.  Thus, when looking up by name we do not have to worry
     * about case.
     */
    private static Map<String, LayerScheme> layerSchemes = new HashMap<>();
    
    // Set to true once the legend colours have been loaded
    private static boolean legendInitialized = false;
    
    // Initialised to null at class load and then populated if there is a rock code dictionary
    private static Dictionary rockCodeDictionary = null;
    
    /**
     * Project codes are kept apart from the workspace dictionary. addProjectRockCode creates this
     * on first use.
     */
    private static Dictionary projectRockCodeDictionary = null;
    
    /**
     * Each single character of an unlithified code must be an entry name here; see
     * isValidUnlithifiedDepositsCode.
     */
    private static Dictionary unlithifiedCodingScheme = null;
    
    /**
     * Legend colours keyed by upper-case code, filled from the legend file and by addColour.
     * getColourLookup returns this table itself, so callers see later changes.
     */
    private static Hashtable<String,Color> colours = new Hashtable<>();
    
    /**
     * Project colours keyed by upper-case code. clearProjectColours replaces this table instead of
     * emptying it.
     */
    private static Hashtable<String,Color> projectColours = new Hashtable<String,Color>();
    
    /**
     * Stays null until loadLegend. While it is null, getColourByName returns the default colour
     * for every code not in the project scheme.
     */
    private static String legendPath = null;
    
    public static Hashtable<String,Color> getColourLookup() {
        return colours;
    }
    
    // Initialised to false at class load and then may be set to true
    private static boolean newWorkspaceCodes = false;
    
    // Initialised to false at class load and then may be set to true
    private static boolean newProjectCodes = false;
    
    /** Get the project layer scheme, creating a new empty one if none exists. */
    public static LayerScheme getProjectLayerScheme() {
        // The key is already upper case, so getLayerSchemeByName finds this scheme under any
        // casing of its name.
        LayerScheme scheme = layerSchemes.get("PROJECT_SCHEME");
        if(scheme == null) {
            scheme = LayerScheme.newInstance("PROJECT_SCHEME");
            layerSchemes.put("PROJECT_SCHEME", scheme);
        }

        return scheme;
    }

    /** Get a layer scheme by (case insensitive) name, or null if not found. */
    public static LayerScheme getLayerSchemeByName(String name) {
        if(name == null) {
            return null;
        }

        // Trimmed and upper-cased to match the keys written by setLayerScheme.
        return layerSchemes.get(name.trim().toUpperCase());
    }

    /** Set the layer scheme. */
    public static void setLayerScheme(LayerScheme scheme) {
        if((scheme != null) && (scheme.getName() != null)) {
            // A scheme whose name differs only in case or surrounding spaces replaces the stored
            // one.
            layerSchemes.put(scheme.getName().trim().toUpperCase(), scheme);
        }
    }
    
    // Return the codes as a list
    public static ArrayList<String> getCodesAsList() {
        
        // Returns null, not an empty list, when there is no dictionary or it is empty.
        if (rockCodeDictionary != null && rockCodeDictionary.size() > 0) {
            
            ArrayList<String> TMP_list = new ArrayList<>();
            
            for (DictionaryEntry de : rockCodeDictionary.getEntriesAsList()) {
                
                if (de != null && de.getName() != null) {
                    
                    TMP_list.add(de.getName().toUpperCase());
                }
            }
            
            return TMP_list;
        }
        
        return null;
    }
    
    public static ArrayList<String> getProjectCodesAsList() {
        
        if (projectRockCodeDictionary != null && projectRockCodeDictionary.size() > 0) {
            
            ArrayList<String> TMP_list = new ArrayList<>();
            
            for (DictionaryEntry de : projectRockCodeDictionary.getEntriesAsList()) {
                
                if (de != null && de.getName() != null) {
                    
                    // Project names are added as stored, whereas the workspace list upper-cases
                    // them.
                    TMP_list.add(de.getName());
                }
            }
            
            return TMP_list;
        }
        
        return null;
    }

    public static boolean isProjectCode(String rockCode) {
        // Calling this creates and registers an empty project scheme if none exists.
        LayerScheme projectScheme =  getProjectLayerScheme();
        if ((projectScheme != null) && projectScheme.hasEntries()) {
            return projectScheme.containsCode(rockCode);
        }
        return false;

    }

    
    // Return the codes as a list (includes project codes)
    public static ArrayList<String> getAllCodesAsList() {
        
        // The result is null only when both dictionaries are missing or empty. Workspace codes
        // come first, upper-cased, then project codes as stored. Duplicates across the two are
        // kept.
        ArrayList<String> TMP_list = null;
        
        if (rockCodeDictionary != null && rockCodeDictionary.size() > 0) {
            
            if (TMP_list == null) {
                
                TMP_list = new ArrayList<>();
            }
            
            for (DictionaryEntry de : rockCodeDictionary.getEntriesAsList()) {
                
                if (de != null && de.getName() != null) {
                    
                    TMP_list.add(de.getName().toUpperCase());
                }
            }
        }
        
        if (projectRockCodeDictionary != null && projectRockCodeDictionary.size() > 0) {
            
            if (TMP_list == null) {
                
                TMP_list = new ArrayList<>();
            }
            
            for (DictionaryEntry de : projectRockCodeDictionary.getEntriesAsList()) {
                
                if (de != null && de.getName() != null) {
                    
                    TMP_list.add(de.getName());
                }
            }
            return TMP_list;
        }
        return TMP_list;
    }
    
    // Return the codes as dictionary entries (as defined in the workspace)
    public static ArrayList<DictionaryEntry> getCodes() {
        
        if (rockCodeDictionary != null && rockCodeDictionary.size() > 0) {
            
            return rockCodeDictionary.getEntriesAsList();
        }
        
        return null;
    }
    
    public static boolean isRecognizedRockCode(String rockCode) {
        // Only legend colours count, and only after the legend is loaded. A null code throws
        // NullPointerException.
        return colours.containsKey(rockCode.toUpperCase());
    }
    
    public static Color getDefaultColour() {
        // generateRandomColours compares against this by reference, so it must stay the shared
        // Color.LIGHT_GRAY constant.
        return Color.LIGHT_GRAY;
    }
    
    // Return the colour for a specific code based on the loaded legend
     public static Color getColourByName(String rockCode){

         // First check code is not null
         if (rockCode == null) {
             return getDefaultColour();
         }

         // If we have a colour defined by the project layer scheme use that.
         LayerEntry projectEntry = getProjectLayerScheme().getEntryByCode(rockCode);
         // A matching project scheme entry takes precedence over the legend and the FAULT rule,
         // even when it has no colour.
         if (projectEntry != null) {
             Color projectColour = projectEntry.getColour();
             if (projectColour == null) {
                 // No colour is specified use the default.
                 return getDefaultColour();
             }
             return projectColour;
         }

         // If the legend path has not been specified no legend can be
         // loaded, so return the default colour.
         if (legendPath == null) {
               return getDefaultColour();
         }

         // The default colour for 'fault polygons' is red regardless of what
         // is in the legend.
         if (rockCode.equalsIgnoreCase("FAULT")) {
             return Color.RED;
         }

         // loadLegend also sets this flag, so through this path the file is read at most once.
         if(!legendInitialized) {
             // Being lazy here and assuming all colours will be used! 
             initializeColours();
             legendInitialized =  true;
         }

         Color rVal = colours.get(rockCode.toUpperCase());

         // For a compound unlithified code such as "AB", whose letters are all scheme entries, the
         // colour of "A" is used. The empty string passes the validity check, so the trim length
         // test keeps substring from failing.
         if( rVal == null) {
             // Check for unlithified codes
             if(isValidUnlithifiedDepositsCode(rockCode.toUpperCase()) && rockCode.trim().length() > 0) {
                 // The dominant part will be the first character of the code
                 String dom = rockCode.toUpperCase().substring(0,1);
                 // See if we can get a hit for the dominant part
                 rVal = colours.get(dom);
                 System.out.println("Returning dominant lith colour for "+dom+" for compound code "+rockCode);
                 if( rVal != null) {
                     return rVal;
                 }
             }
             return getDefaultColour();
         }
         else {
            return rVal;
         }
     }
     
     // Get project-specific colour
     public static Color getProjectSpecificColour(String rockCode) {
         
         // Returns null when no project colours exist at all. Otherwise a null code throws
         // NullPointerException.
         if (projectColours.size() == 0) {
             
             return null;
         }
         
         return projectColours.get(rockCode.toUpperCase());
     }

    public static Hashtable<String,Color> getProjectColours() {
        return projectColours;
    }
    
    public static boolean isValidUnlithifiedDepositsCode(String code) {
        
        // A null code or no scheme dictionary gives false. An empty code gives true, since there
        // are no characters to reject.
        if(code != null && unlithifiedCodingScheme != null) {
            String uCode = code.toUpperCase();
            for(char c : uCode.toCharArray()) {
                // Get the coding scheme for unlithified deposits 
                String s = ""+c;
                // Check s exists in the coding scheme
                if(unlithifiedCodingScheme.getEntry(s) == null) {
                    return false;
                }
            }
            // Check for repeated characters;
            int outerIndex = 0;
            for( char outer : uCode.toCharArray()) {
                // innerIndex advances only up to outerIndex and then stops, so each character is
                // compared with those before it. "ABA" fails at its third character and "AB"
                // passes.
                int innerIndex = 0;
                for(char inner : uCode.toCharArray()) {
                    // Only need to compare elements not previously compared on
                    // the outer loop
                    if(outerIndex != innerIndex) {
                        if(outer == inner) {
                            return false;
                        }
                        innerIndex++;
                    }
                }
                outerIndex++;
            }
            // No repeats, all well
            return true;
        } else {
            return false;
        }
    }
     
     private static void initializeColours() {
         
         String filePath = legendPath;
         
         // Sort out colours array and load in default value from file
         try(FileReader filer = new FileReader(filePath);
                 BufferedReader buffr = new BufferedReader(filer)){
                 // Rows are tab separated as code, red, green, blue, e.g. "XY\t200\t180\t90"
                 // stores Color(200,180,90) under "XY". Empty rows, rows starting with // and rows
                 // with fewer than four fields or a blank colour field are skipped.
                 String dataLine = "";

                 while ( (dataLine = buffr.readLine()) != null ){

                         if (dataLine.length() > 0 && !dataLine.startsWith("//")) {

                                 String[] values = dataLine.split("\t");
                                 if (values.length >= 4 && values[1].trim().length() >= 1 && values[2].trim().length() >= 1 && values[3].trim().length() >= 1) {
                                         
                                         // A non-numeric field throws NumberFormatException and a
                                         // value outside 0..255 throws IllegalArgumentException.
                                         // Neither is caught here.
                                         Color colour = new Color(Integer.parseInt(values[1].trim()),Integer.parseInt(values[2].trim()),Integer.parseInt(values[3].trim()));
                                         // Later rows overwrite earlier ones with the same code.
                                         // Existing entries are not cleared, so loading another
                                         // legend merges into the table.
                                         colours.put(values[0].trim().toUpperCase(), colour);
                                 }

                         }
                 }
                 System.out.println("Loaded colour library");
                 buffr.close();
                 filer.close();

         }catch(FileNotFoundException fnle){
                 // A missing file only prints a message, and both callers still mark the legend as
                 // initialised.
                 System.out.println("File not found");
         }
         catch(IOException ioe){
                 ioe.printStackTrace();
         }

     }
     
     public static void addProjectColour(String name, String colStr) {
         
         // Expects "R,G,B", e.g. "255, 0, 0" gives red under the trimmed upper-case name. Fewer
         // than three parts are ignored, and bad numbers throw as in the legend loader.
         String[] values = colStr.split(",");
         
         if (values.length >= 3 && values[0].trim().length() >= 1 && values[1].trim().length() >= 1 && values[2].trim().length() >= 1) {
            
             Color colour = new Color(Integer.parseInt(values[0].trim()),Integer.parseInt(values[1].trim()),Integer.parseInt(values[2].trim()));
             projectColours.put(name.trim().toUpperCase(), colour);
             System.out.println("Loaded colour value for "+name.trim().toUpperCase());
         }
     }

    public static void addProjectColour(String code, Color colour) {
        if((code != null) && (colour != null)) {
            // The key is upper-cased but not trimmed, unlike in the string overload.
            projectColours.put(code.toUpperCase(), colour);
        }
    }
     
     // Is the codelist updated?
     public static boolean isNewWorkspaceCodes() {
         
         return newWorkspaceCodes;
     }
     
     // Are the project codes updated?
     public static boolean isNewProjectCodes() {
         
         return newProjectCodes;
     }
     
     public static void setNewProjectCodes(boolean newCodes) {
         
         newProjectCodes = newCodes;
     }
     
     public static void setNewWorkspaceCodes(boolean newCodes) {
         
         newWorkspaceCodes = newCodes;
     }
     
     public static void clearProjectColours() {
         
         // A table obtained earlier from getProjectColours keeps the old entries.
         projectColours = new Hashtable<String,Color>();
         // Reflect lack of project codes
         setNewProjectCodes(false);
     }
     
     public static RockCodeTexture getTexture(String lithology) {
         // Return a Texture given a lithology code
         if (lithology == null) {
             return null;
         }
         
         RockCodeTexture texture = null;
         
         lithology = lithology.toUpperCase();
        // Only textures known to TextureImageLoader are returned. Each one is added to the session
        // list the first time it is requested.
        if (TextureImageLoader.getTextureList().containsKey(lithology)) {
            // Assign the texture from the textureList using the lithology
            texture = TextureImageLoader.getTextureList().get(lithology);
            // if it not in the sessionList add it
            if (!TextureImageLoader.getSessionTextures().contains(texture))
                TextureImageLoader.addSessionTexture(texture);
        }else
            texture = null;
        
        return texture;
     }
     
     
    // Add the dictionary for rock codes in order to allow description lookups.
        public static void setDictionary(Dictionary dict) {

            rockCodeDictionary = dict;
        }

        public static void setProjectDictionary(Dictionary dict) {

            projectRockCodeDictionary = dict;
        }

        public static Dictionary getProjectRockCodeDictionary() {
            return projectRockCodeDictionary;
        }
    
        // Used to determine if the code 'fits' the template for unlithified deposits
        public static void setUnlithifiedCodingSchemeDictionary(Dictionary dict) {

            unlithifiedCodingScheme = dict;
        }
        
        public static void loadLegend(String path) {
            
            legendPath = path;
            
            initializeColours();
            legendInitialized = true;
        }
        
        public static String getDescriptionForCode(String name) {
            
            if ((rockCodeDictionary == null) || (name == null)) {
                return null;
            }
            DictionaryEntry entry = rockCodeDictionary.getEntry(name);
            if (entry == null) {
                return null;
            }
            return entry.getValue();
        }
        
        public static Dictionary getDictionary() {
            
            return rockCodeDictionary;
        }

        public static void addColour(String code,Color colour) {
            if((code != null) && (colour != null)) {
                colours.put(code.toUpperCase(), colour);
            }
        }

        public static void addRockCode(String name) {
            
            // Uses the name as its own description. Requires setDictionary to have been called.
            rockCodeDictionary.addEntry(new DictionaryEntry(name, name));
        }

        /** @return true if added, false if already exists. */
        public static boolean addProjectRockCode(String name, String description) {

            if(projectRockCodeDictionary == null) {
                // Created on first use, unlike the workspace dictionary, which addRockCode expects
                // to be set already.
                projectRockCodeDictionary = new Dictionary("PROJECT_CODING_SCHEME");
            }
            for(DictionaryEntry dicEntry : projectRockCodeDictionary.getEntriesAsList()) {

                // Duplicates are detected ignoring case, and the new entry keeps the caller's
                // casing.
                if(dicEntry.getName().equalsIgnoreCase(name)) {

                    return false;
                }
            }

            projectRockCodeDictionary.addEntry(new DictionaryEntry(name, description));

            // Marks the project codes as changed for isNewProjectCodes.
            setNewProjectCodes(true);
            return true;

        }

        public static void deleteProjectRockCode(String name) {

            if(projectRockCodeDictionary == null) {
                return;
            }
            for(DictionaryEntry dicEntry : projectRockCodeDictionary.getEntriesAsList()) {

                if(dicEntry.getName().equalsIgnoreCase(name)) {

                    // Only the first case-insensitive match is removed.
                    projectRockCodeDictionary.removeEntry(dicEntry);
                    break;
                }
            }
        }        
        
        /** @return true if added, false if already exists. */
        public static boolean addRockCode(String name, String description) {
            
            // Requires setDictionary to have been called, since nothing here creates the
            // dictionary.
            for(DictionaryEntry dicEntry : rockCodeDictionary.getEntriesAsList()) {
                
                if(dicEntry.getName().equalsIgnoreCase(name)) {
                    
                    return false;
                }
            }

            rockCodeDictionary.addEntry(new DictionaryEntry(name, description));
            
            setNewWorkspaceCodes(true);
            return true;

        }
        
        public static void deleteRockCode(String name) {
            
            if(rockCodeDictionary == null) {
                return;
            }
            for(DictionaryEntry dicEntry : rockCodeDictionary.getEntriesAsList()) {
                
                if(dicEntry.getName().equalsIgnoreCase(name)) {
                    
                    rockCodeDictionary.removeEntry(dicEntry);
                    break;
                }
            }
        }
        
        public static void generateRandomColours(Set<String> units, boolean replaceAll) {
            
            if (units == null || units.isEmpty()) {
                return;
            }
    
            for (String name : units) {
                
                Color c = getColourByName(name);
                // Compares by reference with the default constant, and getColourByName may load
                // the legend as a side effect. With no legend path every unit counts as default. A
                // unit coloured by the project scheme gets a legend colour here, but
                // getColourByName keeps returning the scheme colour.
                if (c == Color.LIGHT_GRAY || replaceAll) {

                    Color randomColour = generateRandomColour();

                    addColour(name, randomColour);
                }
            }
        }
        
        public static Color generateRandomColour() {
            
            // Math.random() is below 1, so each channel falls in 0..254.
            return new Color((int)(Math.random() * 255),(int)(Math.random() * 255),(int)(Math.random() * 255));
        }

    /**
     * Get all the known layer schemes, including the project specific
     * scheme if it has been created.
     */
    public static Collection<LayerScheme> getLayerSchemes() {
        // The returned view is live, so later setLayerScheme calls show up in it.
        return layerSchemes.values();
    }
}
