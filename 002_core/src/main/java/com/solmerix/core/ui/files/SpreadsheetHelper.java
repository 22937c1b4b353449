/*
 * Reads the application's Excel templates with Apache POI. It checks a template's version on the
 * instructions sheet and tells data sheets apart from the instructions, project and validation
 * sheets. It also finds the field-name row and the first data row, and copies template files.
 * Cells are read as displayed text through one shared DataFormatter. Row searches look only at
 * column A of the first 50 rows, and template paths are relative to the working directory.
 */
package com.solmerix.core.ui.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.appstart.AppConfig;

public final class SpreadsheetHelper
{
  private static String[] nonDataSheetNames = { ">>> INSTRUCTIONS <<<", 
    "PROJ", "Data Validation Lists" };

  /**
   * Zero-based row 1 and column 14 of the instructions sheet, which is cell O2, where the template
   * version is read.
   */
  private static int[] instructionCellPosition = { 1, 14 };

  private static DataFormatter cellFormatter = new DataFormatter();

  public static boolean isVersionCurrent(String filename) {
    String filever = null;
    try {
      filever = readFileVersion(filename);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // A read error or a missing file, sheet or cell gives false. Otherwise the cell text must
    // equal the application version ignoring case, so 1.9 matches only 1.9.
    if (filever == null) {
      return false;
    }
    String appver = AppConfig.getVersion();
    return filever.equalsIgnoreCase(appver);
  }

  public static String readFileVersion(String filePath) throws IOException
  {
    if ((filePath == null) || (!new File(filePath).exists())) {
      return null;
    }

    FileInputStream fis = new FileInputStream(filePath);
    XSSFWorkbook wb = null;
    try {
      wb = new XSSFWorkbook(fis);

      String filever = null;

      XSSFSheet sheetIn1 = wb.getSheet(">>> INSTRUCTIONS <<<");
      if (sheetIn1 == null) {
        wb.close();
        return null;
      }

      XSSFRow row = sheetIn1.getRow(instructionCellPosition[0]);
      XSSFCell propertyNameCell = (row == null) ? null : row.getCell(instructionCellPosition[1]);
      // A present cell yields its trimmed display text; a missing row or cell gives null.
      if (propertyNameCell != null) {
        filever = getCellText(propertyNameCell);
        if (filever == null) {
          wb.close();
          return null;
        }
        wb.close();
        return filever.trim();
      }wb.close();

      return null;
    } catch (IOException | RuntimeException e) {
      if (wb != null) {
        wb.close();
      }
      fis.close();
      throw e;
    }
  }

  public static String getCellText(Cell cell) {
    if (cell == null) {
      return "";
    }

    // Returns the text as Excel would display it, so a numeric 1 in General format gives 1, not
    // 1.0.
    return cellFormatter.formatCellValue(cell);
  }

  public static boolean isDataSheet(XSSFSheet sheet)
  {
    if (sheet == null) {
      return false;
    }
    // Names are matched ignoring case, so a sheet named proj is also treated as non-data.
    for (String s : nonDataSheetNames) {
      if (s.equalsIgnoreCase(sheet.getSheetName())) {
        return false;
      }
    }
    return true;
  }

  public static List getFieldNames(XSSFSheet sheet) {
    List fieldNames = new ArrayList();

    int fieldNameRow = findFieldNameRow(sheet);

    if (fieldNameRow < 0) {
      return fieldNames;
    }

    XSSFRow nameRow = sheet.getRow(fieldNameRow);

    if (nameRow == null) {
      return fieldNames;
    }

    // cellIterator visits only cells that exist, so list positions need not match column numbers.
    // Column A, which holds the Field Name label, is skipped.
    Iterator fieldIterator = nameRow.cellIterator();

    while (fieldIterator.hasNext()) {
      XSSFCell fieldCell = (XSSFCell)fieldIterator.next();

      if (fieldCell.getColumnIndex() != 0) {
        fieldNames.add(getCellText(fieldCell));
      }
    }
    return fieldNames;
  }

  public static int findStartRow(XSSFSheet sheet) {
    // The first data row is the one whose column A reads 1.
    return findRowWithText(sheet, "1");
  }

  public static int findFieldNameRow(XSSFSheet sheet) {
    return findRowWithText(sheet, "Field Name");
  }

  private static int findRowWithText(XSSFSheet sheet, String text) {
    // Only rows 0 to 49 are scanned. Absent rows and cells read as empty, and -1 means no match
    // was found.
    for (int i = 0; i < 50; i++) {
      XSSFRow row = sheet.getRow(i);
      XSSFCell cell = (row == null) ? null : row.getCell(0);
      String ldt = getCellText(cell);
      if ((ldt != null) && (ldt.trim().equalsIgnoreCase(text))) {
        return i;
      }
    }
    return -1;
  }

  public static String getMasterTemplatePath() {
    String masterFile = "TEMPLATE_CLONE_DO_NOT_EDIT.xlsx";
    return "templates" + File.separator + masterFile;
  }

  public static File copyLabSchedule(String destinationFile, List samples) {
    File clonedSchedule = null;
    // Returns null when there is no destination or the sample list is null or empty.
    if ((destinationFile == null) || (samples == null) || (samples.size() <= 0)) {
      return clonedSchedule;
    }
    File cloneFile = new File("templates", "Geotech Lab Schedule_CLONE_DO_NOT_EDIT.xlsx");
    clonedSchedule = new File(destinationFile);
    try {
      // A failed copy is only logged and the destination File is still returned, so callers need
      // to check that the file exists.
      BoreholeReports.copyFile(cloneFile, clonedSchedule);
    } catch (IOException e) {
      System.err.println("It has not been possible to create a copy of the master Lab Schedule");
      e.printStackTrace();
    }
    return clonedSchedule;
  }
}
