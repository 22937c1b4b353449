/*
 * Writes a tab-separated file of estimated density against depth for each borehole on a
 * cross-section, one line per sample holding W position, depth and value. process walks the
 * section's W positions. For each borehole with interval logs, it samples the first log's
 * LITHOLOGY in 1 m steps, finds the nearest point in the section's first point layer, and passes
 * both to processValue. processValue uses a lithology-only curve when no point lies close enough;
 * otherwise it hands the point's VAL attribute to processResistivity.
 */
package ogms.utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class DepthRelationshipEngine {

	/**
	 * The file is created or truncated at once and closed in the finally block even if processing
	 * throws. Points on the section that are not boreholes are skipped.
	 */
	public void process(CrossSection internalSection, String fileName) throws IOException {
		FileWriter filew = new FileWriter(fileName);
		BufferedWriter buffw = new BufferedWriter(filew);
		try {
		String nl = System.getProperty("line.separator");

		ProfilePointValues geophysPoints = internalSection.getPointLayers().get(0);

		LinkedHashMap<PointXY, Double> mPositions = internalSection.getWPositions();

		for (PointXY p : mPositions.keySet()) {

			double wPos = mPositions.get(p);

			if (p instanceof Borehole) {
				Borehole b = (Borehole) p;
				System.out.println("Processing borehole at " + wPos);

				if (b.hasIntervalLogs()) {
					IntervalBasedBoreholeLog iLog = b.getIntervalBasedLogs().get(0);

					double step = 1;
					double maxTol = 10;
					double maxDepth = 75;

					// Depths run 0.1, 1.1, ... 74.1, giving 75 samples per borehole. Starting
					// above zero keeps Math.log(depth) finite later on.
					for (double depth = 0.1; depth <= maxDepth; depth = depth + step) {
						String geol = iLog.getIntervalAttributeValueByDepth("LITHOLOGY", depth);

						WZVertex closestPoint = null;
						double zPos = b.getCollarHeight() - depth;

						double minDist = Double.MAX_VALUE;

						for (WZVertex wzv : geophysPoints.getPoints()) {
							// testing the z-coordinates here, and invert the elevation of the geophysics data
							double gpZ = b.getCollarHeight() - wzv.getZ();
							
							// Distance is measured in the section's W/Z plane, between the sample
							// and the candidate point.
							double dist = PointLineUtils.detectDistanceBetweenPoints2D(new Coord(wPos, zPos), new Coord(wzv.getW(), gpZ));

							// Only points closer than maxTol (10) qualify. The strict comparison
							// keeps the first of several equally distant points.
							if (dist < maxTol && dist < minDist) {
								minDist = dist;
								closestPoint = wzv;
							}
							
						}

						double processedValue = processValue(depth, closestPoint, geol);
						System.out.println("Density is " + processedValue);
						buffw.write(wPos + "\t" + depth + "\t" + processedValue + nl);
					}
				}
			}
		}

		buffw.flush();
		} finally {
			buffw.close();
		}
	}

	/**
	 * Without a nearby point the value depends only on lithology and depth, e.g. alluvium at depth
	 * 1 gives 0.0701*ln(1)+1.6054 = 1.6054. Unlisted lithologies use the last formula.
	 */
	private double processValue(double depth, WZVertex closestPoint, String geol) {
		double retVal;

		if (closestPoint == null) {

			String geolU = geol.toUpperCase();

			if (geolU.equalsIgnoreCase("Alluvium UNSATURATED")) {
				retVal = (0.0701 * Math.log(depth)) + 1.6054;
			} else if (geolU.equalsIgnoreCase("Alluvium SATURATED")) {
				retVal = (0.0701 * Math.log(depth)) + 1.6054;
			} else if (geolU.equalsIgnoreCase("River Terrace 1 UNSATURATED")) {
				retVal = (0.0298 * Math.log(depth)) + 1.9437;
			} else if (geolU.equalsIgnoreCase("River Terrace 1 SATURATED")) {
				retVal = (0.0298 * Math.log(depth)) + 1.9437;
			} else if (geolU.equalsIgnoreCase("LTWB UNSATURATED")) {
				retVal = (0.0001 * Math.log(depth)) + 2.2414;
			} else {
				retVal = (0.0001 * Math.log(depth)) + 2.2414;
			}

			return retVal;

		} else {

			// VAL must parse as a number; otherwise Double.valueOf throws and the whole process
			// call stops.
			double geophysVal = Double.valueOf(closestPoint.getAuxiliaryAttributes().getAttributeValue("VAL"));

			retVal = processResistivity(depth, geophysVal, geol);

			return retVal;
		}

	}

	/**
	 * Lithologies not starting with ALLUVIUM or RIVER TERRACE ignore resistivity. For superficial
	 * ones, resistivity is clamped and scaled to a 0..1 fraction that sets both A and B in
	 * A*ln(depth)+B.
	 */
	private double processResistivity(double depth, double resVal, String geol) {
		double retVal;

		String geolU = geol.toUpperCase();

		boolean superficial = false;

		if (geolU.startsWith("ALLUVIUM") || geolU.startsWith("RIVER TERRACE")) {
			superficial = true;
		}

		boolean saturated = false;

		// A name ending in "UNSATURATED" does not end with " SATURATED", because no space precedes
		// SATURATED, so it counts as unsaturated.
		if (geolU.endsWith(" SATURATED") || geolU.endsWith(" SATURATED")) {
			saturated = true;
		}

		if (!superficial) {
			retVal = (0.0001 * Math.log(depth)) + 2.2414;
			return retVal;

		} else { // superficial

			if (saturated) {
				// formula for saturated superficial

				resVal = Math.max(resVal, 50);
				resVal = Math.min(resVal, 250);

				// Example: resVal 150 gives a fraction of 0.5, so A = 0.04325 and B = 1.63175, and
				// the value at depth 1 is 1.63175.
				double A = (-0.0805 * ((resVal - 50) / 200)) + 0.0835;
				double B = (1.0473 * ((resVal - 50) / 200)) + 1.1081;

				retVal = (A * Math.log(depth)) + B;

				return retVal;

			} else { // unsaturated superficial

				// Unsaturated material uses a wider range, 50 to 350, scaled over 300.
				resVal = Math.max(resVal, 50);
				resVal = Math.min(resVal, 350);

				double A = (-0.0805 * ((resVal - 50) / 300)) + 0.0835;
				double B = (1.0473 * ((resVal - 50) / 300)) + 1.1081;

				retVal = (A * Math.log(depth)) + B;

				return retVal;
			}
		}

	}
}
