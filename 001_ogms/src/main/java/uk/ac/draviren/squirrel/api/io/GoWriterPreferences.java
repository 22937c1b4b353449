package uk.ac.draviren.squirrel.api.io;

/**
 * Options that decide what {@link GOWriter} puts into a GO XML file.
 */
public class GoWriterPreferences {

    /**
     * Whether a cross-section's terrain profile is written with it; on, so that a saved section
     * keeps its profile.
     */
    private static boolean writeprofile = true;

    public static boolean getWriteprofile() {
        return writeprofile;
    }
}
