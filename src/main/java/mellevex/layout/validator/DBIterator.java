package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;

import java.util.List;

/**
 * The rows that a query of one table found (DBValidator.getDBIterator).
 */
public class DBIterator extends RecordIterator {
	public DBIterator(List<LDSRecord> rows) {
		super(rows);
	}
}
