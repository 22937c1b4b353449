/*
 * Describes one zoom level of a tile service by name, ground resolution and scale. Levels order by
 * ascending resolution, so MapTileService.addLevel keeps its list finest first.
 */
package uk.ac.draviren.squirrel.api.net.maptileclient;

public class TileLevel implements Comparable{
	
	private String levelName = null;
	private double resolution = 0.0;
	private double scale = 0.0;
	
	public TileLevel(){
		
	}
	
	public TileLevel(String name, double res, double scale){
		setLevelName(name);
		setResolution(res);
		setScale(scale);
	}
	//Smallest res is first
	@Override
	public int compareTo(Object o) {
		// Arguments that are not TileLevels compare as equal rather than throwing.
		if(!(o instanceof TileLevel)) return 0;
		TileLevel tmp = (TileLevel)o;
		// Equal resolutions compare as 0 even when the level names differ.
		if(getResolution()<tmp.getResolution()) return -1;
		if(getResolution()>tmp.getResolution()) return 1;
		return 0;
	}
	
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String s) {
		this.levelName = s;
	}
	public double getResolution() {
		return resolution;
	}
	public void setResolution(double res) {
		this.resolution = res;
	}
	public double getScale() {
		return scale;
	}
	public void setScale(double d) {
		this.scale = d;
		
	}
}
