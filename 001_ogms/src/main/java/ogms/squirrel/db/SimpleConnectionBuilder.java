package ogms.squirrel.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a JDBC connection from a database URL, a user name and a password.
 */
public class SimpleConnectionBuilder {

	/**
	 * Returns a connection to the database at url, or null when none can be made (the cause is
	 * printed).
	 */
	public static Connection createConnection(String url, String user, String password) {
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
