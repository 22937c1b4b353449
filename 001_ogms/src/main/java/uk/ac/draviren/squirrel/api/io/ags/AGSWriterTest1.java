/*
 * Loads a fixed AGS file into an ExternalProject, registers every dictionary that the load
 * recorded with a new DictionaryManager, then writes the project's boreholes to a second fixed
 * path. An IOException from the write is printed as a stack trace rather than thrown on.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.io.IOException;

import ogms.api.reference.AGSFieldsExtendedDictionary;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryManager;

import uk.ac.draviren.squirrel.api.metadata.ExternalProject;

public class AGSWriterTest1 {

	public static void main(String[] args) {
		String filePath = "E:\\Geotechnical\\AGS\\Loader\\Examples\\Example_AGS4\\AGS4_Example_File_v06 TRUMPINGTON.ags";
		String targetPath = "E:\\Geotechnical\\AGS\\Writer\\test1.ags";
		Dictionary dummyDic = new Dictionary();
		ExternalProject project = AGSFileLoader.loadBoreholesFromAGSFile(filePath, dummyDic);
		
		DictionaryManager dictionaryManager = new DictionaryManager();
		// Each dictionary reference from the load is added, with the flag false, before the
		// manager is handed to the writer.
		for (String dictRefName : project.getDictionaryReferences().keySet()){
			AGSFieldsExtendedDictionary agsDict = project.getDictionaryReferences().get(dictRefName);
			System.out.print("Adding dictionary: " + agsDict.getName() + "\n");
			dictionaryManager.addDictionary(agsDict, false);
		}
		try {
			AGSFileWriter.writeBoreholeCollectionToAGSFile(project, targetPath, dictionaryManager);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
