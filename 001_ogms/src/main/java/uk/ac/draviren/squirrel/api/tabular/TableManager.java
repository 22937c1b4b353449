/*
 * Keeps tables in a map keyed by their trimmed, upper-cased names, so every name-based lookup, add
 * and remove ignores case and outer spaces. addTable refuses a clashing name unless replacement is
 * requested, and on success sets itself as the table's parent. getTableNames returns these sorted
 * keys, not the tables' own names.
 */
package uk.ac.draviren.squirrel.api.tabular;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableManager 
{
	private Map<String,Table> tables = new HashMap<String,Table>();
	
	private TableManager()
	{		
	}
	
	public static TableManager newInstance()
	{
		return new TableManager();
	}
	
	private Map<String,Table> getTables()
	{
		if(tables==null)
		{
			tables = new HashMap<String,Table>();
		}
		return tables;
	}
	
	public Collection<Table> getAllTables()
	{
		return getTables().values();
	}
	
	public boolean containsTable(Table table)
	{
		if(table==null) return false;
		return getAllTables().contains(table);
	}
	
	public boolean containsTable(String name)
	{
		if(name==null) return false;
		return getTables().containsKey(cleanName(name));
	}
	
	/**
	 * With a table stored under "BORE", adding one named " bore " returns false unless
	 * replaceExisting is true, in which case the old entry is overwritten.
	 */
	public boolean addTable(Table table,boolean replaceExisting)
	{
		if(table==null) return false;
		String key = cleanName(table.getName());
		if(getTables().containsKey(key))
		{
			if(!replaceExisting)
			{
				return false;
			}
		}
		getTables().put(key,table);
		table.setParent(this);
		return true;		
	}
	
	public Table getTable(String name)
	{
		if(name==null) return null;
		return getTables().get(cleanName(name));
	}
	
	public boolean removeTable(Table table)
	{
		if(table==null) return false;
		return removeTable(table.getName());
	}
	
	/**
	 * Reports success by comparing the map size before and after the removal, so an unknown name
	 * returns false.
	 */
	public boolean removeTable(String name)
	{
		if(name==null) return false;
		int size = getTables().size();
		getTables().remove(this.cleanName(name));
		if(getTables().size()<size)
		{
			return true;
		}
		return false;
	}
	
	private String cleanName(String name)
	{
		if(name==null) return null;
		return name.trim().toUpperCase();
	}

	public boolean hasTables() 
	{
		if(getAllTables().size() > 0)
		{
			return true;
		}
		return false;
	}

	public List<String> getTableNames() 
	{
		List<String> tableNames = new ArrayList<String>();
		tableNames.addAll(tables.keySet());
		Collections.sort(tableNames);
		
		return tableNames;
	}

	public List<Table> getTablesWithTimestamp() {
		
		List<Table> results = new ArrayList<Table>();
		
		for(Table table : this.getAllTables())
			if(table.hasTimestampField() )
				results.add(table);
		
		return results;
	}
	
	public void removeTables(){
		tables.clear();
	}
	
}
