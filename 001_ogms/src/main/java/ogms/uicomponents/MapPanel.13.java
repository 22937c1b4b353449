package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.io.DatabaseHandler;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.EnclosedSpatialExtent;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/** <p>basic rendering panel in which context maps are painted.</p>
*/
public class MapPanel extends JPanel
  implements Scrollable, MouseMotionListener, MouseListener,
  KeyListener, ClockWatcher, PixelTransformer
{

  /**
   * Loaded once and shared by every popup menu this panel builds.
   */
  private static ImageIcon cocoChanel = new ImageIcon(ResourceLoader.getInstance().getImage("style.gif"));

  /**
   * Exception class for polygon enclosure test
   */
  public class PolygonNotEnclosedException extends Exception {
    String error;
    EnclosedSpatialExtent polygonInError;

    public PolygonNotEnclosedException(String errorMessage){
        error = errorMessage;
    }

    public PolygonNotEnclosedException(String errorMessage, EnclosedSpatialExtent extentInError){
      error = errorMessage;
      polygonInError = extentInError;
    }

    /**
     * returns the error message.
     */
    public String getMessage(){
        return error;
    }

    /**
     * Reads the extent passed to the two-argument constructor and needs at least one vertex.
     * Showing the first and last vertex lets the user see whether the ring closes.
     */
    public String toString(){
      List<Point2D> points = polygonInError.getVerticesAs2DList();
      return getMessage()
          + "\nPolygon errors: "
          + "\nFirst vertex: " + points.get(0)
          + "\nLast vertex: " + points.get(points.size()-1);
    }
  }

  private MapWindow controllingWindow = null;
  private MapPanel self;

    private Shape activeShape;

  /**
   * method provides a popup menu to an annotation, allowing deletion, editing,
   * reordering and site investigation tagging, depending on the annotation type.
   * @param an the selected annotation
   * @param ac the Active collection that this annotation resides in.
   * @param e mouse event giving the screen coordinates for the pop-up menu
   */
  private void showAnnotationPopupMenu(final Annotation an,
      final AnnotationCollection ac, final MouseEvent e)
  {
    JPopupMenu pm = new JPopupMenu();

    JMenuItem deleteItem = new JMenuItem("Delete Annotation");
    deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
    deleteItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            int answer = JOptionPane.showConfirmDialog(null,
            "Are you sure you want to delete this Annotation", "Delete Annotation", JOptionPane.YES_NO_OPTION);
          if (answer == JOptionPane.YES_OPTION) {
            ac.removeAnnotation(an);
            refreshGraphics();
          }
        }
      });

    pm.add(deleteItem);

    JMenuItem editItem = new JMenuItem("Edit Text");
    editItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new LabelEditingDialog(an, MapPanel.this.self);
      }
    });

    JMenuItem editShapeItem = new JMenuItem("Style and Edit Shape", cocoChanel);
    editShapeItem.setToolTipText("Change the appearance, label text and position of the shape");
    editShapeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // The cast holds because this item is added only when the annotation is a Shape.
          ShapeSettingsDialog.newInstance((Shape)an, MapPanel.this);
      }
    });

    JMenuItem duplicateShapeItem = new JMenuItem("Duplicate");
    duplicateShapeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        Shape copy = (Shape) an.deepCopy();
        PointXY anchor = copy.getAnchorPoint();
        // The offset is applied in screen space and mapped back, so the copy lands 10 pixels from
        // the original on each axis at any zoom level.
        anchor = toScreen(anchor);
        anchor.setX(anchor.getX() + 10);
        anchor.setY(anchor.getY() + 10);
        anchor = toReal(anchor);
        copy.setAnchorPoint(anchor.getX(), anchor.getY());
        ac.add(copy);
        // The copy becomes active both here and in the collection, so the next edit acts on the
        // duplicate, not the original.
        activeShape = copy;
        ac.setActive(copy);
        refreshGraphics();
      }
    });

    if((an instanceof Label)||(an instanceof Callout)){
      pm.add(editItem);
    }
    if(an instanceof uk.ac.draviren.squirrel.api.annotations.Shape){
      pm.add(editShapeItem);
      pm.add(duplicateShapeItem);
    }
    JMenuItem arrowSettingsItem = new JMenuItem ("Edit Arrow Text/Settings");
    arrowSettingsItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Added to the menu only for an Arrow, so the cast holds.
        new ArrowSettingsDialog((Arrow)an, controllingWindow.getGraphicsPanel());
      }
    });

    if (an instanceof Arrow){
      pm.add(arrowSettingsItem);
    }

    JMenuItem rotationItem = new JMenuItem ("Rotate Picture");
    rotationItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Starts out of range so the prompt loop runs at least once; only a whole number from 0 to
        // 359 ends it.
        int rotation = 360;

        while ((rotation < 0)||(rotation > 359)){
          String rotationStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                  "Rotation", "Enter value (in degrees) between 0 & 359", JOptionPane.QUESTION_MESSAGE);
          try {
          	rotation = Integer.parseInt(rotationStr);
          }catch(NumberFormatException ex){
          	// Cancel returns null, and Integer.parseInt(null) throws NumberFormatException, so
          	// cancelling lands here and becomes 0, which clears any rotation.
          	if (rotationStr == null)
          	{
          		rotation = 0;
          	}
          	else
          	{	
          		System.out.println("Invalid rotation value entered.  Must be between 0 & 359");
          		rotation = 360;
          	}	
          }
        }
        if (rotation >= 0){
          System.out.println("setting rotation to:" + rotation);
          // Zero is stored by removing the ROTATION attribute rather than writing "0".
          if (rotation == 0){
          	an.getAuxiliaryAttributes().removeAuxiliaryAttribute("ROTATION");
          }else{
          	((Picture)an).setAttrValue("ROTATION", "" + rotation);
          }
          refreshGraphics();
        }
      }
    });

    if (an instanceof Picture){
      pm.add(rotationItem);
    }

    JMenu moveMenu = new JMenu("Move Annotation");
    JMenuItem backItem = new JMenuItem("Backwards");

    backItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          // true makes -1 a relative step; the false calls below take an absolute index, 0 for the
          // back and the count minus one for the front.
          ac.moveAnnotation(an, -1, true); refreshGraphics();
        }
      });

    moveMenu.add(backItem);
    pm.add(moveMenu);

    JMenuItem forwardItem = new JMenuItem("Forwards");
    forwardItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          ac.moveAnnotation(an, 1, true); refreshGraphics(); }
        });

    moveMenu.add(forwardItem);

    JMenuItem toBackItem = new JMenuItem("To Back");
    toBackItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          ac.moveAnnotation(an, 0, false); refreshGraphics(); }
        });

    moveMenu.add(toBackItem);

    JMenuItem toFrontItem = new JMenuItem("To Front");
    toFrontItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          ac.moveAnnotation(an, ac.getNumAnnotations() - 1, false);
          refreshGraphics();
        }
      });

    moveMenu.add(toFrontItem);

    // A Swing component has only one parent, so adding the submenu again moves it here rather than
    // showing it twice; it ends up after the type-specific items and before the site investigation
    // menu.
    pm.add(moveMenu);

    // At most one site investigation menu is added. Labels and callouts get none.
    if (an instanceof Picture){
      pm.add(buildAnnotationSIMenu((Picture)an));
    }else if (an instanceof Arrow){
      pm.add(buildAnnotationSIMenu((Arrow)an));
    }else if (an instanceof uk.ac.draviren.squirrel.api.annotations.Shape){
      pm.add(buildAnnotationSIMenu((uk.ac.draviren.squirrel.api.annotations.Shape) an));
    }

    pm.show(this, e.getX(), e.getY());
  }

  private JMenu buildAnnotationSIMenu(final Annotation annotation){
    JMenu menu = new JMenu("Site Investigation");
    menu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("site.gif")));

    // Un-tagging is offered only when a CSM_HANDLE is already present. The four tag items are
    // always offered.
    if (annotation.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("CSM_HANDLE")){
      JMenuItem untagItem = new JMenuItem("Un-tag as CSM object");
      untagItem.setToolTipText("Un-tag this annotation from the CSM");
      untagItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          annotation.getAuxiliaryAttributes().removeAuxiliaryAttribute("CSM_HANDLE");
        }
      });
      menu.add(untagItem);
    }
        
    JMenuItem sourceItem = new JMenuItem("Source");
    sourceItem.setToolTipText("Tag this annotation as a CSM source");
    sourceItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Source", false);
      }
    });
    menu.add(sourceItem);

    JMenuItem pathwayItem = new JMenuItem("Pathway");
    pathwayItem.setToolTipText("Tag this annotation as a CSM pathway");
    pathwayItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Pathway", false);
      }
    });
    menu.add(pathwayItem);

    JMenuItem receptorItem = new JMenuItem("Receptor");
    receptorItem.setToolTipText("Tag this annotation as a CSM receptor");
    receptorItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Receptor", false);
      }
    });
    menu.add(receptorItem);

    JMenuItem contaminantItem = new JMenuItem("Contaminant");
    contaminantItem.setToolTipText("Tag this annotation as a CSM contaminant");
    contaminantItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        linkAnnotationToModelComponent(annotation, "Contaminant", false);
      }
    });
    menu.add(contaminantItem);

    return menu;
  }

  /**
   * Pops up an {@link AttributeDialog} for the given shape, using the parent layer
   * of the active drawable layer, or the CSM layer otherwise.
   * @param shape the shape whose attributes are to be edited
   */
  private void attributeShape(MapShape shape){
    MapShapeLayer msl = null;
      
    // When the active layer is drawable, attributes come from its parent layer; otherwise the CSM
    // layer is used.
    if (controllingWindow.getActiveLayer().getLayer() instanceof DrawableMapShapeLayer) {
      msl = ((DrawableMapShapeLayer)controllingWindow.getActiveLayer().getLayer()).getParentLayer();
    }else{
      msl = ShapeLayerManager.getCSMLayer();
    }

      new AttributeDialog(shape, msl);
  }

  /**
   * Builds an "Arrow Options" menu and returns it
   */
  private JMenu buildArrowMenu(final MapShape shape){
    JMenu arrowMenu = new JMenu ("Arrow Options");

    JMenuItem reverseItem = new JMenuItem();
    reverseItem.setText("Reverse Direction");
    reverseItem.setToolTipText("Reverse the direction of the arrow");
    reverseItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // The end points are copied into new Coord objects before clearCoordinates, so their
        // values survive the clear. Only these two points are added back, in swapped order.
        Coord lastCoord = new Coord(shape.getFirstCoordinate().getX(), shape.getFirstCoordinate().getY());
        Coord firstCoord = new Coord(shape.getLastCoordinate().getX(), shape.getLastCoordinate().getY());
        shape.clearCoordinates();
        shape.addCoord(firstCoord);
        shape.addCoord(lastCoord);
        refreshGraphics();
      }
    });
    arrowMenu.add(reverseItem);

    JMenuItem weightItem = new JMenuItem();
    weightItem.setText("Change Weight");
    weightItem.setToolTipText("Change the weight of the arrow");
    weightItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String[] buttons = {"1", "2", "3"};
        int action = JOptionPane.showOptionDialog(controllingWindow,
          "Please choose the line weight?",
          "Line Weight Selector",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          buttons,
          buttons[Integer.parseInt(shape.getWeight()) - 1]);
        // Closing the dialog returns CLOSED_OPTION (-1); the weight is kept but the panel still
        // repaints.
        if (action != JOptionPane.CLOSED_OPTION) {
          shape.setWeight(buttons[action]);
        }
        refreshGraphics();
      }
    });
    arrowMenu.add(weightItem);

    return arrowMenu;
  }

  /**
   * Asks which objects to cut with the given shape (shapes, cross-sections or both),
   * and, for a polygon, whether lines outside it are discarded.
   * @param cs the shape used to cut lines and cross-sections
   */
  private void cutObjectsUsingShape(MapShape cs){
    int action = 0;
    String[] buttons = {"Cut Shapes", "Cut Cross-Sections", "Cut Both"};
    // Closing the dialog returns -1, so neither cut runs, but the polygon question and the
    // refreshes still happen.
    action = JOptionPane.showOptionDialog(this,
          "Which objects would you like to cut?",
          "Cut Objects",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          buttons,
          buttons[2]);
    boolean discard = false;
    if (cs.isPolygon()){
  	
      int answer = JOptionPane.showConfirmDialog(this,
          "Shape path is a polygon.\nWould you like to discard any lines that sit outside this path?", "Discard Lines Outside Path?", JOptionPane.YES_NO_OPTION);
    	
    	if (answer == JOptionPane.YES_OPTION) discard = true;
    	
    }

    // 0 and 2 cut shapes, 1 and 2 cut cross-sections. With "Cut Both", shapes are cut first.
    if ((action == 0)||(action == 2)){
        cutShapes(cs, discard);
    }
    if ((action == 1)||(action ==2)){
        cutCrossSections(cs, discard);
    }

    SessionWorkspace.refreshTreePane();
    refreshGraphics();
  }

  /**
   * takes the selected MapShape and loads the boreholes within its polygon extent
   * from the chosen database source(s) on a background thread.
   * @param cs the selected {@link MapShape}
   * @throws PolygonNotEnclosedException if the shape is not a polygon or not enclosed
   */
  private void retrieveBoreholesByPolygonExtent(MapShape cs) throws PolygonNotEnclosedException{
    // The polygon is built before the checks so that either exception can carry the offending
    // vertices.
    MapShapePolygon msp = new MapShapePolygon();
    List<Coord> msCoords = (List<Coord>) cs.getVertices();
    msp.setVertices(msCoords);
    
    if (!cs.isPolygon()) throw new PolygonNotEnclosedException("Shape not a polygon", msp);
    if (!msp.isEnclosed()) throw new PolygonNotEnclosedException("Shape not enclosed", msp);
    
    // A TreeMap keeps the datasets in name order, so "SOBI" is added before "SSD". The loader
    // thread fills it completely before it queues the reader, and never touches it afterwards.
    final Map<String, List<Borehole>> dbBoreholesSetMap = new TreeMap<String, List<Borehole>>();
  
    String[] buttons = {"SOBI", "SSD", "Both"};
    final int action = JOptionPane.showOptionDialog(this,
            "Which borehole data source do you want?",
            "Borehole Set Retrieval",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            buttons,
            buttons[0]);

    if (action != JOptionPane.CLOSED_OPTION)
    {
      // The database queries run off the Event Dispatch Thread so the UI stays responsive. The
      // results are handed back through invokeLater because Swing components must only be touched
      // on that thread.
      Thread loaderThread = new Thread()
      {
        public void run(){

          // CLOSED_OPTION is excluded above, so action is 0, 1 or 2 here.
          if(action == 0){
            dbBoreholesSetMap.put(buttons[0], DatabaseHandler.getSOBI(msp));
          }else if (action == 1){
            dbBoreholesSetMap.put(buttons[1], DatabaseHandler.getSSD(msp));
          }else if (action == 2){
            for (int i = 0; i < 2; i++){
              dbBoreholesSetMap.put(buttons[i], (
                i == 0 ? DatabaseHandler.getSOBI(msp) :
                i == 1 ? DatabaseHandler.getSSD(msp) :
                null
              ));
            }
          }
          SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              boolean dataFound = false;

              for (String boreholeCollectionName : dbBoreholesSetMap.keySet()){
                // An empty result creates no dataset. If every source is empty, the user gets the
                // "No Data Found" warning.
                if (!dbBoreholesSetMap.get(boreholeCollectionName).isEmpty()){
                  BoreholeDataset bds = new BoreholeDataset();
                  bds.setName("Database Download " + boreholeCollectionName);
                  bds.addAll(dbBoreholesSetMap.get(boreholeCollectionName));
                  SessionWorkspace.addBoreholeDataset(bds);
                  dataFound = true;
                }
              }

              if (dataFound){
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                "The borehole positions were loaded into the data tree.",
                "Boreholes Loaded",
                JOptionPane.INFORMATION_MESSAGE);
              }else{
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                            "No borehole data was found for the chosen area.",
                                            "No Data Found",
                                          JOptionPane.WARNING_MESSAGE);
              }
            }
          });
        }
      };
  
      loaderThread.start();
    }
  }

  /**
   * cuts the session's cross-sections with the given shape, optionally discarding
   * those outside it, and replaces the session's cross-sections with the result.
   * @param ms the {@link MapShape} to use for the cuts
   * @param discard whether lines outside the shape are discarded
   */
  private void cutCrossSections(MapShape ms, boolean discard){
    List<CrossSection> newLines = CrossSectionUtils.doCutLines(ms, SessionWorkspace.getCrossSections());
    
    if (discard){
      // Discarded lines are removed from the window and from the result list, so only kept lines
      // are re-added below.
      List<CrossSection> discardPile = CrossSectionUtils.discardLines(ms, newLines);
      for (CrossSection c : discardPile){
          controllingWindow.removeCrossSection(c);
      }
      newLines.removeAll(discardPile);
    }
    System.out.println("After splitting and discarding we have " + newLines.size());
    // The session's cross-sections are replaced as a whole by the cut set, not merged with it.
    SessionWorkspace.removeAllCrossSections();
    for (CrossSection cs : newLines) {
        controllingWindow.addCrossSection(cs);
    }

    SessionWorkspace.addGeologicalObjects((ArrayList) newLines);
  }
  /**
   * converts a shape into a polygon and replaces the shape with it.
   * @param ms the shape to be converted to a polygon
   */
  private void convertShapeToPolygon(MapShape ms){
    // The polygon is made before the shape is removed, since it is derived from the shape.
    MapShapePolygon thePolygon = ms.makePolygon();
    System.out.println("removing map shape from list...");
    removeShapeFromList(ms);
    addMapShape(thePolygon);
    SessionWorkspace.removeFromTree(ms);
  }
  private void removeLastNode(MapShape shape){
    shape.getVertices().remove(shape.getLastCoordinate());
  }
}
