package ogms.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;

/**
 * This class handles bulk tagging actions for the CSM model component lists.
 * 
 * Note this currently uses a set of hard-coded lists for each model component type, it assumes the new names are to be
 * tagged to the current phase. If the csm_components excel data entry template is changed, then update this class accordingly.
 * 
 */
public class CSMComponentsLoader {

	/**
	 * The exporter reads this sheet name and the stub through the public getters.
	 */
	private static final String CSM_SHEET = ">>> CSM Components <<<";
	private static final String CSM_TEMPLATE_STUB = "CSM Components";
	
	private static ArrayList<String> sources = new ArrayList<String>();
	private static ArrayList<String> contaminants = new ArrayList<String>();
	private static ArrayList<String> pathways = new ArrayList<String>();
	private static ArrayList<String> receptors = new ArrayList<String>();
	

	/**
	 * Clears any existing data from component lists, process the chosen file (reading in all relevant data
	 * from expected columns), then removes any components currently tagged to selected phase and
	 * adds the new components to the phase.
	 * 
	 * @param phase
	 * @param file
	 * @return false if the file could not be read, leaving the phase as it was
	 */
	
	public static boolean loadComponents(Phase phase, File file) {
		// Static lists are shared across calls and must be emptied so that only this file's names
		// are added.
		clearComponentLists();
		// Existing components are removed only after the file is read. An unreadable or invalid
		// file therefore leaves the phase's components in place.
		if (!processWorkbook(file)) {
			return false;
		}
		CSMManager.getSite().removeAllModelComponentsByPhase(phase);
		addComponentsToPhase(phase);
		return true;
	}


	/**
	 * Clear down component lists, called at start of every tagging action so that we only get the list contents based on
	 * current data entry sheet.
	 */
	private static void clearComponentLists() {
		if (!sources.isEmpty()) {
			sources.clear();
		}
		if (!contaminants.isEmpty()) {
			contaminants.clear();
		}
		if (!pathways.isEmpty()) {
			pathways.clear();
		}
		if (!receptors.isEmpty()) {
			receptors.clear();
		}
	}


	/**
	 * Check the chosen file is a readable .xlsx file and read it, reporting any problems to the user.
	 * 
	 * Currently only reads the first sheet in the workbook.
	 * 
	 * @param sourceFile
	 * @return true if the file was read
	 */
	private static boolean processWorkbook(File sourceFile) {

		// The extension test is case-sensitive, so a path ending in ".XLSX" is rejected. A null
		// file also goes to the error dialog.
		if (sourceFile != null && sourceFile.canRead() && sourceFile.getAbsolutePath().endsWith(".xlsx")) {

			/*
			 * Read Excel file
			 */

			try {
				// A missing first row or cell throws NullPointerException and ends in the import
				// error dialog.
				return readSpreadsheet(sourceFile);

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
						"A problem has occurred when attempting to import the CSM Components from the file.\nThe selected file may not be a valid CSM Components Import file or in an unreadable location.\nConfirm the file is valid before attempting another import.",
						"Import Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"A problem has occurred when attempting to import the CSM Components from the file.\nThe selected file is either in an unreadable location or a not a valid excel import file.",
					"Import Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

	}


	/**
	 * Main spreadsheet reading method. Checks the sheet name and version cell (i.e. that file is correct version),
	 * then reads the components sheet.
	 * 
	 * @param file
	 * @return true if the file is a valid template and was read
	 * @throws IOException
	 */
	private static boolean readSpreadsheet(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file); 

		XSSFWorkbook xssfWorkbook = new XSSFWorkbook(fis);

		//Pick the csm components sheet and validate it
		boolean fileValid = false;
		XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
		if (sheet.getSheetName().equalsIgnoreCase(CSM_SHEET)) {
			//check version cell (0, 0)
			XSSFCell versionCell = sheet.getRow(0).getCell(0);
			if (versionCell.getCellTypeEnum().equals(CellType.STRING)) {
				String s = versionCell.getStringCellValue();
				if (s != null && s.equalsIgnoreCase(CSM_TEMPLATE_STUB)) {
					fileValid = true;
				}
			}
		}
		
		if (!fileValid) {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"The selected file does not appear to be a valid " + SessionWorkspace.getApplicationName() + "\n" +
							"data entry template.", "File Format Error",
							JOptionPane.ERROR_MESSAGE);
			xssfWorkbook.close();
			return false;
		}
		readCSMSheet(sheet);


		xssfWorkbook.close();
		return true;
	}

	/**
	 * Get values from CSM components sheet, everyline after the header row is read and each column put into correct array list.
	 * 
	 * @param sheet
	 */
	private static void readCSMSheet(XSSFSheet sheet) {
	
		// Row 0 holds the stub and row 1 holds the headings. Every later row is data.
		int headerIndex = 1;
		Map<Integer,String> columnHeadings = new HashMap<Integer, String>();
		
		Iterator<Row> itr = sheet.iterator();

		// Traversing over each row of XLSX file
		while (itr.hasNext()) {
							
			Row row = itr.next();
			if (row.getRowNum() == headerIndex) {
				getColumnHeadings(row,columnHeadings);
			}
			if (row.getRowNum() > headerIndex) {
				
				
				DataFormatter formatter = new DataFormatter(false);	
				// Cells whose number format is named singleDigit are shown with pattern "#", so
				// 42.0 becomes "42". Other numeric cells keep their displayed format.
				formatter.addFormat("singleDigit", new DecimalFormat("#"));
	
				// Only columns 0 up to the heading count minus one are read. Non-string headings
				// reduce that count.
				for(int i=0; i<columnHeadings.size(); i++) {	
					/*
					 * Add data if any
					 */
					Cell cell = row.getCell(i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
					if (cell != null) {
						String cellValue = "";
						// Only string and numeric cells give text. Formula, boolean and error
						// cells stay empty and are dropped.
						if (cell.getCellTypeEnum().equals(CellType.STRING)) {
							cellValue = cell.getStringCellValue();	
						} 
						if (cell.getCellTypeEnum().equals(CellType.NUMERIC)) {
							cellValue = formatter.formatCellValue(cell);
						}
						// Empty values are skipped, so gaps inside a column do not create
						// components. Repeated names each create a separate component.
						if (!cellValue.isEmpty()) {
							switch(cell.getColumnIndex()) {
							case 0:
								sources.add(cellValue);
								break;
							case 1: 
								contaminants.add(cellValue);
								break;
							case 2:
								pathways.add(cellValue);
								break;
							case 3: 
								receptors.add(cellValue);
								break;
							default:
								break;
							}
						} //end of if cell value not empty
					} //end of if cell not null
				} //end of loop column headings
			} //end of if row greater than headerIndex	
		} //end of row iterator
		
	}
	
	/**
	 * Put all headings and indeces into map
	 * 
	 * @param row
	 * @param colHeadings
	 */
	private static void getColumnHeadings(Row row,
										  Map<Integer, String> colHeadings) {
		Iterator<Cell> cellIterator = row.cellIterator();
		while(cellIterator.hasNext()) {
			Cell c = cellIterator.next();
			if (c.getCellTypeEnum().equals(CellType.STRING)) {
				colHeadings.put(c.getColumnIndex(), c.getStringCellValue());
			}
		}
	}

	
	/*
	 * For debugging purposes only
	 */
	@SuppressWarnings("unused")
	private static void printAllComponents() {
		System.out.println("--- Sources ---");
		System.out.println(Arrays.toString(sources.toArray()));
		System.out.println("--- Contaminants ---");
		System.out.println(Arrays.toString(contaminants.toArray()));
		System.out.println("--- Pathways ---");
		System.out.println(Arrays.toString(pathways.toArray()));
		System.out.println("--- Receptors ---");
		System.out.println(Arrays.toString(receptors.toArray()));
		
	}

	/*
	 * Add the model components from relevant array lists of names, to the properties window and site assessment.
	 * Also attach them to the selected phase.
	 * Need to create the correct model component type.
	 */
	private static void addComponentsToPhase(Phase phase) {
		addSourcesToPhase(phase);
		addContaminantsToPhase(phase);
		addPathwaysToPhase(phase);
		addReceptorsToPhase(phase);
		
	}

	/**
	 * Add Source model components
	 * @param phase
	 */
	private static void addSourcesToPhase(Phase phase) {

		// The set is read once before the loop and is passed to getNextHandle for every new "S"
		// handle.
		Set<? extends ModelComponent> modelComponents = CSMManager.getSite().getModelComponentsByType("Sources");

		for (String source : sources) {
			/*
			 * Create new source model component and add to phase.
			 */
			ModelComponent mc = new Source();
			mc.setName(source);
			// The name and the description are both set to the cell text.
			mc.setDescription(source);
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents,"S"));
			CSMManager.getSite().addModelComponent(mc);
			phase.addModelComponent(mc);
			
			SessionWorkspace.addToTree(mc);
		}
	}

	/**
	 * Add Contaminant model components
	 * @param phase
	 */
	private static void addContaminantsToPhase(Phase phase) {

		// The set is read once before the loop and is passed to getNextHandle for every new "C"
		// handle.
		Set<? extends ModelComponent> modelComponents = CSMManager.getSite().getModelComponentsByType("Contaminants");

		for (String con : contaminants) {
			/*
			 * Create new contaminant model component and add to phase.
			 */
			ModelComponent mc = new Contaminant();
			mc.setName(con);
			mc.setDescription(con);
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents,"C"));
			CSMManager.getSite().addModelComponent(mc);
			phase.addModelComponent(mc);
			
			SessionWorkspace.addToTree(mc);
		}
	}

	/**
	 * Add Pathway model components
	 * @param phase
	 */
	private static void addPathwaysToPhase(Phase phase) {

		// The set is read once before the loop and is passed to getNextHandle for every new "P"
		// handle.
		Set<? extends ModelComponent> modelComponents = CSMManager.getSite().getModelComponentsByType("Pathway");

		for (String path : pathways) {
			/*
			 * Create new pathway model component and add to phase.
			 */
			ModelComponent mc = new Pathway();
			mc.setName(path);
			mc.setDescription(path);
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents,"P"));
			CSMManager.getSite().addModelComponent(mc);
			phase.addModelComponent(mc);
	
			SessionWorkspace.addToTree(mc);
		}
	}

	/**
	 * Add Receptor model components
	 * @param phase
	 */
	private static void addReceptorsToPhase(Phase phase) {

		// The set is read once before the loop and is passed to getNextHandle for every new "R"
		// handle.
		Set<? extends ModelComponent> modelComponents = CSMManager.getSite().getModelComponentsByType("Receptor");

		for (String rec : receptors) {
			/*
			 * Create new receptor model component and add to phase.
			 */
			ModelComponent mc = new Receptor();
			mc.setName(rec);
			mc.setDescription(rec);
			mc.setHandle(CSMManager.getSite().getNextHandle(modelComponents,"R"));
			CSMManager.getSite().addModelComponent(mc);
			phase.addModelComponent(mc);
	
			SessionWorkspace.addToTree(mc);
		}
	}


	/**
	 * Return a file chosing panel to select the file to import.
	 * 
	 * @return String filePath
	 */
	public static String chooseFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Choose Excel File");
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Excel Spreadhseet (*.xlsx)", "xlsx");
		chooser.setFileFilter(filter);
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String filePath = chooser.getSelectedFile().getPath();
			if (filePath != null) {
				SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				return filePath;
			}
		}
		return null;
	}


	/**
	 * Get CSM components data entry sheet name
	 * @return the sheet name
	 */
	public static String getCSMSheet() {
		return CSM_SHEET;
	}

	/**
	 * Get csm components data entry file stub (use to check if correct file imported).
	 * @return the template stub
	 */
	public static String getCSMStub() {
		return CSM_TEMPLATE_STUB;
	}

}
