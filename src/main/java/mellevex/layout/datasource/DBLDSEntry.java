package mellevex.layout.datasource;

import mellevex.imsession.IMEnv;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.datasource.pointer.RecordPointer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An entry of a database layout: its root record, of the data source's root table, and the
 * records that hang below it.
 */
public class DBLDSEntry {
	private LDSRecord m_root;

	public DBLDSEntry(DBLayoutDataSource dataSource) {
		m_root = new LDSRecord(dataSource.m_rootTable);
	}

	/**
	 * Loads the stored row of the root table with that ID, and below it the rows of the tables
	 * that refer to it.
	 */
	public void initFromExisting(String id) throws SQLException {
		String table = m_root.m_stable;
		m_root = queryByID(table, id).get(0);
		try (ResultSet fk = IMEnv.getDB().getMetaData().getExportedKeys(null, null, table)) {
			while (fk.next()) {
				String child = fk.getString("FKTABLE_NAME");
				m_root.m_children.addAll(query(child, "SELECT * FROM " + child + " WHERE \""
						+ fk.getString("FKCOLUMN_NAME") + "\" = ?", Arrays.asList(id)));
			}
		}
	}

	public LDSRecord getRootRecord() {
		return m_root;
	}

	/** @return the record of the entry that the pointer names, or null */
	public LDSRecord getRecord(RecordPointer ptr) {
		for (LDSRecord rec : getRecords(ptr.m_table)) {
			if (rec.m_rowID.equals(ptr.m_id)) {
				return rec;
			}
		}
		return null;
	}

	/** adds a new record of the table below the parent */
	public LDSRecord addRecord(String table, LDSRecord parent) {
		LDSRecord rec = new LDSRecord(table);
		parent.m_children.add(rec);
		return rec;
	}

	/** @return the records of the table, wherever they hang in the entry */
	public List<LDSRecord> getRecords(String table) {
		List<LDSRecord> found = new ArrayList<>();
		collect(m_root, table, found);
		return found;
	}

	private static void collect(LDSRecord rec, String table, List<LDSRecord> found) {
		if (rec.m_stable.equals(table)) {
			found.add(rec);
		}
		for (LDSRecord child : rec.m_children) {
			collect(child, table, found);
		}
	}

	/** @return the stored row of the table whose primary key holds the ID, if there is one */
	public static List<LDSRecord> queryByID(String table, String id) {
		return query(table, "SELECT * FROM " + table + " WHERE \"" + LDSRecord.primaryKeys(table).get(0)
				+ "\" = ?", Arrays.asList(id));
	}

	/** @return the statement of the SQL with the values as its parameters */
	public static PreparedStatement prepare(String sql, List<String> params) throws SQLException {
		PreparedStatement st = IMEnv.getDB().prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			st.setString(i + 1, params.get(i));
		}
		return st;
	}

	/**
	 * Runs a query, with the values as its parameters.
	 * @return its rows as stored records of the table, by field id; an SQL NULL reads as ""
	 */
	public static List<LDSRecord> query(String table, String sql, List<String> params) {
		try (PreparedStatement st = prepare(sql, params)) {
			List<String> idFields = LDSRecord.primaryKeys(table);
			List<LDSRecord> rows = new ArrayList<>();
			ResultSet rs = st.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				LDSRecord rec = new LDSRecord(table, idFields);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String colid = IMBaseFieldManager.staticGetColid(meta.getColumnLabel(i));
					String value = rs.getString(i);
					value = value == null ? "" : value;
					rec.m_values.put(colid, value);
					rec.m_oldValues.put(colid, value);
				}
				for (String idField : rec.m_IDfieldDbName) {
					rec.m_rowID.add(rec.m_oldValues.get(IMBaseFieldManager.staticGetColid(idField)));
				}
				rec.m_new = false;
				rows.add(rec);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
