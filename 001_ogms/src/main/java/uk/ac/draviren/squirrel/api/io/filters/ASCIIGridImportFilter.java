package uk.ac.draviren.squirrel.api.io.filters;

import java.io.File;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridConverter;

/**
 * Utility class for importing Ascii Grid files.
 */
public class ASCIIGridImportFilter {
	
	/**
	 * Converts the ASCII grid to a binary grid file first, then loads that binary file into the
	 * returned object.
	 */
	public static Grid2DDataObject importGrid(String ascFilePath,String workspacePath){
		
		//Get the path of the workspace so we can save the binary file correctly.
		String binPath=null;
		if(workspacePath!=null){
			File f=new File(ascFilePath);
			// replace changes every ".asc" in the name, so "a.asc.asc" becomes "a.bgrid.bgrid".
			binPath=workspacePath+File.separator+f.getName().replace(".asc", ".bgrid");		
		}else{
			File af=new File(ascFilePath);
			String binName=af.getName().replace(".asc", ".bgrid");
			if(binName.equals(af.getName())){
				binName=binName+".bgrid";
			}
			binPath=new File(af.getParentFile(),binName).getPath();
		}
		GridConverter gc=new GridConverter(false,false,ascFilePath,binPath);
		gc.convertASCIIBinary();
		Grid2DDataObject gdo=new Grid2DDataObject(binPath);
		// The name comes from the source file, not the binary.
		gdo.setName(new File(ascFilePath).getName());
		return gdo;
	}
}
