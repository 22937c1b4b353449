/*
 * Builds the tick-label groups for the three axes from static settings shared by every caller.
 * newGroup picks a builder by axis name, and each builder lays out three density levels of evenly
 * spaced labels plus one title. It copies the current font size, scale factor and transparency
 * into each label, then rotates the group once to the camera's current angles. Because the
 * settings are copied at build time, the setters only affect groups built afterwards, which is why
 * GLAxes sets the cap and scale before calling newGroup.
 */
package ogms.opengl.scene.axes;

import java.awt.Color;

import ogms.opengl.scene.GLSceneBuilder;
import ogms.opengl.scene.menu.components.GLLabel3D;

public class GLAxesLabelFactory {
	
	private static int fontSize = 20;

	/**
	 * Labels per level; the loops skip both ends, so X and Y get 2, 8 and 26 labels on levels 1, 2
	 * and 3.
	 */
	private static int noLabelsL1 = 3;
	private static int noLabelsL2 = 9;
	private static int noLabelsL3 = 27;
	
	/**
	 * Negative zoom threshold copied into each group; GLAxesLabelGroup.zoom compares the camera
	 * zoom against it.
	 */
	private static float level3Cap = -2500f;

	private static float scaleFactor = 1f;

	private static float transparency = .75f;

	/**
	 * Returns null for any axis name other than X, Y or Z. max is the far end of that axis's own
	 * range, while minX, minY and minZ place the labels on the other two axes.
	 */
	public static GLAxesLabelGroup newGroup(String axes, float minX, float minY, float minZ, float max){
		GLAxesLabelGroup ret = null;
		
		if (axes.equals("X")){
			ret = buildX(minX, minY, minZ, max);
		}else if (axes.equals("Y")){
			ret = buildY(minX, minY, minZ, max);
		}else if (axes.equals("Z")){
			ret = buildZ(minX, minY, minZ, max);
		}
		
		return ret;
	}

	private static GLAxesLabelGroup buildX(float minX, float minY, float minZ, float max) {
		
		GLAxesBehaviourHorizontal xb = new GLAxesBehaviourHorizontal();
		
		GLAxesLabelGroup xa = new GLAxesLabelGroup(xb);
		
		xa.setInlineAngle(90f);
		xa.setLevel3Cap(level3Cap);
		
		// The range is rounded to a whole number before spacing. Example: minX 0 and max 900 give
		// level 3 steps of 33.33, level 2 labels at 100 to 800 and level 1 labels at 300 and 600.
		float diff = Math.round(max - minX);
		float incr = (diff / noLabelsL3); 
		for (int i = 1; i< noLabelsL3; i++){
			float labNo = minX + (incr*i);
			GLLabel3D lab = new GLLabel3D("-" + labNo, labNo, minY, minZ);
			lab.setFontSize(fontSize);
			// Finer levels use smaller text: half scale on level 3, normal on level 2 and double
			// on level 1.
			lab.setScaleFactor(scaleFactor/2);
			lab.setColour(Color.RED);
			lab.setTransparency(transparency);
			xa.addLabel(3, lab);
		}
		incr = (diff / noLabelsL2); 
		for (int i = 1; i< noLabelsL2; i++){
			float labNo = minX + (incr*i);
			GLLabel3D lab = new GLLabel3D("-" + labNo, labNo, minY, minZ);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor);
			lab.setColour(Color.RED);
			lab.setTransparency(transparency);
			xa.addLabel(2, lab);
		}
		incr = (diff / noLabelsL1); 
		for (int i = 1; i< noLabelsL1; i++){
			float labNo = minX + (incr*i);
			GLLabel3D lab = new GLLabel3D("-" + labNo, labNo, minY, minZ);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor*2);
			lab.setColour(Color.RED);
			lab.setTransparency(transparency);
			xa.addLabel(1, lab);
		}
		
		// The title is added with addNode rather than addLabel, so zoom never hides it.
		GLLabel3D lab = new GLLabel3D("-East (X)", max, minY, minZ);
		lab.setFontSize(fontSize);
		lab.setScaleFactor(scaleFactor);
		lab.setColour(Color.RED);
		lab.setTransparency(transparency);
		xa.addNode(lab);
		
		// Sets the initial orientation; after that GLAxes re-rotates the group on each draw.
		xa.rotate(GLSceneBuilder.getCamera().rx.getAngle(), GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
		
		return xa;
	}

	private static GLAxesLabelGroup buildY(float minX, float minY, float minZ, float max) {
		
		GLAxesBehaviourHorizontal xb = new GLAxesBehaviourHorizontal();
		
		GLAxesLabelGroup xa = new GLAxesLabelGroup(xb);
		
		xa.setInlineAngle(0f);
		xa.setLevel3Cap(level3Cap);
		
		float diff = Math.round(max - minY);
		float incr = (diff / noLabelsL3); 
		for (int i = 1; i< noLabelsL3; i++){
			// Y labels step down from max instead of up from the minimum, and show the bare value
			// with no prefix.
			float labNo = max - (incr*i);
			GLLabel3D lab = new GLLabel3D(Float.toString(labNo), minX, labNo, minZ);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor/2);
			lab.setColour(Color.GREEN);
			lab.setTransparency(transparency);
			xa.addLabel(3, lab);
		}
		incr = (diff / noLabelsL2); 
		for (int i = 1; i< noLabelsL2; i++){
			float labNo = max - (incr*i);
			GLLabel3D lab = new GLLabel3D(Float.toString(labNo), minX, labNo, minZ);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor);
			lab.setColour(Color.GREEN);
			lab.setTransparency(transparency);
			xa.addLabel(2, lab);
		}
		incr = (diff / noLabelsL1); 
		for (int i = 1; i< noLabelsL1; i++){
			float labNo = max - (incr*i);
			GLLabel3D lab = new GLLabel3D(Float.toString(labNo), minX, labNo, minZ);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor*2);
			lab.setColour(Color.GREEN);
			lab.setTransparency(transparency);
			xa.addLabel(1, lab);
		}
		
		GLLabel3D lab = new GLLabel3D("-South (Y)", minX, max, minZ);
		lab.setFontSize(fontSize);
		lab.setScaleFactor(scaleFactor);
		lab.setColour(Color.GREEN);
		lab.setTransparency(transparency);
		xa.addNode(lab);
		
		xa.rotate(GLSceneBuilder.getCamera().rx.getAngle(), GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
		
		return xa;
	}

	private static GLAxesLabelGroup buildZ(float minX, float minY, float minZ, float max) {

		
		GLAxesBehaviourVertical xb = new GLAxesBehaviourVertical();
		
		GLAxesLabelGroup xa = new GLAxesLabelGroup(xb);
		
		xa.setLevel3Cap(level3Cap);
		
		// As called from GLAxes, minZ is the top of the Z range and max is its bottom, so diff is
		// usually negative and the labels step downward.
		float diff = Math.round(max - minZ);
		
		String pref = "";
		// Z uses half the counts with integer division: 13, 4 and 2 steps, giving 12, 3 and 1
		// labels.
		int zNoLab = noLabelsL3/2;
		float incr = (diff / zNoLab);
		for (int i = 1; i< zNoLab; i++){
			float labNo = minZ + (incr*i);
			// Values at or above zero get the "- -" prefix; negative values get none.
			if (labNo>=0){
				pref = "- -";
			}else{
				pref = "";
			}
			GLLabel3D lab = new GLLabel3D(pref+Float.toString(labNo), minX, minY, labNo);
			lab.setFontSize(fontSize);
			// Unlike X and Y, level 3 Z labels keep the normal scale rather than half.
			lab.setScaleFactor(scaleFactor);
			lab.setColour(Color.BLUE);
			lab.setTransparency(transparency);
			xa.addLabel(3, lab);
		}
		zNoLab = noLabelsL2/2;
		incr = (diff / zNoLab); 
		for (int i = 1; i< zNoLab; i++){
			float labNo = minZ + (incr*i);
			if (labNo>=0){
				pref = "- -";
			}else{
				pref = "";
			}
			GLLabel3D lab = new GLLabel3D(pref+Float.toString(labNo), minX, minY, labNo);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor);
			lab.setColour(Color.BLUE);
			lab.setTransparency(transparency);
			xa.addLabel(2, lab);
		}
		// Example: a Z range from 0 down to -300 gives diff -300, one step of -150 and a single
		// level 1 label at -150 with no prefix.
		zNoLab = (noLabelsL1+1)/2;
		incr = (diff / zNoLab); 
		for (int i = 1; i< zNoLab; i++){
			float labNo = minZ + (incr*i);
			if (labNo>=0){
				pref = "- -";
			}else{
				pref = "";
			}
			GLLabel3D lab = new GLLabel3D(pref+Float.toString(labNo), minX, minY, labNo);
			lab.setFontSize(fontSize);
			lab.setScaleFactor(scaleFactor*2);
			lab.setColour(Color.BLUE);
			lab.setTransparency(transparency);
			xa.addLabel(1, lab);
		}
		
		GLLabel3D lab = new GLLabel3D("-Elev (Z)", minX, minY, max);
		lab.setFontSize(fontSize);
		lab.setScaleFactor(scaleFactor);
		lab.setColour(Color.BLUE);
		lab.setTransparency(transparency);
		xa.addNode(lab);
		
		xa.rotate(GLSceneBuilder.getCamera().rx.getAngle(), GLSceneBuilder.getCamera().ry.getAngle(), GLSceneBuilder.getCamera().rz.getAngle());
		
		return xa;
	}

	/**
	 * @return the fontSize
	 */
	public static int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public static void setFontSize(int fontSize) {
		GLAxesLabelFactory.fontSize = fontSize;
	}

	/**
	 * @return the scaleFactor
	 */
	public static float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * @param scaleFactor the scaleFactor to set
	 */
	public static void setScaleFactor(float scaleFactor) {
		GLAxesLabelFactory.scaleFactor = scaleFactor;
	}

	/**
	 * @return the transparency
	 */
	public static float getTransparency() {
		return transparency;
	}

	/**
	 * @param transparency the transparency to set
	 */
	public static void setTransparency(float transparency) {
		GLAxesLabelFactory.transparency = transparency;
	}

	/**
	 * @return the level3Cap
	 */
	public static float getLevel3Cap() {
		return level3Cap;
	}

	/**
	 * @param avg the level3Cap to set
	 */
	public static void setLevel3Cap(float avg) {
		GLAxesLabelFactory.level3Cap = avg;
	}
	

}
