package ogms.api.stratigraphy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultProperty;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperty;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * This class performs an analysis of a set of cross-sections' fault stick lines, and correlation lines,
 * in order to deduce what the properties are of the mapped faults.
 */

public class FaultPropertiesDeducer {

	/**
	 * Shared with the caller as passed; the constructor stores the list reference, so step 2 sees
	 * any faults added to it later.
	 */
	private List<MappedFault> faults;
	
	private List<CrossSection> sections;
	
	/**
	 * Stays null unless setProgressWidget is called, in which case no progress is reported.
	 */
	private JProgressBar progressBar = null;
	

	public FaultPropertiesDeducer(List<MappedFault> faults, List<CrossSection> sections) {
		this.faults = faults;
		this.sections = sections;
	}
	

	/**
	 * (re)-associate all of the fault sticks with Y-fault lines from other 
	 * cross-sections.
	 * 
	 * This scans all of the fault sticks in the specified cross-section, and
	 * restores each vertice's link to a possible Y-fault line, or mapped fault.
	 *  
	 * @param cs
	 */
	public void associateFaultsAndSticks(CrossSection cs){
		// Step 2 of deduceProperties depends on this having set each stick's parent fault; run it
		// for every section first.
		CrossSectionGeomUtils.detectMappedFaultPositions(cs, faults);
	}
	
	/**
	 * Deduce all of the fault properties for all cross-sections.
	 * 
	 */
	public void deduceProperties(){
		
		System.out.println("Deducing fault properties");
		
		int totalLines =  sections.size();
		int currentLine= 0;
		
		// --------------------------------------------------------------------
		// 1.  Lookup to see which Y-faults are associated with which mapped
		//     faults (basically by finding which other Y-faults are related to
		//     each mapped fault. This adds the mapped fault link to any snapped
		//     Y-fault line vertices. What this doesn't allow the program to do
		//     is create collections of associated Y-faults. This is done later.
		// --------------------------------------------------------------------
		
		for(CrossSection cs : sections){
			
			currentLine++;
			
			if ( progressBar != null ) {
				// Swing components must be updated on the event dispatch thread, so the value is
				// copied into a final int for the posted task. For example, 2 of 3 sections gives
				// 66.67, shown as 66.
				double totalD = totalLines; double currD = currentLine;
				double pcD = currD / totalD * 100;
				final int percent = (int)pcD;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressBar.setString("Attaching fault info from cross-sections " + percent + "%");
						progressBar.setValue(percent);
					}
				});
			}
			
			associateFaultsAndSticks(cs);
			
		}

		// --------------------------------------------------------------------
		// 2.  Fault Properties
		//     This uses the associations created in step 1 to group into sets all
		//     of the correlation lines that are related to a faulted horizon. This
		//     is done regardless of which cross-section any correlation line came
		//     from. Each cross-section is iterated over, and any trace which has
		//     any vertice which is attached to a mapped fault gets added to that
		//     mapped fault.
		// --------------------------------------------------------------------

		// reset sectional interest counter
		totalLines =  faults.size();
		// Step 2 reports no progress inside its loop; the count is only used by the final update
		// after step 3.
		currentLine= 0;
		for(MappedFault mf : faults){
			
			ArrayList<FaultStick> associatedFaultTraces = new ArrayList<FaultStick>();
			
			currentLine++;
			
			// Parent faults are matched by identity (==), not equals, so a stick only joins the
			// fault object it was linked to.
			for(CrossSection cs : sections){
				
				if(cs.hasFaultStickLines()){
					
					for(FaultStick ft : cs.getFaultStickLines()){
						
						// must be attached to a parent fault
						if(ft.isSnappedToMappedFault()){

							// must have a parent fault set
							if(ft.getParentFault() != null){
								
								// must match the set parent fault set. Basically,
								// are we looking in the right place? In this case,
								// which mapped fault are we examining
								if(ft.getParentFault() == mf){
									
									associatedFaultTraces.add(ft);
									
								}
								
							}

						}

					} // fault traces
					
					
				} // has fault traces
				

			} // sections
			
			// we have a complete list of associated fault traces. Build the 
			// mapped fault object from this. Note that if there are no Y-
			// fault lines associated with this object, then we don't create
			// a properties object for it.
			
			if(associatedFaultTraces.size() > 0){
				FaultProperties fp = createProperties(associatedFaultTraces);
				mf.setFaultProperties(fp);
			}
			
		} // mapped faults

		// --------------------------------------------------------------------
		// 3.  Fault Stick Properties
		//     This is almost the same as before, but this time all of the Y-fault
		//     line traces on the fault sticks are considered.
		// --------------------------------------------------------------------

		for(CrossSection cs : sections){
			
			if(cs.hasFaultStickLines()){
				for(FaultStick stick : cs.getFaultStickLines()){
					// This call already stores the result on the stick; a null result (skipped
					// stick) leaves the stick's previous properties in place.
					FaultStickProperties fsp = deduceFaultStickProperties(stick, cs);
					if(fsp != null){
						stick.setFaultProperties(fsp);
					}
				}
			}
		}
		
		if ( progressBar != null ) {
			// After step 2 currentLine equals the fault count, so this shows 100. With no faults
			// it is 0/0, which is NaN and casts to 0.
			double totalD = totalLines; double currD = currentLine;
			double pcD = currD / totalD * 100;
			final int percent = (int)pcD;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setString("Deducing fault properties " + percent + "%");
					progressBar.setValue(percent);
				}
			});
		}
		
	}
	
	
	/**
	 * Uses the fault stick vertices and where they are snapped to (i.e. a 
	 * correlation line or another fault), to generate a representation of
	 * the throw across the fault for each horizon.
	 * 
	 * @param stick
	 * @return
	 */
	private FaultStickProperties deduceFaultStickProperties(FaultStick stick, CrossSection cs){

		// Ignore fault stick lines that come back up on themselves
		WZVertex maxZ = stick.getMaxZVertex();
		WZVertex minZ = stick.getMinZVertex();
		if(maxZ != null && minZ != null){
			// A stick is skipped when its lowest Z lies below its bottom vertex. For example, a
			// bottom at -100 with a minimum of -120 means the line turns back upward.
			if(minZ.getZ() < stick.getBottomVertex().getZ()){
				System.out.println("!!! WARNING !!!    Fault stick comes back up on itself, will skip it. Section " + cs.getName() + " @ top W = " + stick.getTopVertex().getW());
				return null;
			}
		}


		// Both maps are keyed by the upper-cased rock code, so codes differing only in case merge
		// into one horizon.
		HashMap<String, FaultStickHorizonProperty> horizons = new HashMap<String, FaultStickHorizonProperty>();
		HashMap<String, FaultStickHorizonProperties> horizonProperties = new HashMap<String, FaultStickHorizonProperties>();
		
		for(WZVertex wzv : stick.getVertices()){
			
			if ( wzv.isSnappedToCorrelationLine() && cs.hasCorrelationLines() ){

				CorrelationLineSnapObject clso = (CorrelationLineSnapObject)wzv.getSnappedObject();
				
				for(CorrelationLine correlationLine : cs.getCorrelationLines()){
					
					// only the correlation line of the horizon this vertex is snapped to
					if(!correlationLine.getRockCode().equalsIgnoreCase(clso.getRockCode())) continue;
					
					for(WZVertex correlationVertex : correlationLine.getVertices()){

						// W and Z must be exactly equal; no tolerance is applied.
						if (correlationVertex.isSnappedToFault() && correlationVertex.getW() == wzv.getW() && correlationVertex.getZ() == wzv.getZ()) {

							FaultStickHorizonProperty fshp = horizons.get(correlationLine.getRockCode().toUpperCase());
							if(fshp == null){
								fshp = new FaultStickHorizonProperty(correlationLine.getRockCode().toUpperCase());
								horizons.put(correlationLine.getRockCode().toUpperCase(), fshp);									
							}
							
							FaultStickHorizonProperties fshps = horizonProperties.get(correlationLine.getRockCode().toUpperCase());
							if(fshps == null){
								fshps = new FaultStickHorizonProperties(correlationLine.getRockCode().toUpperCase());
								horizonProperties.put(correlationLine.getRockCode().toUpperCase(), fshps);
							}

							
							// A contact at the line's last node is the left side, and at its first
							// node the right side. A vertex that is both counts as left because
							// this test runs first. Interior matches add no contact, although the
							// horizon entries were already created above.
							if(correlationLine.isLastNode(correlationVertex)){
								fshp.setLeftSidePosition(correlationVertex, false);
								fshps.addLeftSideContact(correlationVertex);
							} else if (correlationLine.isFirstNode(correlationVertex)){
								fshp.setRightSidePosition(correlationVertex, false);	
								fshps.addRightSideContact(correlationVertex);
							}
						}
					}
				}
			} else if(wzv.isSnappedToYFault()) {

				String rockCode = ((FaultFaultSnapObject)wzv.getSnappedObject()).getRockCode();

				// Y-fault snaps without a rock code contribute nothing.
				if(rockCode != null){
					for(FaultStick fs : cs.getFaultStickLines()){
						
						// ignore own fault stick
						if(fs == stick) continue;
						
						for(WZVertex fsv : fs.getVertices()){
							
							if(fsv.isSnappedToYFault()){
								
								// Every other stick with a Y-fault vertex at exactly this point
								// adds a contact, so several matches add several contacts.
								if(fsv.getW() == wzv.getW() && fsv.getZ() == wzv.getZ()){
									
									FaultStickHorizonProperty fshp = horizons.get(rockCode.toUpperCase());
									if(fshp == null){
										fshp = new FaultStickHorizonProperty(rockCode.toUpperCase());
										horizons.put(rockCode.toUpperCase(), fshp);									
									}
									
									FaultStickHorizonProperties fshps = horizonProperties.get(rockCode.toUpperCase());
									if(fshps == null){
										fshps = new FaultStickHorizonProperties(rockCode.toUpperCase());
										horizonProperties.put(rockCode.toUpperCase(), fshps);
									}
									
									// The side comes from where the other stick's top lies. A top
									// at W 150 against this vertex at W 120 is a right-side
									// contact; an equal W counts as left.
									if(fs.getTopVertex().getW() > wzv.getW()){
										fshp.setRightSidePosition(wzv, true);
										fshps.addRightSideContact(wzv);
									} else {
										fshp.setLeftSidePosition(wzv, true);
										fshps.addLeftSideContact(wzv);
									}
								}
							}
						}
					}
				}
			}
		}
		
		FaultStickProperties properties = new FaultStickProperties();
		// Horizons come out of the HashMap in no defined order; each one has its instances deduced
		// before it is added.
		for(FaultStickHorizonProperties fshps : horizonProperties.values()){
			fshps.deduceHorizonInstances();
			properties.addHorizonProperty(fshps);
		}
		
		stick.setFaultProperties(properties);
		
		return properties;
	}
	
	
	/**
	 * Generate a FaultProperties object from the given collection of 
	 * FaultSticks associated with a specific mapped fault.  Note that each
	 * of these are expected to come from entirely different lines.
	 * 
	 * @param faultTraces
	 * @return
	 */
	private FaultProperties createProperties(ArrayList<FaultStick> faultTraces){
	
		// Keys here use the rock code as given, not upper-cased as in the stick properties.
		FaultProperties fp = new FaultProperties();
		
		// scan through all traces (collated from all cross-sections) and make 
		// correlate them.
		
		for(FaultStick ft : faultTraces){
			
			// any vertices attached to correlation lines can be used to find out
			// what the min and max elevations were.
			
			for(WZVertex wzv : ft.getVertices()){
				
				if(wzv.isSnappedToCorrelationLine()){
					
					CorrelationLineSnapObject clso = (CorrelationLineSnapObject)wzv.getSnappedObject();

					// find the property object for this throw
					FaultProperty prop = fp.getProperty(clso.getRockCode());

					// if it doesn't exist, then create a new one
					if(prop == null) {
						FaultProperty propTMP = new FaultProperty();
						propTMP.setRockCode(clso.getRockCode());
						fp.setProperty(clso.getRockCode(), propTMP);
						// Re-read from fp so later updates act on the stored object.
						prop = fp.getProperty(clso.getRockCode());
					}

					// now, update the property with min. and max. elevations
					prop.updateMaxElevation(wzv.getZ());
					prop.updateMinElevation(wzv.getZ());

				}
			}
		}
		
		return fp;
		
	}

	public void setProgressWidget(JProgressBar progressWidget) {
		this.progressBar  = progressWidget;
		
	}

}
