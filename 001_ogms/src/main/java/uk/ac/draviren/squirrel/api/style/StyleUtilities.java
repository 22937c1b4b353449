/*
 * Keeps each style setting as a string auxiliary attribute on an object that must also be a
 * FlexibleAttribution, and turns those strings back into AWT colours, strokes and fonts. Setters
 * write text values under fixed keys, and getters read them, parse them and fall back to a
 * sentinel or default when a value is absent. The static pattern and line-end tables are empty
 * until setupLineStyleMappings runs, so it must be called before any stroke, pattern, index or
 * preview-image lookup. StylePanel and getLineImages draw previews by pattern position, so the
 * order of the patterns list is the index shared with the GUI.
 */
package uk.ac.draviren.squirrel.api.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public class StyleUtilities {

	//Aux attribute types
	public static String LINE_COLOUR = "LINE_COLOUR";
	/**
	 * These keys, with LINE_COLOUR above, are the attribute names that every setter writes, every
	 * getter reads and copyStyle copies, so a renamed key strands values that are already stored.
	 */
	public static String FILL_COLOUR = "FILL_COLOUR";
	public static String FONT_COLOUR = "FONT_COLOUR";
	public static String LINE_WEIGHT = "LINE_WEIGHT";
	public static String LINE_ENDS = "LINE_ENDS";
	public static String LINE_PATTERN = "LINE_PATTERN";
	public static String FILL_TRANSPARENCY = "FILL_TRANSPARENCY";
	public static String LINE_TRANSPARENCY = "LINE_TRANSPARENCY";
	public static String FONT_NAME = "FONT_NAME";
	public static String FONT_STYLE = "FONT_STYLE";
	public static String FONT_SIZE = "FONT_SIZE";
	
	//line patterns
	public static float[] LONG_DASHES = { 12.0f, 7.0f };
	/**
	 * Each array alternates dash and gap lengths in pixels, as a BasicStroke dash array does;
	 * SOLID_LINE has one element, and getStroke draws any pattern of length one or less without
	 * dashes.
	 */
	public static float[] DOTSANDDASHES = { 10.0f, 10.0f, 1.0f, 10.0f };
	public static float[] SHORT_DASHES = { 5.0f, 5.0f };
	public static float[] DOTTED = { 2.0f, 4.0f };
	public static float[] SOLID_LINE = { 1.0f };
	public static float[] DASH_DASH = { 15.0f, 8.0f, 5.0f, 8.0f };
	public static float[] XTRA_LONG_DASHES = { 17.0f, 7.0f };
	
	/**
	 * These names are the text stored under LINE_PATTERN; linePatterns maps each name to the array
	 * constant of the same meaning.
	 */
	public static String SOLID_LINE_PATTERN = "SOLID_LINE";
	public static String LONG_DASHES_PATTERN = "LONG_DASHES";
	public static String DOTSANDDASHES_PATTERN = "DOTSANDDASHES";
	public static String SHORT_DASHES_PATTERN = "SHORT_DASHES";
	public static String DOTTED_PATTERN = "DOTTED";
	public static String DASH_DASH_PATTERN = "DASH_DASH";
	public static String XTRA_LONG_DASHES_PATTERN = "XTRA_LONG_DASHES";
	
	/**
	 * Name-to-array table filled by setupLineStyleMappings; the arrays are the shared static
	 * instances, which the identity checks in getPatternName and getLinePatternIndex rely on.
	 */
	private static Map<String, float[]> linePatterns = new HashMap<String,float[]>(); 
	
	// line end caps
	public static String CAP_FLAT = "FLAT";
	/**
	 * Cap names stored under LINE_ENDS; setup maps FLAT, ROUND and SQUARE to 0, 1 and 2, the
	 * values of BasicStroke.CAP_BUTT, CAP_ROUND and CAP_SQUARE.
	 */
	public static String CAP_ROUND = "ROUND";
	public static String CAP_SQUARE = "SQUARE";	
	
	private static Map<String, Integer> lineEnds = new HashMap<String,Integer>();	
	
	/**
	 * Parallel lists in the same order, so position i in patterns and in patternNames describes
	 * one style; that position is the index used by StylePanel and getLineImages.
	 */
	private static ArrayList<float[]> patterns = new ArrayList<float[]>();
	private static ArrayList<String> patternNames = new ArrayList<String>();
	
	/**
	 * Fills all three tables; a second call appends all seven patterns again to the two lists,
	 * doubling the preview images, while the maps just overwrite their entries.
	 */
	public static void setupLineStyleMappings() {
		patterns.add(SOLID_LINE);
		patterns.add(LONG_DASHES);
		patterns.add(DOTSANDDASHES);
		patterns.add(SHORT_DASHES);
		patterns.add(DOTTED);
		patterns.add(DASH_DASH);
		patterns.add(XTRA_LONG_DASHES);
		patternNames.add(SOLID_LINE_PATTERN);
		patternNames.add(LONG_DASHES_PATTERN);
		patternNames.add(DOTSANDDASHES_PATTERN);
		patternNames.add(SHORT_DASHES_PATTERN);
		patternNames.add(DOTTED_PATTERN);
		patternNames.add(DASH_DASH_PATTERN);
		patternNames.add(XTRA_LONG_DASHES_PATTERN);	
		
		linePatterns.put(SOLID_LINE_PATTERN, SOLID_LINE); 
		linePatterns.put(LONG_DASHES_PATTERN, LONG_DASHES);
		linePatterns.put(DOTSANDDASHES_PATTERN, DOTSANDDASHES);
		linePatterns.put(SHORT_DASHES_PATTERN, SHORT_DASHES);
		linePatterns.put(DOTTED_PATTERN, DOTTED);
		linePatterns.put(DASH_DASH_PATTERN, DASH_DASH);
		linePatterns.put(XTRA_LONG_DASHES_PATTERN, XTRA_LONG_DASHES);	
		
		lineEnds.put(CAP_FLAT,0);
		lineEnds.put(CAP_ROUND,1);
		lineEnds.put(CAP_SQUARE,2);
	}
	
	public static float[] getStylePattern(int i)
	{
		// Valid indices are 0 to 6 after one setup call; List.get throws IndexOutOfBoundsException
		// for anything else, including any index before setup.
		return patterns.get(i);
	}
	
	public static String getPatternName(float[] patternFL)
	{		
		Iterator<String> iterator = linePatterns.keySet().iterator();  
		while (iterator.hasNext()) 
		{
		    String patternName = iterator.next();   
		    float[] current = linePatterns.get(patternName);
		    // Array equals compares references, so only the exact array stored in the map matches;
		    // an equal-valued copy falls through to the empty-string result.
		    if (current.equals(patternFL)) { return patternName; }
		}	
		return "";
	}
	
	public static float[] getLinePatternByName(String name)
	{
		if (linePatterns.containsKey(name))
		{
			return linePatterns.get(name);
		}
		else {
			// A null here makes getLinePattern return null, which in turn makes getStroke return
			// null.
			return null;
		}		
	}
	
	//construct the correct Stroke based on the auxiliary attributes for styling
	public static Stroke getStroke(Stylable s)
	{
		// A weight of -1 means no LINE_WEIGHT was stored, and it later causes a null stroke.
		int lw = getLineWeight(s);
		int le = BasicStroke.CAP_BUTT;
		String leStr = getLineEnds(s);
		if (leStr.length() > 0)
		{
			Integer i = lineEnds.get(leStr);
			// An unknown name such as "null" falls back to a butt cap, the same as having no
			// LINE_ENDS at all.
			if (i == null) { i = BasicStroke.CAP_BUTT; }
			le = i.intValue();
		}
		float[] pattern = getLinePattern(s);
		if (lw != -1 && le != -1 && pattern != null)
		{
			int join = BasicStroke.JOIN_ROUND;
			// Square and butt caps get mitred corners and round caps get round ones; 10.0f below
			// is the miter limit. Example: weight "5", ends "ROUND", pattern "DOTTED" gives
			// BasicStroke(5, CAP_ROUND, JOIN_ROUND, 10, {2,4}, 0).
			if (le == BasicStroke.CAP_SQUARE || le == BasicStroke.CAP_BUTT) { join = BasicStroke.JOIN_MITER; }
			if (pattern != null && pattern.length > 1)
			{
				return new BasicStroke(lw,le,join,10.0f,pattern,0.0f);						    	
			}
			else
			{
				return new BasicStroke(lw,le,join,10.0f);
			}				
		}				
		return null;
	}
	
	//construct the correct line colour based on the auxiliary attributes for styling
	public static Color getLineColour(Stylable s)
	{
		// The cast throws ClassCastException for a Stylable that is not also a
		// FlexibleAttribution; every accessor in this class makes the same cast.
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String lc = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.LINE_COLOUR);
		   if (lc != null && lc.length() > 0)
		   {			   			   
			   // The stored text is the signed packed int from Color.getRGB; new Color(int) reads
			   // only its RGB bits, so the alpha is rebuilt on the next line.
			   Color c = new Color(Integer.valueOf(lc).intValue());   			    
			   c = new Color(c.getRed(),c.getGreen(),c.getBlue(),StyleUtilities.getFillTransparency(s));
			   return c;
		   }
		}
		return null;		
	}
	
	//construct the correct font colour based on the auxiliary attributes for styling
	public static Color getFontColour(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String fc = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.FONT_COLOUR);
		   if (fc != null && fc.length() > 0)
		   {
			   // No alpha is applied, so the font colour always comes back opaque, whatever alpha
			   // it had when stored.
			   return new Color(Integer.valueOf(fc).intValue());   			  
		   }
		}
		return null;		
	}
	
	//construct the correct fill colour based on the auxiliary attributes for styling
	public static Color getFillColour(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String fc = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.FILL_COLOUR);
		   if (fc != null && fc.length() > 0)
		   {
			   Color c = new Color(Integer.valueOf(fc).intValue());   			  
			   // Alpha comes from the fill transparency; example: stored "-65536" (opaque red)
			   // with FILL_TRANSPARENCY "128" gives Color(255,0,0,128).
			   c = new Color(c.getRed(),c.getGreen(),c.getBlue(),StyleUtilities.getFillTransparency(s));
			   return c;
		   }
		}
		return null;		
	}
	
	//construct the correct fill transparency based on the auxiliary attributes for styling
	public static int getFillTransparency(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String strT = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.FILL_TRANSPARENCY);
		   // Text that will not parse prints a message and yields 0, which as an alpha is fully
		   // transparent; with no attributes at all the result is 255, fully opaque.
		   if (strT.length() > 0)
		   {			   
			   try { 
				   return Integer.parseInt(strT);			   
			   }  
			   catch(Exception ex) { System.err.println("invalid transparency value"); return 0; }
		   }
		}
		return 255; 
	}

	//construct the correct line transparency based on the auxiliary attributes for styling
	public static int getLineTransparency(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String strT = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.LINE_TRANSPARENCY);
		   if (strT.length() > 0)
		   {
			   // Same rule as fill transparency: bad text gives 0 and an empty attribute set gives
			   // 255.
			   try { 
				   return Integer.parseInt(strT);			   
			   }  
			   catch(Exception ex) { System.err.println("invalid transparency value"); return 0; }
		   }
		}
		return 255; 
	}
	
	//construct the correct line weight based on the auxiliary attributes for styling
	public static int getLineWeight(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String lw = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.LINE_WEIGHT);
		   if (lw.length() > 0)
		   {
			   // Unlike the transparency readers, a non-numeric weight is not caught, so
			   // NumberFormatException reaches the caller.
			   return Integer.parseInt(lw);
		   }
		}
		return -1;
	}
	
	//construct the correct line ends based on the auxiliary attributes for styling
	public static String getLineEnds(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
		   String le = ((FlexibleAttribution)s).getAuxiliaryAttributes().getAttributeValue(StyleUtilities.LINE_ENDS);
		   if (le.length() > 0)
		   {
			   return le;
		   }
		}
		// The empty string marks "no line ends"; getStroke checks its length before the map
		// lookup.
		return "";
	}
	
	//set the correct line colour based on the auxiliary attributes for styling
	public static void setLineColour(Stylable s, Color c)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		// Colours are stored as the decimal text of getRGB, alpha included; opaque red becomes
		// "-65536", which the colour getters parse back with Integer.valueOf.
		AuxiliaryAttribute aalc = new AuxiliaryAttribute(StyleUtilities.LINE_COLOUR,Integer.toString(c.getRGB()));
		attrs.setAuxiliaryAttribute(aalc);
	}
	
	//set the correct font colour based on the auxiliary attributes for styling
	public static void setFontColour(Stylable s, Color c)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		AuxiliaryAttribute aafc = new AuxiliaryAttribute(StyleUtilities.FONT_COLOUR,Integer.toString(c.getRGB()));
		attrs.setAuxiliaryAttribute(aafc);
	}
	
	//set the correct fill colour based on the auxiliary attributes for styling
	public static void setFillColour(Stylable s, Color c)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		AuxiliaryAttribute aafc = new AuxiliaryAttribute(StyleUtilities.FILL_COLOUR,Integer.toString(c.getRGB()));
		attrs.setAuxiliaryAttribute(aafc);
	}
	
	//set the correct fill transparency based on the auxiliary attributes for styling
	public static void setFillTransparency(Stylable s, int t)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		// Stored as decimal text, which the transparency getters parse back with Integer.parseInt.
		AuxiliaryAttribute aat = new AuxiliaryAttribute(StyleUtilities.FILL_TRANSPARENCY,t + "");
		attrs.setAuxiliaryAttribute(aat);
	}
	
	//set the correct line transparency based on the auxiliary attributes for styling
	public static void setLineTransparency(Stylable s, int t)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		AuxiliaryAttribute aat = new AuxiliaryAttribute(StyleUtilities.LINE_TRANSPARENCY,t + "");
		attrs.setAuxiliaryAttribute(aat);
	}
	
	//set the correct font name based on the auxiliary attributes for styling
	public static void setFontName(Stylable s, String name)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		AuxiliaryAttribute aalw = new AuxiliaryAttribute(StyleUtilities.FONT_NAME,name);
		attrs.setAuxiliaryAttribute(aalw);
	}
	
	//set the correct font style based on the auxiliary attributes for styling
	public static void setFontStyle(Stylable s, String style)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		// getFont parses this as an int, so style must be numeric text such as "1" for Font.BOLD.
		AuxiliaryAttribute aalw = new AuxiliaryAttribute(StyleUtilities.FONT_STYLE,style);
		attrs.setAuxiliaryAttribute(aalw);
	}
	
	//set the correct font size based on the auxiliary attributes for styling
	public static void setFontSize(Stylable s, String size)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		AuxiliaryAttribute aalw = new AuxiliaryAttribute(StyleUtilities.FONT_SIZE,size);
		attrs.setAuxiliaryAttribute(aalw);
	}
	
	//set the correct line weight based on the auxiliary attributes for styling
	public static void setLineWeight(Stylable s, int lw)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		AuxiliaryAttribute aalw = new AuxiliaryAttribute(StyleUtilities.LINE_WEIGHT,lw + "");
		attrs.setAuxiliaryAttribute(aalw);
	}
	
	//set the correct line ends based on the auxiliary attributes for styling
	public static void setLineEnds(Stylable s, String le)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		// Concatenation turns a null argument into the text "null", which getStroke treats as an
		// unknown cap and so as butt.
		AuxiliaryAttribute aale = new AuxiliaryAttribute(StyleUtilities.LINE_ENDS,le + "");
		attrs.setAuxiliaryAttribute(aale);
	}
	
	//set the correct line pattern based on the auxiliary attributes for styling
	public static void setLinePattern(Stylable s, String lp)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		// An empty name leaves any existing pattern untouched; the prints below run either way.
		if (lp.length() > 0) { AuxiliaryAttribute aalp = new AuxiliaryAttribute(StyleUtilities.LINE_PATTERN,lp);
				attrs.setAuxiliaryAttribute(aalp); }					
		System.out.println("setting pattern");
		System.out.println("line weight:" + getLineWeight(s));
		System.out.println("line ends:" + getLineEnds(s));
	}
	
	//construct the correct line pattern based on the auxiliary attributes for styling
	public static float[] getLinePattern(Stylable s)
	{
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		// Three outcomes: no attributes gives null; attributes but an empty pattern value gives
		// the solid {1.0f}; an unregistered name gives null from the map lookup.
		if (!attrs.isEmpty()) { 
			String lPattern = attrs.getAttributeValue(StyleUtilities.LINE_PATTERN);
			if (lPattern.length() > 0) {
			return getLinePatternByName(lPattern);
			}
			return new float[]{1.0f};
		} return null;	
	}
	
	//index of the pattern; if it is not found this is the last index (-1 when there are no patterns)
	public static int getLinePatternIndex(float[] p)
	{
		int i = -1;
		for (float[] pattern : patterns)
		{
			i++;
			// Identity comparison, so only arrays taken from this class's constants or tables are
			// found.
			if (pattern == p)
			{
				return i;
			}
		}
		return i;
	}
	
	/*
	 * Get images representing line styles - consisting of a list of images - one for each style
	 */
	public static List<BufferedImage> getLineImages(Color c, int w, String e)
	{
		List<BufferedImage> images = new ArrayList<BufferedImage>();
		// One panel is repainted once per pattern; its 120 by 20 size comes from the constructor's
		// setBounds, which the preferred size set below does not change.
		StylePanel lineStylePanel = new StylePanel();
		if (c != null) { lineStylePanel.setLineAttributes(c,w,e); }
		else { lineStylePanel.setLineAttributes(Color.BLACK,2,CAP_FLAT); }
		lineStylePanel.setPreferredSize(new Dimension(25,150));
		int numStyles = patterns.size();
		for (int i = 0; i < numStyles; i++)
		{		
			// Each image is 120 by 20 ARGB pixels and in patterns order, so image i matches
			// getStylePattern(i); with empty tables the list is empty.
			BufferedImage bi = new BufferedImage(lineStylePanel.getWidth(), lineStylePanel.getHeight(), BufferedImage.TYPE_INT_ARGB);	
			lineStylePanel.setIndex(i);
			// paint works without the panel being shown, and it reaches paintComponent, which
			// looks up the cap name in the line-end table.
			lineStylePanel.paint(bi.getGraphics());
			images.add(bi);
		}		
		return images;
	}
	
	public static Map<String, Integer> getLineEndMappings()
	{
		// Returns the live static map itself, so changes made by a caller affect every later
		// stroke and preview.
		return lineEnds;
	}
	
	public static Font getFont(Stylable s)
	{
		// The default is whatever font a fresh JPanel reports, used unless all three font
		// attributes are non-empty.
		Font ret = (new JPanel()).getFont();
		AuxiliaryAttributes attrs = ((FlexibleAttribution)s).getAuxiliaryAttributes();
		if (!attrs.isEmpty()) 
		{
			String name = attrs.getAttributeValue(StyleUtilities.FONT_NAME);
			String style = attrs.getAttributeValue(StyleUtilities.FONT_STYLE);
			String size = attrs.getAttributeValue(StyleUtilities.FONT_SIZE);
			if (name.length() > 0 && style.length() > 0 && size.length() > 0)
			{
				// Example: name "Serif", style "1", size "12" gives a bold 12-point Serif;
				// non-numeric style or size throws NumberFormatException.
				ret = new Font(name,Integer.valueOf(style).intValue(),Integer.valueOf(size).intValue());
			}
		}
		return ret;		
	}
	
	/*copy style details from one Stylable object to another*/
	public static void copyStyle(Stylable source, Stylable target)
	{
		// Null or non-FlexibleAttribution arguments are ignored without error.
		if (source == null || target == null) { return; }
		if (source instanceof FlexibleAttribution && target instanceof FlexibleAttribution)
		{
			AuxiliaryAttributes sourceAttrs = ((FlexibleAttribution)source).getAuxiliaryAttributes();
			AuxiliaryAttributes targetAttrs = ((FlexibleAttribution)target).getAuxiliaryAttributes();
			// Only keys present on the source are copied, so target values for keys the source
			// lacks stay as they were.
			if (sourceAttrs.containsAttribute(StyleUtilities.LINE_COLOUR))
			{
				targetAttrs.setAttributeValue(StyleUtilities.LINE_COLOUR, sourceAttrs.getAttributeValue(StyleUtilities.LINE_COLOUR));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.FILL_COLOUR))
			{
				targetAttrs.setAttributeValue(StyleUtilities.FILL_COLOUR, sourceAttrs.getAttributeValue(StyleUtilities.FILL_COLOUR));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.LINE_PATTERN))
			{
				targetAttrs.setAttributeValue(StyleUtilities.LINE_PATTERN, sourceAttrs.getAttributeValue(StyleUtilities.LINE_PATTERN));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.LINE_ENDS))
			{
				targetAttrs.setAttributeValue(StyleUtilities.LINE_ENDS, sourceAttrs.getAttributeValue(StyleUtilities.LINE_ENDS));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.LINE_WEIGHT))
			{
				targetAttrs.setAttributeValue(StyleUtilities.LINE_WEIGHT, sourceAttrs.getAttributeValue(StyleUtilities.LINE_WEIGHT));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.FILL_TRANSPARENCY))
			{
				targetAttrs.setAttributeValue(StyleUtilities.FILL_TRANSPARENCY, sourceAttrs.getAttributeValue(StyleUtilities.FILL_TRANSPARENCY));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.LINE_TRANSPARENCY))
			{
				targetAttrs.setAttributeValue(StyleUtilities.LINE_TRANSPARENCY, sourceAttrs.getAttributeValue(StyleUtilities.LINE_TRANSPARENCY));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.FONT_COLOUR))
			{
				targetAttrs.setAttributeValue(StyleUtilities.FONT_COLOUR, sourceAttrs.getAttributeValue(StyleUtilities.FONT_COLOUR));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.FONT_NAME))
			{
				targetAttrs.setAttributeValue(StyleUtilities.FONT_NAME, sourceAttrs.getAttributeValue(StyleUtilities.FONT_NAME));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.FONT_STYLE))
			{
				targetAttrs.setAttributeValue(StyleUtilities.FONT_STYLE, sourceAttrs.getAttributeValue(StyleUtilities.FONT_STYLE));
			}
			if (sourceAttrs.containsAttribute(StyleUtilities.FONT_SIZE))
			{
				targetAttrs.setAttributeValue(StyleUtilities.FONT_SIZE, sourceAttrs.getAttributeValue(StyleUtilities.FONT_SIZE));
			}
		}
	}	
}
