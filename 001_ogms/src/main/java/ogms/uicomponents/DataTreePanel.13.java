package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import ogms.api.image.GenericImage;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.porcupine.uicomponents.BoreholeDialog;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonInstance;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickHorizonProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStickProperties;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

	private static ImageIcon metaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif"));
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));

	/**
	 * This method exports the fault properties of all cross-sections to CSV files: the fault summary file
	 * at filePath, plus a ".mismatches.csv" file and a ".single_horizons.csv" file alongside it.
	 *  
	 * @param filePath The path of the file to export the fault properties to.
	 * @param minimumThrowValue The minimum throw value for a fault stick's maximum displacement horizon
	 * to be written to the fault summary file.
	 * @param useDisplacement Compares the displacement against the minimum throw if true, the vertical throw otherwise. 
	 */
	protected void exportFaultProperties(String filePath, double minimumThrowValue, boolean useDisplacement) throws IOException {
		System.out.println("exportFaultProperties()");
		// With no path or no cross-sections the method returns before any file is created, and no
		// completion dialog is shown.
		if (filePath == null || SessionWorkspace.getCrossSections() == null
				|| SessionWorkspace.getCrossSections().size() == 0){
			return;
		}
		// FileWriter truncates existing files, so all three outputs are emptied here, before any
		// section is read.
		FileWriter filew = new FileWriter(filePath);
		BufferedWriter buffw = new BufferedWriter(filew);
		
		FileWriter filew2 = new FileWriter(filePath + ".mismatches.csv");
		BufferedWriter buffw2 = new BufferedWriter(filew2);
		FileWriter filew3 = new FileWriter(filePath + ".single_horizons.csv");
		BufferedWriter buffw3 = new BufferedWriter(filew3);
		
		String nl = System.getProperty("line.separator");
		String delim = ",";

		//Set up the headers of the file
		buffw.write("X" + delim + 
				"Y" + delim + 
				"FAULT NAME" + delim + 
				"FAULT TYPE" + delim + 
				"VERTICAL DISPLACEMENT (m)" + delim +
				"DISPLACEMENT (m)" + delim +
				"HEAVE (m)" + delim +
				"FOOT WALL ELEVATION (m AOD)" + delim + 
				"HANGING WALL ELEVATION (m AOD)" + delim + 
				"ROCK CODE" + delim + 
				"Y-FAULT BASE SIDE" + delim + 
				"MAX TERMINATION DEPTH" + delim + 
				"MIN TERMINATION DEPTH" + delim + 
				"SECTION NAME" + delim + 
				"EXPORT MIN THROW SETTING" + delim + 
				"EXPORT MIN THROW PROPERTY" +
				nl);
		buffw2.write("X" + delim + 
				"Y" + delim + 
				"FAULT NAME" + delim + 
				"ROCK CODE" + delim + 
				"PRESENCE SIDE" + delim + 
				"ELEVATION (m AOD)" + delim + 
				"MAX TERMINATION DEPTH" + delim + 
				"MIN TERMINATION DEPTH" + delim + 
				"SECTION NAME" + 
				nl);
		buffw3.write("X" + delim + 
				"Y" + delim + 
				"FAULT NAME" + delim + 
				"FAULT TYPE" + delim + 
				"VERTICAL DISPLACEMENT (m)" + delim +
				"DISPLACEMENT (m)" + delim +
				"HEAVE (m)" + delim +
				"FOOT WALL ELEVATION (m AOD)" + delim + 
				"HANGING WALL ELEVATION (m AOD)" + delim + 
				"ROCK CODE" + delim + 
				"Y-FAULT BASE SIDE" + delim + 
				"MAX TERMINATION DEPTH" + delim + 
				"MIN TERMINATION DEPTH" + delim + 
				"SECTION NAME" + 
				nl);
		
		// Sorting a copy keeps the workspace's own section order unchanged, while rows come out
		// grouped by section name.
		List<CrossSection> allSections = new ArrayList<CrossSection>();
		allSections.addAll(SessionWorkspace.getCrossSections());
		Comparator<CrossSection> csNameComparator = new Comparator<CrossSection>() {
	        public int compare(CrossSection cs1, CrossSection cs2) {
	        	// Upper-casing both names makes the order case-insensitive, so "a1" and "A2" sort
	        	// as A1, A2.
	        	return cs1.getName().toUpperCase().compareTo(cs2.getName().toUpperCase());
			}
		};//End comparator
		Collections.sort(allSections, csNameComparator);
		
		CrossSection cs;
		LinkedHashMap<PointXY, Double> mCoordMap;
		for (Iterator<CrossSection> i = allSections.iterator(); i.hasNext();){
			cs = i.next();
			// Built once per section and reused to turn each stick's W position back into map X/Y.
			mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
			
			if (cs.hasFaultStickLines()){
				System.out.println("Processing section "+cs.getName());
				
				for (FaultStick stick : cs.getFaultStickLines() ){
					if (stick.getFaultStickProperties() != null){
						FaultStickProperties fsp = stick.getFaultStickProperties();

						if (fsp.hasHorizons()){
							//Export single throw points to the fault summary file
							FaultStickHorizonInstance fshp = fsp.getMaximumDisplacementHorizon();
							if (fshp != null){								
								// Vertical throw is tested by default and displacement only when
								// useDisplacement is set; the throwPropertyName column records
								// which one was used.
								double testVal = fshp.getVerticalThrow();
								if (useDisplacement){
									testVal = fshp.getDisplacement();
								}
								
								// The threshold is inclusive: with minimumThrowValue 5.0, a throw
								// of exactly 5.0 is written.
								if (testVal >= minimumThrowValue){
									// Any failure for one stick, such as a profile with no lines
									// or no elevation at W, is printed and only that row is
									// skipped. The export carries on.
									try{
										// Ground elevation is always taken from the section's
										// first profile line only.
										ProfileLine p = cs.getProfile().getProfileLines().get(0);

										WZVertex stickTop = stick.getTopVertex();
										WZVertex stickBottom = stick.getBottomVertex();

										// Depth below ground is |ground elevation at W - vertex
										// Z|. For example, ground at 50 and a top vertex at -20
										// give 70. The top vertex gives the minimum depth and the
										// bottom vertex gives the maximum.
										double minTerminationDepthBelowGround =
											Math.abs(
												p.getElevationAtW(stickTop.getW()).get(0)
												- stickTop.getZ()
											);

										double maxTerminationDepthBelowGround = 
											Math.abs(
												p.getElevationAtW(stickBottom.getW()).get(0)
												- stickBottom.getZ()
											);

										// X/Y are those of the stick's top vertex, not of the
										// horizon that is reported.
										PointXY realPoint = 
											CoordinateConverter.convertMToMaplineXYCoords(
												stickTop.getW(), 
												mCoordMap
											);

										// Left Y-base is checked first; when neither side is a
										// Y-base the column stays empty.
										String yInfo = "";
										if (fshp.isLeftYBase()){
											yInfo = "IS Y-BASE ON LEFT SIDE";
										}else if (fshp.isRightYBase()){
											yInfo = "IS Y-BASE ON RIGHT SIDE";
										}

										//Grab the appropriate flagged value
										String throwPropertyName = "VERTICAL THROW";
										if (useDisplacement){
											throwPropertyName = "APPARENT THROW";
										}
										
										// Values must stay in the same order as the header written
										// above, including MAX before MIN termination depth.
										buffw.write(
												realPoint.getX() + delim + 
												realPoint.getY() + delim + 
												stick.getName() + delim + 
												fshp.getTypeAsString() + delim + 
												fshp.getVerticalThrow() + delim + 
												fshp.getDisplacement() + delim +
												fshp.getHeave() + delim + 
												fshp.getFootWallElevation() + delim + 
												fshp.getHangingWallElevation() + delim + 
												fshp.getRockCode() + delim + 
												yInfo + delim +  
												maxTerminationDepthBelowGround + delim + 
												minTerminationDepthBelowGround + delim + 
												cs.getName() + delim + 
												minimumThrowValue + delim + 
												throwPropertyName + 
												nl
										);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}//End if maximum displacement horizon is not null

							// This runs for every stick with horizons, whether or not it passed
							// the throw threshold. A stick can therefore appear in all three
							// files.
							for (FaultStickHorizonProperties prop : fsp.getHorizonProperties()){
								//Go through and export all the mismatches
								String throwSide = null;
								WZVertex position = null;
								// Only horizons present on exactly one side count as mismatches. A
								// horizon on both sides, or on neither, leaves throwSide null and
								// is skipped.
								if (!prop.hasHorizonBothSides()){
									if (prop.hasHorizonOnLeft()){
										throwSide = "LEFT";
										// The elevation column is the Z of the bottom contact on
										// the side where the horizon is present.
										position = prop.getBottomLeftSideContact();
									}else if (prop.hasHorizonOnRight()){
										throwSide = "RIGHT";
										position = prop.getBottomRightSideContact();
									}
								}
								
								if (throwSide != null && position != null){
									try{
										ProfileLine p = cs.getProfile().getProfileLines().get(0);

										WZVertex stickTop = stick.getTopVertex();
										WZVertex stickBottom = stick.getBottomVertex();

										double minTerminationDepthBelowGround =
											Math.abs(
												p.getElevationAtW(stickTop.getW()).get(0)
												- stickTop.getZ()
											);

										double maxTerminationDepthBelowGround = 
											Math.abs(
												p.getElevationAtW(stickBottom.getW()).get(0)
												- stickBottom.getZ()
											);

										PointXY realPoint = 
											CoordinateConverter.convertMToMaplineXYCoords(
												stickTop.getW(), 
												mCoordMap
											);

										buffw2.write(
												realPoint.getX() + delim + 
												realPoint.getY() + delim + 
												stick.getName() + delim + 
												prop.getRockCode() + delim + 
												throwSide + delim + 
												position.getZ() + delim + 
												maxTerminationDepthBelowGround + delim + 
												minTerminationDepthBelowGround + delim + 
												cs.getName() + 
												nl
										);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}//End for each horizon
							
							// The single-horizons file takes sticks with exactly one horizon, and
							// only when that horizon is present on both sides.
							if (fsp.getHorizonCount() == 1){
								//Write out to the single horizons file
								System.out.println("Found stick with only a single horizon on it");
								FaultStickHorizonProperties prop = fsp.getHorizonProperties().get(0);
								if (prop.hasHorizonBothSides()){
									// Values come from the bottom instance of the horizon, but the
									// rock code comes from the horizon properties.
									FaultStickHorizonInstance lowestInstance = prop.getBottomInstance();
									
									try{
										ProfileLine p = cs.getProfile().getProfileLines().get(0);

										WZVertex stickTop = stick.getTopVertex();
										WZVertex stickBottom = stick.getBottomVertex();

										double minTerminationDepthBelowGround =
											Math.abs(
												p.getElevationAtW(stickTop.getW()).get(0)
												- stickTop.getZ()
											);

										double maxTerminationDepthBelowGround = 
											Math.abs(
												p.getElevationAtW(stickBottom.getW()).get(0)
												- stickBottom.getZ()
											);

										PointXY realPoint = 
											CoordinateConverter.convertMToMaplineXYCoords(
												stickTop.getW(), 
												mCoordMap
											);

										String yInfo = "";
										if (lowestInstance.isLeftYBase()){
											yInfo = "IS Y-BASE ON LEFT SIDE";
										}else if (lowestInstance.isRightYBase()){
											yInfo = "IS Y-BASE ON RIGHT SIDE";
										}

										buffw3.write(
												realPoint.getX() + delim + 
												realPoint.getY() + delim + 
												stick.getName() + delim + 
												lowestInstance.getTypeAsString() + delim + 
												lowestInstance.getVerticalThrow() + delim + 
												lowestInstance.getDisplacement() + delim +
												lowestInstance.getHeave() + delim + 
												lowestInstance.getFootWallElevation() + delim + 
												lowestInstance.getHangingWallElevation() + delim + 
												prop.getRockCode() + delim + 
												yInfo + delim +  
												maxTerminationDepthBelowGround + delim + 
												minTerminationDepthBelowGround + delim + 
												cs.getName() + 
												nl
										);
									
									}catch (Exception e){
										e.printStackTrace();
									}
								}//End if has both sides
							}//End if horizon count == 1
						}//End if stick has horizons
					}//End if stick has fault stick properties
				}//End for each stick in a section
			}//End if section has sticks
		}//End for each section
		//Write to disk and close
		buffw.flush();
		// Closing the buffered writers is what completes each file; the dialog below is reached
		// only if every write and close succeeded.
		filew.flush();
		buffw.close();
		filew.close();

		buffw2.flush();
		filew2.flush();
		buffw2.close();
		filew2.close();
		
		buffw3.flush();
		filew3.flush();
		buffw3.close();
		filew3.close();
		
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
				"Fault properties exported.\n\n" + filePath, "Export Complete",
				JOptionPane.INFORMATION_MESSAGE);
	}//End method exportFaultProperties
	
	/**
	 * Associates or disassociates an image chosen in the selection dialog with cs, then refreshes
	 * every section window showing cs. With no images loaded it only warns.
	 */
	protected void attachImageToCrossSection(CrossSection cs){
		if (SessionWorkspace.getLoadedImages() != null && SessionWorkspace.getLoadedImages().size() > 0){
			ImageSelectionDialog isd = new ImageSelectionDialog(
					SessionWorkspace.getLoadedImages());
			
			VerticalRegisteredImage vri = null;
			Boolean assocImage = true;
			// The association checkbox decides the action: associate is by image name,
			// disassociate is by the image object itself.
			if (isd.getSelectedImage() != null && isd.isAssociated() == true){
				//Associate the selected image with the current cross-section
				GenericImage gi = isd.getSelectedImage();
				vri = cs.associateImage(gi.getName());
			}else if(isd.getSelectedImage() != null && isd.isAssociated() == false){
				//Disassociate the selected image from the current cross-section
				GenericImage gi = isd.getSelectedImage();
				vri = cs.disassociateImage(gi);
				assocImage = false;
			}
			// With no image selected nothing changes and no window is refreshed.
			if (isd.getSelectedImage() != null){
				//Find the corresponding section window
				for (JPanel sw : SessionWorkspace.getListSectionWindows()){
					System.out.println(cs.getName());
					// Every entry in the section-window list must be a SectionWindow for this
					// cast. Windows are matched by identity, not by name.
					if (((SectionWindow) sw).getCrossSection() == cs){
						if (assocImage){
							((SectionWindow) sw).updateVisibilityOfImages(vri, true);
						}else{
							((SectionWindow) sw).updateVisibilityWithDeletedImages(vri);
						}
						((SectionWindow) sw).getSectionImagesPanel().refreshGraphics();
						((SectionWindow) sw).getGraphicsPanel().refreshGraphics(false);
					}
				}					
			}
		}else{
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"There are no images loaded in the workspace.", "No Images Available",
					JOptionPane.WARNING_MESSAGE);
		}

	}
	
	/**
	 * Finds and loads the boreholes associated with the given cross-section,
	 * then reloads the tree objects.
	 *
	 * @param cs the cross-section to search around
	 * @return the counts reported by the borehole manager
	 */
	protected int[] findBoreholesAssociatedToCrossSection(CrossSection cs){
		// The tree is reloaded so newly loaded boreholes appear; the manager's counts are passed
		// through unchanged.
		int[] response = BoreholeManager.findAndLoadBoreholesByCrossSection(cs);
		loadObjects();
		return response;
	}
	
	
	
	/**
	 * creates and returns the tools menu for a borehole.
	 * @param bh the borehole the menu acts on
	 * @return the tools menu
	 */
	private JMenu buildBHToolsMenu(final Borehole bh){
		// Each listener captures bh, so the menu must be rebuilt for each borehole it is shown
		// for.
		JMenu menu =  new JMenu("Tools");
		menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		
		//********************************
		//allow a user to edit the collar
		JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
		editCollarItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new BoreholeDialog(bh);
				
			}
		});
		menu.add(editCollarItem);
		
		
		//********************************
		//Add an attribute manually
		JMenuItem addAttrItem = new JMenuItem("Set Attribute");
		addAttrItem.setToolTipText("Manually enter a new attribute for this object");
		addAttrItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				new AttributeDialog(bh);
				// The tree is refreshed after the dialog so that a new attribute shows in it.
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttrItem);
		
		
		//********************************
		//Populate an attribute from another, conditionally
		JMenuItem popAttrItem = new JMenuItem("Set Attribute Conditionally");
		popAttrItem.setToolTipText("Set the value of an attribute based on the value of an existing attribute");
		popAttrItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The conditional dialog works on a list, so the single borehole is wrapped in
				// one.
				List<Borehole> boreholes = new ArrayList<Borehole>();
				boreholes.add(bh);
				new ConditionalBoreholeAttributeDialog(boreholes);
				SessionWorkspace.refreshTreePane();

			}
		});
		menu.add(popAttrItem);
		
		
		//********************************
		//add a browser link to view a scanned image for a borehole
		//each bh may have a scan associated with it, by bh location id
		//browse to it using the browser class
		JMenuItem scanItem = new JMenuItem("View scan");
		scanItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("viewScan.gif")));
		scanItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The borehole's location ID is appended directly to the scans URL with no
				// separator added, so any separator must already be part of the configured URL.
				String url = SessionWorkspace.getScansUrl()+bh.getLocationID();
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		menu.add(scanItem);
		
		
		//********************************
		//Prognose a whole log for the selected bh
		JMenuItem prognosisItem = new JMenuItem("Create Prognosis Log", proIcon);
		prognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		prognosisItem.setToolTipText("Generate a log from available layers (GRID and TIN objects)");
		prognosisItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Outside the professional edition the user is only prompted, and no prognosis is
				// run.
				if (!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
					
				SessionWorkspace.doBoreholePrognosis(bh);
			}
		});
		menu.add(prognosisItem);

		//********************************
		//Summarize a log for the selected bh from the surrounding sections
		JMenuItem summarizeItem = new JMenuItem("Summarize From Cross-Sections", proIcon);
		summarizeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		summarizeItem.setToolTipText("Summarize strat at this point from surrounding sections");
		summarizeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Same professional-edition gate as the prognosis item.
				if (!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}

				//Generate a summary
				CrossSectionUtils.generateSummaryLog(SessionWorkspace.getCrossSections(), bh);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(summarizeItem);		
		
		// This is checked when the menu is built, not when the item is clicked. The metadata item
		// appears only for internal users and only if bh had no record at that time.
		if (SessionWorkspace.isInternalUser()){
			//**************CREATE METADATA RECORD*********************************
			MetadataRecord metadata = SessionWorkspace.getMetadataRecord(bh);
			if (metadata == null){
				JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
				addMetaItem.setIcon(metaIcon);
				addMetaItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						MetadataRecord newmetadata = new MetadataRecord();
						// The borehole gets the new record's ID before the record is added to the
						// workspace; then the user is asked for the first entry.
						bh.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						promptToEnterFirstMetadataEntry(newmetadata);
					}
				});
				menu.add(addMetaItem);
			}		
		}
		
		
		return menu;//end buildBHtoolsmenu
	}
}
