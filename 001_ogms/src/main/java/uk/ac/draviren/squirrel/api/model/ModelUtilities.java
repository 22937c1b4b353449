package uk.ac.draviren.squirrel.api.model;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;

import uk.ac.draviren.squirrel.api.engine.QueryEngine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class ModelUtilities
{
  /**
   * Formats to one decimal place, e.g. 12.06 becomes "12.1".
   */
  private static DecimalFormat oneDPFormat = new DecimalFormat("0.0");
  /**
   * Formats to two decimal places and keeps the leading zero, e.g. 0.5 becomes "0.50".
   */
  private static DecimalFormat twoDPFormat = new DecimalFormat("0.00");
  
  /**
   * Binds each model layer to the data layer of the same name, ignoring case. If either list is
   * null, nothing happens.
   */
  public static void synchDataObjectsOnLayers(List<ModelLayer> modelLayers, List<QueryableLayer> dataLayers)
  {
    if(modelLayers == null || dataLayers == null)
    {
      return;
    }
    
    for(ModelLayer layer : modelLayers)
    {
      synchDataObjectOnLayer(layer, dataLayers);
    }
  }
  
  /**
   * The first case-insensitive name match wins and later duplicates are ignored. A layer with no
   * match keeps whatever data it already had.
   */
  private static void synchDataObjectOnLayer(ModelLayer layer, List<QueryableLayer> dataLayers)
  {
    if(layer == null || dataLayers == null)
    {
      return;
    }
    
    for(QueryableLayer q : dataLayers)
    {
      //Find the matching layer...
      if(layer.getName().equalsIgnoreCase(q.getName()))
      {
        layer.setLayerData(q);
        return;
      }
    }
  }
  
  /**
   * Does the same as synchDataObjectsOnLayers, but takes the layers from the model. It does
   * nothing when the model has no layers.
   */
  public static void synchDataObjectOnModelLayers(LayerModel m, List<QueryableLayer> dataLayers)
  {
    if(m == null || dataLayers == null || !m.hasLayers())
    {
      return;
    }
    
    for(ModelLayer layer : m.getLayers())
    {
      synchDataObjectOnLayer(layer, dataLayers);
    }
  }
  
  /**
   * Only grid-2D layers are loaded. On success the grid is attached to the layer and also
   * returned. If the path is missing, the file does not exist or the reader gives null, it returns
   * null and leaves the layer unchanged.
   */
  public static QueryableLayer loadAndSynchDataObject(ModelLayer layer)
  {
    if(layer == null || layer.getPath() == null)
    {
      return null;
    }
    if(layer.isGrid2D())
    {
      String fileName = layer.getPath();
      System.out.println("Loading data from " + fileName);
      if(fileName != null && new File(fileName).exists())
      {
        Grid2DDataObject grid = GOReader.loadGrid2D(fileName);
        if(grid != null)
        {
          layer.setLayerData(grid);
          return grid;
        }
      }
    }
    return null;
  }
  
  /**
   * Samples every active layer along the section at cell-size spacing, starting half a cell in so
   * each sample sits at a cell centre. For example, cellsize 10 and length 35 give samples at 5,
   * 15 and 25. Returns null when the cached clipping grid file is absent.
   */
  public static ModelSlice createSlice(LayerModel model, CrossSection cs, TimeKeeper tk)
  {
    //OK: to make our cross-section slice, we need to walk the length (w), and build a set of 
    //X, Y coordinates that represent our sampling positions.
    List<Double> queryPointsW = new ArrayList<Double>();
    // queryPointsW and alignment are filled in step, so index i refers to the same sample in both.
    // The clip and layer value lists built below keep that same indexing.
    List<PointXY> alignment = new ArrayList<PointXY>();
    
    //Walk the length of the CS:
    for(double wPos = model.getCellsize() / 2; wPos < cs.getLength(); wPos = wPos + model.getCellsize())
    {
      //The base station position...
      PointXY p = CoordinateConverter.convertMToMaplineXYCoords(wPos, 
          CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine()));
      //Add to the W queries
      queryPointsW.add(wPos);
      //Add to the XY positions...
      alignment.add(p);
    }
    
    //Alright: we can now create our slice, as we have the basic plugs...
    ModelSlice slice = ModelSlice.newInstance(queryPointsW);
    slice.setModel(model);
    slice.setCrossSection(cs);

    //Do the clipping...
    String cacheClipPath = model.getCachedClippingLayerPath();
    if(!new File(cacheClipPath).exists())
    {
      return null;
    }
    Grid2DDataObject cachedClippingLayer = new Grid2DDataObject(cacheClipPath);
    //OK: let's sample from the clipping layer at the plugs...
    List<Double> clipValues = cachedClippingLayer.getElevationsAt(alignment);
    //Assign...
    slice.setClipValues(clipValues);
    
    //Assign the model layer values now.
    for(ModelLayer layer : model.getActiveLayers())
    {
      // A layer with no grid for this time, or whose grid has no fast grid, gets no values.
      // Readers of the slice must allow getLayerValues to return null for it.
      Grid2DDataObject gridData = layer.findGridLayer(tk);
      //Sample...
      if(gridData != null && gridData.getFastGrid() != null)
      {
        List<Double> layerValues = gridData.getElevationsAt(alignment);
        slice.setValues(layer, layerValues);
      }
    }
    return slice;
  }
  
  /**
   * Runs a borehole prognosis over the active layers' data. It returns without doing anything if
   * any input is null or the boreholes or layers are empty. A null attributeName falls back to the
   * model name.
   */
  public static void createPrognosisLogs(LayerModel model, List<Borehole> boreholes, 
      String attributeName, QueryableLayer cappingLayer)
  {
    if(model == null || boreholes == null || !model.hasLayers() || boreholes.isEmpty() || cappingLayer == null)
    {
      return;
    }
    if(attributeName == null)
    {
      attributeName = model.getName();
    }
    //For each active model layer - locate the 'data' source and use it.
    List<ModelLayer> layers = model.getActiveLayers();
    List<QueryableLayer> queryableLayers = new ArrayList<QueryableLayer>();
    for(ModelLayer layer : layers)
    {
      // One entry is added per active layer, unfiltered, so the list stays in active-layer order.
      queryableLayers.add(layer.getLayerData());
    }
    
    //Run the prognosis
    QueryEngine.generateBoreholePrognosis(attributeName, boreholes, queryableLayers, cappingLayer, null);
  }
  
  /**
   * Draws the plot area on the left and reserves a 200 px strip on the right for the legend.
   */
  public static BufferedImage renderModelSlice(ModelSlice modelSlice, int width, int height)
  {
    LayerModel model = modelSlice.getModel();
    
    // Clamps the size to 10..20000, e.g. 5 becomes 10 and 30000 becomes 20000.
    width = Math.max(10, width);
    height = Math.max(10, height);
    width = Math.min(20000, width);
    height = Math.min(20000, height);
    
    double margin = 50.0;
    double legendWidth = 200.0;
    
    // For example, width 800 leaves 800 - 100 - 200 = 500 px for the plot.
    double imageableWidth = width - (margin * 2.0) - legendWidth;
    double imageableHeight = height - (margin * 2.0);
    
    BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) canvas.getGraphics();
    FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
    
    //Fill in background and draw the outline.
    Rectangle2D.Double background = new Rectangle2D.Double(0.0, 0.0, width, height);
    g2d.setPaint(Color.WHITE);
    g2d.fill(background); 
    g2d.setPaint(Color.BLACK);
 
    //How many columns of data are available? 
    int columns = modelSlice.getColumnCount();

    //Now we need to work out the vertical extents of the information being displayed. This means 
    //walking through the data and looking for minima and maxima.
    //These are initialized  to hopefully absurd values to avoid introducing biases...
    double maxElevation = -1000000;
    
    //Lets do the clipping:
    for(double dtmValue : modelSlice.getClipValues())
    {
      // Clip values of 99999 or more are not used for the top of the plot. The maximum comes only
      // from clip values, while the minimum below comes only from layer values.
      if(dtmValue < 99999)
      {
        maxElevation = Math.max(maxElevation, dtmValue);
      }
    }
    double minElevation = 1000000;
    
    //Walk through all the layers to get a min elevation.
    for(ModelLayer layer : model.getActiveLayers())
    {
      //requires a layer value array for the layer, we should have this for all layers if they contain data.
      if(modelSlice.getLayerValues(layer) == null)
      {
        continue;
      }
      
      for(double layerValue : modelSlice.getLayerValues(layer))
      {
        //If the layer is off-the-scale basically, we ignore it.
        if(layerValue > 99000.0)
        {
          continue;
        }
        minElevation = Math.min(minElevation, layerValue);
      }
    }

    //Calculate the vertical scaling factor we will need.
    double verticalRange = maxElevation - minElevation;
    // For example, a 200 m range over height 600 (500 px usable) gives 0.4 m per pixel.
    double verticalMetresPerPixel = verticalRange / imageableHeight;
    
    //Shows how much space we have to record each column.
    double pixelsPerColumn = imageableWidth / columns;

    //Now its time to render the data. We need to add 'layer in' to the image.
    //The base layer (Nominally the first layer) is always as its name suggests. 
    //Lets make some images from the notional rasters...
    for(ModelLayer layer : model.getActiveLayers())
    {
      List<Double> values = modelSlice.getLayerValues(layer);
      
      if(values == null)
      {
        continue;
      }
      
      //This is the left-hand side of the vertical slot we will occupy on the image for each column. 
      double columnLeftHandPos = margin; 
      
      // Every column advances columnLeftHandPos, skipped ones included, so column i always starts
      // at margin + i * pixelsPerColumn.
      for(int i = 0; i < columns ; i++)
      {   
        //Elevation is at the base of the layer...
        double baseValue = values.get(i);
        
        //Any value here that's over 99000.0 is garbage, so just move sideways.
        if(baseValue > 99000.0)
        {
          columnLeftHandPos = columnLeftHandPos + pixelsPerColumn;
          continue;
        }

        //In order to know the graphical top of the layer, we sometimes have to look upwards towards 
        //the clipping layer. Other times the clipping
        //layer is irrelevant: the layer in question is below a layer that is above the clipping 
        //layer. If the layer is the top-most layer, then we must use the topography values.
        //First, we have to check: are we trying to get the value of the top of the layer? If so, do we have enough information to fulfil the request?
        //If the layer is not the top-most layer, then we have to use the next highest layer's base - which might not be the layer immediately above the current one! 
        //If we can't use that, then we're forced to use the clipping layer value, which represents the surface topography.
        double topValue = Double.NaN;
        // The top of the rectangle is the first layer above with a value below 9998 at this
        // column. If there is none, the clip value is used.
        if(!model.isTopLayer(layer))
        {
          //OK, find the next layer up - you can be pretty sure that not all layers will be represented at a particular column:
          List<ModelLayer> layersAbove = model.getLayersAbove(layer, true);
          
          //Change the order...
          Collections.reverse(layersAbove);
          
          //Now iterate upwards looking for a value: if we find one, we have a useful value to use below...
          boolean foundUsableValue = false;
          // The reversed list is walked in order and the first usable value wins.
          for(ModelLayer layerAbove : layersAbove)
          {
            //requires a layer value array for the layer...
            if(modelSlice.getLayerValues(layerAbove) == null)
            {
              continue;
            }
            
            //We may have found one that has no data at this column number...
            double elevAbove = modelSlice.getLayerValues(layerAbove).get(i);
            if(elevAbove < 9998.0)
            {
              //Found it??
              topValue = elevAbove;
              foundUsableValue = true;
              break;
            }
          }
          
          if(!foundUsableValue)
          {
            //Use the clipping layer...
            topValue = modelSlice.getClipValues().get(i);
          }
        } 
        else
        {
          //Use the clipping layer...
          topValue = modelSlice.getClipValues().get(i);
        }
     
        //Convert the elevation into graphical coordinates. 
        double verticalOffsetTop = (maxElevation - topValue);
        // Offsets are measured down from maxElevation, so higher elevations are drawn nearer the
        // top margin.
        double verticalOffsetBase = (maxElevation - baseValue);

        //Convert metres to pixels...
        double vPosTop = margin + (verticalOffsetTop / verticalMetresPerPixel);
        double vPosBase = margin + (verticalOffsetBase / verticalMetresPerPixel);
        
        // If the base lies above the top, the height is negative, which Java2D treats as an empty
        // rectangle, so nothing is drawn.
        Rectangle2D.Double r = new Rectangle2D.Double(columnLeftHandPos, vPosTop, pixelsPerColumn, 
            (vPosBase - vPosTop) );
        
        //Color code of the layer should be preset... 
        g2d.setColor(layer.getPreferredColour());
        // Layers are filled in active-layer order, so later layers paint over earlier ones where
        // they overlap.
        g2d.fill(r);
        
        //Get ready for the next cell...
        columnLeftHandPos = columnLeftHandPos + pixelsPerColumn;
      }
    }

    //Add 'A' and 'A''
    g2d.setPaint(Color.BLACK);
    g2d.drawString("A", (int)margin, (int)(margin - 20.0));
    g2d.drawString("A'", (int)(imageableWidth + margin - 10), 
        (int)(margin - 20.0));
  
	    //Make a scale bar:
	    //Decide what the horizontal scaling is:   
	    double[] hDefaults = {0.1, 0.5, 1.0, 2.0, 5.0, 10.0, 15.0, 50.0, 100.0, 250.0, 500.0, 1000.0, 5000.0, 10000.0};    
	    double sectionLength = modelSlice.getCrossSection().getLength();
	    //Hez likez 10 increments...
	    double horizontalIncrements = 10;
	    double nominalHorizontalStepValue = sectionLength / horizontalIncrements;
	    double closestHorizontalDefault = 0.1;
	    // Picks the first default that is at least the nominal step. For example, length 3200
	    // gives a nominal 320, which becomes 500. The step stays at 0.1 when the nominal step is
	    // at most 0.1 or above 10000.
	    for(int i = 1 ; i < hDefaults.length ; i++)
	    {
	      double min = hDefaults[i-1];
	      double max = hDefaults[i];
	      if(nominalHorizontalStepValue > min && nominalHorizontalStepValue <= max)
	      {
	        closestHorizontalDefault = max;
	        break;
	      }
	    }
	    
	    //So a 'closestHorizontalDefault' is our magic step size...
	    int numSteps = (int)Math.floor(sectionLength / closestHorizontalDefault);
	    //At this point we decide on the closest increment value (in m) to use. Now we need to draw a scale-bar...
	    Line2D.Double baseLine = new Line2D.Double(margin - 2, 
	        margin + imageableHeight + 5.0,
	        margin + imageableWidth + 2.0, 
	        margin + imageableHeight + 5.0);
	    g2d.setPaint(Color.BLACK);
	    g2d.draw(baseLine);
   
	    //Put some words under it
	    String scaleLabel = "Chainage [m]";
	    double scaleLabelWidth = fm.stringWidth(scaleLabel);

	    g2d.drawString(scaleLabel, (int)(margin + (imageableWidth / 2.0) - (scaleLabelWidth / 2.0)),
	        (int)(margin + imageableHeight + margin - 5));
	    
	    //Calculate a horizontal scale to permit walking down the base-line...
	    double horizontalMetresPerPixel = modelSlice.getCrossSection().getLength() / imageableWidth;
	    // Ticks run from 0 to numSteps times the step. For example, 3200 / 500 floors to 6, giving
	    // seven ticks from 0 to 3000.
	    for(int i = 0 ; i <= numSteps ; i++)
	    {
	      double currentWPosMetres = i * closestHorizontalDefault;
	      //Convert this to pixels
	      double xPos = margin + (currentWPosMetres / horizontalMetresPerPixel);
	      //Draw a tick:NB - this is most likely to add a little too much for the last tick
	      double csLength = modelSlice.getCrossSection().getLength();
	      if(currentWPosMetres > csLength)
	      {
	        currentWPosMetres = csLength;
	        xPos = margin + imageableWidth;
	      }
	      
	      Line2D.Double tick = new Line2D.Double(xPos, 
	          margin + imageableHeight + 5.0,
	          xPos, 
	          margin + imageableHeight + 8.0);
	      g2d.draw(tick);
	      
	      // Labels use Double's string form, e.g. "500.0".
	      String label = currentWPosMetres + "";
	      int labelWidth = fm.stringWidth(label);
	      
	      g2d.drawString(label, (int)(xPos - (labelWidth / 2)), (int)(margin + imageableHeight + 20.0));
	    }
	    
	      //Decide what the vertical scaling is:   
	    double[] vDefaults = {0.1, 0.5, 1.0, 2.0, 5.0, 10.0, 15.0, 25.0, 50.0, 100.0, 200.0, 300.0, 400.0, 500.0, 1000.0, 5000.0};    
	    //Hez likez 10 increments...
	    double verticalIncrements = 10;
	    double nominalVerticalStepValue = verticalRange / verticalIncrements;
	    double closestVerticalDefault = 0.1;
	    // Uses the same rule as the horizontal step. For example, a 230 m range gives a nominal
	    // 23, which becomes 25.
	    for(int i = 1 ; i < vDefaults.length ; i++)
	    {
	      double min = vDefaults[i-1];
	      double max = vDefaults[i];
	      if(nominalVerticalStepValue > min && nominalVerticalStepValue <= max)
	      {
	        closestVerticalDefault = max;
	        break;
	      }
	    }
	    
	    //So a 'closestVerticalDefault' is our magic step size...
	    int numVSteps = (int)Math.floor(verticalRange / closestVerticalDefault);
	    
	    //At this point we decide on the closest increment value (in m) to use. Now we need to draw a scale-bar...
	    //On the left and right.
	    Line2D.Double sideLineLeft = new Line2D.Double(margin - 5.0, margin - 2, 
        margin - 5.0, margin + imageableHeight + 2.0);
	    
	    Line2D.Double sideLineRight = new Line2D.Double(margin + imageableWidth + 5.0, 
	        margin - 2.0, 
	        margin + imageableWidth + 5.0, 
	        margin + imageableHeight + 2.0);

	    g2d.setPaint(Color.BLACK);
	    g2d.draw(sideLineLeft);
	    g2d.draw(sideLineRight);

	    //Pick a pleasing start point:
	    double startZ = maxElevation;
	    // Vertical ticks start at the whole metre at or above the top. For example, a maximum of
	    // 123.4 gives a first tick at 124, 0.6 m above the plot top.
	    startZ = Math.ceil(startZ);

	    for(int i = 0 ; i <= numVSteps ; i++)
	    {
	      double currentVPosMetres = startZ - (i * closestVerticalDefault);
	      
	      double vOffsetMetres = maxElevation - currentVPosMetres;
	      
	      //Convert this into pixels.
	      double yPos = margin + (vOffsetMetres  / verticalMetresPerPixel);
	      
	      //Draw a tick on each side...
	      Line2D.Double tickLeft = new Line2D.Double(margin - 5.0, yPos, 
	          margin - 8.0, yPos);
	      
	      Line2D.Double tickRight = new Line2D.Double(margin + imageableWidth + 5.0, 
	          yPos, 
	          margin + imageableWidth + 8.0, yPos);
	      g2d.draw(tickLeft);
	      g2d.draw(tickRight);
	      
	      //Add a label:
	      String label = currentVPosMetres + "";
	      int labelWidth = fm.stringWidth(label);
	      
	      g2d.drawString(label, (int)(margin - 10.0 - (labelWidth)), (int) (yPos + 5.0));
	      g2d.drawString(label, (int)(margin + imageableWidth + 10.0), (int) (yPos + 5.0));
	    }
	       
	    //At this point, we add a new label that tells us what the vertical scale is. This is worked out
	    //relative to the width of the canvas...
	    double ve = horizontalMetresPerPixel / verticalMetresPerPixel;
	    // Vertical exaggeration is horizontal over vertical metres per pixel. For example, 6.4
	    // over 0.4 gives "16.0x".
	    String veLabel = "Vertical Scale: " + oneDPFormat.format(ve) + "x";
	    
	    //Get the string metrics...
	    double veLabelWidth = fm.stringWidth(veLabel);   
	    
	    //Add to the canvas.
	    g2d.drawString(veLabel, (int)(margin + (imageableWidth/2.0) - (veLabelWidth/2.0)), (int)(margin - 15.0));
	    
    
    //Add the title to the canvas
    String mainLabel = "Cross-section through " + model.getName();
    
    //Get the string metrics...
    double mainLabelWidth = fm.stringWidth(mainLabel);   
    
    //Add to the canvas.
    g2d.drawString(mainLabel, (int)(margin + (imageableWidth/2.0) - (mainLabelWidth/2.0)), (int)(margin - 30.0));
    
	    
    //Lets add a legend, in the position reserved for it. First thing is to compile a list of all the map layers...
    List<ModelLayer> availableLayers = new ArrayList<ModelLayer>();
    for(ModelLayer layer : model.getActiveLayers())
    {
      List<Double> layerValues = modelSlice.getLayerValues(layer);
      
      //layerValues can be null!
      if(layerValues == null)
      {
        continue;
      }
      // A layer appears in the legend only if at least one of its values is below 99000.
      boolean layerViable = false;
      for(double d : layerValues)
      {
        //NB If at least one of these values isn't 99999 (nominally)
        //then we can assume we have something in there.
        if(d < 99000)
        {
          layerViable = true;
          break;
        }
      }
      if(layerViable)
      {
        availableLayers.add(layer);
      }
    }
   
    double legendXPos = margin + imageableWidth + margin + 10.0;
    double legendItemHeight = 20.0;
    // Centres the legend block on the canvas. For example, height 600 with 5 layers starts at 300
    // - 50 = 250.
    double legendVPos = (height / 2) - ((legendItemHeight * availableLayers.size()) / 2.0);
    
    //I want a colour-code for each available layer...
    for(ModelLayer layer : availableLayers)
    {
      //Create a tiny rectangle and place it on the canvas
      Rectangle2D.Double colourBox = new Rectangle2D.Double(legendXPos, 
          legendVPos, 15.0, 15.0);
      
      g2d.setPaint(layer.getPreferredColour());
      g2d.fill(colourBox);
      g2d.setPaint(Color.BLACK);
      g2d.draw(colourBox);
      
      //Build a label...
      g2d.drawString(layer.getName(), (int)(legendXPos + 25.0), (int)(legendVPos + 12.0));

      legendVPos = legendVPos + legendItemHeight;
    }
    g2d.dispose();
    return canvas;
  }
  
  /**
   * Samples the clipping surface and every active layer at (x, y), using the log itself as the
   * query point. Returns null when the cached clipping grid file is absent.
   */
  public static ModelPrognosisLog createPrognosisLog(LayerModel model, double x, double y, TimeKeeper tk)
  {
    ModelPrognosisLog log = ModelPrognosisLog.newInstance(model, x, y);
    //Do the clipping...
    String cacheClipPath = model.getCachedClippingLayerPath();
    if(!new File(cacheClipPath).exists())
    {
      return null;
    }
    Grid2DDataObject cachedClippingLayer = new Grid2DDataObject(cacheClipPath);
    double topoZ = cachedClippingLayer.getElevationAt(log);
    log.setZ(topoZ);
    
    //OK - describes the top of the stack as it were... 
    for(ModelLayer layer : model.getActiveLayers())
    {
      Grid2DDataObject gridData = layer.findGridLayer(tk);
      //Sample...
      if(gridData != null && gridData.getFastGrid() != null)
      {
        double z = gridData.getElevationAt(log);
        //If it's below the top-surface, then it can be considered...
        if(z < topoZ && z > -9000)
        {
          log.addLayer(layer, z);
          System.out.println(layer.getName() + " @ " + z);
        }
      }
    }
    
    return log;
  }
  
  public static BufferedImage renderModelPrognosisLog(ModelPrognosisLog log, int width, int height)
  {
    LayerModel model = log.getModel();
    width = Math.max(10, width);
    height = Math.max(10, height);
    width = Math.min(20000, width);
    height = Math.min(20000, height);
    
    double margin = 50.0;
    double zLabelSpace = 75.0;
    double imageableHeight = height - (margin * 2.0);
    
    BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) canvas.getGraphics();
    g2d.getFontMetrics(g2d.getFont());
    
    //Fill in background and draw the outline.
    Rectangle2D.Double background = new Rectangle2D.Double(0.0, 0.0, width, height);
    g2d.setPaint(Color.WHITE);
    g2d.fill(background); 
    g2d.setPaint(Color.BLACK);
    

    
    //First: calculate the vertical extents
    double startZ = log.getZ();
    double minZ = startZ;
    //Walk through all the layers to get a min elevation.
    for(double pickZ : log.getPicks().values())
    {
      // minZ starts at the surface, so logLength is never negative.
      minZ = Math.min(minZ, pickZ);
    }
    
    //OK - a column needs columnHeightMetres to accomodate it's data
    double logLength = startZ - minZ;
    
    //Calculate the vertical scaling factor we will need.
    double pixelsPerMetre = imageableHeight / logLength;
    
    g2d.drawString("Depth (m)", (int)margin, (int)(margin/2.0));
    
    double yPosPix = margin;
    double prevZ = startZ;
    
    // Walks all model layers in model order but draws only those with picks. Each box spans from
    // the previous pick, or the surface, down to this pick. For example, surface 100 with picks 95
    // and 80 gives thicknesses 5.00 and 15.00 and depths 5.00 and 20.00.
    for(ModelLayer layer : model.getLayers())
    {
      //Is it there?
      if(log.getPicks().keySet().contains(layer))
      {
        double pickZ = log.getPicks().get(layer);
        //Thickness...
        double thickness = prevZ - pickZ;
        //Convert to pixels?
        double heightPix = pixelsPerMetre * thickness;
        
        //Draw this...
        Rectangle2D.Double r = new Rectangle2D.Double(margin + zLabelSpace, yPosPix, 50.0, heightPix);
        
        g2d.setPaint(layer.getPreferredColour());
        g2d.fill(r);
        g2d.setPaint(Color.BLACK);
        g2d.draw(r);
        
        //Add texts...
        g2d.drawString(layer.getName(), (int)(r.getMaxX() + 10D), (int)(r.getCenterY() + 2.0));
        
        //Thickness of the layer...
        g2d.drawString(twoDPFormat.format(thickness) + "", (int)(r.getMinX() + 1.0), (int)(r.getMaxY()));
        
        //Depth to the base of the layer
        g2d.drawString(twoDPFormat.format(startZ - pickZ) + "", (int)(margin), (int)(r.getMaxY() + 2.0));
        
        //Info...
        g2d.drawString("Thickness (m)", (int)(r.getMinX() + 1.0), (int)(margin/2.0));
        
        //Finally...
        yPosPix = yPosPix + heightPix;
        prevZ = pickZ;
      }
    }
    g2d.dispose();
    return canvas;
  }
}
