package ogms.opengl.glgeologicalobjects.crosssections;

import java.util.ArrayList;
import java.util.List;

import ogms.opengl.glgeologicalobjects.GLModelledObject;

/**
 * Combined cross section data for one type.
 * In addition to the GLModelledObject data, it also holds
 * the reversed data for the back face.
 *
 * <p>
 *
 */
public class GLCrossSectionDatasetTypeContainer extends GLModelledObject {

	public GLCrossSectionDatasetTypeContainer(ArrayList<Float> vert, ArrayList<Float> norm, String name,
			boolean triangles) {
		super(vert, norm, name, triangles);
	}

	@Override
	public void setArrays(ArrayList<Float> vert, ArrayList<Float> norm, boolean produceOBJ) {
		// Copies are reversed so that the caller's original order stays first in the lists.
		ArrayList<Float> vert2 = new ArrayList<Float>();
		ArrayList<Float> norm2 = new ArrayList<Float>();
		vert2.addAll(vert);
		norm2.addAll(norm);

		reverseVertices(vert2);
		reverseVertices(norm2);

		// The caller's lists are changed in place and double in length, for example 9 floats
		// become 18.
		vert.addAll(vert2);
		norm.addAll(norm2);

		super.setArrays(vert, norm, produceOBJ);
	}

	/**
	 * Reverses the order of 3-float triples but keeps x, y, z inside each one, so
	 * [a1,a2,a3,b1,b2,b3] becomes [b1,b2,b3,a1,a2,a3]. The size must be a multiple of 3.
	 */
	public static void reverseVertices(List<Float> vertices) {
		if (vertices == null || vertices.isEmpty()) {
			return;
		}

		// Create an array to hold the reversed vertices
		float[] reversedVertices = new float[vertices.size()];

		// Read vertices 3 at a time from the back of the original list
		for (int i = 0; i < reversedVertices.length; i += 3) {
			reversedVertices[i] = vertices.get(vertices.size() - 1 - (i + 2)); // x value
			reversedVertices[i + 1] = vertices.get(vertices.size() - 1 - (i + 1)); // y value
			reversedVertices[i + 2] = vertices.get(vertices.size() - 1 - i); // z value
		}

		// Copy the reversed vertices back into the original list
		for (int i = 0; i < reversedVertices.length; i++) {
			vertices.set(i, reversedVertices[i]);
		}
	}
}
