package com.solmerix.core.ui.files;

import com.solmerix.core.ui.appstart.AppConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Writes the loaded dataset to an Excel (.xlsx) workbook in the layout SpreadsheetImporter reads
 * back: the instructions sheet with the template version in O2, the PROJ sheet (names in B5:B11,
 * values in C5:C11, "PG" in A24) and one sheet per AGS group, with the header rows "AGS", "Alias",
 * "AGS Type", "Units" and "Field Name" in column A and the rows of the chosen locations from row 11.
 */
public final class ExcelExporter
{
	private static final String[] projectFields = { "PROJ_ID", "PROJ_NAME", "PROJ_LOC", "PROJ_CLNT",
		"PROJ_CONT", "PROJ_ENG", "PROJ_MEMO" };

	/**
	 * Columns the importer splits at a dash into a code and a _DESC column.
	 */
	private static final String[] descriptiveFields = { "GEOL_LEG", "BKFL_LEG", "LOCA_TYPE", "SAMP_TYPE" };

	private BoreholeDataset dataset;

	public ExcelExporter(BoreholeDataset dataset)
	{
		this.dataset = dataset;
	}

	/**
	 * Writes the workbook. Rows of groups that have a location ID column are kept only for the
	 * given locations; PROJ and groups without a location ID column are written whole.
	 *
	 * @return messages about the export, empty when there are none
	 */
	public StringBuffer export(String xlsxPath, List locations) throws IOException
	{
		StringBuffer warnings = new StringBuffer();

		Set<String> ids = new HashSet<String>();
		for (Object location : locations)
			ids.add(((Borehole) location).getLocationID().toUpperCase().trim());

		XSSFWorkbook workbook = new XSSFWorkbook();
		workbook.createSheet(">>> INSTRUCTIONS <<<").createRow(1).createCell(14).setCellValue(AppConfig.getVersion());

		XSSFSheet projSheet = workbook.createSheet("PROJ");
		Table proj = dataset.getTableManager().getTable("PROJ");
		Row projRow = proj == null ? null : proj.getRow(0);
		for (int i = 0; i < projectFields.length; i++)
		{
			XSSFRow row = projSheet.createRow(4 + i);
			row.createCell(1).setCellValue(projectFields[i]);
			row.createCell(2).setCellValue(projRow == null ? "" : text(projRow.getValue(projectFields[i])));
		}
		projSheet.createRow(23).createCell(0).setCellValue("PG");

		for (String name : dataset.getTableManager().getTableNames())
		{
			Table table = dataset.getTableManager().getTable(name);
			if (name.equalsIgnoreCase("PROJ"))
				continue;

			// The location ID goes first, in column B, where the importer looks for the LOCA IDs.
			Column idColumn = table.getColumnByAlias("LOCATION ID");
			List<Column> columns = new ArrayList<Column>();
			if (idColumn != null)
				columns.add(idColumn);
			for (Column column : table.getColumns())
				if (column != idColumn && !isDescriptionOf(column.getName(), table))
					columns.add(column);

			XSSFSheet sheet = workbook.createSheet(table.getName());
			// The importer reads LOCA IDs from row 11 up to the count of rows present, so the rows
			// above the headers are created too, empty.
			for (int r = 0; r < 5; r++)
				sheet.createRow(r);
			XSSFRow agsRow = sheet.createRow(5), aliasRow = sheet.createRow(6), typeRow = sheet.createRow(7),
					unitRow = sheet.createRow(8), nameRow = sheet.createRow(9);
			agsRow.createCell(0).setCellValue("AGS");
			aliasRow.createCell(0).setCellValue("Alias");
			typeRow.createCell(0).setCellValue("AGS Type");
			unitRow.createCell(0).setCellValue("Units");
			nameRow.createCell(0).setCellValue("Field Name");
			for (int c = 0; c < columns.size(); c++)
			{
				Column column = columns.get(c);
				agsRow.createCell(c + 1).setCellValue(text(column.getValue("AUX_AGS_FIELD")));
				// Only known aliases are written: the importer turns any other text into no alias.
				if (column.getAlias() != null && column.getAlias().length() > 0)
					aliasRow.createCell(c + 1).setCellValue(column.getAlias());
				typeRow.createCell(c + 1).setCellValue(text(column.getType()));
				unitRow.createCell(c + 1).setCellValue(text(column.getUnit()));
				nameRow.createCell(c + 1).setCellValue(column.getName());
			}

			int rowNum = 10;
			for (Row data : table.getData())
			{
				String id = idColumn == null ? null : data.getValue(idColumn);
				if (idColumn != null && (id == null || !ids.contains(id.toUpperCase().trim())))
					continue;
				XSSFRow row = sheet.createRow(rowNum++);
				for (int c = 0; c < columns.size(); c++)
				{
					String field = columns.get(c).getName();
					String value = text(data.getValue(field));
					String description = isDescriptive(field) ? data.getValue(field + "_DESC") : null;
					if (description != null && description.trim().length() > 0)
						value = value + " - " + description;
					row.createCell(c + 1).setCellValue(value);
				}
			}
		}

		FileOutputStream out = new FileOutputStream(xlsxPath);
		try {
			workbook.write(out);
		} finally {
			out.close();
			workbook.close();
		}
		return warnings;
	}

	private static boolean isDescriptive(String field)
	{
		for (String descriptive : descriptiveFields)
			if (descriptive.equalsIgnoreCase(field))
				return true;
		return false;
	}

	/**
	 * True for the _DESC column the importer made from a descriptive column; it is written back
	 * joined to its code as "code - description".
	 */
	private static boolean isDescriptionOf(String field, Table table)
	{
		return field.toUpperCase().endsWith("_DESC") && isDescriptive(field.substring(0, field.length() - 5))
				&& table.getColumnByName(field.substring(0, field.length() - 5)) != null;
	}

	private static String text(String value)
	{
		return value == null ? "" : value;
	}
}
