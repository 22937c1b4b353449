/*
 * Loads boreholes from a fixed AGS file path into an ExternalProject using an empty Dictionary,
 * then prints the project, then each borehole's identifier and summary, to standard output,
 * finishing with "End".
 */
package uk.ac.draviren.squirrel.api.io.ags;

import ogms.api.reference.Dictionary;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;

public class AGSLoaderTest1 {

	public final static void main(String args[]) {
		String filePath = "E:\\Geotechnical\\AGS\\Loader\\Examples\\Example_AGS4\\24145 AGS4_0 rev2.ags";
		
		Dictionary dummyDic = new Dictionary();
		ExternalProject project = AGSFileLoader.loadBoreholesFromAGSFile(
				filePath, dummyDic);
		System.out.print(project.toString());
		System.out.print("Boreholes:\n\n");
		StringBuffer sb = null;
		for(Borehole bh: project.getBoreholeCollection().getObjects()){
			// A fresh buffer per borehole means each printed block holds only that borehole's
			// separator line, identifier and summary.
			sb= new StringBuffer();
			sb.append("****************************************************************************************\n");
			sb.append("id:" + bh.getIdentifier() + "\n");
			sb.append(bh.getSummary() + "\n\n");
			System.out.print(sb.toString());
		}
		System.out.print("End\n");
	}
}
