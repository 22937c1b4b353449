/*
 * Modal dialog that picks shapes from a shape group and turns them into croplines that all carry
 * one new code. The constructor builds three combo boxes (property, value and cropline code) and
 * shows the dialog, which blocks until OK or Cancel hides it; the caller then reads
 * getListCroplines, which stays null unless OK was pressed. Choosing a property refills the value
 * list from the polygons' auxiliary attributes, and choosing a value refills the code list. On OK,
 * the selected property and value decide which shapes are collected before ShapeConverter builds
 * the croplines from them.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.util.geom.ShapeConverter;

/**
 * Dialog for converting the shapes of a shape group into croplines.
 */
public class ConvertShapesToCroplinesDialog extends JDialog {
    
    /**
     * Source of both the attribute names offered in the property combo and the geometries filtered
     * on OK.
     */
    private ShapeGroup shapeGroup;
    /**
     * Result of the last OK; null if the dialog was cancelled or closed another way.
     */
    private List<Cropline> listCroplines;
    private boolean okd = false;
    private JComboBox<String> propertySelector;
    private JComboBox<String> valueSelector;
    private JComboBox<String> rockCodeSelector;
    /**
     * Mirrors the value combo's items: "ALL" at index 0, followed by the distinct values in sorted
     * order.
     */
    private String[] valuesArr;
    /**
     * Library rock codes offered when a specific value is chosen.
     */
    private ArrayList<String> listRockCodes;
    
    public ConvertShapesToCroplinesDialog(ShapeGroup shapeGroup) {
        this.shapeGroup = shapeGroup;
        valuesArr = new String[0];
        setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
        setTitle("Shape to Cropline Converter");
        listRockCodes = new ArrayList<String>();
        listRockCodes = RockCodeLibrary.getCodesAsList();
        // Builds and shows the modal dialog, so the constructor returns only after the dialog has
        // been hidden.
        buildUI();
    }
    
    private void buildUI(){
        JPanel main = (JPanel) getContentPane();
        //property selector
        JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inputPanel.add(new JLabel("Property"));
        // Attribute names are copied into an array, in the group's iteration order, to seed the
        // property combo.
        String [] namesArr = new String[shapeGroup.getListAttributes().size()];
        int i = 0;
        for(String s : shapeGroup.getListAttributes()){
            namesArr[i] = s;
            i++;
        }
        propertySelector = new JComboBox<String>(namesArr);
        propertySelector.setPreferredSize(new Dimension(300, 24));
        propertySelector.setMinimumSize(new Dimension(300, 24));
        // Preselects the colour field attribute; if that name is not in the list, the non-editable
        // combo keeps its first item.
        propertySelector.setSelectedItem(shapeGroup.getColourFieldAttributeName());
        inputPanel.add(propertySelector);
        propertySelector.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Rebuilds the value list for the newly selected property: "ALL" first, then
                    // the distinct values from getPropertyValues. Adding "ALL" to the emptied
                    // combo selects it, which fires the value listener below and resets the code
                    // combo to a blank, read-only entry.
                    Set<String> propValues = getPropertyValues((String) propertySelector.getSelectedItem());
                    valueSelector.removeAllItems();
                    valuesArr = new String[propValues.size()+1];
                    valuesArr[0] = "ALL";
                    valueSelector.addItem("ALL");
                    int i=1;
                    for (String s : propValues) {
                        valuesArr[i] = s;
                        valueSelector.addItem(s);
                        i++;
                    }
                }
            }
        });
        //value selector
        inputPanel.add(new JLabel("Value"));
        // Initial values for the preselected property; for example, polygons with values B, A, A
        // give the items ALL, A, B.
        Set<String> propValues = getPropertyValues((String) propertySelector.getSelectedItem());
        valuesArr = new String[propValues.size()+1];
        valuesArr[0] = "ALL";
        int j=1;
        for(String s : propValues){
            valuesArr[j] = s;
            j++;
        }
        valueSelector = new JComboBox<String>(valuesArr);
        valueSelector.setPreferredSize(new Dimension(300, 24));
        valueSelector.setMinimumSize(new Dimension(300, 24));
        inputPanel.add(valueSelector);
        valueSelector.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    rockCodeSelector.removeAllItems();
                    // A specific value offers the library codes and lets the user type a new one;
                    // "ALL" allows only a blank code.
                    if(!valueSelector.getSelectedItem().equals("ALL")){
                        for(String s : listRockCodes){
                            rockCodeSelector.addItem(s);
                        }
                        rockCodeSelector.setEditable(true);
                    }
                    else{
                        rockCodeSelector.addItem("");
                        rockCodeSelector.setEditable(false);
                    }
                }
            }
        });
        //new cropline code selector
        inputPanel.add(new JLabel("New Cropline Code"));
        String[] rocksArr;
        // Mirrors the value listener, so that at start-up the code combo matches whatever value is
        // selected.
        if (!valueSelector.getSelectedItem().equals("ALL")) {
            rocksArr = new String[listRockCodes.size()];
            int k = 0;
            for (String s : listRockCodes) {
                rocksArr[k] = s;
                k++;
            }
            rockCodeSelector = new JComboBox<String>(rocksArr);
            rockCodeSelector.setEditable(true);
        } else {
            rocksArr = new String[1];
            rocksArr[0] = "";
            rockCodeSelector = new JComboBox<String>(rocksArr);
            rockCodeSelector.setEditable(false);
        }
        rockCodeSelector.setPreferredSize(new Dimension(300, 24));
        rockCodeSelector.setMinimumSize(new Dimension(300, 24));
        // Preselects the workspace's new line name; a read-only combo accepts it only if the name
        // is already one of its items.
        rockCodeSelector.setSelectedItem(SessionWorkspace.getNewLineName());
        inputPanel.add(rockCodeSelector);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // ok() runs before the dialog is hidden, so the croplines exist by the time the
                // blocked constructor returns.
                ok();
                okd = true;
                setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                okd = false;
                setVisible(false);
            }
        });
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        main.add(inputPanel, BorderLayout.CENTER);
        main.add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // Modality is set before setVisible(true) so that the call blocks until OK or Cancel hides
        // the dialog.
        setModal(true);
        setVisible(true);        
    }
    
    /**
     * Collects the matching shapes and converts them. byProperty is true when the chosen property
     * differs from the colour field attribute: then single MapShapes are taken only under "ALL",
     * and all parts of a multipolygon are taken when the multipolygon's own attribute matches the
     * value. Otherwise shapes are matched by rock code, ignoring case. For example, with colour
     * field "CODE", property "CODE" and value "sst", every shape or part whose rock code is "SST"
     * is taken.
     */
    private void ok(){
        List<MapShape> listShapes = new ArrayList<MapShape>();
        String selectedProperty = (String) propertySelector.getSelectedItem();
        boolean byProperty = selectedProperty != null && !selectedProperty.equals(shapeGroup.getColourFieldAttributeName());
        for(GenericGeometry gg : shapeGroup.getGenericGeometry()){
            if(gg instanceof MapShape){
                if(valueSelector.getSelectedItem().equals("ALL") || (!byProperty && ((MapShape)gg).getRockCode().equalsIgnoreCase((String)valueSelector.getSelectedItem()))){
                    listShapes.add((MapShape)gg);
                }
            }
            else if(gg instanceof MultiMapShapePolygon){
                MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)gg;
                // Computed once per multipolygon, since a property match applies to every one of
                // its parts alike.
                boolean propertyMatch = byProperty && matchesPropertyValue(multiPoly, selectedProperty, (String) valueSelector.getSelectedItem());
                for (MapShape eachMS : multiPoly.getPolygons()) {
                    if (valueSelector.getSelectedItem().equals("ALL") || (byProperty ? propertyMatch : eachMS.getRockCode().equalsIgnoreCase((String) valueSelector.getSelectedItem()))) {
                        listShapes.add(eachMS);
                    }
                }
            }
        }
        listCroplines = new ArrayList<Cropline>();
        // Under "ALL" the code passed is the blank item; otherwise it is the chosen or typed code.
        listCroplines = ShapeConverter.convertShapesToCroplines(listShapes, (String) rockCodeSelector.getSelectedItem());
    }

    /**
     * True when any attribute name equals the property and that attribute's value equals the
     * chosen value, both ignoring case; a null attribute map gives false.
     */
    private boolean matchesPropertyValue(MultiMapShapePolygon multiPoly, String property, String value) {
        HashMap<String, AuxiliaryAttribute> mapAA = multiPoly.getAuxiliaryAttributes().getAuxiliaryAttributes();
        if (mapAA != null) {
            for (String aaName : mapAA.keySet()) {
                if (aaName.equalsIgnoreCase(property) && value.equalsIgnoreCase(mapAA.get(aaName).getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the listCroplines
     */
    public List<Cropline> getListCroplines() {
        return listCroplines;
    }

    /**
     * Gathers the values of the named attribute, matched ignoring case, from multipolygons only;
     * the TreeSet drops duplicates and sorts the values, and single MapShapes contribute nothing.
     */
    private Set<String> getPropertyValues(String selectedProperty) {
        Set<String> propValues = new TreeSet<String>();
        for(GenericGeometry gg : shapeGroup.getGenericGeometry()){
            if(gg instanceof MultiMapShapePolygon){
                MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)gg;
                AuxiliaryAttributes aa = multiPoly.getAuxiliaryAttributes();
                HashMap<String, AuxiliaryAttribute> mapAA = aa.getAuxiliaryAttributes();
                if(mapAA !=null){
                    for(String aaName : mapAA.keySet()){
                        if(aaName.equalsIgnoreCase(selectedProperty)){
                            propValues.add(mapAA.get(aaName).getValue());
                        }
                    }
                }
            }
        }
        return propValues;
    }
}
