/*
 * Builds an axis-aligned box as a scene group of six Quadrilatteral faces centred on a stored
 * position. The constructor stores the fields and calls buildShape, which computes eight corners
 * and passes them to addFaces. The first call creates and registers the faces; every later call,
 * triggered by each size or position setter, reshapes the same faces in place. Colour,
 * transparency, selectability and mouse callbacks set on the cuboid are passed on to each face,
 * and getVertexArray flattens the faces into one interleaved float array.
 */
package ogms.opengl.shapes.quad;

import java.awt.Color;
import java.util.ArrayList;

import ogms.opengl.scene.GLGroup;
import ogms.opengl.scene.selection.Selectable;
import ogms.opengl.shapes.GLVertex;

public class Cuboid extends GLGroup implements Selectable {

	/**
	 * Holds the faces in the order of the fi array in buildShape; addFaces relies on this, reusing
	 * faces.get(i) for row i of fs on every rebuild.
	 */
	protected ArrayList<Quadrilatteral> faces;

	private float width;
	private float height;
	private float depth;
	private float posX;
	private float posY;
	private float posZ;
	private Color colour;
	private float transparency;
	
	private boolean selectable;

	public Cuboid() {
		this(0, 0, 0);
	}

	public Cuboid(Color c) {
		this(0, 0, 0, c);
	}

	public Cuboid(float x, float y, float z) {
		this(x, y, z, 10, 10, 10);
	}

	public Cuboid(float x, float y, float z, Color c) {
		this(x, y, z, 10, 10, 10, c, true);
	}

	public Cuboid(float x, float y, float z, float w, float h, float d) {
		this(x, y, z, w, h, d, Color.WHITE, true);
	}

	/**
	 * The size arguments are full extents, halved around (x, y, z) in buildShape. setSelectable
	 * runs while faces is still empty, so it only stores the flag; the faces copy it when addFaces
	 * creates them.
	 */
	public Cuboid(float x, float y, float z, float w, float h, float d, Color c, boolean selectable) {
		colour = c;
		
		
		posX = x;
		posY = y;
		posZ = z;
		
		width = w;
		height = h;
		depth = d;
		// Must exist before buildShape, because addFaces chooses between creating and reusing
		// faces by its size.
		faces = new ArrayList<>();
		
		setSelectable(selectable);
		
		buildShape();
	}

	public void buildShape() {
					
		// Each corner lies half an extent from the centre along each axis. With centre (0, 0, 0)
		// and size 10 x 10 x 10, point1 is (-5, -5, -5) and point7 is (5, 5, 5); points 1 to 4 sit
		// at minus z and points 5 to 8 at plus z.
		final GLVertex point1 = new GLVertex(getPosX() - (getWidth() / 2),
				getPosY() - (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point2 = new GLVertex(getPosX() - (getWidth() / 2),
				getPosY() + (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point3 = new GLVertex(getPosX() + (getWidth() / 2),
				getPosY() + (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point4 = new GLVertex(getPosX() + (getWidth() / 2),
				getPosY() - (getHeight() / 2), getPosZ() - (getDepth() / 2));
		final GLVertex point5 = new GLVertex(getPosX() - (getWidth() / 2),
				getPosY() - (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex point6 = new GLVertex(getPosX() - (getWidth() / 2),
				getPosY() + (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex point7 = new GLVertex(getPosX() + (getWidth() / 2),
				getPosY() + (getHeight() / 2), getPosZ() + (getDepth() / 2));
		final GLVertex point8 = new GLVertex(getPosX() + (getWidth() / 2),
				getPosY() - (getHeight() / 2), getPosZ() + (getDepth() / 2));
		
		// index 0 is a placeholder so the face indices below can be 1-based
		final GLVertex[] points = { new GLVertex(), point1, point2, point3,
				point4, point5, point6, point7, point8 };

		final Face[] fi = { Face.BOTTOM, Face.LEFT, Face.BACK, Face.RIGHT,
				Face.FRONT, Face.TOP };

		// Row i lists the corner numbers of the face tagged fi[i]; the first row, corners 1 to 4,
		// is the face whose corners are all at minus z, tagged BOTTOM.
		final int fs[][] = { {1, 2, 3, 4}, {6, 2, 1 ,5}, {5, 1, 4, 8}, {8, 4, 3, 7}, {7, 3, 2, 6}, { 8, 7, 6, 5 } };

		addFaces(fs, points, fi);

	}

	private void addFaces(final int fs[][], final GLVertex[] points, Face[] fi) {
		for (int i = 0; i < fs.length; i++) {
			final int f[] = fs[i];
			// True only during the first buildShape, when the size climbs from 0 to 6; after that
			// every rebuild takes the else branch.
			if (faces.size() < 6) {
				// Each face gets its own copies of the corners, so no face overwrites another's
				// vertex normals.
				Quadrilatteral q = new Quadrilatteral(copy(points[f[0]]), copy(points[f[1]]), copy(points[f[2]]),
						copy(points[f[3]]), getColour(), fi[i]);
				// A face's position is copied only when it is created. Later moves do not reach
				// it; flag changes are passed on by setSelectable.
				q.setPosX(getPosX());
				q.setPosY(getPosY());
				q.setPosZ(getPosZ());
				q.setSelectable(isSelectable());
				faces.add(q);
				addNode(q);
			} else {

				// Gives the existing face the new corners instead of creating a seventh; the check
				// below re-adds it only if it is no longer among the group's nodes.
				faces.get(i).setPs(points[f[0]], points[f[1]], points[f[2]], points[f[3]]);
				if (!getNodes().contains(faces.get(i))) {
					addNode(faces.get(i));
				}
			}
		}
	}

	/**
	 * Builds a new vertex from p's coordinates, so later changes to the result do not reach p.
	 */
	private GLVertex copy(GLVertex p) {
		return new GLVertex(p.getX(), p.getY(), p.getZ());
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Each size and position setter rebuilds at once, so three changes in a row recompute the
	 * corners three times.
	 */
	public void setWidth(float width) {
		this.width = width;
		buildShape();
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
		buildShape();
	}

	public float getDepth() {
		return depth;
	}

	public void setDepth(float depth) {
		this.depth = depth;
		buildShape();
	}

	/**
	 * Changes every face whose tag equals f; buildShape gives six distinct tags, so that is one
	 * face.
	 */
	public void setFaceColour(Face f, Color c) {
		for (Quadrilatteral face : faces) {
			if (face.getFaceAttribute().equals(f)) {
				face.setColour(c);
			}
		}
	}

	/**
	 * Returns the first face tagged f, or null when none matches.
	 */
	public Quadrilatteral getFace(Face f) {
		for (Quadrilatteral face : faces) {
			if (face.getFaceAttribute().equals(f)) {
				return face;
			}
		}
		return null;
	}

	@Override
	public void setTransparency(float transparency) {
		this.transparency = transparency;
		for (Quadrilatteral face : faces) {
			face.setTransparency(transparency);
		}
	}

	public void setColour(final Color c) {
		// Scales each 0 to 255 channel to 0 to 1, so red 255 becomes 1.0. The alpha comes from the
		// first face's material, so c's alpha is ignored.
		float[] rgba = new float[]{c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, faces.get(0).getLightMaterial().getAlpha()};
		setColour(rgba);		
	}
	/**
	 * Expects red, green, blue and alpha, each from 0 to 1, because java.awt.Color's float
	 * constructor rejects other values; colour is then read back from the first face.
	 */
	public void setColour(float [] colour) {
		if (faces != null) {
			for (Quadrilatteral f : faces) {
				setFaceColour(f.getFaceAttribute(), new Color(colour[0], colour[1], colour[2],colour[3]));
			}
			this.colour = faces.get(0).getColor();
		}
		else return;
	}

	public void setPosX(float posX) {
		this.posX = posX;
		buildShape();
	}
	
	public void setPosY(float posY) {
		this.posY = posY;
		buildShape();
	}
	public void setPosZ(float posZ) {
		this.posZ = posZ;
		buildShape();
	}
	public float getPosX() {
		return posX;
	}
	
	public float getPosY() {
		return posY;
	}
	
	public float getPosZ() {
		return posZ;
	}
		
	public Color getColour() {
		return colour;
	}

	@Override
	public float getTransparency() {
		return transparency;
	}
	
	/**
	 * Face by face in list order, writes each of the four corners followed by that face's normal,
	 * so all four corners of a face carry the same normal.
	 */
	public float[] getVertexArray() {
		ArrayList<Float> va = new ArrayList<>();		
		for (Quadrilatteral q : faces) {
			final float [] n = q.getNormal();
			final float [] v0 = q.getVertex0();
			final float [] v1 = q.getVertex1();
			final float [] v2 = q.getVertex2();
			final float [] v3 = q.getVertex3();
			
			add(va, v0);
			add(va, n);
			add(va, v1);
			add(va, n);
			add(va, v2);
			add(va, n);
			add(va, v3);
			add(va, n);
		}
		// Copies into a primitive array, since the list holds boxed Float values.
		float [] ret = new float[va.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = va.get(i);
		}
		return ret;		
	}
	
	private void add(ArrayList<Float> to, float [] from) {
		for (float f : from) {
			to.add(f);
		}
	}
	

	/**
	 * This and each other on… method registers r on every current face, not on the cuboid, so
	 * faces that exist at the time of the call are the only ones given r.
	 */
	@Override
	public void onMousePrimaryClicked(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMousePrimaryClicked(r);			
		}		
	}

	@Override
	public void MousePrimaryClicked() {
		
	}

	@Override
	public void onMousePrimaryPressed(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMousePrimaryPressed(r);			
		}	
	}

	@Override
	public void MousePrimaryPressed() {
	}

	@Override
	public void onMousePrimaryReleased(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMousePrimaryReleased(r);			
		}	
	}

	@Override
	public void MousePrimaryReleased() {
	}

	@Override
	public void onMouseSecondaryClicked(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseSecondaryClicked(r);			
		}	
	}
	@Override
	public void MouseSecondaryClicked() {
	}

	@Override
	public void onMouseSecondaryPressed(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseSecondaryPressed(r);			
		}	
	}
	@Override
	public void MouseSecondaryPressed() {
	}

	@Override
	public void onMouseSecondaryReleased(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseSecondaryReleased(r);			
		}	
	}
	@Override
	public void MouseSecondaryReleased() {
	}

	@Override
	public void onMouseWheelUp(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseWheelUp(r);			
		}	
	}
	@Override
	public void MouseWheelUp() {
	}

	@Override
	public void onMouseWheelDown(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseWheelDown(r);			
		}	
	}
	@Override
	public void MouseWheelDown() {
	}

	@Override
	public void onMouseWheelClicked(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseWheelClicked(r);			
		}	
	}
	@Override
	public void MouseWheelClicked() {
	}

	@Override
	public void onMouseWheelPressed(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseWheelPressed(r);			
		}	
	}
	
	@Override
	public void MouseWheelPressed() {
	}

	@Override
	public void onMouseWheelReleased(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseWheelReleased(r);			
		}	
	}
	@Override
	public void MouseWheelReleased() {
	}

	@Override
	public void onMouseEntered(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseEntered(r);			
		}	
	}
	@Override
	public void MouseEntered() {
	}

	@Override
	public void onMouseExited(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseExited(r);			
		}	
	}
	@Override
	public void MouseExited() {
	}

	@Override
	public void onMouseMoved(Runnable r) {
		for (Quadrilatteral f : faces) {
			f.onMouseMoved(r);			
		}	
	}
	@Override
	public void MouseMoved() {
	}

	/**
	 * Returns the group's flag, which faces copy when they are created and whenever setSelectable
	 * runs.
	 */
	@Override
	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Faces that already exist are given the same value.
	 */
	@Override
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;		
		for (Quadrilatteral f : faces) {
			f.setSelectable(selectable);
		}
	}
}
