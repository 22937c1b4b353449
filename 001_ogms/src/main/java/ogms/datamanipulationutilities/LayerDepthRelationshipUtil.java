/*
 * Evaluates named depth relationships at the top and base of each borehole interval, stores the
 * results on the intervals as auxiliary attributes, then writes one tab separated row per
 * interval-based log. The constructor runs the steps in a fixed order: it loads the settings into
 * ldr2, then process2 attaches the attributes, then output2 reads them back. Each relationship key
 * is split at its first underscore into a measurement part and a layer part. The layer part is
 * matched against interval lithology. A second group of methods (process, applyValuesToInterval,
 * output, printValues) works from the fixed named layers of ldr instead.
 */
package ogms.datamanipulationutilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * 
 * Applies depth relationships to the layers of each borehole and writes the
 * resulting values to a tab separated file
 * 
 */
public class LayerDepthRelationshipUtil {

	/**
	 * Read by process and applyValuesToInterval. process reads its getters straight after each
	 * solve_ call, so the values copied are those of the last depth solved.
	 */
	private LayerDepthRelationships ldr;
	
	/**
	 * Its relationship map is only assigned inside init, so init must run before process2 or
	 * output2 call getRelationships.
	 */
	private LayerDepthRelationships2 ldr2 = new LayerDepthRelationships2();
	
	private static final String tab = "\t";
	
	private static final String nl = System.getProperty("line.separator");
	
	/**
	 * Written by output2 in place of any missing elevation or measurement. printValues writes the
	 * same text as a literal.
	 */
	private static final String NO_DATA_STR = "-9999";
	
	/**
	 * All the work happens during construction. An IOException while writing is printed and not
	 * rethrown, so the object is still built when the output file is incomplete.
	 */
	public LayerDepthRelationshipUtil(String fileName, String fileOut, BoreholeDataset bds) {
		ldr2.init(fileName);
		process2(bds);
		try {
			output2(bds, fileOut, ldr2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For every interval that has a lithology, solves each key whose layer part equals that
	 * lithology, ignoring case. For example, key "Vp_CLAY" and lithology "clay" add "Vp_TOP" and
	 * "Vp_BASE" attributes. These are the names output2 later looks up.
	 */
	private void process2(BoreholeDataset bds) {
		System.out.println("process2()");
		int bhCount = 0;
		for (Borehole borehole: bds.getBoreholes()) {
			bhCount++;
			System.out.println("BH " + bhCount + " of " + bds.getCount());
			for (BoreholeLog log: borehole.getLogs()) {
				if (log instanceof IntervalBasedBoreholeLog) {
					IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog)log;
					for (BoreholeInterval interval: iLog.getMarkers()) {
						AuxiliaryAttribute rockCode = interval.getLithology();
						if (rockCode != null) {
							String rockCodeStr = rockCode.getValue();
							System.out.println("Processing interval of " + rockCodeStr);
							for (String key: ldr2.getRelationships().keySet()) {
								System.out.println("Checking against key " + key);
								// The layer part of the key, after the first "_", must equal the
								// lithology code, as output2 matches layers by exact lithology.
								if (key.substring(key.indexOf("_") + 1).equalsIgnoreCase(rockCodeStr)) {
									System.out.println("Solving " + key + " for layer " + rockCodeStr);
									String propertyTag = key.substring(0, key.indexOf("_"));
									// The key comes from the map's own key set, so the lookup
									// inside solve always finds parameters. NaN arises only if the
									// line equation itself yields NaN, and then no attribute is
									// added.
									Double topValue = ldr2.solve(interval.getTop(), key);
									if (!topValue.isNaN()) {
										// The value is stored as Double.toString text, for example
										// "1500.0", and output2 copies it unchanged.
										AuxiliaryAttribute topAttr = new AuxiliaryAttribute(propertyTag + "_TOP", "" + topValue);
										interval.addAuxiliaryAttribute(topAttr);
									}
									Double baseValue = ldr2.solve(interval.getBase(), key);
									if (!baseValue.isNaN()) {
										AuxiliaryAttribute baseAttr = new AuxiliaryAttribute(propertyTag + "_BASE", "" + baseValue);
										interval.addAuxiliaryAttribute(baseAttr);
									}
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Picks a solver by rock code. OVERBURDEN is treated as fine when its lithology is CLAY or
	 * SILT, and as coarse otherwise, including when it has no lithology. Each interval is solved
	 * at the top and copied, then solved at the base and copied. Swapping the order would store
	 * base results under the top names.
	 */
	private void process(BoreholeDataset bds) {
		for (Borehole borehole: bds.getBoreholes()) {
			for (BoreholeLog log: borehole.getLogs()) {
				if (log instanceof IntervalBasedBoreholeLog) {
					IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog)log;
					for (BoreholeInterval interval: iLog.getMarkers()) {
						AuxiliaryAttribute rockCode = interval.getRockCode();
						if (rockCode != null) {
							String rockCodeStr = rockCode.getValue();
							if (rockCodeStr.equalsIgnoreCase("OVERBURDEN")) {
								boolean isFine = false;
								AuxiliaryAttribute lithAttr = interval.getLithology();
								if (lithAttr != null) {
									if (lithAttr.getValue().equalsIgnoreCase("CLAY") ||
										lithAttr.getValue().equalsIgnoreCase("SILT")) {
										isFine = true;
									}
								}
								if (isFine) {
									ldr.solve_FINE_OVERBURDEN(interval.getTop());
								} else {
									ldr.solve_COARSE_OVERBURDEN(interval.getTop());
								}
								applyValuesToInterval(interval, true);
								if (isFine) {
									ldr.solve_FINE_OVERBURDEN(interval.getBase());
								} else {
									ldr.solve_COARSE_OVERBURDEN(interval.getBase());
								}
								applyValuesToInterval(interval, false);
							} else if (rockCodeStr.equalsIgnoreCase("NON_SATURATED_CHALK")) {
								ldr.solve_UNSATURATED_CHALK(interval.getTop());
								applyValuesToInterval(interval, true);
								ldr.solve_UNSATURATED_CHALK(interval.getBase());
								applyValuesToInterval(interval, false);
							} else if (rockCodeStr.equalsIgnoreCase("SATURATED_CHALK")) {
								ldr.solve_SATURATED_CHALK(interval.getTop());
								applyValuesToInterval(interval, true);
								ldr.solve_SATURATED_CHALK(interval.getBase());
								applyValuesToInterval(interval, false);
							} else if (rockCodeStr.equalsIgnoreCase("BEDROCK")) {
								ldr.solve_BEDROCK(interval.getTop());
								applyValuesToInterval(interval, true);
								ldr.solve_BEDROCK(interval.getBase());
								applyValuesToInterval(interval, false);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies the nine current values from ldr into attributes whose names end in "_t" for the top
	 * or "_b" for the base. For example, r at the top becomes "r_t". These are the names
	 * printValues reads back.
	 */
	private void applyValuesToInterval(BoreholeInterval interval, boolean isTop) {
		double r = ldr.getR();
		double Vp = ldr.getVp();
		double Qp = ldr.getQp();
		double Vs = ldr.getVs();
		double Qs = ldr.getQs();
		double UES = ldr.getUES();
		double CES = ldr.getCES();
		double VR = ldr.getVR();
		double Vs_ES = ldr.getQp();
		String topOrBase = "_b";
		if (isTop) {
			topOrBase = "_t";
		}
		AuxiliaryAttribute attr_r = new AuxiliaryAttribute("r" + topOrBase, "" + r);
		AuxiliaryAttribute attr_Vp = new AuxiliaryAttribute("Vp" + topOrBase, "" + Vp);
		AuxiliaryAttribute attr_Qp = new AuxiliaryAttribute("Qp" + topOrBase, "" + Qp);
		AuxiliaryAttribute attr_Vs = new AuxiliaryAttribute("Vs" + topOrBase, "" + Vs);
		AuxiliaryAttribute attr_Qs = new AuxiliaryAttribute("Qs" + topOrBase, "" + Qs);
		AuxiliaryAttribute attr_UES = new AuxiliaryAttribute("UES" + topOrBase, "" + UES);
		AuxiliaryAttribute attr_CES = new AuxiliaryAttribute("CES" + topOrBase, "" + CES);
		AuxiliaryAttribute attr_VR = new AuxiliaryAttribute("VR" + topOrBase, "" + VR);
		AuxiliaryAttribute attr_Vs_ES = new AuxiliaryAttribute("Vs_ES" + topOrBase, "" + Vs_ES);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_r);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_Vp);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_Qp);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_Vs);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_Qs);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_UES);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_CES);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_VR);
		interval.getAuxiliaryAttributes().setAuxiliaryAttribute(attr_Vs_ES);
	}
	
	/**
	 * Builds the columns from the relationship keys. Keys Vp_CLAY and Vs_CLAY give the layer set
	 * {CLAY} and the measurement set {Vp, Vs}. They produce the columns CLAY_TOP, CLAY_BASE, then
	 * a TOP and BASE column per measurement. Rows walk the same two unmodified HashSets, so their
	 * iteration order matches the header.
	 */
	private void output2(BoreholeDataset bds, String outFile, LayerDepthRelationships2 ldr2) throws IOException {
		FileWriter filew = new FileWriter(outFile);
		BufferedWriter buffw = new BufferedWriter(filew);
		try {
		// Set up the header of the output file using the keys in the lithology properties values
		String header = "FID" + tab + "Shape" + tab + "ID" + tab + "COLLAR" + tab + "POINT_X" + tab + "POINT_Y";
		List<String> fields = new ArrayList<String>();
		fields.addAll(ldr2.getRelationships().keySet()); // First build a list of all the fields
		// Add all the keys to the header, bracketing with sensible column names
		Set<String> measurements = new HashSet<String>();
		Set<String> layers = new HashSet<String>();
		for (String s: fields) {
			System.out.println("Adding field " + s);
			String meas = s.substring(0, s.indexOf("_")); // substring up to first "_"
			measurements.add(meas); // add this to the list of measurements
			String layer = s.substring(s.indexOf("_") + 1, s.length()); // substring from first "_" until end
			layers.add(layer);
		}
		for (String layer: layers) { // First do top and base of each layer
			header += tab + layer + "_TOP";
			header += tab + layer + "_BASE";
			for (String meas: measurements) { // Now do top and base for each measurement
				header += tab + layer + "_TOP_" + meas;
				header += tab + layer + "_BASE_" + meas;
			}
		}
		header += nl;
		buffw.write(header);
		int bhid = 0;
		for (Borehole borehole: bds.getBoreholes()) {
			System.out.println("Borehole " + borehole.getIdentifier());
			for (BoreholeLog log: borehole.getLogs()) {
				if (log instanceof IntervalBasedBoreholeLog) {
					// Counts interval-based logs, not boreholes, so a borehole with two such logs
					// gives two rows with different FID values.
					bhid++;
					IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog)log;
					StringBuffer sb = new StringBuffer();
					// The COLLAR column takes the start height, while the elevations below are
					// computed from the collar height.
					sb.append(bhid + tab + "Point" + tab + bhid + tab + borehole.getStartHeight() + tab + borehole.getX() + tab + borehole.getY());
					for (String layer: layers) {
						// One interval is looked up per layer by its LITHOLOGY value. If none is
						// found, every column for that layer gets NO_DATA_STR.
						BoreholeInterval bi = iLog.getMarkerByValue("LITHOLOGY", layer);
						String topElev = NO_DATA_STR;
						String baseElev = NO_DATA_STR;
						if (bi != null) {
							// Converts depth to elevation. A collar of 50 with top 2 and base 7.5
							// gives 48.0 and 42.5.
							topElev = "" + (borehole.getCollarHeight() - bi.getTop());
							baseElev = "" + (borehole.getCollarHeight() - bi.getBase());
						}
						sb.append(tab + topElev);
						sb.append(tab + baseElev);
						for (String meas: measurements) {
							String topMeasKey = meas + "_TOP";
							String baseMeasKey = meas + "_BASE";
							String topVal = NO_DATA_STR;
							String baseVal = NO_DATA_STR;
							if (bi != null) {
								// These names match the ones process2 built from the key's
								// measurement part. If no key pairs this measurement with this
								// layer, the attribute is absent and the value stays NO_DATA_STR.
								AuxiliaryAttribute topAttr = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(topMeasKey);
								AuxiliaryAttribute baseAttr = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(baseMeasKey);
								if (topAttr != null) {
									topVal = topAttr.getValue();
								}
								if (baseAttr != null) {
									baseVal = baseAttr.getValue();
								}
							}
							sb.append(tab + topVal);
							sb.append(tab + baseVal);
						}
					}
					buffw.write(sb.toString() + nl);
				}
			}
		}
			buffw.flush();
		} finally {
			buffw.close();
		}
	}
		
	/**
	 * Writes a fixed layout for four named layers. Each layer has a top and a base group of six
	 * columns: elevation, then r (headed bden), Vp, Qp, Vs and Qs. printValues fills each group.
	 */
	private void output(BoreholeDataset bds, String outFile) throws IOException {
		FileWriter filew = new FileWriter(outFile);
		BufferedWriter buffw = new BufferedWriter(filew);
		String header = "FID" + tab + "Shape" + tab + "ID" + tab + "dtm" + tab + "dlith";
		header += tab + "ob_t" + tab + "ob_t_bden" + tab + "ob_t_Vp" + tab + "ob_t_Qp" + tab + "ob_t_Vs" + tab + "ob_t_Qs";
		header += tab + "ob_b" + tab + "ob_b_bden" + tab + "ob_b_Vp" + tab + "ob_b_Qp" + tab + "ob_b_Vs" + tab + "ob_b_Qs";
		header += tab + "ns_ck_t" + tab + "ns_ck_t_bden" + tab + "ns_ck_t_Vp" + tab + "ns_ck_t_Qp" + tab + "ns_ck_t_Vs" + tab + "ns_ck_t_Qs";
		header += tab + "ns_ck_b" + tab + "ns_ck_b_bden" + tab + "ns_ck_b_Vp" + tab + "ns_ck_b_Qp" + tab + "ns_ck_b_Vs" + tab + "ns_ck_b_Qs";
		header += tab + "s_ck_t" + tab + "s_ck_t_bden" + tab + "s_ck_t_Vp" + tab + "s_ck_t_Qp" + tab + "s_ck_t_Vs" + tab + "s_ck_t_Qs";
		header += tab + "s_ck_b" + tab + "s_ck_b_bden" + tab + "s_ck_b_Vp" + tab + "s_ck_b_Qp" + tab + "s_ck_b_Vs" + tab + "s_ck_b_Qs";
		header += tab + "bed_t" + tab + "bed_t_bden" + tab + "bed_t_Vp" + tab + "bed_t_Qp" + tab + "bed_t_Vs" + tab + "bed_t_Qs";
		header += tab + "bed_b" + tab + "bed_b_bden" + tab + "bed_b_Vp" + tab + "bed_b_Qp" + tab + "bed_b_Vs" + tab + "bed_b_Qs";
		header += tab + "POINT_X" + tab + "POINT_Y";
		header += nl;
		buffw.write(header);
		for (Borehole borehole: bds.getBoreholes()) {
			System.out.println("Borehole " + borehole.getIdentifier());
			for (BoreholeLog log: borehole.getLogs()) {
				if (log instanceof IntervalBasedBoreholeLog) {
					IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog)log;
					StringBuffer sb = new StringBuffer();
					sb.append(borehole.getIdentifier() + tab + "Point" + tab + borehole.getIdentifier() + tab + borehole.getStartHeight() + tab + getDominantLithology(iLog) + tab);
					sb.append(printValues("overburden", true, iLog));
					sb.append(printValues("overburden", false, iLog));
					sb.append(printValues("non_saturated_chalk", true, iLog));
					sb.append(printValues("non_saturated_chalk", false, iLog));
					sb.append(printValues("saturated_chalk", true, iLog));
					sb.append(printValues("saturated_chalk", false, iLog));
					sb.append(printValues("bedrock", true, iLog));
					sb.append(printValues("bedrock", false, iLog));
					buffw.write(sb.toString() + borehole.getX() + tab + borehole.getY() + nl);
				}
			}
		}
		buffw.flush();
		filew.flush();
		buffw.close();
		filew.close();
	}
	
	/**
	 * Returns 1 to 4 for the first overburden interval whose lithology is CLAY, SILT, SAND or
	 * GRAVEL, and stops there. An overburden interval with any other lithology does not stop the
	 * scan. The result is 8 if nothing matches.
	 */
	private int getDominantLithology(IntervalBasedBoreholeLog log) {
		int domLith = 8;
		for (BoreholeInterval bi: log.getMarkers()) {
			if (bi.getRockCode().getValue().equalsIgnoreCase("overburden")) {
				if (bi.getLithology().getValue().equalsIgnoreCase("CLAY")) {
					domLith = 1; break;
				} else if (bi.getLithology().getValue().equalsIgnoreCase("SILT")) {
					domLith = 2; break;
				} else if (bi.getLithology().getValue().equalsIgnoreCase("SAND")) {
					domLith = 3; break;
				} else if (bi.getLithology().getValue().equalsIgnoreCase("GRAVEL")) {
					domLith = 4; break;
				}
			}
		}
		return domLith;
	}
	
	/**
	 * Uses the first interval whose lithostrat equals layerName, ignoring case. The flag ends the
	 * loop on the next pass. The elevation is the log's start height minus the top or base depth,
	 * followed by five attributes that applyValuesToInterval stored with the matching suffix.
	 */
	private String printValues(String layerName, boolean isTop, IntervalBasedBoreholeLog log) {
		String vals = "";
		boolean layerFound = false;
		for (BoreholeInterval interval: log.getMarkers()) {
			if (layerFound) {
				break;
			}
			if (interval.getLithostrat().getValue().equalsIgnoreCase(layerName)) {
				layerFound = true;
				double markerElev = interval.getBase();
				if (isTop) {
					markerElev = interval.getTop();
				}
				// A start height of 100 and a top at 12 give an elevation of 88.0.
				double elev = log.getParentRecord().getStartHeight() - markerElev;
				vals = vals + elev + tab;
				String p1 = "r_b";
				if (isTop) {
					p1 = "r_t";
				}
				vals = vals + interval.getAuxiliaryAttributes().getAuxiliaryAttribute(p1).getValue() + tab;
				String p2 = "Vp_b";
				if (isTop) {
					p2 = "Vp_t";
				}
				vals = vals + interval.getAuxiliaryAttributes().getAuxiliaryAttribute(p2).getValue() + tab;
				String p3 = "Qp_b";
				if (isTop) {
					p3 = "Qp_t";
				}
				vals = vals + interval.getAuxiliaryAttributes().getAuxiliaryAttribute(p3).getValue() + tab;
				String p4 = "Vs_b";
				if (isTop) {
					p4 = "Vs_t";
				}
				vals = vals + interval.getAuxiliaryAttributes().getAuxiliaryAttribute(p4).getValue() + tab;
				String p5 = "Qs_b";
				if (isTop) {
					p5 = "Qs_t";
				}
				vals = vals + interval.getAuxiliaryAttributes().getAuxiliaryAttribute(p5).getValue() + tab;
			}
		}
		// Six placeholders fill the same six columns a found layer would, so the later columns
		// stay aligned.
		if (!layerFound) {
			vals = vals + "-9999" + tab;
			vals = vals + "-9999" + tab;
			vals = vals + "-9999" + tab;
			vals = vals + "-9999" + tab;
			vals = vals + "-9999" + tab;
			vals = vals + "-9999" + tab;
		}
		return vals;
	}
	

	
}
