package ogms.opengl.glgeologicalobjects.loading;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections to the model database queried by {@link Query}.
 */
public class DatabaseConnector {

	public static Connection createConnection(String url, String username, String password) throws SQLException {
		return DriverManager.getConnection(url, username, password);
	}

}
