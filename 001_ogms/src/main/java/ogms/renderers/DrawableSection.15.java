package ogms.renderers;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.FaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.ModelSlice;
import uk.ac.draviren.squirrel.api.model.ModelUtilities;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class DrawableSection implements ClockWatcher {

  /**
   * Cleared whenever the active line is deactivated.
   */
  private boolean suspendPolygonBuilder = false;
  
  private CrossSection cs = null;    //  Holds the actual CrossSection model object that we need to draw.
  private LineInSection activeLine = null;    //  Holds the "active" line object that the user is currently drawing.  Null if nothing is selected.
  private WZVertex activeNode = null;    //  Holds the "active" node object that the user is currently drawing.  Null if nothing is selected.
  private SectionWindow sectionWindow = null;
  
  //  This drawable polygon set for the section.
  private SectionPolygonGenerator polygonGenerator = null;
  
  //  Setting that determines a tolerance in pixels for 
  //  certain operations.
  private int pixelTolerance = 4;
  
  //  The spatial coverages that intersect a line in a section.
  private HashMap<List<Line2D.Double>, SpatialCoverage> detectedSpatialCoverageLineIntersects;
 
  //  Cropline snapping?
  private boolean snappedToCropline = false;
  
  private Map<Borehole, DrawableBorehole> drawableBoreholes;
  
  private List<DrawablePrimitiveShape> drawablePrimitiveShapes;
  
  private PrimitiveShape activePrimitiveShape = null;
  

  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public boolean checkForCroplineSnaps(double wPos, Cropline cropline) {
    // With no correlation lines in the section, the result is false.
    if (cs.getCorrelationLines() != null) {
      /*  Look through each correlation line in the section.  If the RockCode matches that of the Cropline 
          we're checking against, see if any vertices match the same W values. 
      */
      for (CorrelationLine eachCL: cs.getCorrelationLines()) {
        if (eachCL.getRockCode().equalsIgnoreCase(cropline.getRockCode())) {
          for (WZVertex eachWZ:eachCL.getVertices()) {
            // W values must be exactly equal; no tolerance is applied here.
            if (eachWZ.getW() == wPos) {
              // A vertex counts if it is snapped to outcrop, or if it is snapped to a correlation
              // line or fault that is itself snapped to a cropline. The cast matches the snap type
              // tested just before it.
              if ((eachWZ.isSnappedToOutcrop()) ||
                  (eachWZ.isSnappedToCorrelationLine() && ((CorrelationLineSnapObject)eachWZ.getSnappedObject()).isSnappedToCropline()) ||
                  (eachWZ.isSnappedToFault() && ((FaultSnapObject)eachWZ.getSnappedObject()).isSnappedToCropline())) {
                return true;
              }
            }
          }
        }
      }      
    }
    return false;
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public boolean isSnappedToCropLine() { return snappedToCropline; }
  
  /**
   * Returns the W of an end vertex that the active correlation-line node should join to, or
   * Double.MAX_VALUE as a "no join" sentinel that callers must test for. Only the first
   * correlation line with a qualifying end is used, not the closest one across all lines.
   */
  private double wPosForRelatedJoin() {
      /*  If there is an active line and node, and it's a CorrelationLine AND 
            not currently snapped, we should see if we're still close enough to join
            with another CL in the section.*/
      double wPos_DEFAULT = Double.MAX_VALUE;
      if ((activeLine != null) && (activeNode != null) && (activeLine instanceof CorrelationLine) && !activeNode.isSnapped()) {      
      
        // The search radius is 24 pixels (pixelTolerance 4 plus 20), converted to WZ units. Only
        // element [0], the W tolerance, is compared below.
        double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance + 20);
        for (CorrelationLine eachCL:cs.getCorrelationLines()) {
          if ((eachCL != null) && (eachCL.getFirstVertex() != null) && (eachCL.getLastVertex() != null)) {
            
              /*  We want to assess each end of the CLs against the active node we're currently
                  dragging.*/
            WZVertex first = eachCL.getFirstVertex();
            WZVertex last = eachCL.getLastVertex();

            // Each delta stays at MAX_VALUE unless that end is joined or is a subdivision marker.
            // A non-qualifying end therefore never wins the comparison below.
            double wDeltaFirst = Double.MAX_VALUE;
            double wDeltaLast = Double.MAX_VALUE;
            
            boolean foundJoin = false;
            
              //  Check to see if we're joined.  There are two possible valid conditions
              //    for the target of the join.
            if (first.isJoinedToCorrelationLine()) {
                /*  Both nodes may be valid, so check both and get the absolute delta
                    between the W-values of each node.  The one with a W-value closest
                    to the W-value of the active node is the one we're trying to join with. */
              wDeltaFirst = Math.abs(first.getW() - activeNode.getW());
              foundJoin = true;
            }
            if (last.isJoinedToCorrelationLine()) {
              wDeltaLast = Math.abs(last.getW() - activeNode.getW());
              foundJoin = true;
            }
            if (first.isSubdivisionMarker()) {
              wDeltaFirst = Math.abs(first.getW() - activeNode.getW());
              foundJoin = true;
            }
            if (last.isSubdivisionMarker()) {
              wDeltaLast = Math.abs(last.getW() - activeNode.getW());
              foundJoin = true;
            }

            if (foundJoin) {
              WZVertex snapCandidate = first;
              double snapDelta = wDeltaFirst;
              // When both deltas are equal, the first vertex is kept.
              if (wDeltaLast < wDeltaFirst) {
                snapCandidate = last;
                snapDelta = wDeltaLast;
              }
              
              /*  In a WZ sense, they must be within a tolerance of each other, and the active
                  node must lie above the candidate. If so, we'll snap. */
              if ((snapDelta < wzTolerance[0]) && (activeNode.getZ() > snapCandidate.getZ())) return snapCandidate.getW();              
            }  
          }
        }      
      }
      return wPos_DEFAULT;
    }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  /** This method is used to indicate to the DrawableSection that the
   *  active line that was being modified should be treated as complete.
   * @param newLine forces the digitization check of the active line
   */
  public void deactivateLine(boolean newLine) {
    suspendPolygonBuilder = false;
    /*  If the first or last node of the active line is not snapped,
        or the line is new, check the line's digitization.*/
    if ((getActiveLine() != null) && (getActiveNode() != null) && (((activeLine.isFirstNode(getActiveNode())) && !activeNode.isSnapped()) || ((activeLine.isLastNode(getActiveNode())) && !activeNode.isSnapped())) || (newLine)) {
      checkLineDigitization();
    }
    
    // This runs before the active line is cleared below, because it is handed the current active
    // line.
    ObjectModifier.firstLineMod(getActiveLine(), cs);    
    
    SessionWorkspace.refreshTreePane();
    // The line and node are cleared last, so the refresh above and firstLineMod still see them.
    setActiveLine(null);
    setActiveNode(null);
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  /** 
   * @return the spatial coverages detected as intersecting a line in the section
   */
  public HashMap<List<Line2D.Double>, SpatialCoverage> getDetectedSpatialCoverageLineIntersects() { return detectedSpatialCoverageLineIntersects; }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public Map<Borehole, DrawableBorehole> getDrawableBoreholes() { return drawableBoreholes; }
    
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public List<DrawablePrimitiveShape> getDrawablePrimitiveShapes() { return drawablePrimitiveShapes; }
    
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public void createDrawablePrimitiveShape(DrawablePrimitiveShape dps) {
    // The list is created lazily. Duplicates are not checked, so adding the same shape twice
    // stores it twice.
    if (drawablePrimitiveShapes == null) drawablePrimitiveShapes = new ArrayList<>();
    drawablePrimitiveShapes.add(dps);
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public DrawablePrimitiveShape getDrawablePrimitiveShape(PrimitiveShape ps) {
    if ((drawablePrimitiveShapes != null) && (drawablePrimitiveShapes.size() > 0)) {
      for (DrawablePrimitiveShape dps: drawablePrimitiveShapes) {
        // Matching is by identity, not equals(), and the first match wins. Null is returned when
        // there is no list or no match.
        if (dps.getPrimitiveShape() == ps) return dps;
      }
    }
    return null;
  }    
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
    
  public PolygonWZ findActivePolygon(int mousePositionX, int mousePositionY) {
    if ((polygonGenerator.getListPolygons() != null) && (polygonGenerator.getListPolygons().size() > 0)) {
      for (PolygonWZ pwz: polygonGenerator.getListPolygons()) {
        if (pwz.contains(mousePositionX, mousePositionY, sectionWindow)) {
          boolean foundOverlayPolygon = false;
          /*  So, it might be honeycombed by another polygon.  If there's another polygon 
              that overlaps here, we take THAT one instead (fall through below) and ignore 
              this polygon.
          */
          if ((pwz.getShape() == null) && (!pwz.getRockName().equals(""))) {
            if ((polygonGenerator.getListBlobs() != null) && (polygonGenerator.getListBlobs().size() > 0)) {
              for (PolygonWZ pwz1:polygonGenerator.getListBlobs()) {
                if (pwz1.contains(mousePositionX, mousePositionY, sectionWindow)) {
                  foundOverlayPolygon = true;
                  break;
                }
              }              
            }
          }
          if (!foundOverlayPolygon) return pwz;
        }
      }      
    }
    /*  No match, now we have to look in the Blob area (disconnected sections, etc) */
    if ((polygonGenerator.getListBlobs() != null) && (polygonGenerator.getListBlobs().size() > 0)) {
      for (PolygonWZ pwz:polygonGenerator.getListBlobs()) {
        if (pwz.contains(mousePositionX, mousePositionY, sectionWindow) && (pwz.getShape() == null) && (!pwz.getRockName().equals(""))) return pwz;
      }      
    }
    return null;
  }
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public PrimitiveShape getActivePrimitiveShape() { return activePrimitiveShape; }  
  
  /*--------------------------------------------------------------------------------------------------------------------------------
  --------------------------------------------------------------------------------------------------------------------------------*/
  
  public void setActivePrimitiveShape(PrimitiveShape activePrimitiveShape) {
    this.activePrimitiveShape = activePrimitiveShape;
  }  
  
  
  
  private boolean isPhaseShapeVisible(FlexibleAttribution shape,
      ProfileWindowLayer pwl) {
    // A shape with no CSM_HANDLE attribute is always treated as visible.
    if((shape.getAuxiliaryAttributes().getAuxiliaryAttributes().size()!=0)&&
        shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE")!=null){
      AuxiliaryAttribute attr = shape.getAuxiliaryAttributes().getAuxiliaryAttribute("CSM_HANDLE");
      /*
       *   Retrieve the handle, which is then used to look up the ModelComponent object
       *   in the CSMManager.  The ModelComponent is then queried.
       */
      String handle = attr.getValue();
      ModelComponent mc = CSMManager.getSite().getModelComponentByHandle(handle);
      // A handle that no longer resolves to a component hides the shape.
      if (mc == null) return false;
      Phase componentPhase = CSMManager.getSite().findPhaseForModelComponent(mc);
      // The component's phase must be the very layer being drawn. Otherwise the shape is hidden
      // even if its type flag is on.
      if (componentPhase != pwl.getLayer()) return false;
      if(mc instanceof Source && componentPhase.areSourcesVisible()) return true;
      if(mc instanceof Pathway && componentPhase.arePathwaysVisible()) return true;
      if(mc instanceof Receptor && componentPhase.areReceptorsVisible()) return true;
      if(mc instanceof Contaminant && componentPhase.areContaminantsVisible()) return true;
      return false;
    }
    return true;
  }
  
  /*  This is used to store a slice for each layer model that is on the cross-section.
     This map is only repopulated if a layer model slice is stale or missing. */
  private Map<LayerModel, ModelSlice> modelSlices = new HashMap<>();
  
  private void computeLayerModelSlice(LayerModel model, boolean forceRebuild) {
    // A cached slice is reused unless a rebuild is forced, or the slice is missing, null or stale.
    if ((!forceRebuild) && (modelSlices.containsKey(model)) && (modelSlices.get(model) != null) && (!modelSlices.get(model).isStale())) return;    
    // Slices depend on the current TimeKeeper, which is why a clock change clears the cache.
    ModelSlice slice = ModelUtilities.createSlice(model, cs, tk);
    modelSlices.put(model, slice);    
  }
  
  public void drawLayerModel(Graphics2D g2d, ProfileWindowLayer wl) {
    LayerModel model = (LayerModel) wl.getLayer();
    //  Label the model that is being drawn.
    g2d.drawString("MODEL " + model.getName() + " @ " + model.getCellsize() + "m", 100, 50);
    //  Get the slice - the method will decide if it's fresh enough:
    computeLayerModelSlice(model, false);
    //  Now get the potentially fresh slice back out:
    ModelSlice slice = modelSlices.get(model);
    if (slice == null) {
      g2d.drawString("! MODEL SLICE PROBLEM, PLEASE REBUILD MODEL !", 100, 100);
      //  Nothing to do - display an error and return
      return;
    } 
    /*  Iterate over the model's ACTIVE layers.  For each active layer, get the values
        and draw them against the WZ-positions.  */
    for (ModelLayer layer: model.getActiveLayers()) {
      
      // Layer values are indexed in step with the slice's W positions through i. Both lists must
      // be the same length.
      List<Double> values = slice.getLayerValues(layer);
      
      if (values == null) continue;
      
      int i=0; 
      for (double w: slice.getWPositions()) {
        //  Get the value in the current iteration that will be used for drawing.
        double baseValue = values.get(i);
        /*  Only a real ordinate (not NaN or an out-of-range value) updates the Z range. */
        if (!Double.isNaN(baseValue) && (baseValue > -9999.00) && (baseValue < 9999.00)) {
          updateZRangeBuffer(baseValue);
        }        
        //  Try to get the values from the layer just above this layer, if it exists.
        double topValue = Double.NaN;
        /*  If the current layer isn't the top layer, use the nearest layer above with a usable
            value, and fall back to the clip value if there is none. */
        if (!model.isTopLayer(layer)) {
          List<ModelLayer> layersAbove = model.getLayersAbove(layer, true);
          // The reversed order is what makes the loop below meet the nearest layer first.
          Collections.reverse(layersAbove);
          boolean foundUsableValue = false;
          for (ModelLayer layerAbove:layersAbove) {
            if (slice.getLayerValues(layerAbove) == null) continue;
            double elevAbove = slice.getLayerValues(layerAbove).get(i);
            // Values at or above 9998 count as no data. A NaN also fails this test, so it is
            // skipped too.
            if (elevAbove < 9998.00) {
              topValue = elevAbove;
              foundUsableValue = true;
              break;
            }
          }
          if (!foundUsableValue) topValue = slice.getClipValues().get(i);
        } else {
          /*  it had better be a top-layer because above it there is nothing! */
          topValue = slice.getClipValues().get(i);
        }
        //  Draw this on the WZ coordinates.  
        g2d.setColor(layer.getPreferredColour());
        //  Convert both corners to XY:
        double halfCell = model.getCellsize()/2.0;
        Point2D.Double topLeftPt = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(w - halfCell, topValue), sectionWindow.getScaling(), sectionWindow.getScope());
        // Only the right edge is clipped to the section length; the left edge is not clamped. For
        // example, with a 50 m cell, the column at w=0 spans -25 to 25, and the one at w=length
        // spans length-25 to length.
        Point2D.Double bottomRightPt = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(Math.min(w + halfCell,cs.getLength()), baseValue), sectionWindow.getScaling(), sectionWindow.getScope());
        double width = bottomRightPt.getX() - topLeftPt.getX();
        // If the top value lies below the base, the height comes out negative. Such a rectangle is
        // empty and fill draws nothing.
        double height = bottomRightPt.getY() - topLeftPt.getY();
        Rectangle2D.Double column = new Rectangle2D.Double(topLeftPt.getX(), topLeftPt.getY(), width, height);
        g2d.fill(column);
        // The paint is reset after each column, so the next column starts from black until its
        // layer colour is set.
        g2d.setPaint(Color.BLACK);
        i++;        
      }
    }
    if (sectionWindow.isLegendVisible()) drawModelLegend(g2d, model);
  }
  
  private void drawModelLegend(Graphics2D g2d, LayerModel model) {
  // The legend is drawn only if HOG_LEGEND_VIS equals "TRUE", ignoring case.
  if ((model.hasLayers()) && (model.getAuxiliaryAttributes() != null) && (model.getAuxiliaryAttributes().getAttributeValue("HOG_LEGEND_VIS")!=null) && (model.getAuxiliaryAttributes().getAttributeValue("HOG_LEGEND_VIS").equalsIgnoreCase("TRUE"))) {
      Font f = g2d.getFont();
      g2d.setFont(f.deriveFont(Font.BOLD));
      double startX = 25;
      double increment = 5;
      double boxSize = 20;
      // Space is reserved for all layers, including inactive ones, with a 55 px bottom margin. For
      // example, 4 layers in a 600 px window gives 600 - (4*25 + 55) = 445.
      double startY = sectionWindow.getHeight() - ((model.getLayers().size() * (boxSize + increment)) + 55);
      for (ModelLayer l:model.getLayers()) {
        // Inactive layers are skipped, but their reserved space stays, so the boxes begin higher
        // than needed.
        if (!l.isActive()) continue;
        Rectangle2D.Double r = new Rectangle2D.Double(startX, startY, boxSize, boxSize);
        g2d.setPaint(Color.BLACK);
        g2d.drawString(l.getName(), (int)(r.getMaxX() + 15), (int) (r.getCenterY() + (g2d.getFontMetrics().getHeight()/2)));
        startY += boxSize + increment;
        if (sectionWindow.isColourFilled()) {
          g2d.setPaint(l.getPreferredColour());
        } else {
          g2d.setPaint(Color.WHITE);
        }
        g2d.fill(r);
        g2d.setPaint(Color.BLACK);
        g2d.setStroke(new BasicStroke(1));
        g2d.draw(r);
      }  
      // Restores the caller's font, which was switched to bold above.
      g2d.setFont(f);
    }    
  }
  
  public void drawGridLayer(Graphics2D g2d, ProfileWindowLayer wl) {
  
    Grid2DDataObject gdo = (Grid2DDataObject) wl.getLayer();    
    
    //  Default colour from the rock code library.
    Color c = RockCodeLibrary.getColourByName(gdo.getName());
    
    //  A preferred colour setting in the AAs overrides it.
    String rgb = wl.getAuxiliaryAttributes().getAttributeValue("PREFERRED_COLOUR").trim();
    if (rgb.length() > 1) {
      // The expected format is three comma-separated integers "r,g,b". A value of length 0 or 1
      // keeps the library colour.
      String[] rgbVals = rgb.split(",");
      int r = (int) Integer.valueOf(rgbVals[0]);
      int g = (int) Integer.valueOf(rgbVals[1]);
      int b = (int) Integer.valueOf(rgbVals[2]);
      c = new Color(r, g, b);
    }
    
    if (c.equals(RockCodeLibrary.getDefaultColour())) {
      //  If we had to fall all the way back here, we change it to 
      //  a permanent random colour for this layer.
      c = RockCodeLibrary.generateRandomColour();
      // Writing the random colour back makes it persist, so later repaints reuse it instead of
      // drawing a new one.
      String cStr = String.valueOf(c.getRed()) + "," + c.getGreen() + "," + c.getBlue();
      wl.getAuxiliaryAttributes().setAttributeValue("PREFERRED_COLOUR", cStr);      
    }
    
    //  What if there's a max number of profile nodes setting?  Use 100 max as default:
    int maxNodes = 100;
    // One node per cell along the section, plus one endpoint. For example, a length of 1000 with a
    // cellsize of 50 gives 21.
    int fullRes = (int) (cs.getLength()/gdo.getCellsize()) + 1;
    String nodeSetting = wl.getAuxiliaryAttributes().getAttributeValue("MAX_PROFILE_NODES");
    // An empty setting keeps the default of 100. "FULL", in any case, uses full resolution.
    if (!nodeSetting.equals("")) {
      if (nodeSetting.equalsIgnoreCase("FULL")) {
        maxNodes = fullRes;
      } else {
        maxNodes = Integer.valueOf(nodeSetting);
      }
    }
    // Values below -5 are negated, so -20 becomes 20. Values from -5 to 4 become 5. The result is
    // then capped at fullRes, which can bring it under 5.
    if (maxNodes < 5) {
      if ((maxNodes < -5)) {
        maxNodes = 0 - maxNodes;
      } else {
        maxNodes = 5;
      }
    }
    if (maxNodes > fullRes) maxNodes = fullRes;
    //  Profile in raster WZ coordinates:
    ArrayList<WZVertex> gridProfileVertices = gdo.getProfile(cs, maxNodes);
    //  So that we can set our Z-autoscale later in the process, using only real values
    for (WZVertex wzv:gridProfileVertices) {
      double zVal = wzv.getZ();
      // Only real ordinates feed the Z autoscale. NaN and ±9999 no-data values are excluded.
      if (!Double.isNaN(zVal) && (zVal > -9999.00) && (zVal < 9999.00)) {
        updateZRangeBuffer(zVal);
      }
    }
    
    //  Draw each contiguous chunk of data.  A real zero is not drawn; it breaks 
    //  the path and drawing picks up again after it.  
    GeneralPath gp = new GeneralPath();
    boolean started = false;
    for (WZVertex wzv: gridProfileVertices) {
      // A zero within 1e-10 ends the current subpath, and the next real point starts a new one
      // with moveTo.
      if (Math.abs(wzv.getZ() - 0) < 1e-10) {
        started = false;
        continue;
      }
      //  Convert each wzv into panel XY coordinates.      
      Point2D.Double screenPt = PanelCoordinateTranslation.translatePanelWZToXY(wzv, sectionWindow.getScaling(), sectionWindow.getScope());
      if (!started) {
        gp.moveTo(screenPt.getX(), screenPt.getY());
        started = true;
      } else {
        gp.lineTo(screenPt.getX(), screenPt.getY());
      }      
    }
    //  gp should now be pixel-perfect XY coordinates for the profile, as-seen in the 
    //  profile window.
    
    g2d.setStroke(new BasicStroke(1));
    String lw = "";
    if (wl != null) lw = wl.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
    if (lw.length() > 0) {
      try{
        Integer lwi = Integer.valueOf(lw);
        // Only weights from 1 to 10 are applied. Any other value, or text that is not an integer,
        // leaves the 1 px stroke set above.
        if ((lwi > 0) && (lwi <= 10)) g2d.setStroke(new BasicStroke(lwi));      
      } catch (Exception e) {
        System.err.println("Line weight must be an integer");
      }      
    }
    
    g2d.setPaint(c);
    g2d.draw(gp);
    
    //  If this is the active layer, draw caps at both ends.
    if (sectionWindow.getActiveLayer() == wl) {
      // The caps use the first and last profile vertices, even when those are zero values that the
      // path skipped.
      WZVertex p1 = gridProfileVertices.get(0);
      Point2D.Double screenP1 = PanelCoordinateTranslation.translatePanelWZToXY(p1, sectionWindow.getScaling(), sectionWindow.getScope());

      WZVertex p2 = gridProfileVertices.get(gridProfileVertices.size()-1);
      Point2D.Double screenP2 = PanelCoordinateTranslation.translatePanelWZToXY(p2, sectionWindow.getScaling(), sectionWindow.getScope());
      
      //  A little arrow, thing or whatever you want to call it:
      GeneralPath gp1 = new GeneralPath();
      gp1.moveTo(screenP1.getX(), screenP1.getY());
      // The left cap is a triangle pointing back at the first point and extending 10 px left. The
      // right cap mirrors it 10 px to the right.
      gp1.lineTo(screenP1.getX()-10, screenP1.getY()-10);
      gp1.lineTo(screenP1.getX()-10, screenP1.getY()+10);
      gp1.closePath();
      g2d.fill(gp1);
      
      GeneralPath gp2 = new GeneralPath();
      gp2.moveTo(screenP2.getX(), screenP2.getY());
      gp2.lineTo(screenP2.getX()+10, screenP2.getY()-10);
      gp2.lineTo(screenP2.getX()+10, screenP2.getY()+10);
      gp2.closePath();
      g2d.fill(gp2);      
    } 
  }  
  
  private TimeKeeper tk;
  
  @Override
  public void updateClockWatcher(TimeKeeper tk) {
    this.tk = tk;
    // A new TimeKeeper invalidates every cached slice. They are rebuilt lazily on the next draw.
    if ((tk != null) && (!modelSlices.isEmpty())) {
      clearModelSlices();
    }
  }
    
  public void setCrossSection(CrossSection newCS) {
    cs = newCS;
  }

  public void clearModelSlices() {
    modelSlices.clear();
  }
  
private RoundRectangle2D.Double settingsButton = null;  
  
  public void createSettingsButton(Point2D.Double anchorPoint) {
    if (anchorPoint != null) {
      double xPos = anchorPoint.getX();
      double yPos = anchorPoint.getY();
      // The button is a 24x24 px rounded box offset 10 px right of and below the anchor. A null
      // anchor leaves any existing button unchanged.
      settingsButton = new RoundRectangle2D.Double(xPos + 10, yPos + 10, 24, 24, 4, 4);
    }
  }
  
  public void clearSettingsButton() {
    settingsButton = null;
  }
  
  public boolean detectSettingsButtonClick(Point2D.Double clickPoint) {
    //  If we have a settings button in this section, check to see if it has been 
    //  pressed or not.  Return true or false accordingly...
    if ((settingsButton != null) && (settingsButton.contains(clickPoint))) return true;
    return false;
  }
}
