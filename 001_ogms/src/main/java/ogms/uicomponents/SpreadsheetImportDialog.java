/*
 * Runs a modal dialog that imports spreadsheet rows into a borehole dataset. Choosing a file
 * creates the importer, asks whether the first row is a header, and builds one role selector per
 * header column. Apply first runs validateFields, which checks for at most one ID column or else
 * fixes manualID. It then runs process, which groups rows by borehole through keyRowsByID and
 * writes coordinates, attributes, geology intervals and in-situ test markers into the dataset. The
 * importer, fieldMap, manualID, fileName and fileHasHeader fields carry state from one step to the
 * next, so the steps must run in that order.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.io.DataRow;
import uk.ac.draviren.squirrel.api.io.ImportFieldType;
import uk.ac.draviren.squirrel.api.io.SpreadsheetImporter;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Dialog to allow import of tabular data into a <code>BoreholeDataset</code>
 * 
 *
 */
public class SpreadsheetImportDialog extends GenericDialog{
/**
 * Stays null until a file is chosen, and apply returns early while it is null.
 */
private SpreadsheetImporter importer = null;
	
	private Map<String, FieldSelectionPanel> fieldMap = new HashMap<String, FieldSelectionPanel>();
	private JPanel fieldPanel;
	
	/**
	 * Labels offered in every column's FieldSelectionPanel; the choice is read back later as an
	 * ImportFieldType through getTypeSelection.
	 */
	private String[] options =
			{"IGNORE","ID Field", "X", "Y", "Ground Level", "From Depth","To Depth", "Borehole Attribute", "Geology Log Attribute", "In-Situ Test Attribute", "Lab Test Attribute"};
	
	private BoreholeDataset bds;
	
	/**
	 * Set by validateFields only when no column is mapped as ID; while it is non-null, keyRowsByID
	 * files every row under this one ID.
	 */
	private String manualID = null;
	
	/**
	 * Besides naming the source, its last path component becomes the code and type of the in-situ
	 * measurement folder.
	 */
	private String fileName = "";
	
	/**
	 * Decides whether keyRowsByID starts reading at row 2 or row 1.
	 */
	private boolean fileHasHeader = true;
	
	/**
	 * Because the dialog is modal, setVisible(true) blocks until apply or cancel hides it, so
	 * newInstance returns only after the dialog has closed.
	 */
	private SpreadsheetImportDialog(BoreholeDataset bds){
		super(SessionWorkspace.getMainWindow(), "Import");
		this.bds = bds;
		setModal(true);
		buildUI();
		setSize(400,400);
		setVisible(true);
	}
	
	public static SpreadsheetImportDialog newInstance(BoreholeDataset bds){
		return new SpreadsheetImportDialog(bds);
	}

	
	private void buildUI(){
		setLayout(new BorderLayout());
		JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton chooseButton = new JButton("Choose");
		chooseButton.setToolTipText("Choose a file to import from");
		chooseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Import Borehole Data");
				
				//set the current directory to be the one saved to the session
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
				if(returnVal == JFileChooser.APPROVE_OPTION){
					// Reset before the prompt so a fresh file never inherits the previous file's
					// header answer.
					fileHasHeader = false;
					fileName = chooser.getSelectedFile().getPath();
					SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
					//create importer
					importer = SpreadsheetImporter.newInstance(fileName, "?");
					//display first line - check for header
					String s = importer.getFirstRow().toString();
					// Keeps the confirm dialog narrow: a 300-character first row is shown as its
					// first 195 characters plus five dots, 200 characters in all.
					if(s.length() > 200){
						s = s.substring(0,195) + ".....";
					}
					int input = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), new JLabel(s),
							"Is the first line in the file a header?",JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);
					if(input == JOptionPane.YES_OPTION){
						fileHasHeader = true;
					}
					else{
						fileHasHeader = false;
					}
						
					// Replaces all column mappings, so selections made for an earlier file are
					// discarded.
					rebuildFieldPanel();
					
				}
				
			}
		});
		filePanel.add(chooseButton);
		
		fieldPanel = new JPanel(new BorderLayout());
		// Placeholder shown until a file is chosen; rebuildFieldPanel removes it.
		fieldPanel.add(new JLabel("Select a file"),BorderLayout.CENTER);
		
		add(filePanel, BorderLayout.NORTH);
		add(fieldPanel, BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
	}
	
	
	
	private JPanel buildButtonPanel(){
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		p.add(apply);
		p.add(cancel);
		
		return p;
	}
	
	
	
	/**
	 * Hides the dialog without touching the dataset; with the dialog modal, control then returns
	 * to the caller of newInstance.
	 */
	private void cancel(){
		setVisible(false);
	}
	
	
	private void rebuildFieldPanel(){
		fieldPanel.removeAll();
		fieldMap = new HashMap<String, FieldSelectionPanel>();
		// Creates one FieldSelectionPanel per header field, all set to the same option list.
		JPanel p = new JPanel(new GridLayout(importer.getHeaderFields().getValues().size(),1));
		// Stacks the selectors vertically at their preferred heights, replacing the grid layout
		// given to the constructor.
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		for(String s : importer.getHeaderFields().getValues()){
			FieldSelectionPanel fsp = FieldSelectionPanel.newInstance(s, options);
			p.add(fsp);
			p.add(Box.createRigidArea(new Dimension(1,5)));
			// Keyed by header text, which is how validateFields, process and keyRowsByID find each
			// column's chosen role.
			fieldMap.put(s, fsp);
		}
		fieldPanel.add(new JScrollPane(p), BorderLayout.CENTER);
		// Needed after removeAll and add on a visible container; without it the new selectors
		// would not be laid out or shown.
		fieldPanel.validate();
		fieldPanel.repaint();
	}
	
	
	private void apply() {
		if(importer == null) return;
		// validateFields must run before process because it may set manualID, which keyRowsByID
		// reads; if it fails, the dialog stays open.
		if(!validateFields()) return;
		process();
		setVisible(false);
	}

	/**
	 * Processes the data and inserts into the <code>BoreholeDataset</code> model
	 */
	private void process() {
		
		Map<String,List<DataRow>> rowsByID = keyRowsByID();
		
		for (String id: rowsByID.keySet()) {
			
			// Matches existing boreholes by their LOCA_ID attribute; an unknown ID creates a
			// borehole tagged with that ID.
			Borehole bh = bds.getBoreholeByField("LOCA_ID", id);
			if(bh == null) {
				bh = new Borehole();
				bh.getAuxiliaryAttributes().setAuxiliaryAttribute("LOCA_ID", id);
				bds.add(bh);
			}
			
			//Process the data rows
			IntervalBasedBoreholeLog geologyLog = null;
			// Per-borehole containers, created only when the first non-blank value arrives, so a
			// borehole without geology or in-situ data gets no empty log or folder.
			DownholeInSituMeasurement curveFolder = null;
			
			//create placeholder for index of each column of interest
			int id_INDEX = -1;
			int x_INDEX = -1;
			int y_INDEX = -1;
			int gl_INDEX = -1;
			List<Integer> bhAttr_INDEX = new ArrayList<Integer>();
			int from_INDEX = -1;
			int to_INDEX = -1;
			List<Integer> geol_INDEX = new ArrayList<Integer>();
			List<Integer> inSitu_INDEX = new ArrayList<Integer>();
			List<Integer> lab_INDEX = new ArrayList<Integer>();
			int columnIndex = 0;
			
			/*
			 * Build the import column index, by iterating through
			 * header fields, and finding the corresponding file column
			 */
			for (String columnName : importer.getHeaderFields().getValues()) {
				
				FieldSelectionPanel fsp = fieldMap.get(columnName);
				if(fsp.getTypeSelection() == ImportFieldType.X_FIELD) {
					x_INDEX = columnIndex;
				}
				// Single-valued roles keep the last column mapped to them (two columns marked X
				// leave x_INDEX at the second), while attribute roles collect every mapped column.
				switch(fsp.getTypeSelection()) {
				case ID_FIELD:
					id_INDEX = columnIndex;
					break;
				case X_FIELD:
					x_INDEX = columnIndex;
					break;
				case Y_FIELD:
					y_INDEX = columnIndex;
					break;
				case GL_FIELD:
					gl_INDEX = columnIndex;
					break;
				case FROM_FIELD:
					from_INDEX = columnIndex;
					break;
				case TO_FIELD:
					to_INDEX = columnIndex;
					break;
				case BH_FIELD:
					bhAttr_INDEX.add(columnIndex);
					break;
				case LOG_FIELD:
					geol_INDEX.add(columnIndex);
					break;
				case INSITU_FIELD:
					inSitu_INDEX.add(columnIndex);
					break;	
				case LAB_FIELD:
					lab_INDEX.add(columnIndex);
					break;	
				default:
					break;
				}
				// The position in the header list is used as the value index in each DataRow, so
				// header order must match row value order.
				columnIndex++;
			}
		
			/*
			 * Process the data
			 */
			double prevDepth = 0.0;
			for (DataRow r : rowsByID.get(id)) {

				//Get depths (if applicable)
				double fromDepth = Double.NaN;
				double toDepth = Double.NaN;
				// A blank cell leaves the depth as NaN; a non-blank, non-numeric value makes
				// Double.valueOf throw NumberFormatException.
				if(from_INDEX != -1) {
					String val = r.getValue(from_INDEX);
					if(val.trim().length() > 0) {
						fromDepth = Double.valueOf(checkLocale(val));
						
					}
				}
				if(to_INDEX != -1) {
					String val = r.getValue(to_INDEX);
					if(val.trim().length() > 0) {
						toDepth = Double.valueOf(checkLocale(val));
					}
				}

				//Set X and Y coordinates of the Borehole
				if(x_INDEX != -1) {
					String val = r.getValue(x_INDEX);
					if(val.trim().length() > 0) {
						double d = Double.valueOf(checkLocale(val));
						bh.setX(d);
					}
				}
				if(y_INDEX != -1) {
					String val = r.getValue(y_INDEX);
					if(val.trim().length() > 0) {
						double d = Double.valueOf(checkLocale(val));
						bh.setY(d);
					}
				}
				//Set ground level as the Z coordinate
				if(gl_INDEX != -1) {
					String val = r.getValue(gl_INDEX);
					if(val.trim().length() > 0) {
						double d = Double.valueOf(checkLocale(val));
						bh.setZ(d);
					}
				}
				
				//Process all borehole attributes
				for(Integer i : bhAttr_INDEX) {
					String s = importer.getHeaderFields().getValue(i); //name
					String val = r.getValue(i); //value
					if(val.trim().length() > 0) {
						bh.getAuxiliaryAttributes().setAuxiliaryAttribute(s, val);
					}
				}
				
				//check for depths
				if(!Double.isNaN(toDepth)) {
					
					//process geology fields
					//Treat each row (with depths) as an interval (if geology)
					double top = prevDepth;
					if(!Double.isNaN(fromDepth)) {
						top = fromDepth;
					}
					BoreholeInterval bi = null;
					for(int i : geol_INDEX) {
						String s = importer.getHeaderFields().getValue(i); //name
						String val = r.getValue(i); //value
						if(val.trim().length() > 0) {
							if(geologyLog == null) {
								geologyLog = new IntervalBasedBoreholeLog();
								geologyLog.setLabel("1");
								bh.addLog(geologyLog);
							}
							if(bi == null) {
								bi = new BoreholeInterval();
								bi.setTop(top);
								bi.setBase(toDepth);
								geologyLog.addMarker(bi);
							}
							bi.getAuxiliaryAttributes().setAuxiliaryAttribute(s, val);
						}
					}
				}
				
				//process in-situ attributes
				if(!Double.isNaN(toDepth)) {
					// One marker, reading and result per row. With a from depth the marker is an
					// interval from that depth to the to depth; without one it is a pick at the to
					// depth. Each non-blank in-situ column adds one attribute to that result.
					BoreholeMarker marker = null;
					TestResult results = null;
					for(int i : inSitu_INDEX) {
						String s = importer.getHeaderFields().getValue(i); //name
						String val = r.getValue(i); //value
						if(val.trim().length() > 0) {
							//create measurement folder
							if(curveFolder == null) {
								// Drops the directory, so a path ending in site.csv gives the code
								// site.csv.
								String testClassName = new File(fileName).getName();
								curveFolder = new DownholeGeotechnicalMeasurement();
								curveFolder.setMeasurementCode(testClassName);
								curveFolder.setMeasurementType(testClassName);
								bh.addInSituMeasurement(curveFolder);
							}
							//create marker
							if(marker == null) {
								if (!Double.isNaN(fromDepth)){
									marker = new BoreholeInterval();
									((BoreholeInterval)marker).setTop(fromDepth);
									((BoreholeInterval)marker).setBase(toDepth);
								}else{
									marker = new BoreholePick();
									marker.setDepth(toDepth);
								}
								
								marker.setInSituTestExplicit(true);
								curveFolder.addMarker(marker);
								// The collection is attached first and then read back from the
								// marker, and the test reading and result are hung from that
								// instance.
								marker.setTestReadings(new InSituMarkerReadingCollection());
								InSituMarkerReadingCollection ismrc = (InSituMarkerReadingCollection) marker.getTestReadings();
								//create test reading
								TestReading reading = new TestReading();
								ismrc.setTestReading(reading);
								//create test result
								results = new TestResult();
								//add to test
								reading.addTestResult(results);
							}
							
							//add attribute
							AuxiliaryAttribute aa = new AuxiliaryAttribute(s,val);
							results.addResultAttribute(aa);
						}
					}	
				}
				
				//Ignore lab test!
				
				
				//Set the prev depth (if numeric)
				if(!Double.isNaN(toDepth)) {
					// Only numeric to depths move the running top, so rows without one do not
					// reset interval continuity.
					prevDepth = toDepth;
				}
			}
		}
	}
	
	/**
	 * Replace comma with dot if comma detected (locale issue with no 
	 * decimal point being detected)
	 * @param val
	 * @return
	 */
	private String checkLocale(String val){
		// replaceAll treats the comma as a literal pattern, so "12,5" becomes "12.5" before
		// parsing.
		if(val.indexOf(",") > -1){
			return val.replaceAll(",", ".");
		}
		return val;
	}

	/**
	 * Returns false, with a message, when two columns are marked ID. With no ID column it picks
	 * manualID: the sole borehole's LOCA_ID, a choice from the existing LOCA_IDs, or a typed name.
	 */
	private boolean validateFields() {
		
		//check that only a single field has been select as an 
		// ID field
		boolean idFieldSet = false;
		for(String s : importer.getHeaderFields().getValues()) {
			FieldSelectionPanel fsp = fieldMap.get(s);
			if(fsp != null){
				ImportFieldType type = fsp.getTypeSelection();
				System.out.println("Field " + s + " is mapped as " + type.getLabel());
				if(type == ImportFieldType.ID_FIELD) {
					if (!idFieldSet) {
						System.out.println("Setting the ID field as " + type.getLabel());
						idFieldSet = true;
					} else {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Only one field can be selected as an ID Field",
								"Duplicate ID Field", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		}
		
		if(!idFieldSet) {
			//check that there are some boreholes to add data to
			if(bds.getBoreholeCount() == 1) {
				//only one BH, so use this
				Borehole bh = bds.getBoreholes().get(0);
				AuxiliaryAttribute loca = bh.getAuxiliaryAttributes().getAuxiliaryAttribute("LOCA_ID");
				if(loca != null) {
					manualID = loca.getValue();
					return true;
				}
			} else if(bds.hasBoreholes()) {
				//More than one BH - so prompt user to select which one
				List<String> availableLoca = new ArrayList<String>();
				for(Borehole bh : bds.getBoreholes()) {
					AuxiliaryAttribute loca = bh.getAuxiliaryAttributes().getAuxiliaryAttribute("LOCA_ID");
					if(loca != null) {
						availableLoca.add(loca.getValue());
					}
				}
				if(availableLoca.size() > 0){
					// The chosen LOCA_ID becomes manualID, so every row is filed under that
					// existing borehole.
					String selectedLoca = (String) JOptionPane.showInputDialog(this, "Select borehole to add data to", "ID Not Specified",
								JOptionPane.QUESTION_MESSAGE, null, availableLoca.toArray(), null);
					manualID = selectedLoca;
					return true;
				}else{
					//prompt for an id
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "ID Field Missing", 
							"Enter a name/ID for the borehole", JOptionPane.QUESTION_MESSAGE);
					// Blank or cancelled input fails validation; otherwise the trimmed name
					// becomes the ID of a borehole that process will create.
					if(s != null && s.trim().length() > 0) {
						manualID = s.trim();
						return true;
					} else {
						return false;
					}
				}
			} else {
				//no boreholes, so create a new one
				//prompt for an id
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "ID Field Missing", 
						"Enter a name/ID for the borehole", JOptionPane.QUESTION_MESSAGE);
				if(s != null && s.trim().length() > 0) {
					manualID = s.trim();
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
		
		return true;
	}

	/**
	 * Rows are fetched by a 1-based index up to getData().size(). An 11-row file with a header
	 * reads rows 2 to 11. Each ID's list keeps file order, but the HashMap leaves the order in
	 * which boreholes are processed unspecified.
	 */
	private Map<String,List<DataRow>> keyRowsByID() {
		Map<String, List<DataRow>> rowsByID = new HashMap<String, List<DataRow>>();
		//skip the first line when it is a header
		for (int i = fileHasHeader ? 2 : 1; i <= importer.getData().size(); i++) {
			DataRow row = importer.getRow(i);
			//if no ID field in spread sheet, then all rows go to the manually selected ID
			if (manualID == null) {
			// Tracks the column position alongside the header loop so the ID value is read from
			// the matching cell.
			int j = 0;
				for (String s : importer.getHeaderFields().getValues()) {
					String dataValue = row.getValue(j);
					FieldSelectionPanel fsp = fieldMap.get(s);
					if(fsp != null) {
						ImportFieldType type = fsp.getTypeSelection();
						// A row is filed under the value in its ID column; validateFields allows
						// at most one such column, so each row lands in one list.
						if (type == ImportFieldType.ID_FIELD) {
							List<DataRow> existingRows = rowsByID.get(dataValue);
							if (existingRows == null) {
								existingRows = new ArrayList<DataRow>();
								rowsByID.put(dataValue, existingRows);
							}
							existingRows.add(row);
							System.out.println(existingRows.size() + " rows for ID " + dataValue);
						}
					}
					j++;
				}
			} else {
				System.out.println("PLacing rows by manual id " + manualID);
				List<DataRow> existingRows = rowsByID.get(manualID);
				if (existingRows == null) {
					existingRows = new ArrayList<DataRow>();
					rowsByID.put(manualID, existingRows);
				}
				existingRows.add(row);
			}
		}
		return rowsByID;
	}
}
