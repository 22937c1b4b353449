/*
 * Reads a tab-separated text file into a StratColumn. The first line gives the header names, and
 * its first cell is skipped. Each later line adds one node, whose entity is built from the line's
 * first cell. The line's remaining cells become auxiliary attributes on that entity, each keyed by
 * the header in the same position. The constructor only stores the path, and getStratColumn does
 * all the reading.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.api.stratigraphy.StratEntity;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class StratColumnFromSpreadsheetHandler {

    private String filePath = null;

    public StratColumnFromSpreadsheetHandler(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Never throws: a null path gives an empty column, and a read or parse failure prints the
     * stack trace and returns the column with whatever nodes were added before the failure.
     */
    public StratColumn getStratColumn() {
        StratColumn sc = new StratColumn();
        if (filePath != null) {
            BufferedReader buffr = null;
            try {
                FileReader filer = new FileReader(filePath);
                buffr = new BufferedReader(filer);
                ArrayList<String> headers = new ArrayList<String>();
                String line = null;
                // read in headers
                boolean header = true;
                while ((line = buffr.readLine()) != null) {
                    // get values
                    String[] vals = line.split("\t");
                    // process header - skip first element
                    if (header) {
                        // The first line read is always taken as the header row, whatever it
                        // holds.
                        header = false;
                        // headers
                        for (int i = 1; i < vals.length; i++) {
                            headers.add(vals[i]);
                        }
                        continue;
                    }

                    // code
                    String code = vals[0];
                    // Stratentity
                    StratEntity se = new StratEntity(code);
                    // columnnode
                    StratColumnNode scn = new StratColumnNode(se);
                    sc.addNode(scn);

                    // other columns
                    if (vals.length > 1) {
                        for (int i = 1; i < vals.length; i++) {
                            String propVal = vals[i];
                            // Blank cells and the word NULL in any case are skipped, so that
                            // column gets no attribute on this entity.
                            if (propVal != null && propVal.trim().length() > 0 && !propVal.trim().toUpperCase().equals("NULL")) {
                                try {
                                    // A row with more cells than there are headers makes
                                    // headers.get fail for each extra cell; that failure is caught
                                    // per cell, a message is printed and the cell is dropped, so
                                    // the rest of the file still loads.
                                    AuxiliaryAttribute aa = new AuxiliaryAttribute(headers.get(i - 1), propVal);
                                    se.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
                                } catch (Exception e) {
                                    System.err.println("Strat file may have varuable length rows - array index exception!");
                                }
                            }
                        }
                    }
                }
                return sc;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the reader is closed before either return.
                if (buffr != null) {
                    try {
                        buffr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sc;
    }
}
