/*
 * Fixed presets of size, padding and font for drawn shapes. Each constant holds a width and
 * height, an X and Y padding, and a font given by name, AWT style code and point size. createFont
 * builds a new Font from these on every call.
 */
package com.solmerix.core.ui.shapes;

import java.awt.Font;

/**
 * Size, padding and font settings for the drawn UI shapes.
 */
public enum ShapeStyle 
{		
        /**
         * The arguments are width, height, X padding, Y padding, then two font strings, of which
         * the second becomes the font name, then the AWT style (0 is Font.PLAIN, 1 is Font.BOLD)
         * and the point size. For example, PRIMARY gives an 80 by 32 box with bold 14-point
         * sans-serif.
         */
        BASIC(60, 20, 3, 3, "","sans-serif", 0, 12),
        PRIMARY(80, 32, 3, 3, "", "sans-serif", 1, 14),
        WIDEBASIC(150, 20, 3, 3, "", "sans-serif", 0, 12),
        /**
         * The circle presets have zero padding, so the arc sizes taken from them are also zero.
         */
        PRIMARYCIRCLE(50, 50, 0, 0, "", "sans-serif", 1, 12),       
        PRIMARYCIRCLESMALL(25, 25, 0, 0, "", "sans-serif", 1, 12),
        BOREHOLE(188, 13, 3, 3, "", "sans-serif", 1, 14),
        COMBO(60, 25, 0, 0, "", "sans-serif", 0, 8),
        MINICOMBO(40, 16, 0, 0, "", "sans-serif", 0, 8),
        LABEL(80, 32, 3, 3, "", "sans-serif", 0, 12),
        MENU(250, 30, 0, 0, "", "sans-serif", 0, 12),
        LARGEMENU(500, 60, 0, 0, "", "sans-serif", 0, 12),
        /**
         * A tall, narrow strip of 19 by 505.
         */
        SCROLLER(19, 505, 11, 11, "", "sans-serif", 0, 12),
        CHECKBOX(15, 15, 4, 4, "", "sans-serif", 1, 14),
        HYPERLINK(60, 20, 3, 3, "", "sans-serif", 1, 12) ;
     
     private double width;
     private double height;
     private double paddingX;
     private double paddingY;
     private String fontName;
     private int fontStyle;
     private int fontSize;
     
     
     ShapeStyle(double width, double height, double paddingX, double paddingY, String fontFamily, String fontName, int fontStyle, int fontSize)
     {
             this.width = width;
             this.height = height;
             this.paddingX = paddingX;
             this.paddingY = paddingY;
             this.fontName = fontName;
             this.fontStyle = fontStyle;
             this.fontSize = fontSize;
     }
     
     public double getWidth(){return width;}
     public double getHeight(){return height;}
     public double getPaddingX(){return paddingX;}
     public double getPaddingY(){return paddingY;}
     /** Corner arcs of the rounded outline, taken from the padding. */
     public double getArcWidth(){return paddingX;}
     /**
      * Like the arc width, this mirrors the padding, so styles with padding 3 get 3-unit corner
      * arcs.
      */
     public double getArcHeight(){return paddingY;}
     
     /**
      * Returns a fresh Font each time, so a caller can derive an underlined or resized copy
      * without affecting any other shape.
      */
     public Font createFont()
     {     	  
    	 return new Font(fontName, fontStyle, fontSize);
     }
     

}
