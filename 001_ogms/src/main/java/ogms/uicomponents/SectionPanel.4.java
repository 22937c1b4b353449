package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.renderers.DrawableSection;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Drawing surface for one cross section. It takes mouse and key input, is scrollable and
 * implements PixelTransformer and ClockWatcher. ds holds the drawn state, including the active
 * line and the active node.
 */
public class SectionPanel extends JPanel implements Scrollable,MouseMotionListener,MouseListener,KeyListener,ClockWatcher, PixelTransformer{
	
	private SectionWindow controllingWindow=null;
	private CrossSection cs=null;
	
	private DrawableSection ds=null;
	


	/**
	 * Builds and shows the right-click menu for ds's active line. The items depend on the line's
	 * type and on how the active node is snapped. The listeners run later, when an item is chosen,
	 * so those that call ds.getActiveLine() or ds.getActiveNode() read them at that moment, not
	 * when the menu was built.
	 */
	private void showRClickLinePopup(final MouseEvent e, boolean includeCrossingSectionItem)
	{
		JPopupMenu pm=new JPopupMenu();
		
		if(includeCrossingSectionItem)
		{
			// Shown first when includeCrossingSectionItem is set. It opens the window for cs.
			JMenuItem showItem=new JMenuItem(new StringBuilder("View Section ").append(cs.getName()).toString());
			
			showItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {					
					SessionWorkspace.showCrossSectionWindow(cs);					
				}
				
			});
			
			pm.add(showItem);
		}
		
		
			 // Correlation lines, fault sticks and shape lines each add their own items. Every
			 // non-shape line then gets Split and Delete, and the node-based items follow.
			 if(ds.getActiveLine() instanceof CorrelationLine)
			{	
					// cl is fixed when the menu is built. Handlers that use cl act on this line
					// even if the active line changes before an item is chosen.
					final CorrelationLine cl=(CorrelationLine)ds.getActiveLine();
					
					//mark as subdivision option?
					
				
					if(cl.getFirstVertex().isSnapped() && cl.getLastVertex().isSnapped() || cl.isPolygon())
					{					
						// && binds before ||, so the test is (both ends snapped) or polygon. Such
						// a line is offered only Un-Mark, and only when it is already a
						// subdivision. Otherwise it gets no subdivision item at all.
						if(cl.isSubdivision())
						{
						    //present Un-Mark As Subdivision JMenuItem
							JMenuItem markAsSubdivisionItem=new JMenuItem("Un-Mark As Sub-Division");
							markAsSubdivisionItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("subdiv.gif")));
							markAsSubdivisionItem.setToolTipText("Un-Mark the line as a sub-division of the surrounding stratum");
							markAsSubdivisionItem.addActionListener(new ActionListener(){

								@Override
								public void actionPerformed(ActionEvent e) {
									VertexSnapper.unMarkAsSubdivision(cl);
									stackUndoable("Un-Mark Subdivision");
									ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
									SessionWorkspace.refreshTreePane();
									refreshGraphics(true);
								}
								
							});
							
							pm.add(markAsSubdivisionItem);
						}
						
					}
					else
					{
					    //present Mark As Subdivision JMenuItem
						JMenuItem markAsSubdivisionItem=new JMenuItem("Mark As Sub-Division");
						markAsSubdivisionItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("subdiv.gif")));
						markAsSubdivisionItem.setToolTipText("Mark the line as a sub-division of the surrounding stratum");
						markAsSubdivisionItem.addActionListener(new ActionListener(){

							@Override
							public void actionPerformed(ActionEvent e) {
								VertexSnapper.markAsSubdivision(cl);
								stackUndoable("Mark As Subdivision");
								ObjectModifier.firstLineMod(ds.getActiveLine(),cs);
								// The split runs after the line is marked and recorded.
								CrossSectionGeomUtils.splitUnderlyingCorrelationLine(cl, cs);
								SessionWorkspace.refreshTreePane();  //just in case split lines created
								refreshGraphics(true);			
							}
							
						});
						
						pm.add(markAsSubdivisionItem);
					}
					
					JMenuItem simplifyItem=new JMenuItem("Simplify Line");
					simplifyItem.setToolTipText("Simplify Line");
					simplifyItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {
							// Cancel returns null. parseDouble then throws, and the catch below
							// swallows it. So cancel and non-numeric input both leave the line
							// untouched without a message.
							String tolVal=JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter tolerance value (m)", "Tolerance",JOptionPane.QUESTION_MESSAGE);
							try {
								double tol=Double.parseDouble(tolVal);
								PointLineUtils.simplifyLine(cl,tol);
								ds.updatePolygons();
								stackUndoable("Simplify Correlation Line");
								ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
							}
							catch(Exception ee)
							{
								//ignore
							}
						}
						
					});
					
					pm.add(simplifyItem);
					
					JMenuItem renameItem=new JMenuItem("Change Geology Code");
					pm.add(renameItem);
					
					renameItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent e) {
							
							ArrayList<String> allCodeOptions=RockCodeLibrary.getAllCodesAsList();
							// With an empty code library the item does nothing.
							if(allCodeOptions.size()>0)
							{
								String [] options=new String[allCodeOptions.size()];
								for(int i=0;i<options.length;i++)
								{
									options[i]=allCodeOptions.get(i);
								}
								
								// Only codes from the library can be chosen. The current code is
								// preselected.
								String name=(String)JOptionPane.showInputDialog(
										controllingWindow, 
										"Please provide a new name for the line: ", 
										"Re-Name Correlation Line", 
										JOptionPane.QUESTION_MESSAGE,
										null,
					                    options,
					                    cl.getRockCode());
							
								if(name!=null)
								{
									//remove any snaps
									for(WZVertex wz:cl.getVertices())
									{
										if(wz.isSnappedToCrossingSection())
										{
											// The partner vertex on the crossing section is looked
											// up first, while wz is still snapped.
											CrossSectionLineAndVertex csLineAndVertex=ds.detectCrossingSectionSnapVertex(wz, cl);
											
											if(csLineAndVertex!=null)
												VertexSnapper.removeSnap(csLineAndVertex.getVertex());
											
											VertexSnapper.removeSnap(wz);
											
										}
									}
									
									cl.setRockCode(name);
									// Snap objects tied to cl take the new code too.
									cs.updateSnapObjectRockCodes(cl);
									// Keeps the line visible under its new code.
									controllingWindow.updateVisibilityOfLines(cl.getRockCode(), true);
									ds.updatePolygons();
									stackUndoable("Re-Name Correlation Line");
									ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
									SessionWorkspace.refreshTreePane();
								}
							}
						}
						
					});
					
					
					JMenuItem copyItem=new JMenuItem("Copy Line");
					copyItem.setToolTipText("Make a copy of this line above or below");
					copyItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent ae) 
						{
							// Cancel returns null and ends here. Surrounding spaces are trimmed
							// before parsing.
							String input=JOptionPane.showInputDialog(controllingWindow, "Metres above or below (for below use '-')", "Vertical Offset", JOptionPane.QUESTION_MESSAGE);
							if(input==null)
								return;
							try
							{
							    double offset=Double.parseDouble(input.trim());
							    // An offset within 1e-10 of zero is ignored, so no copy is laid
							    // exactly on top of the original.
							    if(Math.abs(offset)>1e-10)
							    {
							    	CorrelationLine newLine=new CorrelationLine();        	
									// The copy gets a new name from the workspace, not cl's rock
									// code.
									newLine.setRockCode(SessionWorkspace.getNewLineName());
									
									for(WZVertex wzv:cl.getVertices())
									{
										// With input "-25", a vertex at (w, 100) is copied to (w,
										// 75).
										WZVertex copy=new WZVertex(wzv.getW(), wzv.getZ()+offset);
										
										// Only section-extent snaps and subdivision markers carry
										// over. Because of the else-if, a vertex that has both
										// gets only the extent snap.
										if(wzv.isSnappedToSectionExtent())
										{
											VertexSnapper.snapToSectionExtent(copy);
										}
										else if(wzv.isSubdivisionMarker())
										{
											VertexSnapper.markAsSubdivision(copy);
										}
										
										newLine.addVertex(copy);
									}
									
									cs.addCorrelationLine(newLine);						
									controllingWindow.updateVisibilityOfLines(newLine.getRockCode(), true);
									stackUndoable("Copy Correlation Line");
									ObjectModifier.firstLineMod(newLine, cs);
									refreshGraphics(true);
							    }
							}
							catch(NumberFormatException e)
							{
								// A bad number is only logged. The user sees no dialog.
								System.err.println("Input was not a valid number");
							}
						}
						
					});
					
					
					pm.add(copyItem);

				
			}
			else if(ds.getActiveLine() instanceof FaultStick)
			{
				final FaultStick fs=(FaultStick)ds.getActiveLine();
				
				JMenuItem renameItem=new JMenuItem("Re-Name Fault Stick");
				pm.add(renameItem);
				
				renameItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// A parent fault named "NULL" counts as unnamed. A stick under a parent
						// with any other name can only be renamed through that fault.
						if(((FaultStick)ds.getActiveLine()).getParentFault()!=null&&!((FaultStick)ds.getActiveLine()).getParentFault().getName().equals("NULL"))
						{
							JOptionPane.showMessageDialog(null, "Cannot re-name fault stick as it is snapped to a mapped fault that is already named.\nYou must re-name the mapped fault to change the name.", "Cannot Re-name Fault Stick", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						String name=JOptionPane.showInputDialog(
								controllingWindow, 
								"Please provide a new name for the fault stick: ", 
								"Re-Name Fault Stick", 
								JOptionPane.QUESTION_MESSAGE);
						
						
						if(name!=null)
						{
							fs.getGeoObjectIdentifier().setName(name);
							stackUndoable("Re-Name Fault Stick");
							ObjectModifier.firstLineMod(fs,cs);
							
							SessionWorkspace.refreshTreePane();
							
							// After a rename, an unnamed parent fault can take the stick's name.
							if(((FaultStick)ds.getActiveLine()).getParentFault() != null && ((FaultStick)ds.getActiveLine()).getParentFault().getName().equals("NULL")
							&& ((FaultStick)ds.getActiveLine()).getGeoObjectIdentifier().getName() != null)
							{
								int answer = JOptionPane.showConfirmDialog(null, "Parent mapped fault has no name.  Do you want to give it the same name as this fault stick?", "Re-name Mapped Fault", JOptionPane.YES_NO_OPTION);
								if(answer == JOptionPane.YES_OPTION)
								{
									if(((FaultStick)ds.getActiveLine()).getParentFault() != null)
									{
										MappedFault mappedFault=((FaultStick)ds.getActiveLine()).getParentFault();
										mappedFault.setName(((FaultStick)ds.getActiveLine()).getGeoObjectIdentifier().getName());
										mappedFault.getGeoObjectModifications().setModified(true);
									}
									
									SessionWorkspace.refreshTreePane();
								}
							}
						}
					}
					
				});
				
				
				JMenu toolsMenu=new JMenu("Tools");
				toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));						
				
				JMenuItem simplifyItem=new JMenuItem("Simplify Line");
				simplifyItem.setToolTipText("Simplify Line");
				simplifyItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						String tolVal=JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter tolerance value (m)", "Tolerance",JOptionPane.QUESTION_MESSAGE);
						try {
							double tol=Double.parseDouble(tolVal);
							PointLineUtils.simplifyLine(fs,tol);
							ds.updatePolygons();
							stackUndoable("Simplify Fault Stick");
							ObjectModifier.firstLineMod(fs, cs);
						}
						catch(Exception ee)
						{
							//ignore
						}
						
				
					}
					
				});
				
				toolsMenu.add(simplifyItem);
				
				// Metadata items are only for the professional version.
				if(LicenseManager.isProfessionalVersion())
				{
					buildFaultStickMetadataMenu(fs,toolsMenu);
				}
				
				pm.add(toolsMenu);
				
			}
			else if(ds.getActiveLine() instanceof ShapeLine)
			{	
				
				// Site assessment items need the professional version and a CSM object.
				if(LicenseManager.isProfessionalVersion() && CSMManager.isCSMObject((ShapeLine)ds.getActiveLine()))
				{
					pm.add(buildSiteAssessmentMenu((ShapeLine)ds.getActiveLine()));
				}
				
				
				buildShapeLayerMenu((ShapeLine)ds.getActiveLine(), pm,e);
			}
			
			// Shape lines get no Split or Delete here.
			if(!(ds.getActiveLine() instanceof ShapeLine) )
			{
				//add split line option:
				JMenuItem split=new JMenuItem("Split");
				split.setToolTipText("Split the line at this point");			
				split.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent ae) {
						// e is the right-click MouseEvent, since this parameter is named ae. The
						// split happens at the clicked point.
						split(ds.getActiveLine(), e);
					}
					
				});
							
				pm.add(split);
				
				
				//delete line options next
				JMenuItem deleteItem=new JMenuItem("Delete");
				
				pm.add(deleteItem);
				
				deleteItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// Confirm text examples: "Delete line: fault stick 'A'" for a named stick,
						// or "Delete line X" for a correlation line with code X.
						String msg="";
					
						if(ds.getActiveLine() instanceof FaultStick)
						{
							msg=": fault stick";
							if(((FaultStick)ds.getActiveLine()).getName()!=null)
							{
								msg=new StringBuilder(msg).append(" '").append(((FaultStick)ds.getActiveLine()).getName()).append("'").toString();
							}
						}
						else if(ds.getActiveLine() instanceof CorrelationLine)
						{
							msg=new StringBuilder(" ").append(((CorrelationLine)ds.getActiveLine()).getRockCode()).toString();
						}
						
						int answer=JOptionPane.showConfirmDialog(controllingWindow, new StringBuilder("Delete line").append(msg).toString(), "Delete line",JOptionPane.YES_NO_OPTION);
						
						if(answer==JOptionPane.YES_OPTION)
						{
							
							// These steps read ds.getActiveLine(), so they run before
							// ds.deleteLine().
							ObjectModifier.firstLineMod(ds.getActiveLine(), cs);
							SessionWorkspace.refreshTreePane();
							
							if(ds.getActiveLine() instanceof FaultStick) {
								FaultStick fs = (FaultStick) ds.getActiveLine();
								// A stick is listed under its section and, if it has one, under
								// its parent fault. It is removed from both.
								SessionWorkspace.removeFromTree(fs, cs);
								if(fs.getParentFault() != null)
								{
									SessionWorkspace.removeFromTree(fs, fs.getParentFault());
								}
							}
							
							ds.deleteLine();
							
							ds.updatePolygons();
						}
						
					}
					
				});
			}
			
			
			// The section-extent item further down is a separate if. A fault-stick node that
			// passes both tests shows two "Select Base Unit" items.
			if(ds.getActiveNode()!=null && ds.getActiveLine() instanceof FaultStick && ds.getActiveNode().isSnappedToYFault())
			{
				JMenuItem yFaultItem=new JMenuItem("Select Base Unit");
				pm.add(yFaultItem);
				
				yFaultItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						ArrayList<String> units=new ArrayList<String>();
						// Choices come from the codes used in cs. The section-extent item below
						// uses the window's unit list instead.
						units.addAll(cs.getUniqueRockCodes());
						
						String [] objectNames=new String[units.size()];
						for(int i=0;i<units.size();i++)
						{
							objectNames[i]=units.get(i).toString();
						}
						
						String selectedUnitString=(String)JOptionPane.showInputDialog(
								controllingWindow, 
								"Select a rock unit: ", 
								"Choose rock unit", 
								JOptionPane.QUESTION_MESSAGE,
								null,
			                    objectNames,
			                    "");
					
						if(selectedUnitString!=null) //didn't just hit cancel
						{
						    FaultFaultSnapObject fFSO = (FaultFaultSnapObject)ds.getActiveNode().getSnappedObject();
						    fFSO.setRockCode(selectedUnitString);
						    
						    ObjectModifier.firstLineMod(ds.getActiveLine(),cs);					    
						    SessionWorkspace.refreshTreePane();
						    stackUndoable("Attribute Y-Fault");
						    
						    //also need to do the OTHER subfault and other snapped lines
						    
							Iterator<FaultStick> itt = cs.getFaultStickLines().iterator();
							while(itt.hasNext()){
								FaultStick eachFT = itt.next();
								//check subfault, don't step on toes
								if(eachFT == ds.getActiveLine())
								{
									continue;
								}
								List<WZVertex> eachVL = eachFT.getVertices();
								Iterator<WZVertex> ittt = eachVL.iterator();
								while(ittt.hasNext()){
									WZVertex eachV = ittt.next();
									if(eachV.isSnappedToYFault())
									{						
										//check if it's the same vertex
										if(eachV.getW() == ds.getActiveNode().getW() &&
										   eachV.getZ() == ds.getActiveNode().getZ())
										{
											FaultFaultSnapObject fFSO2 = (FaultFaultSnapObject)eachV.getSnappedObject();
										    fFSO2.setRockCode(selectedUnitString);
										    
										    eachFT.getGeoObjectModifications().setModified(true);
											
										}
									}
								}
							}
						}
						
						// The active node is cleared even on cancel.
						ds.setActiveNode(null);
						
						refreshGraphics(true);
					}
					
				});
			}
			else if(ds.getActiveNode()!=null && ds.getActiveNode().isSnappedAndUnconformityCompatible())
			{
				JMenuItem ucItem=new JMenuItem("Tag As Unconformable");
				
				ucItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						// An unconformity object must exist in the session first.
						if(SessionWorkspace.hasUnconformities())
						{						
							List<Unconformity> ucs=SessionWorkspace.getUnconformities();
							
							// The dialog lists the Unconformity objects by their toString.
							Unconformity [] objectNames=new Unconformity[ucs.size()];
							for(int i=0;i<ucs.size();i++)
							{
								objectNames[i]=ucs.get(i);
							}
							
							Unconformity selectedUC=(Unconformity)JOptionPane.showInputDialog(
									controllingWindow, 
									"Select an unconformity: ", 
									"Choose Unconformity", 
									JOptionPane.QUESTION_MESSAGE,
									null,
				                    objectNames,
				                    "");
						
							if(selectedUC!=null) //didn't just hit cancel
							{
								VertexSnapper.setDiscontinuityRepresentation(ds.getActiveNode(), selectedUC, cs);
								stackUndoable("Tag Unconformity");
							}
						}
						else
						{
							JOptionPane.showMessageDialog(controllingWindow, "First create an unconformity object in the tree.", "No Unconformities In Session", JOptionPane.INFORMATION_MESSAGE);
						}						
					}
					
				});
				
				pm.add(ucItem);
			}
			if(ds.getActiveNode()!=null && ds.getActiveLine() instanceof FaultStick && ds.getActiveNode().isSnappedToSectionExtent())
			{
				JMenuItem yFaultItem=new JMenuItem("Select Base Unit");
				pm.add(yFaultItem);
				
				yFaultItem.addActionListener(new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent e) {
						ArrayList<String> units=controllingWindow.getUnitListPanel().getUnitList();
						
						String [] objectNames=new String[units.size()];
						for(int i=0;i<units.size();i++)
						{
							objectNames[i]=units.get(i).toString();
						}
						
						String selectedUnitString=(String)JOptionPane.showInputDialog(
								controllingWindow, 
								"Select a rock unit: ", 
								"Choose rock unit", 
								JOptionPane.QUESTION_MESSAGE,
								null,
			                    objectNames,
			                    "");
					
						if(selectedUnitString!=null) //didn't just hit cancel
						{
						    SectionExtentSnapObject fSESO = (SectionExtentSnapObject)ds.getActiveNode().getSnappedObject();
						    fSESO.setRockCode(selectedUnitString);
						    
						    ObjectModifier.firstLineMod(ds.getActiveLine(),cs);					    
						    SessionWorkspace.refreshTreePane();
						    stackUndoable("Attribute Fault Section Extent Snap");
						}
						
						ds.setActiveNode(null);
						
						refreshGraphics(true);
					}
					
				});
			}
			
		// The menu opens at the click point, in this panel's coordinates.
		pm.show(this, e.getX(), e.getY());
		
	}
}
