/*
 * Lists fields of one physical property measurement as a two-column Field/Value table, and keeps
 * the measurement so the owning dialog can title its tab.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

/**
 * A panel containing property information for the given {@link
 * PhysicalPropertyMeasurement} record.
 *
 */
public class PropertyPanel extends JPanel {

    private PhysicalPropertyMeasurement pbr;

    public PropertyPanel(PhysicalPropertyMeasurement pbr) {
        this.pbr = pbr;
        String[] columnNames = {"Field", "Value"};

        // The row count is fixed at 8 and must grow with every label/value pair added below, or
        // the assignments overflow the array.
        Object[][] data = new Object[8][2];

        data[0][0] = "X";
        data[0][1] = pbr.getX();

        data[1][0] = "Y";
        data[1][1] = pbr.getY();

        data[2][0] = "MIN_Z";
        data[2][1] = pbr.getZMin();

        data[3][0] = "MAX_Z";
        data[3][1] = pbr.getZMax();

        data[4][0] = "ID";
        data[4][1] = pbr.getId();

        data[5][0] = "DATE_STR";
        data[5][1] = pbr.getDateString();

        data[6][0] = "DATE_STR";
        data[6][1] = pbr.getDateString();

        data[7][0] = "DATE_STR";
        data[7][1] = pbr.getDateString();


        JTable propertyTable = new JTable(data, columnNames);
        JScrollPane propertyPane = new JScrollPane(propertyTable);
        add(propertyPane, BorderLayout.CENTER);

    }

    /**
     * Package-private; PropertyDialog reads the id from this to name the panel's tab.
     */
    PhysicalPropertyMeasurement getProperty() {
        return pbr;
    }
}
