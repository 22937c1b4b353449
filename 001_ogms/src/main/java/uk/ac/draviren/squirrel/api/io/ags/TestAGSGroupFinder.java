/*
 * Command-line check that reads the distinct groups from a fixed AGS file, prints each one and
 * keeps those whose names start with "M". Parent groups of the kept set are then added from the
 * full set. Boreholes are loaded from the file, restricted to that filtered set, and printed as a
 * project.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ogms.api.reference.Dictionary;

import uk.ac.draviren.squirrel.api.metadata.ExternalProject;

public class TestAGSGroupFinder {

	public static void main(String[] args) {
		
		String filePath = "E:\\Geotechnical\\AGS\\Loader\\Examples\\Example_AGS4\\AGS4_Example_File_v06 TRUMPINGTON.ags";
		
		AGSGroupSetWithError returnGroupSetObj = AGSFileLoader.getUniqueAGSGroups(filePath);
		AGSGroup group;
		Iterator<AGSGroup> setIterator;
		Set<AGSGroup> filteredSet = new HashSet<AGSGroup>();
		
		// A null error message means the group set was read; otherwise only the message is
		// printed.
		if (returnGroupSetObj.errorMessage==null){
			setIterator = returnGroupSetObj.getAgsGroupSet().iterator();
			while (setIterator.hasNext()){
				group = setIterator.next();
				System.out.print("GROUP:\n" +  group.getName()+"\\"+ group.getDescription()+"\n\n");
				if (group.getName().startsWith("M"))
					filteredSet.add(group);
			}
		}
		else
			System.out.print(returnGroupSetObj.errorMessage+"\n\n");
		
		System.out.println("END\n");

		AGSUtilities.addParentGroupsForAGSGroupList(filteredSet, returnGroupSetObj.getAgsGroupSet());
		
		Iterator<AGSGroup> iter = filteredSet.iterator();
		while (iter.hasNext()){
			group = iter.next();
			System.out.print("FILTERED SET GROUP:\n" +  group.getName()+"\\"+ group.getDescription()+"\n\n");
		}
		
		Dictionary dummyDic = new Dictionary();
		
		ExternalProject project = AGSFileLoader.loadBoreholesFromAGSFile(filePath, dummyDic, filteredSet);

		System.out.print("PROJECT:\n\n" +  project.toString());
		System.out.println("END\n");
	}

}
