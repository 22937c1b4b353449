package ogms.context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The geometry type of an ESRI shapefile, read from its .shp header (point, line or polygon; the
 * Z and M variants count as their plain type, multipoint as point).
 */
public class Shapefile {

	public static final int SHAPE_TYPE_UNKNOWN = 0;
	public static final int SHAPE_TYPE_POINT = 1;
	public static final int SHAPE_TYPE_LINE = 3;
	public static final int SHAPE_TYPE_POLYGON = 5;

	private int shapeType = SHAPE_TYPE_UNKNOWN;

	/**
	 * Reads the shape type at byte 32 of the .shp file; a file that cannot be read is UNKNOWN.
	 */
	public Shapefile(String path) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			in.skipBytes(32);
			int type = Integer.reverseBytes(in.readInt());
			switch (type % 10) {
			case 1:
			case 8:
				shapeType = SHAPE_TYPE_POINT;
				break;
			case 3:
				shapeType = SHAPE_TYPE_LINE;
				break;
			case 5:
				shapeType = SHAPE_TYPE_POLYGON;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getShapeType() {
		return shapeType;
	}
}
