package uk.ac.draviren.squirrel.api.io.gsi3d;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import ogms.api.stratigraphy.RockCodeLibrary;

/**
 * 
 * Writes the rock codes of the {@link RockCodeLibrary} into a GLEG legend file.
 *
 */
public class GLEGExporter {

	private static final String tab = "\t";

	/**
	 * Writes one tab-separated line per rock name in the colour lookup. A name with no texture
	 * still gets a trailing tab and an empty ornament path.
	 */
	private static void writeObjects(BufferedWriter buffw) throws IOException {
		// The TreeSet sorts the names, so lines come out in alphabetical order whatever order the
		// lookup keys have.
		Set<String> rockNames = new TreeSet<String>();
		for (String rockName : RockCodeLibrary.getColourLookup().keySet()) {
			rockNames.add(rockName);
		}// for rockName
		for (String rockName : rockNames) {
			Color c = RockCodeLibrary.getColourByName(rockName);
			String ornamentFilePath = "";
			if (RockCodeLibrary.getTexture(rockName) != null) {
				ornamentFilePath = RockCodeLibrary.getTexture(rockName).getFilePath();
			}
			// The description is the fixed word DESCRIPTION and alpha is always 255. For example,
			// pure red with no texture gives "NAME\tDESCRIPTION\t255\t0\t0\t255\t".
			String outStr = (new StringBuilder()).append(rockName).append(tab).append("DESCRIPTION").append(tab).append(c.getRed()).append(tab).append(c.getGreen()).append(tab).append(c.getBlue()).append(tab).append("255").append(tab).append(ornamentFilePath).toString();
			buffw.write(outStr);
			buffw.newLine();
		}// for rockName
	}// writeObjects

	/**
	 * Writes one line per rock code (name, description, red, green, blue,
	 * alpha and ornament file path, tab separated) into the given file.
	 * @param fileOut - the file name
	 * @return true if the method succeeds.
	 */
	public static boolean export (String fileOut)
	{		
		// A null lookup returns false before any file is created or truncated.
		if (RockCodeLibrary.getColourLookup() == null) {
			return false; 
		}// if colour lookup == null
		if (!"".equals(fileOut))
		{
			try 
			{
				FileWriter filew = null;				
				BufferedWriter buffw = null;
				filew = new FileWriter(fileOut);
				try
				{
					buffw = new BufferedWriter(filew);					
					writeObjects(buffw);				
					buffw.flush();
					buffw.close();				
				}
				finally
				{
					filew.close();
				}
				return true;
			}
			catch(Exception ex)
			{
				// After a failure the file may hold a partial legend, and the caller only sees
				// false.
				System.err.println((new StringBuilder()).append("Exception:").append(ex).toString());
			}
		}//if a destination file was given
		return false;
	}// export
}// GLEGExporter
