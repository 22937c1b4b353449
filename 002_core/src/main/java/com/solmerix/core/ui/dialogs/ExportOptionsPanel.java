/*
 * Builds a two-column panel of cross-section publish options and can restore it from an earlier
 * ImageExporter. The constructor creates the controls with their defaults, overwrites them from
 * previous when it is not null, and then lays them out. The getters read the live controls, so
 * they report the user's current choices. The layout is a fixed-size heading on top and a form
 * grid in the centre.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.solmerix.core.ui.files.ImageExporter;

/**
 * Accessory of the cross-section publish dialog: colour, scaling, labels, title block, status
 * and the backfill and pipe columns. Starts from the previous options when given.
 */
public final class ExportOptionsPanel extends JPanel {

  /**
   * Vertical scale denominators held as strings. getVerticalScale parses the selected one, so each
   * must be a valid number.
   */
  private static final String[] SCALES = { "50", "100", "200", "250", "500", "1000" };
  /**
   * NONE comes first, so it is the selected label type unless one is restored.
   */
  private static final String[] LABELS = { "NONE", "SPT", "PID", "Shear Vane", "Geology - Full Description",
      "Geology - Material Type", "Geology - Stratum Name", "Geology - Material + Stratum" };

  /**
   * The colour radio is a field because isColour reads it. Its black-and-white partner is local to
   * the constructor, since the group keeps the two exclusive.
   */
  private final JRadioButton colourRadio = new JRadioButton("Colour");
  private final JCheckBox horizontalScalingCheck = new JCheckBox("Horizontal scaling", true);
  /**
   * The combos are raw and not editable, so a selection can only be one of the listed items, and
   * the getters cast it back to String.
   */
  private final JComboBox verticalScaleCombo = new JComboBox(SCALES);
  private final JComboBox labelTypeCombo = new JComboBox(LABELS);
  private final JCheckBox borderCheck = new JCheckBox("Border", true);
  private final JTextField captionField = new JTextField(12);
  private final JTextField approvedByField = new JTextField(6);
  private final JTextField checkedByField = new JTextField(6);
  private final JCheckBox finalCheck = new JCheckBox("FINAL");
  private final JCheckBox draftCheck = new JCheckBox("DRAFT");
  private final JCheckBox depthLabelsCheck = new JCheckBox("Depth labels", true);
  private final JCheckBox backfillCheck = new JCheckBox("Backfill", true);
  private final JCheckBox pipesCheck = new JCheckBox("Pipes", true);

  /**
   * previous may be null, which keeps every default.
   */
  public ExportOptionsPanel(ImageExporter previous) {
    super(new BorderLayout());
    setBorder(new EmptyBorder(5, 5, 5, 5));
    JLabel label = new JLabel("<html>Choose which folder to save the<br/>cross-section into, and set its options.<br/><br/></html>");
    label.setFont(new Font("Sans-Serif", Font.BOLD, 14));
    add(label, BorderLayout.NORTH);

    // Black and white starts selected. Selecting colourRadio later deselects it through the shared
    // ButtonGroup.
    JRadioButton bwRadio = new JRadioButton("B & W", true);
    ButtonGroup group = new ButtonGroup();
    group.add(bwRadio);
    group.add(colourRadio);
    // 100 is the default scale, and it survives any restore whose value is not in the list.
    verticalScaleCombo.setSelectedItem("100");

    // Each control is restored from one getter of the previous ImageExporter, matched pair by pair
    // as written below.
    if (previous != null) {
      colourRadio.setSelected(previous.isVisible());
      horizontalScalingCheck.setSelected(previous.isKeepAspect());
      // The scale is rounded to a whole number before it is matched against the list: 250.0
      // becomes "250" and is selected, while 75.0 becomes "75", is not in the list, and leaves the
      // selection as it was.
      verticalScaleCombo.setSelectedItem(String.format("%.0f", previous.getScale()));
      // A label not in LABELS leaves the current selection in place, because the combo is not
      // editable.
      labelTypeCombo.setSelectedItem(previous.getLabel());
      borderCheck.setSelected(previous.isBordered());
      captionField.setText(previous.getCaption());
      approvedByField.setText(previous.getSubtitle());
      checkedByField.setText(previous.getTitle());
      finalCheck.setSelected(previous.isCompact());
      draftCheck.setSelected(previous.isGrayscale());
      depthLabelsCheck.setSelected(previous.isCentered());
      backfillCheck.setSelected(previous.isShadowed());
      pipesCheck.setSelected(previous.isPrintable());
    }

    // Zero rows means rows grow as needed with two columns. The 19 components fill ten rows, and
    // the last row holds only the pipes box.
    JPanel grid = new JPanel(new GridLayout(0, 2));
    grid.add(bwRadio);
    grid.add(colourRadio);
    // Components fill the grid left to right, so each label must be added just before its field to
    // sit beside it.
    grid.add(new JLabel("Vertical scale 1:"));
    grid.add(verticalScaleCombo);
    grid.add(new JLabel("Labels"));
    grid.add(labelTypeCombo);
    grid.add(new JLabel("Caption"));
    grid.add(captionField);
    grid.add(new JLabel("Checked by"));
    grid.add(checkedByField);
    grid.add(new JLabel("Approved by"));
    grid.add(approvedByField);
    // From here the checkboxes fill the rows two at a time without labels.
    grid.add(horizontalScalingCheck);
    grid.add(borderCheck);
    grid.add(finalCheck);
    grid.add(draftCheck);
    grid.add(depthLabelsCheck);
    grid.add(backfillCheck);
    grid.add(pipesCheck);
    add(grid, BorderLayout.CENTER);
  }

  /**
   * Because black and white and colour are exclusive, false here means black and white.
   */
  public boolean isColour() { return colourRadio.isSelected(); }
  public boolean isHorizontalScaling() { return horizontalScalingCheck.isSelected(); }
  /**
   * Throws NumberFormatException only if the selection were not one of SCALES; for example, "1000"
   * gives 1000.0.
   */
  public double getVerticalScale() { return Double.parseDouble((String) verticalScaleCombo.getSelectedItem()); }
  public String getLabelType() { return (String) labelTypeCombo.getSelectedItem(); }
  public boolean isBorder() { return borderCheck.isSelected(); }
  public String getCaption() { return captionField.getText(); }
  public String getApprovedBy() { return approvedByField.getText(); }
  public String getCheckedBy() { return checkedByField.getText(); }
  public boolean isFinal() { return finalCheck.isSelected(); }
  public boolean isDraft() { return draftCheck.isSelected(); }
  public boolean isDepthLabels() { return depthLabelsCheck.isSelected(); }
  public boolean isBackfill() { return backfillCheck.isSelected(); }
  public boolean isPipes() { return pipesCheck.isSelected(); }
}
