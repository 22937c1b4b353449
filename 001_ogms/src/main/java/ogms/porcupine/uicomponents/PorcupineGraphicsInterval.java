package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.image.BufferedImage;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Wraps a BoreholeInterval with a display colour, texture and width (grain-size step). Its natural
 * order is by interval depth.
 */
public class PorcupineGraphicsInterval implements Comparable<PorcupineGraphicsInterval> {

	/** Width in pixels of the widest grain-size step (step 5); each step is 20 px. */
	public static final int STEP_5 = 100;

	private BoreholeInterval interval;
	private Color colour = RockCodeLibrary.getDefaultColour();
	private RockCodeTexture texture;
	private int width = STEP_5;

	public PorcupineGraphicsInterval(BoreholeInterval bi) {
		this.interval = bi;
	}

	public BoreholeInterval getBoreholeInterval() {
		return interval;
	}

	public double getTopIntersection() {
		return interval.getTop();
	}

	public double getBaseIntersection() {
		return interval.getBase();
	}

	public AuxiliaryAttribute getLithology() {
		return interval.getLithology();
	}

	public AuxiliaryAttribute getLithostrat() {
		return interval.getLithostrat();
	}

	public AuxiliaryAttribute getDescription() {
		return interval.getAuxiliaryAttributes().getAuxiliaryAttribute("DESCRIPTION");
	}

	public Color getColour() {
		return colour;
	}

	public void setColour(Color c) {
		colour = c;
	}

	public RockCodeTexture getTexture() {
		return texture;
	}

	public void setTexture(RockCodeTexture t) {
		texture = t;
	}

	/**
	 * @return the texture image, or null when there is no texture or it cannot be loaded
	 */
	public BufferedImage getTexturePaint() {
		return texture == null ? null : texture.getTexture();
	}

	/**
	 * @return true when the texture image has transparent pixels, so the interval colour shows
	 *         through it without blending
	 */
	public boolean isTextureTransparent() {
		BufferedImage img = getTexturePaint();
		if (img == null || !img.getColorModel().hasAlpha()) {
			return false;
		}
		for (int i = 0; i < img.getWidth(); i++) {
			for (int j = 0; j < img.getHeight(); j++) {
				if ((img.getRGB(i, j) >>> 24) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Sets the width from a grain-size step 1 to 5 (20 px each, as in PreviewPanel).
	 */
	public void setWidthByCategory(int category) {
		width = category * 20;
	}

	/**
	 * Takes the colour and texture the rock code library holds for a lithology code.
	 */
	public void autoUpdateColourAndTexture(String lithology) {
		colour = RockCodeLibrary.getColourByName(lithology);
		texture = RockCodeLibrary.getTexture(lithology);
	}

	@Override
	public int compareTo(PorcupineGraphicsInterval o) {
		return interval.compareTo(o.getBoreholeInterval());
	}

	@Override
	public String toString() {
		String lith = (getLithology() != null && getLithology().getValue() != null) ? getLithology().getValue() : "";
		return getTopIntersection() + "m - " + getBaseIntersection() + "m " + lith;
	}
}
