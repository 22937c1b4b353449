/*
 * Lets the user edit display settings for a window layer whose data is a LayerModel, reading and
 * writing them as string auxiliary attributes on the WindowLayer. At construction, buildUI creates
 * the controls and seeds each from the stored attributes: three boolean flags, one of four
 * visualization modes and a comma-separated list of visible model layers. Nothing is written until
 * Apply, which turns the current control states back into attribute strings and hides the dialog;
 * Cancel hides it without writing. The attribute keys are public or protected constants, so other
 * code can read the same settings.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerModelLayerSettingsDialog extends GenericDialog
{
	/**
	 * Keys of the auxiliary attributes; the boolean flags are stored as the text "true" or "false"
	 * and read back ignoring case.
	 */
	public static final String LEGEND_ATTRIBUTE = "LEGEND";
	public static final String MODEL_GRID_ATTRIBUTE = "MODEL_GRID";
	public static final String MODEL_OUTLINE_ATTRIBUTE = "MODEL_OUTLINE";

	/**
	 * Key for the image mode; its value is one of the four VISUALIZATION_LAYER_ constants below,
	 * compared ignoring case on read.
	 */
	public static final String VISUALIZATION_LAYER_ATTRIBUTE = "VISUALIZATION_LAYER";
	protected static final String VISUALIZATION_LAYER_COVERAGE= "COVERAGE";
	protected static final String VISUALIZATION_LAYER_VALUE = "VALUE";
	protected static final String VISUALIZATION_LAYER_ISOPACH = "ISOPACH";
	protected static final String VISUALIZATION_LAYER_NONE = "NONE";
	  
	/**
	 * Key for the names of the checked model layers, each followed by a comma, e.g. "Sand,Clay,".
	 */
	protected static final String LAYER_VISIBILITY_LIST_ATTRIBUTE = "LAYER_VISIBILITY_LIST";

	/**
	 * The layer being edited; every read and write of settings goes through its auxiliary
	 * attributes.
	 */
	private WindowLayer wl = null;
	private JCheckBox outlineCheck;
	private JCheckBox gridCheck;
	private JCheckBox legendCheck;
	
	/**
	 * Radio buttons for the modes Value, Coverage, Isopach and None, in that order; a ButtonGroup
	 * keeps at most one selected.
	 */
	private JRadioButton option1;
	private JRadioButton option2;
	private JRadioButton option3;
	private JRadioButton option4;
	
	/**
	 * Model layer checkboxes keyed by layer name, filled while building the UI and used both to
	 * seed and to collect the visibility list. A HashMap keeps no order, so the saved list order
	 * may differ from the layer order.
	 */
	private Map<String, JCheckBox> checks = new HashMap<String,JCheckBox>();
	
	public static LayerModelLayerSettingsDialog newInstance(WindowLayer wl)
	{
		return new LayerModelLayerSettingsDialog(wl);
	}

	/**
	 * The size is set before setLocationRelativeTo so the 600 by 600 window is centred on the
	 * active map window using its real size. The dialog is built and shown from inside the
	 * constructor.
	 */
	private LayerModelLayerSettingsDialog(WindowLayer wl)
	{
		this.wl =  wl;
		
		this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		this.setTitle("Model Settings - " + wl.getLabel());
		this.setBounds(0,0,600,600);
		this.setLocationRelativeTo(SessionWorkspace.getActiveMapWindow());
		buildUI();
		this.setVisible(true);
	}
	private void buildUI()
	{
		this.setLayout(new BorderLayout());
		
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		outlineCheck = new JCheckBox("Model Outline", modelOutlineVisible());
		outlineCheck.setToolTipText("Display the model outline");
		controls.add(outlineCheck);
		
		gridCheck = new JCheckBox("Model Grid", modelGridVisible());
		gridCheck.setToolTipText("Display the model grid");
		controls.add(gridCheck);
		
		legendCheck = new JCheckBox("Legend", legendVisible());
		legendCheck.setToolTipText("Display the legend");
		controls.add(legendCheck);
		
		option1 = new JRadioButton("Value");
		option1.setToolTipText("Show the values of the layers as an image");
		option2 = new JRadioButton("Coverage");
		option2.setToolTipText("Show the coverage of the layers as an image");
		option3 = new JRadioButton("Isopach");
		option3.setToolTipText("Show the isopach values of the layers as an image");
		option4 = new JRadioButton("None");
		option4.setToolTipText("Don't show any image for the layers");
		
		// Must run after the four radio buttons exist, since it selects one of them from the
		// stored mode.
		this.checkVisualizationOption();
		ButtonGroup group = new ButtonGroup();
		group.add(option1);
		group.add(option2);
		group.add(option3);
		group.add(option4);
		controls.add(option1);
		controls.add(option2);
		controls.add(option3);
		controls.add(option4);
		
		add(controls, BorderLayout.NORTH);
		
		JPanel layersControl = new JPanel();
		layersControl.setLayout(new BoxLayout(layersControl, BoxLayout.Y_AXIS));
		// The cast assumes the layer data is a LayerModel; one checkbox is made per model layer,
		// each checked by default.
		LayerModel m = (LayerModel)wl.getLayer();
		for (ModelLayer ml : m.getLayers())
		{
			JCheckBox layerCheck = new JCheckBox(ml.getName());
			layerCheck.setSelected(true); //default to true. Assume we'll want them all on
			checks.put(ml.getName(), layerCheck);
			layersControl.add(layerCheck);
		}
		
		// Runs only after every checkbox is in the map, so a stored list can override the
		// all-checked default.
		this.checkLayerVisibility();
		
		add(layersControl,BorderLayout.CENTER);
		
		JButton okButton = new JButton("Apply");
		okButton.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e)
					{
						wl.getAuxiliaryAttributes().setAuxiliaryAttribute(MODEL_OUTLINE_ATTRIBUTE, ""+outlineCheck.isSelected());
						wl.getAuxiliaryAttributes().setAuxiliaryAttribute(MODEL_GRID_ATTRIBUTE, ""+gridCheck.isSelected());
						wl.getAuxiliaryAttributes().setAuxiliaryAttribute(LEGEND_ATTRIBUTE, ""+legendCheck.isSelected());
						
						// If no button is selected, the stored mode attribute is left as it was.
						if(option1.isSelected())
						{
							wl.getAuxiliaryAttributes().setAuxiliaryAttribute(VISUALIZATION_LAYER_ATTRIBUTE, VISUALIZATION_LAYER_VALUE);
						}
						else if(option2.isSelected())
						{
							wl.getAuxiliaryAttributes().setAuxiliaryAttribute(VISUALIZATION_LAYER_ATTRIBUTE, VISUALIZATION_LAYER_COVERAGE);	
						}
						else if(option3.isSelected())
						{
							wl.getAuxiliaryAttributes().setAuxiliaryAttribute(VISUALIZATION_LAYER_ATTRIBUTE, VISUALIZATION_LAYER_ISOPACH);
						}
						else if(option4.isSelected())
						{
							wl.getAuxiliaryAttributes().setAuxiliaryAttribute(VISUALIZATION_LAYER_ATTRIBUTE, VISUALIZATION_LAYER_NONE);
						}
						
						// Appends each checked name and a comma; with layers A and B both checked
						// it gives "A,B," or "B,A,", and with none checked it stays empty.
						String layerVisibilityList = "";
						for(String checkName : checks.keySet())
						{
							JCheckBox matchingBox = checks.get(checkName);
							if(matchingBox != null)
							{
								if(matchingBox.isSelected())
								{
									layerVisibilityList+=checkName+",";
								}
							}
						}
						wl.getAuxiliaryAttributes().setAuxiliaryAttribute(LAYER_VISIBILITY_LIST_ATTRIBUTE,layerVisibilityList);
						
						setVisible(false);
					}
				}
				);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						setVisible(false);
					}
				}
				);

	
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Applies the stored visibility list when one exists: each box is first cleared, then checked
	 * again if any listed name equals its layer name ignoring case. With no stored list the boxes
	 * keep their checked default. split drops the trailing empty piece, so "A,B," yields just A
	 * and B.
	 */
	private void checkLayerVisibility()
	{
		AuxiliaryAttribute attr = this.wl.getAuxiliaryAttributes().getAuxiliaryAttribute(LAYER_VISIBILITY_LIST_ATTRIBUTE);

		if(attr!=null)
		{
			String[] values = attr.getValue().split(",");
			for(String checkName : checks.keySet())
			{
				JCheckBox matchingBox = checks.get(checkName);
				matchingBox.setSelected(false);
				for(String attrValue : values)
				{
					if(attrValue.equalsIgnoreCase(checkName))
					{
						matchingBox.setSelected(true);
					}
				}
			}
		}
	}
	/**
	 * Selects the radio button matching the stored mode. A missing attribute and COVERAGE both
	 * reach the else branch and select Coverage; VALUE, ISOPACH and NONE select their own button;
	 * any other value selects none of the four.
	 */
	private void checkVisualizationOption()
	{
		AuxiliaryAttribute attr = this.wl.getAuxiliaryAttributes().getAuxiliaryAttribute(VISUALIZATION_LAYER_ATTRIBUTE);
		if(attr!=null && !attr.getValue().equalsIgnoreCase(VISUALIZATION_LAYER_COVERAGE))
		{
			if(attr.getValue().equalsIgnoreCase(VISUALIZATION_LAYER_VALUE))
			{
				option1.setSelected(true);
				option2.setSelected(false);
				option3.setSelected(false);
				option4.setSelected(false);
			}
			else if(attr.getValue().equalsIgnoreCase(VISUALIZATION_LAYER_ISOPACH))
			{
				option1.setSelected(false);
				option2.setSelected(false);
				option3.setSelected(true);
				option4.setSelected(false);
			}
			else if(attr.getValue().equalsIgnoreCase(VISUALIZATION_LAYER_NONE))
			{
				option1.setSelected(false);
				option2.setSelected(false);
				option3.setSelected(false);
				option4.setSelected(true);
			}
		}
		else
		{
			//default to coverage selected
			option1.setSelected(false);
			option2.setSelected(true);
			option3.setSelected(false);
			option4.setSelected(false);
		}
	}
	/**
	 * Each of these three helpers returns true only when its attribute exists and reads "true" in
	 * any case; a missing attribute or other text gives false, so the checkbox starts unchecked.
	 */
	private boolean modelOutlineVisible()
	{
		AuxiliaryAttribute attr = this.wl.getAuxiliaryAttributes().getAuxiliaryAttribute(MODEL_OUTLINE_ATTRIBUTE);
		if(attr != null && attr.getValue().equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		return false;
	}
	private boolean modelGridVisible()
	{
		AuxiliaryAttribute attr = this.wl.getAuxiliaryAttributes().getAuxiliaryAttribute(MODEL_GRID_ATTRIBUTE);
		if(attr != null && attr.getValue().equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		return false;
	}
	private boolean legendVisible()
	{
		AuxiliaryAttribute attr = this.wl.getAuxiliaryAttributes().getAuxiliaryAttribute(LEGEND_ATTRIBUTE);
		if(attr != null && attr.getValue().equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		return false;
	}
}
