/*
 * A modal dialog that pairs each category of a categorized property, plus a model cap entry, with
 * one combo box of queryable layers. Callers build it through buildDialog and then make it
 * visible. Apply or Cancel records the choice in a flag before hiding. Afterwards apply reports
 * which button closed the dialog, and getLayerMapping turns the combo selections into a
 * layer-to-category map.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyCategory;

import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;

/**
 * A dialog that allows the user to associate {@link QueryableLayer layers} with
 * property {@link GridPropertyCategory values}.
 *
 */
public class QueryableLayerSelectionDialog extends GenericDialog {

    private List<QueryableLayer> layers;
    private CategorizedProperty cats;
    private GridPropertyCategory dummyCategory;
    private GridPropertyCategory capCategory;
    /**
     * Links each combo box to the category it stands for; filled by createSelectionPanel and read
     * only by getLayerMapping.
     */
    private Map<JComboBox, GridPropertyCategory> comboMapping;
    /**
     * Stays false when the dialog is closed without pressing a button, so a window close counts as
     * cancel.
     */
    private boolean ok = false;

    private QueryableLayerSelectionDialog(List<QueryableLayer> layers, CategorizedProperty c) {
        this.layers = layers;
        this.cats = c;
        this.setModal(true);
        this.setTitle("Map Layers To Property Values");
        buildUI();
        pack();
    }

    private void buildUI() {
        comboMapping = new HashMap<JComboBox, GridPropertyCategory>();
        // Negative ids keep these synthetic categories apart from the property's own categories.
        dummyCategory = new GridPropertyCategory(-88, "--- EXCLUDE ---", cats);
        capCategory = new GridPropertyCategory(-69, "--- MODEL CAP ---", cats);
        JPanel contentPanel = (JPanel) this.getContentPane();
        contentPanel.setLayout(new BorderLayout());
        JPanel layerPanel = new JPanel();
        layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.Y_AXIS));

        // With no layers or no property only the buttons are shown, and getLayerMapping then
        // returns an empty map.
        if (layers != null && layers.size() > 0) {
            if (cats != null) {
                JPanel capPanel = createSelectionPanel(new GridPropertyCategory(-69, "--- MODEL CAP ---", cats));
                layerPanel.add(capPanel);
                for (GridPropertyCategory cat : cats.getCategories()) {
                    JPanel p = createSelectionPanel(cat);
                    layerPanel.add(p);
                }
            }
        }

        contentPanel.add(layerPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel();

        JButton okButton = new JButton("Apply");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = true;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = false;
                setVisible(false);
            }
        });

        buttons.add(okButton);
        buttons.add(cancelButton);

        contentPanel.add(buttons, BorderLayout.SOUTH);


    }

    public boolean apply() {
        return ok;
    }

    /**
     * The first combo entry is null, meaning no layer. A layer whose name equals the category
     * name, ignoring case, is preselected, and with several matches the last one wins. For
     * example, layers "Sand" and "Clay" against category "clay" preselect "Clay".
     */
    private JPanel createSelectionPanel(GridPropertyCategory category) {
        JPanel p = new JPanel();
        p.add(new JLabel("Category: " + category.getName()));
        JComboBox<QueryableLayer> jcb = new JComboBox<QueryableLayer>();
        jcb.addItem(null);
        for (QueryableLayer layer : layers) {
            jcb.addItem(layer);
            if (layer.getName().equalsIgnoreCase(category.getName())) {
                jcb.setSelectedItem(layer);
            }
        }
        p.add(jcb);
        comboMapping.put(jcb, category);
        return p;
    }

    /**
     * Combos left on the null entry are skipped. A layer chosen in two combos keeps only one
     * category, decided by the HashMap's iteration order.
     */
    public Map<QueryableLayer, GridPropertyCategory> getLayerMapping() {
        Map<QueryableLayer, GridPropertyCategory> mappings = new HashMap<QueryableLayer, GridPropertyCategory>();
        for (JComboBox<QueryableLayer> box : comboMapping.keySet()) {
            GridPropertyCategory currentCategory = comboMapping.get(box);

            QueryableLayer activeLayer = (QueryableLayer) box.getSelectedItem();
            if (activeLayer == null) {
                continue;
            }
            mappings.put(activeLayer, currentCategory);
        }

        return mappings;
    }

    /**
     * The constructor is private, so this is the way to create the dialog. A null title keeps the
     * default "Map Layers To Property Values".
     */
    public static QueryableLayerSelectionDialog buildDialog(String title, List<QueryableLayer> layers, CategorizedProperty p) {
        QueryableLayerSelectionDialog dialog = new QueryableLayerSelectionDialog(layers, p);
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
