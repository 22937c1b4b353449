package com.solmerix.core.ui.files;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Writes a lab schedule: an Excel (.xlsx) sheet listing the samples (SAMP rows) of the chosen
 * locations, one row per sample under a header row of the SAMP field names, location by location.
 */
public final class LabScheduleExporter
{
	/**
	 * @return one message per location without samples, or a single message when the dataset has
	 *         no SAMP group
	 */
	public StringBuffer export(String xlsxPath, List locations, BoreholeDataset dataset) throws IOException
	{
		StringBuffer warnings = new StringBuffer();

		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet sheet = workbook.createSheet("Lab Schedule");

		Table samples = dataset.getTableManager().getTable("SAMP");
		if (samples == null)
			warnings.append("The dataset has no SAMP group, so the lab schedule lists no samples.\n");
		else
		{
			List<Column> columns = samples.getColumns();
			Column idColumn = samples.getColumnByAlias("LOCATION ID");
			if (idColumn == null)
				idColumn = samples.getColumnByName("LOCA_ID");

			XSSFRow header = sheet.createRow(0);
			for (int c = 0; c < columns.size(); c++)
				header.createCell(c).setCellValue(columns.get(c).getName());

			int rowNum = 1;
			for (Object location : locations)
			{
				String locationId = ((Borehole) location).getLocationID().trim();
				int found = 0;
				for (Row sample : samples.getData())
				{
					String id = idColumn == null ? null : sample.getValue(idColumn);
					if (id == null || !id.trim().equalsIgnoreCase(locationId))
						continue;
					XSSFRow row = sheet.createRow(rowNum++);
					for (int c = 0; c < columns.size(); c++)
					{
						String value = sample.getValue(columns.get(c).getName());
						row.createCell(c).setCellValue(value == null ? "" : value);
					}
					found++;
				}
				if (found == 0)
					warnings.append("Location " + locationId + " has no samples.\n");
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
}
