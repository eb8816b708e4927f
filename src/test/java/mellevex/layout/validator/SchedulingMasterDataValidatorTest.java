/*
 * Tests the scheduling master-data validators by building entries through ValidatorTestBase,
 * seeding stored rows with SQL, then running each layout's validator and comparing its errors,
 * warnings or copied field values. Each check follows the base's order: newEntry replaces the data
 * source, refresh names the field change that triggered the run, and run clears both message lists
 * before validating.
 */
package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The device, facility, ICD9, insurer and referrer validators. */
class SchedulingMasterDataValidatorTest extends ValidatorTestBase {
	/**
	 * Field and value pairs for a complete device that matches the row stored in the duplicate
	 * test, with 0DAE empty.
	 */
	private static final String[] DEVICE = { "0DNA", "CT 1", "0DFA", "f1", "0DTY", "CT", "0DAE", "" };

	/**
	 * Joins the seven day fields, so prefix "0DF" reads 0DF1 through 0DF7, each value followed by
	 * |.
	 */
	private static String days(LDSRecord rec, String prefix) {
		return values(rec, prefix + 1, prefix + 2, prefix + 3, prefix + 4, prefix + 5, prefix + 6, prefix + 7);
	}

	@Test
	void deviceNeedsNameFacilityAndTypeAndWarnsOfADuplicate() throws Exception {
		// The stored row makes the later complete entry a duplicate over the four fields named in
		// the warning.
		sql("INSERT INTO SCHDEVICE (\"0DID\", \"0DNA\", \"0DFA\", \"0DTY\", \"0DAE\") VALUES ('d1', 'CT 1', 'f1', 'CT', '')");
		newEntry("SCHDEVICE", "schDevice", "0DNA", "", "0DFA", "", "0DTY", "");
		run();
		// Empty name, facility and type give one mandatory error each, in that order.
		assertEquals(mandatory("0DNA", "0DFA", "0DTY"), m_errors);
		newEntry("SCHDEVICE", "schDevice", DEVICE);
		// A duplicate is only a warning, so run still returns true.
		assertTrue(run());
		assertEquals(List.of(msg("VALIDATOR_DUPLICATE", "0DNA, 0DFA, 0DTY, 0DAE")), m_warnings);
		// Only 0DAE differs from the stored row ('x' against ''), which is enough to drop the
		// duplicate warning.
		newEntry("SCHDEVICE", "schDevice", DEVICE).setValue("0DAE", "x");
		run();
		assertEquals(List.of(), m_warnings);
	}

	@Test
	void deviceOpeningHoursSpreadOverTheWeek() {
		newEntry("SCHDEVICE", "schDevice", DEVICE).setValue("0DOF", "0800");
		// Marking 0DOF as the changed field makes the validator copy its value into all seven day
		// fields.
		refresh("fieldChange", "0DOF", null);
		run();
		assertEquals("0800|".repeat(7), days(root(), "0DF"));
		root().setValue("0DOT", "1700");
		refresh("fieldChange", "0DOT", null);
		run();
		assertEquals("1700|".repeat(7), days(root(), "0DT"));
	}

	@Test
	void deviceTakesTheHoursOfItsFacility() {
		LDSRecord device = newEntry("SCHDEVICE", "schDevice", DEVICE);
		LDSRecord facility = add(device, "SCHFACILITY", "0FOD", "Mon-Fri", "0FOF", "0700", "0FOT", "1800");
		// Each day gets a distinct value, 071 to 077 and 181 to 187, so the asserts show every day
		// copied to the matching device day.
		for (int day = 1; day <= 7; day++) {
			set(facility, "0FF" + day, "07" + day, "0FT" + day, "18" + day);
		}
		refresh("fieldChange", "0DFA", null);
		run();
		assertEquals("Mon-Fri|0700|1800|", values(device, "0DOD", "0DOF", "0DOT"));
		assertEquals("071|072|073|074|075|076|077|", days(device, "0DF"));
		assertEquals("181|182|183|184|185|186|187|", days(device, "0DT"));
	}

	@Test
	void deviceProcedureRowsTakeTheProcedureTime() {
		LDSRecord device = newEntry("SCHDEVICE", "schDevice", DEVICE);
		// Only a procedure with a non-empty 0HTI replaces the row's 0ETI; the untimed row keeps
		// 000500.
		LDSRecord timed = add(device, "SCHDEVICEPROC", "0EPI", "p1", "0ETI", "000500");
		add(timed, "SCHPROCEDURE", "0HID", "p1", "0HTI", "001500");
		LDSRecord untimed = add(device, "SCHDEVICEPROC", "0EPI", "p2", "0ETI", "000500");
		add(untimed, "SCHPROCEDURE", "0HID", "p2", "0HTI", "");
		refresh("fieldChange", "0EPI", null, timed, untimed);
		run();
		assertEquals("001500", timed.getCurrentValue("0ETI", ""));
		assertEquals("000500", untimed.getCurrentValue("0ETI", ""));
	}

	@Test
	void facilityNeedsANameSpreadsItsHoursAndWarnsOfADuplicate() throws Exception {
		sql("INSERT INTO SCHFACILITY (\"0FID\", \"0FNA\") VALUES ('f1', 'North')");
		newEntry("SCHFACILITY", "schFacility", "0FNA", "");
		run();
		assertEquals(mandatory("0FNA"), m_errors);
		newEntry("SCHFACILITY", "schFacility", "0FNA", "North", "0FOF", "0600", "0FOT", "2000");
		// The duplicate warning comes from this run; the hours are checked after the 0FOT refresh.
		refresh("fieldChange", "0FOF", null);
		run();
		assertEquals(List.of(msg("VALIDATOR_DUPLICATE", "0FNA")), m_warnings);
		refresh("fieldChange", "0FOT", null);
		run();
		assertEquals("0600|".repeat(7), days(root(), "0FF"));
		assertEquals("2000|".repeat(7), days(root(), "0FT"));
	}

	@Test
	void icd9CodeAndInsurerNameAreRequiredAndWarnWhenUsed() throws Exception {
		// Both seeded rows hold 'x' in the checked field, so the second entry of each layout is a
		// duplicate.
		sql("INSERT INTO SCHICD9 VALUES ('1', 'x')", "INSERT INTO SCHINSURER VALUES ('1', 'x', 'no')");
		for (String[] c : new String[][] { { "SCHICD9", "schICD9", "09CO" }, { "SCHINSURER", "schInsurer", "0INA" } }) {
			newEntry(c[0], c[1], c[2], "");
			run();
			assertEquals(mandatory(c[2]), m_errors);
			newEntry(c[0], c[1], c[2], "x");
			run();
			assertEquals(List.of(msg("VALIDATOR_DUPLICATE", c[2])), m_warnings);
		}
	}

	@Test
	void referrerDuplicateAndShortFaxNumbers() throws Exception {
		sql("INSERT INTO SCHREFERRER (\"0XID\", \"0XNA\", \"0XCP\") VALUES ('1', 'Dr Who', 'Clinic')");
		// "12-34" has four digits and warns as Fax, while "12 3456" has six and passes.
		newEntry("SCHREFERRER", "schReferrer", "0XNA", "Dr Who", "0XCP", "Clinic", "0XOF", "12-34", "0XF2", "12 3456");
		run();
		assertEquals(List.of(msg("VALIDATOR_DUPLICATE", "0XNA, 0XCP"), msg("DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS", "Fax")),
				m_warnings);
		// A different 0XCP ends the duplicate; the empty fax gives no warning but "12345" does.
		newEntry("SCHREFERRER", "schReferrer", "0XNA", "Dr Who", "0XCP", "Other", "0XOF", "", "0XF2", "12345");
		run();
		assertEquals(List.of(msg("DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS", "Other fax")), m_warnings);
	}
}
