/*
 * Wraps a cropline, passing its name and rock code through and converting between Point2D.Double
 * points and the cropline's own coordinates. Each call reads the cropline held by setNativeObject,
 * so that call must come first.
 */
package ogms.plugins.objects;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;

public class SimpleCropline extends SimpleGeologicalObject implements SimpleAttribution {

	private Cropline cl;

	public void setName(String Name) {
		((Cropline) getNativeObject()).setName(Name);

	}

	public String getName() {
		return ((Cropline) getNativeObject()).getName();
	}

	public void setRockCode(String rockCode) {

		((Cropline) getNativeObject()).setRockCode(rockCode);
	}

	public String getRockCode() {
		return ((Cropline) getNativeObject()).getRockCode();
	}

	public void addCoord(Point2D.Double coord) {
		// A null point, or no wrapped cropline, makes this a silent no-op.
		if (coord == null || getNativeObject() == null)
			return;
		((Cropline) getNativeObject()).addCoordinate(new CroplineCoord(coord.getX(), coord.getY()));
	}

	public void setCoords(List<Point2D.Double> coords) {
		if (coords == null)
			return;

		// Points are appended to the coordinates already present, so this adds to the cropline
		// rather than replacing its coordinates.
		for (Point2D.Double p1 : coords) {
			uk.ac.draviren.squirrel.api.geometry.CroplineCoord co = new uk.ac.draviren.squirrel.api.geometry.CroplineCoord(p1.getX(), p1.getY());
			((Cropline) getNativeObject()).addCoordinate(co);
		}
	}

	public List<Point2D.Double> getCoords() {
		// Builds a new list on each call, so changing the returned list does not alter the
		// cropline.
		List<Point2D.Double> coords = new ArrayList<Point2D.Double>();
		for (CroplineCoord clc : ((Cropline) getNativeObject()).getCoordinates()) {
			Point2D.Double c1 = new Point2D.Double(clc.getX(), clc.getY());
			coords.add(c1);
		}

		return coords;
	}

	public Object getNativeObject() {
		return cl;
	}

	@Override
	public void setNativeObject(Object originallyLoadedObject) {
		if (originallyLoadedObject instanceof Cropline) {
			cl = (Cropline) originallyLoadedObject;
		}
	}

	@Override
	public String getValue(String attributeName) {

		// Attribute access is not carried through for croplines: reads give null and writes do
		// nothing.
		return null;
	}

	@Override
	public void setValue(String name, String value) {

	}

}
