/*
 * Hosts a JOGL panel that renders a Scene through a Camera, with a 2D overlay that carries a
 * compass, and forwards GL lifecycle callbacks and mouse events to that scene. The constructor
 * wires the listeners and builds the camera, scene, overlay and a GLGeoScene builder, then
 * registers the scene with the LayerControl3D scene manager. init sets fixed GL state and starts
 * an FPSAnimator that keeps calling display, which draws the scene. reshape resizes the scene and
 * replaces the compass so it follows the new panel size. Mouse entry and exit resume and pause the
 * animator, and saveScreenshot reads the frame back into a PNG in the session workspace.
 */
package ogms.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;

import javax.imageio.ImageIO;

import ogms.context.SessionWorkspace;
import ogms.opengl.camera.Camera;
import ogms.opengl.glgeologicalobjects.GLGeoScene;
import ogms.opengl.glgeologicalobjects.Layerable3DObjectTransferHandler;
import ogms.opengl.light.Light;
import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.Scene;
import ogms.opengl.scene.menu.Overlay2D;
import ogms.opengl.scene.menu.Widget;
import ogms.opengl.scene.menu.components.GLCompass;
import ogms.opengl.scene.menu.components.GLLabel;
import ogms.opengl.scene.menu.panels.LayerControl3D;

public class Window3D extends GLJPanel implements GLEventListener, MouseListener, MouseMotionListener,
		MouseWheelListener {

	private static final long serialVersionUID = 1L;

	private Camera camera;
	private Scene scene;
	private Overlay2D menu;
	private GLSceneBuilder sceneBuilder;
	/**
	 * Starts false and is only read and written through its accessors in this class.
	 */
	private boolean sceneInitialisationFinished = false;
	
	/**
	 * Created in init, so it is null until the GL context first initialises; mouseEntered and
	 * mouseExited dereference it.
	 */
	private FPSAnimator animator;
	/**
	 * Replaced by a new instance on every reshape, so nothing should keep a reference to the old
	 * compass.
	 */
	private GLCompass comp;


	public Window3D(int width, int height, GLCapabilities cap) {
		super(cap);
		addGLEventListener(this);
		setSize(width, height);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);

		setTransferHandler(new Layerable3DObjectTransferHandler());
		
		camera = new Camera(-1000f);
		// The order is needed: the Scene needs the camera, and the overlay and GLGeoScene builder
		// are then built on this panel and that scene.
		scene = new Scene(camera, this);
		menu = new Overlay2D(this);
		sceneBuilder = new GLGeoScene(scene);
		

		Widget compass = new Widget("Compass", 0, 0, 50, 50);
		compass.setTransparency(0.5f);
		// The initial compass sits at width-75, height-100 under the half-transparent widget;
		// rebuildCompass later places it at width-50, height-50.
		comp = new GLCompass(width - 75, height - 100, compass);
		compass.addNode(comp);
		compass.addNodes(comp.getLabels());

		// The compass and its labels go into both the widget and the overlay menu, which is the
		// one the scene draws.
		menu.addNode(comp);
		menu.addNodes(comp.getLabels());

		// The array is empty, so the addNodes call below adds no scene nodes here.
		Drawable[] glNodes = {};

		// Both lights are created at the same position.
		Light light1 = new Light(20, 20, 1000);

		Light light2 = new Light(20, 20, 1000);

		scene.addLight(light1);
		scene.addLight(light2);

		scene.addNodes(glNodes);
		scene.setMenu(menu);
    
    // Registers the scene so the shared scene manager works on it; mouseMoved relies on this when
    // it updates cross sections.
    LayerControl3D.getInstance().getSceneManager().setScene(scene);
	}

	@Override
	public void init(GLAutoDrawable drawable) {

		// getGL may return either a GL4 or a GL2 object, and the cast assumes that object also
		// implements GL4bc.
		GL4bc gl = (GL4bc) getGL(drawable);

		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_BLEND);
		gl.glEnable(GL.GL_CULL_FACE);
		gl.glEnable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_NORMALIZE);

		gl.glCullFace(GL.GL_BACK);
		// Standard alpha blending: the result is source times source alpha plus destination times
		// one minus source alpha.
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		// LEQUAL lets fragments at exactly the stored depth pass, so geometry drawn again at the
		// same depth still shows.
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glShadeModel(GL2.GL_SMOOTH);
		gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		gl.glLineWidth(1f);
		
		// Create a animator that drives canvas' display() at the specified FPS.
		animator = new FPSAnimator(this, 240);
		// The animator starts only once the context exists, so display never runs before this GL
		// state is set.
		animator.start();
		
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {

	}

	@Override
	public void display(GLAutoDrawable drawable) {

		GL4bc gl = (GL4bc) getGL(drawable);

		scene.draw(gl);
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {

		GL4bc gl = (GL4bc) getGL(drawable);

		scene.reshape(gl, x, y, width, height);
		// The compass is rebuilt after the scene reshape, using the new width and height.
		rebuildCompass(width, height);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		scene.mouseClicked(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Each guard calls the animator only from the matching state: resume only while paused,
		// pause only while animating.
		if(animator.isPaused()) {
			animator.resume();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(animator.isAnimating()) {
			animator.pause();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		scene.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		scene.mouseReleased(e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		scene.mouseWheelMoved(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
    //prepare any graphical menu elements that need to watch the mouse to update themselves
    LayerControl3D.getInstance().getSceneManager().updateAllCrossSections();

		// Plain moves take the same path as drags, so the scene gets every pointer move.
		mouseDragged(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Any exception from the scene's move handler is logged here and never reaches the AWT
		// event thread.
		try {
			scene.mouseMove(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private GL getGL(GLAutoDrawable drawable) {
		GL gl;
		try {
			// getGL4 throws when the context is not GL4, and the catch then falls back to the GL2
			// view.
			gl = drawable.getGL().getGL4();
		} catch (Exception e) {
			gl = drawable.getGL().getGL2();
		}

		return gl;
	}

	public GLSceneBuilder getSceneBuilder() {
		return sceneBuilder;
	}

	public void setSceneBuilder(GLSceneBuilder sceneBuilder) {
		this.sceneBuilder = sceneBuilder;
	}

	public boolean isSceneInitialisationFinished() {
		return sceneInitialisationFinished;
	}

	public void setSceneInitialisationFinished(boolean sceneInitialisationFinished) {
		this.sceneInitialisationFinished = sceneInitialisationFinished;
	}

	public void refresh() {
		validate();
		repaint();
		// validate and repaint are queued through Swing, while display renders a frame straight
		// away.
		display();
	}
	
	/**
	 * Returns the saved file's name, or null when sceneName is null or the file could not be written.
	 */
	public String saveScreenshot(String sceneName) {
		int WIDTH = getWidth();
		int HEIGHT = getHeight();

		// Holds three floats per pixel (R, G, B) for the whole panel.
		FloatBuffer imageData = Buffers.newDirectFloatBuffer(WIDTH * HEIGHT * 3);

		scene.glReadPixels(0, 0, WIDTH, HEIGHT, GL.GL_RGB, GL.GL_FLOAT, imageData);
		display();
		// Rewinds so the relative get calls below start at the first pixel.
		imageData.rewind();
		int[] rgbArray = new int[WIDTH * HEIGHT];

		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {

				// Each channel in 0..1 is scaled to 0..255 and packed as 0xRRGGBB; for example
				// (1.0, 0.5, 0.0) gives 255<<16 + 127<<8 + 0 = 0xFF7F00.
				int r = (int) (imageData.get() * 255) << 16;
				int g = (int) (imageData.get() * 255) << 8;
				int b = (int) (imageData.get() * 255);

				// GL rows start at the bottom, so rows are flipped: with HEIGHT 600, row y=0 of
				// the buffer lands in image row 599.
				int i = ((HEIGHT - 1 - y) * WIDTH) + x;
				rgbArray[i] = (r) + (g) + (b);
			}
		}

		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);

		image.setRGB(0, 0, WIDTH, HEIGHT, rgbArray, 0, WIDTH);
		
		if (sceneName != null) {
			// save image to file
			String fileName = sceneName;

			// Screenshots go into a LINKED_IMAGE_CACHE folder under the current session directory,
			// and the folder is created when it is absent.
			String cacheFolder = SessionWorkspace.getCurrentDirectory() + File.separator + "LINKED_IMAGE_CACHE";

			File cache = new File(cacheFolder);

			if (!cache.exists() || !cache.isDirectory()) {
				cache.mkdir();
			}

			File imageToSave = new File(cacheFolder + File.separator + fileName + ".png");

			int duplicate = 0;

			// Never overwrites a file: if map.png exists it tries map_1.png, map_2.png and so on,
			// and duplicate keeps the last suffix tried.
			while (imageToSave.exists()) {
				imageToSave = new File(cacheFolder + File.separator + fileName + "_" + (++duplicate) + ".png");
			}

			try {
				ImageIO.write(image, "png", imageToSave);
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("Can not save screenshot!");
				return null;
			}

			// The returned name is the name of the file actually written, relative to the cache
			// folder and including any counter suffix.
			return fileName + (duplicate > 0 ? "_" + duplicate : "") + ".png";
		}
		
		// With a null name the image is built but never written.
		return null;

	}

	/**
	 * Removes the old compass and its GLLabel labels from the overlay, then builds a new compass
	 * under the same parent widget with its transparency carried over, and adds the compass and
	 * its labels back.
	 */
	private void rebuildCompass(int width, int height) {
		for(Drawable l : comp.getLabels()) {
			if(l instanceof GLLabel) {
				GLLabel label = (GLLabel) l;
				menu.getNodes().remove(label);
			}
		}
		menu.getNodes().remove(comp);
		// Read before comp is reassigned, so the new compass and labels get the old value.
		float transparency = comp.getTransparency();
		comp = new GLCompass(width - 50, height - 50, comp.getParent());
		comp.setTransparency(transparency);
		for(Drawable l : comp.getLabels()) {
			if(l instanceof GLLabel) {
				GLLabel label = (GLLabel) l;
				label.setTransparency(transparency);
			}
		}
		menu.addNode(comp);
		menu.addNodes(comp.getLabels());
	}

	@Override
	public FPSAnimator getAnimator() {
		return animator;
	}

}
