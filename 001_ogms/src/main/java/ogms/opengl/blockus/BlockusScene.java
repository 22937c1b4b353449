/*
 * Scene builder for the Blockus demo whose order and rotateAllLabels hooks do nothing.
 */
package ogms.opengl.blockus;

import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.Scene;

public class BlockusScene extends GLSceneBuilder {

	public BlockusScene(Scene s) {
		super(s);
	}


	@Override
	public void order() {

	}

	@Override
	public void rotateAllLabels() {

	}

}
