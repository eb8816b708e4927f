package mellevex.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database of the application: the connection to the URL of the setting DBURL, opened once,
 * with the schema applied when it is opened.
 */
public class IMEnv {
	private static Connection s_db;

	public static synchronized Connection getDB() throws SQLException {
		if (s_db == null) {
			s_db = DriverManager.getConnection(IMEnvBase.getEnv("DBURL"));
			try (Statement st = s_db.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:/mellevex/schema.sql'");
			}
		}
		return s_db;
	}
}
