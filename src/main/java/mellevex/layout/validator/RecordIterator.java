package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;

import java.util.List;

/**
 * Walks over records: next() moves to the following record and tells whether there is one.
 */
public class RecordIterator {
	private final List<LDSRecord> m_records;
	private int m_index = -1;

	public RecordIterator(List<LDSRecord> records) {
		m_records = records;
	}

	public boolean next() {
		return ++m_index < m_records.size();
	}

	/** @return the current record, or null before the first and after the last */
	LDSRecord current() {
		return m_index >= 0 && m_index < m_records.size() ? m_records.get(m_index) : null;
	}

	/** @return the current record's value, or null when it has no such field */
	public String getValue(String colid) {
		LDSRecord rec = current();
		return rec == null ? null : rec.getCurrentValue(colid, null);
	}

	public void setValue(String colid, String value) {
		current().setValue(colid, value);
	}

	public boolean isEmpty() {
		return m_records.isEmpty();
	}

	/** @return the current record's sub-records of the table */
	public RecordIterator getIterator(String table) {
		return new RecordIterator(current().getChildList(table));
	}
}
