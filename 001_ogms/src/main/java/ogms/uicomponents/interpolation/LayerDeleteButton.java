/*
 * A small clickable button drawn as a white rounded square with a red X, which removes its layer
 * when invoked. Clicks are tested against the same shape that is painted; invoking it removes the
 * layer from the layer model and then from the workspace tree pane.
 */
package ogms.uicomponents.interpolation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

public class LayerDeleteButton implements GenericInputButton {

    private double x = 0d;
    private double y = 0d;
    private double w = 1d;
    private double h = 1d;
    /**
     * Built once in the constructor from x, y, w and h with 4-unit corner arcs; both draw and
     * hitDetect use it, so it does not follow later changes to those fields.
     */
    private Shape clickableShape;
    private LayerModel model;
    private ModelLayer layer;

	public LayerDeleteButton(double x, double y, double width, double height, LayerModel model, ModelLayer layer) 
	{
        this.x = x;
        this.y = y;
        this.w = width;
        this.h = height;
        this.layer = layer;
        this.model = model;
        this.clickableShape = new RoundRectangle2D.Double(x, y, w, h, 4d, 4d);
    }
	
	@Override
	public AuxiliaryAttributes getLayerAttributes() {
		return null;
	}

	@Override
	public void draw(Graphics2D g2d) 
	{
		RenderingHints defaultHints = g2d.getRenderingHints();
		RenderingHints antiAlias = new RenderingHints(
									RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(antiAlias);
		
		g2d.setPaint(Color.WHITE);
		g2d.fill(clickableShape);

		g2d.setPaint(Color.BLACK);
		g2d.draw(clickableShape);
		
        // This cast holds because the constructor always assigns a RoundRectangle2D.Double.
        RoundRectangle2D.Double deleteButton = (RoundRectangle2D.Double) clickableShape;
       	// Draw "X" symbol on delete button...
       	Line2D.Double diagonal1 = new Line2D.Double(deleteButton.getMinX() + 3, deleteButton.getMinY() + 3, deleteButton.getMaxX() - 3, deleteButton.getMaxY() - 3);
       	Line2D.Double diagonal2 = new Line2D.Double(deleteButton.getMinX() + 3, deleteButton.getMaxY() - 3, deleteButton.getMaxX() - 3, deleteButton.getMinY() + 3);
       	g2d.setStroke(new BasicStroke(2f));
       	g2d.setPaint(Color.RED);
        g2d.draw(diagonal1);
        g2d.draw(diagonal2);
		// The stroke is reset to width 1 rather than to the previous stroke, and the hints are
		// restored, so later drawing on the shared Graphics2D is not antialiased or thickened.
		g2d.setStroke(new BasicStroke(1));

		g2d.setRenderingHints(defaultHints);
	}

	@Override
	public boolean isActive() {
		return false;
	}
	
	@Override
	public void invoke()
	{
		// Action to take when clicked...
		System.out.println("Invoke delete button");
		// The layer is removed from the model first and then from the tree view.
		model.removeLayer(layer);
		SessionWorkspace.getTreePane().removeFromTree(layer);
	}

	@Override
	public boolean hitDetect(double x, double y) 
	{
		if (clickableShape != null)
			return clickableShape.contains(x,  y);
		else
			return false;
	}

}
