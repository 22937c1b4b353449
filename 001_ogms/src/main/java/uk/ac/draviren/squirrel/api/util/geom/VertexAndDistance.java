/*
 * Pairs a Vertex3d with a distance, both fixed by the constructor and read through getters, with
 * no setters.
 */
package uk.ac.draviren.squirrel.api.util.geom;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

public class VertexAndDistance {

	private Vertex3d vertex;
	private double distance=-1.0;
	
	public VertexAndDistance(Vertex3d vertex, double distance)
	{
		this.vertex = vertex;
		this.distance = distance;
	}
	
	public double getDistance(){
		return this.distance;
	}
	
	
	public Vertex3d getVertex()
	{
		return this.vertex;
	}
}
