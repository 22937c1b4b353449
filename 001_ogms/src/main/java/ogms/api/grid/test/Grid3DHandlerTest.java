/*
 * Reads 3D grids from a fixed sample GOML path through GOReader and prints each grid. For every
 * property definition a grid holds, it writes one .gdat file through DatGenerator.
 */
package ogms.api.grid.test;

import java.util.ArrayList;
import java.util.Map;

import ogms.api.grid.DatGenerator;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.Regular3DGrid;

import uk.ac.draviren.squirrel.api.io.GOReader;

public class Grid3DHandlerTest {

	public static void main(String[] args) {
		ArrayList<Regular3DGrid> grids = GOReader.read3DGrids("Sample data\\grids\\read\\3d_grid_read_test.goml");
		// A null result ends the run before the loop, while an empty list prints a count of zero
		// and writes nothing.
		if(grids == null){
			System.out.println("Loaded no grids");
			return;
		}else{
			System.out.println("Loaded " + grids.size() + " grids");
		}
		
		
		for(Regular3DGrid grid: grids){
			System.out.println(grid.toString());
			if(grid.getProperties() != null && grid.getProperties().size()>0){
				for(Map.Entry entry: grid.getProperties().entrySet()){
					GridPropertyDefinition gpdTMP = (GridPropertyDefinition) entry.getValue();
					// Each output file sits beside the input and is named from the grid and
					// property, e.g. grid "g1" with property "por" gives g1_por.gdat.
					DatGenerator dGen = new DatGenerator(grid, gpdTMP, "Sample data\\grids\\read\\" + grid.getName() + "_" +gpdTMP.getName() + ".gdat");
					dGen.generate();
				}
			}
		}
		System.out.println("DONE");

	}

}
