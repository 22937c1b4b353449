package ogms.context;

import java.io.File;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;

/**
 * Loads a point shapefile into a shape layer, one single-vertex shape per point, with the
 * point's attributes.
 */
public class PointLoader {

	private final File file;

	public PointLoader(File file, Shapefile shapefile) {
		this.file = file;
	}

	/**
	 * The layer is named after the file without its extension.
	 */
	public MapShapeLayer toMapShapeLayer() {
		String name = file.getName();
		if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
		MapShapeLayer layer = MapShapeLayer.newInstance(name);
		for (GenericGeometry g : ShapefileReader.readShapefile(file, null)) {
			if (g instanceof MapPoint) {
				MapPoint p = (MapPoint) g;
				MapShape shape = new MapShape();
				shape.addCoord(new Coord(p.getX(), p.getY()));
				shape.setAuxiliaryAttributes(p.getAuxiliaryAttributes());
				layer.addMapShape(shape);
			}
		}
		return layer;
	}
}
