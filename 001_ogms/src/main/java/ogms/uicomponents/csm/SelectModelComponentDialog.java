package ogms.uicomponents.csm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;

/**
 * Modal dialog for choosing a model component of one type that belongs to the given phase, asking
 * for a new component of that type, or cancelling. Callers read the outcome from
 * getSelectedComponent and getComponentType once the dialog has hidden itself.
 */
public class SelectModelComponentDialog extends GenericDialog {

  private String componentTypeStr = "";

  private JComboBox<String> typeCombo;

  private JComboBox nameCombo;

  private JButton newComponentButton;

  private JPanel buttonPanel;

  private Component parent;

  private String type;

  // the component we've chosen from the selection dialog
  private ModelComponent selectedComponent;

  // the component type
  private String componentType = "Source";

  private boolean newComponent = false;

  private Phase phase;

  /**
   *
   * @param parentComponent
   * @param componentTypeName - the type of model component
   * @param modelPhase the model phase
   */
  public SelectModelComponentDialog(Component parentComponent, String componentTypeName,
                                    Phase modelPhase) {
    super();
    // buildUI ends with setVisible(true), so being modal means the constructor does not return
    // until a button hides the dialog.
    setModal(true);
    toFront();

    parent = parentComponent;

    type = componentTypeName;

    phase = modelPhase;

    setPreferredSize(new Dimension(400, 150));
    setLocationRelativeTo(parent);

    setTitle("Select Model Component");
    setIconImage(ResourceLoader.getInstance().
        getImage(SessionWorkspace.getApplicationIcon()));

    // Must run after type and phase are set, because buildUI reads both.
    buildUI();

  }

  /**
   * Builds the content pane and shows the dialog. It is also re-entered from the type combo
   * listener after the pane is cleared. By then componentTypeStr is no longer empty, so the
   * existing typeCombo and nameCombo are reused rather than recreated.
   */
  public void buildUI() {

    JPanel mainPanel;

    // if the phase layer was created without knowing the type of model component
    // (ie if type is "Unknown") we'll need a way to choose what type
    if ("Unknown".equals(this.type)) {

      mainPanel = new JPanel(new GridLayout(2, 2));

      mainPanel.add(new JLabel("Type"));

      // if you have a phase layer, and add a 'comment' with the mouse first
      // this gives "Unknown" as component type.
      // pick a sensible default type, and use that
      String[] types = {"Contaminant", "Source", "Receptor", "Pathway"};

      // True only on the first build, because componentTypeStr is filled in just below.
      if(this.componentTypeStr.equals("")) {
        // set the initial type to Source
        this.componentTypeStr = "New Source";
        // create the combobox with our components
        typeCombo = new JComboBox<>(types);
        // Preselecting "Source" matches the default value of componentType.
        typeCombo.setSelectedItem("Source");

        // get the model components of this type
        Set<? extends ModelComponent> modelComponents = CSMManager.getSite()
            .getModelComponentsByType((String) typeCombo.getSelectedItem());

        // get the model components of this type that belong to the current phase layer
        ModelComponent[] modelComponentsPhase =
            getAvailableModelComponentsForPhase(modelComponents);

        // now we have a list of 'allowable' model components, so create the name combo
        if (modelComponentsPhase != null && modelComponentsPhase.length > 0) {
          // we have items, so add them to the name combo
          nameCombo = new JComboBox(modelComponentsPhase);
        } else {
          // no components found for that type so put a message in the combo
          String[] names = {"no components"};
          nameCombo = new JComboBox(names);
        }

        // set the button label / type
        this.componentTypeStr = "New " + typeCombo.getSelectedItem();

      }

      // add listener to the model component type combo
      typeCombo.addActionListener(
          new ActionListener() {
            // Refills nameCombo for the newly chosen type, then rebuilds the dialog so the
            // new-component button label follows the type.
            public void actionPerformed(ActionEvent e) {

              // get the model components of this type
              Set<? extends ModelComponent> modelComponents = CSMManager.getSite()
                  .getModelComponentsByType((String) typeCombo.getSelectedItem());

              // get this type of model component, but only available for this phase
              nameCombo.removeAllItems();

              ModelComponent[] modelComponentsPhase =
                  getAvailableModelComponentsForPhase(modelComponents);

              // if we have items, create a combobox and put the component in
              if (modelComponentsPhase != null && modelComponentsPhase.length > 0) {

                DefaultComboBoxModel model = new DefaultComboBoxModel(modelComponentsPhase);
                if (nameCombo == null) {
                  nameCombo = new JComboBox();
                }

                nameCombo.setModel(model);

              } else {
                // no components found for that type
                nameCombo.addItem("no components for selected type");
              }

              // set button text/type
              componentTypeStr = "New " + String.valueOf(typeCombo.getSelectedItem());

              // redraw the ui to show the new content
              getContentPane().removeAll();
              // The old panels are removed first so this rebuild does not stack a second set on
              // top of them.
              buildUI();

            }
          });

      mainPanel.add(typeCombo);

    } else {
      // we know the model component type, so can build the ui to suit
      mainPanel = new JPanel(new GridLayout(1, 2));

      // get the model component type
      Set<? extends ModelComponent> modelComponents = CSMManager.getSite().getModelComponentsByType(
          type);

      // get this type of model component, but only available for this phase
      ModelComponent[] modelComponentsPhase = getAvailableModelComponentsForPhase(modelComponents);

      // if we have components, create a combobox and put the component in
      if (modelComponentsPhase != null && modelComponentsPhase.length > 0) {
        DefaultComboBoxModel model = new DefaultComboBoxModel(modelComponentsPhase);

        if (nameCombo == null) {
          nameCombo = new JComboBox();
        }

        nameCombo.setModel(model);
      } else {
        String[] defaultValue = {"no components for selected type"};
        nameCombo = new JComboBox(defaultValue);
      }

      // set the label / type for the button
      this.componentTypeStr = "New " + this.type;
    }

    mainPanel.add(new JLabel("Name"));
    mainPanel.add(nameCombo);

    // create buttonPanel with our button(s)
    buttonPanel = new JPanel();

    // set up the OK button
    JButton okButton = new JButton("OK");
    okButton.setToolTipText("OK");
    okButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {

            // check that we have selected a valid value
            if (nameCombo != null
                && nameCombo.getSelectedItem() != null
                && !nameCombo.getSelectedItem().equals("no components")
            ) {
              // Any item that is not a ModelComponent, such as the "no components for selected
              // type" placeholder, gets an error message instead of a selection.
              if (nameCombo.getSelectedItem() instanceof ModelComponent) {
                // set our selected item
                setSelectedComponent((ModelComponent) nameCombo.getSelectedItem());
                // Hiding the dialog releases the modal setVisible(true) call and returns control
                // to the caller.
                setVisible(false);
              } else {
                //invalid item selected
                JOptionPane.
                    showMessageDialog(
                        parent,
                        "Please choose an existing component or create a new one",
                        "Invalid Component Choice",
                        JOptionPane.ERROR_MESSAGE
                    );
              }
            }

          }
        }
    );
    buttonPanel.add(okButton);

    // set up the cancel button
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setToolTipText(
        "Cancel - for a Phase layer, this will cancel the whole operation.  "
        + "For annotations, the annotation will still be created, "
        + "but without a CSM component"
    );
    cancelButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // A null component with type "Unknown" is how callers tell a cancel apart from a
            // request for a new component.
            setSelectedComponent(null);
            // set default component type for phase
            setComponentType("Unknown");
            setVisible(false);
          }
        }
    );
    buttonPanel.add(cancelButton);

    // set up the 'new' button
    newComponentButton = new JButton(componentTypeStr);
    newComponentButton.setToolTipText("Add a " + componentTypeStr);
    newComponentButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // A null component with a known type means "create a new component of this type".
            setSelectedComponent(null);
            // the following (type) is for the case where we don't know the component type at
            // selection level (phase layer).  so we work it out here.
            if (type.equalsIgnoreCase("Unknown")) {
              // typeCombo exists only when the dialog was opened with type "Unknown", so this
              // branch must stay guarded by that check.
              type = (String) typeCombo.getSelectedItem();
            }

            // set the type (used when we create new source, receptor, etc)
            if (type.equals("Source")) {
              setComponentType("Source");
            } else if (type.equals("Contaminant")) {
              setComponentType("Contaminant");
            } else if (type.equals("Receptor")) {
              setComponentType("Receptor");
            } else if (type.equals("Pathway")) {
              setComponentType("Pathway");
            }

            setVisible(false);
          }
        }
    );

    buttonPanel.add(newComponentButton);

    // update the components/panels
    // update the UI
    getContentPane().
        add(mainPanel, BorderLayout.CENTER);
    getContentPane().
        add(buttonPanel, BorderLayout.SOUTH);

    // pack applies the 400x150 preferred size set in the constructor.
    pack();
    setVisible(true);

  }

  public ModelComponent getSelectedComponent() {
    return selectedComponent;
  }

  private void setSelectedComponent(ModelComponent selectedComponent) {
    this.selectedComponent = selectedComponent;
  }

  public String getComponentType() {
    return componentType;
  }

  private void setComponentType(String type) {
    componentType = type;
  }

  public boolean isNewComponent() {
    return newComponent;
  }

  private void setNewComponent(boolean newComponent) {
    this.newComponent = newComponent;
  }

  /**
   * Returns the components that the phase contains, in the set's iteration order. Returns null,
   * not an empty array, when the set is null or empty, when phase is null, or when nothing
   * matches. The first pass counts the matches so the array comes out exactly sized for the second
   * pass.
   */
  public ModelComponent[] getAvailableModelComponentsForPhase(
      Set<? extends ModelComponent> modelComponents) {

    // get count of model components of the requested type for this phase
    int count = 0;

    ModelComponent[] availableModelComponents = null;

    if (modelComponents == null || modelComponents.size() <= 0) {
      return availableModelComponents;
    }

    for (ModelComponent modelComponent : modelComponents) {
      // if this component is for this phase, then count it
      if (this.phase != null && this.phase.containsComponent(modelComponent)) {
        count++;
      }
    }

    if (count == 0) {
      // no components for this selected type
      return null;
    } else {
      // else it's greater than zero, so create an array
      availableModelComponents = new ModelComponent[count];
    }

    // fill the array
    count = 0;
    for (ModelComponent modelComponent : modelComponents) {
      if (this.phase != null && this.phase.containsComponent(modelComponent)) {
        availableModelComponents[count] = modelComponent;
        count++;
      }
    }

    return availableModelComponents;
  }


}
