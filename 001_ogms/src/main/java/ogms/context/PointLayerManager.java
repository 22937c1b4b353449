/*
 * Holds the session's point layers in one static list shared by the whole application; layers can
 * be created by name, added, found by name, removed or cleared.
 */
package ogms.context;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;

public class PointLayerManager
{
	
	private static List<MapPointLayer> layers = new ArrayList<MapPointLayer>();
	
	
	
    /**
     * Returns true if the session has point layers.
     *
     * @return      true, if successful
     */
    public static boolean hasLayers()
    {
    	if (layers != null && layers.size() > 0) return true;
    	return false;
    }
    
    
    
    public static MapPointLayer addLayer(String layerName)
    {
    	MapPointLayer mpl = MapPointLayer.newInstance(layerName);
    	// Duplicate names are not checked, so getLayerByName returns whichever matching layer was
    	// added first.
    	layers.add(mpl);
    	return mpl;
    }
    
    
    
    public static void addLayer(MapPointLayer layer)
    {
    	if (layer == null) return;
    	if (layers == null) layers = new ArrayList<MapPointLayer>();
    	layers.add(layer);
    }
    
    
    
	public static List<MapPointLayer> getLayers()
	{
		return layers;
	}
	
	
	
	public static MapPointLayer getLayerByName(String name)
	{
		if (name == null || getLayers() == null) return null;
		for (MapPointLayer layer : getLayers())
		{
			// Matching ignores case, so 'Wells' finds a layer named 'WELLS'.
			if (layer.getName().equalsIgnoreCase(name))
			{
				return layer;
			}
		}
		return null;
	}


	
	public static void removeLayer(MapPointLayer layer)
	{
		if (layer == null) return;
		// Removal uses the list's equality check and removes only the first occurrence.
		getLayers().remove(layer);
		
	}
	
		
	
	public static void clear()
	{
		// Empties the list in place, so lists already returned by getLayers are emptied too.
		layers.clear();
	}
	
}
