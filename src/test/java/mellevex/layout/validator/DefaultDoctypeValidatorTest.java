package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultDoctypeValidatorTest extends ValidatorTestBase {
	@Test
	void newDoctypeNeedsNameAndID() {
		newEntry("DOCTYPE", "Doctype", "DTNA", "", "DTUI", "");
		run();
		assertEquals(List.of(msg("VALIDATOR_MANDATORY", "DTNA"), msg("VALIDATOR_MANDATORY", "DTUI")), m_errors);
	}

	@Test
	void nameAndIDOfAnotherDoctypeClashButNotTheOwnRow() throws Exception {
		sql("INSERT INTO DOCTYPE (\"DTUI\", \"DTNA\") VALUES ('1', 'Report'), ('2', 'Form')");
		newEntry("DOCTYPE", "Doctype", "DTNA", "Report", "DTUI", "1");
		run();
		assertEquals(List.of(msg("VALIDATOR_NOT_UNIQUE", "DTNA", "Report"), msg("VALIDATOR_NOT_UNIQUE", "DTUI", "1")), m_errors);
		loadEntry("DOCTYPE", "Doctype", "1");
		assertTrue(run());
	}

	@Test
	void idZeroIsLocked() throws Exception {
		sql("INSERT INTO DOCTYPE (\"DTUI\", \"DTNA\") VALUES ('0', 'Undefined'), ('5', 'Other')");
		loadEntry("DOCTYPE", "Doctype", "0", "DTUI", "7");
		run();
		assertEquals(List.of(msg("DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED")), m_errors);
		loadEntry("DOCTYPE", "Doctype", "5", "DTUI", "7");
		assertTrue(run());
	}

	@Test
	void studyDoctypeCannotBeOrderOrPatientDocument() {
		for (String flag : new String[] { "DTOD", "DTPD", "DTOU", "DTPU" }) {
			newEntry("DOCTYPE", "Doctype", "DTNA", "Scan", "DTUI", "3", "DTBE", "Study", flag, "yes");
			run();
			assertEquals(List.of(msg("DEFAULT_DOCTYPE_VALIDATOR_CANNOT_SET_DOCUMENT")), m_errors);
		}
		newEntry("DOCTYPE", "Doctype", "DTNA", "Scan", "DTUI", "3", "DTBE", "Order", "DTOD", "yes");
		assertTrue(run());
	}

	@Test
	void repeatedGroupAndUserNamesWarnOnce() {
		LDSRecord doctype = newEntry("DOCTYPE", "Doctype", "DTNA", "Scan", "DTUI", "3");
		for (String name : new String[] { "X", "X", "X", "Y" }) {
			add(doctype, "DOCTYPEGROUP", "DGNA", name);
			add(doctype, "DOCTYPEUSER", "DUNA", name);
		}
		run();
		assertEquals(List.of(msg("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP", "X"),
				msg("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER", "X")), m_warnings);
	}

	@Test
	void flagSetToYesIsResetOnTheOtherDoctypes() throws Exception {
		sql("INSERT INTO DOCTYPE (\"DTUI\", \"DTNA\", \"DTQD\", \"DTAD\") VALUES ('1', 'A', 'yes', 'yes'), ('2', 'B', 'yes', 'yes'),"
				+ " ('3', 'C', 'yes', 'yes')");
		loadEntry("DOCTYPE", "Doctype", "3", "DTQD", "yes", "DTAD", "no");
		run();
		List<String> rows = new ArrayList<>();
		ResultSet rs = IMEnv.getDB().createStatement().executeQuery("SELECT * FROM DOCTYPE ORDER BY \"DTUI\"");
		while (rs.next()) {
			rows.add(rs.getString("DTUI") + rs.getString("DTQD") + rs.getString("DTAD"));
		}
		assertEquals(List.of("1noyes", "2noyes", "3yesyes"), rows);
	}
}
