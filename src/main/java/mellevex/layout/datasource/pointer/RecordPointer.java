package mellevex.layout.datasource.pointer;

import java.util.List;

/**
 * Points at a record of an entry: its table and its row ID (the values of the primary key).
 */
public class RecordPointer {
	public String m_table;
	public List<String> m_id;

	public RecordPointer(String table, List<String> id) {
		m_table = table;
		m_id = id;
	}
}
