package ogms.datamanipulationutilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import uk.ac.draviren.squirrel.api.math.LineEquation;
import uk.ac.draviren.squirrel.api.math.NaturalLogLineEquation;

/**
 * Holds named depth relationships read from a tab-separated settings file and evaluates them at a
 * depth.
 */
public class LayerDepthRelationships2 {
	
	// All measurements/layers less than this depth will be calculated as if being at this depth
	private static double MIN_DEPTH = 1;
	
	private Map<String, DepthRelationshipParameters> relationships;
	
	/**
	 * Each line holds name, slope, "log" or any other word for linear, intercept, and an optional
	 * fifth field for the minimum. Blank lines and lines starting with "//" are skipped. A later
	 * line with the same name replaces the earlier one. A bad line stops reading and keeps the
	 * entries read so far.
	 */
	public void init(String settingsFilePath) {
		relationships = new HashMap<String, DepthRelationshipParameters>();
		try {
			FileReader filer = new FileReader(settingsFilePath);
			BufferedReader buffr = new BufferedReader(filer);
			try {
			String line;
			while ((line = buffr.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && (!line.startsWith("//"))) { // if the line is valid (not a comment line or blank)
					String[] vals = line.split("\t");
					DepthRelationshipParameters params = new DepthRelationshipParameters();
					String name = vals[0];
					double slope = Double.parseDouble(vals[1]);
					boolean naturalLog = vals[2].equalsIgnoreCase("log");
					double intercept = Double.parseDouble(vals[3]);
					params.name = name; params.m = slope; params.naturalLog = naturalLog; params.c = intercept;
					// The minimum is read only when there are exactly five fields.
					if (vals.length == 5) {
						double minValue = Double.parseDouble(vals[4]);
						params.min = minValue;
					}
					relationships.put(params.name, params);
					System.out.println("Adding relationship: " + params.toString());
				}
			}
			} finally {
				buffr.close();
				filer.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private double solveLine(double slope, double intercept, boolean naturalLog, double depth) {
		if (depth < MIN_DEPTH) {
			depth = MIN_DEPTH;
		}
		if (naturalLog) {
			return new NaturalLogLineEquation(slope, intercept).solve(depth);
		} else {
			return new LineEquation(slope, intercept).solve(depth);
		}
	}
	
	/**
	 * For example, coefficient 2, power 0.5 and depth 4 give 4.
	 */
	private double solvePower(double coefficient, double power, double depth) {
		if (depth < MIN_DEPTH) {
			depth = MIN_DEPTH;
		}
		return coefficient * Math.pow(depth, power);
	}

	/**
	 * Returns the map itself, not a copy, so changes to it affect later solve calls. It is null
	 * before init.
	 */
	public Map<String, DepthRelationshipParameters> getRelationships() {
		return relationships;
	}
	
	
	/**
	 * 
	 * @param depth the depth, raised to MIN_DEPTH if smaller
	 * @param key the name of the relationship to use
	 * @return The solved value for the depth and the passed in key, or NaN if the key is unknown
	 */
	public Double solve(double depth, String key) {
		if (depth < MIN_DEPTH) {
			depth = MIN_DEPTH;
		}
		DepthRelationshipParameters params = relationships.get(key);
		if (params == null) {
			return Double.NaN;
		} else {
			double d = solveLine(params.m, params.c, params.naturalLog, depth);
			// The minimum is a floor. For example, a line value of 120 with a minimum of 150 gives
			// 150.
			if (!Double.isNaN(params.min)) {
				d = Math.max(d, params.min);
			}
			return d;
		}
	}
	
}
