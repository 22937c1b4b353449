/*
 * A table of the distinct values that one attribute takes across the cross-section's markers, each
 * with a Visible? tick box, below an "All values" row. makeTable builds the value list from the
 * section's marker collection and seeds each tick from the layer's stored MARKER_ATTRIBUTE_VALUES.
 * It also wires a model listener that copies the All row's tick onto every value row. The owning
 * AttributeSelectionDialog reads the outcome back through areAllValuesTicked and
 * getVisibleAttributes when OK is pressed.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * A UI component listing the values of the selected attribute found on the
 * CrossSection object's markers, with a tick box per value to choose which
 * values are visible.
 */
public class AttributeValuesListPanel extends JPanel {

    private SectionWindow controllingWindow = null;
    private AttributeSelectionDialog parentDialog;
    private JTable valueTable;
    /**
     * Row 0 is the "All values" row and rows 1 to n hold the values, with a Boolean tick in column
     * 1.
     */
    private Object[][] data = null;
    /**
     * Distinct upper-cased, trimmed values in the order they are first met among the markers.
     */
    private ArrayList<String> valueList = null;
    private boolean allValuesTicked;
    private String selectedAttribute;

    /**
     * The layer whose stored filter decides which ticks start set.
     */
    private ProfileWindowLayer pwl;

    public AttributeValuesListPanel(AttributeSelectionDialog asd, SectionWindow sectionWindow, String selAtt, ProfileWindowLayer wl) {
        controllingWindow = sectionWindow;
        selectedAttribute = selAtt;
        parentDialog = asd;
        pwl = wl;
        // Builds the table at once, so the section's marker collection must already be set, which
        // the selection dialog does before creating this panel.
        buildComponent();

    }

    private void buildComponent() {
        setLayout(new BorderLayout());
        JPanel valuePanel = new JPanel(new BorderLayout());
        valuePanel.setBorder(new TitledBorder("Attribute Values"));

        valuePanel.add(makeTable(), BorderLayout.CENTER);
        add(valuePanel, BorderLayout.CENTER);
        valuePanel.setBackground(Color.WHITE);
    }

    /**
     * Rebuilds the whole component, rereading both the markers and the stored filter.
     */
    public void refreshGraphics() {
        removeAll();
        buildComponent();
        validate();
        repaint();
    }

    public SectionWindow getControllingWindow() {
        return controllingWindow;
    }

    /**
     * Values are upper-cased and trimmed before the duplicate check, so " dip" and "DIP" share one
     * row; with no markers, or none carrying the attribute, the list stays empty and the table
     * shows only the All row.
     */
    public void buildValuesList() {

        valueList = new ArrayList<>();

        if (getControllingWindow().getCrossSection().getMarkerCollection().hasMarkers()) {
            final List<CrossSectionMarker> markers = getControllingWindow().getCrossSection().getMarkerCollection().getMarkersByAttributeName(selectedAttribute);

            if (markers != null) {
                for (CrossSectionMarker marker : markers) {
                    String newAtt = marker.getAttributeValue(selectedAttribute).toUpperCase().trim();
                    if (!valueList.contains(newAtt)) {
                        valueList.add(newAtt);
                    }
                }
            } else {
                return;
            }
        }

    }

    public ArrayList<String> getValueList() {
        return valueList;
    }

    public JTable makeTable() {

        buildValuesList();

        int numRows = valueList.size();
        data = new Object[numRows + 1][2];

        data[0][0] = "All values";
        // The All row starts ticked only when the stored list is "**ALL**" or contains an empty
        // string.
        if (isValueVisible("")) {
            data[0][1] = true;
        } else {
            data[0][1] = false;
        }

        for (int i = 1; i <= numRows; i++) {
            String codeVal = valueList.get(i - 1);
            data[i][0] = codeVal;
            // Each value starts ticked when the stored list names it or is "**ALL**".
            data[i][1] = isValueVisible(codeVal);
        }

        String[] columnNames = {"Value", "Visible?"};

        // The JTable is built on the raw array and then switched to this model, so the listener
        // below is attached to the model the table actually uses.
        UnitListPanelTableModel myTableModel = new UnitListPanelTableModel(columnNames, data);

        valueTable = new JTable(data, columnNames) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);
                //  Colour the rows alternately
                if (row % 2 == 0) {
                    // Even rows, including the All row at 0, get a grey band.
                    c.setBackground(new Color(225, 225, 225));
                } else {
                    c.setBackground(getBackground());
                }
                return c;
            }
        };

        JLabelTableRenderer labelRenderer = new JLabelTableRenderer();

        valueTable.setModel(myTableModel);
        myTableModel.addTableModelListener(valueTableListener(this));

        TableColumn tableColumn = valueTable.getColumnModel().getColumn(0);
        tableColumn.setCellRenderer(labelRenderer);
        tableColumn.setPreferredWidth(100);
        tableColumn.setMaxWidth(180);
        tableColumn = valueTable.getColumnModel().getColumn(1);
        tableColumn.setMaxWidth(40);
        tableColumn.setPreferredWidth(40);

        return valueTable;

    }

    private TableModelListener valueTableListener(AttributeValuesListPanel parent) {

        TableModelListener myActionListener = new TableModelListener() {

            public void actionPerformed(ActionEvent e) {
            }

            public void tableChanged(TableModelEvent e) {
                // the "All values" row sets every value row to its own tick state
                if (valueTable.getSelectedRow() == 0) {
                    for (int i = 1; i < valueTable.getRowCount(); i++) {
                        // Clearing the selection before each setValueAt means the nested model
                        // events it fires find no selected row, so they do not re-enter this copy
                        // loop.
                        valueTable.clearSelection();
                        valueTable.setValueAt(valueTable.getValueAt(0, 1), i, 1);
                        // The flag is only ever set here; areAllValuesTicked reads the value rows
                        // themselves, so ticking every value row by hand is also reported.
                        allValuesTicked = (boolean) valueTable.getValueAt(0, 1);
                    }
                }
            }
        };

        return myActionListener;
    }

    /**
     * Renders the values of a table column as plain text labels.
     */
    public class JLabelTableRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Opaque so that the background set in prepareRenderer is painted behind the text.
            setOpaque(true);
            setText(value.toString());

            return this;

        }
    }

    /**
     * Only the value rows are checked; with no value rows the result is false, so an empty list is
     * never reported as all ticked.
     */
    public boolean areAllValuesTicked() {
        for (int i = 1; i < valueTable.getRowCount(); i++) {
            if (!(boolean) valueTable.getValueAt(i, 1)) {
                return false;
            }
        }
        return valueTable.getRowCount() > 1;
    }

    /**
     * Returns null rather than an empty list when nothing is ticked; the dialog then writes no
     * values entry.
     */
    public List<String> getVisibleAttributes() {
        List<String> visibleValues = null;
        for (int i = 1; i < valueTable.getRowCount(); i++) {
            if ((boolean) valueTable.getValueAt(i, 1)) {
                if (visibleValues == null) {
                    visibleValues = new ArrayList<>();
                }
                visibleValues.add((String) valueTable.getValueAt(i, 0));
            }
        }
        return visibleValues;
    }

    /**
     * With a stored list [GRANITE, SAND], "SAND" is visible and "CLAY" and "" are not; a stored
     * "**ALL**" makes every value visible, and a missing or empty entry makes nothing visible, so
     * a layer without a filter opens with no ticks.
     */
    private boolean isValueVisible(String v) {

        if (pwl.getAuxiliaryAttributes().getAttributeValue("MARKER_ATTRIBUTE_VALUES") != null
                && !"".equals(pwl.getAuxiliaryAttributes().getAttributeValue("MARKER_ATTRIBUTE_VALUES"))) {
            List<String> visibleAttributes = pwl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("MARKER_ATTRIBUTE_VALUES").getValuesFromStringAsList();

            if (visibleAttributes.contains(v) || (!visibleAttributes.isEmpty() && visibleAttributes.get(0).equalsIgnoreCase("**ALL**"))) {
                return true;
            }
        }
        return false;
    }
}
