package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.io.exporters.GVSExport;
import ogms.licensing.LicenseManager;
import ogms.utilities.FileUtilities;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.DeleteIntervalDialog;
import uk.ac.draviren.squirrel.api.porcupine.IntervalPropertiesDialog;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel holding the data tree and building a context menu for each kind of tree node; the observer
 * interfaces let it react to template, borehole log and clock changes.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher{
  
  /**
   * Loaded once for the class and shared by every menu that marks a professional-edition item.
   */
  private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));  
  
  
  /**
   * Parent component passed to the dialogs and file choosers opened from these menus.
   */
  private DataTreePanel dtp;
  
  /**
   * Reads the map shapes of a map shape layer and save them as a 
   * shapefile.
   * @param msl The map shape layer from which the shapes will be saved
   */
  private void exportMapShapesToShapefile(MapShapeLayer msl){
    JFileChooser chooser = new JFileChooser();   
    chooser.setDialogTitle("Save Map Shape Layer To Shapefile");    
    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory()) ;  
    int returnVal = chooser.showSaveDialog(dtp);    
      if(returnVal == JFileChooser.APPROVE_OPTION) {
        File f = chooser.getSelectedFile();  
        if(f != null) {   
          f = FileUtilities.checkFileExtension(f, "shp");
          // The chosen directory is remembered before anything is written, so the next chooser
          // opens there even if the export fails or has no shapes.
          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory()) ;       
          String fName = f.toString();
          try{            
            List<MapShape> shapes = new ArrayList<MapShape>();
            // Plain map shapes are written as they are; primitive shapes are converted to map
            // shapes below so that a single writer call covers both.
            if(msl.hasMapShapes()) shapes.addAll(msl.getShapes());
            if(msl.hasPrimitiveShapes()){
              for(PrimitiveShape ps : msl.getPrimitiveShapes()){               
                MapShape newMS;
                if(ps.isEllipse()) newMS = ps.convertEllipseToShape(5);
                else             newMS = ps.convertRectangleToShape();
                shapes.add(newMS);
              }             
            }      
            // An empty layer writes no file and tells the user instead.
            if(shapes.size()==0){
              JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"No shapes available to export","File Not Created",JOptionPane.INFORMATION_MESSAGE );
              return;
            }
            // Union of attribute names over all shapes; the set keeps each name once, so every
            // name gets exactly one column.
            Set<String> attNames = new HashSet<String>();
            for(MapShape shape : shapes){            
              for(String attName : shape.getAuxiliaryAttributes().getAvailableAttributeNames()){
                attNames.add(attName);
              }
            }
            // This column holds each shape's name and is passed to the writer as the id field.
            String idFieldName = "Shape Name";
            HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
            attributes.put(idFieldName, new ArrayList<String>());
            // Every column list gets one entry per shape, in shape order, so row n of each column
            // belongs to shape n.
            for(MapShape shape : shapes){              
              String idVal = shape.getName();
              attributes.get(idFieldName).add(idVal);
              for(String attName : attNames){
                String trunAttName = attName;
                // Shapefile attribute tables take field names of at most 10 characters, so longer
                // names are cut, e.g. "Description" (11 characters) becomes "Descriptio".
                if(attName.length() > 10) trunAttName = attName.substring(0,10);
                if(!attributes.containsKey(trunAttName)) attributes.put(trunAttName, new ArrayList<String>());
                attributes.get(trunAttName).add(shape.getAuxiliaryAttributes().getAttributeValue(attName));
              }
            }
            ShapefileWriter.writeLines(new File(fName), shapes, attributes,idFieldName,null);
          }catch(Exception ex){
            // Failures are only printed to the console; the user sees no message.
            ex.printStackTrace();
          }
        }
      }    
  }
  
  
  /**
   * Context menu for a test group of a sample.
   * 
   * @param source
   * @param x the x position
   * @param y the y position
   * @param group the test group
   */
  private void showSampleGroupMenu(Component source, int x, int y, final TestReading group){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem addTestResultItem = new JMenuItem("Add Test Result");
    addTestResultItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Adds a new, empty result to the group.
        TestResult tr = new TestResult();        
        group.addTestResult(tr);
      }
    });
    menu.add(addTestResultItem);       
    menu.show(source, x, y);
  }
  
   /**
   * Context menu for a sample marker.
   * 
   * @param source
   * @param x the x position
   * @param y the y position
   * @param marker the sample marker
   */
  private void showSampleMenu(Component source, int x, int y, final BoreholeMarker marker){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem createTestGroupItem = new JMenuItem("Create Test Group");
    createTestGroupItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
            "Class", "Test class name",
            JOptionPane.QUESTION_MESSAGE);
        // A cancelled dialog returns null and a blank name is rejected; in both cases no group is
        // created.
        if(s != null && s.trim().length() > 0){
          TestReadings tr = marker.getTestReadings();
          System.out.println("Got the test readings object out is it null? " + (tr==null));
          // Only Sample readings can take a new lab test; any other readings object, or null, is
          // left unchanged without a message.
          if(tr instanceof Sample){
            Sample samp = (Sample)tr;
            TestReading testGroup = new TestReading();
            testGroup.setTestName(s);
            samp.addLabTest(testGroup);
          }       
        }      
      }
    });
    menu.add(createTestGroupItem);       
    menu.show(source, x, y);
  }
  
  
  /**
   * Empty handlers are required by MouseListener.
   */
  public void mouseEntered(MouseEvent e){    
    
  }
  public void mouseExited(MouseEvent e){    
    
  }
  public void mousePressed(MouseEvent e){   
 
  }
  public void mouseReleased(MouseEvent e){ 
   
  }
  
  /**
   * Context menu for the root of the tree; adds the selection menu when
   * objects are selected.
   * @param invoker
   * @param x
   * @param y
   * @param uo
   */
  private void showRootMenu( Component invoker, int x, int y, final Object uo){
    System.out.println("showRootMenu()");
    JPopupMenu menu = new JPopupMenu();    
    JMenuItem refreshItem = new JMenuItem("Refresh Tree");
    refreshItem.setToolTipText("Force Reload Of All Available Objects Into The Tree");
    refreshItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Objects are reloaded before the repaint so that the refreshed tree shows the reloaded
        // set.
        loadObjects();
        refresh();
      }
    });
    menu.add(refreshItem);       

	 // The null check comes first so that an absent selection never has size() called on it; the
	 // selection submenu only appears when something is selected.
	 if(SessionWorkspace.getSelectedObjects() != null && SessionWorkspace.getSelectedObjects().size() > 0){
	 	menu.add(buildSelectionMenu(uo));
	 }
   
    menu.show(invoker, x, y);
	 	
  }  
  
  /**
   * Context menu for a borehole interval.
   * 
   * @param invoker
   * @param x the x position
   * @param y the y position
   * @param interval
   */
  private void showBoreholeIntervalMenu(Component invoker, int x, int y, final BoreholeInterval interval){   
    JPopupMenu menu = new JPopupMenu();
    JMenu toolsMenu = new JMenu("Tools");
    toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
    
    // attribute setting stuff
    if(!SessionWorkspace.isBuild()){      
      JMenuItem addAttrItem = new JMenuItem("Set Attribute");
      addAttrItem.setToolTipText("Manually enter a new attribute for this object");
      addAttrItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          new AttributeDialog(interval);
          SessionWorkspace.refreshTreePane();
        }
      });
      toolsMenu.add(addAttrItem);
    }
    
    
        
    JMenuItem editIntervalItem = new JMenuItem("Edit Interval");
    editIntervalItem.setToolTipText("Edit the currently selected interval");
    editIntervalItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The char picks the dialog mode: ' ' here for editing, and 'A', 'B' and 'W' in the insert
        // items below.
        IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval, dtp,null,' ');
        intervalPropertiesDialog.setVisible(true);
        interval.getParentLog().setCurrentChange(2); 
        if(interval.getParentLog().getCurrentChange()==2) rebuildLogTree(interval.getParentLog());
        refresh();
      }
    });
    toolsMenu.add(editIntervalItem);

    JMenuItem insertNewIntervalAboveItem = new JMenuItem("Insert Interval Above");
    insertNewIntervalAboveItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("insertAbove.gif")));
    insertNewIntervalAboveItem.setToolTipText("Insert an interval above the currently selected interval");
    insertNewIntervalAboveItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // you cannot add an interval above a zero interval
        if(interval.getTop()==0){
          JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"You cannot insert a new interval above this interval. \n" +
              "If you would like to do this, please edit this interval first \n" +
              "changing the top value for this interval to a value greater than 0",
              "Insert interval problem", JOptionPane.ERROR_MESSAGE);
        } else {

          IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval,dtp,null,'A');
          intervalPropertiesDialog.setVisible(true);        
          // Results are read as soon as setVisible returns, so this depends on the dialog blocking
          // until it is closed; on a failed update the tree is left as it was.
          if(intervalPropertiesDialog.isUpdateSuccess()){
            if(intervalPropertiesDialog.getNewIntervals()!=null){
              // New intervals join the tree under the same log and parent record as the interval
              // that was clicked.
              for(BoreholeInterval bi : intervalPropertiesDialog.getNewIntervals()){
                addToTree(bi, interval.getParentLog(), interval.getParentLog().getParentRecord());
              }
            }
            refresh();
          }
        }
      }
    });
    toolsMenu.add(insertNewIntervalAboveItem);
    
    JMenuItem insertNewIntervalBelowItem = new JMenuItem("Insert Interval Below");
    insertNewIntervalBelowItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("insertBelow.gif")));
    insertNewIntervalBelowItem.setToolTipText("Insert an interval below the currently selected interval");
    insertNewIntervalBelowItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval,dtp,null, 'B');
        intervalPropertiesDialog.setVisible(true);        
        if(intervalPropertiesDialog.isUpdateSuccess()){
          // A successful update with no new intervals still refreshes the tree.
          if(intervalPropertiesDialog.getNewIntervals()!=null){
            for(BoreholeInterval bi : intervalPropertiesDialog.getNewIntervals()){
              addToTree(bi, interval.getParentLog(), interval.getParentLog().getParentRecord());
            }
          }
          refresh();
        }
      }
    });
    toolsMenu.add(insertNewIntervalBelowItem);
    
    JMenuItem insertNewIntervalWithinItem = new JMenuItem("Insert Interval Within");
    insertNewIntervalWithinItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("insertWithin.gif")));
    insertNewIntervalWithinItem.setToolTipText("Insert an interval within the currently selected interval");
    insertNewIntervalWithinItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        IntervalPropertiesDialog intervalPropertiesDialog = new IntervalPropertiesDialog(interval,dtp,null, 'W');
        intervalPropertiesDialog.setVisible(true);        
        if(intervalPropertiesDialog.isUpdateSuccess()){
          if(intervalPropertiesDialog.getNewIntervals()!=null){
            for(BoreholeInterval bi : intervalPropertiesDialog.getNewIntervals()){
              addToTree(bi, interval.getParentLog(), interval.getParentLog().getParentRecord());
            }
          }
          refresh();
        }
      }
    });
    toolsMenu.add(insertNewIntervalWithinItem);
    
    JMenuItem deleteIntervalItem = new JMenuItem("Delete Interval");
    deleteIntervalItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
    deleteIntervalItem.setToolTipText("Delete the current interval");
    deleteIntervalItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Deletion is only supported for interval-based logs; for any other log the item does
        // nothing.
        if(!(interval.getParentLog() instanceof IntervalBasedBoreholeLog)) return;
        // The last remaining interval of a log cannot be deleted.
        if(interval.getParentLog().getMarkers().size()==1){
          JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"You cannot delete this interval, as " +
              "it is the only interval in the log","Delete problem",JOptionPane.ERROR_MESSAGE);
          return;
        }
        IntervalBasedBoreholeLog log = (IntervalBasedBoreholeLog)interval.getParentLog();        
        DeleteIntervalDialog deleteIntervalDialog = new DeleteIntervalDialog(log,interval,dtp);
        deleteIntervalDialog.setVisible(true);
        BoreholeInterval newInterval = deleteIntervalDialog.getNewInterval();
        deleteIntervalDialog.setVisible(false);
        // The dialog may produce a replacement interval; it is added to the tree before the old
        // interval is removed.
        if(newInterval!=null){
          addToTree(newInterval,interval.getParentLog(),interval.getParentLog().getParentRecord());
          refresh();
        }
        boolean success = deleteIntervalDialog.isSuccess();
        // The old interval leaves the tree only when the dialog reports success, so a cancelled
        // delete keeps it.
        if(success){
          removeFromTree(interval);          
          refresh();          
        }
      }
    });
    toolsMenu.add(deleteIntervalItem);
    
    menu.add(toolsMenu);    
    menu.show(invoker, x, y);
    
  }
  
  
  private void showContourMapMenu(Component invoker, int x, int y, final ContourMap contours){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem exportShapefileItem = new JMenuItem("Export Contours To ESRI Shapefile");
    exportShapefileItem.setToolTipText("Creates LINESTRING Shapefile");
    exportShapefileItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Shapefile (*.shp)","shp");
        // The filter only affects which files are listed; the extension is enforced below.
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Save Contour Dataset to ESRI Shapefile");        
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(null);
        if(returnVal==JFileChooser.APPROVE_OPTION){
          String fileName = chooser.getSelectedFile().getPath();          
          // The check ignores case, e.g. "contours" becomes "contours.shp" while "CONTOURS.SHP" is
          // kept as it is.
          if(!fileName.toLowerCase().endsWith(".shp")){
            fileName += ".shp";
          }          
          SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
          try{
            List<MapPlaneLine> lines = new ArrayList<MapPlaneLine>();
            lines.addAll(contours.getContours());
            // Contours are written as line geometry with no attribute columns.
            ShapefileWriter.writeLines(new File(fileName),lines,null,null);
          }catch(Exception e1){
            e1.printStackTrace();
          }
        }
      }
    });
    menu.add(exportShapefileItem);
    menu.show(invoker, x, y);
  }
  
  
  private void showDictionaryMenu(Component invoker, int x, int y, final Dictionary dic){
       
    JPopupMenu menu = new JPopupMenu();
    JMenuItem codingSchemeItem = new JMenuItem("Set as Coding Scheme");
    codingSchemeItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Sets the coding scheme, then updates the library panel so that it shows codes from the
        // new dictionary.
        RockCodeLibrary.setDictionary(dic);
        SessionWorkspace.getLibraryPanel().updateCodingScheme();
      }
    });
    menu.add(codingSchemeItem);
    
    
    // synchronize the dictionary with its source
    JMenuItem synchDicItem = new JMenuItem("Synchronize Dictionary With Source");
    synchDicItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){        
        SessionWorkspace.synchronizeDictionaryWithSource(dic);       
      }
    });
    // The item is always built but only shown to internal users outside build mode.
    if(SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) menu.add(synchDicItem);
    menu.show(invoker, x, y);
  }
  
  
  private void showAnnotationsMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();
    
    JMenuItem create = new JMenuItem("New Layer",proIcon);
    create.setToolTipText("Create a new layer for annotations");
    create.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
    create.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The item is shown in every edition, marked with the pro icon; the edition is checked
        // only when it is clicked, so other editions get a prompt instead.
        if(!SessionWorkspace.isProfessionalEdition()){
          SessionWorkspace.promptProfessionalOnly("CREATE ANNOTATION LAYER");
          return;
        }
        createAnnotationsLayer(null);
      }
    });
    menu.add(create);
    menu.show(invoker, x, y);
  }
  
  
  private void showAnnotationMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem deleteItem = new JMenuItem("Delete From Session");
    deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
    deleteItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){        
        removeAnnotationLayer((AnnotationCollection)uo);
      }
    });
    menu.add(deleteItem);
    // Renaming is only offered when the node is an annotation collection.
    if(uo instanceof AnnotationCollection){
      menu.add(getRenameItem(uo));
    }
    
    menu.show(invoker, x, y);
  }
  
  private void showStratMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();
    JMenuItem proposeStratItem = new JMenuItem("Propose Geological Sequence");
    proposeStratItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("propose_strat.gif")));
    proposeStratItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        SessionWorkspace.getMainWindow().buildStratColumn();
      }
    });
    menu.add(proposeStratItem);
    
    JMenuItem exportGVSItem = new JMenuItem("Export Geological Sequence To GSI3D GVS Format");
    exportGVSItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("gsi3dlogo.gif")));
    exportGVSItem.setToolTipText("Create a file in gvs format for the project");
    exportGVSItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        GVSExport.exportToGVS(dtp);
      }
    });
    menu.add(exportGVSItem);
    
    menu.show(invoker, x, y);
  }


  private void showGridsMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();

    JMenuItem fItem = new JMenuItem("Create New Grid");
    fItem.setToolTipText("Create a new grid");    
    fItem.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e){

        GridBuilderDialog d = new GridBuilderDialog(null);
        GridDataObject gdo = d.getGrid();
        // A null grid means nothing was built, and nothing is added to the session.
        if(gdo!=null){          
          // New grids take the workspace path as their file path.
          gdo.setFilePath(SessionWorkspace.getWorkspacePath());
          SessionWorkspace.addGridDataObject(gdo);
        }
      }
    });
    // Grid creation is listed only in the professional version.
    if(LicenseManager.isProfessionalVersion()) menu.add(fItem);
    menu.show(invoker, x, y);
  }
  
  
  private void showWMSMenu(Component invoker, int x, int y, final Object uo){
    JPopupMenu menu = new JPopupMenu();

    JMenuItem fItem = new JMenuItem("Add WMS");
    fItem.setToolTipText("Add a WMS service");    
    fItem.addActionListener(new ActionListener(){

      public void actionPerformed(ActionEvent e){

      
        String url = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
            "WMS URL", "Enter URL",
            JOptionPane.QUESTION_MESSAGE);
        // A cancelled or blank URL is ignored; the tree is updated only after a service has been
        // loaded.
        if(url!=null && url.trim().length() > 0){
          SessionWorkspace.getWmsManager().loadWMS(url);
          SessionWorkspace.updateTree();
        }
      }
    });
    // Adding a WMS service is offered to internal users only.
    if(SessionWorkspace.isInternalUser()) menu.add(fItem);
    menu.show(invoker, x, y);
  }
  
  

 
}
