/*
 * Shows each list entry as its DataAction's label and icon, reusing the default renderer's label
 * so the selection and focus colours are kept.
 */
package ogms.uicomponents;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import ogms.io.DataAction;

/**
 * Shows a DataAction in the import wizard's lists as its icon and label.
 */
public class DataActionRenderer extends DefaultListCellRenderer {

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // Every value in the list must be a DataAction, or this cast throws.
    DataAction action = (DataAction) value;
    label.setText(action.getLabel());
    label.setIcon(action.getIcon());
    return label;
  }
}
