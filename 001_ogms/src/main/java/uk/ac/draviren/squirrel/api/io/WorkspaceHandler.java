/*
 * Collects workspace settings and linked data during a SAX parse: startElement matches each
 * element's qualified name, ignoring case, and stores what it finds in fields that the getters
 * expose once parsing ends. The lists stay null until their first matching element appears, so
 * callers must handle null when a workspace links no meshes, grids or images. Grid and image
 * objects are constructed from their urls while the parse is running. endElement does nothing, and
 * all state lives in this instance, so reusing it for a second parse adds to the earlier results.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.File;
import java.util.ArrayList;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * SAX Handler for parsing workspace files
 */
public class WorkspaceHandler extends DefaultHandler {

    /**
     * Qualified name of the element most recently started; it is only read inside startElement.
     */
    private String currentElement;
    private ArrayList<String> meshPaths = null;
    private ArrayList<Grid2DDataObject> horizonGrids = null;
    private ArrayList<Grid2DDataObject> dataGrids = null;
    private ArrayList<GenericImage> images = null;
    private String defaultTemplateName = null;
    private String surfaceLayerName = null;
    private String defaultExaggeration = null;
    /**
     * Created up front, unlike the lists, so getProjectMetadataAttributes never returns null even
     * when no ProjectField elements appear.
     */
    private AuxiliaryAttributes projectMetadataAttributes = new AuxiliaryAttributes();

    @Override
    public void startElement(String uri,
            String localName, String qName,
            Attributes attributes) throws SAXException {
        currentElement = qName;
      if (currentElement.equalsIgnoreCase("ProjectField")) {
        String name = attributes.getValue("name");
        String value = attributes.getValue("value");
    	  // A ProjectField pair is stored only when both name and value are present; a repeated
    	  // name goes to setAttributeValue again.
    	  if(name != null && value != null) {
        	projectMetadataAttributes.setAttributeValue(name, value);
    	  }
      }
        // A missing value attribute sets the exaggeration to null, and a later DefaultExaggeration
        // element overwrites an earlier one.
        if (currentElement.equalsIgnoreCase("DefaultExaggeration")) {
            String name = attributes.getValue("value");
            setDefaultExaggeration(name);
        }
        if (currentElement.equalsIgnoreCase("SurfaceLayer")) {
            String name = attributes.getValue("name");
            setSurfaceLayerName(name);
        }
        // The url is added even when the attribute is absent, and unlike grids there is no check
        // that the file exists.
        if (currentElement.equalsIgnoreCase("MeshObject")) {
            String url = attributes.getValue("url");
            if (meshPaths == null) {
                meshPaths = new ArrayList<String>();
            }
            System.out.println("Linking mesh " + url);
            meshPaths.add(url);
        }
        if (currentElement.equalsIgnoreCase("GridObject")) {
            System.out.println("Found linked grid");
            String url = attributes.getValue("url");
            String name = attributes.getValue("name");
            String description = attributes.getValue("description");
            String type = attributes.getValue("type");
            System.out.println("Loading grid from " + url);
            // A grid is built only when its url names an existing file; otherwise it is skipped
            // and only the log lines show it.
            if (url != null && new File(url).exists()) {
                Grid2DDataObject gdo = new Grid2DDataObject(url);
                if (name != null) {
                    gdo.setName(name);
                }
                if (description != null) {
                    gdo.setDescription(description);
                }
                // Only type HORIZON, in any case (for example "horizon"), goes to horizonGrids;
                // any other type, or a missing one, goes to dataGrids.
                if (type != null && type.equalsIgnoreCase("HORIZON")) {
                    if (horizonGrids == null) {
                        horizonGrids = new ArrayList<Grid2DDataObject>();
                    }
                    horizonGrids.add(gdo);
                } else {
                    if (dataGrids == null) {
                        dataGrids = new ArrayList<Grid2DDataObject>();
                    }
                    dataGrids.add(gdo);
                }
            }
        }

        if (currentElement.equalsIgnoreCase("ImageFile")) {
            System.out.println("Found linked image");
            String url = attributes.getValue("url");
            String name = attributes.getValue("name");
            System.out.println("Loading image from " + url);
            // Images are not checked for file existence, and a missing name attribute passes null
            // to setName.
            if (url != null) {
                GeoregisteredImage gi = new GeoregisteredImage(url);
                gi.setName(name);
                if (images == null) {
                    images = new ArrayList<GenericImage>();
                }
                images.add(gi);
            }
        }

        if (currentElement.equalsIgnoreCase("DefaultTemplate")) {
            String name = attributes.getValue("name");
            defaultTemplateName = name;
        }
    }
    /**
     * Left empty because every value is taken from start-tag attributes, so nothing is needed when
     * an element closes.
     */
    @Override
    public void endElement(String uri,
            String localName, String qName) throws SAXException {

       
    } //endElement
    //paths of the linked meshes
    public ArrayList<String> getMeshPaths() {
        return meshPaths;
    }

    //grids linked with type HORIZON
    public ArrayList<Grid2DDataObject> getHorizonGrids() {
        return horizonGrids;
    }

    //all other linked grids
    public ArrayList<Grid2DDataObject> getDataGrids() {
        return dataGrids;
    }

    //linked georegistered images
    public ArrayList<GenericImage> getImages() {
        return images;
    }

    //name of the template to load by default
    public String getDefaultTemplateName() {
        return defaultTemplateName;
    }

    public String getSurfaceLayerName() {
        return surfaceLayerName;
    }

    private void setSurfaceLayerName(String surfaceLayerName) {
        this.surfaceLayerName = surfaceLayerName;
    }

    public String getDefaultExaggeration() {
        return defaultExaggeration;
    }

    /**
     * Public, unlike setSurfaceLayerName, so callers can replace the parsed value after the parse.
     */
    public void setDefaultExaggeration(String defaultExaggeration) {
        this.defaultExaggeration = defaultExaggeration;
    }
    
  public AuxiliaryAttributes getProjectMetadataAttributes() {
	return projectMetadataAttributes;
  }
}
