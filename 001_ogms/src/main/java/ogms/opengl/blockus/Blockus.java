/*
 * Runs a standalone block-building demo: main opens a frame holding this GL panel, and init builds
 * the camera, scene, a BlockusScene builder, one light and a starting Cuboid. addListeners gives
 * every face of a block a context menu to recolour or delete it, and a primary-click action that
 * places a new cuboid against that face. Each new cuboid is wired the same way, so building can go
 * on from any block. Button flags make drags rotate the camera with the primary button or
 * translate it with the middle button, the wheel zooms, and a 30 FPS animator redraws the scene
 * with its axes hidden.
 */
package ogms.opengl.blockus;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

import ogms.opengl.camera.Camera;
import ogms.opengl.light.Light;
import ogms.opengl.scene.Drawable;
import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.Scene;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.quad.Cuboid;
import ogms.opengl.shapes.quad.Face;
import ogms.opengl.shapes.quad.Quadrilatteral;

public class Blockus extends GLJPanel implements GLEventListener, MouseListener, MouseMotionListener,
		MouseWheelListener, KeyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Set in main; other code can reach the top-level window through it.
	 */
	public static JFrame frame;

	private Camera camera;
	private Scene scene;
	private GLSceneBuilder sceneBuilder;
	/**
	 * Set per button in mousePressed, and both flags are cleared in mouseReleased whichever button
	 * is released.
	 */
	private boolean primMbDown = false;
	private boolean midMbDown = false;
	private FPSAnimator animator;

	/**
	 * Only wires the listeners; the camera and scene are built in init, so the GL and mouse
	 * handlers depend on init having run first.
	 */
	public Blockus(int width, int height, GLCapabilities cap) {
		super(cap);
		addGLEventListener(this);
		setSize(width, height);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);

	}
	
	/**
	 * Builds one recolour item and one delete item and shares them across every face of the block.
	 */
	private void addListeners(final Cuboid block, final Scene scene) {
		JMenuItem mi = new JMenuItem("Change Colour");
		mi.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The colour is read from the BACK face as floats in 0..1, which is the range the
				// Color(float, float, float, float) constructor requires.
				float[] c = block.getFace(Face.BACK).getLightMaterial().getColour();
				JFrame f = new JFrame("");
				f.setSize(700, 500);
				final JColorChooser cc = new JColorChooser(new Color(c[0], c[1], c[2], c[3]));
				JButton okay = new JButton("Apply");
				f.getContentPane().add(cc, BorderLayout.CENTER);
				f.getContentPane().add(okay, BorderLayout.SOUTH);

				okay.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The chooser gives 0..255 channels, which are divided into 0..1 (for
						// example 128 becomes about 0.502); alpha is kept from the old colour, so
						// the chooser's alpha is not used.
						Color uc = cc.getColor();
						float r = (float) uc.getRed();
						float g = (float) uc.getGreen();
						float b = (float) uc.getBlue();
						float a = c[3];
						r /= 255f;
						g /= 255f;
						b /= 255f;
						float[] col = { r, g, b, a };
						block.setColour(col);
						f.dispose();
					}
				});

				f.setVisible(true);
			}
		});
		
		JMenuItem mj = new JMenuItem("Delete");
		mj.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the whole cuboid, whichever face was used.
				scene.remove(block);
			}
		});
		
		for(GLNode n : block.getAllNodes()) {
			// The cast assumes that every node of a Cuboid is a Quadrilatteral.
			final Quadrilatteral f = (Quadrilatteral) n;
			f.addContextItem(mi);
			f.addContextItem(mj);
			f.onMousePrimaryClicked(new Runnable() {
				
				@Override
				public void run() {
					// The new block is offset by one block size along the clicked face's normal,
					// with Y negated: normal {1,0,0} with width 1 gives posX+1, and {0,1,0} with
					// height 1 gives posY-1.
					int[] no = f.getFaceAttribute().getNormal();
					
					Cuboid c = new Cuboid(block.getPosX() + no[0]*block.getWidth(), 
							block.getPosY() + (-no[1])*block.getHeight(), block.getPosZ() + no[2]*block.getDepth(), block.getColour());
					// The new block is wired before it is added, so its faces respond as soon as
					// it is drawn.
					addListeners(c, scene);
					scene.addNode(c);
				}
			});;
		}
		
	}

	@Override
	public void init(GLAutoDrawable drawable) {

		camera = new Camera(-1f);
		scene = new Scene(camera, this);
		sceneBuilder = new BlockusScene(scene);
		
		Cuboid block = new Cuboid();

		
		addListeners(block, scene);
		
		Drawable[] glNodes =  { block};

		Light light3 = new Light(2000, 2000, -10000);
		
		scene.addLight(light3);

		scene.addNodes(glNodes);

		// Requests the GL2 view and casts it to GL4bc, which needs the GL4bc profile chosen in
		// main.
		GL4bc gl = (GL4bc) drawable.getGL().getGL2();

		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_BLEND);
		gl.glEnable(GL2.GL_LIGHTING);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glShadeModel(GL2.GL_SMOOTH);
		gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		
		// Create a animator that drives canvas' display() at the specified FPS.
		animator = new FPSAnimator(this, 30);
		animator.start();
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {

	}

	@Override
	public void display(GLAutoDrawable drawable) {

		GL4bc gl = (GL4bc) drawable.getGL().getGL2();

		// Hides the axes before every frame is drawn.
		scene.getAxes().setVisable(false);
		scene.draw(gl);

	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {

		

		GL4bc gl = (GL4bc) drawable.getGL().getGL2();

		scene.reshape(gl, x, y, width, height);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		scene.mouseClicked(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Other buttons set no flag but are still passed on to the scene.
		if (e.getButton() == MouseEvent.BUTTON1) {
			primMbDown = true;
		} else if (e.getButton() == MouseEvent.BUTTON2) {
			midMbDown = true;
		}
		scene.mousePressed(e);

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		primMbDown = false;
		midMbDown = false;
		scene.mouseReleased(e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {

		scene.mouseWheelMoved(e);

		// Wheel events go both to the scene and to the camera's zoom.
		camera.handleZoom(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {

		// Any exception from either move handler is swallowed here.
		try {
			scene.mouseMove(e);
			camera.mouseMove(e);
		} catch (Exception ex) {

		}

		// mouseDragged repeats the scene and camera moves, and it only rotates or translates while
		// a button flag is set.
		mouseDragged(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		if (primMbDown) {
			camera.handleRotate(e);
		} else if (midMbDown) {
			camera.handleTranslate(e);
		}

		try {
			scene.mouseMove(e);
			camera.mouseMove(e);
		} catch (Exception ex) {

		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Ctrl+S only prints a message; key events reach this panel only while it has focus.
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S) {
			System.out.println("ctrl+s");
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	public static void main(String[] args) {

		// Asks for the GL4bc profile with 8 bits for each colour and alpha channel.
		GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL4bc));

		capabilities.setRedBits(8);
		capabilities.setBlueBits(8);
		capabilities.setGreenBits(8);
		capabilities.setAlphaBits(8);

		System.out.println("System Capabilities:" + capabilities.toString());
		System.out.println("Profile Details: " + capabilities.getGLProfile().toString());
		System.out.println("Is GL4bc Supported?: " + capabilities.getGLProfile().isGL4bc());

		Blockus mw = new Blockus(1000, 1000, capabilities);

		// The frame's BorderLayout centre sizes the panel, overriding the 1000x1000 set in the
		// constructor.
		frame = new JFrame("Warning! On close of this window all will close, make sure you save!");
		frame.getContentPane().add(mw, BorderLayout.CENTER);
		frame.setSize(500, 500);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
		// Focus is requested so the KeyListener receives key events.
		mw.requestFocus();
	}

	public GLSceneBuilder getSceneBuilder() {
		return sceneBuilder;
	}

	public void setSceneBuilder(GLSceneBuilder sceneBuilder) {
		this.sceneBuilder = sceneBuilder;
	}

}
