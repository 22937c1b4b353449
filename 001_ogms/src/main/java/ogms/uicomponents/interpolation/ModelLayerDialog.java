/*
 * Dialog for creating a layer in a layer model, or editing one that already exists. The
 * constructor builds three tabbed panels (layer settings, layer inputs, algorithm) and shows the
 * dialog. Apply copies the panels' values onto the layer, creating and registering a new layer if
 * none was passed in, records it in the computed list and hides the dialog. Callers then read the
 * results through getComputedModelLayers, getAlgorithm and getLayerName. A second path collects
 * points from boreholes or cross-section correlation lines, splits them by time step and builds
 * attributes for each subset. inputPrompt sets layerName, fromSections, boreholeFieldMapping and
 * boreholeData, and the gather methods read them.
 */
package ogms.uicomponents.interpolation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;
import ogms.uicomponents.MappingDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PointCloud;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.InputSourceType;
import uk.ac.draviren.squirrel.api.interpolation.InterpolationType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.porcupine.FieldMapping;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class ModelLayerDialog extends GenericDialog {

  /**
   * Returned by getAlgorithm and compared against IDW in buildAlgorithmPanel and interpolate,
   * where it decides whether the IDW fields and attributes are used.
   */
  private InterpolationType algorithm;
  private LayerModel model;
  private JTextField nameField;
  private JTextField minPointsField;
  private JTextField maxPointsField;
  private JTextField powerField;
  /**
   * Chooses the point source: true gathers from cross-section correlation lines, false from
   * borehole data. interpolate also uses it to pick the INPUT_TYPE label.
   */
  private boolean fromSections = false;
  /**
   * inputPrompt sets this to the chosen unit or result field, and apply sets it to the final layer
   * name. It is the value matched in interval logs and the correlation-line name searched for, and
   * it is also stored as LAYER_CRITERION.
   */
  private String layerName;
  /**
   * The folder path given to the constructor; nothing else in this class reads it.
   */
  private String folder = null;
  /**
   * apply adds the edited layer here and interpolate adds one layer per non-empty point subset.
   * Entries accumulate, because nothing here clears the list.
   */
  private List<ModelLayer> computedLayers = new ArrayList<ModelLayer>();
  /**
   * Set only when the mapping dialog returns a mapping. Its folder code selects the reading type:
   * 0 for interval logs, 2 for in-situ readings, and 3 is labelled SAMPLE.
   */
  private FieldMapping boreholeFieldMapping = null;
  /**
   * The boreholes of the dataset picked in inputPrompt; they are stored together with the field
   * mapping.
   */
  private List<Borehole> boreholeData;
  /**
   * Item 0 is a sentinel string, so a selection counts as a clip grid only if it is a
   * Grid2DDataObject.
   */
  private JComboBox clipCombo = null;
  private JComboBox filterCombo = null;
  /**
   * Both icons are loaded once, when the class is initialised, and are shared by every instance.
   */
  private static final ImageIcon layerIcon = new ImageIcon(ResourceLoader.getInstance().getImage("layer.gif"));
  private static final ImageIcon algoIcon = new ImageIcon(ResourceLoader.getInstance().getImage("function.gif"));
  /**
   * A null value means the dialog is creating a new layer; apply then creates the layer and stores
   * it here.
   */
  private ModelLayer layer = null;
  private AlgorithmPanel algoPanel;
  private LayerSettingsPanel layerSettingsPanel;
  private LayerInputsPanel layerInputsPanel;
  
  /**
   * Creates a new ModelLayerDialog and shows it
   * 
   * @param parent
   * @param lm
   * @param existingLayer
   * @param folderPath
   */
  public ModelLayerDialog( Frame parent,
          LayerModel lm,
          ModelLayer existingLayer, String folderPath ) {
    super( parent, "Model Layer Settings" );
    model = lm;
    layer = existingLayer;
    folder = folderPath;
    String title = "New Layer";
    // The title shows the existing layer's name when editing and "New Layer" otherwise.
    if (layer != null) title = "Edit Layer [" + layer.getName() + "]";
    setTitle(title);
    setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));
    setSize( 750, 400 );
    // The components are built before the dialog is made visible, so the dialog never appears
    // without its panels.
    buildUI();
    setVisible( true );
  }

  /**
   * Gets a list of the newly computed layers. For time-dependent models, more
   * than one layer can be created, one for each timestep.
   *
   * @return computedLayers A list of computed ModelLayers
   */
  public List<ModelLayer> getComputedModelLayers() {
    return computedLayers;
  }

  /**
   * Gets the interpolation method selected in this model layer dialog
   *
   * @return algorithm The InterpolationType
   */
  public InterpolationType getAlgorithm() {
    return algorithm;
  }
  
  private void buildUI() {
    // Created first because LayerSettingsPanel.newInstance takes this algorithm panel as an
    // argument.
    algoPanel = AlgorithmPanel.newInstance( model, layer );
    setLayout( new BorderLayout() );
    setBackground(Color.WHITE);
    
    layerSettingsPanel = LayerSettingsPanel.newInstance(model,layer,algoPanel);
    layerSettingsPanel.setBackground(Color.WHITE);
    layerInputsPanel = LayerInputsPanel.newInstance(model, layer);
    layerInputsPanel.setBackground(Color.WHITE); 
    
    // The two layer panels sit side by side in one tab, and the algorithm panel gets a tab of its
    // own.
    JPanel generalPanel = new JPanel(new GridLayout(1,2));
    generalPanel.setBackground(Color.WHITE);
    generalPanel.add(layerSettingsPanel);
    generalPanel.add(layerInputsPanel);
    
    JTabbedPane jtp = new JTabbedPane();
    jtp.setBackground(Color.WHITE);
    jtp.addTab("Layer", layerIcon,generalPanel,"Layer inputs and settings" );
    jtp.addTab("Algorithm", algoIcon, algoPanel,"Algorithm settings" );
    add(jtp, BorderLayout.CENTER );
    add(buildButtonPanel(), BorderLayout.SOUTH );
  }

  private JPanel buildButtonPanel() {
    JPanel p = new JPanel();
    p.setBackground(Color.WHITE);
    p.setLayout( new FlowLayout(FlowLayout.CENTER ));
    JButton apply = new JButton( "Apply" );
    apply.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        apply();
      }

    } );
    p.add( apply );
    JButton cancel = new JButton( "Cancel" );
    cancel.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        cancel();
      }

    } );
    p.add( cancel );
    return p;
  }

  private void cancel() {
    this.setVisible(false);
  }

  private void apply() {

    // For a time-based model the user is told how many time layers (one per TimeKeeper timestep)
    // will be produced. Any answer other than YES, including closing the prompt, returns before
    // the layer is changed.
    if (model != null) { //we have a model config
      if (model.isTimeBased()) {
        TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
        int answer = JOptionPane.showConfirmDialog(null,
                tk.getTimestepCount()
                + " time layers will be generated for the selected property.\n\nWould you like to proceed?",
                "Time Layers", JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) { return; }
      }
    }

    // Having come this far we know we want to save this as a new layer
    // Make sure it's not null. If it is make a new one
    if (layer == null) {
      // A new layer is made active and registered in two places, the model and the session
      // workspace, so that both can see it.
      layer = ModelLayer.newInstance();
      layer.setActive(true);
      model.addLayer(layer);

      // but we also need to add it to the session!
      SessionWorkspace.addModelLayer(model, layer);
    }

    String layerName = layerSettingsPanel.getNameField();
    // When the name field is empty, a default name is built from the model's layer count. The
    // count is read after addLayer, so for a new layer it includes that layer.
    if (layerName.length() < 1)
      layerName = "Layer " + model.getLayerCount();

    // The comparison ignores case, so a name that differs only in case does not call setName.
    if (!layerName.equalsIgnoreCase(layer.getName())) {
      // name has changed so use the setname to potentially trigger the change
      // in SessionWorkspace
      layer.setName(layerName);
    }

    Color layerColour = layerSettingsPanel.getDefaultColour();
    layer.setPreferredColour(layerColour);

    String depositType = layerSettingsPanel.getDepositTypeField();
    layer.setDepositType(depositType);

    // Clear out any existing inputs
    layer.clearInputSources();

    // Loop through the inputs and add them
    for (AuxiliaryAttributes inputSource : layerInputsPanel.getInputs()) {
      layer.addInputSource(inputSource);
    }

    // The selected interpolation type is set on the layer, but the algorithm field is not changed
    // here.
    InterpolationType selectedAlgo = algoPanel.getSelectedInterpolationType();
    layer.setInterpolationType(selectedAlgo);

    // Copy the algorithm-specific settings onto the layer
    Map<String, String> algorithmInputs = algoPanel.getTypeSpecificInputValues();
    // Each algorithm setting is written as an auxiliary attribute under its own name, overwriting
    // any earlier value with the same key.
    if (!algorithmInputs.isEmpty()) {
      for (String attrName : algorithmInputs.keySet()) {
        String attrValue = algorithmInputs.get(attrName);
        System.out.print("Setting " + attrName + " = " + attrValue);
        layer.getAuxiliaryAttributes().setAttributeValue(attrName, attrValue);
      }
    }

    // The layer goes into the computed list and its final name is kept for getLayerName; cancel
    // then just hides the dialog.
    computedLayers.add(layer);
    this.layerName = layerName;
    cancel();
  }
  
  private List<Vertex3d> gatherInputs() {
    System.out.println("Gathering inputs...");
    // fromSections decides which source is read; both branches return a fresh list.
    if (fromSections) {
      return gatherInputsFromCrossSections();
    } else {
      return gatherInputsFromBoreholes();
    }
  }

  private List<Vertex3d> gatherInputsFromBoreholes() {
    System.out.println("Gathering inputs from boreholes");
    int folder = boreholeFieldMapping.getFolder();
    List<Vertex3d> vertices = new ArrayList<Vertex3d>();
    List<Borehole> data = boreholeData;
    // Two fields are requested for each reading: the mapped result field and the timestamp used
    // later to split points by time step.
    String[] fields = {boreholeFieldMapping.getResultField(), "__TIMESTAMP__"};
    
    // folder 2 = in situ readings, folder 0 = interval logs
    if (folder == 2) {
      System.out.println("IN SITU INPUTS");
      vertices = gatherInSituInputs(data, fields);
    } else if (folder == 0) {
      System.out.println("Looking for values of "
                         + boreholeFieldMapping.getResultField()
                         + " in boreholes");
      System.out.println("INTERVAL INPUTS");
      // For interval logs the desired value is layerName, which is the unit picked in inputPrompt.
      vertices = gatherIntervalInputs(data, boreholeFieldMapping.getResultField(), layerName);
    }
    
    return vertices;
  }

  /**
   * Collects one point per interval whose result attribute matches desiredValue after trimming,
   * ignoring case. Only the first interval log of each borehole is searched.
   */
  private List<Vertex3d> gatherIntervalInputs(List<Borehole> data, String resultField, String desiredValue) {
		System.out.println("Gathering interval inputs");
		List<Vertex3d> vertices = new ArrayList<Vertex3d>();
		for (Borehole b : data) {
			if (b.hasIntervalLogs()) {
				IntervalBasedBoreholeLog log = b.getIntervalBasedLogs().get(0);
				for (BoreholeInterval bi : log.getMarkers()) {
					String s = bi.getAttributeValue(resultField);
					if (s != null) {
						if (s.trim().equalsIgnoreCase(desiredValue)) {
							// The elevation is the borehole's Z minus the interval depth. For
							// example, a collar at 100 and a depth of 12.5 give 87.5.
							vertices.add(new Vertex3d(b.getX(), b.getY(), b.getZ() - bi.getDepth()));
						} 
					}
				}
			}
		}
		return vertices;
	}

  /**
   * Builds one point per in-situ reading. The point's Z holds the parsed reading value, not an
   * elevation, and a parsed timestamp is attached as an attribute.
   */
  private List<Vertex3d> gatherInSituInputs(List<Borehole> data, String[] fields) {
    System.out.println("Gathering in situ inputs");
    List<Vertex3d> vertices = new ArrayList<Vertex3d>();
    int loopIndex = -1;
    for (Borehole b : data) {
      loopIndex++;
         List<BoreholeMarker> results =
           BoreholeUtilities.getReadingMarkersFromInSitu(b, boreholeFieldMapping.getTestClass(),
                       fields, null);
         // Boreholes with no matching reading markers contribute nothing.
         if (results.isEmpty()) {
         continue;
         }
         for (BoreholeMarker pick : results) {
           // NaN and Long.MAX_VALUE serve as markers for "not parsed", and the checks below test
           // for them.
           double testValue = Double.NaN;
           long timestampValue = Long.MAX_VALUE;
           String value = pick.getAttributeValue(boreholeFieldMapping.getResultField());
           if (value == null) {
             continue;
           }
           // If the value does not parse, testValue stays NaN and the reading is skipped. If the
           // value parses but the timestamp does not, the point is kept without a timestamp.
           try {
             testValue = Double.valueOf(value).doubleValue();
             String ts = pick.getAttributeValue("__TIMESTAMP__");
             if (ts != null) {
               timestampValue = Long.valueOf(ts).longValue();
             }
           } catch (NumberFormatException nfe) {}
           if (Double.isNaN(testValue)) {
             continue;
           }

           // A reading of "4.2" becomes the point (borehole X, borehole Y, 4.2).
           Vertex3d v3d = new Vertex3d(b.getX(), b.getY(), testValue);
           if (timestampValue != Long.MAX_VALUE) {
             v3d.getAuxiliaryAttributes().setAuxiliaryAttribute("__TIMESTAMP__",
                     "" + timestampValue);
           }
           vertices.add(v3d);
         }
      }
      return vertices;
  }

  /**
   * Searches every cross section in the session for correlation lines named layerName. Each
   * vertex's distance along the section is converted back to map X/Y, and the vertex's Z is kept.
   */
  private List<Vertex3d> gatherInputsFromCrossSections() {
    System.out.println("Gathering cross-section inputs for layer "
                       + layerName);
		List<Vertex3d> dataPoints = new ArrayList<Vertex3d>();
		for (CrossSection cs : SessionWorkspace.getCrossSections()) {
			// The map-line vertices are converted into a table of metre distances, which
			// convertMToMaplineXYCoords uses to place each W value on the line.
			LinkedHashMap<PointXY, Double> mapLineCoordinates =
				CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
			List<CorrelationLine> matches = cs.getCorrelationLinesByName(layerName);
			if (matches != null && !matches.isEmpty()) {
				for (CorrelationLine match: matches) {
					for (WZVertex wz : match.getVertices()) {
						PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(wz.getW(), mapLineCoordinates);
						Vertex3d v3d = new Vertex3d(pt.getX(), pt.getY(), wz.getZ());
						// (-1, -1) marks a point that could not be placed on the map line
						if (v3d.getX() != -1d || v3d.getY() != -1d) {							
							dataPoints.add(v3d);
						}
					}
				}
			}
		}
		return dataPoints;
	}
  
  /**
   * Builds a 4x2 grid of labelled controls: the name field, the input-source button, and the clip
   * and filter selectors.
   */
  private JPanel buildGenericPanel() {
    JPanel p = new JPanel();
    p.setBorder( new TitledBorder( "General Settings" ) );
    p.setLayout( new BorderLayout() );
    JPanel fieldPanel = new JPanel();
    fieldPanel.setLayout( new GridLayout( 4, 2 ) );
    p.add( fieldPanel, BorderLayout.NORTH );
    fieldPanel.add( new JLabel( "Name" ) );
    nameField = new JTextField();
    fieldPanel.add( nameField );
    fieldPanel.add( new JLabel( "Input Points" ) );
    JButton inputButton = new JButton( "Select Input Source" );
    inputButton.setToolTipText("Choose where the input values for this layer are taken from");
    inputButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        inputPrompt();
      }

    } );
    fieldPanel.add( inputButton );
    fieldPanel.add( new JLabel( "Clipping Layer" ) );
    clipCombo = new JComboBox();
    clipCombo.addItem(">>> DON'T CLIP <<<");
    // Only 2D grids are offered as clip or filter layers, and the lists contain only the sentinel
    // entry when the session has no loaded grids.
    if (SessionWorkspace.getLoadedGrids() != null) {
    for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
      if (gdo instanceof Grid2DDataObject) {
        clipCombo.addItem((Grid2DDataObject) gdo);
      }
    }
    }
    clipCombo.setToolTipText("Choose layer to clip calculation to (e.g. an elevation grid)");
    fieldPanel.add( clipCombo );
    fieldPanel.add(new JLabel("Filter Layer"));
    filterCombo = new JComboBox();
    filterCombo.addItem(">>> DON'T FILTER <<<");
    if (SessionWorkspace.getLoadedGrids() != null) {
      for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
        if (gdo instanceof Grid2DDataObject) {
          filterCombo.addItem((Grid2DDataObject) gdo);
        }
      }
    }
    filterCombo.setToolTipText("Choose layer to filter input values by - values > layer value are discarded from input list");
    fieldPanel.add(filterCombo);
    return p;
  }
    
  /**
   * Lets the user choose where the layer's points come from, then fills the name field.
   */
  private void inputPrompt() {
	if (fromSections) {
	  fromSections = true;
	  //Get unique values and attach GUI
	  Set<String> unitNames = new HashSet<String>();
	  for (CrossSection cs : SessionWorkspace.getCrossSections()) {
        for (String s : cs.getUniqueRockCodes()) {
          unitNames.add(s.trim().toUpperCase());
        }
      }
	  String selectedLayer = (String)JOptionPane.showInputDialog(this,
                                "Select Unit", "Select Unit", JOptionPane.QUESTION_MESSAGE,
                                null, unitNames.toArray(), null);
	  layerName = selectedLayer;
	  nameField.setText(layerName);
	} else {
	  fromSections = false;
      // The borehole path needs a non-empty dataset list; otherwise an error is shown and the
      // method returns without changing any state.
      ArrayList<BoreholeDataset> datasets = SessionWorkspace.getBoreholeDatasets();
	  if (datasets != null && datasets.size()>0) {
        BoreholeDataset selectedDataset = (BoreholeDataset)JOptionPane.showInputDialog(this,
                "Select Dataset", "Select Dataset", JOptionPane.QUESTION_MESSAGE,
                null, datasets.toArray(), null);        
        // Cancelling the dataset choice returns before the mapping, the data or the name is
        // touched.
        if (selectedDataset == null) {
          return;
        }
        MappingDialog md = MappingDialog.newInstance(selectedDataset.getBoreholes());
        FieldMapping fm = md.getFieldMapping();
        // Cancelling the mapping dialog leaves them unchanged too.
        if (fm == null) {
          return;
        }
        boreholeFieldMapping = fm;
        boreholeData = selectedDataset.getBoreholes();
        // The result field name becomes the layer name, unless the interval branch below replaces
        // it with a unit value.
        layerName = boreholeFieldMapping.getResultField();
        // For interval mappings the user also picks one distinct value of the result field, and
        // gatherIntervalInputs later matches against that value.
        if (fm.isIntervalMapping()) {
          //We need to drill down one more level
          Set<String> unitNames = new HashSet<String>();
          unitNames.addAll(BoreholeUtilities.getUniqueValuesByAttribute(boreholeFieldMapping.getResultField(), boreholeData));
          String selectedLayer = (String)JOptionPane.showInputDialog(this,
                  "Select Unit", "Select Unit", JOptionPane.QUESTION_MESSAGE,
                  null, unitNames.toArray(), null);
          layerName = selectedLayer;
        }
	  } else {
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                "There is no borehole data in the session", "No Data", JOptionPane.ERROR_MESSAGE);
		return;
	  } 
	}
	// Both branches that reach this point end by showing the chosen layer name in the name field.
	nameField.setText(layerName);
  }

  private JPanel buildAlgorithmPanel() {
    JPanel p = new JPanel();
    p.setBorder( new TitledBorder( "Algo Settings" ) );
    p.setLayout( new BorderLayout() );
    JPanel algoPanel = new JPanel();
    // Only IDW gets input fields, with defaults of 5 points and power 2; any other algorithm gets
    // an empty panel.
    if ( getAlgorithm() == InterpolationType.IDW ) {
      maxPointsField = new JTextField( "5" );
      powerField = new JTextField( "2" );
      algoPanel = buildIDWPanel( maxPointsField, powerField );
    }
    p.add( algoPanel );
    return p;
  }

  /** Lays out the IDW fields, "Num. Points" and "Power [optional]"; the caller makes and reads them. */
  static JPanel buildIDWPanel( JTextField maxPointsField, JTextField powerField ) {
    JPanel p = new JPanel();
    p.setLayout(new GridLayout(2,2));
    p.add( new JLabel( "Num. Points" ) );
    maxPointsField.setToolTipText( "Enter the number of points to use for the search radius" );
    p.add( maxPointsField );
    p.add( new JLabel( "Power [optional]" ) );
    p.add( powerField );
    return p;
  }
  
  private void interpolate() {
    String name = nameField.getText();
    // Commas in the name are replaced with underscores, so "Sand,Gravel" becomes "Sand_Gravel".
    name = name.replaceAll(",","_");
    Grid2DDataObject clipLayer = null;
    Object clipObject = clipCombo.getSelectedItem();
    // The combo's sentinel string fails this instanceof check, which leaves clipLayer null when no
    // grid is chosen.
    if (clipObject instanceof Grid2DDataObject) {
      clipLayer = (Grid2DDataObject)clipObject;
    }
    Grid2DDataObject filterLayer = null;
    Object filterObject = filterCombo.getSelectedItem();
    if (filterObject instanceof Grid2DDataObject) {
      filterLayer = (Grid2DDataObject) filterObject;
    }
    List<Vertex3d> input = gatherInputs();
    PointCloud cloud = PointCloud.newInstance(input, false);
    if (filterLayer != null) {
      // The filter grid is applied once to the full cloud, before it is split by time, so every
      // subset inherits the filtering.
      cloud.filterByGrid(filterLayer, false);
    }
    List<PointCloud> cloudlets = new ArrayList<PointCloud>();
    if (model.isTimeBased()) {
      //Create cloudlets representing just those
      //readings that were taken within the timesteps
      //according to the dates and times set in the TimeKeeper
      TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
      // The TimeKeeper is rewound and stepped forward, producing one subset per step. Each subset
      // starts as a copy of all points and is filtered to [timestamp, timestamp + interval). For
      // example, a start of 0 with a one-hour interval gives the window 0 to 3600000 ms.
      tk.toStart();
      while (tk.getTimestamp() < tk.getEnd()) {
        PointCloud subCloud = PointCloud.newInstance(cloud.getPoints(), false);
        long from = tk.getTimestamp();
        long to = tk.getTimestamp() + tk.getIntervalDurationMillis();
        subCloud.filterByTimestamp(from, to);
        subCloud.setTimeInterval(TimeInterval.newInstance(from, to));
        cloudlets.add(subCloud);
        tk.next();
      }
    } else {
      //Model isn't time-based so
      //just add the whole cloud
      cloudlets.add(cloud);
    }

    int cloudi = 0;
    for (PointCloud cloudlet : cloudlets) {
      // Empty subsets are skipped before the counter advances, so suffixes stay consecutive over
      // the subsets that have points.
      if (cloudlet.getNumPoints() < 1) {
        continue;
      }
      cloudi++;

      String subName = name;
      // A suffix is added only when there is more than one subset, giving names such as name_1 and
      // name_2.
      if (cloudlets.size() > 1) {
        subName = name + "_" + cloudi;
      }

      cloudlet.average();

      AuxiliaryAttributes algorithmAttributes = new AuxiliaryAttributes();
      // For IDW, the algorithm label and the trimmed MAX-POINTS and POWER texts are collected here
      // and copied onto the layer below.
      if (algorithm == InterpolationType.IDW) {
        AuxiliaryAttribute algoAttr = new AuxiliaryAttribute("ALGORITHM",
                InterpolationType.IDW.getLabel());
        algorithmAttributes.setAuxiliaryAttribute(algoAttr);
        AuxiliaryAttribute maxPointsAttribute =
          new AuxiliaryAttribute("MAX-POINTS",
                                 maxPointsField.getText().trim());
        AuxiliaryAttribute powerAttribute =
          new AuxiliaryAttribute("POWER",
                                 powerField.getText().trim());
        algorithmAttributes.setAuxiliaryAttribute(maxPointsAttribute);
        algorithmAttributes.setAuxiliaryAttribute(powerAttribute);
      }
      // LIGHT_GRAY is treated as "no colour for this rock name", and blue is used instead.
      Color layerColour = SessionWorkspace.getRockColour(name);
      if (layerColour.equals(Color.LIGHT_GRAY)) {
        layerColour = Color.BLUE;
      }      
      ModelLayer modelLayer = null;
      
      //TODO - reimplement!

      modelLayer.setTimeInterval(cloudlet.getTimeInterval());
      AuxiliaryAttributes layerAttributes = modelLayer.getAuxiliaryAttributes();
      // The input type defaults to boreholes and switches to cross sections when fromSections is
      // set.
      InputSourceType inSrc = InputSourceType.BOREHOLES;
      if (fromSections) {
        inSrc = InputSourceType.CROSS_SECTIONS;
      }
      modelLayer.getAuxiliaryAttributes().setAuxiliaryAttribute("INPUT_TYPE", inSrc.getLabel());
      layerAttributes.setAuxiliaryAttribute("LAYER_CRITERION", layerName);
      if (!fromSections) {
        // Folder codes map to labels: 2 is INSITU, 3 is SAMPLE, and everything else is LOG.
        int folder = boreholeFieldMapping.getFolder();
        String folderName = "LOG";
        if (folder == 2) {
          folderName = "INSITU";
        } else if (folder == 3) {
          folderName = "SAMPLE";
        }
        layerAttributes.setAuxiliaryAttribute("HOG_FOLDER", folderName);
        layerAttributes.setAuxiliaryAttribute("HOG_FIELD", boreholeFieldMapping.getResultField());
        // A test class (HOG_GROUP) is recorded only for non-log folders, since interval logs are
        // not grouped by test.
        if (folder != 0) {
          layerAttributes.setAuxiliaryAttribute("HOG_GROUP", boreholeFieldMapping.getTestClass());
        }
      }
      // Each algorithm attribute is copied onto the layer's attributes, overwriting any existing
      // key with the same name.
      for (AuxiliaryAttribute aa : algorithmAttributes.getAuxiliaryAttributes().values()) {
        layerAttributes.setAuxiliaryAttribute(aa);
      }
      
      // The clip and filter grids are recorded by name only.
      if (clipLayer != null) {
        String name2 = clipLayer.getName();
        AuxiliaryAttribute clipAttr = new AuxiliaryAttribute("CLIP", name2);
        layerAttributes.setAuxiliaryAttribute(clipAttr);
      }

      if (filterLayer != null) {
        String name2 = filterLayer.getName();
        AuxiliaryAttribute filterAttr = new AuxiliaryAttribute("FILTER", name2);
        layerAttributes.setAuxiliaryAttribute(filterAttr);
      }

      computedLayers.add(modelLayer);
    }
  }

  /**
   * Gets the name of the layer generated by this dialog
   * 
   * @return layerName
   */
  public String getLayerName() {
    // Returns null until inputPrompt or apply has set a name.
    return layerName;
  }

}
