/*
 * Builds a four-column grid with one row per table column: the column name, a combo box to choose
 * as-is, exclude or a key field, and text fields for unit and type filled from the column. Three
 * maps keyed by Column hold these widgets. The getters copy the widgets' current values into a new
 * map on every call, and mandatoryFieldsAllMapped checks the combo choices against the mandatory
 * set. Instances are created only through newInstance.
 */
package ogms.uicomponents.tabular;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * One row per table column: the field it maps to (a key field, import as is, or exclude), its
 * unit and its type. The mandatory fields are named in the field lists' tool tips.
 */
@SuppressWarnings("serial")
public class FieldMappingPanel extends JPanel
{
    private Set<String> mandatoryFields;
    /**
     * The linked map iterates in the table's column order. The unit and type maps are only read
     * back as whole maps.
     */
    private Map<Column, JComboBox<String>> fieldCombos = new LinkedHashMap<Column, JComboBox<String>>();
    private Map<Column, JTextField> unitFields = new HashMap<Column, JTextField>();
    private Map<Column, JTextField> typeFields = new HashMap<Column, JTextField>();

    private FieldMappingPanel(Table table, Set<String> mandatoryFields)
    {
        this.mandatoryFields = mandatoryFields;
        // With zero rows and four columns, the grid adds rows as needed. Components must therefore
        // be added four at a time, in the order label, combo, unit, type, for each row to line up
        // under the headers.
        setLayout(new GridLayout(0, 4, 5, 2));
        add(new JLabel("Column"));
        add(new JLabel("Maps To"));
        add(new JLabel("Unit"));
        add(new JLabel("Type"));
        for (Column c : table.getColumns())
        {
            // As the first item added, AS_IS is the selection unless a key field matches below.
            JComboBox<String> combo = new JComboBox<String>();
            combo.addItem(TableQueryUtilities.AS_IS);
            combo.addItem(TableQueryUtilities.EXCLUDE);
            for (String field : TableQueryUtilities.getKeyFields())
            {
                combo.addItem(field);
            }
            // An existing alias is kept; otherwise a column named like a key field maps to it.
            String alias = c.getAlias();
            // A null or blank alias falls back to the column name. Matching ignores case and any
            // surrounding spaces in the alias, and if several key fields match, the last one stays
            // selected.
            if (alias == null || alias.trim().length() == 0)
                alias = c.getName();
            for (String field : TableQueryUtilities.getKeyFields())
            {
                if (field.equalsIgnoreCase(alias.trim()))
                    combo.setSelectedItem(field);
            }
            // With a null mandatory set there is no tool tip, and mandatoryFieldsAllMapped reports
            // true.
            if (mandatoryFields != null)
                combo.setToolTipText("Mandatory fields: " + mandatoryFields);
            // A null unit or type is shown as empty, so the getters return "" rather than null for
            // it.
            JTextField unit = new JTextField(c.getUnit() == null ? "" : c.getUnit());
            JTextField type = new JTextField(c.getType() == null ? "" : c.getType());
            fieldCombos.put(c, combo);
            unitFields.put(c, unit);
            typeFields.put(c, type);
            add(new JLabel(c.getName()));
            add(combo);
            add(unit);
            add(type);
        }
    }

    public static FieldMappingPanel newInstance(Table table, Set<String> mandatoryFields)
    {
        return new FieldMappingPanel(table, mandatoryFields);
    }

    /**
     * True if every mandatory field is chosen for at least one column.
     */
    public boolean mandatoryFieldsAllMapped()
    {
        if (mandatoryFields == null)
            return true;
        for (String field : mandatoryFields)
        {
            // One column choosing the field is enough. An empty mandatory set returns true, and
            // the mappings are rebuilt for each field checked.
            if (!getFieldMappings().containsValue(field))
                return false;
        }
        return true;
    }

    public Map<Column, String> getFieldMappings()
    {
        // A fresh map on each call, so changing it does not affect the panel.
        Map<Column, String> mappings = new HashMap<Column, String>();
        for (Map.Entry<Column, JComboBox<String>> e : fieldCombos.entrySet())
        {
            mappings.put(e.getKey(), (String) e.getValue().getSelectedItem());
        }
        return mappings;
    }

    public Map<Column, String> getUnitMappings()
    {
        Map<Column, String> mappings = new HashMap<Column, String>();
        for (Map.Entry<Column, JTextField> e : unitFields.entrySet())
        {
            // Text is returned exactly as typed, including blanks.
            mappings.put(e.getKey(), e.getValue().getText());
        }
        return mappings;
    }

    public Map<Column, String> getTypeMappings()
    {
        Map<Column, String> mappings = new HashMap<Column, String>();
        for (Map.Entry<Column, JTextField> e : typeFields.entrySet())
        {
            mappings.put(e.getKey(), e.getValue().getText());
        }
        return mappings;
    }
}
