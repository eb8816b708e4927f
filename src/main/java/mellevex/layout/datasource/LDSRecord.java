package mellevex.layout.datasource;

import mellevex.imsession.IMEnv;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A record of an entry: a row of a table, by field id, with the values stored in the database
 * (old values) and the values as edited (current values), and its sub-records.
 */
public class LDSRecord {
	public String m_stable;
	public List<String> m_rowID = new ArrayList<>();
	/** the primary key columns of the table */
	public List<String> m_IDfieldDbName = new ArrayList<>();
	Map<String, String> m_values = new LinkedHashMap<>();
	Map<String, String> m_oldValues = new HashMap<>();
	List<LDSRecord> m_children = new ArrayList<>();
	boolean m_new = true;

	LDSRecord(String table) {
		this(table, primaryKeys(table));
	}

	LDSRecord(String table, List<String> idFields) {
		m_stable = table;
		m_IDfieldDbName.addAll(idFields);
	}

	/** @return the primary key columns of the table, in key order */
	static List<String> primaryKeys(String table) {
		try (ResultSet rs = IMEnv.getDB().getMetaData().getPrimaryKeys(null, null, table)) {
			TreeMap<Integer, String> keys = new TreeMap<>();
			while (rs.next()) {
				keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
			}
			return new ArrayList<>(keys.values());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getCurrentValue(String colid, String defaultValue) {
		return m_values.getOrDefault(colid, defaultValue);
	}

	public String getOldValue(String colid, String defaultValue) {
		return m_oldValues.getOrDefault(colid, defaultValue);
	}

	public void setValue(String colid, String value) {
		m_values.put(colid, value);
	}

	public void setID(List<String> id) {
		m_rowID = id;
	}

	/** @return true when the record is not stored in the database */
	public boolean isNew() {
		return m_new;
	}

	public Set<String> getColidSet() {
		return m_values.keySet();
	}

	/** @return the sub-records of the table */
	public List<LDSRecord> getChildList(String table) {
		List<LDSRecord> found = new ArrayList<>();
		for (LDSRecord child : m_children) {
			if (child.m_stable.equals(table)) {
				found.add(child);
			}
		}
		return found;
	}
}
