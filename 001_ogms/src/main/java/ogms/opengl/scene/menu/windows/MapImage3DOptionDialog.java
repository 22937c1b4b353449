/*
 * Modal dialog that collects the options for a map image surface: a name, where its elevation
 * comes from (a fixed value or a grid), the resolution and, when editing, a colour. The
 * constructor builds the UI and ends by showing it. Because the dialog is modal, newInstance only
 * returns after the dialog closes. The caller then reads applied() and the getters. Apply stores
 * its results in fields and writes the resolution into GLSurfaceUtils; Cancel only disposes.
 */
package ogms.opengl.scene.menu.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.surfaces.GLSurfaceUtils;
import ogms.opengl.light.GLMaterial;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

/**
 * Grid Surface Generation Options Settings.
 * 
 */
public class MapImage3DOptionDialog extends GenericDialog {

	/***/
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance, so default names go "Map Image 1", "Map Image 2" and so on across
	 * dialogs.
	 */
	private static int mapNumber = 1;

	/**
	 * Stays false unless Apply is pressed; Cancel or closing the window leaves it false.
	 */
	private boolean apply;
	private String theName;
	/**
	 * The fixed elevation; 0 when the text does not parse or no elevation box is checked, and
	 * -9999 when grid elevation is chosen.
	 */
	private float elev;
	/**
	 * Set only when grid elevation is applied, and null if typed combo text matches no grid.
	 */
	private Grid2DDataObject grid;
	/**
	 * Set only by the colour chooser's Apply button; stays null if no colour was picked.
	 */
	private GLMaterial newMat;

	/**
	 * Snapshot of the session grids, used as the combo's full list and as the source for filtering
	 * and name matching.
	 */
	private Grid2DDataObject[] grids;

	/**
	 * Constructor
	 * 
	 * @param parent        parent
	 * @param invoker       invoker component
	 * @param settingsDialog is settings
	 * @param objectName    name
	 */
	private MapImage3DOptionDialog(JFrame parent, Component invoker, boolean settingsDialog, String objectName) {
		super(parent, "");
		setLocationRelativeTo(invoker);
		setModal(true);
		setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
		setLayout(new BorderLayout());
		setSize(500, 250);
		// Must run last, since buildUI ends with setVisible, which blocks here until the dialog
		// closes.
		buildUI(settingsDialog, objectName);
	}

	/**
	 * Show Options Parameters
	 * 
	 * @param parent        The parent Frame for placement
	 * @param invoker       The component which called this dialog (e.g. a menuitem)
	 * @param settingsDialog if is editing
	 * @param objectName    the object name
	 * @return the dialog, after it has been closed
	 */
	public static MapImage3DOptionDialog newInstance(JFrame parent, Component invoker, boolean settingsDialog,
			String objectName) {
		return new MapImage3DOptionDialog(parent, invoker, settingsDialog, objectName);
	}

	private void buildUI(boolean settingsDialog, String objectName) {
		// Four label/input rows in creation mode; in settings mode only the fixed elevation and
		// colour rows are added.
		final JPanel textInputs = new JPanel(new GridLayout(4, 2, 2, 2));

		final JLabel mapName = new JLabel("Name : ");
		final JTextField mapNameInput;
		// A null name means a new object, so the default name uses the current counter value.
		if (objectName == null)
			mapNameInput = new JTextField("Map Image " + mapNumber);
		else
			mapNameInput = new JTextField(objectName);

		final JCheckBox mapFixedElevation = new JCheckBox(" : Fixed Elevation (m) : ");
		final JTextField mapFixedElevationInput = new JTextField("0");

		final JCheckBox mapGridElevation = new JCheckBox(" : Grid Elevation : ");
		grids = new Grid2DDataObject[SessionWorkspace.getAllGrids().size()];
		for (int i = 0; i < grids.length; i++) {
			grids[i] = (Grid2DDataObject) SessionWorkspace.getAllGrids().get(i);
		}

		final JComboBox<Grid2DDataObject> mapGridEleveationInput = new JComboBox<Grid2DDataObject>(grids);

		final JLabel resolution = new JLabel("Resolution : ");
		final String[] resolutions = { "LOW", "MEDIUM", "HIGH", "ULTRA", "FULL" };
		final JComboBox<String> resolutionInput = new JComboBox<String>(resolutions);

		final JLabel currentColour = new JLabel("Surface Colour : ");
		final JButton colourPicker = new JButton("Select Colour");

		// The hidden inputs are still created and initialised in settings mode, and Apply still
		// reads them.
		if (!settingsDialog) {
			textInputs.add(mapName);
			textInputs.add(mapNameInput);
		}
		textInputs.add(mapFixedElevation);
		textInputs.add(mapFixedElevationInput);
		if (!settingsDialog) {
			textInputs.add(mapGridElevation);
			textInputs.add(mapGridEleveationInput);
		}
		if (!settingsDialog) {
			textInputs.add(resolution);
			textInputs.add(resolutionInput);
		}
		if (settingsDialog) {
			textInputs.add(currentColour);
			textInputs.add(colourPicker);
		}

		// The two elevation check boxes act as an exclusive pair. Unchecking one re-enables
		// nothing, so both can end up unchecked, which Apply treats as elevation 0.
		mapFixedElevation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (mapFixedElevation.isSelected()) {
					mapGridElevation.setSelected(false);
					mapGridEleveationInput.setEnabled(false);
					resolution.setEnabled(false);
					resolutionInput.setEnabled(false);
					mapFixedElevationInput.setEnabled(true);
				}
			}

		});

		mapGridElevation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (mapGridElevation.isSelected()) {
					mapFixedElevation.setSelected(false);
					mapFixedElevationInput.setEnabled(false);
					mapGridEleveationInput.setEnabled(true);
					resolution.setEnabled(true);
					resolutionInput.setEnabled(true);
				}
			}

		});

		// Filtering is deferred with invokeLater so it runs after the key event has been fully
		// handled.
		mapGridEleveationInput.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent ke) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						comboFilter(mapGridEleveationInput);
					}
				});
			}
		});

		// doClick fires the listeners registered above, so this also sets the enabled state of the
		// inputs. The order matters: registering the listeners after this would leave the inputs
		// unset.
		if (SessionWorkspace.getModelCap() != null) {
			mapGridEleveationInput.setSelectedItem(SessionWorkspace.getModelCap());
			mapGridElevation.doClick();
		} else {
			mapFixedElevation.doClick();
		}
		// Made editable after the initial selection; typed text is why selectedGrid must also
		// match strings.
		mapGridEleveationInput.setEditable(true);

		// Starts from the current global resolution. A non-editable combo ignores a value that is
		// not in its list and keeps its current selection.
		resolutionInput.setSelectedItem(GLSurfaceUtils.getCellCapAsString());

		colourPicker.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A separate chooser dialog; closing it without pressing its Apply leaves newMat
				// unchanged.
				final JDialog f = new JDialog(MapImage3DOptionDialog.this);
				f.setSize(700, 500);
				final JColorChooser cc = new JColorChooser();
				final JButton okay = new JButton("Apply");
				f.getContentPane().add(cc, BorderLayout.CENTER);
				f.getContentPane().add(okay, BorderLayout.SOUTH);
				okay.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						newMat = new GLMaterial(cc.getColor());
						f.dispose();
					}
				});
				f.setVisible(true);
			}

		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton applyButton = new JButton("Apply");
		JButton cancelButton = new JButton("Cancel");

		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		buttonPanel.setSize(500, 50);

		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				apply = true;
				theName = mapNameInput.getText();
				// The counter moves on only when a new object keeps its default name. For example,
				// with the counter at 3, keeping "Map Image 3" makes the next default "Map Image
				// 4", while renaming it to "Ridge" keeps it at 3.
				if (theName.equals("Map Image " + mapNumber) && !settingsDialog)
					mapNumber++;
				if (mapFixedElevation.isSelected()) {
					try {
						// Text such as "abc" fails to parse and gives elevation 0.
						elev = Float.parseFloat(mapFixedElevationInput.getText());
					} catch (Exception ex) {
						elev = 0f;
					}
				} else if (mapGridElevation.isSelected()) {
					// -9999 marks an elevation taken from the grid rather than a fixed height.
					elev = -9999;
					grid = selectedGrid(mapGridEleveationInput);
				} else
					elev = 0f;
				// Runs in settings mode too, where the hidden combo still holds the value selected
				// at startup, so the global setting is rewritten with that value.
				GLSurfaceUtils.setCellCap((String) resolutionInput.getSelectedItem());
				// Disposing ends the modal wait, so the caller can read the results.
				MapImage3DOptionDialog.this.dispose();
			}

		});

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				MapImage3DOptionDialog.this.dispose();
			}

		});

		getContentPane().add(textInputs, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setVisible(true);
	}

	/**
	 * If apply was clicked
	 * 
	 * @return if applied
	 */
	public boolean applied() {
		return apply;
	}

	/**
	 * Get the settings of the map image name
	 * 
	 * @return map image name
	 */
	public String getMapName() {
		return theName;
	}

	/**
	 * Get the settings of the map image elevation
	 * 
	 * @return Fixed Map Image Elevation
	 */
	public float getMapElevation() {
		return elev;
	}

	/**
	 * Get the settings of the map image elevation grid
	 * 
	 * @return Grid Map Image Elevation
	 */
	public Grid2DDataObject getMapGrid() {
		return grid;
	}

	/**
	 * Get the new material
	 * 
	 * @return the new material
	 */
	public GLMaterial getColour() {
		return newMat;
	}

	/**
	 * The editable combo may hold typed text instead of a grid; that text is matched to a grid by
	 * its toString(), else null is returned.
	 */
	private Grid2DDataObject selectedGrid(JComboBox<Grid2DDataObject> combo) {
		Object selected = combo.getSelectedItem();
		if (selected instanceof Grid2DDataObject)
			return (Grid2DDataObject) selected;
		for (Grid2DDataObject g : grids) {
			if (g.toString().equals(String.valueOf(selected)))
				return g;
		}
		return null;
	}

	/**
	 * Keeps the grids whose toString contains the typed text, ignoring case. Empty text matches
	 * every grid. If nothing matches, the previous list stays and only the popup is hidden.
	 */
	private void comboFilter(JComboBox<Grid2DDataObject> mapGridEleveationInput) {
		String text = ((JTextField) mapGridEleveationInput.getEditor().getEditorComponent()).getText();
		List<Grid2DDataObject> entriesFiltered = new ArrayList<Grid2DDataObject>();

		for (Grid2DDataObject grid : grids) {
			String entry = grid.toString();
			if (entry.toLowerCase().contains(text.toLowerCase())) {
				entriesFiltered.add(grid);
			}
		}

		if (entriesFiltered.size() > 0) {
			Grid2DDataObject[] gs = new Grid2DDataObject[entriesFiltered.size()];
			for (int i = 0; i < gs.length; i++) {
				gs[i] = entriesFiltered.get(i);
			}

			// Replacing the model can change the editor's text, so the typed text is written back
			// afterwards.
			mapGridEleveationInput.setModel(new DefaultComboBoxModel<Grid2DDataObject>(gs));
			((JTextField) mapGridEleveationInput.getEditor().getEditorComponent()).setText(text);
			mapGridEleveationInput.showPopup();
		} else
			mapGridEleveationInput.hidePopup();
	}
}
