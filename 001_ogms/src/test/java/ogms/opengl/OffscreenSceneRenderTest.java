package ogms.opengl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ogms.opengl.camera.Camera;
import ogms.opengl.light.Light;
import ogms.opengl.shapes.quad.Cuboid;

/**
 * Renders a red cube through the 3D view's own Camera, Light and Cuboid into an offscreen GL4bc
 * drawable and reads the pixels back. Needs an X display (CI runs Xvfb).
 */
class OffscreenSceneRenderTest {

	private static final int SIZE = 64;

	@Test
	void cameraLightAndCuboidDrawTheCubeInTheMiddleOfTheView() {
		GLProfile profile = GLProfile.get(GLProfile.GL4bc);
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		GLOffscreenAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
				.createOffscreenAutoDrawable(null, caps, null, SIZE, SIZE);

		ByteBuffer pixels = Buffers.newDirectByteBuffer(SIZE * SIZE * 4);
		// Default view: tilt -45, spin 135, eye 100 units from the pivot at the origin.
		Camera camera = new Camera(-100f);
		Cuboid cube = new Cuboid(0, 0, 0, 40, 40, 40, Color.RED, false);
		// On the camera's side of the cube, which sits at about (-50, 50, -71) in scene space.
		Light light = new Light(-100, 100, -141);

		drawable.addGLEventListener(new GLEventListener() {
			public void init(GLAutoDrawable d) {
			}

			public void dispose(GLAutoDrawable d) {
			}

			public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {
			}

			public void display(GLAutoDrawable d) {
				GL4bc gl = (GL4bc) d.getGL();
				gl.glViewport(0, 0, SIZE, SIZE);
				gl.glClearColor(0f, 0f, 1f, 1f);
				gl.glClear(GL4bc.GL_COLOR_BUFFER_BIT | GL4bc.GL_DEPTH_BUFFER_BIT);
				gl.glEnable(GL4bc.GL_DEPTH_TEST);
				gl.glEnable(GL4bc.GL_LIGHTING);
				camera.setCamera(gl, new GLU(), 1f);
				light.draw(gl);
				cube.draw(gl);
				gl.glFinish();
				gl.glReadPixels(0, 0, SIZE, SIZE, GL4bc.GL_RGBA, GL4bc.GL_UNSIGNED_BYTE, pixels);
			}
		});
		try {
			drawable.display();
		} finally {
			drawable.destroy();
		}

		assertArrayEquals(new int[] { 0, 0, 255 }, rgb(pixels, 1, 1), "corner shows the clear colour");
		int[] centre = rgb(pixels, SIZE / 2, SIZE / 2);
		assertTrue(centre[0] > 80 && centre[1] == 0 && centre[2] == 0, "centre shows the red cube: " + Arrays.toString(centre));
	}

	private static int[] rgb(ByteBuffer pixels, int x, int y) {
		int i = (y * SIZE + x) * 4;
		return new int[] { pixels.get(i) & 0xff, pixels.get(i + 1) & 0xff, pixels.get(i + 2) & 0xff };
	}
}
