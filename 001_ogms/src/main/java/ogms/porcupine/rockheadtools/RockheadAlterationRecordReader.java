package ogms.porcupine.rockheadtools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Static helpers for reading and writing rows of the rockhead alterations table.
 */
public class RockheadAlterationRecordReader
{
	/**
	 * Stays null until setAlterationsTableName is called. It is joined into every SQL string as
	 * written.
	 */
	private static String alterationsTable = null;

	public static void setAlterationsTableName(String tableName) {
		alterationsTable = tableName;
	}
	
	public static String getAlterationsTableName() {
		return alterationsTable;
	}
	//****************************************************************************************************
	//Method to take a list of selected boreholes and retrieve all corresponding alteration records
	public static ArrayList<RockheadBoreholeAlterationRecord> getAlterations(final List<Borehole> selectedBoreholes) throws Exception
	{
		//Column name strings
		String columnNameBGS_ID = "BGS_ID", columnNameDEPTH_TO_RH = "DEPTH_TO_RH", columnNameRH_TYPE = "RH_TYPE";
		String columnNameINTERPRETER = "INTERPRETER", columnNameCONTENT_CODE = "CONTENT_CODE";
		String columnNameLINK_ID = "LINK_ID", columnNameNEW_DEPTH_TO_RH = "NEW_DEPTH_TO_RH", columnNameNEW_RH_TYPE = "NEW_RH_TYPE";
		String columnNameMODELLER = "MODELLER", columnNameREASON = "REASON", columnNameCHANGE_DATE = "CHANGE_DATE"; 
		
		//Create storage list
		ArrayList<RockheadBoreholeAlterationRecord> matchingAlterations = new ArrayList<RockheadBoreholeAlterationRecord>();
		
		//Query storage
		Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
		
		//Boreholes are queried in batches of 1000
		int queryPosition = 0;
		int remainingBoreholes = selectedBoreholes.size();
		// Ceiling division into batches: 2500 boreholes give 3 loops. An empty list gives 0 loops,
		// the while loop never runs, and an empty list is returned.
		int numBigLoops = (selectedBoreholes.size() + 999) / 1000;
		// With 3 loops, progress steps through 33, 66 and 100 percent.
		final double percentPerLoop = (100.0 / (double)(numBigLoops));
		int percentCount = 0;
		int loopCounter = 0;
		while(remainingBoreholes > 0)
		{
			loopCounter++;
			percentCount = (int)(percentPerLoop * loopCounter);
			
			//Execute DB query
			//Create the query string
			String sqlString = "select bgs_id, depth_to_rh, rh_type, interpreter, content_code, link_id, "
								+ "new_depth_to_rh, new_rh_type, modeller, reason, change_date from " + alterationsTable + " "
								+ "where bgs_id in (";
			// Each IN list holds at most 1000 ids. With 2500 boreholes, the last batch starts at
			// 2000 and stops at 2500.
			int loopExtent = queryPosition + 1000;
			if(remainingBoreholes < 1000)
				loopExtent = queryPosition + remainingBoreholes;
			System.out.println("Querying boreholes " + queryPosition + " to <" + loopExtent);
			for(int i=queryPosition ; i<loopExtent ; i++)
				sqlString += selectedBoreholes.get(i).getGeoObjectIdentifier().getUid() + ",";
			// Every batch adds at least one id because remainingBoreholes > 0, so there is always
			// a trailing comma to remove.
			sqlString = sqlString.substring(0,sqlString.length()-1);//Trim off final comma
			sqlString += ")";
			
			System.out.println(sqlString);
			
			//Query the database
			/*Declare sql statement and temporary variables */
			
			Statement readStatement = null;
			try
			{
				ResultSet results = null;
				boolean recordFound = false;
				
				/*Create SQL statement object */
				readStatement = dbConn.createStatement();
	
				/*Execute statement */
				results = readStatement.executeQuery(sqlString);
	
				/*Get first record if one is available */
				recordFound = results.next();
	
				/*If results set non-empty, populate list with results */
				while(recordFound)
				{ 
					//Create new object
					RockheadBoreholeAlterationRecord record = new RockheadBoreholeAlterationRecord();
					
					//Read in data
					String columnNameBGS_ID_s = results.getString(columnNameBGS_ID);
					String columnNameDEPTH_TO_RH_s = results.getString(columnNameDEPTH_TO_RH);
					String columnNameRH_TYPE_s = results.getString(columnNameRH_TYPE);
					String columnNameINTERPRETER_s = results.getString(columnNameINTERPRETER);
					String columnNameCONTENT_CODE_s = results.getString(columnNameCONTENT_CODE);
					String columnNameLINK_ID_s = results.getString(columnNameLINK_ID);
					String columnNameNEW_DEPTH_TO_RH_s = results.getString(columnNameNEW_DEPTH_TO_RH);
					String columnNameNEW_RH_TYPE_s = results.getString(columnNameNEW_RH_TYPE);
					String columnNameMODELLER_s = results.getString(columnNameMODELLER);
					String columnNameREASON_s = results.getString(columnNameREASON);
					// getTimestamp keeps the time of day, not only the date.
					Date columnNameCHANGE_DATE_s = results.getTimestamp(columnNameCHANGE_DATE);
					
					//Store data
					record.setBgsId(Long.parseLong(columnNameBGS_ID_s));
					record.setDepthToRockhead(Double.parseDouble(columnNameDEPTH_TO_RH_s));
					record.setRockheadType(columnNameRH_TYPE_s);
					record.setInterpreter(columnNameINTERPRETER_s);
					record.setContentCode(columnNameCONTENT_CODE_s);
					if(columnNameLINK_ID_s != null)
						record.setLinkId(Long.parseLong(columnNameLINK_ID_s));
					record.setNewDepthToRockhead(Double.parseDouble(columnNameNEW_DEPTH_TO_RH_s));
					record.setNewRockheadType(columnNameNEW_RH_TYPE_s);
					record.setRockheadModeller(columnNameMODELLER_s);
					record.setAltReason(columnNameREASON_s);
					record.setDateTime(columnNameCHANGE_DATE_s.getTime());
					
					//Add to storage array
					matchingAlterations.add(record);
					
					//Get next record
					recordFound = results.next();
				}
				
				readStatement.close();
				
				System.out.println("DB query complete");
			}
			catch(SQLException e)
			{
				throw new Exception("Database problem");
			}
			finally
			{
				if(readStatement != null)
					readStatement.close();
			}
			
			//Update progress widget
			if(SessionWorkspace.getProgressWidget() != null) {
				// The anonymous Runnable needs a final copy of the percentage.
				final int currPercent = percentCount;
				//...and set value
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SessionWorkspace.getProgressWidget().setString("Loading rockhead alterations " + currPercent + "%");
						SessionWorkspace.getProgressWidget().setValue(currPercent);
					}
				});
			}
			
			//Update loop variables
			remainingBoreholes = remainingBoreholes - 1000;
			queryPosition += 1000;
		}
		
		return matchingAlterations;
	}
	
//****************************************************************************************************
	//Method to write a new alteration record for a given borehole to the rockhead alterations table (DB)
	public static void writeAlterationToDatabase(final RockheadBoreholeAlterationRecord record) throws Exception
	{
		System.out.println("Altering " + record.getKeyString());
		
		PreparedStatement stmt = null;
		try
		{
			/*Initialize database connection */
			Connection dbConn = DatabaseHandler.getReferenceDatabaseConnection();
			
			/*Create a timestamp */
			Date today = new Date();
			// This must agree with the to_date mask below. In Java, MM is month and mm is minutes.
			// In the SQL mask, mm is month, mi is minutes and hh24 matches HH.
			String currentTimeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(today.getTime());
			
			/*Write sql statement */
			String sqlString = "insert into " + alterationsTable + " "
						+ "(BGS_ID, DEPTH_TO_RH, RH_TYPE, INTERPRETER, CONTENT_CODE, LINK_ID, NEW_DEPTH_TO_RH, "
						+ "NEW_RH_TYPE, MODELLER, REASON, CHANGE_DATE, BOGE_DIFFERENCE) "
						+ "values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, to_date(?, 'yyyy/mm/dd hh24:mi:ss'), null)";
			
			//Create the statement
			stmt = dbConn.prepareStatement(sqlString);
			stmt.setLong(1, record.getBgsId());
			stmt.setDouble(2, record.getDepthToRockhead());
			stmt.setString(3, record.getRockheadType());
			stmt.setString(4, record.getInterpreter());
			stmt.setString(5, record.getContentCode());
			long linkId = record.getLinkId();
			// LINK_ID may be absent (left at 0 when read from a NULL column) and is then stored as
			// a typed SQL NULL.
			if(linkId == 0)
				stmt.setNull(6, Types.NUMERIC);
			else
				stmt.setObject(6, linkId);
			stmt.setDouble(7, record.getNewDepthToRockhead());
			stmt.setString(8, record.getNewRockheadType());
			// MODELLER is taken from the database login user, not from the record's modeller
			// field.
			stmt.setString(9, DatabaseHandler.getDatabaseUsername());
			stmt.setString(10, record.getAltReason());
			stmt.setString(11, currentTimeStamp);
			
			//Write the data to the database
			stmt.executeUpdate();
			stmt.close();
			
			//Commit the additional record to the database
			dbConn.commit();
			
			//Update record status to indicate database store is now up-to-date
			record.setModified(false);
		}
		catch(Exception e)
		{
			// Any failure, including in the commit, becomes this generic exception, and the record
			// keeps its modified state.
			throw new Exception("Database Problem");
		}
		finally
		{
			if(stmt != null)
				stmt.close();
		}
	}

//****************************************************************************************************
	
}//end class RockheadAlterationRecordReader
