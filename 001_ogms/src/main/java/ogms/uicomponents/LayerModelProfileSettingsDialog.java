/*
 * Shows a small modal dialog for a LayerModel in a section view with one setting, legend
 * visibility, stored as the HOG_LEGEND_VIS auxiliary attribute of the model. The checkbox is
 * seeded from that attribute and writes it back at once on every toggle, so Apply only hides the
 * dialog and has nothing left to save.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.model.LayerModel;

public class LayerModelProfileSettingsDialog extends GenericDialog
{
	private SectionWindow pw;
	private LayerModel layer;
	private Color tmpColour;

	private JComboBox<Integer> lineWeightCombo;

	private JComboBox<String> fieldSelector;
	private static final String NONE_SELECTED_VALUE = "** NONE **";

	public LayerModelProfileSettingsDialog(LayerModel layerModel, SectionWindow sw)
	{
		super();
		pw = sw;
		layer = layerModel;

		setTitle(layerModel.getName() + " Options" );
		// Being modal, the setVisible call at the end of the constructor blocks until the dialog
		// is hidden.
		setModal(true);

		setIconImage(ResourceLoader.getInstance().getImage("layermodel.gif"));

		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		buildUI();
		setVisible(true);
	}

	private void buildUI()
	{
		JCheckBox legendVis = new JCheckBox("Legend Visible");
		// Starts checked only if the attribute set and the value both exist and the value reads
		// "true" in any case.
		if (layer.getAuxiliaryAttributes() != null && layer.getAuxiliaryAttributes().getAttributeValue("HOG_LEGEND_VIS") != null)
		{
			if (layer.getAuxiliaryAttributes().getAttributeValue("HOG_LEGEND_VIS").equalsIgnoreCase("TRUE"))
				legendVis.setSelected(true);
		}
		legendVis.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				layer.getAuxiliaryAttributes().setAttributeValue("HOG_LEGEND_VIS", Boolean.toString(legendVis.isSelected()));
			}
		});
		
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				LayerModelProfileSettingsDialog.this.setVisible(false);
			}
		});
		
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		add(legendVis, BorderLayout.CENTER);
		add(apply, BorderLayout.SOUTH);
		
		// Sizes the dialog to fit the checkbox and the button.
		pack();
	}
}
