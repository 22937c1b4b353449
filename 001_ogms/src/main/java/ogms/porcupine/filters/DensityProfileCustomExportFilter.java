package ogms.porcupine.filters;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

public class DensityProfileCustomExportFilter {
	
	public static void doExport(BoreholeDataset bds) throws IOException {
		
		// A null or borehole-less dataset returns before any file is opened.
		if (bds == null || !bds.hasBoreholes())
			return;
		
		String outputFile = "E:\\SCRATCH\\Rugeley M4 Output\\M4_DENSITY.txt";
		
		FileWriter filew = new FileWriter(outputFile);
		BufferedWriter buffw = new BufferedWriter(filew);
		try {
		
		String nl = System.getProperty("line.separator");
		
		//The vertical resolution
		double verticalResolution = 1;
		
		//Our datum will be the max ground height
		double datum = bds.getMaxGroundLevel() + (verticalResolution / 2d);
		
		System.out.println("Datum is " + datum + "m");
		
		//Loop through each borehole in the set, exporting depth slice samples from the datum
		//all the way down to the bottom of the individual borehole
		int bhi = 0;
		for (Borehole b : bds.getBoreholes()) {
			bhi++;
			
			System.out.println("Processing borehole " + bhi);
			
			//We should only be using boreholes that have a height component
			if (!b.hasCollarHeight())
				continue;
			
			double gl = b.getCollarHeight();
			// For example, collar 200 with maximum depth 30 gives a base of 170.
			double bhBase = b.getCollarHeight() - b.getMaximumDepth();
			//This will mean that 200.5 will be mapped to the cell
			//from 200 to 201, so the value is sampled from the
			//middle of a cell
			double sampleZ = datum;
			boolean beyondBoreholeEnd = false;
			
			while (!beyondBoreholeEnd) {
				
				//If the sample datum is above the gl, move it down
				if (sampleZ > gl) {
					// Stepping in whole cells keeps the half-cell offset from the datum.
					sampleZ-=verticalResolution;
					continue;
				}
				
				//We're beyond the end of the borehole. Exit loop
				if (sampleZ < bhBase) {
					// A sample exactly at the base is still written. Only one below it ends the
					// loop.
					beyondBoreholeEnd = true;
					continue;
				}
				
				//Sample the value depth
				double depth = gl - sampleZ;
				String value = b.getIntervalAttributeValueByDepth("GEOLOGY", depth);
				
				//Display some output info
				System.out.println(sampleZ + " is in " + value);
				
				//Compute the density from the geology and depth
				double dens = computeDensity(value, depth);
				
				//Write the value
				buffw.write(b.getX() + "," + b.getY() + "," + sampleZ + "," + dens + nl);
				
				//Move down to the next sample
				sampleZ-=verticalResolution;
			}
			
		}
		
		buffw.flush();
		} finally {
		// The writer is closed on normal completion and also when an exception is thrown.
		buffw.close();
		}
		
	}
	
	private static double computeDensity(String value, double depth) {
		
		// Prefix match ignoring case. A null geology value throws here and aborts the whole
		// export.
		value = value.toUpperCase();
		
		if (value.startsWith("ALLUVIUM")) {
			// For example, at depth 10, ln 10 ≈ 2.3026, giving 0.0701×2.3026+1.6054 ≈ 1.767.
			return 0.0701 * Math.log(depth) + 1.6054;
		}
		
		if (value.startsWith("RIVER TERRACE")) {
			return 0.0298 * Math.log(depth) + 1.9437;
		}
		
		// Fallback for every geology other than the two prefixes above.
		return 0.0001 * Math.log(depth) + 2.2414;
		
	}

}
