/*
 * Holds a named table as an ordered list of columns plus a list of rows, where each row maps
 * upper-cased column names to values. A positional read goes from a column index to its Column,
 * then to the row's value under that column's name. The name lives in a lazily created
 * AuxiliaryAttributes store, and construction generates a UUID that setUUID can replace.
 * TableManager sets itself as parent when the table is added. Alias values give columns roles, and
 * the timestamp helpers and cleanUp build on the lookup and removal methods.
 */
package uk.ac.draviren.squirrel.api.tabular;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.UUID;

public class Table implements Named, FlexibleAttribution, UUID
{
	private List<Column> columns = new ArrayList<Column>();
	
	private List<Row> data = new ArrayList<Row>();
	
	private AuxiliaryAttributes attrs;
	
	private TableManager tableManager;
	
	private String uuid = null;
	
	private Table(String name)
	{
		this.getUUID();
		this.setName(name);
	}
	
	public static Table newInstance(String name)
	{
		return new Table(name);
	}
	
	public List<Column> getColumns()
	{
		return this.columns;
	}
	
	public Column getColumnAt(int index)
	{
		if(index<0) return null;
		if(this.columns.size()<(index+1)) return null;
		return getColumns().get(index);
	}
	
	/**
	 * Checks both indices against the current counts before reading. With 3 rows, a row index of 3
	 * gives 3+1 > 3 and returns null, as does any negative index.
	 */
	public String getValueAt(int row,int column)
	{
		if(row<0) return null;
		if( (row+1) > this.getRowCount()) return null;
		if(column<0) return null;
		if( (column+1) > this.getColumnCount()) return null;
		Row r = this.getRow(row);
		if(r==null)
		{
			return null;
		}
		return r.getValueAt(column,this);
	}
	
	public Row getRow(int index)
	{
		if(index<0) return null;
		if( (index+1) > this.getRowCount()) return null;
		return getData().get(index);
	}
	
	public int getColumnCount()
	{
		return this.getColumns().size();
	}
	
	public int getRowCount()
	{
		return this.getData().size();
	}
	
	public List<Row> getData()
	{
		return this.data;
	}

	@Override
	public String getName() 
	{
		return getAuxiliaryAttributes().getAttributeValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD);
	}
	
	@Override
	public void setName(String name) 
	{
		getAuxiliaryAttributes().setAttributeValue(AuxiliaryAttributes.SUGGESTED_NAME_FIELD,name);
	}
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() 
	{
		if(this.attrs==null)
		{
			this.attrs = new AuxiliaryAttributes();
		}
		return this.attrs;
	}
	
	public Column addColumn(String name)
	{
		Column column = Column.newInstance(name);
		getColumns().add(column);
		return column;
	}
	
	public void addRow(Row row)
	{
		if(row != null)
			this.data.add(row);
	}
	
	/**
	 * Builds a rows-by-columns grid in column order, using "?" for any value the row lacks.
	 */
	public Object[][] getDataAsArray()
	{
		Object[][] dataArray = new Object[this.getRowCount()][this.getColumnCount()];
		int i = 0;
		for(Row row : this.getData())
		{
			int j = 0;
			for(Column column : this.getColumns())
			{
				String value = row.getValue(column);
				if(value == null) value = "?";
				dataArray[i][j] = value;
				System.out.print(dataArray[i][j]+"   ");
				j++;
			}
			System.out.println("\n");
			i++;
		}
		
		return dataArray;
	}

	public String[] getColumnNamesAsArray() 
	{
		String[] cNames = new String[this.getColumnCount()];
		int i = 0;
		for(Column column : this.getColumns())
		{
			cNames[i] = column.getName();
			i++;
		}
		return cNames;
	}
	
	public void report()
	{
		for(Column column : this.getColumns())
		{
			System.out.println("Column: "+column.getName());
		}
	}

	public void setParent(TableManager tm) 
	{
		this.tableManager = tm;		
	}
	
	public TableManager getParent() 
	{
		return this.tableManager;	
	}

	public Column getColumnByAlias(String alias) 
	{
		for(Column column : getColumns())
		{
			if(column.getAlias().equalsIgnoreCase(alias))
			{
				return column;
			}
		}
		return null;
	}

	@Override
	public String getUUID() 
	{
		if(this.uuid == null)
		{
			this.uuid = IDGenerator.generateBasicUID();
		}
		return this.uuid;
	}
	
	public void setUUID(String u)
	{
		this.uuid = u;
	}

	/**
	 * Removing a column also deletes its value from every row, which keeps the rows in step with
	 * the column list. A column not in this table is ignored.
	 */
	public void removeColumn(Column column) 
	{
		if(column==null) return;
		if( getColumns().contains(column) )
		{
			getColumns().remove(column);
			// now walk the rows and remove the data...
			for(Row row : this.getData())
			{
				row.removeColumn(column);
			}
		}
	}

	public boolean clearAlias(String autoAliasValue) 
	{
		if(autoAliasValue==null) return false;
		Column column = this.getColumnByAlias(autoAliasValue);
		if(column!=null)
		{
			column.clearAlias();
			return true;
		}
		return false;
	}

	/**
	 * With clearExisting set, the first column already holding the alias loses it before the named
	 * column takes it. Nothing happens when either argument is null or the name matches no column.
	 */
	public void setAlias(String columnName, String autoAliasValue, boolean clearExisting) 
	{
		if(columnName==null) return;
		if(autoAliasValue==null) return;
		
		Column column = getColumnByName(columnName);
		if(column!=null)
		{
			if(clearExisting)
			{			
				this.clearAlias(autoAliasValue);
			}
			
			column.setAlias(autoAliasValue);
		}
	}

	public void setAlias(String columnName, String autoAliasValue) 
	{
		Column column = getColumnByName(columnName);
		if(column != null)
		{			
			column.setAlias(autoAliasValue);
		}
	}
	
	/**
	 * Returns the first column whose name equals the argument, ignoring case.
	 */
	public Column getColumnByName(String columnName)
	{
		for(Column column : getColumns())
		{
			if(column.getName().equalsIgnoreCase(columnName))
			{
				return column;
			}
		}
		return null;
	}
	
	public int getColumnPosition(String columnName)
	{
		int i = 0;
		for(Column column : getColumns())
		{
			if(column.getName().equalsIgnoreCase(columnName))
			{
				return i;
			}
			i++;
		}
		return 0;
	}

	public Row getLastRow() 
	{
		if(getRowCount() < 1)
			return null;
		return this.getData().get(this.getRowCount()-1);
	}
	
	public boolean hasTimestampField()
	{
		for(Column column : this.getColumns())
		{
			if(column.isTimestampField())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts from a fixed pair and returns it unchanged when no column has the TIMESTAMP alias or
	 * no value parses. Otherwise each parsable value narrows the pair: values 5, 2, x and 9 give
	 * {2, 9}, and x is reported on standard error and skipped.
	 */
	public long[] getTimestampRange()
	{	
		long[] minMax = {Long.MAX_VALUE,-9223372036854775806L};
		
		if(!hasTimestampField())
		{
			return minMax;
		}
		Column timestampColumn = this.getColumnByAlias("TIMESTAMP");
		if( timestampColumn != null)
		{	
			for(Row row : this.getData())
			{
				String value = row.getValue(timestampColumn);
				if(value!=null)
				{
					try
					{
						long val = Long.valueOf(value);
						minMax[0] = Math.min(minMax[0],val);
						minMax[1] = Math.max(minMax[1],val);
					}
					catch(Exception e)
					{
						System.err.println("Timestamp value is not a number");
					}
				}
			}
			return minMax;
		}
		
		return minMax;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}

	public boolean hasLocationField() 
	{
		for(Column column : this.getColumns())
		{
			if(column.isLocationField())
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean isTableEmpty()
	{
		if(getRowCount() > 0)
			return false;
		return true;
	}
	
	/**
	 * Counts the column as empty only when every row's array entry equals the empty string. A
	 * table with no rows counts as empty.
	 */
	public boolean isColumnEmpty(int colIndex)
	{
		Object[][] dataArray = getDataAsArray();
		boolean empty = true;
		for(int i = 0; i < getRowCount(); i++)
		{
			if(!"".equals(dataArray[i][colIndex]))
			{ 
			    empty = false;
				break;
			}
		}
			
		return empty;
	}
	
	/**
	 * Removes one empty column per pass and then restarts the scan, because a removal shifts the
	 * later indices. It stops when a full pass finds no empty column or no columns remain, so a
	 * table with no rows loses every column.
	 */
	public void cleanUp()
	{
		boolean iterationComplete = false;
		while(!iterationComplete && getColumnCount() > 0)
		{
			boolean emptyColFound = false;
			for(int i = 0; i < this.getColumnCount(); i++)
			{
				if( isColumnEmpty(i) )
				{						
					this.removeColumn(this.getColumnAt(i));
					emptyColFound = true;
					break;
				}
			}
			if(!emptyColFound)
			{				
				iterationComplete = true;
			}
		}
	}

	public void addColumnAt(int index, Column column)
	{
		this.getColumns().add(index, column);		
	}
}
