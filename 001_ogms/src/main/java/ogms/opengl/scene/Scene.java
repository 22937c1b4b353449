/*
 * Renders a 3D scene each frame and routes mouse input to the camera and a selection scene. A draw
 * call clears the frame to the background colour, sets the camera, then draws lights, clipping
 * planes, layer groups, nodes, textures, plane outlines and axes, and finally any 2D overlay, the
 * pick scene and any pending screenshot. Each added node or group widens a shared bounding box
 * held in the min/max fields, which rebuilds the axes and moves the first light. A screenshot is
 * two-step: glReadPixels only records the request, and the next draw reads the pixels.
 */
package ogms.opengl.scene;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ogms.opengl.camera.Camera;
import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.light.Light;
import ogms.opengl.light.LightColour;
import ogms.opengl.scene.axes.GLAxes;
import ogms.opengl.scene.menu.Overlay2D;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.scene.selection.SelectionScene;
import ogms.opengl.scene.texture.GLTextureHandler;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLRoundNode;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.quad.ClippingPlane;
import ogms.opengl.shapes.quad.CuboidTest;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * This class controls the GL scene.
 */
public class Scene extends Parent implements GLMouseable
{

	private Camera camera;
	private ArrayList<Light> light;
	private LightColour background;
	private GLU glu;
	private GLJPanel parentWindow;

	private SelectionScene selectionScene;
	
	private GLTextureHandler textureHandler;
	private Overlay2D menu;
	private GLAxes axes;
	private GLNode pivotNode;
	private boolean primMbDown = false;
	private boolean midMbDown = false;

	private boolean drawPick = false;
	
	/**
	 * NaN means no bounds yet; getNodeBounds tests minX with isNaN to detect this, and resetMinMax
	 * and clear3D return all six fields to NaN.
	 */
	private float minX = Float.NaN;
	private float maxX = Float.NaN;
	private float minY = Float.NaN;
	private float maxY = Float.NaN;
	private float minZ = Float.NaN;
	private float maxZ = Float.NaN;
	
	/**
	 * Pushed by setScaleZ to groups, nodes, axes and textures, and copied onto every axes object
	 * that getNodeBounds rebuilds.
	 */
	private float scaleZ = 1.0f;
	
	/**
	 * Set by glReadPixels and cleared by takeScreenshot(gl), so one request causes exactly one
	 * read.
	 */
	private boolean takeScreenshot;
	/**
	 * The six glReadPixels arguments, kept in call order: x, y, width, height, format, type.
	 */
	private int[] screenshotData;
	private FloatBuffer screenshotOutput;

	/**
	 * Create a new Scene to draw into. A Camera gives the user control of view. A GLJPanel for getting mouse events and reshaping the window.
	 * @param camera
	 * @param glCanvas
	 */
	public Scene(Camera camera, GLJPanel glCanvas)
	{
		super();
		setGLU(new GLU());
		
		setCamera(camera);
		
		parentWindow = glCanvas;
		menu = null;

		setLight(new ArrayList<Light>());
		background = new LightColour(0.3f, 0.3f, 0.3f, 1f);
		// Shares the canvas, GLU and camera with this scene; addNode and remove keep its contents
		// in step with this scene.
		selectionScene = new SelectionScene(glCanvas, glu, camera);
		
		textureHandler = new GLTextureHandler();
		
		axes = new GLAxes();
		
		//set default plane motion
		addNode(new ClippingPlane(
				new GLVertex(-100000,1000000),
				0.0f,
				0.0f));
	}

	/**
	 * Performs actions that must be done in every display call.
	 */
	@Override
	public void draw(GL4bc gl)
	{
		gl.glClearColor(background.getR(), background.getG(), background.getB(), background.getAlpha());
		
		gl.glClear(GL4bc.GL_COLOR_BUFFER_BIT | GL4bc.GL_DEPTH_BUFFER_BIT);
		
		// The screenshot step runs after the overlay and pick drawing, so the pixels it reads
		// include them.
		drawRender(gl);
		
		if (menu != null)
			menu.draw(gl);
		
		if (isDrawPick())
		{
			selectionScene.draw(gl);
		}
		
		if (takeScreenshot)
		{
			takeScreenshot(gl);
		}
		
		gl.glFlush();

	}

	/*
	 * Draws the lights, planes, groups, nodes, textures, plane outlines and axes of the scene.
	 */
	private synchronized void drawRender(GL4bc gl)
	{
		// The aspect ratio is computed in float; a zero panel height gives an infinite or NaN
		// ratio.
		camera.setCamera(gl, getGlu(), (float) parentWindow.getWidth() / parentWindow.getHeight());
		
		drawLight(gl);

		//draw planes with no disabling
		drawPlanes(gl);
		
		drawGroups(gl);
		drawNodes(gl);

		textureHandler.draw(gl);
		
		disablePlanes(gl);
		drawPlaneOutlines(gl);
		
		axes.draw(gl);

	}

	private void drawLight(GL4bc gl)
	{
		// The default light is added on the first frame, so getLight() can still be empty before
		// then and getNodeBounds skips moving it.
		if (light.isEmpty())
		{
			// add a default light
			light.add(new Light(20.0f, 20.0f, 15.0f));
		}

		for (Light lightPoint : light)
		{
			// Static lights use the matrix the camera just set; dynamic ones apply the camera
			// transformations inside a push/pop so later drawing is unaffected.
			if(!lightPoint.isDynamic())
				lightPoint.draw(gl);
			else
			{
				gl.glPushMatrix();
				camera.setTransformations(gl);
				lightPoint.draw(gl);
				gl.glPopMatrix();
			}
		}
	}
	
	private void drawPlaneOutlines(GL4bc gl)
	{
		for(ClippingPlane p : getPlanes())
		{
			if(p.isClipping())	p.drawOutline(gl);
		}
	}

	/**
	 * Add all the groups that have been loaded to the scene.
	 */
	@Override
	public synchronized void drawGroups(GL4bc gl)
	{
		// Groups are rebuilt every frame from the layer list, keeping only WindowLayer3D entries,
		// so any groups set by other means are replaced here.
		List<? extends WindowLayer> ls = LayerControl3D.getInstance().getSceneManager().getLayers();
		ArrayList<GLGroup> gs = new ArrayList<GLGroup>();
		for(WindowLayer wl : ls)
		{
			if(wl instanceof WindowLayer3D)
			{
				gs.add(((WindowLayer3D)wl).getDrawableObject());
			}
		}
		setGroups(gs);
		
		super.drawGroups(gl);
	}
	
	@Override
	public void addNode(Drawable n)
	{
		super.addNode(n);
		getBounds(n);
		selectionScene.addNode(n);
	}
	
	public void getBounds(Drawable n)
	{
		if (n instanceof GLNode)
		{
			GLNode gln = (GLNode) n;
			getNodeBounds(gln);
		} else if (n instanceof GLGroup)
		{
			// A group widens the bounds once for each of its nodes.
			for (GLNode gln : ((GLGroup) n).getAllNodes())
			{
				getNodeBounds(gln);
			}
		}
	}

	private void getNodeBounds(GLNode n)
	{
		boolean change = false;
		// The first node sets all six bounds; later nodes only widen them. Example: with minX 0
		// and maxX 10, a node spanning -5 to 4 sets minX to -5, leaves maxX at 10 and marks a
		// change.
		if (Float.isNaN(minX)) {
			minX = n.getMinX();
			minY = n.getMinY();
			minZ = n.getMinZ();

			maxX = n.getMaxX();
			maxY = n.getMaxY();
			maxZ = n.getMaxZ();
			
			change = true;
		} else {
			if (n.getMinX() < minX) {
				minX = n.getMinX();
				change = true;
			}
			if (minY > n.getMinY()) {
				minY = n.getMinY();
				change = true;
			}
			if (minZ > n.getMinZ()) {
				minZ = n.getMinZ();
				change = true;
			}

			if (maxX < n.getMaxX()) {
				maxX = n.getMaxX();
				change = true;
			}
			if (maxY < n.getMaxY()) {
				maxY = n.getMaxY();
				change = true;
			}
			if (maxZ < n.getMaxZ()) {
				maxZ = n.getMaxZ();
				change = true;
			}
		}
		
		if (change) {
			// The new axes keep the old visibility and take the current scaleZ and camera zoom.
			boolean vis = axes.isVisible();
			
			axes = new GLAxes(minX,maxX,minY,maxY,minZ,maxZ);
			axes.setScaleZ(scaleZ);
			axes.zoom(camera.t.getZoom());
			axes.setVisable(vis);
			
			// Places the first light 20000 below each minimum; with minX 100 its x becomes -19900.
			if (!getLight().isEmpty())
				getLight().get(0).setLightPos(minX-20000, minY-20000, minZ-20000);
		}
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}

	public ArrayList<Light> getLight()
	{
		return light;
	}

	public void setLight(ArrayList<Light> light)
	{
		this.light = light;
	}

	public LightColour getBackground()
	{
		return background;
	}

	public GLU getGlu()
	{
		return glu;
	}
	
	public void setGLU(GLU glu)
	{
		this.glu = glu;
		// GLRoundNode holds this same GLU statically.
		GLRoundNode.setGlu(glu);
	}

	public void addLight(Light l)
	{
		getLight().add(l);
	}

	public void addLights(Light[] ls)
	{
		for (Light l : ls)
		{
			addLight(l);
		}
	}

	/**
	 * Entry point for all mouse events. Use the mouse to control the scene. The left mouse button rotates the camera around the 
	 * look at point. The middle mouse button moves the camera position or, whilst sroling in any menu with the mouse, allows the
	 * scrolling of menus. Scrolling with the mouse wheel zooms the camera in and out.
	 */
	@Override
	public void mouseMove(MouseEvent e)
	{
		// Check for camera interaction
		if (primMbDown)
		{
			// Rotation is blocked in pick mode; when the camera reports a rotation, the sub-group
			// list of each group is reversed in place.
			if (!isDrawPick() && camera.handleRotate(e))
			{
				// Rotation performed reverse lists for graphs
				for(GLGroup g : getGroups())	Collections.reverse(g.getGroups());
			}
		} else if (midMbDown)
		{
			if (!isDrawPick())	camera.handleTranslate(e);
		} else if (!e.isShiftDown() && !e.isControlDown() && !e.isAltDown())
		{
			camera.setInAction(false);
		}

		// The camera and the selection scene receive every move, whatever the button state, and
		// labels are rotated afterwards.
		camera.mouseMove(e);

		selectionScene.mouseMove(e);
		
		GLSceneBuilder.rotateLabels();
	}

	
	@Override
	public void mousePressed(MouseEvent e)
	{
		// Get which mouse button has been pressed
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			primMbDown = true;
		} else if(e.getButton() == MouseEvent.BUTTON2)
		{
			midMbDown = true;
		}
		
		// Only buttons 1 and 2 set flags, but every press is passed to the selection scene.
		selectionScene.mousePressed(e);
	}

	
	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Any release clears both flags, whichever button was let go.
		primMbDown = false;
		midMbDown = false;
		selectionScene.mouseReleased(e);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		camera.setInAction(false);
		selectionScene.mouseClicked(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Zoom is skipped in pick mode, yet the wheel direction is still forwarded: a negative
		// precise rotation counts as up, zero or positive as down.
		if(!isDrawPick()) camera.handleZoom(e);
		
		final double delta = e.getPreciseWheelRotation();
		if (delta < 0)
		{
			mouseWheelUp(e);

		} else
		{
			mouseWheelDown(e);
		}

	}

	@Override
	public void mouseWheelUp(MouseWheelEvent e)
	{
		selectionScene.mouseWheelUp(e);
	}

	@Override
	public void mouseWheelDown(MouseWheelEvent e)
	{
		selectionScene.mouseWheelDown(e);
		
	}

	public Camera getCamera()
	{
		return camera;
	}

	public GLJPanel getParent()
	{
		return parentWindow;
	}

	public float getMinX()
	{
		return minX;
	}

	public void setMinX(float minX)
	{
		this.minX = minX;
	}

	public float getMaxX()
	{
		return maxX;
	}

	public void setMaxX(float maxX)
	{
		this.maxX = maxX;
	}

	public float getMinY()
	{
		return minY;
	}

	public void setMinY(float minY)
	{
		this.minY = minY;
	}

	public float getMaxY()
	{
		return maxY;
	}

	public void setMaxY(float maxY)
	{
		this.maxY = maxY;
	}

	public float getMinZ()
	{
		return minZ;
	}

	public void setMinZ(float minZ)
	{
		this.minZ = minZ;
	}

	public float getMaxZ()
	{
		return maxZ;
	}

	public void setMaxZ(float maxZ)
	{
		this.maxZ = maxZ;
	}

	private void resetMinMax()
	{
		minX = Float.NaN;
		maxX = Float.NaN;
		minY = Float.NaN;
		maxY = Float.NaN;
		minZ = Float.NaN;
		maxZ = Float.NaN;
		
		// Rebuilds the bounds from every remaining node; with no nodes they stay NaN and the axes
		// are not rebuilt.
		for(GLNode n : getAllNodes())
		{
			getNodeBounds(n);
		}
	}

	public void reshape(GL4bc gl, int x, int y, int width, int height)
	{
		// Sets the viewport first, then the projection with the new ratio, then tells the overlay
		// the new size.
		gl.glViewport(x, y, width, height);

		// the aspect ratio (width/height) should match the aspect ratio of the
		// field of view (fovy)
		camera.setCamera(gl, glu, (float) width / height);
		
		if(menu!=null)	menu.reshape(width, height);
	}

	public Overlay2D getMenu()
	{
		return menu;
	}

	public void setMenu(Overlay2D menu)
	{
		this.menu = menu;
		
		selectionScene.setMenu(menu);
	}

	public GLAxes getAxes()
	{
		return axes;
	}


	public void remove(Drawable n)
	{
		if (n instanceof GLNode)
		{
			getNodes().remove((GLNode) n);
			selectionScene.getNodes().remove((GLNode) n);

			// Removing a node or group recomputes the bounds from scratch; removing planes and
			// lights leaves the bounds unchanged.
			resetMinMax();
		} else if (n instanceof GLGroup)
		{
			getGroups().remove((GLGroup) n);
			selectionScene.getGroups().remove((GLGroup) n);

			resetMinMax();
		} else if (n instanceof ClippingPlane) 
		{
			getPlanes().remove((ClippingPlane) n);
			selectionScene.getPlanes().remove((ClippingPlane) n);
		} else if (n instanceof Light) 
		{
			// Lights are removed only from the light list, not from the selection scene.
			getLight().remove((Light) n);
		}
	}
	
	public void setScaleZ(float scaleZ)
	{
		this.scaleZ = scaleZ;
		
		// Reaches only the groups and nodes held now; nodes added later are not rescaled here.
		for(GLGroup g : getGroups())		g.setScaleZ(scaleZ);
		
		for(GLNode n : getNodes())
		{
			n.setScaleZ(scaleZ);
		}
		
		getAxes().setScaleZ(scaleZ);
		
		getTextureHandler().setScaleZ(scaleZ);
	}
	
	public float getScaleZ()
	{
		return scaleZ;
	}

	public void clear3D()
	{
		// Planes known to the scene builder are removed one by one before the static removeAll;
		// lights are left untouched by clear3D.
		for(ClippingPlane c : GLSceneBuilder.getInstance().getPlanes())
		{
			c.remove();
		}	
		ClippingPlane.removeAll();
		
		setNodes(new ArrayList<GLNode>());
		setGroups(new ArrayList<GLGroup>());
		
		minX = Float.NaN;
		maxX = Float.NaN;
		minY = Float.NaN;
		maxY = Float.NaN;
		minZ = Float.NaN;
		maxZ = Float.NaN;
		
		scaleZ = 1.0f;
		// The fresh axes do not carry over the old visibility setting.
		axes = new GLAxes();
		
		// Puts the camera pivot back at the origin with z at -20.
		getCamera().t.setPivot(0, 0, 0);
		getCamera().t.setZ(-20);
		
		selectionScene.clear();
		
		if (menu!=null)
			menu.clear();
		
	}

	public void setPivotNode(GLNode glNode) {
		pivotNode = glNode;
	}

	public GLNode getPivotNode() {
		// Without a pivot node, each call returns a new CuboidTest at the minimum corner, which is
		// NaN while no bounds exist.
		if (pivotNode==null) {
			return new CuboidTest(getMinX(), getMinY(), getMinZ());
		}
		return pivotNode;
	}
	
	public GLTextureHandler getTextureHandler()
	{
		return textureHandler;
	}

	public boolean isDrawPick()
	{
		return drawPick;
	}
	
	public void setDrawPick(boolean drawPick)
	{
		// Entering pick mode takes the camera out of action; leaving it puts the camera back in
		// action.
		this.drawPick = drawPick;
		
		//inverse
		this.camera.setInAction(!drawPick);
	}

	private void takeScreenshot(GL4bc gl)
	{
		// The read happens only when the buffer has capacity; the flag is cleared in either case,
		// so a zero-capacity request is dropped.
		if (screenshotOutput.capacity() > 0)
		{
			gl.glReadPixels(screenshotData[0], screenshotData[1], screenshotData[2], screenshotData[3],
					screenshotData[4], screenshotData[5], screenshotOutput);
		}

		takeScreenshot = false;
		
	}

	public void glReadPixels(int x, int y, int width, int height, int glRgb, int glFloat, FloatBuffer imageData)
	{
		// Nothing is read yet; the buffer is filled during the next draw, so the caller must wait
		// for a frame before using it.
		int[] screenshotDataTemp =
		{ x, y, width, height, glRgb, glFloat };
		screenshotData = screenshotDataTemp;
		screenshotOutput = imageData;

		takeScreenshot = true;
	}
}
