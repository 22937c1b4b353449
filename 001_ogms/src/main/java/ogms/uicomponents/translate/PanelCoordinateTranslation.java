package ogms.uicomponents.translate;

import java.awt.geom.Point2D;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Static conversions between panel pixels and section (W, Z) or map (X, Y) coordinates.
 */
public final class PanelCoordinateTranslation {

	public static Point2D.Double translatePanelWZToXY(WZVertex wz, Scaling scale,
			Scope scope) {

		// The W offset is truncated to a whole pixel before the margin is added. A round trip
		// through translatePanelXYToWZ can therefore be off by up to one pixel.
		int x1 = (int)scale.getLeftMargin() + (int) (wz.getW() * scale.getScale());
		// Uses the zScope stored by the last calcZScope or calcZScopeFullExtent. Higher Z gives a
		// smaller panel y, nearer the top.
		int y1 = (int)(scale.getTopMargin() + scope.getZScope() - 
                (wz.getZ() - scope.getZMin()) * scale.getScale() * scale.getVerticalExag());

		return new Point2D.Double((double)x1, (double)y1);
	}

	/**
	 * This will translate from panel pixels back to W and Z.
	 * It works with Scaling, which includes scale, margins and
	 * vertical exaggeration, and Scope, which defines zMin and the vertical scope.
	 *
	 * @param panelX int
	 * @param panelY int
	 * @param scale Scaling
	 * @param scope Scope
	 * @return Point2D.Double
	 */
	public static Point2D.Double translatePanelXYToWZ(int panelX, int panelY, Scaling scale, Scope scope)
	{
		// Inverse of the W part above: (panelX - leftMargin) / scale.
		double wPos = ((scale.getLeftMargin() - panelX) / scale.getScale()) * -1d;
		// Inverse of the Z part of translatePanelWZToXY. It divides by both vertical exaggeration
		// and scale, then adds zMin back.
		double zPos = (scale.getTopMargin() + scope.getZScope() - panelY)
				/ scale.getVerticalExag() / scale.getScale()
				+ (scope.getZMin());

		return new Point2D.Double(wPos, zPos);
	}


	/**
	 * Returns translation of a PointXY into panel coordinates.
	 * @param xy     PointXY to be translated
	 * @param scope  MapScope containing the extent of the data set
	 * @param scale  MapScaling - scale, margins etc. for the current view
	 * @return the position in panel coordinates
	 */
	 public static Point2D.Double translateBNGToPanelXY(
			 						PointXY xy, MapScope scope, MapScaling scale) {
		// need to reverse y axis as panel origin is top left.
		double pX = ((xy.getX() - scope.getXMin()) * scale.getScale())
				+ scale.getLeftMargin();
		// The y axis is flipped against getMinDimension(). translatePanelXYToBNG uses the same
		// term, so the two round-trip.
		double pY = scope.getMinDimension() -
				((xy.getY() - scope.getYMin()) * scale.getScale()) +
						scale.getTopMargin();

		return new Point2D.Double(pX, pY);
	}

	public static Point2D.Double translatePanelXYToBNG(double x, double y, MapScope scope, MapScaling scale) {

		// reverse y axis as panel origin is top left
		double pX = (x - scale.getLeftMargin()) / scale.getScale() + scope.getXMin();
		double pY = (scope.getMinDimension() - (y - scale.getTopMargin()))
							/ scale.getScale() + scope.getYMin();

		return new Point2D.Double(pX, pY);
	}

}
