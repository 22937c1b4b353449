package ogms.uicomponents;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.observer.WindowObserver;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.AnnotationRenderer;
import uk.ac.draviren.squirrel.api.annotations.AnnotationsLibrary;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.annotations.ShapePath;
import uk.ac.draviren.squirrel.api.annotations.VectorGraphic;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * The graphical component that draws the layers of a map window.
 */
public class MapPanel extends javax.swing.JPanel implements Scrollable,
        MouseMotionListener, MouseListener, KeyListener, ClockWatcher,
        PixelTransformer {

    private MapWindow controllingWindow = null;

    private WindowObserver windowObserver = null;

    private boolean crossHairDrawn = false;
    private boolean forceWMSUpdate = true;

    private Annotation activeAnnotation;

    private void drawAnnotations(Graphics2D g2d, WindowLayer wl) {

        // The layer must hold an AnnotationCollection, or this cast throws.
        AnnotationCollection ac = (AnnotationCollection)wl.getLayer();

        //Supports the rendering of two different annotation types: Picture and Shape
        for (Annotation annotation : ac.getAnnotations()) {

            //If the annotation is a picture with no vector graphic: try and load vector graphic
            if(annotation instanceof Picture && ((Picture)annotation).getVg()==null){
                // A vector graphic that is found is stored on the Picture, so the library lookup
                // happens once per annotation. One that is not found is skipped and looked up
                // again on the next paint.
                VectorGraphic vg =
                        AnnotationsLibrary.getVectorGraphic(((Picture)annotation).getName());
                if(vg==null)
                    continue; //ignore annotation if vector graphic not found
                else((Picture)annotation).setVg(vg);
            }else if(annotation instanceof Shape && ((Shape)annotation).getPath()==null){
                //If the annotation is a shape with no path: try and load path
                ShapePath path =
                        AnnotationsLibrary.getShape(annotation.getAuxiliaryAttributes().getAttributeValue("NAME"));
                if(path==null)
                    continue; //ignore annotation if path not found
                else((Shape)annotation).setPath(path);
            }

            // Annotations are drawn highlighted only when their layer is the window's active
            // layer.
            AnnotationRenderer.render(annotation, g2d, this,
                    controllingWindow.getActiveLayer()==wl, ac, activeAnnotation);

        }
    }

    private void drawBoreholes(Graphics2D g2d, WindowLayer wl) {

        Color noLogsColour = Color.black;
        // The colour is expected as "r,g,b" integers, e.g. "255,0,0" for red. Fewer than three
        // parts, spaces or non-numbers throw from split/parseInt, and values outside 0 to 255
        // throw from Color.
        if ((wl.getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("NOLOGCOLOUR"))) {
            String colourAsString = ((AuxiliaryAttribute) (wl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("NOLOGCOLOUR"))).getValue();
            String[] rgbStr = new String[3];
            rgbStr = colourAsString.split(",");
            int r = Integer.parseInt(rgbStr[0]);
            int g = Integer.parseInt(rgbStr[1]);
            int b = Integer.parseInt(rgbStr[2]);
            noLogsColour = new Color(r, g, b);
        }
        Color withLogsColour = Color.blue;
        if ((wl.getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) && (wl.getAuxiliaryAttributes().getAuxiliaryAttributes().containsKey("WITHLOGCOLOUR"))) {
            String colourAsString = ((AuxiliaryAttribute) (wl.getAuxiliaryAttributes().getAuxiliaryAttributes().get("WITHLOGCOLOUR"))).getValue();
            String[] rgbStr = new String[3];
            rgbStr = colourAsString.split(",");
            int r = Integer.parseInt(rgbStr[0]);
            int g = Integer.parseInt(rgbStr[1]);
            int b = Integer.parseInt(rgbStr[2]);
            withLogsColour = new Color(r, g, b);
        }

        //if active layer then set to orange
        if (controllingWindow.getActiveLayer() == wl) {
            noLogsColour = Color.ORANGE;
            withLogsColour = Color.ORANGE;
        }

        BoreholeDataset bds = (BoreholeDataset) wl.getLayer();
        if (bds.getBoreholeCount() > 0) {
            ArrayList<Borehole> boreholes = (ArrayList<Borehole>) bds.getBoreholes();
            if ((boreholes != null) && (boreholes.size() > 0)) {

                // The full extent needs the panel's real size, so it is set on the first paint
                // while loading, and loading is cleared so it happens only once.
                if (controllingWindow.getLoading() == true) {
                    controllingWindow.getScaling().setFullExtent(controllingWindow.getScope(),
                            getWidth(), getHeight());
                    controllingWindow.setLoading(false);
                }

                //draw all boreholes except the selected one, with a dashed cross for the hovered one
                for (Borehole borehole : boreholes) {

                    // Null boreholes and ones reporting isAtZeroZero are never drawn.
                    if ((borehole != null) && (!borehole.isAtZeroZero()) && (borehole != SessionWorkspace.getSelectedObject())) {
                        drawBorehole(g2d, borehole, noLogsColour, withLogsColour);
                        if (SessionWorkspace.getBoreholeManager().getCurrentlyHoveredBorehole() == borehole) {

                            Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(borehole, controllingWindow.getScope(), controllingWindow.getScaling());

                            g2d.setPaint(Color.BLACK);
                            //Create a dashed Stroke and assign it to the 2D context
                            BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_BEVEL, 10.0f, new float[]{10.0f}, 0.0f);
                            g2d.setStroke(dashed);

                            // The cross spans the whole panel, not just the area around the
                            // borehole.
                            Line2D.Double vert = new Line2D.Double(screenPos.getX(), 0, screenPos.getX(), getHeight());
                            Line2D.Double horiz = new Line2D.Double(0, screenPos.getY(), getWidth(), screenPos.getY());
                            g2d.draw(vert);
                            g2d.draw(horiz);

                            // The stroke is reset to a solid 1-pixel line so that later drawing on
                            // this context is not dashed.
                            g2d.setStroke(new BasicStroke(1));
                        }
                    }
                }

                // The selected borehole is left out of the loop above and drawn here, after all
                // the others, so it and its dashed cross sit on top. The check is on type only, so
                // this runs on every borehole layer that has boreholes.
                if ((SessionWorkspace.getSelectedObject() instanceof Borehole)
                        && (!((Borehole) SessionWorkspace.getSelectedObject()).isAtZeroZero())) {
                    drawBorehole(g2d, (Borehole) SessionWorkspace.getSelectedObject(), noLogsColour, withLogsColour);

                    Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY((Borehole) SessionWorkspace.getSelectedObject(), controllingWindow.getScope(), controllingWindow.getScaling());
                    g2d.setPaint(Color.BLACK);
                    //Create a dashed Stroke and assign it to the 2D context
                    BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_BEVEL, 10.0f, new float[]{10.0f}, 0.0f);
                    g2d.setStroke(dashed);
                    Line2D.Double vert = new Line2D.Double(screenPos.getX(), 0, screenPos.getX(), getHeight());
                    Line2D.Double horiz = new Line2D.Double(0, screenPos.getY(), getWidth(), screenPos.getY());
                    g2d.draw(vert);
                    g2d.draw(horiz);
                    g2d.setStroke(new BasicStroke(1));

                }

            }
        }

    }

    /**
     * @return The world coordinate values (xLeft, xRight, yBottom, yTop) of
     * the mapPanels visible extent
     */
    public double[] getVisibleExtent() {

        Point2D.Double wp1 = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
        Point2D.Double wp2 = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());
        // The order is xLeft, xRight, yBottom, yTop. Panel y grows downward, so the bottom-right
        // corner gives the bottom y and the top-left corner gives the top y.
        double[] ve = {wp1.getX(), wp2.getX(), wp2.getY(), wp1.getY()};
        return ve;
    }

    public void drawCrossHair(Graphics2D g2d) {

        double xpos = windowObserver.getXPos();
        double ypos = windowObserver.getYPos();

        // Zero or negative observer positions are treated as no position, and no cross is drawn.
        // Each arm reaches 50 pixels either side, giving a 100-pixel cross.
        if (xpos > 0 && ypos > 0) {
            Coord pointXY = new uk.ac.draviren.squirrel.api.geometry.Coord(
                    xpos, ypos);
            Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(pointXY, controllingWindow.getScope(), controllingWindow.getScaling());
            Line2D.Double hLine = new Line2D.Double(screenPos.getX() - 50, screenPos.getY(), screenPos.getX() + 50,
                    screenPos.getY());
            Line2D.Double vLine = new Line2D.Double(screenPos.getX(),
                    screenPos.getY() - 50, screenPos.getX(), screenPos.getY()
                    + 50);

            g2d.setPaint(Color.BLUE);
            g2d.setStroke(new BasicStroke(2));

            g2d.draw(hLine);
            g2d.draw(vLine);
            // This flag is set only when a cross was actually drawn.
            crossHairDrawn = true;
        }
    }

    public void refreshGraphics() {
        // validate runs before repaint so that pending layout changes are applied before drawing.
        controllingWindow.validate();
        controllingWindow.repaint();
    }

    public MouseWheelListener getZoomListener(MapWindow parent) {
        return new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent e) {
                int notches = e.getWheelRotation();

                // A positive rotation (wheel towards the user) zooms out. Zero or negative zooms
                // in, so a zero-notch event from a high-resolution wheel still zooms in.
                if (notches > 0) {
                    zoomOut(e.getX(), e.getY(), e.isControlDown());
                } else {
                    zoomIn(e.getX(), e.getY(), e.isControlDown());
                }

                refreshGraphics();
            }

        };
    }

    /**
     * Physically zoom in to the centre of the map, but also by the cursor
     * position
     *
     * @param screenX the x position, in screen coordinates, of the cursor on
     * the map panel
     * @param screenY the y position, in screen coordinates, of the cursor on
     * the map panel
     */
    protected void zoomIn(int screenX, int screenY, boolean ctrl) {

        this.forceWMSUpdate = true;

        // This must be read before the scaling changes; read afterwards, it would give the
        // post-zoom position and the delta would always be zero.
        Point2D.Double bngPos1 = PanelCoordinateTranslation.translatePanelXYToBNG(screenX, screenY, controllingWindow.getScope(), controllingWindow.getScaling());

        // apply the zoom to the zoom-centre
        controllingWindow.getScaling().zoomIn(ctrl);

        // now translate this zoom-centre back into a screen coordinate, we want
        // to keep the current zoom centre on-screen at its current mouse position
        Point2D.Double prevScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bngPos1.getX(), bngPos1.getY()),
                controllingWindow.getScope(), controllingWindow.getScaling());

        // The cursor's world position is taken before the zoom and mapped back to the screen after
        // it. The margins then shift by the difference, so the same ground point stays under the
        // cursor. For example, if the point was at x=200 and lands at x=260 after zooming, deltaX
        // is -60 and the left margin moves 60 pixels left. The int casts truncate, so each zoom
        // can drift by up to one pixel.
        int deltaX = screenX - (int) prevScreen.getX();
        int deltaY = screenY - (int) prevScreen.getY();

        controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
        controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
    }

    /**
     * Physically zoom out to the centre of the map, but also by the cursor
     * position
     *
     * @param screenX the x position, in screen coordinates, of the cursor on
     * the map panel
     * @param screenY the y position, in screen coordinates, of the cursor on
     * the map panel
     */
    protected void zoomOut(int screenX, int screenY, boolean ctrl) {
        this.forceWMSUpdate = true;

        Point2D.Double bngPos1 = PanelCoordinateTranslation.translatePanelXYToBNG(screenX, screenY, controllingWindow.getScope(), controllingWindow.getScaling());

        // apply the zoom to the zoom-centre
        controllingWindow.getScaling().zoomOut(ctrl);

        // now translate this zoom-centre back into a screen coordinate, we want
        // to keep the current zoom centre on-screen at its current mouse position

        Point2D.Double prevScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(bngPos1.getX(), bngPos1.getY()),
                controllingWindow.getScope(), controllingWindow.getScaling());

        // This is the same anchoring as in zoomIn: the world point under the cursor before zooming
        // is kept at the same screen pixel afterwards.
        int deltaX = screenX - (int) prevScreen.getX();
        int deltaY = screenY - (int) prevScreen.getY();

        controllingWindow.getScaling().setLeftMargin(controllingWindow.getScaling().getLeftMargin() + deltaX);
        controllingWindow.getScaling().setTopMargin(controllingWindow.getScaling().getTopMargin() + deltaY);
    }

//---------------------------------------------------------------------------------------------------------------------------------
// MOUSE INTERACTIVITY IMPLEMENTATION
//---------------------------------------------------------------------------------------------------------------------------------
    private void addMouseWheelListener(MapPanel mapPanel) {
    }

}
