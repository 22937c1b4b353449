/*
 * Downloads the public UK flood-monitoring flood-areas feed and turns it into Place objects with
 * British National Grid coordinates. The response is scanned line by line as text rather than
 * parsed as JSON. Key lines for label, lat and long are matched by prefix, and polygon lines are
 * recognised but ignored.
 */
package uk.ac.draviren.squirrel.api.net.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.net.json.JSONUtils;
import uk.ac.draviren.squirrel.api.net.maptileclient.TileLevel;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

public class EA {
	public static List<Place> getFloodAreas() throws Exception {
		
		List<Place> areas = new ArrayList<Place>();
		
		URL jsonurl = new URL("http://environment.data.gov.uk/flood-monitoring/id/floodAreas");
		InputStream definitionInputStream = jsonurl.openStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(definitionInputStream));
		try {
		String inputLine;
		
		TileLevel currLevel = null;
		Place currentPlace = null;
		// These values are not reset per place, so a place without its own lat/long lines reuses
		// the previous place's values, or 0,0 for the first place.
		double lat = 0, lon = 0;
		
		while ((inputLine = in.readLine()) != null) {
			inputLine = inputLine.trim();
			// Upper-casing makes key matching case-insensitive, while the untouched line keeps the
			// value's original case.
			String lineUC = inputLine.toUpperCase();
			
			if (lineUC.startsWith("\"LABEL\"")) {
				// A place is stored when the next label line or the end of input is reached, using the lat/lon
				// read since then, converted from WGS84 to BNG.
				if (currentPlace!=null) {
					System.out.println("Adding " + currentPlace.getPlacename() + " at " + lat + ", " + lon);
					Coord bngCoord = CoordinateConverter.WGS84_to_BNG(lat, lon);
					currentPlace.setX(bngCoord.getX());
					currentPlace.setY(bngCoord.getY());
					areas.add(currentPlace);
				}
				currentPlace = new Place();
				currentPlace.setPlacename(JSONUtils.stripValue(inputLine));
				
			} else if (lineUC.startsWith("\"LAT\"")) {
				// Lat and long lines that come before the first label are ignored.
				if (currentPlace!=null) {
					lat = JSONUtils.getNumber(JSONUtils.stripValue(inputLine));
				}
			} else if (lineUC.startsWith("\"LONG\"")) {
				if (currentPlace!=null) {
					lon = JSONUtils.getNumber(JSONUtils.stripValue(inputLine));
				}
			} else if (lineUC.startsWith("\"POLYGON\"")) {
				
			}
		}
		// Stores the last place, since no later label line triggers it.
		if (currentPlace!=null) {
			Coord bngCoord = CoordinateConverter.WGS84_to_BNG(lat, lon);
			currentPlace.setX(bngCoord.getX());
			currentPlace.setY(bngCoord.getY());
			areas.add(currentPlace);
		}
		} finally {
			in.close();
		}
		
		
		
		return areas;
	}
}
