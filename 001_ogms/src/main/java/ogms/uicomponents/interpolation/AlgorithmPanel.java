package ogms.uicomponents.interpolation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import uk.ac.draviren.squirrel.api.interpolation.InterpolationFactory;
import uk.ac.draviren.squirrel.api.interpolation.InterpolationType;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

/**
 * Lets the user pick an interpolation algorithm. For IDW it also edits the number of points and the
 * power, and for the "Patches" deposit type the patch defaults, which are read back through
 * getTypeSpecificInputValues.
 */
public class AlgorithmPanel extends JPanel  {

  private JComboBox<InterpolationType> algoCombo;

  //holds the combo, and beside it the settings of the chosen algorithm
  private JPanel algoChoicePanel;

  private Map<String, Object> typeSpecificSettings;

  private LayerModel model;

  //the existing layer being edited, or null for a new one
  private ModelLayer layer;


  private AlgorithmPanel(LayerModel model, ModelLayer layer) {
    this.typeSpecificSettings = new HashMap<String, Object>();
    this.model = model;
    this.layer = layer;
    //build
    this.buildUI();

  }

  public static AlgorithmPanel newInstance(LayerModel model, ModelLayer layer) {
    return new AlgorithmPanel(model, layer);
  }


  private void buildUI() {
    //build combo
    this.algoCombo = new JComboBox<InterpolationType>();

    for (InterpolationType algo : InterpolationFactory.getAvailableAlgorithms()) {
      this.algoCombo.addItem(algo);
    }

    //If editing an existing layer, pull the interp. val. from when it was made
    InterpolationType activeAlgo = InterpolationType.SIBSON;
    if (this.layer != null) {
      InterpolationType currentAlgo = this.layer.getInterpolationType();
      if (currentAlgo != null) {
        activeAlgo = currentAlgo;
      }
    }
    this.algoCombo.setSelectedItem(activeAlgo);

    this.setLayout(new BorderLayout());

    this.algoChoicePanel = new JPanel();
    algoChoicePanel.setBorder(new TitledBorder("Algorithm Type"));
    algoChoicePanel.add(this.algoCombo);

    this.add(algoChoicePanel, BorderLayout.NORTH);

    //show the settings of the active algorithm, and again whenever another is chosen
    this.setAlgorithm();
    this.algoCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setAlgorithm();
      }
    });
  }


  private void setAlgorithm() {

    // Index 0 of the choice panel is the combo, and anything at index 1 is the previous
    // algorithm's settings panel.
    if (this.algoChoicePanel.getComponentCount() > 1) {
      this.algoChoicePanel.remove(1);
    }
    this.typeSpecificSettings.remove("MAX-POINTS");
    this.typeSpecificSettings.remove("POWER");

    if (this.getSelectedInterpolationType() == InterpolationType.IDW) {
      this.algoChoicePanel.add(this.buildIDWPanel());
    }

    this.validate();
    this.repaint();
  }


  private JPanel buildIDWPanel() {

    // These defaults apply to a new layer, or when the stored attribute is empty.
    String maxPoints = "5";
    String power = "2";

    //layer != null means we're editing an existing layer
    if (this.layer != null) {
      String mp = this.layer.getAuxiliaryAttributes().getAttributeValue("MAX-POINTS");
      if (mp.length() > 0) {
        maxPoints = mp;
      }
      String pw = this.layer.getAuxiliaryAttributes().getAttributeValue("POWER");
      if (pw.length() > 0) {
        power = pw;
      }
    }

    JTextField maxPointsField = new JTextField(maxPoints);
    JTextField powerField = new JTextField(power);
    // As for the patch panel, the fields are stored and read when getTypeSpecificInputValues is
    // called.
    this.typeSpecificSettings.put("MAX-POINTS", maxPointsField);
    this.typeSpecificSettings.put("POWER", powerField);

    return ModelLayerDialog.buildIDWPanel(maxPointsField, powerField);
  }


  public InterpolationType getSelectedInterpolationType() {
    return (InterpolationType) this.algoCombo.getSelectedItem();
  }


  public void setDepositType(String depositType) {

    // Index 0 is the algorithm panel added in buildUI, and anything at index 1 is the previous
    // settings panel. Removing it keeps a single component in CENTER.
    if (this.getComponentCount() > 1) {
      this.remove(1);
    }

    System.out.println("Setting deposit type to " + depositType);

    // depositType must not be null.
    if (depositType.equalsIgnoreCase("Patches")) {
      //build patch settings panel and add
      this.add(this.buildPatchPanel(), BorderLayout.CENTER);
    } else {
      this.add(new JLabel("Settings"), BorderLayout.CENTER);
    }

    //tell the parent component to re-validate it layout
    this.validate();
    //repaint
    this.repaint();
  }


  private JPanel buildPatchPanel() {

    // Removing the patch keys stops fields from an earlier patch panel from being read back.
    typeSpecificSettings.remove("DEFAULT_THICKNESS");
    typeSpecificSettings.remove("DEFAULT_FEATHERING");


    // These defaults apply to a new layer, or when the stored attribute is empty or will not
    // parse.
    double defaultThickness = 10;
    double defaultFeathering = 1;

    //layer != null means we're editing an existing layer
    if (this.layer != null) {

      String dt = this.layer.getAuxiliaryAttributes()
                            .getAttributeValue("DEFAULT_THICKNESS");
      // getAttributeValue must not return null here; an empty string counts as unset.
      if (dt.length() > 0) {
        // A value that will not parse leaves the default in place.
        try {
          defaultThickness = Double.valueOf(dt);
        } catch (Exception e) {
        }
      }

      String df = this.layer.getAuxiliaryAttributes()
                            .getAttributeValue("DEFAULT_FEATHERING");
      if (df.length() > 0) {
        try {
          defaultFeathering = Double.valueOf(df);
        } catch (Exception e) {
        }
      }

    }

    JPanel patchPanel = new JPanel();
    patchPanel.setLayout(new BoxLayout(patchPanel, BoxLayout.Y_AXIS));

    JPanel thicknessPanel = new JPanel();
    thicknessPanel.add(new JLabel("Default Thickness"));
    JTextField dtField = new JTextField(String.valueOf(defaultThickness));
    dtField.setMinimumSize(new Dimension(200, 24));
    thicknessPanel.add(dtField);
    // The field itself is stored rather than its value, so the text is read only when
    // getTypeSpecificInputValues is called.
    this.typeSpecificSettings.put("DEFAULT_THICKNESS", dtField);
    patchPanel.add(thicknessPanel);

    JPanel featheringPanel = new JPanel();
    featheringPanel.add(new JLabel("Default Feathering"));
    JTextField dfField = new JTextField(String.valueOf(defaultFeathering));
    dfField.setMinimumSize(new Dimension(200, 24));
    featheringPanel.add(dfField);
    this.typeSpecificSettings.put("DEFAULT_FEATHERING", dfField);
    patchPanel.add(featheringPanel);

    return patchPanel;
  }


  /**
   * Returns trimmed field text keyed by attribute name, and leaves out blank fields. The map is
   * empty if neither IDW is chosen nor a patch panel has been built.
   */
  public Map<String, String> getTypeSpecificInputValues() {
    System.out.println("getTypeSpecificInputValues()");
    Map<String, String> settings = new HashMap<String, String>();

    for (String attrName : this.typeSpecificSettings.keySet()) {
      System.out.println("Gathering an algorithm input field for " + attrName);
      Object inputField = this.typeSpecificSettings.get(attrName);

      if (inputField instanceof JTextField) {
        JTextField input = (JTextField) inputField;
        String inputValue = input.getText();

        if ((inputValue != null) && (inputValue.trim().length() > 0)) {
          settings.put(attrName, inputValue.trim());
        }
      }
    }

    return settings;
  }

}
