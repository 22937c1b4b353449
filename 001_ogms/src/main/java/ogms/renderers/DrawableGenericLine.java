/*
 * Returns a new JList holding six fixed line type names in display order: Shape, Site Boundary,
 * Water Table, Profile, Fault and Arrow.
 */
package ogms.renderers;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Builds the list of generic line types.
 */
public class DrawableGenericLine {

    public JList buildGenericLinesList() {
        JList list = new JList();
        DefaultListModel listModel = new DefaultListModel();
        listModel.addElement("Shape");
        listModel.addElement("Site Boundary");
        listModel.addElement("Water Table");
        listModel.addElement("Profile");
        listModel.addElement("Fault");
        listModel.addElement("Arrow");
        // The empty list made first is replaced by one backed by the filled model.
        list = new JList(listModel);
        return list;
    }
}
