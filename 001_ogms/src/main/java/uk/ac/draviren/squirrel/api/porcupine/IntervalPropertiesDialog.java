/*
 * Modal Swing dialog that edits the top and base depths and the named auxiliary attribute values
 * of a borehole interval. The interval is either an existing one or one newly created above, below
 * or within another, chosen by the source code passed in. The constructor picks or creates that
 * interval, then builds a depth panel of three linked spinners and an attribute panel with one
 * editable combo per parameter, kept in a name-to-component map. Pressing OK runs meaningfulEdit
 * and then applyChanges, which checks the depths, writes values back, reconciles neighbouring
 * intervals and records the resulting intervals. Callers show the dialog, which blocks, then read
 * wasWindowClosed, isUpdateSuccess and getNewIntervals once it is hidden.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryManager;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AttributeField;
import uk.ac.draviren.squirrel.api.metadata.AttributeFieldManager;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 *	Provides the capability to view/update attributes for a Borehole interval.
 */
public class IntervalPropertiesDialog extends JDialog {

    /**
     * Reference to the dialog itself, for use inside anonymous listeners (where "this" names the
     * listener) as the parent of child dialogs and message boxes.
     */
    private IntervalPropertiesDialog thisDialog;
    /**
     * The interval being edited: the original one when source is a space, otherwise the new
     * interval created next to or inside the original.
     */
    private BoreholeInterval interval;
    private IntervalBasedBoreholeLog log;
    /**
     * The interval the dialog was opened on; for insertions its top and base anchor the spinner
     * limits, and for 'W' the lower remainder is cloned from it.
     */
    private BoreholeInterval originalInterval;
    /**
     * Lower part of the original interval, recreated after a successful 'W' insertion.
     */
    private BoreholeInterval clonedInterval = null;
    private JSpinner topSpinner;
    private JSpinner baseSpinner;
    private JSpinner thicknessSpinner;
    /**
     * Maps each shown parameter name to its value editor; processParameter always stores an
     * editable JComboBox, and any other component is read as a JTextField.
     */
    private Map<String, Component> flexiComponents;
    private JButton cancelButton, deleteButton, okButton;
    /**
     * Set by meaningfulEdit to true when at least one attribute row holds a non-empty value; OK
     * hides the dialog only when it is true.
     */
    private boolean flexiAttsExist;
    /**
     * Set by any change to the top spinner or any key press in its editor; applyChanges checks
     * depth order and thickness only when this flag or baseChanged is set.
     */
    private boolean topChanged = false;
    private boolean baseChanged = false;
    /**
     * True only after Cancel or the window close box; OK and Delete hide the dialog without
     * setting it.
     */
    private boolean windowClosed = false;
    private JPanel mainPanel;
    private JPanel depthPanel;
    /**
     * Names of the parameters shown as attribute rows; null until the original interval has flexi
     * parameters or the user opens the chooser.
     */
    private List<String> selectedParameters = null;
    /**
     * Grid row counter shared by every processParameter call and never reset, so rows rebuilt
     * later get higher indices; the skipped grid rows hold no components and take no height.
     */
    private int rowNumber = 0;
    private DictionaryManager dictMan = null;
    private boolean updateSuccess = false;
    private String priorityField;
    /**
     * Source code: ' ' edits the original interval, 'A' inserts above it, 'B' below it and 'W'
     * within it.
     */
    private char source;
    /**
     * Intervals produced by a successful OK: the edited interval, plus the cloned remainder for
     * 'W'; null otherwise.
     */
    private List<BoreholeInterval> newIntervals = null;
    
    /**
     * Minimum gap kept between top and base by the spinner listeners, and the margin used for
     * several spinner limits; for 'W' it is used as a fraction instead.
     */
    private double depthAllowance = 0.01;		// in 'drilled metres'

    /**
     * The interval is chosen from source first, because the parent log lookup, the spinner limits
     * and every row built later all read it.
     */
    public IntervalPropertiesDialog(BoreholeInterval originalInterval, Component caller, String pField, char source) {
    	
    	this.originalInterval = originalInterval;
        this.source = source;

        if (this.source == ' ')
            interval = originalInterval;

        if (this.source == 'A')
            interval = BoreholeUtilities.insertIntervalAbove(originalInterval);
        else if (this.source == 'B')
            interval = BoreholeUtilities.insertIntervalBelow(originalInterval);
        else if (this.source == 'W')
            interval = BoreholeUtilities.insertIntervalWithin(originalInterval);
        
        log = (IntervalBasedBoreholeLog) interval.getParentLog();

        // Stored upper-cased; processParameter compares it with equalsIgnoreCase, so the case of
        // the argument does not matter.
        if (pField != null)
            priorityField = pField.toUpperCase();

        // The flexi parameters of the original interval are copied into a new list, so adding or
        // removing rows later changes only the dialog's own list; inserted intervals therefore
        // start with the same rows as the interval they were inserted beside.
        if ((BoreholeUtilities.getFlexiParameters(originalInterval) != null) && (BoreholeUtilities.getFlexiParameters(originalInterval).size() > 0)) {
            selectedParameters = new ArrayList<String>();
            selectedParameters.addAll(BoreholeUtilities.getFlexiParameters(originalInterval));
        }
        
        dictMan = SessionInfo.getDictionaryManager();
        thisDialog = this;

        // Being modal, setVisible(true) from the caller blocks until the dialog hides itself,
        // after which the result getters are read.
        setModal(true);

        String titleLabel = "Interval Properties";

        setTitle(titleLabel);
        toFront();

        //Now, we can build the main dialog components.
        buildMainPanel();
        // Centres the packed dialog over the calling component.
        setLocationRelativeTo(caller);
    }

    /**
     * Builds the whole content pane from scratch; it also runs again when attribute rows are
     * removed, and then recreates the depth spinners and attribute rows from the values stored on
     * interval.
     */
    private void buildMainPanel() {
        mainPanel = new JPanel();
        mainPanel.add("Attributes", buildAttributesPanel());

        JPanel buttonPanel = new JPanel();
        cancelButton = new JButton("Cancel");
        deleteButton = new JButton("Delete interval");
        okButton = new JButton("OK");

        // Cancel clears updateSuccess and marks the window closed before hiding, so the caller can
        // tell a cancelled edit from an applied one.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	updateSuccess = false;
                windowClosed = true;
                setVisible(false);
            }
        });
        
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                delete();
            }
        });

        // The OK handler both applies changes and decides whether the dialog closes; see OK_Tool.
        okButton.addActionListener(OK_Tool());

        deleteButton.setEnabled(true);

        /* Only offer deletion for newly inserted intervals */
        if (source != ' ')
            buttonPanel.add(deleteButton);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        //Build the main display menu.
        getContentPane().removeAll();
        // The content pane was emptied just before, so a rebuild replaces the earlier panels
        // instead of adding beside them.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        //Get rid of the box if it is closed.
        addWindowListener(new WindowAdapter() {

            // The close box behaves like Cancel for the window flag but leaves updateSuccess as it
            // was.
            public void windowClosing(WindowEvent event) {
                windowClosed = true;
                setVisible(false);
            }
        });

        setResizable(false);
        // Fixed size: pack fits the dialog to the rows present, and adding rows later calls pack
        // again.
        pack();
    }

    /**
     * Places the depth panel in the first grid row and the attribute panel below it across two
     * columns, then asks for focus on the top spinner, which is component 1 of the depth panel
     * after its label.
     */
    private JPanel buildAttributesPanel() {
        JPanel attributesPanel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(10, 10, 10, 10);

        JPanel depthPanel = buildDepthPanel();
        attributesPanel.add(depthPanel,
                createGBC(0, 0, 1, 1, insets));

        JPanel formationPanel = buildFormationPanel();
        attributesPanel.add(formationPanel,
                createGBC(0, 1, 2, 1, insets));

        ((JPanel) attributesPanel.getComponent(0)).getComponent(1).requestFocusInWindow();

        ((JPanel) attributesPanel.getComponent(0)).getComponent(1).requestFocus();

        return attributesPanel;
    }

    /**
     * Works out starting depths and limits for the current source, then builds top, base and
     * thickness spinners whose listeners keep the three values consistent and the panel title
     * showing the current thickness.
     */
    private JPanel buildDepthPanel() {
    	
    	// Show 3 decimal places
    	double top = Math.round(interval.getTop()*1000)/1000.0;			
        // Top and base start rounded to three decimals, e.g. 4.56789 becomes 4568 thousandths and
        // then 4.568; a negative top is shown as 0.
        if (top < 0.0)
            top = 0.0;

        double base = Math.round(interval.getBase()*1000)/1000.0;

        // For an insertion above, if a gap lies between the base of the interval above the new one
        // and the original top, the new top moves up to that base so the new interval fills the
        // gap; 'B' does the same downwards for the base.
        if (source == 'A') {
            if (log.getIntervalAboveNewBoreholeInterval(interval) != null) {
                if (originalInterval.getTop() > log.getIntervalAboveNewBoreholeInterval(interval).getBase())
                    top = log.getIntervalAboveNewBoreholeInterval(interval).getBase();
            }
        } 
        else if (source == 'B') {
            if (log.getIntervalBelowNewBoreholeInterval(interval) != null) {
                if (originalInterval.getBase() < log.getIntervalBelowNewBoreholeInterval(interval).getTop())
                    base = log.getIntervalBelowNewBoreholeInterval(interval).getTop();
            }
        }

        /* Top depth spinner limits... */
        double maxTopDepth;
        // Deepest allowed top: for 'A', 0.01 above the original top (original top 10.0 gives
        // 9.99); for 'B', the original base; for 'W', the original base less a tolerance; for an
        // edit, the BoreholeUtilities limit.
        if (source == 'A') 
        	maxTopDepth = originalInterval.getTop() - depthAllowance;
        else if (source == 'W') {
        	// The 'W' tolerance is one hundredth of getDepth() minus getTop() of the original; if
        	// that difference is 5.0 the tolerance is 0.05, so for an original 10.0 to 15.0 the
        	// top may range from 10.05 to 14.95.
        	double depthTolerance = (originalInterval.getDepth() - originalInterval.getTop()) * depthAllowance;
        	maxTopDepth = originalInterval.getBase() - depthTolerance;
        }
        else if (source == 'B') 
        	maxTopDepth = originalInterval.getBase(); 
        else
        	maxTopDepth = BoreholeUtilities.calculateTopDepthLowerLimit(interval, depthAllowance);

        // For 'B' the shallowest and deepest top are both the original base, which pins the new
        // interval's top there; 'A' and edits use calculateTopDepthUpperLimit.
        double minTopDepth;
        if (source == 'W') {
        	double depthTolerance = (originalInterval.getDepth() - originalInterval.getTop()) * depthAllowance;
        	minTopDepth = originalInterval.getTop() + depthTolerance;
        }
        else if (source == 'B') 
        	minTopDepth = originalInterval.getBase();        	
        else
        	minTopDepth = BoreholeUtilities.calculateTopDepthUpperLimit(interval, depthAllowance);            

        /* Base depth spinner limits... */
        double minBaseDepth;
        // Base limits: 'B' needs the base at least 0.01 below the original base; 'A' pins the base
        // at the original top; 'W' runs from the shallowest top plus the tolerance to the original
        // base less it, e.g. 10.10 to 14.95 in the example above.
        if (source == 'B') 
        	minBaseDepth = originalInterval.getBase() + depthAllowance;
        else if (source == 'A') 
        	minBaseDepth = originalInterval.getTop();
        else if (source == 'W') {
        	double depthTolerance = (originalInterval.getDepth() - originalInterval.getTop()) * depthAllowance;
        	minBaseDepth = minTopDepth + depthTolerance;
        }
        else
        	minBaseDepth = BoreholeUtilities.calculateBaseDepthUpperLimit(interval, depthAllowance);

        double maxBaseDepth;
        if (source == 'W') {
        	double depthTolerance = (originalInterval.getDepth() - originalInterval.getTop()) * depthAllowance;
        	maxBaseDepth = originalInterval.getBase() - depthTolerance;
        }
        else if (source == 'A') 
        	maxBaseDepth = originalInterval.getTop();
        else
        	maxBaseDepth = BoreholeUtilities.calculateBaseDepthLowerLimit(interval, depthAllowance);

        // Show 3 decimal places
        double thickness = base-top;
        // Thickness for the title, rounded to three decimals like the depths.
        double thicknessThreeDP = Math.round(thickness*1000)/1000.0;   

        depthPanel = new JPanel(new GridBagLayout());
        depthPanel.setBorder(new TitledBorder("Top/base depths  ["+ thicknessThreeDP + "m thick]"));
        depthPanel.setPreferredSize(new Dimension(270, 150));

        JLabel topLabel = new JLabel("Top (m):");
        JLabel baseLabel = new JLabel("Base (m):");
        JLabel thicknessLabel = new JLabel("Thickness (m):");
        
        // SpinnerNumberModel throws IllegalArgumentException when the starting value lies outside
        // its minimum and maximum, so the starting top computed above must fall within these
        // limits.
        SpinnerModel topSpinnerModel = new SpinnerNumberModel(top, minTopDepth, maxTopDepth, 0.1);
        topSpinner = new JSpinner(topSpinnerModel);
        topSpinner.setEditor(new JSpinner.NumberEditor(topSpinner, "0.000"));
        topSpinner.setPreferredSize(new Dimension(80, 20));
        // The model bounds arrow steps and typed text, but setValue from code (doImperial or the
        // other spinners' listeners) does no bounds check, so the listener clamps the value
        // itself.
        topSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {

                if ((Double) topSpinner.getValue() < minTopDepth)
                    topSpinner.setValue(minTopDepth);
                else if ((Double) topSpinner.getValue() > maxTopDepth)
                    topSpinner.setValue(maxTopDepth);

                // Keeps the base at least 0.01 below the top: moving the top to 12.995 with the
                // base at 13.0 pushes the base to 13.005, which also fires the base listener and
                // its own clamping.
                if ((Double) topSpinner.getValue() + depthAllowance > (Double) baseSpinner.getValue())
                    baseSpinner.setValue((Double) topSpinner.getValue() + depthAllowance);
                
                // Show 3 decimal places
                double thicknessUpdated = Double.parseDouble(baseSpinner.getValue().toString()) - Double.parseDouble(topSpinner.getValue().toString());
                double thicknessUpdatedThreeDP = Math.round(thicknessUpdated*1000)/1000.0;            
                // The raw thickness goes into its spinner and the rounded one into the title; that
                // setValue fires the thickness listener, which sets base to top plus thickness
                // again, and the chain stops because a number model only fires when the new value
                // differs.
                thicknessSpinner.setValue(thicknessUpdated);
                depthPanel.setBorder(new TitledBorder("Top/base depths  ["+ thicknessUpdatedThreeDP + "m thick]"));
                topChanged = true;
                depthPanel.revalidate();
                depthPanel.repaint();
            }
        });
        topSpinner.setEnabled(true);

        // Same starting-value rule as the top spinner: the starting base must lie within the base
        // limits.
        SpinnerModel baseSpinnerModel = new SpinnerNumberModel(base, minBaseDepth, maxBaseDepth, 0.1);
        baseSpinner = new JSpinner(baseSpinnerModel);
        baseSpinner.setEditor(new JSpinner.NumberEditor(baseSpinner, "0.000"));
        baseSpinner.setPreferredSize(new Dimension(80, 20));
        baseSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if ((Double) baseSpinner.getValue() < minBaseDepth)
                    baseSpinner.setValue(minBaseDepth);
                else if ((Double) baseSpinner.getValue() > maxBaseDepth)
                    baseSpinner.setValue(maxBaseDepth);

                // If the base moves above top plus 0.01, the top is pulled up instead: a base of
                // 9.0 with a top of 9.5 sets the top to 8.99, and the top listener then applies
                // its own clamping.
                if ((Double) topSpinner.getValue() + depthAllowance > (Double) baseSpinner.getValue())
                    topSpinner.setValue((Double) baseSpinner.getValue() - depthAllowance);
                
                // Show 3 decimal places
                double thicknessUpdated = Double.parseDouble(baseSpinner.getValue().toString()) - Double.parseDouble(topSpinner.getValue().toString());
                double thicknessUpdatedThreeDP = Math.round(thicknessUpdated*1000)/1000.0;            
                thicknessSpinner.setValue(thicknessUpdated);
                
                depthPanel.setBorder(new TitledBorder("Top/base depths  [" + thicknessUpdatedThreeDP + "m thick]"));
                baseChanged = true;
                depthPanel.revalidate();
                depthPanel.repaint();
            }
        });
        baseSpinner.setEnabled(true);

        // Thickness ranges from 0.001 to the widest span the limits allow, deepest base minus
        // shallowest top; the starting base minus top must lie inside it for the same constructor
        // rule.
        SpinnerModel thicknessSpinnerModel = new SpinnerNumberModel(base-top, 0.001, maxBaseDepth-minTopDepth, 0.1);
        thicknessSpinner = new JSpinner(thicknessSpinnerModel);
        thicknessSpinner.setEditor(new JSpinner.NumberEditor(thicknessSpinner, "0.000"));
        thicknessSpinner.setPreferredSize(new Dimension(80, 20));
        thicknessSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	
                // Show 3 decimal places
            	double thicknessUpdated = Double.parseDouble(thicknessSpinner.getValue().toString());
                double thicknessUpdatedThreeDP = Math.round(thicknessUpdated*1000)/1000.0;            
     
                // A thickness edit keeps the top and moves only the base, which then passes
                // through the base listener's clamping and may in turn move the top.
                baseSpinner.setValue((thicknessUpdated + Double.parseDouble(topSpinner.getValue().toString())));

                depthPanel.setBorder(new TitledBorder("Top/base depths  [" + thicknessUpdatedThreeDP + "m thick]"));
                // Only baseChanged is set, since the base is the value a thickness edit alters.
                baseChanged = true;
                depthPanel.revalidate();
                depthPanel.repaint();
            }
        });
        thicknessSpinner.setEnabled(true);
        
        // Each ft/in button feeds its converted value into the matching spinner through
        // doImperial, so the spinner's change listener still clamps it and relinks the other two
        // values.
        JButton topFeetInchButton = new JButton("ft/in");
        topFeetInchButton.setToolTipText("Enter top as feet and inches");
        topFeetInchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImperial(topSpinner);
			}
        });
        topFeetInchButton.setEnabled(true);
        
        JButton baseFeetInchButton = new JButton("ft/in");
        baseFeetInchButton.setToolTipText("Enter base as feet and inches");
        baseFeetInchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImperial(baseSpinner);
			}
        });
        baseFeetInchButton.setEnabled(true);
        
        JButton thicknessFeetInchButton = new JButton("ft/in");
        thicknessFeetInchButton.setToolTipText("Enter thickness as feet and inches");
        thicknessFeetInchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImperial(thicknessSpinner);
			}
        });
        thicknessFeetInchButton.setEnabled(true);

        // Key presses in the editor text field set the flag directly, so typing counts as a depth
        // change even before the text is committed to the spinner model.
        KeyListener topKeyListener = new KeyListener() {
        	public void keyTyped(KeyEvent e) {
        	}
        	public void keyPressed(KeyEvent e) {
        		topChanged = true;
        	}   
        	public void keyReleased(KeyEvent e) {
        	}
        };

        KeyListener baseKeyListener = new KeyListener() {
        	public void keyTyped(KeyEvent e) {
        	}        	
        	public void keyPressed(KeyEvent e) {
        		baseChanged = true;
        	}
        	public void keyReleased(KeyEvent e) {
        	}
        };
        
        ((JSpinner.DefaultEditor) topSpinner.getEditor()).getTextField().addKeyListener(topKeyListener);
        ((JSpinner.DefaultEditor) baseSpinner.getEditor()).getTextField().addKeyListener(baseKeyListener);        
        
        // Three rows of label, spinner and ft/in button for top, base and thickness; createGBC
        // anchors column 0 left and the rest right.
        Insets insets = new Insets(5, 5, 10, 5);
        depthPanel.add(topLabel,
                createGBC(0, 0, 1, 1, insets));
        depthPanel.add(topSpinner,
                createGBC(1, 0, 1, 1, insets));
        depthPanel.add(topFeetInchButton,
                createGBC(2, 0, 1, 1, insets));

        depthPanel.add(baseLabel,
                createGBC(0, 1, 1, 1, insets));
        depthPanel.add(baseSpinner,
                createGBC(1, 1, 1, 1, insets));
        depthPanel.add(baseFeetInchButton,
                createGBC(2, 1, 1, 1, insets));
        
        depthPanel.add(thicknessLabel,
                createGBC(0, 2, 1, 1, insets));
        depthPanel.add(thicknessSpinner,
                createGBC(1, 2, 1, 1, insets));
        depthPanel.add(thicknessFeetInchButton,
                createGBC(2, 2, 1, 1, insets));

        return depthPanel;
    }

    /**
     * Attribute panel: the parameter rows, then a row holding the button that opens the attribute
     * chooser.
     */
    private JPanel buildFormationPanel() {
        JPanel formationPanel = new JPanel(new GridBagLayout());
        formationPanel.setBorder(new TitledBorder("Interval Attributes"));

        // Dropping the map lets processParameter create a fresh one, so only the rows built now
        // are read by meaningfulEdit and applyChanges.
        flexiComponents = null;
        JPanel flexiParamsPanel = buildParameterComponents();

        JPanel buttonPanel = new JPanel();
        formationPanel.add(flexiParamsPanel);
        formationPanel.add(buttonPanel,
                createGBC(0, 1, 1, 1, new Insets(5, 5, 10, 5)));
        
        //Button to choose which flexible parameters are shown.
        JButton addFieldButton = new JButton("Add/Delete Attribute");
        buttonPanel.add(addFieldButton);
        addFieldButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Borehole bh = interval.getParentLog().getParentRecord();
                // The chooser offers the flexi parameters of the whole borehole, not just those
                // already on this interval.
                List<String> availableParameters = BoreholeUtilities.getFlexiParameters(bh, true);
                if (selectedParameters == null)
                    selectedParameters = new ArrayList<String>();
                // The chooser works on a copy, so selectedParameters still holds the old selection
                // when the result is compared with it below.
                List<String> newSelectedParameters = new ArrayList<String>();
                newSelectedParameters.addAll(selectedParameters);
                FlexiAttributeChooserDialog flexiAttriChooser = new FlexiAttributeChooserDialog(
                        availableParameters,
                        newSelectedParameters,
                        thisDialog);
                flexiAttriChooser.setVisible(true);
                newSelectedParameters = flexiAttriChooser.getChosenFields();

                // Newly chosen names are appended and their rows added in place without
                // rebuilding, so values already typed in other rows stay; the dialog is repacked
                // to fit each new row.
                for (String eachParam : newSelectedParameters) {
                    if (!selectedParameters.contains(eachParam)) {
                        selectedParameters.add(eachParam);
                        processParameter(flexiParamsPanel, eachParam);
                        thisDialog.pack();
                        thisDialog.validate();
                        thisDialog.repaint();
                    }
                }

                /* Detect removed parameters... */
                List<String> removedParams = null;

                // Removed names are gathered first, because removing from selectedParameters while
                // looping over it would throw ConcurrentModificationException.
                for (String param : selectedParameters)
                    if (!newSelectedParameters.contains(param)) {
                        if (removedParams == null)
                            removedParams = new ArrayList<String>();

                        removedParams.add(param);
                    }

                if (removedParams != null) {
                    selectedParameters.removeAll(removedParams);
                    // Rows cannot be taken out one by one here, so any removal rebuilds the whole
                    // dialog from the reduced, re-sorted list.
                    buildMainPanel();
                }
            }
        });

        return formationPanel;
    }

    /**
     * Rebuilds every row in alphabetical order; sorting happens in place, so selectedParameters
     * itself is reordered, and a null or empty list gives an empty panel.
     */
    private JPanel buildParameterComponents() {
        JPanel parameterPanel = new JPanel(new GridBagLayout());

        if (flexiComponents != null)
            flexiComponents.clear();

        if ((selectedParameters != null) && (selectedParameters.size() > 0)) {
            Collections.sort(selectedParameters);

            for (String parameterName : selectedParameters)
                processParameter(parameterPanel, parameterName);

            return parameterPanel;
        }

        return parameterPanel;
    }

    /**
     * Adds one row: coloured label, editable combo offering the interval's current value and the
     * field's recent values, a Lookup button and a Large Textbox button, and registers the combo
     * under the parameter name.
     */
    private void processParameter(JPanel parameterPanel, final String parameterName) {
        JLabel fieldLabel = new JLabel(parameterName);

        // With a priority field set, that field's label is red with an arrow and all others grey;
        // with none, every label is black.
        if (priorityField != null && parameterName.equalsIgnoreCase(priorityField)) {
            fieldLabel.setForeground(Color.red);
            fieldLabel.setText(fieldLabel.getText() + " ->");
        } 
        else if (priorityField != null) {
            fieldLabel.setForeground(Color.gray);
        } 
        else {
            fieldLabel.setForeground(Color.black);
        }

        Insets insets1 = new Insets(5, 5, 10, 5);
        Insets insets2 = new Insets(5, 5, 10, 25);

        // Incremented before and after the row, so the first call places its row at 1 and leaves
        // the counter at 2, and the next uses 3.
        rowNumber++;
        parameterPanel.add(fieldLabel,
                createGBC(0, rowNumber, 1, 1, insets2));

        if (flexiComponents == null)
            flexiComponents = new HashMap<String, Component>();

        // A null dictionary is allowed; it only disables the Lookup button below.
        final Dictionary dict = dictMan.getDictionary(parameterName);
 
       // One slot for each recent value plus one for the interval's current value, e.g. three
       // recent values give four slots.
       String[] searchableListing = new String[1];
       
       if (AttributeFieldManager.getField(parameterName, false) != null) {
    	   AttributeField field = AttributeFieldManager.getField(parameterName,false);
	       if (field.getRecentValues() != null && field.getRecentValues().getValues() != null)  {
	    	   searchableListing = new String[field.getRecentValues().getValues().size()+1];
	       }
	       else  {
	    	   searchableListing = new String[1];
	       }
       }

       int i = 0;
       
       // Include existing value in list for 'revert to' option...
       if ( interval.getAuxiliaryAttributes() != null && interval.getAuxiliaryAttributes().getAuxiliaryAttribute(parameterName) != null) {
    	   searchableListing[i] = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(parameterName).getValue();
    	   i++;
       }
       
       // Then add the field's recent values...
       if (AttributeFieldManager.getField(parameterName, false) != null && AttributeFieldManager.getField(parameterName, false).getRecentValues() != null)  {
    		   for (String recentEntry : AttributeFieldManager.getField(parameterName, false).getRecentValues().getValues()) {
		    	   searchableListing[i] = recentEntry;
		    	   i++;
		       }
	   } 
	   else  {
		   // With no recent-value list and no current value, the single slot holds an empty
		   // string, so the combo starts with an empty entry.
		   if (i==0)
			   searchableListing[i] = "";
	   }
       
       // Editable, so any free text can be entered besides the listed values.
       final JComboBox dictEntriesCombo = new JComboBox(searchableListing);
       dictEntriesCombo.setEditable(true);

       dictEntriesCombo.getEditor().getEditorComponent();
       dictEntriesCombo.addPopupMenuListener(new PopupMenuListener() {

           public void popupMenuCanceled(PopupMenuEvent arg0) {
           }

           public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
           }

           // Each time the list opens, its items are rebuilt from the current value and the
           // field's latest recent values, so values recorded since the row was built appear; with
           // no field or recent list the items stay as built.
           public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
               if (AttributeFieldManager.getField(parameterName, false) != null && AttributeFieldManager.getField(parameterName, false).getRecentValues() != null)  {

                   dictEntriesCombo.removeAllItems();

                   if ( interval.getAuxiliaryAttributes() != null && interval.getAuxiliaryAttributes().getAuxiliaryAttribute(parameterName) != null) {
                       dictEntriesCombo.addItem(interval.getAuxiliaryAttributes().getAuxiliaryAttribute(parameterName).getValue());
                   }

                   if (AttributeFieldManager.getField(parameterName, false) != null && AttributeFieldManager.getField(parameterName, false).getRecentValues() != null) {
                       for (String recentEntry : AttributeFieldManager.getField(parameterName, false).getRecentValues().getValues()) {
                           dictEntriesCombo.addItem(recentEntry);
                       }
                   }
               }
           }
       });

       // Starts showing the stored value, or an empty string when the interval has none.
       if ( interval.getAuxiliaryAttributes() != null && interval.getAuxiliaryAttributes().getAuxiliaryAttribute(parameterName) != null)
            dictEntriesCombo.setSelectedItem(interval.getAuxiliaryAttributes().getAuxiliaryAttribute(parameterName).getValue());
         else
            dictEntriesCombo.setSelectedItem("");

        dictEntriesCombo.setPreferredSize(new Dimension(150, 20));

        parameterPanel.add(dictEntriesCombo,
                createGBC(1, rowNumber, 1, 1, insets1));
        // The name-to-combo entry is what meaningfulEdit and applyChanges loop over to read the
        // row's value.
        flexiComponents.put(parameterName, dictEntriesCombo);

        JButton dictTool = new JButton("Lookup");

        // Without a dictionary the button stays in the row but disabled, with a tooltip giving the
        // reason.
        if (dict == null) {
        	dictTool.setEnabled(false);
        	dictTool.setToolTipText("No dictionary exists for this field");
        }
        else {
        	dictTool.setToolTipText("Lookup a value from the " + parameterName + " dictionary");
            dictTool.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent arg0) {
                    // The chosen dictionary entry replaces the combo value and becomes its
                    // tooltip; with no entry chosen the combo is left unchanged.
                    DictionaryLookupDialog dld = new DictionaryLookupDialog(parameterName, dict, true);
                    dld.showDialog(thisDialog);
 
                    if (dld.getSelectedDictionaryEntry() != null) {
                        String theEntry = dld.getSelectedDictionaryEntry();
                        String codedValue = theEntry;
                        String fullDescription = theEntry;
                        dictEntriesCombo.setSelectedItem(codedValue);
                        dictEntriesCombo.setToolTipText(fullDescription);
                   }
               }
            });
        }
        parameterPanel.add(dictTool,
                createGBC(2, rowNumber, 1, 1, insets1));

        JButton textTool = new JButton("Large Textbox");
        textTool.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // Opens a wrapped five-line editor prefilled with the combo value; OK copies its
                // text back, Cancel leaves the combo unchanged.
                JTextArea ta = new JTextArea(5, 40);
                ta.setLineWrap(true);
                ta.setWrapStyleWord(true);
                ta.setText((String) dictEntriesCombo.getSelectedItem());
                int option = JOptionPane.showConfirmDialog(thisDialog, new JScrollPane(ta), "Enter value", JOptionPane.OK_CANCEL_OPTION);

                if ((ta.getText() != null) && (option == JOptionPane.OK_OPTION))
                    dictEntriesCombo.setSelectedItem(ta.getText());
            }
        });
        parameterPanel.add(textTool,
                createGBC(3, rowNumber, 1, 1, insets1));

        rowNumber++;
    }
    
    /**
     * Shows the feet-and-inches dialog and, if it yields a positive metric value, puts that value
     * into the given spinner, whose change listener then clamps it.
     */
    private void doImperial(JSpinner spinner) {
    	ImperialInputDialog ii = new ImperialInputDialog();
    	ii.setLocationRelativeTo(this);
    	ii.setVisible(true);
    	
    	double metricValue = ii.getMetricValue();
    	// Double.MIN_VALUE is the smallest positive double, so a result of zero or below leaves
    	// the spinner unchanged.
    	if (metricValue > Double.MIN_VALUE)
    		spinner.setValue(metricValue);
    }    

    /**
     * Builds an icon from a file path; a null path prints a message to standard error and returns
     * null.
     */
    protected static ImageIcon createImageIcon(String path) {
    	if (path != null) 
    		return new ImageIcon(path);
    	else { 
    		System.err.println("Couldn't find file");
    		return null;
    	}
    }
    
    private ActionListener OK_Tool() {
        ActionListener myActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // applyChanges repeats the meaningfulEdit check itself; the close test then uses
                // the flexiAttsExist flag from that run, so the dialog hides after any OK with a
                // non-empty attribute, applied or not, and isUpdateSuccess tells the caller which.
                if (meaningfulEdit())
                    applyChanges();

                if (flexiAttsExist)
                    setVisible(false);
            }
        };
        return myActionListener;
    }

    /**
     * Marks both the interval and its parent log as modified, and only when the interval has a
     * parent log.
     */
    private void setModificationStatus() {
        IntervalBasedBoreholeLog parentInterpretation = (IntervalBasedBoreholeLog) interval.getParentLog();

        if (parentInterpretation != null) {
            interval.getGeoObjectModifications().setModified(true);
            parentInterpretation.getGeoObjectModifications().setModified(true);
        }
    }

    /**
     * True when a depth or an attribute value differs from the interval or a stored attribute has
     * no row any more; false with an error message when no row holds a value, and false when there
     * are no rows at all.
     */
    private boolean meaningfulEdit() {
        String newValue, oldValue;
        boolean meaningfulEdit = false;

        // The comparison is exact and the spinners start rounded, so a stored top of 4.56789,
        // shown as 4.568, counts as changed even if untouched.
        if (((Double) topSpinner.getValue()).doubleValue() != interval.getTop())
            meaningfulEdit = true;

        if (((Double) baseSpinner.getValue()).doubleValue() != interval.getBase())
            meaningfulEdit = true;

        // Reset on every call, so the flag always reflects the rows as they are now.
        flexiAttsExist = false;

        if (flexiComponents != null) {
	        /* flexi atts. which already exist */   
	        for (String flexiAttName : flexiComponents.keySet()) {
	        	newValue = "";
	        	oldValue = "";
	
	        	dictMan.getDictionary(flexiAttName);
	
	        	if (flexiComponents.get(flexiAttName) instanceof JComboBox)
	        		newValue = (String) ((JComboBox) flexiComponents.get(flexiAttName)).getSelectedItem();
	        	else
	        		newValue = ((JTextField) flexiComponents.get(flexiAttName)).getText();
	
	        	// A value counts as present only when it is non-null and non-empty.
	        	if ((newValue != null) && (!newValue.equals("")))
	        		flexiAttsExist = true;
	
	        	if (interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName)!= null)
	        		oldValue = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName).getValue();
	
	        	// An absent attribute is treated as an empty string, so an empty row for a
	        	// parameter the interval lacks is not an edit, while a null value against any
	        	// stored value is.
	        	if (((newValue == null) && (oldValue != null)) || ((newValue != null) && (oldValue == null))) {
	        		meaningfulEdit = true;
	        	}
	        	else if (((newValue != null) && (oldValue != null))) {
	        		if (! newValue.equals(oldValue)) 
	        			meaningfulEdit = true;
	        	}
	        }

	        // With no attribute value anywhere the edit is refused even if the depths changed.
	        if (!flexiAttsExist) {
	            JOptionPane.showMessageDialog(this,
	                    "You must specify at least one attribute value",
	                    "No Attribution Specified",
	                    JOptionPane.ERROR_MESSAGE);
	            return false;
	        }

        	if (meaningfulEdit == true)
        		return true;

        	// No value changed, but an existing auxiliary attribute may have been removed from the dialog...
        	if (interval.getAuxiliaryAttributes()!= null && interval.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
	        	for (AuxiliaryAttribute aa : interval.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
	        		if (flexiComponents.containsKey(aa.getName()) == false) {
	        			return true;
	        		}
	        	}
        	}
        	else
        		return false;
        }

		return false;
}


    /**
     * Applies the dialog to the interval in order: attribute removals, recent-value bookkeeping,
     * depth checks, depth and attribute writes, neighbour adjustment, and finally recording the
     * new intervals.
     */
    private void applyChanges() {        
    	
    	// Repeats the check so the method also holds when called on its own; with nothing changed
    	// it only prints a note.
    	if (meaningfulEdit() == false) {
    		System.out.println("No meaningful changes made...");
    		return;
    	}
    	
            StringBuffer errorMessages = null;
            List<AuxiliaryAttribute> deletedAtts = null;
            
            // Collects stored attributes that no longer have a row.
            if (interval.getAuxiliaryAttributes()!= null && interval.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
	            for (AuxiliaryAttribute aa : interval.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
	            	if (flexiComponents.containsKey(aa.getName()) == false) {
	            		if (deletedAtts == null) {
	    		            deletedAtts = new ArrayList<AuxiliaryAttribute>();
	            		}
	            		deletedAtts.add(aa);
	            	}
	            }
            }
            
            // Remove attributes no longer shown, provided more than one attribute exists...
            if (deletedAtts != null) {
		            if (interval.getAuxiliaryAttributes()!= null && interval.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
		            	// Removal happens only while the interval holds more than one attribute,
		            	// counted before any are removed.
		            	if (interval.getAuxiliaryAttributes().getAuxiliaryAttributes().size() >1) {
	    		            interval.getAuxiliaryAttributes().removeCollectionOfAuxiliaryAttributes(deletedAtts);
		            	}
		            }
        	}
    
            if (deletedAtts != null) {
        		// The list is cleared so it can collect attributes whose values were emptied in
        		// the next loop.
        		deletedAtts.clear();
            }
            
            if (flexiComponents != null) {
	            for (String flexiAttName : flexiComponents.keySet()) {        
	                String newValue = "";
	
	                if (flexiComponents.get(flexiAttName) instanceof JComboBox)
	                    newValue = (String) ((JComboBox) flexiComponents.get(flexiAttName)).getSelectedItem();
	                else
	                    newValue = ((JTextField) flexiComponents.get(flexiAttName)).getText();
	
	                // An empty row for a stored attribute queues that attribute for removal.
	                if (((newValue == null) || (newValue.equals(""))) && (interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName) != null)) {
	            		if (deletedAtts == null) {
	    		            deletedAtts = new ArrayList<AuxiliaryAttribute>();
	            		}
	            		deletedAtts.add(interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName));
	            	}
	
	                String oldValue = "";
	
	                if (interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName) != null)
	                    oldValue = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName).getValue();
	
	                // A changed value is recorded as a recent code when the field's dictionary has
	                // a matching entry and added to the field's recent values, which later feed
	                // the combos' drop-down lists.
	                if ((newValue != null) && (!newValue.equals(oldValue))) {
	                    Dictionary dict = dictMan.getDictionary(flexiAttName);
	
	                    if ((dict != null) && (dict.getEntry(newValue) != null))
	                        SessionInfo.addRecentCode(dict.getName(), dict.getEntry(newValue).getName());
	
	                    AttributeField field = AttributeFieldManager.getField(flexiAttName, true);
	                    field.addRecentValue(newValue);
	                }
	            }
            }
            
            // Remove attributes whose values were cleared, provided more than one attribute exists...
            if (deletedAtts != null) {
	            if (interval.getAuxiliaryAttributes()!= null && interval.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
	               	if (interval.getAuxiliaryAttributes().getAuxiliaryAttributes().size() >1) 
    		            interval.getAuxiliaryAttributes().removeCollectionOfAuxiliaryAttributes(deletedAtts);
	            }
            }
            
            float topVal = 0;
            float baseVal = 0;
            
            // Depth checks run only when a depth was touched.
            if (topChanged || baseChanged) {
	            topVal = Float.parseFloat(topSpinner.getValue().toString());
	            baseVal = Float.parseFloat(baseSpinner.getValue().toString());
	            
	            // A base at or above the top is corrected to one metre below it: top 20.0 with
	            // base 20.0 gives base 21.0 and a message.
	            if (baseVal <= topVal) {
	            	if (errorMessages == null)
			            errorMessages = new StringBuffer();
	            	
	            	errorMessages.append("The drilled-depth value specified for the interval base must\n"
	            			           + "be greater than the value specified for the top. The base value\n"
	            			           + "will be automatically set 1m below the top.");
	            	
	            	baseVal = topVal+1;
	            	baseSpinner.setValue((double) baseVal);
	            }
	            
	            // Locale.ROOT fixes '.' as the decimal separator, so Float.valueOf can parse the
	            // formatted thickness whatever the default locale; e.g. top 10.0004 and base
	            // 10.0008 give "0.000", below 0.001, so base becomes top plus 0.001.
	            DecimalFormat threeDP = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
	            
	            // Thickness is taken as 'base - top'...
	            if (Float.valueOf(threeDP.format(baseVal - topVal)) < 0.001) {
	            	if (errorMessages == null)
			            errorMessages = new StringBuffer();
	            	
	            	errorMessages.append("The thickness value specified for the interval must\n"
	            			           + "be equal to or greater than 0.001m. The base value\n"
	            			           + "will be automatically set 0.001m below the top. ");
	            	
	            	baseVal = topVal+0.001F;
	            	baseSpinner.setValue((double) baseVal);
	            }
            }
            
            // Any error shows the messages and returns before anything is written; the corrected
            // base is already in the spinner for the next OK.
            if (errorMessages != null) {
                JOptionPane.showMessageDialog(this, errorMessages, "Invalid Entry(s)", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The interval and its log are marked modified before their values change.
            setModificationStatus();
            
			// The values are rounded like the display rounding. For example, 12.3456 becomes
			// 12346 and then 12.346.
			int topx1000 = (int) Math.round((Double)topSpinner.getValue() * 1000);
			int basex1000 = (int) Math.round((Double)baseSpinner.getValue() * 1000);

			// Round to 3 decimal places via the int values...
			double top = (double) topx1000 / 1000;
			double base = (double) basex1000 / 1000;

			interval.setTop(top);
			interval.setBase(base);

            // Stored attributes take the row's new value when it differs; rows with no stored
            // attribute create one, with the data type deduced from the value, only when the value
            // is non-empty.
            if (flexiComponents != null) {
	            for (String flexiAttName : flexiComponents.keySet()) {        
	                String newValue = "";
	
	                if (flexiComponents.get(flexiAttName) instanceof JComboBox)
	                    newValue = (String) ((JComboBox) flexiComponents.get(flexiAttName)).getSelectedItem();
	                else
	                    newValue = ((JTextField) flexiComponents.get(flexiAttName)).getText();
	
	                if (interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName) != null) {
	                    String oldValue = interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName).getValue();
	
	                    if (!newValue.equals(oldValue)) 
	                    	interval.getAuxiliaryAttributes().getAuxiliaryAttribute(flexiAttName).setValue(newValue);
	                    
	                }
	                else {
	                	if ((newValue != null) && (!newValue.equals(""))) {
	                		AuxiliaryAttribute aa = new AuxiliaryAttribute(flexiAttName);
	                		aa.setValue(newValue);
	                		aa.deduceDataTypeFromValue();
	                		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	                	}
	                }
	                
	            }
            }
            
            boolean success = false;
            // Read before adjustAdjoiningIntervals is given originalInterval, so any change that
            // call makes to it does not alter the clone range used for 'W'.
            double originalBase = originalInterval.getBase();
            
            if (source == ' ') {
            	// Offer to fill any gap left between this interval and its neighbours.
            	BoreholeInterval iBelow = ((IntervalBasedBoreholeLog) interval.getParentLog()).getIntervalBelow(interval);
            	BoreholeInterval iAbove = ((IntervalBasedBoreholeLog) interval.getParentLog()).getIntervalAbove(interval);
            	char flag;
            	
            	// A gap exists when the interval below starts deeper than this base, or the
            	// interval above ends shallower than this top; e.g. above ending at 5.0 and this
            	// top at 5.5 leaves a 0.5 gap above.
            	if (((iBelow != null) && (iBelow.getTop() > interval.getBase())) || ((iAbove != null) && (iAbove.getBase() < interval.getTop()))) {		// so either above or below or both
	            		
	            	int i = JOptionPane.showConfirmDialog(thisDialog, 
	        				"Do you want to adjust adjoining intervals to fill the gap(s)?",
	        				"Fill gap",
	        				JOptionPane.YES_NO_OPTION);
	
	        		// Yes lets adjustAdjoiningIntervals close the gaps.
	        		if (i == JOptionPane.YES_OPTION)  {
		                success = BoreholeUtilities.adjustAdjoiningIntervals(interval, ' ', null);
	            	}
	        		else {
	        			// On No, the flag passed on depends on where the gap is: 'A' when only
	        			// below, 'B' when only above; a flag left at 0 skips the call.
	        			flag = 0;
	        			
	        			if ((iBelow!=null) && (iBelow.getTop() > interval.getBase()) && ((iAbove==null) || (iAbove.getBase() >= interval.getTop())))
	        				flag = 'A';
	        			else if (((iBelow==null) || (iBelow.getTop() <= interval.getBase())) && ((iAbove!=null) && (iAbove.getBase() < interval.getTop())))
	        				flag = 'B';
	        			else if (((iBelow==null) || (iBelow.getTop() <= interval.getBase())) && ((iAbove==null) || (iAbove.getBase() >= interval.getTop())))
	        				flag = ' ';
	
	        			if (flag != 0) 
	                		success = BoreholeUtilities.adjustAdjoiningIntervals(interval, flag, null);
	                	}
            	}
            	else
	                success = BoreholeUtilities.adjustAdjoiningIntervals(interval, ' ', null);
            	
            } 
            else if (source == 'W') {
                // A 'W' insertion passes the original interval, so the call can work on the
                // interval being split.
                success = BoreholeUtilities.adjustAdjoiningIntervals(interval, 'W', originalInterval);
            } 
            else {
                // 'A' and 'B' insertions also pass the original interval, with the plain flag.
                success = BoreholeUtilities.adjustAdjoiningIntervals(interval, ' ', originalInterval);
            }

            // On failure an error is shown and updateSuccess stays false.
            if (!success) {
                errorMessages = new StringBuffer("Invalid interval top/base value");
                JOptionPane.showMessageDialog(this, errorMessages, "Invalid Entry(s)", JOptionPane.ERROR_MESSAGE);
            } 
            else {
	            // Adds the interval to its log's markers when it is not already listed, as for a
	            // newly inserted interval.
	            if (! originalInterval.getParentLog().getMarkers().contains(interval)) {
	                originalInterval.getParentLog().addMarker(interval);
	            }
	            
	            newIntervals = new ArrayList<BoreholeInterval>();
	            newIntervals.add(interval);

                // For 'W' the part of the original below the new interval is cloned back: original
                // 10 to 15 with new interval 11 to 12 gives a remainder from 12 to 15, which is
                // adjusted, added to the log and returned with the new interval.
                if (source == 'W') {
                    //restore the part of the original interval below the new one.
                	clonedInterval = BoreholeUtilities.cloneBoreholeInterval(originalInterval, interval.getBase(), originalBase);
                	BoreholeUtilities.adjustAdjoiningIntervals(clonedInterval, ' ', null);
                    interval.getParentLog().addMarker(clonedInterval);
		            newIntervals.add(clonedInterval);
                }

                // Set only on this path, after the log has been updated.
                updateSuccess = true;
            }
    }

    /**
     * After confirmation, removes the interval from its log's markers and hides the dialog;
     * windowClosed and updateSuccess are not set, so the caller sees both false.
     */
    private void delete() {
        int i = JOptionPane.showConfirmDialog(thisDialog, "Are you sure you want to delete this interval?", 
        		"Delete interval", JOptionPane.YES_NO_OPTION);
        
        if (i == JOptionPane.YES_OPTION) {
    		log.getMarkers().remove(interval);
        	setVisible(false);
        }
    }

    /**
     * Builds grid constraints: column 0 anchored left and filling both ways, other columns
     * anchored right and filling horizontally.
     */
    private GridBagConstraints createGBC(int x, int y, int gridwidth, int gridheight, Insets insets) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = insets;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.anchor = (x == 0) ? GridBagConstraints.WEST
                : GridBagConstraints.EAST;
        c.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        return c;
    }

    /**
     * Answer the question -- "Was the window closed?"
     *
     * @return true if the window was closed.
     */
    public boolean wasWindowClosed() {
        // True after Cancel or the close box; false after OK or Delete.
        return windowClosed;
    }

    /**
     * Answer the question -- "Was the update a success?"
     *
     * @return true if the update succeeded.
     */
    public boolean isUpdateSuccess() {
        // True only after applyChanges has adjusted the neighbours and updated the log; Cancel
        // resets it.
        return updateSuccess;
    }

    public List<BoreholeInterval> getNewIntervals() {
        // Null until a successful apply; then the edited interval, followed by the cloned
        // remainder for a 'W' insertion.
        return newIntervals;
    }
}
