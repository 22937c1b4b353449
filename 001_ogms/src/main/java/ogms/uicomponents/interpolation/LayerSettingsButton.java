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

/**
 * A button displayed against a model layer that allows the user to launch the
 * layer settings.
 * @implements GenericInputButton 
 */
public class LayerSettingsButton implements GenericInputButton {

    //The buttons x and y origins in user units (or WGS84).
    private double x = 0.0;

    private double y = 0.0;

    //Width and height of the button
    private double w = 1.0;

    private double h = 1.0;
    
    //Stores the "drawn" shape at the extents. It is used both for drawing
    // the button and for hit detects.
    private Shape clickableShape;

    //Layer model holds the model. It is passed on to the layer settings dialog
    private LayerModel model;

    //Layer holds the layer for this panel, it is obviously needed
    private ModelLayer layer;

    
    public LayerSettingsButton(double x, double y,
        double width, double height,
        LayerModel model, ModelLayer layer) {
        this.x = x;
        this.y = y;
        this.w = width;
        this.h = height;
        this.layer = layer;
        this.model = model;
        
        
        
        // The shape is built once from the constructor arguments, with corner arcs of 4 in user
        // units. The position and size fields are not read again, so moving or resizing the button
        // needs a new instance.
        clickableShape = new RoundRectangle2D.Double(x, y, w, h, 4, 4);

    }


    /**
     * This always returns null. Callers must not expect layer attributes from this button.
     */
    @Override
    public AuxiliaryAttributes getLayerAttributes() {
        //Not implemented.
        return null;
    }
    /**
     * Draws a clickable icon at the requested location.
     * @param g2d In user units
     */
    @Override
    public void draw(Graphics2D g2d) {
        //Store the hints!!
        RenderingHints defaultHints = g2d.getRenderingHints();

        //Create rendering hints
        RenderingHints rh = new RenderingHints(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.addRenderingHints(rh);

        // This cast relies on the constructor always storing a RoundRectangle2D.Double.
        RoundRectangle2D.Double settingsButton = (
                RoundRectangle2D.Double) clickableShape;

        //Fill and outline the button
        g2d.setPaint(Color.WHITE);
        g2d.fill(settingsButton);
        g2d.setPaint(Color.BLACK);
        g2d.draw(settingsButton);
        

        //Draw "hamburger" lines here.
        double hamburgerSpacing = settingsButton.getHeight() / 4;
        // Three lines sit at a quarter, a half and three quarters of the height. For example, with
        // h = 20 they fall at minY + 5, 10 and 15. The 5-unit margin on each side means a width of
        // 30 gives lines 20 units long.
        double hamburgerY = hamburgerSpacing;
        double settingsButtonMargin = 5;
        Line2D.Double hamburgerA = new Line2D.Double(
                settingsButton.getMinX() + settingsButtonMargin,
                settingsButton.getMinY() + hamburgerY,
                settingsButton.getMaxX() - settingsButtonMargin,
                settingsButton.getMinY() + hamburgerY);

        hamburgerY += hamburgerSpacing;
        Line2D.Double hamburgerB = new Line2D.Double(
                settingsButton.getMinX() + settingsButtonMargin,
                settingsButton.getMinY() + hamburgerY,
                settingsButton.getMaxX() - settingsButtonMargin,
                settingsButton.getMinY() + hamburgerY);

        hamburgerY += hamburgerSpacing;
        Line2D.Double hamburgerC = new Line2D.Double(
                settingsButton.getMinX() + settingsButtonMargin,
                settingsButton.getMinY() + hamburgerY,
                settingsButton.getMaxX() - settingsButtonMargin,
                settingsButton.getMinY() + hamburgerY);

        
        //Draw them hamburgers!
        g2d.setPaint(new Color(62, 128, 24));
        g2d.setStroke(new BasicStroke(2));
        g2d.draw(hamburgerA);
        g2d.draw(hamburgerB);
        // Only the rendering hints are restored afterwards. The stroke is reset to width 1 rather
        // than to the caller's stroke, and the paint is left as the green colour.
        g2d.draw(hamburgerC);        g2d.setStroke(new BasicStroke(1));
       
        //Change back
        g2d.setRenderingHints(defaultHints);

    }

    /**
     * Since this button does not activate or deactivate stuff, it always
     * returns <b>false</b> for active
     * @return 
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void invoke() {
        //Launch the layer settings panel here.
        System.out.println("Invoke settings button");
        // Every click creates a new settings dialog for the same model and layer, passing the
        // project directory as a string.
        new ModelLayerDialog(SessionWorkspace.getMainWindow(),
            model, layer,
            SessionWorkspace.getCurrentProjectDirectory().toString());
    }

    /**
     * Checks whether the given point lies within this button.
     * @param x In user units (or whatever units this button implementation is
     *         expected to expect)
     * @param y In user units.
     * @return True if the point lies within the button, otherwise false.
     */
    @Override
    public boolean hitDetect(double x, double y) {
        // The shape is always set by the constructor. contains() uses the rounded outline, so
        // clicks in the cut-off corners do not count as hits.
        if (clickableShape != null) {
            return clickableShape.contains(x, y);
        }
        return false;
    }
    
    
}
