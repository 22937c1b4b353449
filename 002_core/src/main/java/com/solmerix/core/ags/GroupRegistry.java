package com.solmerix.core.ags;

import com.solmerix.core.borehole2.LicenceStatus;

import java.util.Map;
import java.util.TreeMap;

/*
 * Registry of the AGS unit entries loaded from the units configuration file,
 * keyed by unit code.
 */

public final class GroupRegistry {
	/**
	 * Keyed by the first value of each units line. A repeated key replaces the earlier entry, and
	 * lookup returns null when absent.
	 */
	static private Map groupMap = new TreeMap(); // unit code, unit entry

    static public void register(String whatGroup, LicenceStatus patternLib)
    {
        groupMap.put(whatGroup, patternLib);
    }

    static public LicenceStatus lookup(String whatGroup)
    {
        if (groupMap.containsKey(whatGroup))
        	return (LicenceStatus) groupMap.get(whatGroup);
        else return null;
    }
}
