/*
 * Wraps native geological and UI objects in the simple objects that are handed to plugins, storing
 * each native object in its wrapper with setNativeObject. Boreholes get more structure: their
 * first log is wrapped, and every marker of that log is wrapped and attached to the simple
 * borehole.
 */
package ogms.plugins;

import ogms.plugins.objects.SimpleBorehole;
import ogms.plugins.objects.SimpleBoreholeLog;
import ogms.plugins.objects.SimpleBoreholeMarker;
import ogms.plugins.objects.SimpleCoord;
import ogms.plugins.objects.SimpleCropline;
import ogms.plugins.objects.SimpleCrossSection;
import ogms.plugins.objects.SimpleMapWindow;
import ogms.uicomponents.MapWindow;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;

public class SimpleObjectConverter {

	
	
	public static SimpleCrossSection createSimpleCrossSection(CrossSection cs){
		SimpleCrossSection scs = new SimpleCrossSection();
		scs.setNativeObject(cs);
		return scs;
	}
	
	public static SimpleCropline createSimpleCropline(Cropline cl){
		SimpleCropline scl = new SimpleCropline();
		scl.setNativeObject(cl);
		for (CroplineCoord coord : cl.getCoordinates()){
			new SimpleCoord(coord.getX(), coord.getY());
		}
		return scl;
	}
	
	public static SimpleBorehole createSimpleBorehole(GeologicalObject go){
		// The argument must be a Borehole, because this cast throws ClassCastException for any
		// other GeologicalObject.
		Borehole bh = (Borehole) go;
		System.out.println("Creating simple borehole object with:"+bh.getName());
		SimpleBorehole sBH = new SimpleBorehole();
		sBH.setNativeObject(bh);
		// With no log list, the borehole carries only its native object. Otherwise only the first
		// log is wrapped, and its markers are attached in the log's order.
		if (bh.getLogs()!=null){
			BoreholeLog log = bh.getLogs().get(0);
			SimpleBoreholeLog sBL = new SimpleBoreholeLog();
			sBL.setNativeObject(log);
			for (BoreholeMarker bm : log.getMarkers()){
				SimpleBoreholeMarker sBM = new SimpleBoreholeMarker();
				sBM.setNativeObject(bm);
				sBH.addSimpleBoreholeMarker(sBM);
			}
			sBH.setSimpleBoreholeLog(sBL);
			return sBH;
		}else{
			return sBH;
		}
	}
	
	public static SimpleMapWindow createSimpleMapWindow(MapWindow mw){
		// A null window gives null rather than an empty wrapper.
		if (mw!=null){
			SimpleMapWindow smw = new SimpleMapWindow();
			smw.setNativeObject(mw);
			return smw;
		}else{
			return null;
		}
	}
}
