package ogms.io;

import javax.swing.ImageIcon;

/**
 * One entry of the import wizard: the loader class to run, and the label, description and icon
 * shown for it.
 */
public class DataAction {

  private String actionName;
  private String label;
  private String description;
  private ImageIcon icon;

  public String getActionName() {
    return actionName;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public ImageIcon getIcon() {
    return icon;
  }

  public void setIcon(ImageIcon icon) {
    this.icon = icon;
  }
}
