/*
 * Wraps a borehole dataset as a group in the 3D scene. The constructor starts a background thread
 * that turns each borehole with geometry and a collar height into a GLBorehole child. The same
 * thread then builds labels, turns in-situ test values into radii and colours, fits the scene
 * bounds and applies the chosen table and field. The settings window reads and writes the shared
 * state (thickness, resolution, current table and field) and pushes each change to every
 * GLBorehole child or Cylinder node before asking the scene manager to redraw. Geology intervals
 * found under the boreholes are grouped by name, and each name gets its own visibility checkbox.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.context.SessionWorkspace;
import ogms.opengl.ColourMap;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.round.Cylinder;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

/**
 * Represents a BoreholeDataset which can contain many Borehole objects. This class provides settings for filtering data displayed.
 *
 */
public class GLBoreholeDataset extends GLGeologicalObject {

	/**
	 * Negative means not yet known, in which case getThickness derives it from the existing
	 * cylinders.
	 */
	private float thickness = -1;
	/**
	 * Cylinder slice count applied by setResolution; it starts at the top of the resolution
	 * slider's 10 to 100 range.
	 */
	private float resolution = 100f;
	private GLBoreholeLabelGroup labels;
	/**
	 * The table and field now shown, read by the settings controls and returned by the getters at
	 * the end of the class.
	 */
	private String currentLogType, currentColType;
	/**
	 * Created on the first call to openSettingsPanel and afterwards only shown or hidden.
	 */
	private JFrame settingsWindow;
	/**
	 * The {@link BoreholeDataset} to view in
	 */
	private BoreholeDataset bds;

	/**
	 * Constructor for a new GLBoreholeDataset
	 *
	 * @param bds
	 *            BoreholeDataset The squirrel {@link BoreholeDataset} to view in this
	 *            GLBoreholeDataset.
	 */
	public GLBoreholeDataset(BoreholeDataset bds) {
		this(bds, "GEOL", "GEOL_LEG");
	}

	/**
	 * Constructor for a new GLBoreholeDataset
	 * @param bds
	 *            the squirrel {@link BoreholeDataset} to view
	 * @param tableName
	 *            the table displayed initially
	 * @param fieldName
	 *            the field displayed initially
	 */
	public GLBoreholeDataset(BoreholeDataset bds, String tableName, String fieldName) {
		super(bds.getName());
		this.bds = bds;
		// Initial value until the build thread finishes; getLogTypes always appends the geology
		// pseudo-table, so index 0 exists even when the dataset has no tables.
		currentLogType = getLogTypes()[0];
		
		// Boreholes are built off the calling thread, so the dataset can be in the scene, and its
		// settings opened, before its children exist.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (Borehole bh : bds.getBoreholes()) {
					// A borehole without geometry or a collar height is skipped and only reported
					// through the scene manager's message.
					if (bh.getGeometry().hasGeometry() && bh.hasCollarHeight()) {
						addNode(new GLBorehole(bh, bds.getTableManager()));
					} else {
						LayerControl3D.getInstance().getSceneManager().updateMessage("Some of your boreholes are missing start heights and cannot be displayed!");
					}
				}
				// Labels and test radii need the children added above, and the bounds must cover
				// those children before center is called.
				updateLabels();
				updateTests();
				GLSceneBuilder.updateBounds(GLBoreholeDataset.this);
				center();
				// The requested table and field replace the initial values only at this point, and
				// are applied in colour mode (size flag false).
				currentLogType = tableName;
				currentColType = fieldName;
				setCurrentType(currentLogType, currentColType, false);
				LayerControl3D.getInstance().getSceneManager().refresh3D();
			}
		});
		t.start();

	}

	@Override
	public void openSettingsPanel() {
		// The window and its controls are built once; later calls only make it visible again,
		// keeping the state left from last time.
		if (settingsWindow == null) {
			settingsWindow = new JFrame(getName());
			settingsWindow.setBounds(50, 50, 420, 600);
			settingsWindow.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
			settingsWindow.setResizable(false);

			// Visualisation settings panel
			final JPanel vis = new JPanel();
			vis.setBounds(50, 50, 400, 200);
			vis.setName(getName());
			vis.setLayout(new GridLayout(5, 2, 2, 2));
			settingsWindow.add(vis, BorderLayout.NORTH);

			JPanel buttonPanel = new JPanel();
			final JButton close = new JButton("Close");
			buttonPanel.add(close);
			settingsWindow.add(close, BorderLayout.SOUTH);

			close.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					settingsWindow.setVisible(false);
				}
			});

			JLabel thickLab = new JLabel("Thickness -> ");
			vis.add(thickLab);
			// Slider units are tenths: the initial position is the current thickness times 10,
			// within a range of 10 to 500.
			final JSlider thickSl = new JSlider(10, 500, (int) (getThickness() * 10));
			thickSl.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Turns the slider value into a thickness relative to the scene size. Example:
					// slider 50 gives 5.0; with a scene spanning 4000 in X and 1000 in Y, the
					// larger span 4000 is used, so 5.0 * 4000 / 2000 = 10. If the span is NaN the
					// unscaled 5.0 is kept.
					float t = thickSl.getValue();
					t /= 10f;

					float scale;
					float scaleX = GLGeoScene.getInstance().getMaxX() - GLGeoScene.getInstance().getMinX();
					float scaleY = GLGeoScene.getInstance().getMaxY() - GLGeoScene.getInstance().getMinY();

					if (scaleX > scaleY) {
						scale = scaleX;
					} else {
						scale = scaleY;
					}
					if (!Float.isNaN(scale)) {
						t *= (scale / 2000f);
					}

					setThickness(t);
					LayerControl3D.getInstance().getSceneManager().refresh3D();
				}
			});
			vis.add(thickSl);

			JLabel resLab = new JLabel("Resolution -> ");
			vis.add(resLab);
			// Resolution slider from 10 to 100, starting at the current slice count; each move
			// resets the slices on every Cylinder.
			final JSlider th = new JSlider(10, 100, (int) getResolution());
			th.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					setResolution(th.getValue());
					LayerControl3D.getInstance().getSceneManager().refresh3D();
				}
			});
			vis.add(th);

			final JCheckBox labels = new JCheckBox("Labels on/off");
			// Starts ticked only if a label group exists and is visible; without labels the box
			// still toggles but changes nothing.
			labels.setSelected(this.labels != null && this.labels.isVisible());
			labels.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (GLBoreholeDataset.this.labels != null) {
						GLBoreholeDataset.this.labels.setVisible(labels.isSelected());
					}
					LayerControl3D.getInstance().getSceneManager().refresh3D();
				}
			});
			vis.add(labels);

			// Table and field selection
			final JPanel filters = new JPanel();
			final JComboBox<String> logTypes = new JComboBox<String>(getLogTypes());
			final JComboBox<String> colTypes = new JComboBox<String>(getColTypes(currentLogType));
			logTypes.setSelectedItem(currentLogType);
			// Changing the table refills the field list and takes its first entry as the current
			// field; the boreholes are restyled only when a field is picked or the view mode
			// changes.
			logTypes.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					currentLogType = (String) logTypes.getSelectedItem();
					colTypes.setModel(new JComboBox<String>(getColTypes(currentLogType)).getModel());
					currentColType = (String) colTypes.getSelectedItem();
					vis.validate();
					vis.repaint();
				}
			});

			JLabel tableLabel = new JLabel("Table");
			JLabel fieldLabel = new JLabel("Field");

			final JPanel tablePanel = new JPanel(new FlowLayout());
			tablePanel.add(tableLabel);
			tablePanel.add(logTypes);
			vis.add(tablePanel);

			final JPanel viewType = new JPanel(new GridLayout(2, 1));
			final JRadioButton colour = new JRadioButton("View by colour");
			final JRadioButton value = new JRadioButton("View by size");
			colour.setSelected(true);
			value.setSelected(false);
			viewType.add(colour);
			viewType.add(value);
			vis.add(viewType);

			// The two radio buttons are kept as a pair by hand: each handler flips the other, and
			// the mode sent to setCurrentType is always read from the size button.
			colour.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					value.setSelected(!value.isSelected());
					setCurrentType(currentLogType, currentColType, value.isSelected());
					LayerControl3D.getInstance().getSceneManager().refresh3D();
				}
			});
			value.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					colour.setSelected(!colour.isSelected());
					setCurrentType(currentLogType, currentColType, value.isSelected());
					LayerControl3D.getInstance().getSceneManager().refresh3D();
				}
			});
			// Preselects the first field before the listener is attached, so this choice fires no
			// restyling.
			colTypes.setSelectedItem(getColTypes(currentLogType)[0]);
			colTypes.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					currentColType = (String) colTypes.getSelectedItem();
					setCurrentType(currentLogType, currentColType, value.isSelected());
					// The filter checkboxes are rebuilt after each field change, so the list
					// matches the geology intervals present after restyling.
					updateFilters(filters);
					LayerControl3D.getInstance().getSceneManager().refresh3D();
				}
			});

			JPanel fieldPanel = new JPanel(new FlowLayout());
			fieldPanel.add(fieldLabel);
			fieldPanel.add(colTypes);
			vis.add(fieldPanel);

			filters.setSize(400, 400);
			filters.setPreferredSize(filters.getSize());
			settingsWindow.add(filters, BorderLayout.CENTER);
			// The filter list is built from the intervals present now and is replaced later by
			// updateFilters.
			filters.add(getFilterOptions());
			vis.setVisible(true);
		}

		settingsWindow.setVisible(true);

	}

	/**
	 * Field names for a table. For the geology pseudo-table these are the marker attribute names
	 * over all boreholes, sorted alphabetically; otherwise they are the column names of that table
	 * from the dataset's table manager.
	 */
	private String[] getColTypes(String table) {
		if (table.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
			Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(bds.getBoreholes());
			List<String> fieldOptions = new ArrayList<String>();
			
			fieldOptions.addAll(attrs);
			Collections.sort(fieldOptions);
			
			String[] vals = new String[fieldOptions.size()];
			int i = 0;
			for(String s : fieldOptions) {
				vals[i] = s;
				i++;
			}
			return vals;
		} else {
			return bds.getTableManager().getTable(table).getColumnNamesAsArray();
		}
	}

	/**
	 * Real table names followed by the geology pseudo-table as the last entry, so the result is
	 * never empty.
	 */
	private String[] getLogTypes() {
		ArrayList<String> types = new ArrayList<String>(bds.getTableManager().getTableNames());
		types.add("<< GEOLOGY INTERVALS >>");
		String[] ret = new String[types.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = types.get(i);
		}
		return ret;
	}

	/**
	 * Pushes the table, field and mode to every GLBorehole child; in size mode the in-situ radii
	 * and colours are then renormalised through updateTests.
	 */
	private void setCurrentType(String table, String type, boolean size) {
		for (GLGroup g : getGroups()) {
			if (g instanceof GLBorehole) {
				GLBorehole gbh = (GLBorehole) g;
				gbh.setCurrentType(table, type, size);
			}
		}

		if (size) {
			updateTests();
		}
	}

	private void updateFilters(JPanel filters) {
		filters.removeAll();
		filters.add(getFilterOptions());
		filters.validate();
		filters.repaint();
	}

	/**
	 * Builds one visibility checkbox per geology interval name. Each name maps to every
	 * GLBoreholeGeologyInterval, across all boreholes and logs, whose cylinder map holds that
	 * name, so an interval with several names appears in several lists.
	 */
	private JScrollPane getFilterOptions() {
		final Map<String, List<GLGroup>> intervalMap = new HashMap<String, List<GLGroup>>();
		for (GLGroup g : getGroups()) {
			if (g instanceof GLBorehole) {
				List<GLGroup> logs = g.getGroups();

				for (GLGroup log : logs) {
					List<GLGroup> intervals = log.getGroups();

					for (GLGroup interval : intervals) {
						if (interval instanceof GLBoreholeGeologyInterval) {
							for (String name : ((GLBoreholeGeologyInterval) interval).getIntervals().keySet()) {
								if (!intervalMap.keySet().contains(name)) {
									List<GLGroup> intervalTypeList = new ArrayList<GLGroup>();
									intervalTypeList.add(interval);
									intervalMap.put(name, intervalTypeList);
								} else {
									intervalMap.get(name).add(interval);
								}
							}
						}
					}
				}
			}
		}
		
		JScrollPane sp = new JScrollPane();
		
		sp.setSize(400, 300);
		sp.setPreferredSize(sp.getSize());
		
		final JPanel layersControl = new JPanel();
		layersControl.setLayout(new BoxLayout(layersControl, BoxLayout.Y_AXIS));
		
		sp.getViewport().add(layersControl);
		
		// Keys come in HashMap order. The All entry is appended last and only when at least one
		// name exists, so an empty map gives an empty panel.
		ArrayList<String> keysSorted = new ArrayList<String>(intervalMap.keySet());
		if(!keysSorted.isEmpty()) {
			keysSorted.add("All");
		}
		
		for (final String intervalType : keysSorted) {
			final JCheckBox onOff = new JCheckBox(intervalType.toUpperCase() + " on/off");

			// The All box starts ticked and sets every other box and every mapped interval to its
			// own state; All itself is not a map key, hence the containsKey check below.
			if (intervalType.contentEquals("All")) {
				onOff.setSelected(true);
				onOff.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {

						for (Component c : layersControl.getComponents())
							if (c instanceof JCheckBox && !((JCheckBox) c).getText().equals("All on/off"))
								((JCheckBox) c).setSelected(onOff.isSelected());

						for (String type : keysSorted) {
							if (intervalMap.containsKey(type)) {
								for (GLGroup interval : intervalMap.get(type)) {
									interval.setVisible(onOff.isSelected());
								}
							}
						}

						LayerControl3D.getInstance().getSceneManager().refresh3D();
					}
				});
			} else {
				// An individual box starts from the visibility of the first interval in its list
				// and does not check the rest of that list.
				onOff.setSelected(intervalMap.get(intervalType).get(0).isVisible());
				onOff.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {

						// The checkbox text is upper-cased, so look up by the original key
						for (GLGroup interval : intervalMap.get(intervalType)) {
							interval.setVisible(onOff.isSelected());
						}

						LayerControl3D.getInstance().getSceneManager().refresh3D();
					}
				});
			}

			layersControl.add(onOff);
		}

		return sp;
	}

	/**
	 * When thickness is unknown it takes the radius of the last Cylinder found among all nodes. If
	 * there is none, or the radius is NaN, it falls back to 5 and caches that value.
	 */
	public float getThickness() {
		if (thickness < 0) {
			for (GLNode n : getAllNodes()) {
				if (n instanceof Cylinder) {
					Cylinder cyl = (Cylinder) n;
					thickness = cyl.getRadius();
				}
			}
		}

		if (Float.isNaN(thickness) || thickness < 0) {
			thickness = 5f;
		}

		return thickness;
	}

	/**
	 * Stores the value and passes it to every GLBorehole child unchanged, so callers pass the
	 * final thickness, not a slider value.
	 */
	public void setThickness(float thickness) {
		this.thickness = thickness;
		for (GLGroup g : getGroups()) {
			if (g instanceof GLBorehole) {
				((GLBorehole) g).setThickness(thickness);
			}
		}
	}

	/**
	 * The previous label group is removed before a new one is created from the current children
	 * and added, so the old group is not left beside the new one.
	 */
	private synchronized void updateLabels() {

		getGroups().remove(labels);
		labels = GLBoreholeLabelFactory.createNewLabelGroup(this);

		addNode(labels);
	}

	/**
	 * Collects every in-situ interval across all boreholes and groups them by each name in their
	 * cylinder map, skipping measurements that parse to NaN. It then normalises each group's
	 * values and sets that named cylinder's radius and colour, and the interval's basic radius,
	 * from the result.
	 */
	private void updateTests() {
		/* Store temporarily to be sorted as needed */
		ArrayList<GLBoreholeInsituInterval> intervals = new ArrayList<GLBoreholeInsituInterval>();

		for (GLGroup g : getGroups()) {
			if (g instanceof GLBorehole) {
				for (GLGroup log : g.getGroups()) {
					if (log instanceof GLBoreholeInsituLog) {
						for (GLBoreholeInterval glBoreholeInsituInterval : ((GLBoreholeInsituLog) log).getIntervals()) {
							intervals.add((GLBoreholeInsituInterval) glBoreholeInsituInterval);
						}
					}
				}
			}
		}

		if (intervals.isEmpty()) {
			return;
		}

		HashMap<String, ArrayList<GLBoreholeInsituInterval>> allTestsMapped = new HashMap<String, ArrayList<GLBoreholeInsituInterval>>();
		HashMap<String, ArrayList<Float>> allTestsMappedValues = new HashMap<String, ArrayList<Float>>();

		// For each name, the interval list and the value list grow in step, so index i in one
		// matches index i in the other below.
		for (GLBoreholeInsituInterval iv : intervals) {
			for (String ivName : iv.getIntervals().keySet()) {
				if (allTestsMapped.keySet().contains(ivName)) {
					if (!Float.isNaN(iv.getMeasurementValueAsFloat())) {
						allTestsMapped.get(ivName).add(iv);
						allTestsMappedValues.get(ivName).add(iv.getMeasurementValueAsFloat());
					}
				} else {
					if (!Float.isNaN(iv.getMeasurementValueAsFloat())) {
						allTestsMapped.put(ivName, new ArrayList<GLBoreholeInsituInterval>());
						allTestsMapped.get(ivName).add(iv);

						allTestsMappedValues.put(ivName, new ArrayList<Float>());
						allTestsMappedValues.get(ivName).add(iv.getMeasurementValueAsFloat());
					}
				}
			}
		}

		// Example: values 2, 4 and 6 for one test normalise to 1.0, 1.5 and 2.0, which become the
		// radii and select the matching ColourMap colours.
		for (String testType : allTestsMappedValues.keySet()) {
			ArrayList<Float> values = allTestsMappedValues.get(testType);

			normalise(values);

			for (int i = 0; i < values.size(); i++) {
				float f = values.get(i);
				allTestsMapped.get(testType).get(i).getIntervals().get(testType).setRadius(f);
				allTestsMapped.get(testType).get(i).getIntervals().get(testType).setColour(ColourMap.getColourByValue(f));
				allTestsMapped.get(testType).get(i).setBasicRadius(f);
			}
		}
	}

	/**
	 * Maps values in place onto 1 to 2 by min-max scaling; when all values are equal the range is
	 * zero and each becomes 1 instead. Callers pass only non-empty lists, since Collections.max
	 * throws on an empty one.
	 */
	private void normalise(ArrayList<Float> values) {
		Float max = Collections.max(values);
		Float min = Collections.min(values);
		float range = max - min;

		for (int i = 0; i < values.size(); i++) {
			Float f = values.get(i);
			values.set(i, range == 0f ? 1f : 1f + ((f - min) / range));
		}
	}

	/**
	 * Turns the label group to the camera's current x, y and z angles; does nothing before labels
	 * exist.
	 */
	public void rotateLabels() {
		if (labels != null) {
			labels.rotate(GLSceneBuilder.getCamera().rx.getAngle(), GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder
					.getCamera().rz.getAngle());
		}
	}

	/**
	 * Labels get the inverse of the vertical scale, e.g. scaleZ 4 gives them 0.25, to counter the
	 * vertical exaggeration on text.
	 */
	@Override
	public void setScaleZ(float scaleZ) {
		super.setScaleZ(scaleZ);
		if (labels != null) {
			for (GLNode n : labels.getAllNodes()) {
				n.setScaleZ(1 / scaleZ);
			}
		}
	}

	public float getResolution() {
		return resolution;
	}

	/**
	 * The slice count is truncated to an int and set on every Cylinder among all nodes.
	 */
	public void setResolution(float resolution) {
		this.resolution = resolution;
		for (GLNode c : getAllNodes()) {
			if (c instanceof Cylinder) {
				((Cylinder) c).setSlices((int) resolution);
			}
		}
	}

	public String getCurrentTableName() {
		return currentLogType;
	}

	public String getCurrentFieldName() {
		return currentColType;
	}

}
