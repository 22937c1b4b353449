package ogms.stratigraphy;

import java.util.Comparator;

import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.SessionWorkspace;

/**
 * A loaded strat column is required; every code is looked up there.
 */
public class StratigraphyComparator implements Comparator<String> {

	/**
	 * Compares Strings containing the codes of rock units in the globally
	 * loaded stratigraphic column. Returns negative if the first is the
	 * highest node of the two, positive otherwise. Unknown codes sort last.
	 */
	@Override
	public int compare(String aString, String bString) {
		// An unknown first code sorts last; two unknown codes are equal.
		if (SessionWorkspace.getStratColumn().getNodeByName(aString) == null) {
			return SessionWorkspace.getStratColumn().getNodeByName(bString) == null ? 0 : 1;
		} else if (SessionWorkspace.getStratColumn().getNodeByName(aString) != null
				&& SessionWorkspace.getStratColumn().getNodeByName(bString) == null) {
			return -1;
		}
		if (SessionWorkspace.getStratColumn().getNodeByName(aString) == SessionWorkspace.getStratColumn().getNodeByName(bString)) {
			return 0;
		}
		StratColumnNode scn = SessionWorkspace.getStratColumn().getHighestNode(SessionWorkspace.getStratColumn().getNodeByName(aString), (SessionWorkspace.getStratColumn().getNodeByName(bString)));
		// The highest-node name is compared case-insensitively.
		if (!scn.getEntity().getName().equalsIgnoreCase(aString)) {
			return 1;
		} else {
			return -1;
		}
	}
}
