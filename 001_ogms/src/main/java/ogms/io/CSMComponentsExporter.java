package ogms.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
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
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;

/**
 * This class handles copying of component lists from chosen phases and writing to a
 * pre-defined Excel workbook populated with correct headers etc. It doesn't actually create
 * any of the model components, just names and copies and writes all current iteration component
 * names.
 */
public class CSMComponentsExporter {

	/**
	 * All five collections are static and shared by every export call, so each export must clear
	 * them before filling them again.
	 */
	static Set<ModelComponent> modelComponents = null;
	static ArrayList<String> sources = new ArrayList<String>();
	static ArrayList<String> contaminants = new ArrayList<String>();
	static ArrayList<String> pathways = new ArrayList<String>();
	static ArrayList<String> receptors = new ArrayList<String>();
	

	

	/**
	 * Attempt to get components from the phase, if found (i.e. if there are any) then clear old values/lists and
	 * call methods to write the components out to a new populated file, in the specified location.
	 * 
	 * @param phase
	 * @param file
	 */
	public static void exportComponents(Phase phase, File file) {
		// Cleared even when the phase has no components. In that case nothing is copied or written
		// and no message is shown.
		clearComponentLists();
		if (phase.hasModelComponents()) {
			// This call runs outside the try block. An empty handle makes charAt(0) throw
			// StringIndexOutOfBoundsException out of this method, not into the error dialog.
			getComponentsFromPhase(phase);
			try {
				// Any exception here shows the same read-error dialog. That includes a missing
				// template or a failed copy.
				copyAndPopulateCSMFile(file);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
						"The selected file cannot be read. It may be in an un-readable\nlocation or an unsupported or old version of the Excel format.",
								"File Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	
	}

	/**
	 * Clear down the name lists (called before any action which effects any of them).
	 */
	private static void clearComponentLists() {
		if (modelComponents != null && !modelComponents.isEmpty()) {
			modelComponents.clear();
		}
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
	 * Get all model components for the selected phase and sort into individual lists.
	 * 
	 * @param phase
	 */
	private static void getComponentsFromPhase(Phase phase) {
		SiteAssessment site = CSMManager.getSite();
		modelComponents = site.getModelComponentsByPhase(phase, true);
		addComponentsToIndividualLists(modelComponents);
		// Each column is written in natural String order, which is case-sensitive, so "Zinc" sorts
		// before "arsenic".
		Collections.sort(sources);
		Collections.sort(contaminants);
		Collections.sort(pathways);
		Collections.sort(receptors);
	}


	/**
	 * Sort all model components into the relevant lists, based on their handles.
	 * 
	 * @param modelComponents
	 */
	private static void addComponentsToIndividualLists(Set<ModelComponent> modelComponents) {

		for (ModelComponent mc : modelComponents) {
			// Only the first character of the handle selects a list. Handles starting with any
			// other letter are dropped without notice.
			switch (mc.getHandle().charAt(0)) {
			case 'S':
				sources.add(mc.getName());
				break;
			case 'C':
				contaminants.add(mc.getName());
				break;
			case 'P':
				pathways.add(mc.getName());
				break;
			case 'R':
				receptors.add(mc.getName());
				break;
			}
		}
	}

	/**
	 * Copy the excel workbook template to the save location, then call method to open it 
	 * and populate it with the component list values.
	 * 
	 * @param saveLocaFile
	 * @throws Exception
	 */
	private static void copyAndPopulateCSMFile(File saveLocaFile) throws Exception {
		/*
		 * Copy template workbook to the save location.
		 */
		File templateFile = new File("." + File.separator + "Factory Settings" + File.separator + "CONFIGURATION" + File.separator + "CSM Components Export Workbook.xlsx");
		// The template path is resolved against the process working directory. REPLACE_EXISTING
		// overwrites the chosen file, and chooseFile asks for overwrite confirmation first.
		Files.copy(templateFile.toPath(), saveLocaFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

		// The copy is opened and rewritten, so the template itself is never modified.
		populateNewWorkbook(saveLocaFile); //open/read/write workbook
	}

	/**
	 * Open the Excel spreadsheet and write contents of component lists to correct cells.
	 * 
	 * @param saveLocaFile
	 * @throws Exception
	 */
	private static void populateNewWorkbook(File saveLocaFile) throws Exception {
		/*
		 * Read Excel file
		 */
		FileInputStream fis = new FileInputStream(saveLocaFile); 

		XSSFWorkbook xssfWorkbook = new XSSFWorkbook(fis);
		//Pick the csm components sheet and validate it
		boolean fileValid = false;
		XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
		// Only the first sheet is checked. It uses the same sheet name and stub as the loader, so
		// an exported file passes the loader's own checks on re-import.
		if (sheet.getSheetName().equalsIgnoreCase(CSMComponentsLoader.getCSMSheet())) {
			//check version cell (0,0).
			XSSFCell versionCell = sheet.getRow(0).getCell(0);
			// A missing first row or cell throws NullPointerException, which exportComponents
			// reports as a read error.
			if (versionCell.getCellTypeEnum().equals(CellType.STRING)) {
				String s = versionCell.getStringCellValue();
				if (s != null && s.equalsIgnoreCase(CSMComponentsLoader.getCSMStub())) {
					fileValid = true;
				}
			}
		}
		
		if (!fileValid) {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"The file does not appear to be a valid " + SessionWorkspace.getApplicationName() + "\n" +
							"CSM Components sheet.", "File Format Error",
							JOptionPane.ERROR_MESSAGE);
			// The unpopulated copy stays at the save location.
			xssfWorkbook.close();
			return;
		}

		writeComponentsToSheet(sheet);

		// The sheet is filled in memory first, then written back over the same path it was read
		// from.
		FileOutputStream fos = new FileOutputStream(saveLocaFile);
		xssfWorkbook.write(fos);
		fos.close();
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
				"Components exported successfully to : " + saveLocaFile.getAbsolutePath(), "Export Successful", JOptionPane.INFORMATION_MESSAGE);
		xssfWorkbook.close();
	}

	/**
	 * Write the list of component names to the correct columns in the sheet. Each list is written to its own
	 * column, for as many columns as there are headings.
	 * 
	 * @param sheet
	 */
	private static void writeComponentsToSheet(XSSFSheet sheet) {
	
		// Row 0 holds the stub and row 1 holds the headings. Names start at row 2.
		int headerIndex = 1;
		Map<Integer,String> columnHeadings = new HashMap<Integer, String>();
	
		Iterator<Row> itr = sheet.iterator();

		// Traversing over each row of XLSX file
		while (itr.hasNext()) {
			Row row = itr.next();
			/*
			 * Check rows still within data lists, break if not present
			 */
			if (!isDataStillPresent(row.getRowNum()-headerIndex)) {
				//break out of loop, data list no longer populated.
				break;
			}
				
			//Put column headers into map.
			if (row.getRowNum() == headerIndex) {
				// The number of headings bounds the columns written. The code assumes the headings
				// sit in contiguous columns from 0.
				getColumnHeadings(row,columnHeadings);
			}
			
			if (row.getRowNum() > headerIndex) {
				DataFormatter formatter = new DataFormatter(false);	
				formatter.addFormat("singleDigit", new DecimalFormat("#"));
				
				for(int i=0; i<columnHeadings.size(); i++) {	
					/*
					 * Add data if any
					 */
					Cell cell = row.getCell(i, Row.MissingCellPolicy.RETURN_NULL_AND_BLANK);
					if (cell != null) {
						// Row 2 maps to index 0, the first name in each list.
						int index = cell.getRowIndex() -2;
						
						switch(cell.getColumnIndex()) {
						case 0:
							if (sources.size() > index && sources.size() > 0) {
								cell.setCellValue(sources.get(index));
							} else {
								// When a list is shorter than another, the rest of its column is
								// set to an empty string, overwriting any template text.
								cell.setCellValue("");
							}
							break;
						case 1: 
							if (contaminants.size() > index && contaminants.size() > 0) {
								cell.setCellValue(contaminants.get(index));
							} else {
								cell.setCellValue("");
							}
							break;
						case 2:
							if (pathways.size() > index && pathways.size() > 0) {
								cell.setCellValue(pathways.get(index));
							} else {
								cell.setCellValue("");
							}
							break;
						case 3: 
							if (receptors.size() > index && receptors.size() > 0) {
								cell.setCellValue(receptors.get(index));
							} else {
								cell.setCellValue("");
							}
							break;
						// Columns beyond 3 are left as they are in the template.
						default:
							break;
						}
					} //end of if cell not null
				} //end of loop column headings
			} //end of if greater than header row index
			
		} //end of row iterator
		
	}

	
	/**
	 * Check whether there is still data present in the component lists. If none exist then return false to caller.
	 * 
	 * @param index
	 * @return boolean
	 */
	private static boolean isDataStillPresent(int index) {
		boolean valid = true;
		// Returns false only when the index exceeds all four list sizes.
		if (index > sources.size() && index > contaminants.size() && index > pathways.size() && index > receptors.size()) {
			valid = false;
		} 
		return valid;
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
				// Non-string heading cells are not counted, which reduces the number of columns
				// written.
				colHeadings.put(c.getColumnIndex(), c.getStringCellValue());
			}
		}
	}

	
	/**
	 * Pop up a file choosing dialog to specify the location to save the new file to.
	 * 
	 * @return String filePath, or null if cancelled
	 */
	public static String chooseFile() {
		
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Save file");
		chooser.setApproveButtonText("Save");
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Excel Spreadhseet (*.xlsx)", "xlsx");
		chooser.setFileFilter(filter);
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			String filePath = selectedFile.getPath();
			if (!filePath.endsWith(".xlsx")) {
				filePath = filePath+".xlsx";
				selectedFile = new File(filePath);
			}
			if (selectedFile.exists()) {
				int reply = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "File already exists. Do you want to overwrite it?", "Overwrite?", JOptionPane.YES_NO_OPTION);
				// Only an explicit No cancels. Closing the confirm dialog goes ahead with the
				// export.
				if (reply == JOptionPane.NO_OPTION) {
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Export Cancelled", "Export Cancelled.", JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			if (filePath != null) {
				// The suffix is added before the existence check, so the overwrite prompt covers
				// the path that is actually written.
				if (!filePath.endsWith(".xlsx")) {
					filePath = filePath+".xlsx";
				}
				SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				return filePath;
			}
		}
        return null;
	}

}
