/*
 * Loads a shapefile on a background thread and turns its geometries into one new shape or point
 * layer, named after the file unless a custom name is given. It first asks the event thread to
 * attach the progress widget to the shapefile reader, then reads every geometry in the file.
 */
package ogms.context;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;

class ShapefileLoadThread extends Thread 
{

	private final File shapeFile;
	private final String customName;
	
	ShapefileLoadThread(File file, String s)
	{
		this.shapeFile = file;
		this.customName = s;
	}
	
	
	
	@Override
	public void run()
	{
		SwingUtilities.invokeLater(new ProgressWidgetSetter(this));
		List<GenericGeometry> listMS = ShapefileReader.readShapefile(shapeFile, null);
		// An empty result creates no layer at all.
		if (listMS.size() == 0) 
		{
			System.out.println("No shapes found");
			return;
		}
		// The type of the first geometry decides whether a shape or a point layer is created
		GenericGeometry firstGeom = listMS.get(0);
		String layerName = this.shapeFile.getName();
		if (customName != null) layerName = customName;
		// Only geometries of the first geometry's kind are added, so in a file that begins with a
		// shape any points are skipped; if the first is neither kind, no layer is made.
		if (firstGeom instanceof MapShape)
		{
			MapShapeLayer layer = ShapeLayerManager.addLayer(layerName);
			for (GenericGeometry gg : listMS)
			{
				if (gg instanceof MapShape)
				{
					MapShape ms = (MapShape)gg;
					layer.addMapShape(ms);
				}
			}
		}
		else if (firstGeom instanceof MapPoint)
		{
			MapPointLayer layer = PointLayerManager.addLayer(layerName);
			for (GenericGeometry gg : listMS)
			{
				if (gg instanceof MapPoint)		
				{
					MapPoint p = (MapPoint)gg;
					layer.addMapPoint(p);
				}
			}
		}
	}

}
