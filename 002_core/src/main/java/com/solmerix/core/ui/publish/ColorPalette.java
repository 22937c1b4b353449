package com.solmerix.core.ui.publish;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fill colours of the legend codes (GEOL_LEG, BKFL_LEG) used on coloured logs and sections, read
 * from the colour-codes file: one code a line, "code,red,green,blue" (commas, tabs or spaces
 * between; lines starting with # are comments).
 */
public final class ColorPalette {

	private static final Map<Integer, Color> colours = new HashMap<Integer, Color>();

	/**
	 * Reads the colour codes; a missing or unreadable file leaves the palette empty and only
	 * prints why.
	 */
	public static void loadColourCodes(String path) {
		colours.clear();
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("[,\\s]+");
				try {
					colours.put(Integer.valueOf(parts[0]), new Color(Integer.parseInt(parts[1]),
							Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
				} catch (RuntimeException e) {
					System.err.println("Bad colour code line: " + line);
				}
			}
		} catch (IOException e) {
			System.err.println("Unable to read colour codes: " + path);
		}
	}

	/** The colour of a legend code, white when the code has none. */
	public static Color colourForCode(int code) {
		Color colour = colours.get(code);
		return colour == null ? Color.WHITE : colour;
	}
}
