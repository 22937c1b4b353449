/*
 * Writes a four-vertex, two-triangle mesh as a Wavefront .obj file and compares every line of the
 * result.
 */
package uk.ac.draviren.squirrel.api.io.wavefront;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.draviren.squirrel.api.geometry.Triangle3d;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Writes a small mesh with WavefrontWriter and checks its vertex and face lines.
 */
class WavefrontWriterTest {

	@TempDir
	File dir;

	@Test
	void verticesThenOneBasedFaces() throws IOException {
		ArrayList<Vertex3d> vertices = new ArrayList<Vertex3d>(Arrays.asList(new Vertex3d(0, 0, 1.5),
				new Vertex3d(10, 0, 2), new Vertex3d(0, 10, -3), new Vertex3d(10, 10, 0)));
		// The triangle indices 1 to 4 address the four vertices counting from 1, and they show up
		// unchanged in the face lines.
		ArrayList<Triangle3d> triangles = new ArrayList<Triangle3d>(Arrays.asList(new Triangle3d(1, 2, 3), new Triangle3d(2, 4, 3)));
		TriangleMesh mesh = new TriangleMesh(vertices, triangles, Color.RED);
		mesh.setName("Chalk");
		File obj = new File(dir, "chalk.obj");

		// The writer takes a path string, not a File.
		WavefrontWriter.meshToWavefront(obj.getPath(), mesh);

		List<String> lines = Files.readAllLines(obj.toPath());
		// The expected lines are the mesh name as an "o" line, then one "v" line per vertex with
		// doubles in Double.toString form (2 becomes "2.0"), then one "f" line per triangle. The
		// colour produces no line.
		assertEquals(Arrays.asList("o Chalk", "v 0.0 0.0 1.5", "v 10.0 0.0 2.0", "v 0.0 10.0 -3.0", "v 10.0 10.0 0.0",
				"f 1 2 3", "f 2 4 3"), lines);
	}
}
