package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.util.LocalizedMessage;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.mock.web.MockHttpServletRequest;

import java.sql.ResultSet;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds entries as the host does over a fresh database and runs their layout's validator. */
abstract class ValidatorTestBase {
	protected MockHttpServletRequest m_request = new MockHttpServletRequest();
	protected DBLayoutDataSource m_dataSource;
	protected MessageList m_errors = new MessageList();
	protected MessageList m_warnings = new MessageList();

	@BeforeEach
	void freshDatabase() throws Exception {
		sql("DROP ALL OBJECTS", "RUNSCRIPT FROM 'classpath:/mellevex/schema.sql'");
	}

	/** @return the first column of the query's rows */
	protected static List<String> column(String query) throws Exception {
		List<String> values = new ArrayList<>();
		ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query);
		while (rs.next()) {
			values.add(rs.getString(1));
		}
		return values;
	}

	protected static void sql(String... statements) throws Exception {
		for (String statement : statements) {
			IMEnv.getDB().createStatement().execute(statement);
		}
	}

	/** a new entry of the layout, signed in as user "admin"; values are pairs of field and value */
	protected LDSRecord newEntry(String table, String layoutType, String... values) {
		m_dataSource = new DBLayoutDataSource(new IMSession(m_request, "admin"), table, layoutType);
		m_dataSource.m_entry = new DBLDSEntry(m_dataSource);
		return set(m_dataSource.m_entry.getRootRecord(), values);
	}

	/** the stored row with that ID as an entry of the layout */
	protected LDSRecord loadEntry(String table, String layoutType, String id, String... values) throws Exception {
		newEntry(table, layoutType);
		m_dataSource.m_entry.initFromExisting(id);
		return set(m_dataSource.m_entry.getRootRecord(), values);
	}

	protected LDSRecord add(LDSRecord parent, String table, String... values) {
		return set(m_dataSource.m_entry.addRecord(table, parent), values);
	}

	protected static LDSRecord set(LDSRecord rec, String... values) {
		for (int i = 0; i < values.length; i += 2) {
			rec.setValue(values[i], values[i + 1]);
		}
		return rec;
	}

	protected void refresh(String type, String colid, String macroID, LDSRecord... records) {
		m_dataSource.m_refreshType = type;
		m_dataSource.m_refreshingColid = colid;
		m_dataSource.m_refreshingMacroID = macroID;
		m_dataSource.m_refreshingRecords = Arrays.asList(records);
	}

	/** @return true when the layout's validator, from the factory, finds no error */
	protected boolean run() {
		m_errors.clear();
		m_warnings.clear();
		return Validator.getValidator(m_dataSource.getFullLayoutType()).check(m_dataSource.getSession(), m_dataSource, m_errors, m_warnings);
	}

	protected LDSRecord root() {
		return m_dataSource.m_entry.getRootRecord();
	}

	/** @return the record's values of the fields, each followed by | */
	protected static String values(LDSRecord rec, String... colids) {
		StringBuilder text = new StringBuilder();
		for (String colid : colids) {
			text.append(rec.getCurrentValue(colid, null)).append('|');
		}
		return text.toString();
	}

	/** @return the messages of the empty mandatory fields */
	protected static List<String> mandatory(String... labels) {
		List<String> messages = new ArrayList<>();
		for (String label : labels) {
			messages.add(msg("VALIDATOR_MANDATORY", label));
		}
		return messages;
	}

	protected static String msg(String key, Object... args) {
		return LocalizedMessage.getCompoundMessage(key, new Format[args.length], args, false);
	}
}
