/*
 * Holds an ordered, editable polyline of PointXY vertices in the map plane, with auxiliary
 * attributes created on first use. Vertices are appended, inserted, replaced or removed by index
 * on the backing list, and getCoordinates hands out that same list, so a caller that edits it
 * changes the line. Style values are not kept here: the style getters and setters pass the line
 * itself to StyleUtilities, while the font values and line transparency are fixed or ignored.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.style.Stylable;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class MapLine implements Stylable, FlexibleAttribution{
	
	/**
	 * Starts as an empty ArrayList; setCoordinates replaces it with the caller's list, which may
	 * be null, and only getNumVertices and getLength check for that.
	 */
	private List<PointXY> coordinates;
	private AuxiliaryAttributes attrs;
	
	public MapLine(){
		coordinates = new ArrayList<>();		
	}
	
	public void addCoordinate(double x, double y){
		addCoordinate(new Coord(x, y));
	}
	
	public void addCoordinate(Coord coordinate){
		coordinates.add(coordinate);
	}
	
	public List<PointXY> getCoordinates(){
		return coordinates;
	}
	
	public void setCoordinates(List<PointXY> coordinates){
		this.coordinates = coordinates;	
	}
	
	public void addPosition(PointXY pointXY) {
		coordinates.add(pointXY);	
	}
	
	/**
	 * Overwrites the vertex at index i; an index equal to or past the end is ignored rather than
	 * appended, so use addPosition or insertPosition to grow the line.
	 */
	public void replacePosition(PointXY p, int i){
		if(i < coordinates.size()){
			coordinates.set(i,p);
		}
	}
	
	/**
	 * Sums lineLength2D over each consecutive pair of vertices, so n vertices give n minus one
	 * segments; with fewer than two vertices, or no list, the length is 0.
	 */
	public double getLength(){
		
		if(getCoordinates()!=null && getCoordinates().size() >= 2){		
			double length = 0;
			PointXY pt1 = getCoordinates().get(0);
			PointXY pt2 = null;
			for(int i = 1; i < getCoordinates().size(); i++){
				pt2 = getCoordinates().get(i);
				length += PointLineUtils.lineLength2D(new Point2D.Double(pt1.getX(),pt1.getY()), 
						new Point2D.Double(pt2.getX(),pt2.getY()));
				pt1 = pt2;
			}
			return length;
		}
		return 0;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Vertices are numbered from 1, giving lines such as Vertex (1) followed by the point's
		// own text.
		int sub = 1;
		
		sb.append("Vertices: \n");
		
		for(PointXY vertex : getCoordinates()){
			sb.append("Vertex (" + sub + ") " + vertex.toString() + "\n");
			sub++;
		}
		sb.append("\n");
		return sb.toString();
	}

	public void insertCoordinate(int i, Coord coord) {
		coordinates.add(i, coord);		
	}
	
	public void insertPosition(int i, PointXY position){
		coordinates.add(i,position);
	}

	public int getNumVertices() {
		if(coordinates==null)
			return 0;
		return coordinates.size();
	}
	
	public PointXY getFirstCoord(){
		return coordinates.get(0);
	}
	
	/**
	 * Needs at least one vertex; with exactly one, the first and last coordinate are the same
	 * point.
	 */
	public PointXY getLastCoord()
	{
		if(coordinates.size()==1){
			return coordinates.get(0);
		}
		else
		{
			return coordinates.get(coordinates.size()-1);
		}
	}

	public void clearCoordinates() {
		coordinates.clear();		
	}

	public void removePosition(int position) {
		coordinates.remove(position);		
	}

	/**
	 * A line counts as styled only when StyleUtilities reports a line pattern for it; a colour or
	 * weight alone does not make it styled.
	 */
	public boolean isStyled() {
		if(getLinePattern()!=null)
			return true;
		return false;
	}
	
	@Override
	public int getLineTransparency() {
		return 0;
	}

	@Override
	public Color getFontColour() {		
		return null;
	}

	/**
	 * Falls back to black when StyleUtilities has no line colour for this line, so callers get
	 * black rather than null.
	 */
	@Override
	public Color getLineColour() {
		if(StyleUtilities.getLineColour(this)!=null){
			return StyleUtilities.getLineColour(this);
		}
		else
		{
			return Color.BLACK;
		}
	}

	@Override
	public Font getFont() {		
		return null;
	}

	@Override
	public Color getFillColour() {
		return StyleUtilities.getFillColour(this);
	}

	@Override
	public int getLineWeight() {		
		return StyleUtilities.getLineWeight(this);
	}

	@Override
	public String getLineEnds() {		
		return StyleUtilities.getLineEnds(this);
	}

	@Override
	public float[] getLinePattern() {		
		return StyleUtilities.getLinePattern(this);
	}

	@Override
	public int getFillTransparency() {
		return StyleUtilities.getFillTransparency(this);
	}

	/**
	 * Line transparency is fixed at 0, and this setter, like the font setters below, leaves the
	 * line unchanged.
	 */
	@Override
	public void setLineTransparency(int t) {
		
	}

	@Override
	public void setFontColour(Color c) {
		
	}

	@Override
	public void setLineColour(Color c) {
		StyleUtilities.setLineColour(this, c);
	}

	@Override
	public void setFontName(String name) {
		
	}

	@Override
	public void setFillColour(Color c) {
		StyleUtilities.setFillColour(this, c);
	}

	@Override
	public void setFontStyle(String style) {
		
	}

	@Override
	public void setLineWeight(int i) {		
		StyleUtilities.setLineWeight(this, i);
	}

	@Override
	public void setFontSize(String size) {
		
	}

	@Override
	public void setLineEnds(String e) {		
		StyleUtilities.setLineEnds(this, e);
	}

	@Override
	public void setFillTransparency(int t) {		
		StyleUtilities.setFillTransparency(this, t);
	}

	@Override
	public void setLinePattern(String p) {		
		StyleUtilities.setLinePattern(this,p);
	}

	/**
	 * Creates the attribute set on first use and keeps it, so every later call returns the same
	 * instance.
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if(attrs==null)
			attrs = new AuxiliaryAttributes();
		return attrs;
	}
}
