/*
 * Reads borehole data over JDBC from a PostgreSQL schema into a BoreholeDataset. The static url
 * must be set through setConnectString before any database method runs, because each one opens its
 * own connection from it and closes that connection in a finally block. loadCollars comes first:
 * it builds the dataset and its boreholes. loadLithLogs and loadStratLogs then each add one table
 * to that dataset's table manager, keyed to boreholes by borehole_index_id. A row that fails to
 * read is reported and skipped, and the import goes on.
 */
package ogms.dbplugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;

public class PostgreSQLConnector {

	/**
	 * Shared by every database method; it stays null until setConnectString is called.
	 */
	private static String url = null; // JDBC URL for the database
	
	/**
	 * Prints the column count and column names of the three source tables in turn; an exception
	 * from one table stops the tables after it, since all three calls sit in one try.
	 */
	public static void main(String[] args) {
		try {
			// Just peep and show me the columns
			
			System.out.println("<<<<< borehole_locality >>>>>");
			peepTable("gdw_vietnam.borehole_locality");
			
			System.out.println("<<<<< gdw_borehole_lith_log >>>>>");
			peepTable("gdw_vietnam.gdw_borehole_lith_log");
			
			System.out.println("<<<<< gdw_borehole_strat_log >>>>>");
			peepTable("gdw_vietnam.gdw_borehole_strat_log");
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Runs select * on the named table only to read its result metadata; the rows themselves are
	 * never read.
	 */
	private static void peepTable(String tableName) throws Exception {
		
		Connection conn = DriverManager.getConnection(url);
		try {
		Statement readStatement = null;
		readStatement = conn.createStatement();
		ResultSet rs = readStatement.executeQuery("select * from " + tableName);
		ResultSetMetaData rsmd = rs.getMetaData();
		
		System.out.println("No. of columns : " + rsmd.getColumnCount());
		
		// JDBC column indexes start at 1, so i+1 maps loop index 0 to the first column.
		for (int i=0;i<rsmd.getColumnCount();i++) {
			
			System.out.println(rsmd.getColumnName(i+1));
			
		}
		
		} finally {
		// Close database connection
		conn.close();
		}
		
	}
	
	
	
	/**
	 * Builds the dataset in two passes on one connection: first one Borehole per
	 * gdw_borehole_index row, then coordinates from gdw_locality_point, joined in memory by
	 * locality id through the map.
	 */
	public static BoreholeDataset loadCollars() throws Exception {
		
		/*
		 * Map of boreholes with upper-cased locality id as key 
		 */
		
		Map<String, Borehole> boreholesByLocalityId = new HashMap<String, Borehole>();
		
		// Obtain connection to database
		Connection conn = DriverManager.getConnection(url);
		try {
		
		String query = "SELECT borehole_index_id, locality_id, start_point_height_m, borehole_name " + 
		           "FROM gdw_vietnam.gdw_borehole_index";
		Statement readStatement = null;
		ResultSet results = null;
		boolean recordFound = false;
        

        // Execute the SQL statement 
        readStatement = conn.createStatement();
        results = readStatement.executeQuery(query);
        recordFound = results.next();
        
        List<Borehole> boreholes = new ArrayList<Borehole>();
        
        while (recordFound) {
        	
        	try {
        	
        		String idStr = results.getString("borehole_index_id");
        	
        		System.out.println("Processing " + idStr);
        	
        		// Create positionless Borehole object
        	
        		Borehole b = new Borehole();
        		// The borehole_index_id becomes the location ID, which is the same value the
        		// lithology and stratigraphy tables store in their BHID column.
        		b.setLocationID(idStr);
        	
        		// Height is optional here; a null leaves Z unset, and a matching locality point z
        		// may later fill it or overwrite it.
        		if (results.getString("start_point_height_m") != null) {
					b.setZ(Double.valueOf(results.getString("start_point_height_m")));
        		}
        	
        		// Borehole name, LOCALITY_ID -> id is the borehole_index id
        	
        		AuxiliaryAttributes attrs = b.getAuxiliaryAttributes();
        	
        		attrs.setAttributeValue("NAME", results.getString("borehole_name"));
        		attrs.setAttributeValue("LOCALITY_ID", results.getString("locality_id"));
        	
        		// The list add comes before the map put, so a row with a null locality_id still
        		// yields a borehole: toUpperCase then throws, the catch reports it, and that
        		// borehole gets no coordinates. With duplicate locality ids, the later borehole
        		// replaces the earlier one in the map and is the only one to receive coordinates.
        		boreholes.add(b);
        	
        		// Put borehole in map by locality id, so we can link locations to the boreholes
        	
        		boreholesByLocalityId.put(results.getString("locality_id").toUpperCase(), b);
        	
        	} catch (Exception e) {
        		
        		// One bad row is reported and skipped; the loop keeps going because results.next()
        		// sits after the catch.
        		e.printStackTrace();
        		
        	}
        	recordFound = results.next();
        }
        
        // Create the Borehole dataset
        
        BoreholeDataset bds = new BoreholeDataset();
        
        bds.setName("PostgreSQL Import");
        // The dataset takes its boreholes before any coordinates are read; the location pass below
        // changes the same Borehole objects that the map holds.
        bds.addAll(boreholes);
        
        // Populate location data from gdw_locality_point
        
        String query2 = "SELECT locality_id, x, y, z " + 
     		 	   "FROM gdw_vietnam.gdw_locality_point";
        Statement readStatement2 = null;
        ResultSet results2 = null;
        

        // Execute the SQL statement 
        readStatement2 = conn.createStatement();
        results2 = readStatement2.executeQuery(query2);
        boolean recordFound2 = false;
        
        while (results2.next()) {
        	
        	// Find the borehole this is relevant to
        	
        	String pointLocalityId = results2.getString("locality_id");
        	// Matching ignores case because both sides are upper-cased, so a point id bh-01 finds
        	// a borehole stored under BH-01; points with a null or unknown id are ignored.
        	Borehole match = pointLocalityId == null ? null : boreholesByLocalityId.get(pointLocalityId.toUpperCase());
        	
        	if (match != null) {
        		
        		// X, Y and Z are each parsed in their own try, so a bad or null y still lets x and
        		// z be set. When several points share a locality id, the last row read wins. A
        		// null z makes Double.valueOf throw, which keeps the earlier start_point_height_m
        		// value.
        		try {
        			double x = Double.valueOf(results2.getString("x"));
        			match.setX(x);	
        		} catch (Exception nfe) {
        			System.err.println("Problem reading X value for location");
        		}
        		
        		try {
        			double y = Double.valueOf(results2.getString("y"));
        			match.setY(y);	
        		} catch (Exception nfe) {
        			System.err.println("Problem reading Y value for location");
        		}
        		
        		try {
        			double z = Double.valueOf(results2.getString("z"));
        			match.setZ(z);	
        		} catch (Exception nfe) {
        			System.err.println("Problem reading Z value for location");
        		}
        		
        	}
        	
        }
		
		return bds;
		} finally {
		// Close database connection
		conn.close();
		}
	}
	
	/**
	 * Adds a LITHOLOGY table to the dataset and fills it with every row of gdw_borehole_lith_log,
	 * without checking ids against the dataset's boreholes; a null or empty dataset returns before
	 * any connection is opened.
	 */
	public static void loadLithLogs(BoreholeDataset bds) throws Exception {
		
		if (bds == null || bds.getBoreholeCount() < 1) {
			return;
		}
		
		// Obtain connection to database
		Connection conn = DriverManager.getConnection(url);
		try {
		
		String query = "SELECT borehole_index_id, lithology_code, unit_top_in_metres, unit_base_in_metres, unit_description " + 
		    	   "FROM gdw_vietnam.gdw_borehole_lith_log";
		Statement readStatement = null;
		ResultSet results = null;
        

        // Execute the SQL statement 
        readStatement = conn.createStatement();
        results = readStatement.executeQuery(query);
        
        // Create table
        
        Table lithologyTable = Table.newInstance("LITHOLOGY");
        TableManager tm = bds.getTableManager();
        // The table is attached to the dataset before it is filled, so the rows added below go
        // into a table the dataset already holds.
        tm.addTable(lithologyTable, true);
        // The aliases LOCATION ID, FROM and TO give other names to the id and interval columns;
        // rows below are filled by each column's name, not its alias.
        Column c1 = lithologyTable.addColumn("BHID");
        c1.setAlias("LOCATION ID");
        Column c2 = lithologyTable.addColumn("LITHOLOGY");
        Column c3 = lithologyTable.addColumn("TOP");
        c3.setAlias("FROM");
        Column c4 = lithologyTable.addColumn("BASE");
        c4.setAlias("TO");
        Column c5 = lithologyTable.addColumn("DESCRIPTION");
        
        // Import the data        
       
        while (results.next()) {
        	
        	try {
        		
        		String id = results.getString("borehole_index_id");
        		String lith = results.getString("lithology_code");
        		String description = results.getString("unit_description");
        		// Depths are kept as the strings JDBC returns and are not parsed, so a null top or
        		// base is passed on as null.
        		String top = results.getString("unit_top_in_metres");
        		String base = results.getString("unit_base_in_metres");
        	
        		Row r = Row.newInstance();
        		r.setValue(c1.getName(), id);
        		r.setValue(c2.getName(), lith);
        		r.setValue(c3.getName(), top);
        		r.setValue(c4.getName(), base);
        		r.setValue(c5.getName(), description);
        		lithologyTable.addRow(r);
        		
        	} catch (Exception e) {
        		
        		e.printStackTrace();
        		
        	}
        	
        }
        
		} finally {
        // Close database connection
		conn.close();
		}
		
		
	}
	
/**
 * Works the same way as loadLithLogs for gdw_borehole_strat_log, building a STRATIGRAPHY table
 * with a STRAT CODE column in place of LITHOLOGY.
 */
public static void loadStratLogs(BoreholeDataset bds) throws Exception {
		
	System.out.println("loadStratLogs()");
	
		if (bds == null || bds.getBoreholeCount() < 1) {
			return;
		}
		
		// Obtain connection to database
		Connection conn = DriverManager.getConnection(url);
		try {
		
		String query = "SELECT borehole_index_id, strat_code, unit_top_in_metres, unit_base_in_metres, unit_description " + 
		    	   "FROM gdw_vietnam.gdw_borehole_strat_log";
		Statement readStatement = null;
		ResultSet results = null;
        

        // Execute the SQL statement 
        readStatement = conn.createStatement();
        results = readStatement.executeQuery(query);
        
        // Create table
        
        Table stratTable = Table.newInstance("STRATIGRAPHY");
        TableManager tm = bds.getTableManager();
        tm.addTable(stratTable, true);
        Column c1 = stratTable.addColumn("BHID");
        c1.setAlias("LOCATION ID");
        Column c2 = stratTable.addColumn("STRAT CODE");
        Column c3 = stratTable.addColumn("TOP");
        c3.setAlias("FROM");
        Column c4 = stratTable.addColumn("BASE");
        c4.setAlias("TO");
        Column c5 = stratTable.addColumn("DESCRIPTION");
        
        // Import the data        
       
        while (results.next()) {
        	
        	try {
        		
        		String id = results.getString("borehole_index_id");
        		// Named lith, but it holds the strat_code value, which goes into the STRAT CODE
        		// column.
        		String lith = results.getString("strat_code");
        		String description = results.getString("unit_description");
        		String top = results.getString("unit_top_in_metres");
        		String base = results.getString("unit_base_in_metres");
        	
        		Row r = Row.newInstance();
        		r.setValue(c1.getName(), id);
        		r.setValue(c2.getName(), lith);
        		r.setValue(c3.getName(), top);
        		r.setValue(c4.getName(), base);
        		r.setValue(c5.getName(), description);
        		stratTable.addRow(r);
        		System.out.println("Added row to strat table");
        		
        	} catch (Exception e) {
        		
        		e.printStackTrace();
        		
        	}
        	
        }
        
		} finally {
        // Close database connection
		conn.close();
		}
		
		
	}
	
	
	
	/**
	 * Sets the shared JDBC URL for later connections; a connection that is already open keeps its
	 * own.
	 */
	public static void setConnectString(String connectString) {
		url = connectString;
	}
	
	
	
}
