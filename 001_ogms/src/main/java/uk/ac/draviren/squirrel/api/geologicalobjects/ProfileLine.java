/*
 * Holds an ordered list of W, Z vertices with an identifier, modification info, lazily created
 * attributes and style settings, which are read and written through StyleUtilities. Editing
 * methods tolerate out-of-range positions, while the end-node checks compare coordinates exactly
 * and need a non-empty line. getElevationAtW and getLength walk consecutive vertex pairs as
 * segments, so both give nothing for fewer than two vertices.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CorrelationLineModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.Trackable;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Reusable String geometry for profiles; ie vertices, attribution and styles
 */
public class ProfileLine implements Trackable, LineInSection, Stylable, FlexibleAttribution
{
		
	private List<WZVertex> vertices;
	
	private GeoObjectIdentifier goi;
	
	private GeoObjectModificationInfo gom;

	private AuxiliaryAttributes attrs;
	
	public ProfileLine()
	{
		this.vertices = new ArrayList<WZVertex>();
		this.goi = new GeoObjectIdentifier();
		this.gom = new CorrelationLineModificationInfo();
	}
	
	public ProfileLine(ArrayList<WZVertex> vertices )
	{
		// The caller's list is kept, not copied, so later changes to it show up in this line.
		this.vertices = vertices;
		this.goi = new GeoObjectIdentifier();
		this.gom = new CorrelationLineModificationInfo();
	}
	
	public void addVertex(WZVertex vertex)
	{
		this.vertices.add(vertex);
	}
	
	public List<WZVertex> getVertices()
	{
		return this.vertices;
	}
	
	public void setVertices(ArrayList<WZVertex> theVertices)
	{
		this.vertices = theVertices;
	}
	
	public void setVertices(List<WZVertex> vertices)
	{
		this.vertices = vertices;
	}
	
	/**
	 * Out-of-range positions are clamped rather than rejected: with 3 vertices, position -2
	 * inserts at index 0, and positions 2 and 5 both append, because any position past the current
	 * last index appends.
	 */
	public void addVertex(WZVertex vertex, int position)
	{
		if(position < 0)
		{
			this.vertices.add(0, vertex);	
		}
		else if( position > (this.vertices.size() - 1) )
		{
			this.vertices.add(vertex);	
		}
		else
		{
			this.vertices.add(position, vertex);	
		}		
	}
	
	/**
	 * Removes the first vertex equal to the argument by equals; nothing happens if none matches.
	 */
	public void removeVertex(WZVertex vertex)
	{
		this.vertices.remove(vertex);	
	}
	
	/**
	 * Positions outside 0 to size-1 are silently ignored.
	 */
	public void removeVertex(int position)
	{
		if( (position >= 0) && (position < this.vertices.size()) )
		{
			this.vertices.remove(position);
		}
	}
	
	public void removeAllVertices()
	{
		this.vertices.clear();	
	}	

	
	/**
	 * Matches on exact W and Z equality, not identity; on an empty line get(0) throws.
	 */
	public boolean isFirstNode( WZVertex testNode )
	{
		boolean startNode = false;
		if( (this.getVertices().get(0).getW() == testNode.getW()) && (this.getVertices().get(0).getZ() == testNode.getZ()) )
		{
			startNode = true;	
		}	
		return startNode;
	}
	
	public boolean isLastNode( WZVertex testNode )
	{
		boolean endNode = false;
		int endPos = this.getVertices().size()-1;
		if( (this.getVertices().get(endPos).getW() == testNode.getW()) && (this.getVertices().get(endPos).getZ() == testNode.getZ()) )
		{
			endNode = true;	
		}	
		return endNode;
	}
	
	/**
	 * Returns the neighbour only for an end vertex and null for any other. With vertices A, B, C,
	 * a node equal to C returns B. The first-node check wins, so if the first and last vertices
	 * coincide, the second vertex is returned. On a one-vertex line get(1) throws.
	 */
	public WZVertex getAdjacentNode( WZVertex testNode )
	{
		WZVertex adjNode = null;
		if(	(!this.isFirstNode(testNode)) && (!this.isLastNode(testNode)) )
		{
			return adjNode;	
		}

		if( this.isFirstNode(testNode) )
		{
			adjNode = this.getVertices().get(1);	
		}	
		else if( this.isLastNode(testNode) )
		{
			adjNode = this.getVertices().get(this.getVertices().size()-2); 
		}
		return adjNode;		
	}
	
	/**
	 * Find the index of matching WZVertex in the line, if it exists.
	 * 
	 */
	public int indexOfVertex(WZVertex wzv)
	{
		return this.vertices.indexOf(wzv);
	}
	
	public GeoObjectIdentifier getGeoObjectIdentifier()
	{
		return this.goi;
	}
	
	/**
	 * Null-safe, unlike getVertices callers such as toString.
	 */
	public int getNumVertices()
	{
		if(this.getVertices() == null)
		{
			return 0;	
		}
		else
		{
			return this.getVertices().size();	
		}
	}
	
	@Override
	public String toString()
	{
		// Vertex strings are concatenated with no separator.
		StringBuffer sb = new StringBuffer();
		for(WZVertex vertex:this.getVertices())
		{
			sb.append(vertex.toString());	
		}
		return sb.toString();
	}

	@Override
	public GeoObjectModificationInfo getGeoObjectModifications()
	{
		return this.gom;
	}

	@Override
	public ObjectVersionHistory getDatastoreVersionHistory()
	{
		return null;
	}

	public WZVertex getLastVertex()
	{
		if(this.vertices == null)
		{
			return null;
		}
		else if(this.vertices.size() < 1)
		{
			return null;
		}
		else
		{
			return this.vertices.get(this.vertices.size()-1);	
		}	
	}
	
	public WZVertex getFirstVertex()
	{
		if(this.vertices == null)
		{
			return null;
		}
		else if(this.vertices.size() < 1)
		{
			return null;
		}
		else
		{
			return this.vertices.get(0);	
		}	
	}

	public void setGoi(GeoObjectIdentifier goi)
	{
		this.goi = goi;
	}

	public void setGom(GeoObjectModificationInfo gom)
	{
		this.gom = gom;
	}

	/**
	 * Collects every Z where the line meets the vertical at wPos, so a line that folds back gives
	 * several values. For each segment, an endpoint within 1e-10 of wPos contributes its own Z;
	 * otherwise a segment strictly straddling wPos, in either direction, contributes the Y of the
	 * point PointLineUtils places on it at wPos. An interior vertex at wPos is tested by both
	 * segments it belongs to. Fewer than two vertices give an empty list.
	 */
	@Override
	public List<Double> getElevationAtW(double wPos)
	{
		List<Double> detectedValues = new ArrayList<Double>();
		for(int i = 1; i < this.getVertices().size(); i++)
		{
			
			WZVertex v1 = this.getVertices().get(i-1);
			WZVertex v2 = this.getVertices().get(i);
			if(Math.abs(v1.getW() - wPos) < 0.0000000001)
			{
				detectedValues.add(v1.getZ());
			}
			else if(Math.abs(v2.getW() - wPos) < 0.0000000001)
			{
				detectedValues.add(v2.getZ());
			}
			else if(((v1.getW() < wPos) && (v2.getW() > wPos)) || ((v1.getW() > wPos) && (v2.getW() < wPos)))
			{
				Line2D.Double segment = new Line2D.Double(new Point2D.Double(v2.getW(),v2.getZ()) ,  new Point2D.Double(v1.getW(),v1.getZ()) );
				Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(segment,wPos);
				detectedValues.add(result.getY());
			}
		}
		return detectedValues;
	}

	@Override
	public double getLength()
	{
		// A null list or a single vertex has no segments, so the length is 0.
		if((this.getVertices() == null) || (this.getVertices().size() < 2))
		{
			return 0d;
		}
		double length = 0;
		for(int i = 1; i < this.getVertices().size(); i++)
		{
			WZVertex v1 = this.getVertices().get(i-1);
			WZVertex v2 = this.getVertices().get(i);
			Point2D.Double p1 = new Point2D.Double(v1.getW(), v1.getZ());
			Point2D.Double p2 = new Point2D.Double(v2.getW(), v2.getZ());
			// Length is the sum of the per-segment distances in W, Z space.
			length += PointLineUtils.detectDistanceBetweenPoints2D(p1,p2);
		}
		return length;
	}

	public String getLabel()
	{
		return "DTM Profile";
	}

	public Color getLineColour()
	{
		// Falls back to black when the style holds no line colour; the style is looked up twice.
		if(StyleUtilities.getLineColour(this) != null)
		{
			return StyleUtilities.getLineColour(this); 
		}
		else
		{
			return Color.BLACK; 
		}
	}

	public Color getFillColour()
	{
		return StyleUtilities.getFillColour(this);
	}

	public int getLineWeight()
	{
		return StyleUtilities.getLineWeight(this);
	}

	public String getLineEnds()
	{
		return StyleUtilities.getLineEnds(this);
	}

	public float[] getLinePattern()
	{
		return StyleUtilities.getLinePattern(this);
	}

	public int getFillTransparency()
	{
		return StyleUtilities.getFillTransparency(this);
	}

	public void setLineColour(Color c)
	{
		StyleUtilities.setLineColour(this, c);
	}

	public void setFillColour(Color c)
	{
		StyleUtilities.setFillColour(this, c);
	}

	public void setFillTransparency(int t)
	{
		StyleUtilities.setFillTransparency(this, t);
	}

	public void setLineWeight(int i)
	{
		StyleUtilities.setLineWeight(this, i);
	}

	public void setLineEnds(String e)
	{
		StyleUtilities.setLineEnds(this, e);
	}

	public void setLinePattern(String p)
	{
		StyleUtilities.setLinePattern(this, p);
	}

	/**
	 * Created on first access, so this never returns null.
	 */
	public AuxiliaryAttributes getAuxiliaryAttributes()
	{
		if(this.attrs == null)
		{
			this.attrs = new AuxiliaryAttributes();
		}
		return this.attrs;
	}

	public void setFontColour(Color c)
	{
		StyleUtilities.setFontColour(this, c);
	}

	public void setLineTransparency(int t)
	{
		StyleUtilities.setLineTransparency(this, t);
	}

	public void setFontName(String name)
	{	
		StyleUtilities.setFontName(this, name);
	}

	public void setFontStyle(String style)
	{
		StyleUtilities.setFontStyle(this, style);
	}

	public void setFontSize(String size)
	{
		StyleUtilities.setFontSize(this, size);
	}

	public int getLineTransparency()
	{
		return StyleUtilities.getLineTransparency(this);
	}

	public Color getFontColour()
	{
		return StyleUtilities.getFontColour(this);
	}

	public Font getFont()
	{
		return StyleUtilities.getFont(this);
	}
}
