package mellevex.imtables;

import java.util.Map;

/**
 * Maps field ids to the database columns. A field's column is named by its id, except the study
 * table's fields PANM, SCHD and STAT.
 */
public class IMBaseFieldManager {
	private static final Map<String, String> DB_NAMES = Map.of("PANM", "PNAME", "SCHD", "THEDATETIME", "STAT", "MAINST");

	public static String staticGetDbName(String colid) {
		return DB_NAMES.getOrDefault(colid, colid);
	}

	/** @return the field id of a database column */
	public static String staticGetColid(String dbName) {
		for (Map.Entry<String, String> name : DB_NAMES.entrySet()) {
			if (name.getValue().equals(dbName)) {
				return name.getKey();
			}
		}
		return dbName;
	}
}
