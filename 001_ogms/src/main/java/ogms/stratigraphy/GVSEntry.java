package ogms.stratigraphy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One legend row: a name and an id plus attribute values keyed by header name.
 */
public class GVSEntry{
    // A single entry/row of a legend file

    private String name = "";
    private int id = 0;

    // Attibutes and their values
    private Hashtable<String, String> legendAttributes = new Hashtable<String, String>();

    public GVSEntry() {
        super();
    }


    /**
     * Return all attribute values in a vector of strings
     */
    public Vector getAsStringVector(ArrayList<String> headerNames) {
        Vector row = new Vector();
        ArrayList<String> rowData = getRawRowData(headerNames);
        for (String value : rowData) {
            // Entries that are null, because a header has no matching attribute, become empty strings.
            String svalue = value == null ? "" : value.toString();
            row.add(svalue);
        }

        return row;
    };



    public int getId() {
        return this.id;
    }



    public void setId(int id) {
        this.id= id;
    }



    public String getName() {
        return name;
    }



    public void setName(String name) {
        this.name = name;
    }



    public void addLegendAttribute(String attributeName, String attributeValue) {
        this.legendAttributes.put(attributeName, attributeValue);
    }

    /**
     * Return the legend attribute values of this entry as labels
     */
    public ArrayList<String> getLegendAttributesAsLabels() {
        // Values come out in Hashtable key order, not insertion or header order, so two entries
        // may list the same attributes in different orders.
        ArrayList rowData = new ArrayList<String>();
        String key;
        Enumeration e = this.legendAttributes.keys();

        // iterate through Hashtable keys Enumeration
        while(e.hasMoreElements() ){
            key = (String) e.nextElement();
            rowData.add(this.legendAttributes.get(key));
        }
        return rowData;
    }

    public Hashtable<String, String> getLegendAttributes(){
        return this.legendAttributes;
    }


    @Override
    public String toString() {
        // Tab-separated name, id and values, with a trailing tab after the last value.
        String rtn = getName() + "\t";
        rtn+= getId() + "\t";

        String key;
        Enumeration e = this.legendAttributes.keys();

        // iterate through Hashtable keys Enumeration
        while(e.hasMoreElements() ){
            key = (String) e.nextElement();
            rtn+=legendAttributes.get(key) + "\t";
        }
        return rtn;
    }



    /**
     * headerNames positions 0 and 1 are taken to be Name and ID; a header of two or fewer names
     * yields only name and id.
     */
    public ArrayList<String> getRawRowData(ArrayList<String> headerNames) {
        ArrayList<String> rowData = new ArrayList<String>();
        rowData.add(getName());
        // Id as a decimal string, e.g. 7 gives "7".
        rowData.add(getId()+"");
        // must iterate in order of header names
        String attrKey;
        // we start at 2 because Name and ID properties already added
        for (int i = 2; i < headerNames.size(); i++) {
            attrKey = headerNames.get(i);
            // A header with no attribute of that name adds null, keeping values aligned to header
            // positions.
            rowData.add(this.legendAttributes.get(attrKey));
        }
        return rowData;
    }

    public String getLegendAttribute(String attribute) {
        return this.legendAttributes.get(attribute);
    }
}
