/*
 * Reads spatial coverage XML into a SpatialCoverage, which getCoverage returns after the parse. A
 * coverage tag starts a new coverage; nested cpolygons tags form a tree of compound polygons,
 * tracked by a depth counter and a map from depth to the open compound polygon at that depth.
 * polygon and coordinate tags build a plain polygon that is attached, when the polygon closes, to
 * the compound polygon currently open.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;

/*
 * A SAX 2 DocumentHandler that can be used to read the 
 * Spatial Coverage's XML file representation.
 *
 */

class SpatialCoverageHandler extends DefaultHandler{
    
    /**
     * Replaced at each coverage tag, so only the last coverage in a document is returned.
     */
    private SpatialCoverage currentCoverage = null;

    private MapShapePolygon mapPoly = null;
    private String currentElement;
    private List<CompoundMapShapePolygon> coveragePolygons;

    
    /**
     * The compound polygon open at the current depth; it receives each polygon that closes inside
     * it.
     */
    private CompoundMapShapePolygon currentMSP = null;
    
    //Keep track of recursive inner map polygon levels.
    //Level starts from 0, and is also used as the
    //key for the inner polygon list map structure.
    private Map<Integer, CompoundMapShapePolygon> polyLevels = null;
    /**
     * -1 means no cpolygons tag is open; the first one opened moves it to 0.
     */
    private int level = -1;
    
    public SpatialCoverage getCoverage() {
        return this.currentCoverage;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        this.currentElement = qName;
        
        if (currentElement.equalsIgnoreCase("coverage")) {
            
            
            System.out.println("coverage");
            level = -1;
            this.currentCoverage = new SpatialCoverage();
            
            String coverageName = attributes.getValue("name");
            this.currentCoverage.setName(coverageName);

            String coverageType = attributes.getValue("type");
            this.currentCoverage.setType(coverageType);                       

            
            this.coveragePolygons = new ArrayList<CompoundMapShapePolygon>();
            this.currentCoverage.setCoveragePolygons(this.coveragePolygons);

          
            String aGoid = attributes.getValue("goid");

            // goid is optional; any exception while parsing or setting it is swallowed, so the
            // coverage keeps whatever identifier it already had.
            if (aGoid != null) {
                try {
                    long goidL = Long.parseLong(aGoid);
                    this.currentCoverage.getGeoObjectIdentifier().setUid(goidL);
                } catch (Exception e) {
                }
            }
            
        } else if (this.currentElement.equalsIgnoreCase("cpolygons")) {
            System.out.println("level "+level);
            // For coverage > cpolygons > cpolygons, the outer tag becomes level 0 and is added to
            // the coverage, while the inner becomes level 1 and is added inside the level 0
            // polygon.
            level++;
            
            this.currentMSP = new CompoundMapShapePolygon();
            if (this.polyLevels == null) {
                this.polyLevels = new HashMap();
            }
            this.polyLevels.put(level, currentMSP);
            
            if (level == 0) {                
                this.currentCoverage.addCompoundPolygon(this.currentMSP);
            } else if (level > 0) {
                CompoundMapShapePolygon cMSP = this.polyLevels.get(level-1);
                cMSP.addInnerCompoundMapPolygon(this.currentMSP);
            }
            
        } else if (currentElement.equalsIgnoreCase("polygon")) {

            System.out.println("polygon");
            // coordinate tags add to this polygon, so they must follow a polygon start tag.
            this.mapPoly = new MapShapePolygon();
                       
            String polygonName = attributes.getValue("name");
            System.out.println("Name:" + polygonName);
            this.mapPoly.setName(polygonName);
  
        } else if (currentElement.equalsIgnoreCase("coordinate")) {
            double x = Double.parseDouble(attributes.getValue("x"));
            double y = Double.parseDouble(attributes.getValue("y"));
            Coord coord = new Coord(x, y);
            this.mapPoly.addCoord(coord);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        
        if (qName.equalsIgnoreCase("polygon")) {
            
            this.currentMSP.setPrimitivePolygon(this.mapPoly);
            
        } else if (qName.equalsIgnoreCase("cpolygons")) {
            // Closing a level removes it and restores the parent as current, so a polygon that
            // appears after an inner block attaches to the outer compound polygon.
            this.polyLevels.remove(level);
            level--;
            if (level >= 0) {
                this.currentMSP = this.polyLevels.get(level);
            }
        }
    }
}
