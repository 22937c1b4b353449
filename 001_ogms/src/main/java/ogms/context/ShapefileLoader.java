package ogms.context;

import java.io.File;
import java.util.List;

import ogms.context.CRSDialog.CRSData;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

/**
 * Loads the lines or polygons of a shapefile as a shape layer or as cross-section lines, moving
 * the coordinates between WGS 84 and British National Grid if asked.
 */
public class ShapefileLoader {

	private final String path;
	private final CRSData source;
	private final boolean reproject;

	/**
	 * With only two systems offered, reprojecting always goes from the source to the other one,
	 * the target.
	 */
	public ShapefileLoader(String path, CRSData source, boolean reproject, CRSData target) {
		this.path = path;
		this.source = source;
		this.reproject = reproject;
	}

	/**
	 * The shapes of the file (points are left out), in a layer named after the file.
	 */
	public MapShapeLayer toMapShapeLayer() {
		File file = new File(path);
		MapShapeLayer layer = MapShapeLayer.newInstance(file.getName());
		for (GenericGeometry g : ShapefileReader.readShapefile(file, null)) {
			if (g instanceof MapShape) {
				MapShape shape = (MapShape) g;
				if (reproject) {
					for (PointXY c : shape.getVertices()) {
						if (source.getEpsgCode() == 4326) {
							Coord bng = CoordinateConverter.WGS84_to_BNG(c.getY(), c.getX());
							c.setX(bng.getX());
							c.setY(bng.getY());
						} else {
							// the result holds latitude as x and longitude as y
							Coord latLon = CoordinateConverter.BNG_to_WGS84(c.getX(), c.getY());
							c.setX(latLon.getY());
							c.setY(latLon.getX());
						}
					}
				}
				layer.addMapShape(shape);
			}
		}
		return layer;
	}

	/**
	 * One cross-section line per shape, named from the attribute nameField (or numbered when it is
	 * null); null if the file could not be converted.
	 */
	public List<CrossSection> toCrossSectionsList(String nameField) {
		try {
			return toMapShapeLayer().convertToCrossSectionAlignments(nameField);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
