package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import ogms.api.image.GeoregisteredImage;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.interpolation.ModelLayerDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.FieldMapping;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * Panel showing the project data tree, with right-click popup menus for the
 * different kinds of tree nodes.
 */
@SuppressWarnings("serial")
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

	/** Create a menu for an individual reference object */
	private void showReferenceMenu(Component invoker, int x, int y, final BasicReference ref) {
		JPopupMenu menu = new JPopupMenu();
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		
		JMenuItem eItem = new JMenuItem("Edit");
		eItem.setToolTipText("Edit this reference entry");
		eItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ReferenceDialog(ref);
				// The tree is refreshed once the dialog call returns, so edits to the reference
				// show in its node.
				SessionWorkspace.refreshTreePane();
			}
		});
		toolsMenu.add(eItem);
		
		JMenuItem cItem = new JMenuItem("Copy Reference To Clipboard");
		cItem.setToolTipText("Copy this reference to the clipboard");
		cItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.setClipboardObject(ref);
			}
		});
		toolsMenu.add(cItem);		
		
		//if the reference has a path, offer a hyperlink option
		if (ref.getPath() != null) {
			JMenuItem linkItem = new JMenuItem("Hyperlink");
			linkItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif")));
			linkItem.setToolTipText("Open " + ref.getPath());
			linkItem.addActionListener(new ActionListener() {				
				public void actionPerformed(ActionEvent e) {
					BareBonesBrowserLauncher.openURL(ref.getPath());
				}
			});
			toolsMenu.add(linkItem);
		}
		
		//if the reference is a scan of a supported image type, offer to copy it to the images folder
		if (ref.getType().equalsIgnoreCase("SCAN") && ref.getPath()!=null) {
			// Upper-casing and trimming lets "photo.jpg " and "PHOTO.JPG" both pass the extension
			// tests.
			String pathUC = ref.getPath().toUpperCase().trim();
			System.out.println("Scan path: " + pathUC);
			if (pathUC.endsWith(".JPG") || pathUC.endsWith(".JPEG") || pathUC.endsWith(".PNG") || pathUC.endsWith(".GIF")) {
				JMenuItem copyToImagesItem = new JMenuItem("Copy To Images Folder");
				copyToImagesItem.setToolTipText("Copy this reference as an image object");
				copyToImagesItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {						
						SessionWorkspace.addImage(new GeoregisteredImage(ref.getPath()));
					}
				});
				toolsMenu.add(copyToImagesItem);
			}
			
			// The reference link item is added for every scan with a path, whatever its file
			// extension.
			toolsMenu.add(buildRefLinkItem(ref));
		}	
		
		menu.add(toolsMenu);
		menu.show(invoker, x, y);
	}

	/** Create a menu for the features folder */
	private void showFeaturesMenu(Component invoker, int x, int y, final Object uo) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem fItem = new JMenuItem("New Feature");
		fItem.setToolTipText("Create a new feature");
		fItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null feature means none was created, so nothing is added.
				FeatureDialog fd = new FeatureDialog();
				Feature f = fd.getFeature();
				if (f!=null)
					SessionWorkspace.addFeature(f);
			}
		});
		menu.add(fItem);
		
		menu.show(invoker, x, y);
	}

	/**
	 * Icons are loaded once when the class loads and shared by every menu built here.
	 */
	private static ImageIcon metaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif"));
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));
	
	/** Create a menu for modelling objects */
	private void showModelsMenu(Component invoker, int x, int y, final Object uo) {
		JPopupMenu menu = new JPopupMenu();
		
		// The green foreground and pro icon mark items that need the professional edition.
		JMenuItem mItem = new JMenuItem("New Model", proIcon);
		mItem.setToolTipText("Create a new model");
		mItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		mItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Professional items are always shown; the edition is checked only when they are
				// clicked, and the user is told the feature is professional-only.
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("CREATE 3D GEOLOGICAL MODEL");
					return;
				}
				new ModelDialog();
			}
		});
		menu.add(mItem);		
		
		menu.show(invoker, x, y);		
	}
	
	/** Create a menu for a specific model */
	private void showModelMenu(Component invoker, int x, int y, final Model m) {
		// A null model shows no menu at all.
		if (m==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem dItem = new JMenuItem("Edit Model", proIcon);
		dItem.setToolTipText("Edit this model");
		dItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		dItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT 3D MODEL");
					return;
				}
					
				if (m!=null)
					new ModelDialog(m);
			}
		});
		menu.add(dItem);
		
		//layered models can be built and have layers added
		if (m instanceof LayerModel) {
			final LayerModel lm = (LayerModel)m;
		
			JMenuItem buildItem = new JMenuItem("Build", proIcon);
			buildItem.setToolTipText("Build this model");
			buildItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
			buildItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly("BUILD 3D MODEL");
						return;
					}
					
					SessionWorkspace.buildModel(lm);
				}
			});
			menu.add(buildItem);
			
			JMenuItem addLayerMenu = new JMenuItem("New Layer", proIcon);
			addLayerMenu.setToolTipText("Add a new layer to this model");
			addLayerMenu.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
			addLayerMenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly("ADD LAYER TO 3D MODEL");
						return;
					}
					
					//model layers are saved into the project folder, so one must be set
					if (!SessionWorkspace.isProjectDirectorySet()) {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Model layers are saved into the project folder.\n\nPlease save the project somewhere first.", "Save Project", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					showLayerBuildingDialog(lm,null);
				}
			});
			menu.add(addLayerMenu);			
			
		}
		
		
		JMenuItem mItem = new JMenuItem("Delete Model");
		mItem.setToolTipText("Delete this model");
		mItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m!=null)
					SessionWorkspace.removeModel(m);
			}
		});
		menu.add(mItem);		
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for a specific model layer */
	private void showModelLayerMenu(Component invoker, int x, int y, final ModelLayer m) {
		if (m==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem editItem = new JMenuItem("Edit Layer", proIcon);
		editItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		editItem.setToolTipText("Change data inputs and algorithm settings for this layer");
		editItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT MODEL LAYER");
					return;
				}
				
				// The layer's parent model is passed so the dialog works on the layer within its
				// own model.
				showLayerBuildingDialog(m.getParentModel(), m);
			}
		});
		menu.add(editItem);
		
		menu.show(invoker, x, y);
	}

	/**
	 * Callers pass a null layer to add a new layer to the model, or an existing layer to edit it.
	 */
	private void showLayerBuildingDialog(LayerModel model, ModelLayer layer) {
		// This needs a project directory; New Layer checks that one is set before calling, Edit
		// Layer does not.
		new ModelLayerDialog(SessionWorkspace.getMainWindow(), model, layer, SessionWorkspace.getCurrentProjectDirectory().toString());
	}

	/** Create a menu for a particular attribute that is attached to an object */
	private void showAttributeMenu(Component invoker, int x, int y, final AuxiliaryAttribute attr) {
		if (attr==null)
			return;
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem addAttributeItem = new JMenuItem("Edit Attribute");
		addAttributeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AuxiliaryAttributeDialog(attr);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttributeItem);
			
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for the attributes folder of an object */
	private void showAttributesMenu(Component invoker, int x, int y, final AuxiliaryAttributes attrs) {
		if (attrs==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem addAttributeItem = new JMenuItem("Add Attribute");
		addAttributeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AttributeDialog(attrs);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(addAttributeItem);
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for an individual feature object */
	private void showFeatureMenu(Component invoker, int x, int y, final Feature f) {
		
		if (f==null)
			return;
		
		JPopupMenu menu = new JPopupMenu();
		
		// Metadata creation is offered only when the feature has no record yet, and only to
		// internal users, so the menu can open empty.
		MetadataRecord metadata = SessionWorkspace.getMetadataRecord(f);
		if (metadata==null) {
			JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
			addMetaItem.setIcon(metaIcon);
			addMetaItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MetadataRecord newmetadata = new MetadataRecord();
					// The feature is linked to the new record by ID before the record is
					// registered with the workspace.
					f.setMetadataID(newmetadata.getMetadataID());
					
					SessionWorkspace.addMetadataRecord(newmetadata);
					
					promptToEnterFirstMetadataEntry(newmetadata);
				}
			});		
			if (SessionWorkspace.isInternalUser())
				menu.add(addMetaItem);
		}
		
		
		menu.show(invoker, x, y);
	}

	private void showBoreholeTestsMenu(Component invoker, int x, int y, final BoreholeRelatedTreeFolder folder) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem itemA = new JMenuItem(".");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}

	private void showInSituMenu(Component invoker, int x, int y, final BoreholeRelatedTreeFolder folder) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem itemA = new JMenuItem("Create In-Situ Test Class");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no parent borehole there is nowhere to add the class, so nothing happens.
				Borehole b = folder.getParentBorehole();
				if (b==null)
					return;
				// The dialog returns null on cancel, which the check below treats like blank
				// input.
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Class", "Test class name", JOptionPane.QUESTION_MESSAGE);
				if (s!=null && s.trim().length()>0) {
					// The typed name is both code and type; the code identifies the class later,
					// for the time chart mapping and for Delete Tests.
					DownholeInSituMeasurement dism = new DownholeGeotechnicalMeasurement();
					dism.setMeasurementCode(s);
					dism.setMeasurementType(s);					
					folder.getParentBorehole().addInSituMeasurement(dism);
					// The tree is reloaded and then refreshed so the new class node appears under
					// the borehole.
					loadObjects();
					refresh();
				}					
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}
	
	private void showInSituMeasurementClassMenu(Component invoker, int x, int y, final DownholeInSituMeasurement dism, final Borehole parentBorehole) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

		JMenuItem statsItem = new JMenuItem("Statistics");
		statsItem.setToolTipText("Display summary statistics of the data");
		
		JMenuItem chartItem = new JMenuItem("Time Chart");
		chartItem.setToolTipText("Display a time chart of the data");
		chartItem.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			List<Borehole> data = new ArrayList<Borehole>();
			data.add(parentBorehole);
			FieldMapping fm = FieldMapping.newInstance();
			fm.setFolder(2);
			fm.setTestClass(dism.getMeasurementCode());
						
			boolean timeAvailable = BoreholeUtilities.inSituTestHasTime(data,fm);
			System.out.println("Time available? "+timeAvailable);			
			if (timeAvailable) {
				// Only asked for once the tests are known to carry times; index 0 is the earliest
				// and index 1 the latest value, in the time keeper's millisecond form.
				long[] minMax = BoreholeUtilities.getInSituTestTimeRange(data,fm);
				long min = minMax[0];
				long max = minMax[1];
				
				TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();
				String minS = tk.getFormattedDateTime(min);
				String maxS = tk.getFormattedDateTime(max);
				
				System.out.println("Date range "+minS+" to "+maxS);
			}
		}});
		
		toolsMenu.add(statsItem);
		toolsMenu.add(chartItem);		
		
		menu.add(toolsMenu);
		
		
		JMenuItem itemA = new JMenuItem("Create Observation");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (dism==null) {
					return;
				}
				
				BoreholeMarker testMarker = new BoreholePick();
				dism.addMarker(testMarker);
				// The readings collection is attached here so that Create Test Result, which casts
				// the readings to this type, works on observations made by this item.
				testMarker.setTestReadings(new InSituMarkerReadingCollection());
			}
		});
		menu.add(itemA);

		JMenuItem itemB = new JMenuItem("Delete Tests");
		// dism must be non-null here because its code is read while the menu is built, not when
		// the item is clicked.
		itemB.setToolTipText("Delete the test class " + dism.getMeasurementCode());
		itemB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (parentBorehole!=null) {
					// Removal is by the measurement code given when the class was created.
					BoreholeUtilities.removeInSituClassByName(dism.getMeasurementCode(), parentBorehole);
					//reload the tree after the class has been removed
					loadObjects();
					refresh();
				}				
			}
		});
		menu.add(itemB);
		
		menu.show(invoker, x, y);
	}
	
	/** Create a menu for an individual in-situ observation */
	private void showInSituMeasurementObservationMenu(Component invoker, int x, int y, final BoreholeMarker obs) {
		JPopupMenu menu = new JPopupMenu();
		
		if (obs instanceof BoreholePick) {
			final BoreholePick pickTMP = (BoreholePick)obs;
			JMenuItem depthItem = new JMenuItem("Set Depth");
			depthItem.setToolTipText("Set the depth of this observation or marker");
			depthItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Depth", "Depth (m)", JOptionPane.QUESTION_MESSAGE);
					if (s!=null && s.trim().length()>0) {
						try {
							// The entered value is taken as metres, as the prompt states; a
							// non-number leaves the depth unchanged and shows an error.
							double depth = Double.valueOf(s);
							obs.setDepth(depth);
						} catch (NumberFormatException exception) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Depth value must be a number", "Value Not Numeric", JOptionPane.ERROR_MESSAGE);
						}
					}	
				}
			});
			menu.add(depthItem);
		}		
		
		
		JMenuItem itemA = new JMenuItem("Create Test Result");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (obs==null) 
					return;
					
				//reuse the observation's test reading if it has one, otherwise create it
				InSituMarkerReadingCollection ismrc = (InSituMarkerReadingCollection)obs.getTestReadings();
									
				TestReading reading = null;
				if (ismrc.hasTest()) {
					System.out.println("...already a reading holder available");
					reading = ismrc.getTestReading();
				} else {
					reading = new TestReading();
					ismrc.setTestReading(reading);
				}
				
				// The reading is created and attached before the prompts, so cancelling either
				// prompt can leave an empty reading on the observation; the result itself is added
				// only when both name and value are non-blank.
				TestResult result = new TestResult();
								
				//ask for a name/value pair and store it with a timestamp
				AuxiliaryAttributes attrs = result.getAuxiliaryAttributes();
				String s1 = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Test name", JOptionPane.QUESTION_MESSAGE);
				if (s1!=null && s1.trim().length()>0) {
					String s2 = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Value", "Test result", JOptionPane.QUESTION_MESSAGE);
					if (s2!=null && s2.trim().length()>0) {
						attrs.setAuxiliaryAttribute(s1, s2);
						// The timestamp records when the result was entered, in milliseconds since
						// the epoch.
						attrs.setAuxiliaryAttribute(AuxiliaryAttribute.buildTimestampAttribute(System.currentTimeMillis()));
						reading.addTestResult(result);
					}
				}
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}

	private void showLabMenu(Component invoker, int x, int y, BoreholeRelatedTreeFolder folder) {
		// The borehole is read when the menu is built; every sample created from this menu goes to
		// it.
		final Borehole bh = folder.getParentBorehole();
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem itemA = new JMenuItem("Create Sample");
		itemA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Sample", "From[-To]", JOptionPane.QUESTION_MESSAGE);
				if (s!=null && s.trim().length()>0) {
					// Splitting on the dash gives "12.5-14" a top of 12.5 and a base of 14, while
					// "12.5" yields one part and leaves the base as NaN; parts after the second
					// are ignored.
					String[] fromTo = s.split("-");
					double from;
					// NaN marks that no base depth was entered and decides below between a pick
					// and an interval.
					double to = Double.NaN;
					try {
						from = Double.parseDouble(fromTo[0]);
						if (fromTo.length>1)
							to = Double.parseDouble(fromTo[1]);
					} catch (NumberFormatException exception) {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Sample depths must be numbers", "Value Not Numeric", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					//a single depth gives a pick, a depth range gives an interval
					BoreholeMarker sample = null;
					if (Double.isNaN(to)) {
						BoreholePick samplePick = new BoreholePick();
						samplePick.setDepth(from);
						sample = samplePick;
					} else {
						BoreholeInterval sampleTMP = new BoreholeInterval();
						sampleTMP.setTop(from);
						sampleTMP.setBase(to);
						
						sample = sampleTMP;
					}
					
					// The sample holder is created on the first sample, so boreholes without
					// samples keep none.
					if (!bh.hasSamples())
						bh.setCoreSampleIntervalTests(new CoreSampleIntervalTests());				
					bh.getCoreSampleIntervalTests().addMarker(sample);
								
					sample.addAuxiliaryAttribute(new AuxiliaryAttribute("SAMP_TYPE","C"));
					
					//make a sample result holder
					Sample samp = new Sample();
					// Each sample gets its own Sample holder for lab results.
					sample.setTestReadings(samp);
					
					sample.setAsSample(true);
					
				}					
			}
		});
		menu.add(itemA);
		
		menu.show(invoker, x, y);
	}
	
}
