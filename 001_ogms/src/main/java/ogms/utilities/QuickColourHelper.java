/*
 * Gives lithology codes a display step and a texture. On the first step lookup, the step table is
 * filled from a tab-separated LEGEND.txt read from the working directory. Colours from the same
 * lines go into a separate table. Codes are upper-cased on both storing and lookup, so matching
 * ignores case. Textures come from the LoadImages texture list, and each one handed out is
 * recorded once as a session texture.
 */
package ogms.utilities;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Lithology lookups for display steps and textures, with steps read from LEGEND.txt.
 */
public class QuickColourHelper {
	// legend.txt colours
	private static final Color clay = new Color(153, 176, 190);
	private static final Color silt = new Color(206, 212, 174);
	private static final Color sand = new Color(255, 249, 158);
	private static final Color gravel = new Color(247, 195, 0);
	private static final Color cobble = new Color(206, 107, 64);
	private static final Color boulder = new Color(220, 19, 123);
	private static final Color peat = new Color(188, 130, 92);
	private static final Color rock = new Color(0, 0, 0);
	/**
	 * Marks that the legend tables have been loaded, so the file is read at most once per run.
	 */
	private static boolean initialized = false;
	private static Hashtable<String, Color> colours = new Hashtable<>();
	private static Hashtable<String, Integer> steps = new Hashtable<>();

	private static void init() {
		colours.put("C", clay);
		colours.put("Z", silt);
		colours.put("S", sand);
		colours.put("V", gravel);
		colours.put("L", cobble);
		colours.put("B", boulder);
		colours.put("P", peat);
		colours.put("ROCK", rock);
		initialized = true;
	}
	/**
	 * Returns 1 for a null code, the legend step for a known code, and 5 for a code with no step
	 * entry.
	 */
	public static Integer getStepByName(String lithology)
	{
		if (lithology == null){
			return 1;
		}

		// The flag is set even when the file is missing or unreadable, so a failed load is not
		// retried and every later lookup falls back to 5.
		if (!initialized) {
			initializeColours();
			initialized = true;
		}

		Integer rVal = steps.get(lithology.toUpperCase());
		
		if (rVal == null){
			return 5;
		}
		
		return rVal;
		
	}

	public static Color getColourByName(String lithology) {
		System.out.println("This legend lookup should not be used");
		return null;
		
	}

	private static void initializeColours() {
		String filePath = "LEGEND.txt";

		try (FileReader filer = new FileReader(filePath);
				BufferedReader buffr = new BufferedReader(filer)) {

			String dataLine = "";

			while ((dataLine = buffr.readLine()) != null) {
				if (dataLine.length() > 0) {
					// Each line is tab-separated: code, red, green and blue, with the step in the
					// sixth column (index 5). Lines with fewer than four fields or a blank or invalid
					// colour value are skipped.
					String[] values = dataLine.split("\t");
					if (values.length >= 4 && values[1].trim().length() >= 1
							&& values[2].trim().length() >= 1
							&& values[3].trim().length() >= 1) {
						Color colour;
						try {
							colour = new Color(
								Integer.parseInt(values[1].trim()),
								Integer.parseInt(values[2].trim()),
								Integer.parseInt(values[3].trim()));
						} catch (IllegalArgumentException e) {
							// IllegalArgumentException covers both a non-numeric field
							// (NumberFormatException is a subclass) and a value outside 0–255,
							// which Color rejects. Either way the whole line is skipped.
							continue;
						}
						
						// The colour is stored even when the step column is absent, blank or not a
						// number. Such a code then has no step entry, and getStepByName gives 5
						// for it.
						colours.put(values[0].trim().toUpperCase(), colour);

						try {
							if (values.length >= 6) {
								String stepStr = values[5].trim();
								if (stepStr.length() > 0) {
									int step = Integer.parseInt(stepStr);
									steps.put(values[0].trim().toUpperCase(), step);
								}
							}
						} catch (NumberFormatException e) {
							// don't populate step
						}
					}
				}
			}
			buffr.close();
			filer.close();

		} catch (FileNotFoundException e) {
			System.out.println("File not found");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upper-cases the code and delegates to getStepByName, so it has the same null, known and
	 * unknown results.
	 */
	public static int getStepCategoryByName(String lithology) {
		if (lithology == null) {
			return 1;
		}

		lithology = lithology.toUpperCase();

		return getStepByName(lithology);
	}
	
	/**
	 * Returns null for a null code, when no texture list is loaded, or when the code has no
	 * texture.
	 */
	public static Texture getTexture(String lithology){
		if (lithology == null){
			return null;
		}
		
		if (LoadImages.getTextureList() == null){
			return null;
		}
		
		Texture texture = null;
		
		lithology = lithology.toUpperCase();
		
		if (LoadImages.getTextureList().containsKey(lithology)){
			texture = LoadImages.getTextureList().get(lithology);
			// The contains check keeps each texture in the session list only once, however often
			// it is requested.
			if (!LoadImages.getSessionTextures().contains(texture)){
				LoadImages.addSessionTexture(texture);
			}
		} else {
			texture = null;
		}
		
		return texture;
		
	}
}
