package uk.ac.draviren.squirrel.api.io.wavefront;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import uk.ac.draviren.squirrel.api.geometry.Triangle3d;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Writes a triangle mesh as a Wavefront object (.obj) file: one "v x y z" line per vertex, then
 * one "f a b c" line per triangle. Both the mesh and the format number vertices from 1.
 */
public class WavefrontWriter {

	public static void meshToWavefront(String fileName, TriangleMesh mesh) throws IOException {
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
			if (mesh.getName() != null) {
				out.write("o " + mesh.getName());
				out.newLine();
			}
			if (mesh.getVertices() != null) {
				for (Vertex3d v : mesh.getVertices()) {
					out.write("v " + v.getX() + " " + v.getY() + " " + v.getZ());
					out.newLine();
				}
			}
			if (mesh.getTriangles() != null) {
				for (Triangle3d t : mesh.getTriangles()) {
					out.write("f " + t.getV1() + " " + t.getV2() + " " + t.getV3());
					out.newLine();
				}
			}
		}
	}
}
