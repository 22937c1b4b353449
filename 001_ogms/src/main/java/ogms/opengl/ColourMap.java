package ogms.opengl;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import ogms.context.SessionWorkspace;
import ogms.opengl.light.GLMaterial;

/**
 * Basic object which stores a map of colours
 *
 */
public class ColourMap {
	
	/**
	 * Static and shared by every caller; addColour stores keys upper-cased, so lookups must
	 * upper-case too.
	 */
	private static Map<String, GLMaterial> materialColourMap = new HashMap<String, GLMaterial>(); 
	
	/**
	 * Adds a colour to the map
	 * @param k Name of the colour
	 * @param v Colour object itself
	 */
	public static void addColour(String k, GLMaterial v){
		materialColourMap.put(k.toUpperCase(), v);
	}
	
	/**
	 * Removes a colour from the map
	 * @param k Name of the colour
	 */
	public static void removeColour(String k){
		// The key is upper-cased to match how addColour stores it.
		materialColourMap.remove(k.toUpperCase());
	}
	
	/**
	 * Sets a colour in the map
	 * @param k Name of the colour
	 * @param v New colour object itself
	 */
	public static void setColour(String k, GLMaterial v){
		// As with removal, the key is upper-cased, and replace does nothing when the key is
		// absent.
		materialColourMap.replace(k.toUpperCase(), v);
	}
	
	/**
	 * Get the colour stored in the map based off String key
	 * @param k String key  
	 * @return the colour for the given String if found
	 */
	public static GLMaterial getColour(String k){
		
		GLMaterial tempMat = materialColourMap.get(k.toUpperCase());
		// An unknown name gets a material created and stored, so later calls return that same
		// material.
		if(tempMat==null){ tempMat = newRandMaterial(k); }
		return tempMat;
	}
	
	private static GLMaterial newRandMaterial(String k){
		Color co = SessionWorkspace.getRockColour(k);
		//Check rock properties table
		if(co!=null && co!=Color.LIGHT_GRAY){
			double r = co.getRed();
			double g = co.getGreen();
			double b = co.getBlue();
			// Channels are scaled to 0..1 for the float constructor, e.g. 204 becomes 0.8; the
			// result is then darkened.
			r = (r/255);
			g = (g/255);
			b = (b/255);
			
			Color c = new Color((float)r, (float)g, (float)b, 1.0f);
			newMaterial(k, c.darker());
		}else{ //This colour wasnt found in the rock properties
			
			// Each channel falls in 0..254, because the random value is below 1 before truncation.
			Color ranC = new Color((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255));
			newMaterial(k, ranC);
			
		}
		
		// newMaterial has just stored the upper-cased key, so this lookup finds it rather than
		// recursing again.
		return getColour(k);
	}
	/**
	 * Creates a new material from the given colour and adds it to the colour map
	 * @param k
	 * @param c
	 */
	public static void newMaterial(String k, Color c){
		GLMaterial randomMaterial = new GLMaterial(c);
		addColour(k.toUpperCase(), randomMaterial);
	}
	
	/**
	 * Returns the map in its entirety
	 * @return the colour map
	 */
	public Map<String, GLMaterial> getMap(){
		return materialColourMap;
	}
	
	/**
	 * Returns the first key whose material matches all four RGBA components exactly, or null when
	 * none does.
	 */
	public static String getLithoName(GLMaterial mat){
		String key = null;
		
		float[] mc = mat.getColour();
		
		for(int i = 0; i<materialColourMap.values().size(); i++){
			
			GLMaterial val = (GLMaterial)materialColourMap.values().toArray()[i];
			
			float[] vc = val.getColour();
			
			if(mc[0]==vc[0] && 
					mc[1]==vc[1] &&
					mc[2]==vc[2] &&
					mc[3]==vc[3]){
				
				// Assumes keySet and values list entries in the same order for the unchanged map.
				key = (String)materialColourMap.keySet().toArray()[i];
				break;
			}
		}
		
		return key;
	}
	
	/**
	 * A static method returns a float array colour based off a float value.
	 * NaN gives grey; otherwise the colour runs from red (low value)
	 * to green (high value).
	 */
	public static float[] getColourByValue(float f){
		
		if(Float.isNaN(f)){
			return new float[] { 0.5f, 0.5f, 0.5f, 1f};
		} else {
			
			//Shift down by one, clamp negatives to zero and scale values above one as RGB
			f = f-1.0f;
			
			// Example: 1.4 shifts to 0.4, giving red 0.6 and green 0.4; 2 gives pure green; 129
			// shifts to 128 and scales to about 0.5.
			if(f<0){
				f = 0;
			}else if(f>1.0f){
				f = f/255;
			}

			return new float[] { 1f-f, f, 0f, 1f};
		}	
	}
}
