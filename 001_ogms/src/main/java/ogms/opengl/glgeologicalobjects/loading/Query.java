/*
 * Reads and updates the user, project and model tables over JDBC. Each public method opens its own
 * connection with the class's connection settings, runs one statement with text values bound as
 * parameters, and closes the connection in a finally block through close. getAvailableModels is
 * the one method that chains others: when a project has no models registered, it looks up the
 * project's folder, its ID and the current highest model ID, then inserts each model folder it
 * finds. Most failures end in a default result: false, null, 0, -1 or the list gathered so far.
 */
package ogms.opengl.glgeologicalobjects.loading;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * this is to query the database
 */

public class Query {

	/**
	 * Connection settings handed to DatabaseConnector.createConnection by every query method.
	 */
	private static String url = "db1";
	private static String username = "root";
	private static String password = "<password>";

	/**
	 * checks whether the given password matches the one stored for the login
	 */
	public static boolean loginTest(String login, String password) {

		Connection conn = null;
		try {

			String sql = "select Pwd from users where Login=?";
			// The parameter named password hides the field, so the field is reached through Query
			// here; the parameter is only compared with the stored value.
			conn = DatabaseConnector.createConnection(url, username, Query.password);

			PreparedStatement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.prepareStatement(sql);
			readStatement.setString(1, login);

			results = readStatement.executeQuery();

			recordFound = results.next();

			// Every row for the login is checked, and the first whose Pwd equals the given
			// password gives true; no rows or no match gives false.
			while (recordFound) {

				String pw = results.getString("Pwd");

				// Returning from inside the try still runs the finally block, so the connection is
				// closed.
				if (pw.equals(password))
					return true;

				recordFound = results.next();
			}

			readStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close(conn);
		}

		return false;
	}

	/**
	 * to get the available projects for a specific user
	 */
	public static ArrayList<String> getAvailableProjects(String userName) {

		ArrayList<String> projects = new ArrayList<String>();

		Connection conn = null;
		try {

			// Joins through userprojects to list the names of projects linked to the user with
			// this login, one entry per link row.
			String sql = "select projects.ProjectName from userprojects "
					+ "inner join projects on userprojects.ProjectID=projects.ProjectID "
					+ "inner join users on userprojects.UserID=users.UserID where users.Login=?";

			conn = DatabaseConnector.createConnection(url, username, password);

			PreparedStatement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.prepareStatement(sql);
			readStatement.setString(1, userName);

			results = readStatement.executeQuery();

			recordFound = results.next();

			while (recordFound) {

				String projectName = results.getString("ProjectName");
				projects.add(projectName);

				recordFound = results.next();
			}

			readStatement.close();
		} catch (SQLException e) {

		} finally {
			close(conn);
		}

		return projects;
	}

	/**
	 * get available models of a specific project
	 */
	public static ArrayList<String> getAvailableModels(String projectName) {

		ArrayList<String> models = new ArrayList<String>();

		Connection conn = null;
		try {

			String sql = "select models.ModelName from projects inner join models on projects.ProjectID=models.ProjectID "
					+ "where projects.ProjectName=?";

			conn = DatabaseConnector.createConnection(url, username, password);

			PreparedStatement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.prepareStatement(sql);
			readStatement.setString(1, projectName);

			results = readStatement.executeQuery();

			recordFound = results.next();

			while (recordFound) {

				String modelName = results.getString("ModelName");
				models.add(modelName);

				recordFound = results.next();
			}

			// no models registered yet: register the model folders of the project directory
			if (models.isEmpty()) {
				// getProjectDirectory returns null for an unknown project, which skips the folder
				// scan and leaves the list empty.
				String directory = getProjectDirectory(projectName);

				if (directory != null) {
					// Model folders are looked for in a MODELS subfolder of the project's stored
					// Url.
					File dir = new File(directory, "MODELS");
					if (dir.isDirectory()) {
						for (File file : dir.listFiles()) {

							String model = file.getName();

							// Only entries whose name has no dot count as model folders, so files
							// with extensions are skipped; each such entry is inserted and listed,
							// and getProjectID runs again for every entry.
							if (!model.contains(".")) {
								int projectId = getProjectID(projectName);
								insertModel(projectId, model);
								models.add(model);
							}

						}
					}

				}
			}

			readStatement.close();
		} catch (SQLException e) {

		} finally {
			close(conn);
		}

		return models;
	}

	/**
	 * get the directory for a project
	 */
	public static String getProjectDirectory(String projectName) {

		String directory = null;

		Connection conn = null;
		try {

			String sql = "select Url from projects where ProjectName = ?";

			conn = DatabaseConnector.createConnection(url, username, password);

			PreparedStatement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.prepareStatement(sql);
			readStatement.setString(1, projectName);

			results = readStatement.executeQuery();

			recordFound = results.next();

			// Only the first matching row is used; returning here still runs the finally block,
			// which closes the connection.
			if (recordFound) {
				directory = results.getString("Url");
				return directory;
			}

			readStatement.close();
		} catch (SQLException e) {
			return directory;
		} finally {
			close(conn);
		}

		return directory;

	}

	/**
	 * insert a model to the database
	 */
	public static void insertModel(int projectID, String modelName) {

		Connection conn = null;
		try {
			// The three values fill the models columns by position (new ID, project ID, name), so
			// the table's column order must match.
			String sql = "insert into models values(?,?,?)";

			conn = DatabaseConnector.createConnection(url, username, password);

			PreparedStatement readStatement = null;

			readStatement = conn.prepareStatement(sql);
			// The new ID is one above the highest existing ModelID, or 0 for an empty table since
			// getLastModelID then gives -1; IDs 3, 7 and 5 give 8. getLastModelID opens a second
			// connection while this one is open.
			readStatement.setInt(1, getLastModelID() + 1);
			readStatement.setInt(2, projectID);
			readStatement.setString(3, modelName);

			readStatement.addBatch();

			readStatement.executeBatch();

			readStatement.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(conn);
		}
	}

	/**
	 * to get a project id from name
	 */
	public static int getProjectID(String projectName) {

		int id = 0;

		Connection conn = null;
		try {

			String sql = "select ProjectID from projects where ProjectName = ?";

			conn = DatabaseConnector.createConnection(url, username, password);

			PreparedStatement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.prepareStatement(sql);
			readStatement.setString(1, projectName);

			results = readStatement.executeQuery();

			recordFound = results.next();

			if (recordFound) {
				// ProjectID is read as text and parsed; 0 is returned when no project has this
				// name, or on SQLException.
				id = Integer.parseInt(results.getString("ProjectID"));
				return id;
			}

			readStatement.close();
		} catch (SQLException e) {
			return id;
		} finally {
			close(conn);
		}

		return id;
	}

	/**
	 * to get the latest project id
	 */
	public static int getLastProjectID() {

		// Starts at -1 so an empty table yields -1; the loop keeps the largest ProjectID seen,
		// because the query has no ORDER BY and row order is not guaranteed.
		int lastId = -1;

		Connection conn = null;
		try {

			String sql = "select ProjectID from projects";

			conn = DatabaseConnector.createConnection(url, username, password);

			Statement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.createStatement();

			results = readStatement.executeQuery(sql);

			recordFound = results.next();

			while (recordFound) {

				lastId = Math.max(lastId, Integer.parseInt(results.getString("ProjectID")));

				recordFound = results.next();
			}

			readStatement.close();

		} catch (SQLException e) {
			return lastId;
		} finally {
			close(conn);
		}

		return lastId;
	}

	/**
	 * to get the latest model id
	 */
	public static int getLastModelID() {

		// Same maximum scan as getLastProjectID, over models.ModelID, with -1 for an empty table.
		int lastId = -1;

		Connection conn = null;
		try {

			String sql = "select ModelID from models";

			conn = DatabaseConnector.createConnection(url, username, password);

			Statement readStatement = null;
			ResultSet results = null;

			boolean recordFound = false;

			readStatement = conn.createStatement();

			results = readStatement.executeQuery(sql);

			recordFound = results.next();

			while (recordFound) {

				lastId = Math.max(lastId, Integer.parseInt(results.getString("ModelID")));

				recordFound = results.next();
			}

			readStatement.close();
		} catch (SQLException e) {
			return lastId;
		} finally {
			close(conn);
		}

		return lastId;
	}

	/**
	 * conn stays null when createConnection throws, hence the check; errors while closing are
	 * printed and not rethrown.
	 */
	private static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
