/*
 * Fills the right-hand pane of the workspace configuration dialog, swapping its single child
 * according to a category name passed to switchPanel. It starts with a prompt label. Each
 * switchPanel call clears everything and builds a fresh sub-panel, so no selection from an earlier
 * view survives. The grids and dictionaries views list resources of that type from the session
 * workspace configuration as it stands when they are built. An unrecognised name leaves the pane
 * empty.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.context.WorkspaceObjectType;
import ogms.context.WorkspaceResource;

@SuppressWarnings("serial")
public class WorkspaceConfigurationContentsPanel extends JPanel {

	/**
	 * This is the contents panel for the workspace configuration dialog. It
	 * switches in different sub-panels depending on which node in the tree is
	 * clicked (instead of using a shared dialog and having to continually call
	 * setContents methods on it). The tree panel is outside this class.
	 */
	public WorkspaceConfigurationContentsPanel() {
		buildUI();
	}

	private void buildUI() {
		add(new JLabel("Select a category in the tree"), BorderLayout.CENTER);
	}

	private JPanel buildDictionaryPanel() {
		JPanel dictionaryPanel = new JPanel();
		dictionaryPanel.add(new JLabel("Dictionaries"), BorderLayout.NORTH);
		JComboBox jcb = new JComboBox();
		for (WorkspaceResource wsr : SessionWorkspace
				.getWorkspaceConfiguration().getResourcesByType(
						WorkspaceObjectType.DICTIONARY)) {
			// Only resource names go into this combo, unlike the grids combo, which holds the
			// resource objects themselves.
			jcb.addItem(wsr.getName());
		}
		dictionaryPanel.add(jcb, BorderLayout.CENTER);
		return dictionaryPanel;
	}

	private JPanel buildLegendPanel() {
		JPanel legendPanel = new JPanel();
		legendPanel.add(new JLabel("Colours and Ornaments"),
				BorderLayout.NORTH);
		return legendPanel;
	}

	private JPanel buildCodesPanel() {
		JPanel codesPanel = new JPanel(new BorderLayout());

		JPanel codesSubPanel1 = new JPanel(new BorderLayout());
		codesSubPanel1.add(new JLabel("Rock Coding Scheme"), BorderLayout.NORTH);
		final JPanel codesSubPanel2 = new JPanel();
		JButton importCodesButton = new JButton("Import");
		importCodesButton.setToolTipText("Import codes from a text file");
		JTextField codeField = new JTextField();
		codeField.setPreferredSize(new Dimension(200, 24));
		JButton addCodeButton = new JButton("Add");
		codesSubPanel2.add(importCodesButton);
		codesSubPanel2.add(codeField);
		codesSubPanel2.add(addCodeButton);

		codesSubPanel1.add(codesSubPanel2, BorderLayout.CENTER);
		codesPanel.add(codesSubPanel1, BorderLayout.NORTH);

		// The coding scheme list itself comes from CodesPanel, placed below the import and add
		// row.
		codesPanel.add(new CodesPanel(), BorderLayout.CENTER);
		return codesPanel;
	}

	/**
	 * Needed because a raw JComboBox is assigned to a typed variable.
	 */
	@SuppressWarnings("rawtypes")
	private JPanel buildGridsPanel() {
		JPanel gridsPanel = new JPanel();
		gridsPanel.add(new JLabel("Available Grids"), BorderLayout.NORTH);

		final JComboBox<WorkspaceResource> jcb = new JComboBox();

		for (WorkspaceResource wsr : SessionWorkspace
				.getWorkspaceConfiguration().getResourcesByType(
						WorkspaceObjectType.GRID)) {
			// Items are WorkspaceResource objects, so the combo shows their toString text and the
			// selection can be cast back.
			jcb.addItem(wsr);
		}

		gridsPanel.add(jcb, BorderLayout.CENTER);

		JButton editGridButton = new JButton("Edit");
		editGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedItem returns null when no grids exist, and that null is printed as
				// is.
				WorkspaceResource selectedWsr = (WorkspaceResource) jcb
						.getSelectedItem();
				System.out.println("Edit " + selectedWsr);
			}
		});
		gridsPanel.add(editGridButton);

		return gridsPanel;
	}

	/**
	 * 
	 * This is a switch method to change the panel displayed in the right-hand
	 * side of the workspace configuration dialog.
	 * 
	 * @param s
	 *            name of the selected category
	 */
	public void switchPanel(String s) {
		// s must not be null, because equalsIgnoreCase is called on it.
		System.out.println("switchPanel(" + s + ")");
		this.removeAll();
		// Matching ignores case, so "grids" and "Grids" both select the grids view.
		if (s.equalsIgnoreCase("GRIDS")) {
			add(buildGridsPanel(), BorderLayout.CENTER);
		} else if (s.equalsIgnoreCase("ROCK CODING SCHEME")) {
			add(buildCodesPanel(), BorderLayout.CENTER);
		} else if (s.equalsIgnoreCase("COLOURS AND ORNAMENTS")) {
			add(buildLegendPanel(), BorderLayout.CENTER);
		} else if (s.equalsIgnoreCase("DICTIONARIES")) {
			add(buildDictionaryPanel(), BorderLayout.CENTER);
		}
		// After removeAll and add, validate lays out the new child and repaint draws it; without
		// them the old view stays on screen.
		validate();
		repaint();
	}

}
