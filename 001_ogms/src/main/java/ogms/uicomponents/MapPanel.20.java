package ogms.uicomponents;
import java.awt.Cursor;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import ogms.api.image.GeoregisteredImage;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableCropline;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableMappedFaultLine;
import ogms.renderers.DrawableSpatialCoverage;
import ogms.renderers.DrawableTriangleMesh;
import ogms.renderers.MapObject;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PolygonUtils;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Map display panel that hit-tests and highlights what lies under the cursor. It passes itself as
 * the PixelTransformer to annotation hit tests, so annotations are tested in this panel's screen
 * coordinates.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer
{
    private boolean boreholesVisible = true;
    private MapWindow controllingWindow = null;
    private MapContext mc = null;
    private MapObject active = null;
    private Object hoverObject = null;
    private int hoverX = 0;
    private int hoverY = 0;
    private WZVertex hoverWPOS = null;
    private Point2D.Double hoverMapPosition = null;
    private WZVertex detectedWPos = null;
    private GeoregisteredImage activeImage = null;
    private PrimitiveShape activePrimitiveShape = null;
    private boolean pictureResizing = false;
    private boolean arrowResizing = false;
    private boolean hoverCTRL;
    private boolean dragCalloutByLabel = false;
    private Annotation activeAnnotation;



    /**
     * Detects objects which lie under the cursor and highlights, if so
     * @param e the MouseEvent triggering this
     * @param ctrlDown whether the control key is held
     */
    public void detectHovers(MouseEvent e, boolean ctrlDown)
    {
        // The hover state is cleared on every call, so nothing from an earlier mouse position
        // survives when nothing is found now.
        hoverObject = null; //always reset hover
        hoverWPOS = null;
        activeAnnotation = null;
        hoverCTRL = ctrlDown;

        Borehole b = null;
        PhysicalPropertyMeasurement p = null;
        BGSAccession a = null;
        b = findWhichBorehole(e.getX(), e.getY());
        
        MapPoint mp = null;

        // Point layers are only searched when no borehole is under the cursor. The first visible
        // point layer, in layer order, with a point under the cursor wins.
        if(b==null)
        {
            MapWindowConfiguration mwc = controllingWindow.getMapWindowConfiguration();

            if(mwc.hasLayers())
            {
                for(WindowLayer wl : mwc.getLayers())
                {
                    if(wl.isVisible())
                    {
                        if(wl.getLayer()!=null && wl.getLayer() instanceof MapPointLayer)
                        {
                            MapPoint pt = findPointByScreenPosition(e.getX(), e.getY(), (MapPointLayer)wl.getLayer());
                            if(pt != null)
                            {
                                mp = pt;
                                break;
                            }
                        }
                    }
                }

            }
        }

        // Property records are only searched when no borehole was found.
        if(b==null)p = findPropertyRecordByScreenXY(e.getX(), e.getY());

        // Accessions are searched only when no property record was found.
        if(p==null)a = findAccessionByScreenXY(e.getX(), e.getY());

        // Priority order is borehole, then map point, property record, accession, map object,
        // active image, active primitive shape and finally an annotation in the active layer.
        if(b!=null)
        {
            hoverObject = b;
        }
        else if(mp!=null)
        {
            hoverObject = mp;
        }
        else if(p!=null)
        {
            hoverObject = p;
        }
        else if(a!=null)
        {
            hoverObject = a;
        }
        else
        {
            MapObject mo = null;
            // A click on the active shape's settings button keeps that shape as the candidate,
            // even when another map object lies under the cursor.
            if(active instanceof DrawableMapShape && ((DrawableMapShape) active).detectSettingsButtonClick(new Point2D.Double(e.getX(), e.getY())))
            {
                mo = active;
            }
            else
            {
                mo = findWhichMapObject(e.getX(), e.getY());
            }

            if(mo!=null)
            {
                // Only croplines, cross-section lines and mapped fault lines become hover objects.
                // Any other map object found here leaves hoverObject null.
                if(mo instanceof DrawableCropline)
                {
                    Cropline cl = ((DrawableCropline)mo).getCropline();
                    hoverObject = cl;
                }
                else if(mo instanceof DrawableMapLine)
                {
                    CrossSection cs = ((DrawableMapLine)mo).getCrossSection();
                    hoverObject = cs;
                }
                else if(mo instanceof DrawableMappedFaultLine)
                {
                    MappedFault mf = ((DrawableMappedFaultLine)mo).getMappedFault();
                    hoverObject = mf;
                }
            }
            else if(activeImage!=null)
            {
                hoverObject = activeImage;
            }
            else if(activePrimitiveShape!=null)
            {
                hoverObject = activePrimitiveShape;
            }
            else if(controllingWindow.getActiveLayer()!=null && controllingWindow.getActiveLayer().getLayer() instanceof AnnotationCollection)
            {
                hoverObject = findActiveAnnotation(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                // Pictures and arrows become the active annotation. A shape that is not the
                // collection's active annotation instead resets the cursor to the default.
                if(hoverObject!=null && hoverObject instanceof Picture )
                {
                    activeAnnotation = (Picture) hoverObject;
                }
                else if(hoverObject!=null && hoverObject instanceof Arrow )
                {
                    activeAnnotation = (Arrow) hoverObject;
                }
                else if(hoverObject!=null && hoverObject instanceof Shape )
                {
                    Annotation activeAnno = ((AnnotationCollection) controllingWindow.getActiveLayer().getLayer()).getActive();
                    if(hoverObject != activeAnno)
                    {
                        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                // No annotation body was hit, so try callout labels next. A hit here marks the
                // callout to be dragged by its label rather than by its anchor.
                if(hoverObject==null)
                {
                    hoverObject = findActiveCalloutByLabel(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                    if(hoverObject!=null) dragCalloutByLabel = true;
                }
                // Resize handles are tried last, pictures before arrows. The matching flag records
                // which kind of resize the next drag should perform.
                if(hoverObject==null)
                {
                    hoverObject = findResizePicture(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                    if(hoverObject!=null)
                    {
                        activeAnnotation = (Picture) hoverObject;
                        pictureResizing = true;
                    }
                    else
                    {
                        hoverObject = findResizeArrow(e.getX(), e.getY(), (AnnotationCollection) controllingWindow.getActiveLayer().getLayer());
                        if(hoverObject!=null)
                        {
                            activeAnnotation = (Arrow) hoverObject;
                            arrowResizing = true;
                        }
                    }
                }
            }
        }

        // Boreholes and property records snap the hover position to the feature's own panel
        // position, truncated to whole pixels. Every other hover object keeps the raw cursor
        // position.
        if(hoverObject!=null)
        {
            int xPos = e.getX();
            int yPos = e.getY();
            if(hoverObject instanceof Borehole)
            {
                Borehole bh = (Borehole)hoverObject;
                Point2D.Double bhScreen = PanelCoordinateTranslation.translateBNGToPanelXY(bh, controllingWindow.getScope(), controllingWindow.getScaling());

                xPos = (int)bhScreen.getX();
                yPos = (int)bhScreen.getY();
            }
            else if(hoverObject instanceof PhysicalPropertyMeasurement)
            {

                PhysicalPropertyMeasurement pbr = (PhysicalPropertyMeasurement) hoverObject;
                Point2D.Double pbrScreen = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(pbr.getX(),pbr.getY()), controllingWindow.getScope(), controllingWindow.getScaling());

                xPos = (int)pbrScreen.getX();
                yPos = (int)pbrScreen.getY();
            }

            hoverX = xPos;
            hoverY = yPos;
        }


        // Repaint after every detection so highlighting follows the latest hover state, including
        // when it was cleared.
        refreshGraphics();
    }

    /**
     * Check whether (X,Y) lies within a spatial coverage polygon
     * @param x - X position (screen)
     * @param y - Y position (screen)
     * @return - The compound polygon found at the position, or null
     */
    private CompoundMapShapePolygon findWhichPolygon(int x, int y)
    {
        MapObject mo = findWhichMapObject(x, y);

        // A triangle mesh is tested through its spatial coverage when it has one, so coverage
        // polygons are found via the mesh as well.
        if(mo instanceof DrawableTriangleMesh && ((DrawableTriangleMesh)mo).getDrawableSpatialCoverage()!=null) mo = ((DrawableTriangleMesh)mo).getDrawableSpatialCoverage();

        if(mo instanceof DrawableSpatialCoverage && ((DrawableSpatialCoverage)mo).getMapShapes()!=null && ((DrawableSpatialCoverage)mo).getMapShapes().size()>0)
        {
            for(Iterator iterator = ((DrawableSpatialCoverage)mo).getMapShapes().keySet().iterator(); iterator.hasNext();)
            {
                CompoundMapShapePolygon cmsp = (CompoundMapShapePolygon)iterator.next();
                DrawableMapShape dms = ((DrawableSpatialCoverage)mo).getMapShapes().get(cmsp);

                // Starts at (-1, -1), is passed to the tolerance check, and is stored as the hover
                // position only when that check succeeds.
                WZVertex wPos = new WZVertex(-1, -1);
                Point2D.Double p = new Point2D.Double(x, y);

                Point2D.Double wp1 = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
                Point2D.Double wp2 = PanelCoordinateTranslation.translatePanelXYToBNG(getWidth(), getHeight(), controllingWindow.getScope(), controllingWindow.getScaling());

                // Ordered minX, maxX, minY, maxY. Panel y grows downward while BNG northing grows
                // upward, so the bottom-right corner (wp2) gives the minimum Y and the top-left
                // corner (wp1) gives the maximum Y.
                double[] windowBNGBounds = {wp1.getX(),wp2.getX(),wp2.getY(),wp1.getY()};

                if(dms.checkIfLineSegmentWithinToleranceDistance(p, windowBNGBounds, wPos))
                {
                    // This is the BNG position of the panel's top-left corner, not the cursor's.
                    hoverMapPosition = PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(), controllingWindow.getScaling());
                    hoverWPOS = wPos;
                    detectedWPos = wPos;
                    return cmsp;
                }
            }
        }

        // A plain polygon shape is resolved to the compound polygon that contains it among the
        // session's coverages. Any other shape type falls through and returns null.
        if(mo!=null && mo instanceof DrawableMapShape)
        {
            MapShape mp = ((DrawableMapShape)mo).getShape();

            if (mp instanceof MapShapePolygon)
            {
                CompoundMapShapePolygon cmsp = PolygonUtils.findCompoundMapPolygon((MapShapePolygon) mp, SessionWorkspace.getCoverages());
                return cmsp;
            }
        }
        else
        {
            System.out.println("Shape not detected or is wrong type");
            return null;
        }

        return null;
    }

    public void toggleBoreholes()
    {
        boreholesVisible = !boreholesVisible;
    }

    public MapScaling getScaling() {
        return controllingWindow.getScaling();
    }

    public MapScope getScope() {
        return controllingWindow.getScope();
    }

    /**
     * Get physical property measurement near a screen position
     */
    private PhysicalPropertyMeasurement findPropertyRecordByScreenXY(double screenX, double screenY) {
        int recordsNotChecked = 0;
        // Records outside the visible BNG extent are skipped before any pixel test. Those inside
        // count as hit when they are under 8 px from the cursor on both axes, i.e. within a 15x15
        // px box around the record.
        double[] visibleExtent = getVisibleExtent(); //minX, maxX, minY, maxY
        // With no physical properties manager no search is made and null is returned.
        if(SessionWorkspace.getPhysicalPropertiesManager()!=null)
        {
            for(PhysicalPropertyKeyedGrouping group : mc.getVisiblePhysicalPropertiesGroups())
            {
                for(PhysicalPropertyMeasurement pbr : group)
                {
                    Point2D.Double bhPt = PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(pbr.getX(),pbr.getY()), controllingWindow.getScope(), controllingWindow.getScaling());
                    if(pbr.getX()<visibleExtent[0]||pbr.getX()>visibleExtent[1]||pbr.getY()<visibleExtent[2]||pbr.getY()>visibleExtent[3]) recordsNotChecked++;
                    else
                    {
                        double deltaX = Math.abs(screenX-bhPt.getX());
                        double deltaY = Math.abs(screenY-bhPt.getY());
                        // The first record in group iteration order is returned, so overlapping
                        // records resolve to the earliest one.
                        if(deltaX<8 && deltaY<8) {return pbr;}
                    }
                }
            }
            return null;
        }
        return null;
    }

    private BGSAccession findAccessionByScreenXY(double screenX, double screenY) {
        double[] visibleExtent = getVisibleExtent(); //minX, maxX, minY, maxY
        if(SessionWorkspace.getAccessions()!=null && SessionWorkspace.getAccessions().size()>0)
        {
            for(BGSAccession acc : SessionWorkspace.getAccessions())
            {
                Point2D.Double bhPt = PanelCoordinateTranslation.translateBNGToPanelXY(acc, controllingWindow.getScope(), controllingWindow.getScaling());
                // Only accessions inside the visible extent are tested, using the same 8 px box as
                // boreholes and property records.
                if(!(acc.getX()<visibleExtent[0]||acc.getX()>visibleExtent[1]||acc.getY()<visibleExtent[2]||acc.getY()>visibleExtent[3]))
                {
                    double deltaX = Math.abs(screenX-bhPt.getX());
                    double deltaY = Math.abs(screenY-bhPt.getY());
                    if(deltaX<8 && deltaY<8) {return acc;}
                }
            }
            return null;

        }
        return null;
    }

    /**
     * Get boreholes
     */
    private Borehole findBoreholeByScreenXY(double screenX, double screenY) {
        int boreholesNotChecked = 0;
        double[] visibleExtent = getVisibleExtent(); //minX, maxX, minY, maxY
        // A null or empty layer list gives null. Only visible borehole datasets are searched, each
        // borehole first filtered by the visible extent.
        if(controllingWindow.getMapWindowConfiguration().getLayers()!=null && controllingWindow.getMapWindowConfiguration().getLayers().size()>0)
        {
            for(WindowLayer wl : controllingWindow.getMapWindowConfiguration().getLayers()) {
                if(wl.getLayer() instanceof BoreholeDataset && wl.isVisible())
                {
                    BoreholeDataset bds = (BoreholeDataset)wl.getLayer();
                    for(Borehole bh : bds.getBoreholes())
                    {
                        Point2D.Double bhPt = PanelCoordinateTranslation.translateBNGToPanelXY(bh, controllingWindow.getScope(), controllingWindow.getScaling());
                        if(bh.getX()<visibleExtent[0]||bh.getX()>visibleExtent[1]||bh.getY()<visibleExtent[2]||bh.getY()>visibleExtent[3]) boreholesNotChecked++;
                        else
                        {
                            double deltaX = Math.abs(screenX-bhPt.getX());
                            double deltaY = Math.abs(screenY-bhPt.getY());
                            if(deltaX<8 && deltaY<8) {return bh;}
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }
    
    private MapPoint findPointByScreenPosition(double x, double y, MapPointLayer layer) {
    	
    	if(layer!=null && layer.hasMapPoints()) for(MapPoint p : layer.getPoints())
    	{
			Point2D.Double screenPos = PanelCoordinateTranslation.translateBNGToPanelXY(p, controllingWindow.getScope(), controllingWindow.getScaling());
			double deltaX = Math.abs(x-screenPos.getX());
            double deltaY = Math.abs(y-screenPos.getY());
            // The tolerance is narrower vertically, under 8 px horizontally and under 5 px
            // vertically. There is no visible-extent filter, so every point in the layer is
            // tested.
            if(deltaX<8 && deltaY<5) {return p;}
    	}
    	
		return null;
	}

    /**
     * Get labels text box
     */
    private Label findActiveLabel(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getLabels().iterator(); iterator.hasNext();)
            {
                Label l = (Label)iterator.next();

                // The first label whose hit test succeeds is returned, in collection order.
                if(l.hit(x,y,this,ac))
                {
                    return l;
                }
            }
        return null;
    }

    /**
     * Get callout
     */
    private Callout findActiveCalloutByAnchor(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getCallouts().iterator(); iterator.hasNext();)
            {
                Callout c = (Callout)iterator.next();

                // Matches on the callout's own hit test. findActiveCalloutByLabel matches on the
                // label area instead.
                if(c.hit(x,y,this, ac))
                {
                    return c;
                }
            }
        return null;
    }

    /**
     * Get callout
     */
    private Callout findActiveCalloutByLabel(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getCallouts().iterator(); iterator.hasNext();)
            {
                Callout c = (Callout)iterator.next();

                if(c.hitLabel(x,y,this))
                {
                    return c;
                }
            }
        return null;
    }

    private Picture findActivePicture(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getPictures().iterator(); iterator.hasNext();)
            {
                Picture p = (Picture)iterator.next();

                if(p.hit(x,y,this, ac))
                {
                    return p;
                }
            }
        return null;
    }

    private Picture findResizePicture(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getPictures().iterator(); iterator.hasNext();)
            {
                Picture p = (Picture)iterator.next();

                // resize(x, y, this) serves as the test for whether the cursor is over the
                // picture's resize handle.
                if(p.resize(x,y,this))
                {
                    return p;
                }
            }
        return null;
    }
    private Arrow findActiveArrow(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getArrows().iterator(); iterator.hasNext();)
            {
                Arrow a = (Arrow)iterator.next();

                if(a.hit(x,y,this,ac))
                {
                    return a;
                }
            }
        return null;
    }
    private Arrow findResizeArrow(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
            for(Iterator iterator = ac.getArrows().iterator(); iterator.hasNext();)
            {
                Arrow p = (Arrow)iterator.next();

                // As with pictures, resize(x, y, this) is the handle hit test; the first matching
                // arrow wins.
                if(p.resize(x,y,this))
                {
                    return p;
                }
            }
        return null;
    }

    private Shape findActiveShape(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null)
        {
            List<Shape> shapes = new ArrayList<>();
            shapes.addAll(ac.getShapes());
            // The last shape in the collection takes priority, searched on a copy so the
            // collection itself is not reordered.
            Collections.reverse(shapes);
            for(Iterator iterator = shapes.iterator(); iterator.hasNext();)
            {
                Shape a = (Shape)iterator.next();

                if(a.hit(x,y,this,ac))
                {
                    return a;
                }
            }
        }
        return null;
    }

    private Annotation findActiveAnnotation(int x, int y, AnnotationCollection ac)
    {
        if(ac!=null && ac.hasAnnotations())
        {
            List<Annotation> annos = new ArrayList<>();
            annos.addAll(ac.getAnnotations());
            // The search runs over a reversed copy, so the last annotation in the collection wins
            // where several overlap, and the collection's own order is left unchanged.
            Collections.reverse(annos);
            for(Iterator iterator = annos.iterator(); iterator.hasNext();)
            {
                Annotation a = (Annotation)iterator.next();

                // Besides returning the hit, this sets hoverObject directly as a side effect.
                if(a.hit(x,y,this,ac))
                {
                    hoverObject = a;
                    return a;
                }
            }
        }
        return null;
    }

    private Borehole findBoreholeByMapXY(double mapX, double mapY)
    {
        int boreholesNotChecked = 0;

        for(Borehole bh : mc.getBoreholes())
        {
            double deltaX = Math.abs(mapX-bh.getX());
            double deltaY = Math.abs(mapY-bh.getY());
            // The tolerance here is 20 map units on each axis around the given map position. It
            // does not change with zoom, unlike the pixel-based searches.
            if(deltaX<20 && deltaY<20)
            {
                return bh;
            }
        }
        return null;
    }

}
