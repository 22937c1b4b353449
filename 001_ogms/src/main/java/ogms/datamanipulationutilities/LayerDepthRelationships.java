/*
 * Works out density, primary and secondary wave velocities and quality factors, plus four further
 * outputs, for one of five layer types at a given depth. init reads a tab-separated settings file
 * into per-quantity, per-layer coefficient fields. Each public solve_ layer method then clears the
 * nine output fields and refills them from private helpers, and the getters read them back. init
 * must run before any solve, because the helpers read only those fields. An instance holds just
 * the last layer solved, and depths below the configured minimum are clamped in solveLine and
 * solvePower before evaluation.
 */
package ogms.datamanipulationutilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

import uk.ac.draviren.squirrel.api.math.LineEquation;
import uk.ac.draviren.squirrel.api.math.NaturalLogLineEquation;

/**
 * Mutable and stateful: coefficients from init and outputs from the last solve share one instance,
 * so concurrent solves on one object would overwrite each other's outputs between a solve and its
 * getter calls.
 */
public class LayerDepthRelationships 
{
	/** Returned values*/
	// Density in g cm^-3 (grams per cubic centimetre)
	private  double r = java.lang.Double.MIN_VALUE;
	// Primary wave velocity (metres per second)
	private  double Vp = java.lang.Double.MIN_VALUE;
	// Primary wave quality factor (unitless)
	private  double Qp = java.lang.Double.MIN_VALUE;
	// Secondary wave velocity (metres per second)
	private  double Vs = java.lang.Double.MIN_VALUE;
	// Secondary wave quality factor (unitless)
	private  double Qs = java.lang.Double.MIN_VALUE;
	// Unit elastic shear modulus
	private  double UES = java.lang.Double.MIN_VALUE;
	// Compressional modulus
	private  double CES = java.lang.Double.MIN_VALUE;
	// Vp/Vs (unitless)
	private  double VR = java.lang.Double.MIN_VALUE;
	// Shear modulus
	private  double Vs_ES = java.lang.Double.MIN_VALUE;
	
	// For bounding all the depth values
	// INPUT
	private  double MIN_DEPTH = java.lang.Double.MIN_VALUE;
	
	// Reset the return values to minimum values
	private void reset(){		
		// Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not the most negative
		// one, so the sentinel is a tiny positive number. Resetting first means an exception
		// partway through a solve leaves the later outputs at this sentinel instead of the
		// previous layer's values.
		this.r = java.lang.Double.MIN_VALUE;
		Vp = java.lang.Double.MIN_VALUE;
		Qp = java.lang.Double.MIN_VALUE;
		Vs = java.lang.Double.MIN_VALUE;
		Qs = java.lang.Double.MIN_VALUE;
		UES = java.lang.Double.MIN_VALUE;
		CES = java.lang.Double.MIN_VALUE;
		VR = java.lang.Double.MIN_VALUE;
		Vs_ES = java.lang.Double.MIN_VALUE;
	}
	
	/** r_FINE_OVERBURDEN*/
	private  double r_FINE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	/**
	 * Each quantity and layer has a triple: the M and C values handed to the line classes, and a
	 * flag that picks the natural-log line class over the straight one. A key absent from the
	 * settings file leaves M and C at Double.MIN_VALUE and the flag false, so solving still
	 * returns a number rather than failing.
	 */
	private  double r_FINE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean r_FINE_OVERBURDEN_LOG = false;
	/** r_COARSE_OVERBURDEN*/
	private  double r_COARSE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double r_COARSE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean r_COARSE_OVERBURDEN_LOG = false;
	/** r_UNSATURATED_CHALK*/
	private  double r_UNSATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double r_UNSATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean r_UNSATURATED_CHALK_LOG = false;
	/** r_SATURATED_CHALK*/
	private  double r_SATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double r_SATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean r_SATURATED_CHALK_LOG = false;
	/** r_BEDROCK*/
	private  double r_BEDROCK_M = java.lang.Double.MIN_VALUE;
	private  double r_BEDROCK_C = java.lang.Double.MIN_VALUE;
	private  boolean r_BEDROCK_LOG = false;
	// Vp
	/** Vp_FINE_OVERBURDEN*/
	private  double Vp_FINE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Vp_FINE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Vp_FINE_OVERBURDEN_LOG = false;
	/** Vp_COARSE_OVERBURDEN*/
	private  double Vp_COARSE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Vp_COARSE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Vp_COARSE_OVERBURDEN_LOG = false;
	/** Vp_UNSATURATED_CHALK*/
	private  double Vp_UNSATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Vp_UNSATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Vp_UNSATURATED_CHALK_LOG = false;
	/** Vp_SATURATED_CHALK*/
	private  double Vp_SATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Vp_SATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Vp_SATURATED_CHALK_LOG = false;
	/** Vp_BEDROCK*/
	private  double Vp_BEDROCK_M = java.lang.Double.MIN_VALUE;
	private  double Vp_BEDROCK_C = java.lang.Double.MIN_VALUE;
	private  boolean Vp_BEDROCK_LOG = false;
	// Qp
	/** Qp_FINE_OVERBURDEN*/
	private  double Qp_FINE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Qp_FINE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Qp_FINE_OVERBURDEN_LOG = false;
	/**
	 * Second coefficient set for the fine overburden, used by solve_Qp_FINE_OVERBURDEN only when
	 * the depth is over 200. It is filled from the settings key "Qp_FINE_OVERBURDEN_>200m".
	 */
	private  double Qp_FINE_OVERBURDEN_M_200m = java.lang.Double.MIN_VALUE;
	private  double Qp_FINE_OVERBURDEN_C_200m = java.lang.Double.MIN_VALUE;
	private  boolean Qp_FINE_OVERBURDEN_LOG_200m = false;
	/** Qp_COARSE_OVERBURDEN*/
	private  double Qp_COARSE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Qp_COARSE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Qp_COARSE_OVERBURDEN_LOG = false;
	/** Qp_UNSATURATED_CHALK*/
	private  double Qp_UNSATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Qp_UNSATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Qp_UNSATURATED_CHALK_LOG = false;
	/** Qp_SATURATED_CHALK*/
	private  double Qp_SATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Qp_SATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Qp_SATURATED_CHALK_LOG = false;
	/** Qp_BEDROCK*/
	private  double Qp_BEDROCK_M = java.lang.Double.MIN_VALUE;
	private  double Qp_BEDROCK_C = java.lang.Double.MIN_VALUE;
	private  boolean Qp_BEDROCK_LOG = false;
	// Vs
	/** Vs_FINE_OVERBURDEN*/
	private  double Vs_FINE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Vs_FINE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Vs_FINE_OVERBURDEN_LOG = false;
	/** Vs_COARSE_OVERBURDEN*/
	private  double Vs_COARSE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Vs_COARSE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Vs_COARSE_OVERBURDEN_LOG = false;
	/** Vs_UNSATURATED_CHALK*/
	private  double Vs_UNSATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Vs_UNSATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Vs_UNSATURATED_CHALK_LOG = false;
	/** Vs_SATURATED_CHALK*/
	private  double Vs_SATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Vs_SATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Vs_SATURATED_CHALK_LOG = false;
	/** Vs_BEDROCK*/
	private  double Vs_BEDROCK_M = java.lang.Double.MIN_VALUE;
	private  double Vs_BEDROCK_C = java.lang.Double.MIN_VALUE;
	private  boolean Vs_BEDROCK_LOG = false;
	// Qs
	/** Qs_FINE_OVERBURDEN*/
	private  double Qs_FINE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Qs_FINE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Qs_FINE_OVERBURDEN_LOG = false;
	/**
	 * Deep-depth counterpart for Qs, filled from the key "Qs_FINE_OVERBURDEN_>200m" and chosen by
	 * solve_Qs_FINE_OVERBURDEN when the depth exceeds 200.
	 */
	private  double Qs_FINE_OVERBURDEN_M_200m = java.lang.Double.MIN_VALUE;
	private  double Qs_FINE_OVERBURDEN_C_200m = java.lang.Double.MIN_VALUE;
	private  boolean Qs_FINE_OVERBURDEN_LOG_200m = false;
	/** Qs_COARSE_OVERBURDEN*/
	private  double Qs_COARSE_OVERBURDEN_M = java.lang.Double.MIN_VALUE;
	private  double Qs_COARSE_OVERBURDEN_C = java.lang.Double.MIN_VALUE;
	private  boolean Qs_COARSE_OVERBURDEN_LOG = false;
	/** Qs_UNSATURATED_CHALK*/
	private  double Qs_UNSATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Qs_UNSATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Qs_UNSATURATED_CHALK_LOG = false;
	/** Qs_SATURATED_CHALK*/
	private  double Qs_SATURATED_CHALK_M = java.lang.Double.MIN_VALUE;
	private  double Qs_SATURATED_CHALK_C = java.lang.Double.MIN_VALUE;
	private  boolean Qs_SATURATED_CHALK_LOG = false;
	/** Qs_BEDROCK*/
	private  double Qs_BEDROCK_M = java.lang.Double.MIN_VALUE;
	private  double Qs_BEDROCK_C = java.lang.Double.MIN_VALUE;
	private  boolean Qs_BEDROCK_LOG = false;
	
	/**
	 * Sets nothing, so every coefficient keeps its Double.MIN_VALUE or false default until init
	 * has read a settings file.
	 */
	public LayerDepthRelationships(){
		
	}
	
	/**
	 * Reads the settings file line by line and sets the coefficient fields named in the first
	 * column. Keys match without regard to case, unknown keys are skipped, and a repeated key
	 * overwrites the earlier value, so the last occurrence wins. It can be called again with
	 * another file; only the keys in the new file change.
	 */
	public void init(String settingsFilePath){
		try (FileReader filer = new FileReader(settingsFilePath);
				BufferedReader buffr = new BufferedReader(filer))
		{
			// Fields are assigned as each line is parsed, so a failure on a later line leaves
			// earlier lines' values in place.
			String line;
			// readLine returns null at end of file, which ends the loop; an empty file sets
			// nothing.
			while((line = buffr.readLine()) != null){
				// Trimming first lets indented comment lines and whitespace-only lines be skipped
				// by the test below. Trim removes leading and trailing tabs too, so a line cannot
				// start with an empty first column.
				line = line.trim();
				if(line.length() > 0 && !line.startsWith("//")){
					// Split on tab
					String[] values = line.split("\t");
					// A line too short for the indices read below throws
					// ArrayIndexOutOfBoundsException, and non-numeric text throws
					// NumberFormatException. Neither is an IOException, so both propagate out of
					// init unwrapped. For #MIN_DEPTH only the second column is read, e.g.
					// "#MIN_DEPTH\t0.5" sets the clamp to 0.5.
					if(values[0].equalsIgnoreCase("#MIN_DEPTH")){
						// Value
						this.MIN_DEPTH = Double.parseDouble(values[1]);
					}else if(values[0].equalsIgnoreCase("r_FINE_OVERBURDEN")){
						// M C
						this.r_FINE_OVERBURDEN_M = Double.parseDouble(values[1]);
						// Column order is name, M, log flag, C, so C comes from the fourth column
						// even though it is assigned before the flag. For example
						// "r_BEDROCK\t0.02\tlog\t2.1" gives M 0.02, C 2.1 and the log class.
						this.r_FINE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.r_FINE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("r_COARSE_OVERBURDEN")){
						// M C
						this.r_COARSE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.r_COARSE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.r_COARSE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("r_UNSATURATED_CHALK")){
						// M C
						this.r_UNSATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.r_UNSATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.r_UNSATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("r_SATURATED_CHALK")){
						// M C
						this.r_SATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.r_SATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.r_SATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("r_BEDROCK")){
						// M C
						this.r_BEDROCK_M = Double.parseDouble(values[1]);
						this.r_BEDROCK_C = Double.parseDouble(values[3]);
						// Log
						this.r_BEDROCK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vp_FINE_OVERBURDEN")){
						// M C
						this.Vp_FINE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Vp_FINE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Vp_FINE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vp_COARSE_OVERBURDEN")){
						// M C
						this.Vp_COARSE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Vp_COARSE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Vp_COARSE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vp_UNSATURATED_CHALK")){
						// M C
						this.Vp_UNSATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Vp_UNSATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Vp_UNSATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vp_SATURATED_CHALK")){
						// M C
						this.Vp_SATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Vp_SATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Vp_SATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vp_BEDROCK")){
						// M C
						this.Vp_BEDROCK_M = Double.parseDouble(values[1]);
						this.Vp_BEDROCK_C = Double.parseDouble(values[3]);
						// Log
						this.Vp_BEDROCK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qp_FINE_OVERBURDEN")){
						// M C
						this.Qp_FINE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Qp_FINE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Qp_FINE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qp_FINE_OVERBURDEN_>200m")){
						// M C
						this.Qp_FINE_OVERBURDEN_M_200m = Double.parseDouble(values[1]);
						// The key itself contains ">200m", so this line in the file must spell
						// that suffix exactly, in any case.
						this.Qp_FINE_OVERBURDEN_C_200m = Double.parseDouble(values[3]);
						// Log
						this.Qp_FINE_OVERBURDEN_LOG_200m = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qp_COARSE_OVERBURDEN")){
						// M C
						this.Qp_COARSE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Qp_COARSE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Qp_COARSE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qp_UNSATURATED_CHALK")){
						// M C
						this.Qp_UNSATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Qp_UNSATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Qp_UNSATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qp_SATURATED_CHALK")){
						// M C
						this.Qp_SATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Qp_SATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Qp_SATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qp_BEDROCK")){
						// M C
						this.Qp_BEDROCK_M = Double.parseDouble(values[1]);
						this.Qp_BEDROCK_C = Double.parseDouble(values[3]);
						// Log
						this.Qp_BEDROCK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vs_FINE_OVERBURDEN")){
						// M C
						this.Vs_FINE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Vs_FINE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Vs_FINE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vs_COARSE_OVERBURDEN")){
						// M C
						this.Vs_COARSE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Vs_COARSE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Vs_COARSE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vs_UNSATURATED_CHALK")){
						// M C
						this.Vs_UNSATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Vs_UNSATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Vs_UNSATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vs_SATURATED_CHALK")){
						// M C
						this.Vs_SATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Vs_SATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Vs_SATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Vs_BEDROCK")){
						// M C
						this.Vs_BEDROCK_M = Double.parseDouble(values[1]);
						this.Vs_BEDROCK_C = Double.parseDouble(values[3]);
						// Log
						this.Vs_BEDROCK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qs_FINE_OVERBURDEN")){
						// M C
						this.Qs_FINE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Qs_FINE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Qs_FINE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qs_FINE_OVERBURDEN_>200m")){
						// M C
						this.Qs_FINE_OVERBURDEN_M_200m = Double.parseDouble(values[1]);
						this.Qs_FINE_OVERBURDEN_C_200m = Double.parseDouble(values[3]);
						// Log
						this.Qs_FINE_OVERBURDEN_LOG_200m = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qs_COARSE_OVERBURDEN")){
						// M C
						this.Qs_COARSE_OVERBURDEN_M = Double.parseDouble(values[1]);
						this.Qs_COARSE_OVERBURDEN_C = Double.parseDouble(values[3]);
						// Log
						this.Qs_COARSE_OVERBURDEN_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qs_UNSATURATED_CHALK")){
						// M C
						this.Qs_UNSATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Qs_UNSATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Qs_UNSATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qs_SATURATED_CHALK")){
						// M C
						this.Qs_SATURATED_CHALK_M = Double.parseDouble(values[1]);
						this.Qs_SATURATED_CHALK_C = Double.parseDouble(values[3]);
						// Log
						this.Qs_SATURATED_CHALK_LOG = values[2].equalsIgnoreCase("log");
					}else if(values[0].equalsIgnoreCase("Qs_BEDROCK")){
						// M C
						this.Qs_BEDROCK_M = Double.parseDouble(values[1]);
						this.Qs_BEDROCK_C = Double.parseDouble(values[3]);
						// Log
						this.Qs_BEDROCK_LOG = values[2].equalsIgnoreCase("log");
					}
				}
			}
			buffr.close();
			filer.close();
		} catch (FileNotFoundException e) {
			// A missing or unreadable file reaches the caller, so no solve runs on coefficients
			// that were never read.
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			// Wraps read errors in the same unchecked type as a missing file, so callers handle
			// one exception type. Coefficients parsed before the error stay set.
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Evaluates one configured relation at depth x. m and c go unchanged into the chosen library
	 * class, and the flag alone selects natural-log or straight line. A new equation object is
	 * built on every call, so nothing is cached between depths.
	 */
	private  double solveLine(double m, double c, boolean log, double x)
	{
		// Set to minimum depth if x below range
		if(x < this.MIN_DEPTH){
			// Example: with MIN_DEPTH 0.5, a depth of 0.2 or −3 is evaluated at 0.5. When no
			// #MIN_DEPTH line was read, the floor is Double.MIN_VALUE, so zero and negative depths
			// become that tiny positive number rather than staying at or below zero.
			x = this.MIN_DEPTH;
		}
		
		// Select which class to use to solve with
		if(log){
			// Create natural log line equation function
			NaturalLogLineEquation line = new NaturalLogLineEquation(m, c);
			// Taken when the settings line's third column was "log", ignoring case; any other text
			// there means the straight-line branch below.
			return line.solve(x);
		}else{
			// Create straight line equation function
			LineEquation line = new LineEquation(m, c);
			// Straight-line evaluation with the same m and c, as for every relation whose flag is
			// false, including unset ones.
			return line.solve(x);
		}
	}

	// Velocity = A * Depth^B
	private  double solvePower(double A, double B, double x){
		// Set to minimum depth if x below range
		if(x < this.MIN_DEPTH){
			x = this.MIN_DEPTH;
		}
		
		// Worked value: A 70.084, B 0.5336 and depth 8 give 8^0.5336 ≈ 3.033 and about 212.6. For
		// a positive B and a depth clamped to Double.MIN_VALUE, the result is close to zero.
		return A * Math.pow(x, B);
	}
	
	// Solve
	public void solve_FINE_OVERBURDEN(double x){
		// Reset return parameters
		reset();
		// Density
		this.r = solve_r_FINE_OVERBURDEN(x);
		// Primary Wave Velocity
		this.Vp = solve_Vp_FINE_OVERBURDEN(x);
		// Primary Wave Quality Factor
		this.Qp = solve_Qp_FINE_OVERBURDEN(x);
		// Secondary Wave Velocity
		this.Vs = solve_Vs_FINE_OVERBURDEN(x);
		// Secondary Wave Quality Factor
		this.Qs = solve_Qs_FINE_OVERBURDEN(x);
		// Unit Elastic Shear
		this.UES = solve_UES_FINE_OVERBURDEN(x);
		// Compressional Modulus
		this.CES = solve_CES_FINE_OVERBURDEN(x);
		// VR (Ratio)
		this.VR = solve_VR_FINE_OVERBURDEN(x);
		// VS for ES
		this.Vs_ES = solve_Vs_ES_FINE_OVERBURDEN(x);
	}
	
	/**
	 * Same sequence as the fine-overburden solve, using the coarse-overburden relations. Vs below
	 * or at 10 comes from the power law, and Qp and Qs have no deep-depth split here.
	 */
	public void solve_COARSE_OVERBURDEN(double x){
		// Reset return parameters
		reset();
		// Density
		this.r = solve_r_COARSE_OVERBURDEN(x);
		// Primary Wave Velocity
		this.Vp = solve_Vp_COARSE_OVERBURDEN(x);
		// Primary Wave Quality Factor
		this.Qp = solve_Qp_COARSE_OVERBURDEN(x);
		// Secondary Wave Velocity
		this.Vs = solve_Vs_COARSE_OVERBURDEN(x);
		// Secondary Wave Quality Factor
		this.Qs = solve_Qs_COARSE_OVERBURDEN(x);
		// Unit Elastic Shear
		this.UES = solve_UES_COARSE_OVERBURDEN(x);
		// Compressional Modulus
		this.CES = solve_CES_COARSE_OVERBURDEN(x);
		// VR (Ratio)
		this.VR = solve_VR_COARSE_OVERBURDEN(x);
		// VS for ES
		this.Vs_ES = solve_Vs_ES_COARSE_OVERBURDEN(x);
	}

	/**
	 * Fills the outputs from the unsaturated-chalk coefficients. Every quantity read from settings
	 * uses a single relation for all depths, with no depth-dependent branching.
	 */
	public void solve_UNSATURATED_CHALK(double x){
		// Reset return parameters
		reset();
		// Density
		this.r = solve_r_UNSATURATED_CHALK(x);
		// Primary Wave Velocity
		this.Vp = solve_Vp_UNSATURATED_CHALK(x);
		// Primary Wave Quality Factor
		this.Qp = solve_Qp_UNSATURATED_CHALK(x);
		// Secondary Wave Velocity
		this.Vs = solve_Vs_UNSATURATED_CHALK(x);
		// Secondary Wave Quality Factor
		this.Qs = solve_Qs_UNSATURATED_CHALK(x);
		// Unit Elastic Shear
		this.UES = solve_UES_UNSATURATED_CHALK(x);
		// Compressional Modulus
		this.CES = solve_CES_UNSATURATED_CHALK(x);
		// VR (Ratio)
		this.VR = solve_VR_UNSATURATED_CHALK(x);
		// VS for ES
		this.Vs_ES = solve_Vs_ES_UNSATURATED_CHALK(x);
	}
	
	/**
	 * Fills the outputs from the saturated-chalk coefficients, with one configured relation per
	 * quantity across all depths.
	 */
	public void solve_SATURATED_CHALK(double x){
		// Reset return parameters
		reset();
		// Density
		this.r = solve_r_SATURATED_CHALK(x);
		// Primary Wave Velocity
		this.Vp = solve_Vp_SATURATED_CHALK(x);
		// Primary Wave Quality Factor
		this.Qp = solve_Qp_SATURATED_CHALK(x);
		// Secondary Wave Velocity
		this.Vs = solve_Vs_SATURATED_CHALK(x);
		// Secondary Wave Quality Factor
		this.Qs = solve_Qs_SATURATED_CHALK(x);
		// Unit Elastic Shear
		this.UES = solve_UES_SATURATED_CHALK(x);
		// Compressional Modulus
		this.CES = solve_CES_SATURATED_CHALK(x);
		// VR (Ratio)
		this.VR = solve_VR_SATURATED_CHALK(x);
		// VS for ES
		this.Vs_ES = solve_Vs_ES_SATURATED_CHALK(x);
	}
	
	/**
	 * Fills the outputs from the bedrock coefficients, with one configured relation per quantity
	 * and the same depth clamp in solveLine.
	 */
	public void solve_BEDROCK(double x){
		// Reset return parameters
		reset();
		// Density
		this.r = solve_r_BEDROCK(x);
		// Primary Wave Velocity
		this.Vp = solve_Vp_BEDROCK(x);
		// Primary Wave Quality Factor
		this.Qp = solve_Qp_BEDROCK(x);
		// Secondary Wave Velocity
		this.Vs = solve_Vs_BEDROCK(x);
		// Secondary Wave Quality Factor
		this.Qs = solve_Qs_BEDROCK(x);
		// Unit Elastic Shear
		this.UES = solve_UES_BEDROCK(x);
		// Compressional Modulus
		this.CES = solve_CES_BEDROCK(x);
		// VR (Ratio)
		this.VR = solve_VR_BEDROCK(x);
		// VS for ES
		this.Vs_ES = solve_Vs_ES_BEDROCK(x);
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Density (g cm-3) - Grams Per Cubic Centimetre
	private  double solve_r_FINE_OVERBURDEN(double x)
	{
		// Solve and return equation
		return solveLine(this.r_FINE_OVERBURDEN_M, this.r_FINE_OVERBURDEN_C, this.r_FINE_OVERBURDEN_LOG, x);
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Density (g cm-3) - Grams Per Cubic Centimetre
	private  double solve_r_COARSE_OVERBURDEN(double x)
	{
		// Solve and return equation
		return solveLine(this.r_COARSE_OVERBURDEN_M, this.r_COARSE_OVERBURDEN_C, this.r_COARSE_OVERBURDEN_LOG, x);
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Density (g cm-3) - Grams Per Cubic Centimetre
	private  double solve_r_UNSATURATED_CHALK(double x)
	{
		// Solve and return equation
		return solveLine(this.r_UNSATURATED_CHALK_M, this.r_UNSATURATED_CHALK_C, this.r_UNSATURATED_CHALK_LOG, x);
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Density (g cm-3) - Grams Per Cubic Centimetre
	private  double solve_r_SATURATED_CHALK(double x)
	{
		// Solve and return equation
		return solveLine(this.r_SATURATED_CHALK_M, this.r_SATURATED_CHALK_C, this.r_SATURATED_CHALK_LOG, x);
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Density (g cm-3) - Grams Per Cubic Centimetre
	private  double solve_r_BEDROCK(double x)
	{
		// Solve and return equation
		return solveLine(this.r_BEDROCK_M, this.r_BEDROCK_C, this.r_BEDROCK_LOG, x);
	}
	
	
	
	/**
	 * The Vp helpers each pass one layer's Vp triple to solveLine. They carry no depth thresholds,
	 * so only the minimum-depth clamp shapes their input.
	 */
	private  double solve_Vp_FINE_OVERBURDEN(double x)
	{
		return solveLine(this.Vp_FINE_OVERBURDEN_M, this.Vp_FINE_OVERBURDEN_C, this.Vp_FINE_OVERBURDEN_LOG, x);
	}
	
	private  double solve_Vp_COARSE_OVERBURDEN(double x)
	{
		return solveLine(this.Vp_COARSE_OVERBURDEN_M, this.Vp_COARSE_OVERBURDEN_C, this.Vp_COARSE_OVERBURDEN_LOG, x);
	}
	
	private  double solve_Vp_UNSATURATED_CHALK(double x)
	{
		return solveLine(this.Vp_UNSATURATED_CHALK_M, this.Vp_UNSATURATED_CHALK_C, this.Vp_UNSATURATED_CHALK_LOG, x);
	}
	
	private  double solve_Vp_SATURATED_CHALK(double x)
	{
		return solveLine(this.Vp_SATURATED_CHALK_M, this.Vp_SATURATED_CHALK_C, this.Vp_SATURATED_CHALK_LOG, x);
	}
	
	private  double solve_Vp_BEDROCK(double x)
	{
		return solveLine(this.Vp_BEDROCK_M, this.Vp_BEDROCK_C, this.Vp_BEDROCK_LOG, x);
	}
	
	/**
	 * The 200 threshold is tested on the raw depth before solveLine clamps it, so the branch
	 * choice ignores MIN_DEPTH.
	 */
	private  double solve_Qp_FINE_OVERBURDEN(double x)
	{
		// Separate line for depths beyond 200m
		if(x > 200){
			// Example: depth 250 uses the _200m coefficients, while exactly 200 still uses the
			// shallow set, because the test is strictly greater.
			return solveLine(this.Qp_FINE_OVERBURDEN_M_200m, this.Qp_FINE_OVERBURDEN_C_200m, this.Qp_FINE_OVERBURDEN_LOG_200m, x);
		}
		return solveLine(this.Qp_FINE_OVERBURDEN_M, this.Qp_FINE_OVERBURDEN_C, this.Qp_FINE_OVERBURDEN_LOG, x);
	}

	private  double solve_Qp_COARSE_OVERBURDEN(double x)
	{
		return solveLine(this.Qp_COARSE_OVERBURDEN_M, this.Qp_COARSE_OVERBURDEN_C, this.Qp_COARSE_OVERBURDEN_LOG, x);
	}

	private  double solve_Qp_UNSATURATED_CHALK(double x)
	{
		return solveLine(this.Qp_UNSATURATED_CHALK_M, this.Qp_UNSATURATED_CHALK_C, this.Qp_UNSATURATED_CHALK_LOG, x);
	}

	private  double solve_Qp_SATURATED_CHALK(double x)
	{
		return solveLine(this.Qp_SATURATED_CHALK_M, this.Qp_SATURATED_CHALK_C, this.Qp_SATURATED_CHALK_LOG, x);
	}

	private  double solve_Qp_BEDROCK(double x)
	{
		return solveLine(this.Qp_BEDROCK_M, this.Qp_BEDROCK_C, this.Qp_BEDROCK_LOG, x);
	}
	
	private  double solve_Vs_FINE_OVERBURDEN(double x)
	{
		// Depths above 10 use the configured line. Depths of 10 or less, including zero and
		// negative values, use the fixed power law. The test runs before any clamping.
		if(x > 10){
			return solveLine(this.Vs_FINE_OVERBURDEN_M, this.Vs_FINE_OVERBURDEN_C, this.Vs_FINE_OVERBURDEN_LOG, x);
		}else{
			// Power-law branch with fixed A and B rather than settings values, so the settings
			// file cannot change shallow fine-overburden Vs. Example: depth 0.2 with MIN_DEPTH 0.5
			// is clamped to 0.5, giving 101.05 × 0.5^0.3303 ≈ 80.4.
			return solvePower(101.05,0.3303,x);
		}
	}
	
	private  double solve_Vs_COARSE_OVERBURDEN(double x)
	{
		if(x > 10){
			return solveLine(this.Vs_COARSE_OVERBURDEN_M, this.Vs_COARSE_OVERBURDEN_C, this.Vs_COARSE_OVERBURDEN_LOG, x);
		}else{
			// Shallow coarse-overburden Vs, also fixed in code. At depth 8 this gives about 212.6,
			// as in the solvePower example.
			return solvePower(70.084,0.5336,x);
		}
	}
	
	/**
	 * Chalk and bedrock Vs take no power-law branch, so shallow depths use the configured line
	 * after clamping.
	 */
	private  double solve_Vs_UNSATURATED_CHALK(double x)
	{
		return solveLine(this.Vs_UNSATURATED_CHALK_M, this.Vs_UNSATURATED_CHALK_C, this.Vs_UNSATURATED_CHALK_LOG, x);
	}
	
	private  double solve_Vs_SATURATED_CHALK(double x)
	{
		return solveLine(this.Vs_SATURATED_CHALK_M, this.Vs_SATURATED_CHALK_C, this.Vs_SATURATED_CHALK_LOG, x);
	}
	
	private  double solve_Vs_BEDROCK(double x)
	{
		return solveLine(this.Vs_BEDROCK_M, this.Vs_BEDROCK_C, this.Vs_BEDROCK_LOG, x);
	}
	
	
	
	private  double solve_Qs_FINE_OVERBURDEN(double x)
	{
		// Separate line for depths beyond 200m
		if(x > 200){
			// Depth-split relation for fine-overburden Qs, following the same rule as its Qp
			// counterpart: strictly above 200 on the unclamped depth.
			return solveLine(this.Qs_FINE_OVERBURDEN_M_200m, this.Qs_FINE_OVERBURDEN_C_200m, this.Qs_FINE_OVERBURDEN_LOG_200m, x);
		}
		return solveLine(this.Qs_FINE_OVERBURDEN_M, this.Qs_FINE_OVERBURDEN_C, this.Qs_FINE_OVERBURDEN_LOG, x);
	}
	
	private  double solve_Qs_COARSE_OVERBURDEN(double x)
	{
		return solveLine(this.Qs_COARSE_OVERBURDEN_M, this.Qs_COARSE_OVERBURDEN_C, this.Qs_COARSE_OVERBURDEN_LOG, x);
	}
	
	private  double solve_Qs_UNSATURATED_CHALK(double x)
	{
		return solveLine(this.Qs_UNSATURATED_CHALK_M, this.Qs_UNSATURATED_CHALK_C, this.Qs_UNSATURATED_CHALK_LOG, x);
	}
	
	private  double solve_Qs_SATURATED_CHALK(double x)
	{
		return solveLine(this.Qs_SATURATED_CHALK_M, this.Qs_SATURATED_CHALK_C, this.Qs_SATURATED_CHALK_LOG, x);
	}
	
	private  double solve_Qs_BEDROCK(double x)
	{
		return solveLine(this.Qs_BEDROCK_M, this.Qs_BEDROCK_C, this.Qs_BEDROCK_LOG, x);
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Unit Elastic Shear
	private  double solve_UES_FINE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_UES_COARSE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_UES_UNSATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_UES_SATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_UES_BEDROCK(double x)
	{
		return 1;
	}


	// INPUT - Depth (metres)
	// OUTPUT - Compressional Modulus
	private  double solve_CES_FINE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_CES_COARSE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_CES_UNSATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_CES_SATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_CES_BEDROCK(double x)
	{
		return 1;
	}
	
	// INPUT - Depth (metres)
	// OUTPUT - Velocity Ratio
	private  double solve_VR_FINE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_VR_COARSE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_VR_UNSATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_VR_SATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_VR_BEDROCK(double x)
	{
		return 1;
	}
	
	private  double solve_Vs_ES_FINE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_Vs_ES_COARSE_OVERBURDEN(double x)
	{
		return 1;
	}

	private  double solve_Vs_ES_UNSATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_Vs_ES_SATURATED_CHALK(double x)
	{
		return 1;
	}

	private  double solve_Vs_ES_BEDROCK(double x)
	{
		return 1;
	}
	
	/**
	 * Each getter returns the value from the most recent solve_ call. Before any solve, or for an
	 * output that a failed solve did not reach, it returns Double.MIN_VALUE.
	 */
	public double getR(){
		return this.r;
	}
	
	public double getVp(){
		return this.Vp;
	}
	
	public double getQp(){
		return this.Qp;
	}
	
	/**
	 * Holds whichever Vs branch the last solve took, so for overburden layers at 10 or less it is
	 * the power-law value, not the configured line.
	 */
	public double getVs(){
		return this.Vs;
	}
	
	public double getQs(){
		return this.Qs;
	}
	
	public double getUES(){
		return this.UES;
	}
	
	public double getCES(){
		return this.CES;
	}
	
	public double getVR(){
		return this.VR;
	}
	
	/**
	 * Like the other getters, this reads a field that each solve_ method overwrites. Callers that
	 * need several layers should copy the values out before solving the next layer.
	 */
	public double getVs_ES(){
		return this.Vs_ES;
	}
}
