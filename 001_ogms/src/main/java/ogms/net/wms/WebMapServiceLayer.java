/*
 * One layer offered by a WMS, filled in by the capabilities handler with name, title, parent title
 * and scale limits. It is shown to the session through Layerable with a label and the WMS layer
 * type.
 */
package ogms.net.wms;

import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class WebMapServiceLayer implements Layerable {

	private String name=null;
	private String title=null;
	private String parentTitle = null;
	/**
	 * Null until a scale is set; then index 0 holds the minimum and index 1 the maximum scale
	 * denominator.
	 */
	private double[] minMax=null;
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name=name;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title=title;
	}
	
	@Override
	public String getLayerLabel()
	{
		// Example: parent title "Geology" and title "Faults" give "[Geology] Faults"; with no
		// title the name is used, and "null" appears if both are null.
		String label = "";
		// prefix WMS layers with title of their parent WMS service
		// for clarity
		if(parentTitle != null && parentTitle.length() > 0)
			label += "[" + parentTitle + "] ";
		if(this.getTitle()!=null)
		{
			label += this.getTitle();
		}
		else
		{
			label += this.getName();
		}
		return label;
	}

	@Override
	public int getLayerType() {
		return WindowLayer.WMS;
	}

	@Override
	public double[] getBounds() {
		// No extent is known for WMS layers, so null is returned.
		return null;
	}
	
	public double[] getMinMaxScale() {
		return this.minMax;
		
	}
	
	public void setMinMaxScale(double minScale, double maxScale) {
		setMinScale(minScale);
		setMaxScale(maxScale);
	}
	
	public void setMaxScale(double max) {
		// The first setter call creates the pair with defaults 0 and 1000000, so setting only one
		// limit leaves the other at its default.
		if (this.minMax==null) {
			this.minMax=new double[] {new Double(0), new Double(1000000)};
		}
		this.minMax[1]=max;
	}
	
	public void setMinScale(double min) {
		if (this.minMax==null) {
			this.minMax=new double[] {new Double(0), new Double(1000000)};
		}
		this.minMax[0]=min;
	}
	
	// title of the parent WMS
	public void setParentTitle(String s) {
		this.parentTitle = s;
	}
	
	public String getParentTitle() {
		return this.parentTitle;
	}
	
}
