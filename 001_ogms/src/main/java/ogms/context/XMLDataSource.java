package ogms.context;

/**
 * A workspace data source held in an XML (goml) file: its url and the type of object it holds
 * (1 cross-sections, 2 croplines, 3 faults, 4 TIN, 0 unknown).
 */
public class XMLDataSource {

	private String url;
	private int type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
