/*
 * Two static helpers for locating places on a grid. getLocalGridSheetReference finds which
 * supplied tile rectangle contains a point. It derives 10 km square, 1 km sheet and quadrant
 * labels from the offset to that tile's lower-left corner. findPlaces builds a query for the
 * ArcGIS address-candidates geocoder, fetches the pretty-printed JSON response as lines through
 * readURL and scans those lines into Place objects. No state is kept between calls.
 */
package uk.ac.draviren.squirrel.api.cultural;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Class to provide utilities for map sheet extents.
 */
public class MapUtils
{
    
    /**
     * Spatial reference code used when the caller passes no epsg; it is also the only value that
     * adds a UK country filter to the query.
     */
    private static final String UK = "27700";
        
    /**
     * This method returns which tile, 10km square, 1km sheet and quadrant the query point lies in,
     * given the map tile extents keyed by tile name.
     * This method is only suitable WITHIN the UK.
     */
    public static Map<String, String> getLocalGridSheetReference(PointXY queryPoint, Map<String, Rectangle2D> ordnanceSheets)
    {
        // A null point, a null map or an empty map gives null, the same result as a point that
        // lies in no tile.
        if ((queryPoint == null) || (ordnanceSheets == null) || (ordnanceSheets.size() == 0)){ return null; }
        
        // Tiles are tried in the map's iteration order and the first rectangle containing the
        // point wins, so a point on an edge shared by two tiles goes to whichever tile comes
        // first.
        for (String tile : ordnanceSheets.keySet())
        {
            Rectangle2D r = ordnanceSheets.get(tile);
            
            if (r != null)
            {
                double minX = r.getX();
                double minY = r.getY();
                double maxX = r.getX() + r.getWidth();
                double maxY = r.getY() + r.getHeight();
                
                // Bounds are inclusive on all four sides.
                if (    (queryPoint.getX() >= minX) && 
                        (queryPoint.getX() <= maxX) && 
                        (queryPoint.getY() >= minY) &&
                        (queryPoint.getY() <= maxY))
                {
                    // Offsets from the tile's lower-left corner; the divisors below treat them as
                    // metres.
                    double deltaX = queryPoint.getX() - minX;
                    double deltaY = queryPoint.getY() - minY;
                    
                    int deltaXSQUARE, deltaYSQUARE, deltaXSHEET, deltaYSHEET;
                    String square = "", sheet = "", quadrant = "";
                    // Example: for a tile at (400000, 100000) and a point at (423456, 187654),
                    // deltaX is 23456 and deltaY is 87654, giving square digits 2 and 8 and sheet
                    // numbers 23 and 87.
                    deltaXSQUARE = (int)Math.floor(deltaX / 10000);
                    deltaYSQUARE = (int)Math.floor(deltaY / 10000);
                    deltaXSHEET = (int)Math.floor(deltaX / 1000);
                    String sheetXStr = deltaXSHEET + "";
                    // Sheet numbers below 10 get a leading zero so the x and y parts stay two
                    // digits each; offsets of 5 km and 12 km give "0512". Square digits are not
                    // padded.
                    if (deltaXSHEET < 10){ sheetXStr = "0" + sheetXStr; }
                    deltaYSHEET = (int)Math.floor(deltaY / 1000);
                    String sheetYStr = deltaYSHEET + "";
                    if (deltaYSHEET < 10){ sheetYStr = "0" + sheetYStr; }
                    
                    Map<String, String> retVals = new HashMap<String, String>();
                    // Each label is the tile name with digits appended; in the example, square is
                    // the tile name plus "28" and sheet is the tile name plus "2387".
                    square = tile + deltaXSQUARE + deltaYSQUARE;
                    sheet = tile + sheetXStr + sheetYStr;
                    
                    //Relative to bottom left
                    int deltaXWithinSquare = deltaXSHEET - (10 * deltaXSQUARE);
                    // Kilometre position inside the 10 km square, from 0 to 9; the example gives
                    // 23 - 20 = 3 and 87 - 80 = 7.
                    int deltaYWithinSquare = deltaYSHEET - (10 * deltaYSQUARE);
                    
                    // Values 0 to 4 fall in the west or south half and 5 to 9 in the east or north
                    // half, so the example's (3, 7) lands in NW.
                    if (deltaXWithinSquare < 5)
                    {
                        if (deltaYWithinSquare < 5)
                        {
                            quadrant = "SW";
                        }
                        else
                        {
                            quadrant = "NW";
                        }
                    }
                    else
                    {
                        if (deltaYWithinSquare < 5)
                        {
                            quadrant = "SE";
                        }
                        else
                        {
                            quadrant = "NE";
                        }
                    }
                    
                    retVals.put("QUADRANT", quadrant);
                    retVals.put("TILE", tile);
                    retVals.put("SQUARE", square);
                    retVals.put("SHEET", sheet);
                    return retVals;
                }
            }
        }
        
        return null;
    }

    /**
     * This method calls an external service (ESRI's geocoding service) to retrieve a map reference based on the
     * query text provided by the user. The spatial reference defaults to British National Grid, in which case the resulting map references (if found) will be quoted in metres.
     * 
     * If a comma is detected in the query string we presume the query string contains <street>,<town> so we split the search into separate address bits.
     * @throws UnsupportedEncodingException
     */
    public static List<Place> findPlaces(String searchText, String epsg) throws UnsupportedEncodingException
    {
        // A null epsg falls back to the UK code, which also turns on the country filter below.
        if (epsg == null)
        {
            epsg = UK;
        }
        List<Place> results = new ArrayList<Place>();
        // Null or blank text returns an empty list without any network call.
        if ((searchText == null) || (searchText.trim().length() == 0)){ return results; }
        searchText = searchText.trim();

        //Split the text into <address>,<place>
        String street = null;
        String place = null;
        if (searchText.contains(","))
        {
            // Limit -1 keeps empty pieces, so "High Street," still yields two values and vals[1]
            // exists; text after a second comma is ignored.
            String[] vals = searchText.split(",", -1);
            street = vals[0].trim();
            place = vals[1].trim();
        }
        else
        {
            place = searchText;
        }
        
        // Each part is URL-encoded as UTF-8 and appended as a query parameter; without a comma
        // only the city parameter is sent.
        String paramStr = "";
        if (street != null)
        {
            paramStr += "&address=" + URLEncoder.encode(street, "UTF-8");
        }
        if (place != null)
        {
            paramStr += "&city=" + URLEncoder.encode(place, "UTF-8");
        }
        String cCode = "";
        if (epsg.equalsIgnoreCase(UK))
        {
            cCode = "&countryCode=UK";
        }
        
        String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/findAddressCandidates?f=pjson&outSR=" + epsg + cCode + paramStr;
        List<String> response = null;
        // A failed request is printed and leaves response null, so the method returns an empty
        // list instead of throwing.
        try
        {
            response = readURL(url);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        
        if (response != null)
        {
            // Parsing relies on the pretty-printed response putting each key on its own line. Keys
            // are matched by prefix, ignoring case, and nothing before the candidates key is read.
            boolean readingCandidates = false;
            Place currPlace = null;
            for (String s : response)
            {
                String line = s.trim();
                if (line.toLowerCase().startsWith("\"candidates"))
                {
                    readingCandidates = true;
                    continue;
                }
                else if (readingCandidates && line.toLowerCase().startsWith("\"address"))
                {
                    // Each address line starts a new Place, so the previous candidate is complete
                    // and is stored here.
                    if (currPlace != null)
                    {
                        results.add(currPlace);
                    }
                    String tokens[] = line.split(":");
                    String addr = tokens[1].trim();
                    // Keeps the text between the first and last double quote, which drops the
                    // quotes and any trailing comma.
                    addr = addr.substring(addr.indexOf("\"") + 1, addr.lastIndexOf("\""));
                    currPlace = new Place();
                    currPlace.setPlacename(addr);
                }
                else if (readingCandidates && (currPlace != null) && line.toLowerCase().startsWith("\"x\""))
                {
                    String tokens[] = line.split(":");
                    String ordinate = tokens[1].trim();
                    // The same parsing serves all six coordinate keys: the text after the colon
                    // has its trailing comma removed, so "x" : 530000.5, gives 530000.5. The x and
                    // y tests include the closing quote, so xmin and the other extent keys do not
                    // match them.
                    if (ordinate.endsWith(",")){ ordinate = ordinate.substring(0, ordinate.length() - 1); }
                    currPlace.setX(Double.valueOf(ordinate));
                }
                else if (readingCandidates && (currPlace != null) && line.toLowerCase().startsWith("\"y\""))
                {
                    String tokens[] = line.split(":");
                    String ordinate = tokens[1].trim();
                    if (ordinate.endsWith(",")){ ordinate = ordinate.substring(0, ordinate.length() - 1); }
                    currPlace.setY(Double.valueOf(ordinate));
                }
                else if (readingCandidates && (currPlace != null) && line.toLowerCase().startsWith("\"xmin"))
                {
                    String tokens[] = line.split(":");
                    String ordinate = tokens[1].trim();
                    if (ordinate.endsWith(",")){ ordinate = ordinate.substring(0, ordinate.length() - 1); }
                    currPlace.setxMin(Double.valueOf(ordinate));
                }
                else if (readingCandidates && (currPlace != null) && line.toLowerCase().startsWith("\"xmax"))
                {
                    String tokens[] = line.split(":");
                    String ordinate = tokens[1].trim();
                    if (ordinate.endsWith(",")){ ordinate = ordinate.substring(0, ordinate.length() - 1); }
                    currPlace.setxMax(Double.valueOf(ordinate));
                }
                else if (readingCandidates && (currPlace != null) && line.toLowerCase().startsWith("\"ymin"))
                {
                    String tokens[] = line.split(":");
                    String ordinate = tokens[1].trim();
                    if (ordinate.endsWith(",")){ ordinate = ordinate.substring(0, ordinate.length() - 1); }
                    currPlace.setyMin(Double.valueOf(ordinate));
                }
                else if (readingCandidates && (currPlace != null) && line.toLowerCase().startsWith("\"ymax"))
                {
                    String tokens[] = line.split(":");
                    String ordinate = tokens[1].trim();
                    if (ordinate.endsWith(",")){ ordinate = ordinate.substring(0, ordinate.length() - 1); }
                    currPlace.setyMax(Double.valueOf(ordinate));
                }
            }
            
            // The last candidate has no later address line to push it into the list, so it is
            // added after the loop.
            if (currPlace != null)
            {
                results.add(currPlace);
            }
        }
        
        return results;
    }
    

    private static List<String> readURL(String s) throws IOException
    {
        // Every requested URL is written to standard output.
        System.out.println("Reading URL " + s);
        List<String> data = new ArrayList<String>();
        URL u = new URL(s);
        // The response is decoded as UTF-8.
        BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream(), "UTF-8"));
        try
        {
            String inputLine;
            while ((inputLine = in.readLine()) != null)
            {
               data.add(inputLine);
            }
        }
        finally
        {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }

        return data;
    }
        
}
