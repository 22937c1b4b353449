package ogms.plugins.objects;

import java.awt.geom.Point2D;

/**
 * A plain 2D coordinate handed to plugins, in the Point2D.Double form the other simple objects
 * exchange.
 */
public class SimpleCoord extends Point2D.Double {

	public SimpleCoord(double x, double y) {
		super(x, y);
	}
}
