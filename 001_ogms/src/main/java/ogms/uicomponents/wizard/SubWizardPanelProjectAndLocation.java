/*
 * Builds the first wizard step, which collects project metadata as text fields and a rectangular
 * project extent as four integer spinners, and can set a project boundary in four ways. The
 * boundary can come from a shapefile, a placename lookup, an existing shape layer or typed
 * bounding-box values; the current map extent only fills the spinners. Every boundary method looks
 * up the shape layer named "Project Boundary" through ShapeLayerManager, creating it if absent or
 * clearing it otherwise, then refills it and draws it in a map window. Metadata is read from the
 * session project when the panel is built, and is written back only when the apply button is
 * pressed. The workflow's Great Britain mode controls the default EPSG text, whether the placename
 * button appears, and whether basemap layers are added.
 */
package ogms.uicomponents.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.translate.MapScope;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.cultural.MapUtils;
import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;
import uk.ac.draviren.squirrel.api.session.BasemapLayer;
import uk.ac.draviren.squirrel.api.session.GroundhogProject;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * This is a panel used in the wizard for Step 1 to set-up the project metadata
 * and location
 */
public class SubWizardPanelProjectAndLocation extends JPanel {

	/** Min X value JSpinner */
	private JSpinner minXField;

	/** Max X value JSpinner */
	private JSpinner maxXField;

	/** Min Y value JSpinner */
	private JSpinner minYField;

	/** Max Y value JSpinner */
	private JSpinner maxYField;

	/** Project name field */
	private JTextField nameField;

	/** Project description field */
	private JTextField descField;

	/** Company name */
	private JTextField companyField;

	/** Client name */
	private JTextField clientField;

	/** Author name */
	private JTextField authorField;

	/** EPSG code field */
	private JTextField epsgField;

	/** Date field */
	private JTextField dateField;

	/** Parent wizard */
	private WizardWorkflow wizardlyWays;

	/**
	 * Create a step 1 wizard sub panel
	 * 
	 * @param workflow
	 *            - Parent wizard
	 */
	public SubWizardPanelProjectAndLocation(WizardWorkflow workflow) {
		// The workflow must be stored before buildUI runs, because building the panels reads
		// isGreatBritainMode from it.
		wizardlyWays = workflow;
		buildUI();
	}

	/**
	 * Build out the panel GUI top components
	 */
	private void buildUI() {
		setBackground(Color.WHITE);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(new EmptyBorder(10, 10, 10, 10));
		// PAGE_AXIS box layout stacks the location panel above the metadata panel.
		add(buildLocationPanel());
		add(buildMetadataPanel());
	}

	/**
	 * Build and return a panel containing the project meta data fields
	 * 
	 * @return - JPanel
	 */
	private JPanel buildMetadataPanel() {
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new GridBagLayout());
		// One constraints object is reused for every component, so each block below resets every
		// property it relies on, since values carry over from the previous add; ipady, set once to
		// 5, applies to every later component in this panel.
		GridBagConstraints c = new GridBagConstraints();
		// Label (Project Details)
		JLabel label = new JLabel("Project Details");
		Font stdFont = label.getFont();
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		label.setFont(boldFont);
		c.ipady = 5;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label, c);
		// PROJECT NAME ----------------------------------------------------
		JLabel labelPN = new JLabel("Project Name");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelPN, c);
		nameField = new JTextField();
		// Each field is created empty or with a default, then replaced by any non-blank value
		// already stored in the project under the matching key.
		checkForExistingValue(nameField, GroundhogProject.NAME);
		nameField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(nameField, c);
		// PROJECT DESCRIPTION ---------------------------------------------
		JLabel labelDesc = new JLabel("Project Description");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelDesc, c);
		descField = new JTextField();
		checkForExistingValue(descField, GroundhogProject.DESCRIPTION);
		descField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(descField, c);
		// COMPANY NAME ----------------------------------------------------
		JLabel labelCompany = new JLabel("Company Name");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelCompany, c);
		companyField = new JTextField();
		// These literal keys must match the ones written in applyMetadata, or stored values will
		// not be shown again when the panel is rebuilt.
		checkForExistingValue(companyField, "COMPANY");
		companyField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(companyField, c);
		// CLIENT NAME -----------------------------------------------------
		JLabel labelClient = new JLabel("Client Name");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 4;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelClient, c);
		clientField = new JTextField();
		checkForExistingValue(clientField, "CLIENT");
		clientField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 4;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(clientField, c);
		// AUTHOR NAME -----------------------------------------------------
		JLabel labelAuthor = new JLabel("Author");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 5;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelAuthor, c);
		authorField = new JTextField();
		// The default comes from the user.name system property and is replaced only if the project
		// already holds a non-blank AUTHOR value.
		authorField.setText(System.getProperty("user.name"));
		checkForExistingValue(authorField, "AUTHOR");
		authorField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 5;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(authorField, c);
		// EPSG ------------------------------------------------------------
		JLabel labelEPSG = new JLabel("EPSG");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 6;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelEPSG, c);
		epsgField = new JTextField();

		// Set a default value for the EPSG field
		if (wizardlyWays.isGreatBritainMode()) {
			epsgField.setText("27700");
		}

		checkForExistingValue(epsgField, "EPSG");
		epsgField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 6;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(epsgField, c);
		// DATE ------------------------------------------------------------
		JLabel labelDate = new JLabel("Project Date");
		c.weightx = 0.2;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 7;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelDate, c);
		dateField = new JTextField();
		LocalDate date = LocalDate.now();
		// The date is kept as plain text in zero-padded day/month/four-digit-year form and is
		// never parsed, so whatever the user types is stored as it stands.
		String dateStr = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		dateField.setText(dateStr);
		checkForExistingValue(dateField, "DATE");
		dateField.setPreferredSize(new Dimension(300, 24));
		c.weightx = 0.8;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 7;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(dateField, c);
		// APPLY BUTTON ----------------------------------------------------
		JButton applyButton = new JButton("Apply Project Details");
		applyButton
				.setToolTipText("Set the project metadata based on the input fields");
		// Nothing typed in these fields reaches the project until this button is pressed.
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyMetadata();
			}
		});

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 8;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		p.add(applyButton, c);
		// EMPTY FILL LABEL ------------------------------------------------
		JLabel fillLabel = new JLabel("");
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 9;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(fillLabel, c);
		return p;
	}

	/**
	 * Fill the text field with the value stored in the groundhog project
	 * instance, if there is a non-blank one
	 * 
	 * @param inputField
	 *            - Field to fill
	 * @param name
	 *            - Project value name
	 */
	private void checkForExistingValue(JTextField inputField, String name) {
		// Requires SessionWorkspace.getProject() to return a project. A value that is null or only
		// whitespace leaves the field's default in place; any other value is trimmed before being
		// shown.
		GroundhogProject gp = SessionWorkspace.getProject();
		String existingValue = gp.getValue(name);
		if (existingValue != null && existingValue.trim().length() > 0) {
			inputField.setText(existingValue.trim());
		}
	}

	/**
	 * Read the field values and apply to the project metadata
	 */
	private void applyMetadata() {
		// Writes all seven keys every time, including empty strings from blank fields, so clearing
		// a field and applying overwrites the stored value with an empty one.
		GroundhogProject project = SessionWorkspace.getProject();
		project.setValue(GroundhogProject.NAME, nameField.getText().trim());
		project.setValue(GroundhogProject.DESCRIPTION, descField.getText()
				.trim());
		project.setValue("COMPANY", companyField.getText().trim());
		project.setValue("CLIENT", clientField.getText().trim());
		project.setValue("AUTHOR", authorField.getText().trim());
		project.setValue("EPSG", epsgField.getText().trim());
		project.setValue("DATE", dateField.getText().trim());
	}

	/**
	 * Build and return a panel containing the various location input methods
	 * 
	 * @return - JPanel
	 */
	private JPanel buildLocationPanel() {
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Label (Project Location)
		JLabel label = new JLabel("Project Location");
		Font stdFont = label.getFont();
		Font boldFont = stdFont.deriveFont(Font.BOLD);
		label.setFont(boldFont);
		c.ipady = 5;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 4;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(label, c);
		// BLANK LABEL ABOVE FIELDS ----------------------------------------
		JLabel labelBlank = new JLabel("");
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(labelBlank, c);
		// LABEL MIN -------------------------------------------------------
		JLabel labelMin = new JLabel("Min");
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		p.add(labelMin, c);
		// LABEL MAX -------------------------------------------------------
		JLabel labelMax = new JLabel("Max");
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		p.add(labelMax, c);
		// MIN X FIELD -----------------------------------------------------
		JLabel labelX = new JLabel("X (Easting)");
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelX, c);
		// A JSpinner built with no model uses a SpinnerNumberModel holding Integer values with no
		// bounds; applyBoundingBox depends on these values being Integer.
		minXField = new JSpinner();
		minXField.setValue(0);
		minXField.setPreferredSize(new Dimension(100, 24));
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.CENTER;
		p.add(minXField, c);
		// MAX X FIELD -----------------------------------------------------
		maxXField = new JSpinner();
		maxXField.setValue(1000);
		maxXField.setPreferredSize(new Dimension(100, 24));
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 2;
		c.anchor = GridBagConstraints.CENTER;
		p.add(maxXField, c);
		// MIN Y FIELD -----------------------------------------------------
		JLabel labelY = new JLabel("Y (Northing)");
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.LINE_START;
		p.add(labelY, c);
		minYField = new JSpinner();
		minYField.setValue(0);
		minYField.setPreferredSize(new Dimension(100, 24));
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 3;
		c.anchor = GridBagConstraints.CENTER;
		p.add(minYField, c);
		// MAX Y FIELD -----------------------------------------------------
		maxYField = new JSpinner();
		maxYField.setValue(1000);
		maxYField.setPreferredSize(new Dimension(100, 24));
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 3;
		c.anchor = GridBagConstraints.CENTER;
		p.add(maxYField, c);
		// BUTTON PANEL -----------------------------------------------------
		JPanel buttonPane = new JPanel();
		buttonPane.setBackground(Color.WHITE);
		// The 2 by 2 grid holds four buttons in Great Britain mode and three otherwise, leaving
		// one cell empty.
		buttonPane.setLayout(new GridLayout(2, 2));
		// ADD SHAPEFILE BUTTON -----------------------------------
		JButton shapefileButton = new JButton("Use a shapefile",
				new ImageIcon(ResourceLoader.getInstance().getImage("file.gif")));
		shapefileButton.setBackground(Color.WHITE);
		shapefileButton
				.setToolTipText("Set project boundary using an ESRI Shapefile (*.SHP)");
		shapefileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadShapefile();
			}
		});
		buttonPane.add(shapefileButton);
		// ADD PLACENAME BUTTON -----------------------------------
		JButton gazetteerButton = new JButton("Use a placename",
				new ImageIcon(ResourceLoader.getInstance().getImage
				("gazetteer.gif")));
		gazetteerButton.setBackground(Color.WHITE);
		gazetteerButton.setToolTipText("Set project boundary using a placename");
		// showInputDialog returns null when the dialog is cancelled; a null or whitespace-only
		// entry ends the action without a lookup.
		gazetteerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(gazetteerButton,
						"TOWN or STREET,TOWN",
						"Find a Place", JOptionPane.QUESTION_MESSAGE);

				if (s != null && s.trim().length() > 0) {
					findPlace(s.trim());
				}
			}
		});

		// Add gazetteer button if in Great Britain mode
		if (wizardlyWays.isGreatBritainMode()) {
			buttonPane.add(gazetteerButton);
		}

		// BUTTON USE EXISTING SHAPE LAYER -----------------------
		JButton existingShapeLayerButton = new JButton("Use existing shape",
				new ImageIcon(ResourceLoader.getInstance().getImage
				("shapes.gif")));
		existingShapeLayerButton
				.setToolTipText("Set project boundary using an existing shape layer");
		existingShapeLayerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadFromShape();
			}
		});
		buttonPane.add(existingShapeLayerButton);
		// BUTTON USE MAP EXTENT ---------------------------------
		JButton currentMapExtentButton = new JButton("Use map extent",
				new ImageIcon(ResourceLoader.getInstance().getImage
				("mapref.gif")));
		currentMapExtentButton
				.setToolTipText("Set project boundary using the current visible map window extent");
		currentMapExtentButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadFromMapExtent();
			}
		});
		buttonPane.add(currentMapExtentButton);
		// Add the button panel
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		// The button grid sits in column 3, to the right of the spinners, starting at the Min/Max
		// header row.
		p.add(buttonPane, c);
		// APPLY BOUNDING BOX BUTTON ---------------------------------------
		JButton applyBBOXButton = new JButton("Apply Bounding Box");
		applyBBOXButton
				.setToolTipText("Set the project extent using the bounding box field values");
		applyBBOXButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyBoundingBox();
			}
		});
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 4;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		// Row 4 puts the apply button just below the second spinner row, in the same column as the
		// button grid.
		p.add(applyBBOXButton, c);
		// EMPTY FILL LABEL ------------------------------------------------
		JLabel fillLabel = new JLabel("");
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy = 5;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		p.add(fillLabel, c);
		return p;
	}

	/**
	 * Load up the current map window extent bounds and set the field extents
	 */
	private void loadFromMapExtent() {
		// With no active map window the user is warned and the spinners keep their current values.
		MapWindow mw = SessionWorkspace.getActiveMapWindow();
		if (mw == null) {
			JOptionPane.showMessageDialog(this,
					"There are no map windows open", "No Map Window",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The extent array is read in the order min X, max X, min Y, max Y. The int cast truncates
		// toward zero, so 1234.9 becomes 1234 and -0.6 becomes 0. Only the spinners change here;
		// the boundary is set once Apply Bounding Box is pressed.
		double[] windowBNGBounds = mw.getGraphicsPanel().getVisibleExtent();
		minXField.setValue((int) windowBNGBounds[0]);
		maxXField.setValue((int) windowBNGBounds[1]);
		minYField.setValue((int) windowBNGBounds[2]);
		maxYField.setValue((int) windowBNGBounds[3]);
	}

	/**
	 * Allow the user to select an existing shape layer to get the bounds from
	 */
	private void loadFromShape() {
		// Get a list of available map shape layers to set from
		List<MapShapeLayer> availableShapeLayers = ShapeLayerManager
				.getLayers();
		// Only layers that report holding map shapes are offered, so a null or empty manager list
		// and a list of empty layers both lead to the warning below.
		List<MapShapeLayer> usableShapeLayers = new ArrayList<MapShapeLayer>();
		if (availableShapeLayers != null && !availableShapeLayers.isEmpty()) {
			for (MapShapeLayer layer : availableShapeLayers) {
				if (layer.hasMapShapes()) {
					usableShapeLayers.add(layer);
				}
			}
		}
		// Report an issue
		if (usableShapeLayers.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"There are no usable shape layers in the project",
					"No Layers", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Get the user to select a shape layer to get the bounds from
		MapShapeLayer selectedLayer = (MapShapeLayer) JOptionPane
				.showInputDialog(this, "Select", "Select",
						JOptionPane.QUESTION_MESSAGE, null,
						usableShapeLayers.toArray(), null);
		// Set New Shape Layer
		if (selectedLayer != null) {
			// Load up the project boundary layer if it exists
			MapShapeLayer projectBoundary = ShapeLayerManager
					.getLayer("Project Boundary");
			// Reached only when the user picked a layer, since cancelling the selection dialog
			// returns null. The boundary layer is found by its exact name and emptied when it
			// already exists, so shapes from an earlier choice do not remain alongside the new
			// ones.
			if (projectBoundary == null) {
				projectBoundary = WizardHelper
						.createShapeLayer("Project Boundary");
			} else {
				projectBoundary.clear();
			}
			// Copy over the map shapes
			for (MapShape ms : selectedLayer.getShapes()) {
				// The site-boundary code is attached to the object returned by deepCopy rather
				// than to the selected layer's own shape, and that object is what goes into the
				// boundary layer.
				MapShape clone = ms.deepCopy(true);
				SpecialistCodeBroker.attachCode(clone,
						SpecialistCodeBroker.SITE_BOUNDARY);
				projectBoundary.addMapShape(clone);
			}
			// Create a new map window
			MapWindow mw = null;
			// A new map window named "Project Map" is created and registered on every selection;
			// the active window is not reused here.
			if (mw == null) {
				mw = WizardHelper.createMapWindow("Project Map");
				SessionWorkspace.addMapWindow(mw);
			}
			// Add a background map if mode is set
			if (wizardlyWays.isGreatBritainMode()) {
				// The basemap gets transparency 25, while the boundary layer below gets 0.
				WindowLayer bml = mw.addLayer(new BasemapLayer());
				if (bml != null) {
					bml.setTransparency(25);
				}
			}
			DrawableMapShapeLayer dmsl = DrawableMapShapeLayer
					.newInstance(projectBoundary);
			dmsl.setName(projectBoundary.getName());
			WindowLayer wl = mw.addLayer(dmsl);
			if (wl != null) {
				wl.setTransparency(0);
			}
			// initLayers is called with the window after the layer has been added to it.
			dmsl.initLayers(mw);
			// The boundary layer is made active only for the full-extent zoom and is cleared as
			// the active layer straight afterwards.
			mw.setActiveLayer(wl);
			mw.zoomFullExtent();
			mw.setActiveLayer(null);
		}
	}

	/**
	 * Use the bounding box values to set the project boundary
	 */
	private void applyBoundingBox() {
		// Get the bbox values
		double minxVal = (Integer) minXField.getValue();
		double maxxVal = (Integer) maxXField.getValue();
		double minyVal = (Integer) minYField.getValue();
		double maxyVal = (Integer) maxYField.getValue();
		// Calculate the range of the bbox
		double xRange = maxxVal - minxVal;
		double yRange = maxyVal - minyVal;
		// Useful to know bbox centre
		double centreX = minxVal + (xRange / 2.0);
		double centreY = minyVal + (yRange / 2.0);
		Point2D.Double centrePoint = new Point2D.Double(centreX, centreY);
		// Get a map window
		MapWindow mw = null;
		// The active window is reused here, unlike the other boundary methods; a new window is
		// created only when none is open.
		mw = SessionWorkspace.getActiveMapWindow();
		if (mw == null) {
			mw = WizardHelper.createMapWindow("Project Map");
			SessionWorkspace.addMapWindow(mw);
		}
		// Calculate new pixel metre ratio
		double mapPixelWidth = mw.getGraphicsPanel().getWidth();
		double mapPixelHeight = mw.getGraphicsPanel().getHeight();
		// The longer axis is matched to the panel dimension on the same axis. Continuing the
		// example, the X range of 1000 is longer, so with a panel 800 pixels wide the ratio is
		// 1000 / 800 = 1.25. With equal ranges the X axis and the panel width are used.
		double maxDimBoundsInMetres = xRange;
		boolean xRangeIsLongestAxis = true;
		if (yRange > xRange) {
			maxDimBoundsInMetres = yRange;
			xRangeIsLongestAxis = false;
		}
		double panelDimensionOfInterest = mapPixelWidth;
		if (!xRangeIsLongestAxis) {
			panelDimensionOfInterest = mapPixelHeight;
		}
		double pixelMetreRatio = maxDimBoundsInMetres
				/ panelDimensionOfInterest;
		// Set the values
		MapWindowConfiguration mwc = mw.getMapWindowConfiguration();
		mwc.setCentrePoint(centrePoint);
		// The computed ratio is doubled before it is stored, so 1.25 in the example is set as 2.5.
		mwc.setPixelMetreRatio(pixelMetreRatio * 2.0);
		// Add a background map if mode is set and the window has none yet
		if (wizardlyWays.isGreatBritainMode()) {
			// The layer list is searched first so that pressing Apply again on the same window
			// does not stack a second basemap.
			boolean hasBasemap = false;
			for (WindowLayer existing : mwc.getLayers()) {
				if (existing.hasLayerData()
						&& existing.getLayer() instanceof BasemapLayer) {
					hasBasemap = true;
					break;
				}
			}
			if (!hasBasemap) {
				WindowLayer bml = mw.addLayer(new BasemapLayer());
				if (bml != null) {
					bml.setTransparency(25);
				}
			}
		}
		MapShapeLayer projectBoundary = ShapeLayerManager
				.getLayer("Project Boundary");
		// The flag records whether the layer was just created, in which case the search of the
		// window's layers below is skipped.
		boolean projectBoundaryNew = false;
		if (projectBoundary == null) {
			projectBoundaryNew = true;
			projectBoundary = WizardHelper
					.createShapeLayer("Project Boundary");
		} else {
			projectBoundary.clear();
		}
		// The rectangle is built as a closed five-point ring: min/min, min/max, max/max, max/min,
		// and back to the first point.
		MapShape ms = new MapShape();
		SpecialistCodeBroker.attachCode(ms, SpecialistCodeBroker.SITE_BOUNDARY);
		ms.addCoord(new Coord(minxVal, minyVal));
		ms.addCoord(new Coord(minxVal, maxyVal));
		ms.addCoord(new Coord(maxxVal, maxyVal));
		ms.addCoord(new Coord(maxxVal, minyVal));
		ms.addCoord(new Coord(minxVal, minyVal));
		projectBoundary.addMapShape(ms);
		// Now to check if the layer exists in the window layers if it isn't new
		boolean mapContainsProjectBoundaryLayer = false;
		DrawableMapShapeLayer dmsl = null;
		if (!projectBoundaryNew) {
			// A match needs a drawable layer whose parent is this same boundary layer object,
			// compared by reference, so repeated applies refill one drawn layer instead of adding
			// another.
			for (WindowLayer wl : mwc.getLayers()) {
				if (!wl.hasLayerData()) {
					continue;
				}
				Layerable layer = wl.getLayer();
				if (layer instanceof DrawableMapShapeLayer) {
					DrawableMapShapeLayer drawableLayer = (DrawableMapShapeLayer) layer;
					MapShapeLayer geometryLayer = drawableLayer
							.getParentLayer();
					if (geometryLayer != null
							&& geometryLayer == projectBoundary) {
						mapContainsProjectBoundaryLayer = true;
						dmsl = drawableLayer;
						break;
					}
				}
			}
		}
		// Now to add the boundary to the map if needed
		if (!mapContainsProjectBoundaryLayer) {
			dmsl = DrawableMapShapeLayer.newInstance(projectBoundary);
			dmsl.setName(projectBoundary.getName());
			WindowLayer wl = mw.addLayer(dmsl);
			if (wl != null) {
				wl.setTransparency(0);
			}
		}
		// dmsl is set on both paths, either to the matched layer or to the newly added one, so
		// initLayers runs on every apply.
		if (dmsl != null) {
			dmsl.initLayers(mw);
		}
		// The zoom uses the centre point and pixel ratio stored in the window configuration above.
		mw.zoomToCentrePoint();
	}

	/**
	 * Find a place name from the API, open a new map window scoped to the
	 * selected place and build the project boundary shape around it
	 * 
	 * @param text
	 *            - Placename
	 */
	public void findPlace(String text) {
		// Get the places
		List<Place> results = new ArrayList<>();
		try {
			// An encoding failure is printed and leaves the list empty, so the user then sees the
			// no-matches message.
			results = MapUtils.findPlaces(text, "27700");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (results.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No matches for: " + text,
					"No Matches", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The results are copied into an array for the selection dialog, with the first result
		// preselected.
		Place[] availablePlaces = new Place[results.size()];
		int i = 0;
		for (Place t : results) {
			availablePlaces[i] = t;
			i++;
		}
		Place selectedPlace = (Place) JOptionPane.showInputDialog(this,
				"Select", "Select", JOptionPane.QUESTION_MESSAGE, null,
				availablePlaces, results.get(0));
		if (selectedPlace != null) {
			MapWindow mw = null;
			// A new map window named "Project Map" is created and registered for every selected
			// place; the active window is not reused.
			if (mw == null) {
				mw = WizardHelper.createMapWindow("Project Map");
				SessionWorkspace.addMapWindow(mw);
			}
			MapScope scope = mw.getScope();
			// The scope is reset and then given the square built around the place.
			scope.reset();
			// Without a range from the place, the half-width is 100. With one, it is half the
			// range: a place at (1000, 2000) with range 500 gives a half-width of 250 and bounds
			// from 750 to 1250 in X and from 1750 to 2250 in Y.
			double range = 100.0;
			if (selectedPlace.hasRange()) {
				range = selectedPlace.getRange() / 2.0;
			}
			double minxVal = selectedPlace.getX() - range;
			double minyVal = selectedPlace.getY() - range;
			double maxxVal = selectedPlace.getX() + range;
			double maxyVal = selectedPlace.getY() + range;
			scope.setXMin(minxVal);
			scope.setYMin(minyVal);
			scope.setXMax(maxxVal);
			scope.setYMax(maxyVal);
			// Add a background map if mode is set
			if (wizardlyWays.isGreatBritainMode()) {
				WindowLayer bml = mw.addLayer(new BasemapLayer());
				if (bml != null) {
					bml.setTransparency(25);
				}
			}
			// Load up the project boundary layer if it exists
			MapShapeLayer projectBoundary = ShapeLayerManager
					.getLayer("Project Boundary");
			if (projectBoundary == null) {
				projectBoundary = WizardHelper
						.createShapeLayer("Project Boundary");
			} else {
				projectBoundary.clear();
			}
			// The same closed five-point ring as in applyBoundingBox, built from the square around
			// the place.
			MapShape ms = new MapShape();
			SpecialistCodeBroker.attachCode(ms,
					SpecialistCodeBroker.SITE_BOUNDARY);
			ms.addCoord(new Coord(minxVal, minyVal));
			ms.addCoord(new Coord(minxVal, maxyVal));
			ms.addCoord(new Coord(maxxVal, maxyVal));
			ms.addCoord(new Coord(maxxVal, minyVal));
			ms.addCoord(new Coord(minxVal, minyVal));
			projectBoundary.addMapShape(ms);
			// Add to the map
			DrawableMapShapeLayer dmsl = DrawableMapShapeLayer
					.newInstance(projectBoundary);
			dmsl.setName(projectBoundary.getName());
			WindowLayer wl = mw.addLayer(dmsl);
			if (wl != null) {
				wl.setTransparency(0);
			}
			dmsl.initLayers(mw);

			// The full extent is computed from the scope and the panel's current pixel size, and
			// the graphics are then redrawn with it.
			mw.getScaling().setFullExtent(scope,
					mw.getGraphicsPanel().getWidth(),
					mw.getGraphicsPanel().getHeight());
			mw.getGraphicsPanel().refreshGraphics();
		}
	}

	/**
	 * Open a shape file and use its map shapes for the project boundary, if
	 * the first geometry is a map shape
	 */
	private void loadShapefile() {
		// Setup the file chooser correctly
		JFileChooser chooser = new JFileChooser();
		// Only files can be selected, and the filter shows .shp files; the chooser opens in the
		// session's current directory.
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Load Shape File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Shape files (*." + "shp" + ")", "shp");
		chooser.setFileFilter(filter);
		// The chooser is passed as its own parent, so the dialog has no owning window from this
		// panel.
		int returnVal = chooser.showOpenDialog(chooser);
		// Don't proceed if the user cancels
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Read the geometries from the selected file
		File shapeFile = new File(chooser.getSelectedFile().getPath());
		// The directory is saved as soon as the user approves, even if reading the file then
		// produces nothing.
		SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		List<GenericGeometry> listMS = ShapefileReader.readShapefile(shapeFile,
				null);
		// A null or empty result ends the action silently, with no message to the user and the
		// boundary layer left untouched.
		if (listMS == null || listMS.isEmpty()) {
			return;
		}
		GenericGeometry firstGeom = listMS.get(0);

		// Only the first geometry is checked; if it is not a MapShape nothing is loaded, and when
		// it is, later geometries of other types are skipped in the loop below.
		if (!(firstGeom instanceof MapShape)) {
			return;
		}
		// Load up the project boundary layer if it exists
		MapShapeLayer projectBoundary = ShapeLayerManager
				.getLayer("Project Boundary");
		if (projectBoundary == null) {
			projectBoundary = WizardHelper
					.createShapeLayer("Project Boundary");
		} else {
			projectBoundary.clear();
		}
		// Copy over the map shapes
		for (GenericGeometry gg : listMS) {
			if (gg instanceof MapShape) {
				MapShape ms = (MapShape) gg;
				// The code is attached to the shapes returned by the reader themselves, without
				// copying them, and those same objects are added to the boundary layer.
				SpecialistCodeBroker.attachCode(ms,
						SpecialistCodeBroker.SITE_BOUNDARY);
				projectBoundary.addMapShape(ms);
			}
		}
		// Create a new map window and show the boundary in it
		if (projectBoundary != null) {
			// A new map window named "Project Map" is created and registered for every loaded
			// file, with the basemap added in Great Britain mode.
			MapWindow mw = null;
			if (mw == null) {
				mw = WizardHelper.createMapWindow("Project Map");
				SessionWorkspace.addMapWindow(mw);
			}
			// Add a background map if mode is set
			if (wizardlyWays.isGreatBritainMode()) {
				WindowLayer bml = mw.addLayer(new BasemapLayer());
				if (bml != null) {
					bml.setTransparency(25);
				}
			}
			DrawableMapShapeLayer dmsl = DrawableMapShapeLayer
					.newInstance(projectBoundary);
			dmsl.setName(projectBoundary.getName());
			WindowLayer wl = mw.addLayer(dmsl);
			if (wl != null) {
				wl.setTransparency(0);
			}
			dmsl.initLayers(mw);
			// As in loadFromShape, the boundary layer is active only while the full-extent zoom
			// runs and is cleared as the active layer straight afterwards.
			mw.setActiveLayer(wl);
			mw.zoomFullExtent();
			mw.setActiveLayer(null);
		}
	}
}
