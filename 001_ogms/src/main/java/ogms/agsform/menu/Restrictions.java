/*
 * Two access levels, each with a display sentence and a numeric id: 1 for open, 2 for restricted.
 * getTag is an instance method that matches the exact sentence and returns null when nothing
 * matches.
 */
package ogms.agsform.menu;

public enum Restrictions {
	OPEN("Open, available for general disclosure.", 1), 
	RESTRICTED("Restricted, access and use restrictions apply.", 2);
	
	private final String tag;
	private int idValue;
	
	Restrictions(String restrictionType, int idValueIn) {
		tag = restrictionType;
		idValue = idValueIn;
	}
	
	public String getName() {
		return tag;
	}
	
	public int getIDValue(){
		return idValue;
	}
	
	public Restrictions getTag(String tag) {
		Restrictions restriction = null;
		for (Restrictions r : Restrictions.values()) {
			if (r.getName().equals(tag)) {
				restriction = r;
				break;
			}
		}
		return restriction;
	}
}
