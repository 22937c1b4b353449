package uk.ac.draviren.squirrel.api.style;

import java.awt.Color;
import java.awt.Font;

//interface for styling objects
public interface Stylable {
	
	//get line colour
	public Color getLineColour();
	
	//get fill colour
	public Color getFillColour();
	
	//get fill transparency
	public int getFillTransparency();
	
	//get line transparency
	public int getLineTransparency();
	
	//get line weight
	public int getLineWeight();
	
	//get line ends
	public String getLineEnds();
	
	//get line pattern
	public float[] getLinePattern();
	
	//set line colour
	public void setLineColour(Color c);
	
	//set fill colour
	public void setFillColour(Color c);
	
	//set fill transparency
	public void setFillTransparency(int t);
	
	//set line transparency
	public void setLineTransparency(int t);
	
	//set line weight
	public void setLineWeight(int weight);
	
	//set line ends
	public void setLineEnds(String le);
	
	//set line pattern
	public void setLinePattern(String name);
	
	//get font colour
	public Color getFontColour();
	
	//set font colour
	public void setFontColour(Color c);
	
	//get font
	public Font getFont();		
	
	//set font name
	public void setFontName(String name);
	
	//set font style
	public void setFontStyle(String name);
	
	//set font size
	public void setFontSize(String name);	
}
