/*
 * Builds layer models from SAX events for an XML stream. LayerModel opens a model with its grid,
 * Layer opens a layer, and LayerInput opens a temporary attribute holder. currentFlexi points at
 * whichever of these opened last, and FlexiAttribute elements are stored on it. Start and end
 * timestamps are held aside and become the layer's time interval when it closes. Closed layers
 * join the open model, and closed models join the list that getModels returns.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GenericAttributedObject;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;

/**
 * Handler for flat-file load for layer model.
 * 
 */

public class LayerModelHandler extends DefaultHandler
{

  private LayerModel currentModel;

  private ModelLayer currentLayer;

  private List<LayerModel> models;

  private FlexibleAttribution currentFlexi;

  /**
   * Long.MAX_VALUE marks a bound as unset, so a timestamp equal to it counts as missing; both
   * bounds are cleared each time a Layer starts.
   */
  private long currentStart = Long.MAX_VALUE;

  private long currentEnd = Long.MAX_VALUE;

  private void resetTimeMarkers()
  {
    currentStart = Long.MAX_VALUE;
    currentEnd = Long.MAX_VALUE;
  }

  public LayerModelHandler()
  {
  }

  @Override
  public void startElement(String uri, String localName, String qName,
    Attributes attributes) throws SAXException
  {
    if (qName.equalsIgnoreCase("LayerModel"))
    {
      currentModel = new LayerModel();
      currentFlexi = currentModel;
      // The grid is attached before any attribute is read, so the model has a grid even when x, y,
      // rows, cols and cellsize are all absent.
      GridInfo gi = GridInfo.newInstance();
      currentModel.setMasterGrid(gi);

      String name = attributes.getValue("name");
      if (name != null)
      {
        currentModel.setName(name);
      }
      String x = attributes.getValue("x");
      String y = attributes.getValue("y");
      String rows = attributes.getValue("rows");
      String cols = attributes.getValue("cols");
      String cellsize = attributes.getValue("cellsize");
      String desc = attributes.getValue("description");
      String time = attributes.getValue("timebased");
      if (x != null && y != null)
      {
        // A non-numeric value makes Double.valueOf throw NumberFormatException, which is not
        // caught here and ends the parse; the origin is set only when both x and y are present.
        gi.setOrigin(Double.valueOf(x), Double.valueOf(y));
      }
      if (rows != null)
      {
        gi.setRowCount(Double.valueOf(rows));
      }
      if (cols != null)
      {
        gi.setColumnCount(Double.valueOf(cols));
      }
      if (cellsize != null)
      {
        gi.setCellsize(Double.valueOf(cellsize));
      }
      if (desc != null)
      {
        currentModel.setDescription(desc);
      }
      if (time != null && (time.trim().equalsIgnoreCase("TRUE")))
      {
        currentModel.setTimeBased(true);
      }
    }
    else if (qName.equalsIgnoreCase("Layer"))
    {
      currentLayer = ModelLayer.newInstance();
      currentFlexi = currentLayer;
      resetTimeMarkers();
    }
    else if (qName.equalsIgnoreCase("LayerInput"))
    {
      // Attributes inside a LayerInput go to this holder, not to the layer, and are passed to the
      // layer as an input source when LayerInput closes.
      currentFlexi = GenericAttributedObject.newInstance();
    }
    else if (qName.equalsIgnoreCase("FlexiAttribute"))
    {
      String name = attributes.getValue("name");
      String value = attributes.getValue("value");
      AuxiliaryAttribute attr = null;

      if (name != null && value != null)
      {
        attr = new AuxiliaryAttribute(name, value);
      }

      // An element missing its name or value is dropped, and so is one arriving while currentFlexi
      // is null, which is the case after a Layer or LayerInput closes.
      if (attr != null && currentFlexi != null)
      {
        // check for a name ending in "_timestamp"
        if (attr.getName().toLowerCase().endsWith("_timestamp"))
        {
          // For example, start_timestamp sets the start bound and end_timestamp sets the end
          // bound; a name ending in _timestamp with neither prefix is neither used as a bound nor
          // stored.
          long longVal = attr.getValueAsLong();

          if (attr.getName().toLowerCase().startsWith("start_"))
          {
            currentStart = longVal;
          }
          else if (attr.getName().toLowerCase().startsWith("end_"))
          {
            currentEnd = longVal;
          }
        }
        else
        {

          currentFlexi.getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
        }
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    if (qName.equalsIgnoreCase("LayerModel"))
    {
      if (currentModel != null)
      {
        if (models == null)
        {
          // The list is created only when the first model closes, so getModels returns null if no
          // LayerModel element has ended.
          models = new ArrayList<LayerModel>();
        }
        models.add(currentModel);
        currentModel = null;
      }
    }
    else if (qName.equalsIgnoreCase("Layer"))
    {

      currentFlexi = null;

      if (currentModel != null && currentLayer != null)
      {
        // TODO: might be worth checking validity of values here (swap if
        // reversed etc)
        if (currentStart != Long.MAX_VALUE && currentEnd != Long.MAX_VALUE)
        {
          currentLayer.setTimeInterval(TimeInterval.newInstance(currentStart,
            currentEnd));
        }
        currentModel.addLayer(currentLayer);
        currentLayer = null;
      }
    }
    else if (qName.equalsIgnoreCase("LayerInput"))
    {
      if (currentModel != null && currentLayer != null)
      {
        currentLayer.addInputSource(currentFlexi.getAuxiliaryAttributes());
      }
      currentFlexi = null;
    }
  }

  public List<LayerModel> getModels()
  {
    return models;
  }
}
