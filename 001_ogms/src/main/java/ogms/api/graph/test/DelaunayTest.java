/*
 * Builds a TriangleMesh named "Testoo" from a Delaunay triangulation of five fixed points, all at
 * zero height, and prints each triangle's three corners as it goes.
 */
package ogms.api.graph.test;

import java.util.ArrayList;

import ogms.api.graph.Delaunay;

import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

public class DelaunayTest {

	public TriangleMesh getTestMesh(){
		TriangleMesh t = new TriangleMesh();
		t.setName("Testoo");
		Delaunay theDelaunay = new Delaunay();
		ArrayList <Vertex3d> vertices = new ArrayList <Vertex3d> ();
		vertices.add(new Vertex3d(431000, 266000, 0));
		vertices.add(new Vertex3d(471000, 283000, 0));
		vertices.add(new Vertex3d(425000, 269000, 0));
		vertices.add(new Vertex3d(371000, 347000, 0));
		vertices.add(new Vertex3d(410000, 301000, 0));
		theDelaunay.buildAll(vertices);
		Vertex3d[] theTriangles = theDelaunay.getAllTriangles();
		// The loop reads the triangle array in steps of three, taking each run of three vertices
		// as one triangle.
		for(int i = 0; i<theTriangles.length; i+=3){
			System.out.println(theTriangles[i]+"  "+theTriangles[i+1]+"  "+theTriangles[i+2]);
		}
		// A point shared by two triangles is added once for each triangle, so the vertex indices
		// i, i+1 and i+2 match the triangle at array position i.
		for(Vertex3d v3d : theTriangles){
			t.addVertex(v3d);
		}

		for(int i = 0; i<theTriangles.length; i+=3){
			t.addTriangle(i, i+1, i+2);
		}
		return t;
	}

	public static void main(String []args){

	}

}
