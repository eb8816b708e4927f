package mellevex.example;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.validator.MessageList;
import mellevex.layout.validator.Validator;

import java.sql.Statement;

/**
 * Validates a new location as the host does: stores location L1 "Main", then checks a new entry
 * L2 "Main" without a time zone and prints the errors and warnings.
 */
public class LocationExample {
	public static void main(String[] args) throws Exception {
		try (Statement st = IMEnv.getDB().createStatement()) {
			st.execute("MERGE INTO LOCATION (\"LOUI\", \"LONA\", \"LOTZ\") VALUES ('L1', 'Main', 'UTC')");
		}
		DBLayoutDataSource dataSource = new DBLayoutDataSource(new IMSession(null, "admin"), "LOCATION", "location");
		dataSource.m_entry = new DBLDSEntry(dataSource);
		dataSource.m_entry.getRootRecord().setValue("LOUI", "L2");
		dataSource.m_entry.getRootRecord().setValue("LONA", "Main");

		MessageList errors = new MessageList();
		MessageList warnings = new MessageList();
		Validator.getValidator(dataSource.getFullLayoutType()).check(dataSource.getSession(), dataSource, errors, warnings);
		System.out.println("errors: " + errors);
		System.out.println("warnings: " + warnings);
	}
}
