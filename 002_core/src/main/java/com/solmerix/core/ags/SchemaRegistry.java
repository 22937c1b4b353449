package com.solmerix.core.ags;

import com.solmerix.core.report.symbols.PatternLibrary;

import java.util.Map;
import java.util.TreeMap;

/*
 * Registry of the AGS type entries loaded from the types configuration file,
 * keyed by type code.
 */

public final class SchemaRegistry {
	/**
	 * TreeMap keeps codes sorted. Registering a code again replaces its entry, and lookup returns
	 * null for an unknown code.
	 */
	static private Map schemaMap = new TreeMap(); // type code, type entry

    static public void register(String tableName, PatternLibrary patternLib)
    {
        schemaMap.put(tableName, patternLib);
    }

    static public PatternLibrary lookup(String typeId)
    {
        if (schemaMap.containsKey(typeId))
        	return (PatternLibrary) schemaMap.get(typeId);
        else return null;
    }
}
