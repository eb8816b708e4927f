package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;

import java.util.List;

/**
 * The rows that a query over several tables found (DBValidator.getMTDBIterator).
 */
public class MTDBIterator extends RecordIterator {
	public MTDBIterator(List<LDSRecord> rows) {
		super(rows);
	}
}
