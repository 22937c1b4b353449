/*
 * Stores one table row as a map from column key to string value, where each key is the column name
 * trimmed and upper-cased, so lookups ignore case and outer spaces. The typed setters store the
 * text form of their value. Table supplies the column order for positional reads and CSV output. A
 * row holds no column list of its own, so it can carry keys its table lacks.
 */
package uk.ac.draviren.squirrel.api.tabular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class Row 
{
	private Map<String,String> data;
	
	private Row()
	{	
	}
	
	public static Row newInstance()
	{
		return new Row();
	}
	
	public Map<String,String> getData()
	{
		if(data==null)
		{
			data = new HashMap<String,String>();
		}
		return data;
	}
	
	/**
	 * The column must be non-null. The map keeps one value per key, so "depth" and " DEPTH"
	 * overwrite each other.
	 */
	public void setValue(String column,String value)
	{
		getData().put(column.trim().toUpperCase(),value);
	}
	
	public void setValue(String column,boolean value)
	{
		getData().put(column.trim().toUpperCase(),""+value);
	}
	
	public void setValue(String column,double value)
	{
		getData().put(column.trim().toUpperCase(),""+value);
	}
	
	public void setValue(String column,int value)
	{
		getData().put(column.trim().toUpperCase(),""+value);
	}
	
	public String getValue(String columnName)
	{
		if(columnName==null) return null;
		if(columnName.trim().length()==0) return null;
		columnName = columnName.trim().toUpperCase();
		return getData().get(columnName);
	}
	
	public String getValueAt(int index,Table tableDefinition)
	{
		Column column = tableDefinition.getColumnAt(index);
		if(column==null)
		{
			return null;
		}
		return this.getValue(column.getName());
	}
	
	public String getValue(Column column)
	{
		if(column==null) return null;
		return getValue(column.getName().toUpperCase());
	}
	
	/**
	 * Skips null and blank values. The attribute names are the upper-case keys, in the map's
	 * iteration order.
	 */
	public List<AuxiliaryAttribute> getAsFlexibleAttributes()
	{
		List<AuxiliaryAttribute> attrs = new ArrayList<AuxiliaryAttribute>();
		for(String key : this.getData().keySet())
		{
			String value = this.getData().get(key);
			if(value!=null)
			{
				if(value.trim().length()>0)
				{
					AuxiliaryAttribute attr = new AuxiliaryAttribute(key,value);
					attrs.add(attr);
				}
			}
		}
		return attrs;
	}
	
	/**
	 * Columns follow the table's order and each value is wrapped in double quotes, so the values A
	 * and 2 give "A","2".
	 */
	public String toCSV(Table tableDefinition)
	{
		if(tableDefinition==null) return null;
		
		String csv = "";
		
		boolean firstColumn = true;
		
		for(Column column : tableDefinition.getColumns())
		{
			if(!firstColumn)
			{
				csv+=",";
			}
			
			csv+="\""+this.getValue(column)+"\"";
			firstColumn = false;
		}
		return csv;
	}
	
	public Set<String> getAvailableColumnsNames()
	{
		return this.getData().keySet();
	}
	
	/**
	 * A null list copies every value. Otherwise fields are matched against the list ignoring case,
	 * so ["depth"] keeps the DEPTH key. The new row gets its own map, so changes to it do not
	 * touch this row.
	 */
	public Row subset(List<String> desiredFields)
	{
		List<String> desiredFieldsUC = new ArrayList<String>();
		
		if(desiredFields != null)	
			for(String field : desiredFields)
			{
				desiredFieldsUC.add(field.toUpperCase());
			}
		
		Row row = newInstance();
		
		for(String field : getAvailableColumnsNames())
		{
			if( desiredFields == null || desiredFieldsUC.contains(field.toUpperCase()) ){
				
				row.setValue(field, this.getValue(field));
			}
		}
		
		return row;
	}
	
	public void removeColumn(Column column)
	{
		if (column == null) return;
		
		removeColumn(column.getName().toUpperCase());
	}
	
	public void removeColumn(String columnName)
	{
		if(columnName==null) return;
		if(columnName.trim().length()<1)return;
		
		String cName = columnName.trim().toUpperCase();
		
		getData().remove(cName);
	}

	public int getNumValues() {
		if (data == null) return 0;
		return data.size();
	}
}
