/*
 * Lists data-source choices, each pairing a display name with an identifier for a map. getSource
 * searches for an exact display name and returns null when nothing matches. It is an instance
 * method, so it is called on any constant; for example, CHOICE.getSource("Statutory") returns
 * STAT.
 */
package ogms.agsform.menu;

public enum DataSource {
	CHOICE ("Choose From List", "defaultSource"),
	VC ("Voluntary/Commercial", "dataSourceHack3"),
	STAT ("Statutory", "dataSourceHack2"),
	GRANT ("Grant funded by NERC", "dataSourceHack1"),
	UKCCSRC("UKCCSRC", "dataSourceHack5"),
	MEDIN("MEDIN", "dataSourceHack6"),
	CORE("Core Sample Analysis", "dataSourceHack12"),
	CHESHIRE("UKGEOS - Cheshire", "dataSourceHack11"),
	GLASGOW("UKGEOS - Glasgow", "dataSourceHack10"),
	NIAGS("Northern Ireland AGS", "dataSourceHack9"),
	IGSN("IGSN Request", "dataSourceHack8"),
	BGSPROJ("BGS Project (to be used only by BGS Staff)", "dataSourceHack7");
	
	private String source;
	private String idForMap;
	
	DataSource(String sourceName, String idForMap) {
		source = sourceName;
		this.idForMap = idForMap;
	}
	public String getName() {
		return source;
	}
	
	public String getIDForMap(){
		return idForMap;
	}
	
	public DataSource getSource(String sourceName) {
		DataSource dataSource = null;
		for (DataSource ds : DataSource.values()) {
			if (ds.getName().equals(sourceName)) {
				dataSource = ds;
				break;
			}
		}
		return dataSource;
	}
}
