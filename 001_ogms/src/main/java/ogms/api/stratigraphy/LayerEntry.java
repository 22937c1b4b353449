/*
 * Colour and ornament stay null until set, and hasColour and hasOrnament test for that null.
 * Instances come only from newInstance, because the constructor is private.
 */
package ogms.api.stratigraphy;

import java.awt.Color;

/**
 * One rock code in a layer scheme, with an optional display colour and ornament name.
 */
public class LayerEntry {

	private String code;
	private Color colour;
	private String ornament;

	/**
	 * The code is stored as given; null or repeated codes are not rejected.
	 */
	private LayerEntry(String code) {
		this.code = code;
	}

	public static LayerEntry newInstance(String code) {
		return new LayerEntry(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Color getColour() {
		return colour;
	}

	public void setColour(Color colour) {
		this.colour = colour;
	}

	public boolean hasColour() {
		return colour != null;
	}

	public String getOrnament() {
		return ornament;
	}

	public void setOrnament(String ornament) {
		this.ornament = ornament;
	}

	public boolean hasOrnament() {
		return ornament != null;
	}
}
