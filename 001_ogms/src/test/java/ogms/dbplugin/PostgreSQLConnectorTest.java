/*
 * Runs an end-to-end import against a live database. It reads the connect string from the session
 * workspace and skips the test if no server answers. It then creates the gdw_vietnam schema,
 * writes one borehole's locality, index, lithology and stratigraphy rows, and clicks the import
 * menu item. It waits for a new borehole dataset and checks the position, name and log tables.
 * Rows with the test's identifiers are deleted before and after the run.
 */
package ogms.dbplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.MainWindow;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Import > Extra... > PostgreSQL Boreholes of the running program loads boreholes from the local PostgreSQL
 * server named by the new user's workspace RESOURCES.txt; skipped when no server answers there.
 */
class PostgreSQLConnectorTest {

	@Test
	void importMenuLoadsCollarsAndLogsFromTheConfiguredDatabase() throws Exception {
		RunningProgram.start();
		String url = SessionWorkspace.getPostgreSQLConnectString();
		assertNotNull(url, "the new user's workspace RESOURCES.txt names the database");

		// Bounds how long a connect to an absent server waits, so the skip comes quickly.
		DriverManager.setLoginTimeout(3);
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url);
		} catch (Exception e) {
			System.out.println("No PostgreSQL server at " + url + ": " + e.getMessage());
		}
		assumeTrue(conn != null, "no PostgreSQL server answers at the configured connect string");

		try {
			createSchema(conn);
			// Clears leftovers from an interrupted earlier run, so the row counts below see only
			// this run's rows.
			deleteRows(conn);
			insert(conn, "INSERT INTO gdw_vietnam.gdw_locality_point (locality_id, x, y, z) VALUES (?, ?, ?, ?)", "jt-loc-1", 412000.0, 285000.0, 52.5);
			insert(conn, "INSERT INTO gdw_vietnam.gdw_borehole_index (borehole_index_id, locality_id, start_point_height_m, borehole_name) VALUES (?, ?, ?, ?)", "JT-1", "JT-LOC-1", 50.0, "Test hole");
			// Two lithology units, 0 to 2.5 m and 2.5 to 6 m, and one stratigraphy unit covering
			// both give the 2 and 1 rows counted below.
			insert(conn, "INSERT INTO gdw_vietnam.gdw_borehole_lith_log (borehole_index_id, lithology_code, unit_top_in_metres, unit_base_in_metres, unit_description) VALUES (?, ?, ?, ?, ?)", "JT-1", "CLAY", 0.0, 2.5, "brown clay");
			insert(conn, "INSERT INTO gdw_vietnam.gdw_borehole_lith_log (borehole_index_id, lithology_code, unit_top_in_metres, unit_base_in_metres, unit_description) VALUES (?, ?, ?, ?, ?)", "JT-1", "SAND", 2.5, 6.0, "fine sand");
			insert(conn, "INSERT INTO gdw_vietnam.gdw_borehole_strat_log (borehole_index_id, strat_code, unit_top_in_metres, unit_base_in_metres, unit_description) VALUES (?, ?, ?, ?, ?)", "JT-1", "LC", 0.0, 6.0, "London Clay");

			// The size before the click is the index at which the new dataset will appear; null
			// means no datasets yet.
			int before = SessionWorkspace.getBoreholeDatasets() == null ? 0 : SessionWorkspace.getBoreholeDatasets().size();
			SwingUtilities.invokeLater(menuItem("Import", "Extra...", "PostgreSQL Boreholes")::doClick);
			long deadline = System.currentTimeMillis() + 30_000;
			// Polls every 200 ms for up to 30 seconds until the list grows. If it never grows, the
			// get below throws.
			while ((SessionWorkspace.getBoreholeDatasets() == null || SessionWorkspace.getBoreholeDatasets().size() == before)
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			BoreholeDataset bds = SessionWorkspace.getBoreholeDatasets().get(before);
			assertEquals("PostgreSQL Import", bds.getName());
			Borehole hole = null;
			// If several boreholes carry JT-1, the last one is kept.
			for (Borehole b : bds.getBoreholes()) {
				if ("JT-1".equals(b.getLocationID())) {
					hole = b;
				}
			}
			assertNotNull(hole);
			assertEquals(412000.0, hole.getX(), 1e-6);
			assertEquals(285000.0, hole.getY(), 1e-6);
			// The collar z is the locality point's 52.5, not the index row's start height of 50.
			assertEquals(52.5, hole.getZ(), 1e-6);
			assertEquals("Test hole", hole.getAuxiliaryAttributes().getAttributeValue("NAME"));

			Table lith = bds.getTableManager().getTable("LITHOLOGY");
			assertEquals(2, countRows(lith, "JT-1"));
			Table strat = bds.getTableManager().getTable("STRATIGRAPHY");
			assertEquals(1, countRows(strat, "JT-1"));
			for (Row r : strat.getData()) {
				if ("JT-1".equals(r.getValue("BHID"))) {
					assertEquals("LC", r.getValue("STRAT CODE"));
					assertEquals(6.0, Double.parseDouble(r.getValue("BASE")), 1e-9);
				}
			}
		} finally {
			deleteRows(conn);
			// Runs even when an assertion fails. conn is not null here, because the assumption
			// above stops the test otherwise.
			conn.close();
		}
	}

	/** The item at this path of the main window's menu. */
	private static JMenuItem menuItem(String... path) throws Exception {
		// The menu root is read from MainWindow's private field jpm by reflection, so renaming
		// that field breaks this lookup.
		Field jpm = MainWindow.class.getDeclaredField("jpm");
		jpm.setAccessible(true);
		MenuElement e = (MenuElement) jpm.get(SessionWorkspace.getMainWindow());
		for (String name : path) {
			MenuElement parent = e;
			e = null;
			for (MenuElement sub : parent.getSubElements()) {
				// A menu's items sit inside its popup menu, so a JPopupMenu is looked through one
				// level; any other child is matched directly.
				MenuElement inner = sub instanceof JPopupMenu ? sub : null;
				for (MenuElement c : inner != null ? inner.getSubElements() : new MenuElement[] { sub }) {
					// If several items share the text, the last match wins. No match fails the
					// assertion naming that step.
					if (c instanceof JMenuItem && name.equals(((JMenuItem) c).getText())) {
						e = c;
					}
				}
			}
			assertNotNull(e, "menu item " + name);
		}
		return (JMenuItem) e;
	}

	private static int countRows(Table table, String id) {
		int n = 0;
		for (Row r : table.getData()) {
			if (id.equals(r.getValue("BHID"))) {
				n++;
			}
		}
		return n;
	}

	/** Runs the schema file shipped with the program (it only creates what is missing). */
	private static void createSchema(Connection conn) throws Exception {
		String sql;
		try (InputStream in = PostgreSQLConnector.class.getResourceAsStream("/ogms/dbplugin/gdw_vietnam.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		StringBuilder withoutComments = new StringBuilder();
		for (String line : sql.split("\n")) {
			// Whole-line comments are dropped before splitting, so a semicolon inside one cannot
			// cut a statement.
			if (!line.trim().startsWith("--")) {
				withoutComments.append(line).append('\n');
			}
		}
		try (Statement st = conn.createStatement()) {
			// Statements are split at every semicolon, so no statement may contain one. Empty
			// pieces, such as the text after the last semicolon, are skipped.
			for (String part : withoutComments.toString().split(";")) {
				if (part.trim().length() > 0) {
					st.execute(part);
				}
			}
		}
	}

	private static void deleteRows(Connection conn) throws Exception {
		// Log rows go first and the locality last, the reverse of the insert order, so rows that
		// others refer to are removed after them.
		insert(conn, "DELETE FROM gdw_vietnam.gdw_borehole_lith_log WHERE borehole_index_id = ?", "JT-1");
		insert(conn, "DELETE FROM gdw_vietnam.gdw_borehole_strat_log WHERE borehole_index_id = ?", "JT-1");
		insert(conn, "DELETE FROM gdw_vietnam.gdw_borehole_index WHERE borehole_index_id = ?", "JT-1");
		insert(conn, "DELETE FROM gdw_vietnam.gdw_locality_point WHERE locality_id = ?", "jt-loc-1");
	}

	/**
	 * Also used for the deletes: it binds each value by position from parameter 1 and runs the
	 * statement as an update.
	 */
	private static void insert(Connection conn, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
