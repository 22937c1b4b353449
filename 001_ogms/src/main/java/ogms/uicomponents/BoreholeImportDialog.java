/*
 * Runs a modal dialog that loads up to three CSV tables (collar, geology and survey), lets the
 * user map their columns, and turns them into one borehole dataset added to the session. Each
 * tab's Choose File button calls chooseFile, which picks a file, imports it with an auto-detected
 * delimiter, and stores the table and its FieldMappingPanel in the fields matching the type code.
 * OK calls apply, which requires a collar mapping and checks that every loaded table has its
 * mandatory fields mapped. It then applies the mappings, builds boreholes from the collar table,
 * and attaches geology intervals and survey data to them. Because the constructor shows a modal
 * dialog, newInstance does not return until the dialog is hidden.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.tabular.FieldMappingPanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class BoreholeImportDialog extends GenericDialog {
    
    /**
     * Type codes passed to chooseFile to select which table and mapping-panel fields a loaded file
     * fills.
     */
    private static final int TYPE_COLLAR = 1;
    private static final int TYPE_GEOLOGY = 2;
    private static final int TYPE_SURVEY = 3;
    
    private JPanel collarPanel;
    private JPanel geologyPanel;
    private JPanel surveyPanel;
    
    /**
     * Each mapping panel stays null until its file is loaded; apply treats null as meaning that
     * table was not supplied.
     */
    private FieldMappingPanel collarMappingPanel = null;
    private FieldMappingPanel geologyMappingPanel = null;
    private FieldMappingPanel surveyMappingPanel = null;
    
    /**
     * Each table is assigned in chooseFile just before its mapping panel, and apply reads a table
     * only when its panel is non-null.
     */
    private Table collarTable = null;
    private Table geologyTable = null;
    private Table surveyTable = null;
    
    public static BoreholeImportDialog newInstance() {
	return new BoreholeImportDialog();
    }
    
    /**
     * The layout and UI are built before setVisible, because showing a modal dialog blocks this
     * constructor until the dialog is hidden.
     */
    private BoreholeImportDialog() {
	setSize(750, 500);
	setIconImage(ResourceLoader
		.getInstance()
		.getImage("boreholes.gif"));
	setTitle("Import Borehole Data");
	setLayout(new BorderLayout());
	setModal(true);
	buildUI();
	setVisible(true);
    }
    
    private void buildUI() {
	    JTabbedPane mainTabs = new JTabbedPane();
	    collarPanel = buildCollarPanel();
	    geologyPanel = buildGeologyPanel();
	    surveyPanel = buildSurveyPanel();
	    mainTabs.add("Collar", collarPanel);
	    mainTabs.add("Geology", geologyPanel);
	    mainTabs.add("Survey", surveyPanel);
	    this.add(mainTabs, BorderLayout.CENTER);
	    
	    add(buildButtonPanel(), BorderLayout.SOUTH);
    }
    
    private JPanel buildCollarPanel() {
	final JPanel p = new JPanel(new BorderLayout());
	final JToolBar buttons = new JToolBar();
	p.add(buttons, BorderLayout.NORTH);
	final JButton load = new JButton("Choose File");
	load.setToolTipText("Choose collar file");
	load.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
		    try {
			chooseFile("Choose Collar File", p, TableQueryUtilities.getMandatoryFieldsForCollar(), TYPE_COLLAR);
			// validate and repaint are needed because chooseFile adds a new tabbed pane to a panel
			// that is already on screen.
			p.validate();
			p.repaint();
		    } catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(
				BoreholeImportDialog.this, 
				"The collar file could not be imported: " + e1.getMessage(), 
				"Import Failed", 
				JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });
	buttons.add(load);
	return p;
    }
    
    private JPanel buildGeologyPanel() {
	final JPanel p = new JPanel(new BorderLayout());
	final JToolBar buttons = new JToolBar();
	p.add(buttons, BorderLayout.NORTH);
	final JButton load = new JButton("Choose File");
	load.setToolTipText("Choose geology file");
	load.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
		    try {
			chooseFile("Choose Geology File", p, TableQueryUtilities.getMandatoryFieldsForGeology(), TYPE_GEOLOGY);
			p.validate();
			p.repaint();
		    } catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(
				BoreholeImportDialog.this, 
				"The geology file could not be imported: " + e1.getMessage(), 
				"Import Failed", 
				JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });
	buttons.add(load);
	return p;
    }
    
    private JPanel buildSurveyPanel() {
	
	final JPanel p = new JPanel(new BorderLayout());
	final JToolBar buttons = new JToolBar();
	p.add(buttons, BorderLayout.NORTH);
	final JButton load = new JButton("Choose File");
	load.setToolTipText("Choose survey file");
	load.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
		    try {
			chooseFile("Choose Survey File", p, TableQueryUtilities.getMandatoryFieldsForSurvey(), TYPE_SURVEY);
			p.validate();
			p.repaint();
		    } catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(
				BoreholeImportDialog.this, 
				"The survey file could not be imported: " + e1.getMessage(), 
				"Import Failed", 
				JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });
	buttons.add(load);
	return p;
    }
    
    /**
     * Does nothing if the chooser is cancelled. Otherwise the new table replaces any earlier one
     * of the same type, and a fresh set of tabs is added to p at CENTER, where BorderLayout shows
     * only the latest component.
     */
    private void chooseFile(String title, JPanel p, Set<String> mandatoryFields, int type) throws Exception {
	String inputFile = chooseCSV(title);
	if (inputFile != null) {
	    String delimiter = ",";
		// The delimiter is detected from the file itself before the importer reads it.
		delimiter = TableImporter.autoDetectDelimiter(inputFile);
	    
	    final Table table = TableImporter.importTable(inputFile, delimiter, true, true);
	    
	    if (type == TYPE_COLLAR) {
		collarTable = table;
	    } else if (type == TYPE_GEOLOGY) {
		geologyTable = table;
	    } else if (type == TYPE_SURVEY) {
		surveyTable = table;
	    }	    
	    
	    // The mandatory field set decides which columns must be mapped before apply accepts this
	    // table.
	    FieldMappingPanel mappingPanel = FieldMappingPanel.newInstance(table, mandatoryFields);
	    if (type == TYPE_COLLAR) {
		collarMappingPanel = mappingPanel;
	    } else if (type == TYPE_GEOLOGY) {
		geologyMappingPanel = mappingPanel;
	    } else if (type == TYPE_SURVEY) {
		surveyMappingPanel = mappingPanel;
	    }
	    mappingPanel.setBackground(Color.WHITE);
	    final JTabbedPane tabs = new JTabbedPane();
	    tabs.setBackground(Color.WHITE);
	    tabs.add("Mappings", new JScrollPane(mappingPanel));
	    // The data tab title carries the row count, so a 120-row file gives the title Data [120
	    // rows].
	    tabs.add(
		    new StringBuilder("Data [")
		    	.append(table.getRowCount())
		    	.append(" rows]")
		    	.toString(), 
		    new TableViewPanel(table));
	    p.add(tabs, BorderLayout.CENTER);	    
	    
	}
	
    }
    
    private Component buildButtonPanel() {
	
	JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
	JButton okButton = new JButton("OK");
	okButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		ok();
	    }});
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		cancel();
	    }});
	p.add(okButton);
	p.add(cancelButton);
	
	return p;
    }
    
    private void cancel() {
	setVisible(false);
    }
    
    private void ok() {
	apply();
    }
    
    /**
     * Returns the chosen path, or null when the user cancels, which chooseFile treats as no
     * change. The chooser opens in the session's current directory and records the directory it
     * ends in, so the next import starts there.
     */
    private String chooseCSV(String label) {

	final JFileChooser chooser = new JFileChooser();
	chooser.setDialogTitle(new StringBuilder("Import CSV: ").append(label).toString());
	final FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV Table (*.csv)", "csv");
	chooser.setFileFilter(filter);
	
	// set current directory for the chooser
	chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

	// process the return value
	final int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    final String filePath = chooser.getSelectedFile().getPath();
	    if (filePath != null) {
		SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		return filePath;
	    }
	}
	return null;
    }
    
    /**
     * Collar data is required because the boreholes are created from it; geology and survey rows
     * are attached to those boreholes afterwards, so the order of steps below matters.
     */
    private void apply() {
	
	// Can only import a dataset across all three tables if a collar table has been loaded
	if (collarMappingPanel == null) {
	    return;
	}
	
	// Collar table checks...
	if (collarMappingPanel != null && !collarMappingPanel.mandatoryFieldsAllMapped()) {
	    JOptionPane.showMessageDialog(
		    this, 
		    "At least one mandatory collar data field is not mapped", 
		    "Mandatory Fields Not Mapped", 
		    JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Check the geology panel only if it has been created
	if (geologyMappingPanel != null && !geologyMappingPanel.mandatoryFieldsAllMapped()) {
	    JOptionPane.showMessageDialog(
		    this, 
		    "At least one mandatory geology data field is not mapped", 
		    "Mandatory Fields Not Mapped", 
		    JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Check the survey panel only if it has been created
	if (surveyMappingPanel != null && !surveyMappingPanel.mandatoryFieldsAllMapped()) {
	    JOptionPane.showMessageDialog(
		    this, 
		    "At least one mandatory survey data field is not mapped", 
		    "Mandatory Fields Not Mapped", 
		    JOptionPane.ERROR_MESSAGE);
	    return;
	}
	
	// If we got here, everything checks out
	TableQueryUtilities.applyTableMappings(collarMappingPanel.getFieldMappings(), collarMappingPanel.getUnitMappings(), collarMappingPanel.getTypeMappings(), collarTable);
	// process the collar data
	List<Borehole> locations = new ArrayList<Borehole>();
	locations.addAll(TableImporter.processCollarToBoreholes(collarTable));
	
	// Create the new dataset
	
	final BoreholeDataset bds = new BoreholeDataset();
	bds.setName("Import");
	// A null reply from a cancelled prompt, or a blank reply, keeps the default name Import;
	// otherwise the trimmed text is used, so "  Site A " becomes "Site A".
	String datasetName = JOptionPane.showInputDialog(this, "Dataset name", "Name", JOptionPane.QUESTION_MESSAGE);
	if (datasetName != null && datasetName.trim().length() > 0) {
	    bds.setName(datasetName.trim());
	}
	bds.addAll(locations);
	
	if (geologyMappingPanel != null) {
	    TableQueryUtilities.applyTableMappings(geologyMappingPanel.getFieldMappings(), geologyMappingPanel.getUnitMappings(), geologyMappingPanel.getTypeMappings(), geologyTable);
	    // Geology and survey rows are processed against bds, which already holds the boreholes
	    // built from the collar rows.
	    TableImporter.processGeologyIntervalsToBoreholes(geologyTable, bds, false);
	}
	
	if (surveyMappingPanel != null) {
	    TableQueryUtilities.applyTableMappings(surveyMappingPanel.getFieldMappings(), surveyMappingPanel.getUnitMappings(), surveyMappingPanel.getTypeMappings(), surveyTable);
	    TableImporter.processSurveyToBoreholes(surveyTable, bds);
	}
	
	// The dataset reaches the session only after all supplied tables are processed; any failed
	// mandatory-field check returns before this point.
	SessionWorkspace.addBoreholeDataset(bds);
	// ...and finally hide this window
	setVisible(false);
    }
}
