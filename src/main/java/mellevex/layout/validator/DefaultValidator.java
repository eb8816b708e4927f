package mellevex.layout.validator;

import mellevex.imsession.IMSession;
import mellevex.layout.datasource.LayoutDataSource;

/**
 *	Validator that performs no checks.
 */
public class DefaultValidator extends Validator {

	/* (non-Javadoc)
	 * @see mellevex.layout.validator.Validator#deleteValidate()
	 */
	protected void deleteValidate() {
		
	}

	/**
	 * @param session is an imsession
	 * @param dataSource mellevex.layout.datasource.LayoutDataSource
	 * @param warnings is a message list
	 * @param colId is a table column name
	 */
	protected void doDeleteWarnings(IMSession session,
                                    LayoutDataSource dataSource,
                                    MessageList warnings, String colId) {

	}

	/* (non-Javadoc)
	 * @see mellevex.layout.validator.Validator#preValidate()
	 */
	protected void preValidate() {
	}

	/* (non-Javadoc)
	 * @see mellevex.layout.validator.Validator#validate()
	 */
	protected void validate() {
	}
	
	/**
	 * @param session is an imsession
	 * @param dataSource mellevex.layout.datasource.LayoutDataSource
	 * @param errors is a message list
	 * @param colId is a table column name
	 */
	protected boolean doErrors(IMSession session, LayoutDataSource dataSource, MessageList errors, String colId) {
		// Always returns true and never adds to the errors list, whatever the session, data source
		// or column.
		return true;
	}
	/**
	 * @param session is an imsession
	 * @param dataSource mellevex.layout.datasource.LayoutDataSource
	 * @param warnings is a message list
	 * @param colId is a table column name
	 */
	protected void doWarnings(IMSession session, LayoutDataSource dataSource, MessageList warnings, String colId, String value) {
			
	}

	/**
	 * @param session is an imsession
	 * @param colId is a table column name
	 */
	protected void noWarnings(IMSession session, LayoutDataSource dataSource, String colId) {

	}

	/**
	 * does nothing
	 */
	protected void makeLogs(IMSession session, LayoutDataSource dataSource, MessageList messages, String colId, String value) {

	}

	/**
	 * @param colId is a table column name
	 */
    public String getValue(String colId) {
        // Returns null for every column ID. Callers must treat the result as possibly null rather
        // than as an empty string.
        return null;
    }

}
