package ogms.uicomponents;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A button with a non-standard icon
 */
public class SpecialIconButton extends GenericButton {

	/**
	 * Constructor.
	 * 
	 * @param shapeOfButtonBackground The shape of the button background.
	 * @param c The colour of the icon
	 * @param noOfPolygons The number of polygons in the icon.
	 * @param points The polygon vertices, split evenly between the polygons.
	 * @param w The window layer.
	 */
	public SpecialIconButton(final Shape shapeOfButtonBackground, final Color c,
            final int noOfPolygons, final Point2D[] points, final WindowLayer w){

		super(shapeOfButtonBackground, c, w);
		
		// Builds the icon polygons into the inherited polys list after the superclass is set up.
		makePolys(noOfPolygons, points);
	}
	
	/**
	 * Method to build the non-standar icon.
	 * 
	 * @param noOfPolygons The number of polygons.
	 * @param points The polygon vertices
	 */
	private void makePolys(final int noOfPolygons, final Point2D points[]){
		for (int i = 0; i < noOfPolygons; i++){
			GeneralPath poly = new GeneralPath();

			// Points per polygon is points.length / noOfPolygons, using integer division. For
			// example, 7 points and 2 polygons give 3 each, and the 7th point is ignored. With
			// noOfPolygons at zero or below, the outer loop never runs and no division happens.
			for (int j = 0; j < (points.length / noOfPolygons); j++){
				Point2D p = points[(i * (points.length / noOfPolygons)) + j];
				// The first vertex of each group starts a new subpath; the rest connect to it in
				// order.
				if (j == 0){
					poly.moveTo(p.getX(), p.getY());
				}
				else{
					poly.lineTo(p.getX(), p.getY());
				}
			}
			poly.closePath();
			polys.add(poly);
		}
	}
	
	/** {@inheritDoc} */
	public void invoke() {
	}
	
	/** {@inheritDoc} */
    public String getLabel() {
        return "Button";
    }
}
