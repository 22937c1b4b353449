/*
 * Downloads a comma-separated table from the session's configured address and turns each data line
 * into a record. The first line is read as a header, and its columns from index 6 onward name the
 * properties. Each later line gives x, y, zTop, zBase, a date and an identifier in columns 0 to 5,
 * followed by property values by column. Values equal to the null marker are skipped, and any
 * failure is printed, with the records read so far returned.
 */
package ogms.net.propbase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import ogms.context.SessionWorkspace;

public class PropBASECSVReader {

	private static final String NULL_VALUE = "-99999"; //this value is used as a NULL representation in CSV file of PropBASE data
	
	public static final ArrayList<PropBASERecord> readProperties() {
		// Maps a header column index to its property name, so a data value at the same index can
		// be named.
		Hashtable <Integer,String> fieldIndex = new Hashtable<Integer,String>();
		ArrayList <PropBASERecord> pbRecords = new ArrayList<PropBASERecord>();

		try {

			URL getCapabilitiesUrl = new URL(SessionWorkspace.getPropbaseURL());
			BufferedReader in = new BufferedReader(new InputStreamReader(getCapabilitiesUrl.openStream()));
			try {

			String inputLine;
			String dataLine;
			boolean readHeader = false;
			// Example: header "x,y,zt,zb,date,id,porosity" and line "1,2,3,4,-99999,A,0.2" give
			// record A with no date and porosity 0.2.
			while ((inputLine = in.readLine()) != null) {
				
				dataLine = inputLine.trim();
				String[] vals = dataLine.split(",");

				// Only the first line is the header; an empty or short data line makes parsing
				// throw, which ends the whole read.
				if (readHeader) {
					double xVal = Double.parseDouble(vals[0]);
					double yVal = Double.parseDouble(vals[1]);
					double zTop = Double.parseDouble(vals[2]);
					double zBase = Double.parseDouble(vals[3]);
					String dateString = vals[4].trim();
					
					PropBASERecord pbr = new PropBASERecord(vals[5].trim(), xVal, yVal);
					pbr.setzBase(zBase);
					pbr.setzTop(zTop);
					if (!dateString.equalsIgnoreCase(NULL_VALUE)) {
						pbr.setDateString(dateString);
					}
					
					for (int i = 6; i < vals.length; i++) {
						
						String propertyValue = vals[i].trim();
						if (!propertyValue.equalsIgnoreCase(NULL_VALUE)) {
							String propertyName = fieldIndex.get(i);
							pbr.addPropertyValue(propertyName, propertyValue);
						}
					}
					pbRecords.add(pbr);

				} else {
					for (int i = 6; i < vals.length; i++) {
						fieldIndex.put(i, vals[i]);
					}
					readHeader = true;
				}
			}
			} finally {
				in.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pbRecords;
	}
}
