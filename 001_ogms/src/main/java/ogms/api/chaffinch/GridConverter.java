package ogms.api.chaffinch;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Converts an ASCII grid to a binary grid. Optionally stores the values as
 * short integers (one decimal place) to reduce the size of the output.
 *
 */

public class GridConverter {
	private boolean optimize = false;
	
	private boolean isnode = false; // true if the header gives cell centre values
	
	private boolean useZeroInPlaceOfNulls = false; // instead of nulls, set data areas to zero
	
	public static boolean OPTIMIZED = true;
	public static boolean NORMAL = false;
	
	private String inputPath;
	private String outputPath;
	private String line_buffer; // buffer
	Runtime rt = Runtime.getRuntime();
	
	public GridConverter(boolean optimization, boolean useZeroInPlaceOfNulls, String inPath, String outPath){
		this.useZeroInPlaceOfNulls = useZeroInPlaceOfNulls;
		
		this.optimize = optimization;
		this.inputPath = inPath;
		this.outputPath = outPath;
		// This check is case-sensitive and only appends. "out" becomes "out.obgrid", and
		// "out.bgrid" with optimization becomes "out.bgrid.obgrid".
		if(optimize && !this.outputPath.endsWith(".obgrid")){
			this.outputPath += ".obgrid";
		}else if(!optimize && !this.outputPath.endsWith(".bgrid")){
			this.outputPath += ".bgrid";
		}
	}
	
	public void reportMemoryPC(){
		float memoryUsage = (100*(float)rt.freeMemory()/(float)rt.totalMemory());
		System.out.println("MEMORY USAGE: "+(memoryUsage)+"%");
	}
	public void reportMemory(){
		System.out.println("FREE MEMORY: "+rt.freeMemory());
		System.out.println("TOTAL MEMORY: "+rt.totalMemory());
	}

	/**
	 * Attempts to parse the header data and write it directly to a .bgrid file.
	 * Once the header is created it will dump all columns to the output file. No
	 * sorting is performed.
	 */
	public void convertASCIIBinary(){
		System.out.println("LOADING: "+this.inputPath+" SAVING TO: "+this.outputPath);
		BufferedReader bin = null;
		BufferedReader bin2 = null;
		DataOutputStream binaryOut = null;
		try{
			// setup
			FileReader fin = new FileReader(inputPath);
			bin = new BufferedReader(fin);

			// used for reading through skipping header
			FileReader fin2 = new FileReader(inputPath);
			bin2 = new BufferedReader(fin2);

			FileOutputStream fout = new FileOutputStream(outputPath);
			BufferedOutputStream buffOut = new BufferedOutputStream(fout);
			binaryOut = new DataOutputStream(buffOut);
			
			// HEADER FORMAT
			/*
			ncols 1164
			nrows 1064
			xllcorner -9199.100600000000
			yllcorner -7235.457000000000
			cellsize 2.000000000000
			NODATA -1293441.408
			<the numbers on the grid start here>
			*/

			String headerLine = bin.readLine(); // ncols
			System.out.println("ASCII HEADER: "+headerLine);
			// Fixed offsets assume "ncols " and "nrows " take 6 characters, the x/y keywords 10
			// and "cellsize " 9. Other spacing breaks the parse.
			int ncols = Integer.parseInt(headerLine.substring(6).trim());
			System.out.println("ASCII ncols = "+ncols);
			headerLine = bin.readLine(); // nrows
			int nrows = Integer.parseInt(headerLine.substring(6).trim());
			System.out.println("ASCII nrows = "+nrows);
			headerLine = bin.readLine(); // xllcorner/mid
			float xllnode;
			if(headerLine.toUpperCase().indexOf("LLCORNER") != -1){
				isnode = false;
			}else{
				isnode = true;
			}
			xllnode = Float.parseFloat(headerLine.substring(10).trim());
			System.out.println("ASCII XLL = "+xllnode);
			headerLine = bin.readLine(); // yllcorner/mid
			float yllnode = Float.parseFloat(headerLine.substring(10).trim());
			System.out.println("ASCII YLL = "+yllnode);
			headerLine = bin.readLine(); // cellsize
			float cellsize = Float.parseFloat(headerLine.substring(9).trim());
			System.out.println("ASCII cellsize = "+cellsize);
			if(!isnode){
				// apply offset (to middle of square if header gives lower left values)
				xllnode = (xllnode + cellsize/2); // make it mid-registered	
				yllnode = (yllnode + cellsize/2);// make it mid-registered
			}
			// Not all ASCII grid files have a registered no data value
			headerLine = bin.readLine(); // nodata_value or the first line of grid values
			// With no NODATA line, the sixth line is grid data. headerCount stays 5 so that line
			// is read again as values.
			float inputNODATA_value = Float.MAX_VALUE;
			int headerCount = 5;
			
			if(headerLine.toUpperCase().startsWith("NODATA")){
				inputNODATA_value = Float.parseFloat(headerLine.split("\\s+")[1]);
				headerCount++;
			}

			System.out.println("ASCII no data = "+inputNODATA_value);

			
			binaryOut.writeInt(ncols);
			binaryOut.writeInt(nrows);
			binaryOut.writeFloat(xllnode);
			binaryOut.writeFloat(yllnode);
			binaryOut.writeFloat(cellsize);
			
			if(optimize) {
				// use Short.MAX_VALUE (32767) for NODATA
				// 1DP grids only (so NODATA becomes "3276.7")
				binaryOut.writeFloat(32767.0f);
			}else {
				// use a float value for NODATA, which is MAX_VALUE
				binaryOut.writeFloat(Float.MAX_VALUE);
			}
			
			
			bin.close();
			fin.close();
			
			// print output
			System.out.println("ncols: "+ncols);
			System.out.println("nrows: "+nrows);
			System.out.println("xllnode: "+xllnode);
			System.out.println("yllnode: "+yllnode);
			System.out.println("cellsize: "+cellsize);
			System.out.println("NODATA_value: "+inputNODATA_value+" (will use "+Short.MAX_VALUE+")");
			if(optimize){
				System.out.println("Optimizing with short integer");
			}else{
				System.out.println("Not optimized, using floating point data values");
			}
			
			if(isnode){
				System.out.println("Grid value is cell centre");
			}else{
				System.out.println("Grid value is cell corner");
			}
			
			// convert file
			System.out.print("Working...");
			
			String[] values; // for storing parsed line data

			float d; // reusable data point
			int opt_d; // reusable optimised data point

			boolean eof = false;
			int progressCounter = 0;
			int rowsRemaining = nrows;
			
			for(int i = 0; i < headerCount; i++){
				String headerTMP = bin2.readLine();
				System.out.println("Skipping grid header field: "+headerTMP);
			}
			
			// Reading continues to end of file rather than stopping at nrows. The number of cells
			// written equals the number of tokens read.
			while(eof == false){
				
				if(progressCounter%100 == 0){
					System.out.println((nrows-rowsRemaining)+" of "+nrows+" rows completed");
				}
				
				line_buffer = bin2.readLine();
				
				if(line_buffer == null){
					eof = true;
				}else{
					// parse values
					line_buffer = line_buffer.trim();
					// Trimming first stops a leading empty token. A blank line still yields one
					// token, which fails to parse and becomes no data.
					values = line_buffer.trim().split("\\s+"); // 1+ whitespaces as one delimiter
					// these values must be converted to ints or floats as needed
					for(int vali = 0; vali < values.length; vali++){
						d = Float.MAX_VALUE;
						try{
							String strValue = values[vali];
							// Unparsable tokens become Float.MAX_VALUE. Without a NODATA line that
							// equals inputNODATA_value, so they are zeroed when
							// useZeroInPlaceOfNulls is set.
							d = Float.parseFloat(strValue);
						}catch(NumberFormatException ex1){
							d = Float.MAX_VALUE;
						}


						if(d == inputNODATA_value){
							if(useZeroInPlaceOfNulls){
								d = 0;								
							}else{
								d = Float.MAX_VALUE; // no data
							}
						}

						if(optimize){
							// 32767 is Short.MAX_VALUE
							opt_d = 32767; // grid NODATA can be a high float value but it is saved as a short
							if(d < Float.MAX_VALUE){
								// Values are stored in tenths and truncated toward zero: 123.45
								// becomes 1234 (123.4). Storing 3276.7 gives 32767, which reads
								// back as no data.
								opt_d = (int)(d*10); // x10 since we are using shorts, these should be 1DP values only
							}
							// SHORT as INT
							if(opt_d > 32767){ // 3276.7m (fix upper bound)
								// Anything outside the short range is written as the NODATA code
								// 32767.
								opt_d = 32767; // out of range, store as NODATA
							}else if(opt_d < -32768){ // Short.MIN_VALUE
								opt_d = 32767; // bad value
							}
							binaryOut.writeShort(opt_d);
						}else{
							// no optimization
							binaryOut.writeFloat(d);
						}
					}
					progressCounter++;
					rowsRemaining--;
					line_buffer = null; // help GC
				}
			}
			binaryOut.close();
			fout.close();
			bin2.close();
			fin2.close();

			System.out.println("");
			System.out.println("Finished processing");
		}catch(IOException ex){
			System.out.println("Error encountered: "+ex.toString());
			throw new UncheckedIOException(ex);
		}finally{
			closeQuietly(bin);
			closeQuietly(bin2);
			closeQuietly(binaryOut);
		}
	}

	private static void closeQuietly(Closeable c){
		if(c != null){
			try{
				c.close();
			}catch(IOException ignored){
			}
		}
	}

}
