/*
 * Collects WZ points for a profile layer, each optionally tagged with one attribute, and keeps the
 * layer's name in its own lazily created attribute set under the suggested-name field. The layer
 * label is that name, the layer type is the point-values constant, and the depth-datum flag
 * defaults to false.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * A named set of attributed WZ points shown as a profile layer
 */
public class ProfilePointValues implements ProfileLayerable, Named, FlexibleAttribution
{
	
	private AuxiliaryAttributes attrs;
	
	private List<WZVertex> points;
	
	private boolean depthDatum; 
	
	public ProfilePointValues()
	{
		points = new ArrayList<WZVertex>();
	}
	
	
	public List<WZVertex> getPoints()
	{
		return this.points;
	}


	/**
	 * The attribute is set only when its key is non-null and non-empty; the value is stored as
	 * given, and the point is added either way.
	 */
	public void addPoint(double w, double z, String attr, String attrValue)
	{
		WZVertex wzv = new WZVertex(w,z);
		if((attr != null) && (attr.length() > 0))
		{
			wzv.getAuxiliaryAttributes().setAttributeValue(attr, attrValue);
		}
		this.points.add(wzv);
	}


	public String getLayerLabel()
	{
		return this.getName();
	}


	public int getLayerType()
	{
		return ProfileWindowLayer.POINT_VALUES;
	}


	/**
	 * Reading the name creates the attribute set if needed.
	 */
	public String getName()
	{
		return this.getAuxiliaryAttributes().getAttributeValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
	}


	public void setName(String name)
	{
		this.getAuxiliaryAttributes().setAttributeValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD, name);		
	}


	public AuxiliaryAttributes getAuxiliaryAttributes()
	{
		if(this.attrs == null)
		{
			this.attrs = new AuxiliaryAttributes();
		}		
		return this.attrs;
	}


	public void setDepthDatum(boolean b)
	{
		this.depthDatum = b;
	}


	public boolean isDepthDatum()
	{
		return this.depthDatum;
	}

}
