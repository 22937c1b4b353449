package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.licensing.LicenseManager;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.porcupine.filters.GeologicalLogFieldNames;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.rockheadtools.RockheadAlterationRecordReader;
import ogms.porcupine.rockheadtools.RockheadBoreholeAlterationRecord;
import ogms.porcupine.rockheadtools.RockheadFilters;
import ogms.porcupine.rockheadtools.RockheadSession;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.geom.ObjectSelectorUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel
    	implements MouseListener, TemplateObserver, BoreholeLogObserver,
    	ClockWatcher{
    
    /* Creates and returns a JMenu containing a series of actions intended to work on
    the specified BoreholeDataset instance.
    */
    private JMenu buildBHFiltersMenu(final BoreholeDataset bds){
        // Menu contents depend on several independent checks. Sort and Search are always present.
        // Non-internal users get only those two because of the early return below. Internal users
        // also get the log filters, plus Selections in legacy mode. The internal version adds the
        // selection, cascading, attribute and rockhead items. The geotech submenu is attached only
        // in the professional version, and the strat code list only when isBuild() is false.
        JMenu filtersMenu = new JMenu("Filter Dataset");
        filtersMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("filter.gif")));
        /* top-level menu */
        JMenuItem sortIDItem = new JMenuItem("Sort By ID");
        /* sort by ID's */
        sortIDItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
            	bds.sortByID();
            	// Sorting and searching only reorder this dataset, so just this panel is reloaded
            	// and repainted. The filter items call SessionWorkspace.updateTree() instead,
            	// after removing boreholes.
            	loadObjects();
            	refresh();
            }
        });
        filtersMenu.add(sortIDItem);
        /* search dataset */
        JMenuItem searchIDItem = new JMenuItem("Search By ID");
        searchIDItem.setToolTipText("Brings the matching borehole to the top of the list");
        searchIDItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
            	String val = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
            			"Enter ID","Search",JOptionPane.QUESTION_MESSAGE);
            	// Null (Cancel) and blank or whitespace-only input are ignored. The untrimmed text
            	// is what gets passed to placeObjectAtTopOfList.
            	if(val!=null && val.trim().length()>0){
            		// Search reorders rather than filters: the match is moved to the head of the
            		// list and nothing is removed.
            		bds.placeObjectAtTopOfList(val);
                	loadObjects();
                	refresh();
            	}
            }
        });
        filtersMenu.add(searchIDItem);
        // disable remaining options for public mode
        if(!SessionWorkspace.isInternalUser()) return filtersMenu;
        /* geotechnical info filters */
        JMenu gtechFiltersMenu = new JMenu("Filter Dataset by Geotechnical measurement(s)");
        gtechFiltersMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("filter.gif")));
        gtechFiltersMenu.setEnabled(true);
        /* selection-based filter */
        JMenu selectionsMenu = new JMenu("Selections");
        /* Remove non-selected (not highlighted) items */
        JMenuItem nonSelectedFilterItem = new JMenuItem("Remove Non-Selected Boreholes");
        nonSelectedFilterItem.setToolTipText("Keep boreholes that are selected");
        nonSelectedFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                // The boolean is the only difference between this item and the next one. Per the
                // menu labels, true removes the non-selected boreholes and false removes the
                // selected ones.
                BoreholeFilters.filterBySelection(bds, true);
                SessionWorkspace.updateTree();
            }
        });
        selectionsMenu.add(nonSelectedFilterItem);
        /* Remove selected items */
        JMenuItem selectedFilterItem = new JMenuItem("Remove Selected Boreholes");
        selectedFilterItem.setToolTipText("Keep boreholes that are not selected");
        selectedFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                BoreholeFilters.filterBySelection(bds, false);
                SessionWorkspace.updateTree();
            }
        });
        selectionsMenu.add(selectedFilterItem);
        // The Selections submenu and its two items are always built, but are shown only in legacy
        // mode.
        if(SessionWorkspace.isLegacyMode()){
            filtersMenu.add(selectionsMenu);
        }
        /* Boreholes WITHOUT logs filter */
        JMenuItem boreholesWithoutLogsFilterItem = new JMenuItem("Remove Boreholes Without Logs");
        boreholesWithoutLogsFilterItem.setToolTipText("Removes borehole records that have no downhole log data attached");
        boreholesWithoutLogsFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                // Same pattern as the selection filters. true removes boreholes without downhole
                // logs, and false (the next item) removes those with logs.
                BoreholeFilters.filterByDownholeData(bds, true);
                SessionWorkspace.updateTree();
            }
        });
        filtersMenu.add(boreholesWithoutLogsFilterItem);
        /* Boreholes WITH logs filter */
        JMenuItem boreholesWithLogsFilterItem = new JMenuItem("Remove Boreholes With Logs");
        boreholesWithLogsFilterItem.setToolTipText("Removes borehole records that have downhole log data attached");
        boreholesWithLogsFilterItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e){
                BoreholeFilters.filterByDownholeData(bds, false);
                SessionWorkspace.updateTree();
            }
        });
        filtersMenu.add(boreholesWithLogsFilterItem);
        /* internal features */
        if(LicenseManager.isInternalVersion()){
        	/* NOT FOR THE PUBLIC */
            /* Select boreholes with WATERSTRIKE values */
        	JMenuItem selectWaterItem = new JMenuItem("Select Boreholes With Waterstrike Values");
            selectWaterItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // Selection here is by presence of the WATERSTRIKE attribute, not its value.
                    // The dataset itself is not filtered.
                    List<Borehole> selection = ObjectSelectorUtils.selectBoreholesByAttributeAvailability("WATERSTRIKE", bds.getBoreholes());
                    // A null or empty result leaves the current workspace selection unchanged.
                    if(selection!=null && selection.size() > 0){
                        SessionWorkspace.addToSelection(selection);
                    }
                }
            });
            // Built for every internal-version session, but added to the menu only under this user
            // check.
            if(SessionWorkspace.isInternalUser()){
                filtersMenu.add(selectWaterItem);
            }
            /* Select boreholes YOUNGER than a given year */
            JMenuItem selectYoungerItem = new JMenuItem("Select Boreholes Younger Than (YEAR)");
            selectYoungerItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                	String input = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Year e.g. 1977","Year", JOptionPane.QUESTION_MESSAGE);
                    if(input==null) return;
                    // Cancel returns null and stops here. Anything else is trimmed and must parse
                    // as a whole number, e.g. " 1977 " gives 1977. Integer.parseInt throws
                    // NumberFormatException for text such as "1977a".
                    List<Borehole> selection = ObjectSelectorUtils.selectBoreholesYoungerThan(Integer.parseInt(input.trim()), bds.getBoreholes());
                    if(selection!=null && selection.size()>0){
	                    SessionWorkspace.addToSelection(selection);
                    }
                }
            });
            filtersMenu.add(selectYoungerItem);
            
            /* Select by base bed code */
            JMenuItem baseBedFilter = new JMenuItem("Select Boreholes By Base Bed Code");
            baseBedFilter.addActionListener(new ActionListener(){
            	@Override public void actionPerformed(ActionEvent e){
            		List<String> codes = new ArrayList<String>();
            		List<String> selectedCodes = new ArrayList<String>();
            		Dictionary baseBedDic = SessionWorkspace.getDictionaryManager().getDictionary("BASE_BED");
            		// Without a BASE_BED dictionary the action ends with no message.
            		if(baseBedDic==null) return; // no dictionary loaded
            		for(DictionaryEntry de : baseBedDic.getEntriesAsList()){
            			codes.add(de.getName());
            		}
            		// The dialog's result is read straight after construction. Nothing is selected
            		// unless the dialog reports it was applied and returned at least one code.
            		CascadingListFilterDialog codesfilter = new CascadingListFilterDialog(codes,"Choose Base Bed Code(s)", false);
            		if(codesfilter.isApplied() && codesfilter.getCascadingPreferences().size() > 0) {
                        for(String codeStr : codesfilter.getCascadingPreferences()) {
                            selectedCodes.add(codeStr);
                        }
                    }
            		// An empty code list would select nothing, so the selector is not called at
            		// all.
            		if(selectedCodes.size()>0){
	                    List<Borehole> selection = ObjectSelectorUtils.selectBoreholesByBaseBedCode(selectedCodes, bds.getBoreholes());
	                    if(selection != null && selection.size() > 0) {
	                        SessionWorkspace.addToSelection(selection);
	                    }
            		}
            	}
            });
            filtersMenu.add(baseBedFilter);
            /* CASCADING INTERPRETER Filter */
             JMenuItem cascadingInterpreterFilterItem = new JMenuItem("Cascading Interpreter Filter");
             cascadingInterpreterFilterItem.addActionListener(new ActionListener(){
                  @Override
                  public void actionPerformed(final ActionEvent e){
                       BoreholeFilters.filterByCascadingInterpreter(bds);
                       SessionWorkspace.updateTree();
                  }
             });
             filtersMenu.add(cascadingInterpreterFilterItem);
             
             /* CASCADING PROJECT CODE Filter */
            JMenuItem cascadingProjectFilterItem = new JMenuItem("Cascading Project Code Filter");
            cascadingProjectFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterByCascadingProject(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(cascadingProjectFilterItem);
            
            /* CASCADING INTERPRETER + PROJECT CODE Filter*/
            JMenuItem cascadingInterpreterAndProjectFilterItem = new JMenuItem("Cascading Interpreter + Project Code Filter");
            cascadingInterpreterAndProjectFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterByCascadingInterpreterAndProject(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(cascadingInterpreterAndProjectFilterItem);
            /* DRILLED DEPTH FILTER */
            JMenuItem drilledDepthFilterItem = new JMenuItem("Drilled Depth");
            drilledDepthFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterBySpecifiedDrilledDepth(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(drilledDepthFilterItem);
            /* LITHOLOGY FILTER */
            JMenuItem lithologyFilterItem = new JMenuItem("Lithology");
            lithologyFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterBySpecifiedLithology(bds,GeologicalLogFieldNames.LITHOLOGY);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(lithologyFilterItem);
            /* LITHOSTRATIGRAPHY FILTER */
            JMenuItem lithostratFilterItem = new JMenuItem("Lithostratigraphy");
            lithostratFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterBySpecifiedLithostratigraphy(bds,GeologicalLogFieldNames.LITHOSTRAT);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(lithostratFilterItem);
            /* CONFIDENTIALITY FILTER */
            JMenuItem confidentialityFilterItem = new JMenuItem("Confidentiality");
            confidentialityFilterItem.addActionListener(new ActionListener(){
                 @Override
                 public void actionPerformed(final ActionEvent e){
                     BoreholeFilters.filterByConfidentiality(bds);
                     SessionWorkspace.updateTree();
                 }
            });
            filtersMenu.add(confidentialityFilterItem);
            
            /** ROCKHEAD FILTER ITEMS **/
            
            /** Attaches coverage info 
            *   NB not accessible to the public */
           JMenuItem driftCoverageAttachItem = new JMenuItem("Attach superficial (drift) coverage information");
           driftCoverageAttachItem.setToolTipText("Attaches a flag to show whether a borehole is in a superficial or bedrock coverage area");
           driftCoverageAttachItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    final JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "Coverage grid file (*.obgrid)", "obgrid");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Select drift grid coverage data file");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showOpenDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        // Unlike the .dat and .txt choosers, no extension is appended here. The
                        // selected path is passed to attachDriftCoverage exactly as chosen.
                        String filePath = chooser.getSelectedFile().getPath();
                        // The chooser's directory becomes the session's current directory, so the
                        // next file dialog opens where this one ended.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // attach values from grid reference
                        RockheadFilters.attachDriftCoverage(bds,filePath);
                        // refresh features
                        SessionWorkspace.setWorkingOnRockhead();
                        SessionWorkspace.updateTree();
                    }else return;
                }
            });
           /** Filters based on drift coverage categories */
           JMenuItem driftCoverageFilterItem = new JMenuItem("Filter by attached superficial (drift) coverage information");
           driftCoverageFilterItem.addActionListener(new ActionListener(){
                @Override public void actionPerformed(final ActionEvent e){
                    RockheadFilters.filterByDriftCoverage(bds);
                    // refresh features
                    SessionWorkspace.setWorkingOnRockhead();
                    SessionWorkspace.updateTree();
                }
           });
           /** Attaches alterations from a database 
            *   NB not accessible to the public  */
           JMenuItem rockheadAlterationsAttachItem = new JMenuItem("Attach latest rockhead alteration records from database");
           rockheadAlterationsAttachItem.addActionListener(new ActionListener(){
               @Override public void actionPerformed(final ActionEvent e){
                    RockheadFilters.attachRockheadAlterations(bds);
                    // refresh features
                    SessionWorkspace.setWorkingOnRockhead();
                    SessionWorkspace.updateTree();
               }
           });
           /** Attaches alterations from a file */
           JMenuItem rockheadAlterationsAttachFileItem = new JMenuItem("Attach rockhead alteration records from a file");
           rockheadAlterationsAttachFileItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    final JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "Alterations file (*.dat)", "dat");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Select alterations data file");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    // show dialog
                    int returnVal = chooser.showOpenDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        // The extension check ignores case, so "a.DAT" is kept as is and "a"
                        // becomes "a.dat".
                        if(!fileName.toLowerCase().endsWith(".dat")) fileName += ".dat";
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        RockheadFilters.attachRockheadAlterations(bds, new File(fileName));
                        SessionWorkspace.setWorkingOnRockhead();
                        SessionWorkspace.updateTree();
                    }else return;
                }
            });
           /** Shows the number of boreholes with duplicates */
           JMenuItem displayDuplicateCountItem = new JMenuItem("Count duplicates");
           displayDuplicateCountItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // The count is shown as plain text. A dataset without duplicates shows "0".
                    int count = RockheadFilters.getDuplicateCount(bds);
                    JOptionPane.showMessageDialog(null, ""+count, "Boreholes With Duplicates", JOptionPane.INFORMATION_MESSAGE);
                }
           });
           /** Toggles hiding of boreholes that do not have duplicates */
           JMenuItem displayDuplicateBoreholesItem = new JMenuItem("Hide/Show Boreholes Without Duplicates");
           displayDuplicateBoreholesItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // Hiding duplicates changes only what the tree shows, not the dataset. The
                    // panel is therefore reloaded and repainted instead of calling updateTree.
                    SessionWorkspace.setWorkingOnRockhead();
                    // This is a toggle: each click flips the current hide/show state.
                    RockheadSession.toggleHideDuplicatesInTree();
                    loadObjects();
                    refresh();
                }
           });
           /* use to hide unwanted out-of-date markers for logged rockhead - e.g. GX */
        	JMenuItem oodItem = new JMenuItem("Hide out-of-date markers by CONTENT_CODE");
        	oodItem.setToolTipText("Some CONTENT_CODE values may give rise to unwanted out-of-date flag - e.g. GX");
        	oodItem.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// This changes which out-of-date markers are displayed, based on CONTENT_CODE.
					RockheadFilters.applyOutOfDateOverrideFilterByContentCode(bds);
					SessionWorkspace.setWorkingOnRockhead();
	                SessionWorkspace.updateTree();
				}

        	});
           /** Commits any outstanding rockhead alteration records to the database, if session is in progress */
           JMenuItem commitAlterationsItem = new JMenuItem("Commit new alterations to database");
           commitAlterationsItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    // check session - only write if alterations present
                    if(!RockheadSession.hasRecords()) return;
                    // confirmation dialog
                    int theSelection = JOptionPane.showConfirmDialog(commitAlterationsItem, "Are you sure you wish to commit these records to the database at this time?", "Really Commit?", JOptionPane.YES_NO_OPTION);
                    // Any answer other than Yes, including closing the dialog, leaves the database
                    // untouched.
                    if(theSelection==JOptionPane.YES_OPTION){
                        // do the commit
                        // ensure table name currently set
                        if(RockheadAlterationRecordReader.getAlterationsTableName()==null){
                            // get name from user
                            String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Please enter the name of the alterations table."
                                    + "\nUsually BGS.SUP_THICKNESS_ALTN", "Alterations Table Name", JOptionPane.QUESTION_MESSAGE);
                            // Only Cancel (null) aborts the commit. Any other text, including an
                            // empty string, is accepted as the table name.
                            if(name==null){
                                // required value not set at this time
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.", "Table Name Not Set", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // The name is stored upper-cased, so "alt_table" becomes "ALT_TABLE".
                            RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
                        }
                        // anything to add?
                        for(RockheadBoreholeAlterationRecord record : RockheadSession.getAllRecords()){
                            // Only records flagged as modified are written. Each write has its own
                            // try/catch, so an exception from one record is swallowed and the loop
                            // moves on to the next. The dialog is raised once for each record
                            // whose write threw, not once for the whole commit.
                            if(record.isModified()){
                                System.out.println("Will write record to database for "+record.getKeyString());
                                int failCount = 0;
                                // add to db
                                try {
                                    // write operation
                                    RockheadAlterationRecordReader.writeAlterationToDatabase(record);
                                } catch(Exception e1) {
                                    failCount ++;
                                }
                                // error dialog
                                if(failCount>0) {
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "4) There was a problem writing "+failCount+" alterations to the database.\nCheck table name and permissions.", "Database problem", JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        }
                    }else return; // action cancelled
                }
            });

           /** Filter by attached alterations (no action attached) */
           JMenuItem rockheadAlterationsItem = new JMenuItem("Filter by attached alterations");
           rockheadAlterationsItem.addActionListener(new ActionListener(){
               @Override
               public void actionPerformed(final ActionEvent e){
                   
            }});
           /* rockhead filtering session report (no action attached) */
           JMenuItem rockheadFilterReport = new JMenuItem("Rockhead filtering session report");
           rockheadFilterReport.addActionListener(new ActionListener(){
               @Override
               public void actionPerformed(final ActionEvent e){
                   
           }});
           /** Exports rockhead elevation data for boreholes in the active dataset */
           JMenuItem rockheadExportItem = new JMenuItem("Export Rockhead Elevation Data");
           rockheadExportItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    final JFileChooser chooser = new JFileChooser();
                    FileNameExtensionFilter filter = new FileNameExtensionFilter(
                            "Data File (*.txt)", "txt");
                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle("Save Rockhead Data");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showSaveDialog(null);
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        // Same rule for exports: "out" is saved as "out.txt", while "out.TXT" is
                        // left unchanged.
                        if(!fileName.toLowerCase().endsWith(".txt")) fileName += ".txt";
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        RockheadFilters.exportRockhead(bds,fileName);
                    }else return;
                }
            });
           // filters only allowed in internal mode
           // create and add rockhead submenu
           JMenu rockheadMenu = new JMenu("Rockhead filtering");
           // The items are added in this order, which is the order they appear in the submenu.
           rockheadMenu.setEnabled(true);
           rockheadMenu.add(driftCoverageAttachItem);
           rockheadMenu.add(driftCoverageFilterItem);
           rockheadMenu.add(rockheadAlterationsAttachItem);
           rockheadMenu.add(rockheadAlterationsAttachFileItem);
           rockheadMenu.add(displayDuplicateBoreholesItem);
           rockheadMenu.add(displayDuplicateCountItem);
           rockheadMenu.add(oodItem);
           rockheadMenu.add(commitAlterationsItem);
           rockheadMenu.add(rockheadAlterationsItem);
           rockheadMenu.add(rockheadFilterReport);
           rockheadMenu.add(rockheadExportItem);
           // The rockhead submenu and all its items are built first and then attached under this
           // user check.
           if(SessionWorkspace.isInternalUser()){
        	   filtersMenu.add(rockheadMenu);
           }
           /* finally, add gtech filter list */
           if(LicenseManager.isProfessionalVersion()) filtersMenu.add(gtechFiltersMenu);
            JMenuItem geotechFilterItem = new JMenuItem("Geotech Measurement Type");
            geotechFilterItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                    BoreholeFilters.filterByGtechMeasurementType(bds);
                	SessionWorkspace.updateTree();
                }
            });
           gtechFiltersMenu.add(geotechFilterItem);
        /* debug/dev only */    
        if(!SessionWorkspace.isBuild()){
            /* Display strat codes present in dataset */
            JMenuItem summarizeStratItem = new JMenuItem("Display List Of Strat Codes");
            summarizeStratItem.setToolTipText("Displays a list of unique stratigraphic codes within this dataset");
            summarizeStratItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(final ActionEvent e){
                   // Values come from the boreholes currently in the dataset, so earlier filters
                   // reduce the list.
                   List<String> vals = BoreholeUtilities.getUniqueLithostratValues(bds.getBoreholes());
                   for(String val : vals){
                       System.out.println("> "+val);
                   }
                }
            });
            filtersMenu.add(summarizeStratItem);
        }
        }
        return filtersMenu;
    }

    /* Deploys a map window for a particular data object. */
    private void showMapWindow(Object uo, MapWindow mw){
        /* add the map window, then add that map window to the registry */
        addToMapWindow(uo, mw);
        SessionWorkspace.addMapWindow(mw);
    }

}
