/*
 * Converts a colour name or a "#"-prefixed hex code into a java.awt.Color. Names are matched
 * case-insensitively against a fixed list of colours, each decoded from its hex form. Any other
 * input starting with "#" is decoded directly, and all remaining input gives null.
 */
package uk.ac.draviren.squirrel.util.colour;

import java.awt.Color;

public class ColourConverter {
	 /**
	  * colName must be non-null, since the first equalsIgnoreCase call would throw on null. GRAY
	  * and GREY give the same colour.
	  */
	 public static Color convertHTMLNameToRGB(String colName) {
		 // A "#" string that is not valid hex makes Color.decode throw NumberFormatException
		 // instead of returning null.
		 if (colName.equalsIgnoreCase("ORANGE")){return Color.decode("#FFA500");}
		 else if (colName.equalsIgnoreCase("WHITE")){return Color.decode("#FFFFFF");}
		 else if (colName.equalsIgnoreCase("BROWN")){return Color.decode("#8B4513");}
		 else if (colName.equalsIgnoreCase("SILVER")){return Color.decode("#C0C0C0");}
		 else if ((colName.equalsIgnoreCase("GRAY"))||(colName.equalsIgnoreCase("GREY"))){return Color.decode("#808080");}
		 else if (colName.equalsIgnoreCase("BLACK")){return Color.decode("#000000");}
		 else if (colName.equalsIgnoreCase("RED")){return Color.decode("#FF0000");}
		 else if (colName.equalsIgnoreCase("MAROON")){return Color.decode("#800000");}
		 else if (colName.equalsIgnoreCase("YELLOW")){return Color.decode("#FFFF00");}
		 else if (colName.equalsIgnoreCase("OLIVE")){return Color.decode("#808000");}
		 else if (colName.equalsIgnoreCase("LIME")){return Color.decode("#00FF00");}
		 else if (colName.equalsIgnoreCase("GREEN")){return Color.decode("#008000");}
		 else if (colName.equalsIgnoreCase("AQUA")){return Color.decode("#00FFFF");}
		 else if (colName.equalsIgnoreCase("TEAL")){return Color.decode("#008080");}
		 else if (colName.equalsIgnoreCase("BLUE")){return Color.decode("#0000FF");}
		 else if (colName.equalsIgnoreCase("NAVY")){return Color.decode("#000080");}
		 else if (colName.equalsIgnoreCase("FUCHSIA")){return Color.decode("#FF00FF");}
		 else if (colName.equalsIgnoreCase("PURPLE")){return Color.decode("#800080");}
		 
		 else if (colName.startsWith("#")){return Color.decode(colName);}
		 
		 else {return null;}
		
	 }
}
