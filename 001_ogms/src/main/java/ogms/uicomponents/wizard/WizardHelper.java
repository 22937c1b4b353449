/*
 * Static shortcuts for wizard map objects: a named shape layer added through ShapeLayerManager,
 * and a named MapWindow built with a new default MapWindowConfiguration.
 */
package ogms.uicomponents.wizard;

import ogms.context.ShapeLayerManager;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;

public class WizardHelper {
	
	public static MapShapeLayer createShapeLayer(String name) {
		
			return (ShapeLayerManager.addLayer(name));
	}
	
	public static MapWindow createMapWindow(String name) {
		
		return (new MapWindow(name, new MapWindowConfiguration()));
		
	}

}
