package ogms.net.propbase;

import java.util.LinkedHashMap;

/**
 * One PropBASE physical property record: an id and location, the top and base heights, the date,
 * and the named property values present in the record.
 */
public class PropBASERecord {

	private String id;
	private double x;
	private double y;
	private double zTop;
	private double zBase;
	private String dateString;
	private LinkedHashMap<String, String> propertyValues = new LinkedHashMap<String, String>();

	public PropBASERecord(String id, double x, double y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

	public void setzTop(double zTop) {
		this.zTop = zTop;
	}

	public void setzBase(double zBase) {
		this.zBase = zBase;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void addPropertyValue(String propertyName, String propertyValue) {
		propertyValues.put(propertyName, propertyValue);
	}
}
