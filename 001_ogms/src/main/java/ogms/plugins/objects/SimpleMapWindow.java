package ogms.plugins.objects;

import java.util.ArrayList;
import java.util.List;

import ogms.plugins.SimpleObjectConverter;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;

/**
 * Plugin-facing wrapper around a MapWindow. It holds null whenever the native object was not a
 * MapWindow, so every getter must check for that.
 */
public class SimpleMapWindow extends SimpleUserInterfaceObject {

    MapWindow mw = null;

    public void setNativeObject(Object o) {
        if (o instanceof MapWindow) {
            mw = (MapWindow) o;
        }
        else {
            // Clearing rather than keeping the previous window means a wrong type leaves the
            // wrapper empty, not pointing at stale data.
            mw = null;
        }
    }

    /**
     * Returns an array of doubles containing the minX, maxX, minY and maxY
     * values of the map window's spatial area
     * @return the map window's spatial area (minX, maxX, minY, maxY), or null
     */
    public double[] getSpatialBounds() {
        if (mw == null)
            return null;

        BoundingBox2D bbox = mw.getSpatialBounds();
        // The order is minX, maxX, minY, maxY, not the min/min/max/max layout some callers may
        // expect.
        return new double[]{bbox.getMinX(), bbox.getMaxX(), bbox.getMinY(), bbox.getMaxY()};
    }

    /**
     * Returns all the boreholes the map window has access to, regardless of
     * whether or not they are visible.
     * @return a list of <SimpleBorehole> objects
     */
    public List<SimpleBorehole> getAllBoreholes() {
        return getBoreholes(false);
    }

    /**
     * Returns all the boreholes the map window has access to that are visible
     * @return a list of <SimpleBorehole> objects
     */
    public List<SimpleBorehole> getVisibleBoreholes() {
        return getBoreholes(true);
    }

    /**
     * Returns all the boreholes the map window has access to. If
     * "visibleOnly" is set to 'true', then only those boreholes that are visible
     * on the map are returned
     * @param visibleOnly true to receive only boreholes that are visible on the map
     * @return a list of <SimpleBorehole> objects
     */
    private List<SimpleBorehole> getBoreholes(boolean visibleOnly) {

        // Returns null, not an empty list, when no window is wrapped, so callers must tell the two
        // apart.
        if (mw == null)
            return null;

        List<Borehole> nativeBoreholes = mw.getContext().getBoreholes();

        List<SimpleBorehole> pluginBoreholes = new ArrayList<SimpleBorehole>();

        for (Borehole b : nativeBoreholes) {

            // Visibility is decided by membership in the context's visible-object collection,
            // using that collection's own equality.
            if (visibleOnly && !mw.getContext().getVisibleGeologicalObjects().contains(b)) {
                    continue;
            }

            SimpleBorehole pluginBorehole = SimpleObjectConverter.createSimpleBorehole(b);

            pluginBoreholes.add(pluginBorehole);
        }

        return pluginBoreholes;
    }
}
