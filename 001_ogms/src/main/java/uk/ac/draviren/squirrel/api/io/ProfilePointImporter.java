package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;

/**
 * Utilities for importing depth profile data points from xyv type file.
 */
public class ProfilePointImporter {

    /**
     * Import points from an xyv file.
     * @param cs
     * @param filePath
     * @param elevDatum if true points z values are treated as elevations, otherwise depths
     */
    public static void doImport(CrossSection cs, String filePath, boolean elevDatum) throws IOException {

        // The method returns without doing anything when the section or path is null or the file
        // does not exist.
        File f = filePath != null ? new File(filePath) : null;
        if (cs == null || filePath == null || f.exists() == false) {
            return;
        }

        ProfilePointValues values = new ProfilePointValues();
        values.setDepthDatum(!elevDatum);
        // The layer is attached to the section before any line is read, so it stays attached even
        // if a later line fails.
        cs.addPointLayer(values);
        values.setName(f.getName());
        
        FileReader filew = new FileReader(filePath);
        BufferedReader buffw = new BufferedReader(filew);
        try {

        String line;
        while ((line = buffw.readLine()) != null) {
            
            line = line.trim();
            
            String[] vals;
            
            // A line is split on commas if it contains one, and on whitespace otherwise. The first
            // three fields are distance along the section, z and value. A line with fewer fields
            // or a non-numeric field throws and ends the import.
            if (line.contains(",")) {
                vals = line.split(",");
            } else {
                vals = line.split("\\s+");
            }

            double w = Double.valueOf(vals[0]);
            double z = Double.valueOf(vals[1]);
            String val = vals[2];
            double valD = Double.valueOf(val);

            // only points within the section length and below the no-data value are kept
            if (w >= 0 && w <= cs.getLength() && valD < 1E10) {
                values.addPoint(w, z, "VAL", val);
            }
        }

        } finally {
            buffw.close();
        }

        System.out.println("Imported " + values.getPoints().size() + " data points");
    }
}
