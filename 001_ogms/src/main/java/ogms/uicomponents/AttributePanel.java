/*
 * Shows an AuxiliaryAttributes collection as a two-column PROPERTY/VALUE table in a scroll pane,
 * with one row per attribute, sorted by key.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class AttributePanel extends JPanel {

    public AttributePanel(AuxiliaryAttributes attrs) {
        buildUI(attrs);
    }

    private void buildUI(AuxiliaryAttributes attrs) {
        setLayout(new BorderLayout());
        // One row per attribute, with the name in column 0 and the value in column 1.
        String[][] data = new String[attrs.getAuxiliaryAttributes().size()][2];
        String columns[] = {"PROPERTY", "VALUE"};
        int row = 0;
        ArrayList<String> keyList = new ArrayList<>();
        for (String s : attrs.getAuxiliaryAttributes().keySet()) {
            keyList.add(s);

        }
        
        // Sorting makes the row order alphabetical whatever the map order, so keys THICKNESS and
        // DIP list DIP first.
        Collections.sort(keyList);

        for (String key : keyList) {

            AuxiliaryAttribute aa = attrs.getAuxiliaryAttributes().get(key);
            // The displayed name comes from the attribute object itself rather than from its map
            // key.
            data[row][0] = aa.getName();
            data[row][1] = aa.getValue();
            row++;

        }

        JTable t = new JTable(data, columns);
        add(new JScrollPane(t));
    }
}
