/*
 * Modal dialog for choosing which loaded 2D grid supplies the terrain cap, how many nodes to
 * sample along the section, and whether the parent window's profile is frozen. The grid combo
 * lists only the Grid2DDataObject entries among the session's loaded grids. Apply writes the
 * chosen grid and node count to SessionWorkspace. If a cap is then set, it samples a new profile
 * for the cross-section, swaps it in and records an undo step. The freeze checkbox acts on the
 * parent window at once, so neither Apply nor Cancel changes it.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.undo.Undoer;

/**
 * Allows adjustment of the profile used to display topography in cross-section
 * windows.
 */
public class TerrainSettingsDialog extends GenericDialog {

	/**
	 * Cross-section whose terrain profile is rebuilt and recorded for undo on Apply.
	 */
	private CrossSection cs;

	private JComboBox profileDensityCombo;
	private JComboBox capCombo;

	/**
	 * Owner of the frozen-profile flag that the checkbox reads and writes directly.
	 */
	private SectionWindow parentWindow;

	public TerrainSettingsDialog(CrossSection cs, SectionWindow parentWindow) {
		this.cs = cs;
		this.parentWindow = parentWindow;
		setModal(true);
		buildUI();
	}

	private void buildUI() {

		setTitle("Terrain Settings");

		setLocationRelativeTo(SessionWorkspace.getMainWindow());

		setIconImage(ResourceLoader.getInstance().getImage("terrain.gif"));

		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();

		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		add(mainPanel, BorderLayout.CENTER);

		JPanel gridPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			gridPanel.setBackground(Color.WHITE);
			gridPanel.add(new JLabel("Terrain Grid: "));
			capCombo = new JComboBox();
			capCombo.setPreferredSize(new Dimension(200, 22));
			capCombo.setMinimumSize(new Dimension(200, 22));
			capCombo.setMaximumSize(new Dimension(200, 22));
			// Must run after capCombo is created, because it clears and refills that combo.
			updateCapCombo();
			gridPanel.add(capCombo);
			mainPanel.add(gridPanel);


		JPanel resPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			resPanel.setBackground(Color.WHITE);
			resPanel.add(new JLabel("Profile Node Count: "));
			// Mixes Integer and String items; "FULL" stands for a node count of Integer.MAX_VALUE,
			// mapped both here and in apply.
			Object[] profileDensityDefaults = {10, 20, 30, 40, 50, 75, 100, 150, 200, 300, 400, 500, "FULL"};
			profileDensityCombo = new JComboBox(profileDensityDefaults);
			Object initialValue = SessionWorkspace.getMaxProfileNodes();
			// A stored limit of Integer.MAX_VALUE is shown as "FULL" so it matches that item; a
			// stored 50 selects the 50 item as is.
			if ((int)initialValue == Integer.MAX_VALUE) {
				initialValue = "FULL";
			}
			profileDensityCombo.setSelectedItem(initialValue);
			profileDensityCombo.setToolTipText("Change node count setting");
			// Editable so any count can be typed; apply parses typed text, which arrives as a
			// String rather than an Integer.
			profileDensityCombo.setEditable(true);
			resPanel.add(profileDensityCombo);
			mainPanel.add(resPanel);

		// check for frozen profile
		JPanel freezePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			freezePanel.setBackground(Color.WHITE);
			// Starts from the parent window's state and changes it immediately through the
			// listener, so pressing Cancel afterwards does not undo a freeze toggle.
			JCheckBox freezeProfile = new JCheckBox("Freeze Profile", parentWindow.isProfileFrozen());
			freezeProfile.setToolTipText("Prevent snapping to profile from sampling master grid");
			freezeProfile.setBackground(Color.WHITE);
			freezeProfile.setAlignmentX(Component.LEFT_ALIGNMENT);
			freezeProfile.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					parentWindow.setProfileFrozen(freezeProfile.isSelected());
				}
			});
			freezePanel.add(freezeProfile);
			mainPanel.add(freezePanel);
		JPanel buttons = new JPanel();
			buttons.setBackground(Color.WHITE);
			buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
			JButton apply = new JButton("Apply");
			apply.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			});
			buttons.add(apply);
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog: cap and node count stay as they were, but any freeze
					// toggle has already taken effect.
					setVisible(false);
				}
			});
			buttons.add(cancel);
			add(buttons, BorderLayout.SOUTH);



		pack();
	}

	/**
	 * Node count rules: an Integer item is used directly, "FULL" in any case becomes
	 * Integer.MAX_VALUE, other text is trimmed and parsed, and unparseable text gives 0. For
	 * example, " 250 " gives 250 and "abc" gives 0.
	 */
	public void apply() {
		// A null selection, as when no 2D grids are loaded, leaves the session's existing cap in
		// place.
		if (capCombo.getSelectedItem() != null) {
			SessionWorkspace.setModelCap((Grid2DDataObject)capCombo.getSelectedItem());
		}
		int val = 0;
		if (profileDensityCombo.getSelectedItem() instanceof Integer) {
			val = (int)profileDensityCombo.getSelectedItem();
		} else {
			String text = profileDensityCombo.getSelectedItem()+"";
			if (text.equalsIgnoreCase("FULL")) {
				val = Integer.MAX_VALUE;
			} else {
				// the combo is editable, so a typed count arrives as text
				try {
					val = Integer.parseInt(text.trim());
				} catch (NumberFormatException nfe) {
					val = 0;
				}
			}
		}
		SessionWorkspace.setMaxProfileNodes(val);
		// Checks the session cap rather than the combo, so a cap set earlier still triggers a
		// rebuild.
		if (SessionWorkspace.getModelCap() != null) {
			updateProfile();
		}
		setVisible(false);
	}

	/**
	 * Samples the cap grid along cs, up to the stored node limit, and wraps the vertices in a
	 * single ProfileLine that replaces the section's profile.
	 */
	private void updateProfile() {
		Profile profile = new Profile();
		profile.setProfileSource(SessionWorkspace.getModelCap().toString());
		ArrayList<WZVertex> vertices = SessionWorkspace.getModelCapProfile(cs, SessionWorkspace.getMaxProfileNodes());
		if (vertices != null) {
			ProfileLine pLine = new ProfileLine(vertices);
			profile.addProfileLine(pLine);
			CrossSectionUtils.updateProfile(cs, profile);
		}
		// Runs even when sampling returned null, so an undo step is stacked whether or not the
		// profile was replaced.
		Undoer.stackUndoable(cs, "Update Terrain Profile");
	}

	public void updateCapCombo() {
		// Cleared first so repeated calls do not duplicate entries.
		capCombo.removeAllItems();
		// can be called before data loaded
		if (SessionWorkspace.getLoadedGrids() == null) return;
		// instanceof returns false for null even if items contains null argument
		for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
			if (gdo instanceof Grid2DDataObject) {
				capCombo.addItem((Grid2DDataObject)gdo);
			}
		}
		// Re-selects the session's current cap after refilling, so the dialog opens showing the
		// grid in use.
		capCombo.setSelectedItem(SessionWorkspace.getModelCap());
		capCombo.setToolTipText("Change default terrain grid");
	}


}
