package ogms.uicomponents;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFeature;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.CroplineUtils;
import uk.ac.draviren.squirrel.api.geometry.FaultAndCroplineUtils;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Map panel. Its popup menus are rebuilt on every right-click, so their labels and enabled entries
 * reflect the object's state at that moment.
 */
public class MapPanel extends JPanel 
							implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer{	
	
	
	private MapWindow controllingWindow = null;
	private WZVertex detectedWPos = null;

	/**
	 * Builds and shows the right-click menu for a mapped fault at the mouse position. Each
	 * listener captures mf, so every action applies to the fault that was clicked.
	 */
	private void showFaultContextPopupMenu(final MappedFault mf, MouseEvent e){
		JPopupMenu pm = new JPopupMenu();

		JMenuItem nameFaultItem = new JMenuItem("Re-Name Fault Trace");
		nameFaultItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String oldName = mf.getName();
				// The old name is offered as the default text. Cancel returns null, and cancel or
				// a blank entry leaves the name unchanged.
				Object oName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Fault", "Enter Name", JOptionPane.QUESTION_MESSAGE, null, null, oldName);
				String name = (String)oName;
				if (name == null || name.trim().length() == 0){
					return;
				}
				//change name
				SessionWorkspace.renameMappedFault(mf, name);

				//update tree
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(nameFaultItem);

		JMenuItem splitItem = new JMenuItem("Split Fault");
		splitItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// split returns the new piece. That piece needs its own drawable, built from the
				// window's current scope, scaling and context, before initNewMappedFault can show
				// it.
				MappedFault newMF = (MappedFault) FaultAndCroplineUtils.split(mf, detectedWPos.getW(), 1D);
				ObjectModifier.firstGeogicalObjectMod(mf);
				DrawableMappedFaultLine newLine = new DrawableMappedFaultLine(newMF, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());
				initNewMappedFault(newLine);
			}
		});
		pm.add(splitItem);

		JMenuItem splitLinesItem = new JMenuItem("Split Intersecting Croplines");
		splitLinesItem.setToolTipText("Split Some Or All OF The Croplines Which Intersect This Fault");
		splitLinesItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				List<MappedFeature> intersectingCroplines = FaultAndCroplineUtils.getIntersectingLines(mf, SessionWorkspace.getCroplines());
				if (intersectingCroplines.size() == 0){
					JOptionPane.showMessageDialog(controllingWindow, "This Fault Does Not Intersect Any Croplines", "No Intersects Found", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				//get unique codes

				HashMap<String, String> rockCodes = new HashMap<String, String>();
				for (MappedFeature c : intersectingCroplines){
					if (c instanceof Cropline){
						String rcUPPER = ((Cropline)c).getRockCode().toUpperCase();
						//insert/replace
						rockCodes.put(rcUPPER, rcUPPER);
					}
				}
				Object[] uniqueCodes = new Object[rockCodes.size()];
				ArrayList<String> theCodes = new ArrayList<String>();
				for (String value : rockCodes.values()){			
					theCodes.add(value);
				}
				// Sorted so the list of choices appears in alphabetical order.
				Collections.sort(theCodes);
				int i = 0;
				for (String value : theCodes){					
					uniqueCodes[i] = value;
					i++;
				}


				JList list = new JList(uniqueCodes);
				list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				list.setLayoutOrientation(JList.VERTICAL);
				list.setVisibleRowCount(-1);
				JScrollPane listScroller = new JScrollPane(list);
				listScroller.setPreferredSize(new Dimension(250, 80));

				// Only OK proceeds. Cancel or closing the dialog splits nothing.
				int result = JOptionPane.showConfirmDialog(controllingWindow, listScroller, "Choose Which Lines To Split", JOptionPane.OK_CANCEL_OPTION);
				if (result != JOptionPane.OK_OPTION){
					return;
				}

				ArrayList<MappedFeature> linesToSplit = new ArrayList<MappedFeature>();
				// With no codes selected, linesToSplit stays empty and the check below skips the
				// split.
				List selected = list.getSelectedValuesList();
				HashMap<String, String> selectedCodes = new HashMap<String, String>();
				for (int ii=0; ii<selected.size(); ii++){
					String val = (String)selected.get(ii);
					selectedCodes.put(val, val);
				}

				// Selected codes are compared against the same upper-cased form used to build the
				// list. Intersecting features that are not croplines are never split.
				for (MappedFeature candidate : intersectingCroplines){
					if (candidate instanceof Cropline){
						String rcUPPER = ((Cropline)candidate).getRockCode().toUpperCase();
						if (selectedCodes.containsKey(rcUPPER)){
							linesToSplit.add(candidate);
						}
					}
				}

				if (linesToSplit.size() > 0){
					List<MappedFeature> newLines = FaultAndCroplineUtils.splitIntersectingLines(mf, linesToSplit, 1D);
					// Only Cropline results get a drawable. Any other feature type that is
					// returned is not initialised here.
					for (MappedFeature line : newLines){
						if (line instanceof Cropline){
							Cropline newCL = (Cropline)line;
							DrawableCropline newLine = new DrawableCropline(newCL, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());							
							initNewCropline(newLine);
						}
					}
				}

			}
		});

		pm.add(splitLinesItem);

		JMenuItem deleteItem = new JMenuItem("Delete Fault From Session");
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this line", "Delete line", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION){
					SessionWorkspace.removeGeologicalObject(mf);
				}

			}
		});
		pm.add(deleteItem);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		// The feature and metadata tools appear only in the professional version and in legacy
		// mode. Otherwise the Tools menu holds only the surface flag.
		if ((LicenseManager.isProfessionalVersion()) && (SessionWorkspace.isLegacyMode())){

			JMenuItem addToFeatureItem = new JMenuItem("Add To Feature");
			addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
			addToFeatureItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					SessionWorkspace.addToFeature(mf);
				}
			});

			toolsMenu.add(addToFeatureItem);



			// This is looked up once, when the menu is built. Each listener below falls back to a
			// new record when it is null.
			final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(mf);
			if (metadata != null){

				JMenuItem viewMetaItem = new JMenuItem("View Metadata Entries");
				viewMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
				viewMetaItem.setToolTipText("View metadata entries for this record");
				viewMetaItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						MetadataRecordSummaryDialog mrsd = new MetadataRecordSummaryDialog(metadata);
					}
				});

				toolsMenu.add(viewMetaItem);

				JMenuItem copyMetaItem = new JMenuItem("Copy Metadata To ClipBoard");
				copyMetaItem.setToolTipText("Copies all metadata entries from this object to the clipboard");
				copyMetaItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						SessionWorkspace.setClipboardObject(metadata);
					}
				});
				toolsMenu.add(copyMetaItem);
			}

			JMenuItem addMetaItem = new JMenuItem("Create Metadata Entry");
			addMetaItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

					// A new record is linked to the fault through its metadata ID and registered
					// with the session before the dialog edits it.
					MetadataRecord tmpRec = metadata;
					if (tmpRec == null){
						MetadataRecord newmetadata = new MetadataRecord();
						mf.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}

					MetadataPropertyDialog mpd = new MetadataPropertyDialog(tmpRec, null);
					if (mpd.entryCreated()){
						SessionWorkspace.addToTree(mpd.getCreatedEntry());			
					}				
				}
			});

			toolsMenu.add(addMetaItem);

			Object co = SessionWorkspace.getClipboardObject();
			if ((co != null) && (co instanceof BasicReference)){
				final BasicReference ref = (BasicReference)co;

				// The label shows at most the first 40 characters. For example, a 100-character
				// description gives endIndex 40, so characters 0 to 39 appear. The full text is in
				// the tooltip.
				int endIndex = ref.getDescription().length() - 1;
				endIndex = Math.min(endIndex, 40);

				JMenuItem citationItem = new JMenuItem("Create Metadata Entry From Citation [" + ref.getDescription().substring(0, endIndex) +"...]");			
				citationItem.setToolTipText(ref.getDescription());
				citationItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){

						// The comment is optional. Cancel or a blank entry leaves the description
						// unset, but the entry is still created.
						String commentStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Comment", "Add a comment (optional, click Cancel to skip)", JOptionPane.QUESTION_MESSAGE);		

						MetadataEntry m = new MetadataEntry();
						m.setReference(ref.getID());

						if ((commentStr != null) && (commentStr.trim().length() > 0)){
							m.setDescription(commentStr);
						}


						MetadataRecord tmpRec = metadata;
						if (tmpRec == null){
							MetadataRecord newmetadata = new MetadataRecord();
							mf.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							tmpRec = newmetadata;
						}

						tmpRec.addEntry(m);
						SessionWorkspace.addToTree(m);					
					}
				});

				toolsMenu.add(citationItem);
			}

			JMenuItem setGeoPropertiesItem = new JMenuItem("Enter Fault Metadata");
			setGeoPropertiesItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

					MetadataRecord tmpRec = metadata;
					if (tmpRec == null){
						MetadataRecord newmetadata = new MetadataRecord();
						mf.setMetadataID(newmetadata.getMetadataID());
						SessionWorkspace.addMetadataRecord(newmetadata);
						tmpRec = newmetadata;
					}
					GeologicalPropertiesDialog gpd = new GeologicalPropertiesDialog(tmpRec);	
				}
			});
			toolsMenu.add(setGeoPropertiesItem);

			if ((co != null ) && (co instanceof MetadataRecord)){
				final MetadataRecord mr = (MetadataRecord)co;
				// The entry count is read when the menu is built and used only in the label.
				int i = mr.getEntryCount();
				JMenuItem pasteItem = new JMenuItem("Paste Metadata " + i + "x Metadata Entries From Clipboard");

				pasteItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){

						MetadataRecord tmpRec = metadata;
						if (tmpRec == null){
							MetadataRecord newmetadata = new MetadataRecord();
							mf.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							tmpRec = newmetadata;
						}



						// mode is the index of the chosen option: 0 keeps existing entries, 1
						// replaces them, and 2 cancels. With no existing entries the dialog is
						// skipped and mode stays 0.
						int mode = 0;
						if (tmpRec.hasEntries()){
							Object[] options = {"Merge & Keep", "Merge & Replace", "Cancel"};
							int answer = JOptionPane.showOptionDialog(controllingWindow, "Object already has metadata entries.\nHow would you like to proceed?", "Merge?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
							mode = answer;
						}
						if (mode == 2){
							return;
						}

						// Entries are matched by name. A name already on the record is overwritten
						// only in mode 1. A new name is copied into a fresh entry, so the
						// clipboard record's own entries are not shared.
						for (MetadataEntry me : mr.getEntries()){

							//check if metadata tree already has an entry with 
							//this name
							MetadataEntry existingEntry = tmpRec.getMetadataEntryByName(me.getName());
							if (existingEntry != null){
								if (mode == 1){ //replace                   						
									existingEntry.copyValues(me, true);
								}
							}else{
								MetadataEntry newEntry = new MetadataEntry();
								newEntry.copyValues(me, true);                   					
								tmpRec.addEntry(newEntry);

								//Add to metadata tree
								SessionWorkspace.addToTree(newEntry);
							}
						}
					}
				});

				toolsMenu.add(pasteItem);

			}

		}

		pm.add(toolsMenu);

		// The label names the state the fault will switch to, not its current state.
		String label = "Flag As 'In Subsurface'";
		if (mf.isAtSurface() == false){
			label = "Flag As 'At Surface'";
		}

		JMenuItem setFaultTypeMenuItem = new JMenuItem(label);
		setFaultTypeMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				mf.setAtSurface(mf.isAtSurface() == false);
			}
		});

		// This is added after toolsMenu is placed in pm, which still works because the popup is
		// not shown until below.
		toolsMenu.add(setFaultTypeMenuItem);

		pm.show(this, e.getX(), e.getY());

	}

	/**
	 * Builds and shows the right-click menu for a cropline at the mouse position.
	 */
	private void showCroplineContextPopupMenu(final Cropline cs, MouseEvent e){

		JPopupMenu pm = new JPopupMenu();

		JMenuItem splitItem = new JMenuItem("Split Line");
		splitItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The cut is made at the W value held in detectedWPos. The returned piece is drawn
				// with the window's current scope, scaling and context.
				Cropline newCL = CroplineUtils.split(cs, detectedWPos.getW(), 1D);
				ObjectModifier.firstGeogicalObjectMod(cs);
				DrawableCropline newLine = new DrawableCropline(newCL, controllingWindow.getScope(), controllingWindow.getScaling(), controllingWindow.getContext());				
				initNewCropline(newLine);					
			}
		});
		pm.add(splitItem);

		JMenuItem deleteItem = new JMenuItem("Delete Shape From Session");
		deleteItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// With a null parent the dialog is not tied to the map window.
				int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this shape", "Delete Shape", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION){
					SessionWorkspace.removeGeologicalObject(cs);
				}
			}
		});
		pm.add(deleteItem);

		JMenuItem polyItem = new JMenuItem("Form Polygon");
		polyItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Closes the line by moving the last coordinate onto the first. This needs at
				// least one coordinate. The line keeps its coordinate count, and only the end
				// point moves.
				CroplineCoord c1 = (CroplineCoord)cs.getCoordinates().get(0);
				CroplineCoord c2 = (CroplineCoord)cs.getCoordinates().get(cs.getCoordinates().size()-1);
				c2.setX(c1.getX());
				c2.setY(c1.getY());
				ObjectModifier.firstGeogicalObjectMod(cs);
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(polyItem);

		String faultCropLabel = "Add Fault Crop Attribute";
		if (cs.isFaultCrop()){
			faultCropLabel = "Remove Fault Crop Attribute";
		}
		JMenuItem faultCropItem = new JMenuItem(faultCropLabel);
		faultCropItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Toggles the attribute, so the same item adds or removes it depending on the
				// state when the menu was built.
				cs.setFaultCrop(cs.isFaultCrop() == false);
				ObjectModifier.firstGeogicalObjectMod(cs);
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(faultCropItem);

		JMenuItem clearSideAttrItem = new JMenuItem("Clear Side Attribution");
		clearSideAttrItem.setToolTipText("Removes the side attribution value from thsi line");
		clearSideAttrItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cs.setSideAttribute(null);
				ObjectModifier.firstGeogicalObjectMod(cs);
				SessionWorkspace.refreshTreePane();
			}
		});
		pm.add(clearSideAttrItem);

		pm.show(this, e.getX(), e.getY());
	}
	
}
