/*
 * Checks the validators of the document type, device category, LDAP configuration and location
 * layouts. Each case seeds tables with sql, builds a record with newEntry or loads one with
 * loadEntry, calls run, and compares m_errors and m_warnings with texts from msg and mandatory.
 * column reads back the rows that a run changed.
 */
package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The default, document type, device category, LDAP configuration and location validators. */
class AdministrationValidatorTest extends ValidatorTestBase {
	@Test
	void layoutWithoutValidatorOfItsOwnGetsNoChecks() {
		// A layout with no validator of its own raises nothing, not even for the empty LOUI.
		newEntry("LOCATION", "noSuchLayout.Edit", "LOUI", "");
		assertTrue(run());
		assertEquals(List.of(), m_warnings);
	}

	@Test
	void doctypeNeedsAnUnusedNameAndID() throws Exception {
		newEntry("DOCTYPE", "Doctype", "DTNA", "", "DTUI", "");
		run();
		assertEquals(mandatory("DTNA", "DTUI"), m_errors);
		// With a stored row holding 'Report' and '1', the same pair gives one not-unique error per
		// field, name first.
		sql("INSERT INTO DOCTYPE (DTUI, DTNA) VALUES ('1', 'Report')");
		newEntry("DOCTYPE", "Doctype", "DTNA", "Report", "DTUI", "1");
		run();
		assertEquals(List.of(msg("VALIDATOR_NOT_UNIQUE", "DTNA", "Report"), msg("VALIDATOR_NOT_UNIQUE", "DTUI", "1")), m_errors);
	}

	@Test
	void idZeroIsLocked() throws Exception {
		sql("INSERT INTO DOCTYPE (DTUI, DTNA) VALUES ('0', 'Undefined'), ('5', 'Other')");
		// Row 0 may not take a new ID, while row 5 may take the same ID 7.
		loadEntry("DOCTYPE", "Doctype", "0", "DTUI", "7");
		run();
		assertEquals(List.of(msg("DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED")), m_errors);
		loadEntry("DOCTYPE", "Doctype", "5", "DTUI", "7");
		assertTrue(run());
	}

	@Test
	void studyDoctypeCannotBeOrderOrPatientDocument() {
		// A study-level type refuses each of the four document flags; the same flag on an
		// order-level type passes.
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
		// X appears three times and Y once, so only X is warned about, once per list.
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
		sql("INSERT INTO DOCTYPE (DTUI, DTNA, DTQD, DTAD) VALUES ('1', 'A', 'yes', 'yes'), ('2', 'B', 'yes', 'yes'),"
				+ " ('3', 'C', 'yes', 'yes')");
		// Setting DTQD to yes on row 3 resets it to no on rows 1 and 2. The no given for DTAD
		// changes no stored row, so row 3 still reads yesyes.
		loadEntry("DOCTYPE", "Doctype", "3", "DTQD", "yes", "DTAD", "no");
		run();
		assertEquals(List.of("1noyes", "2noyes", "3yesyes"), column("SELECT DTUI || DTQD || DTAD FROM DOCTYPE ORDER BY DTUI"));
	}

	@Test
	void categoryWithoutNameWarnsAndRankPasses() {
		// A missing name is only a warning, and an empty rank passes.
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "", "DCRN", "", "DCPA", "-1");
		assertTrue(run());
		assertEquals(mandatory("DCNA"), m_warnings);
	}

	@Test
	void rankMustBeAnInteger() {
		// 3000000000 exceeds the largest int, 2147483647, so it fails just like the fraction and
		// the word.
		for (String rank : new String[] { "1.5", "abc", "3000000000" }) {
			newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "CT", "DCRN", rank, "DCPA", "-1");
			run();
			assertEquals(List.of(msg("DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER", "Rank")), m_errors);
		}
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "CT", "DCRN", "12", "DCPA", "-1");
		assertTrue(run());
	}

	@Test
	void loopInTheParentChain() throws Exception {
		// Parent 3 has the new category 5 as its parent, which closes the loop 5, 3, 5; parent 4
		// ends at -1.
		sql("INSERT INTO DEVICECAT (DCID, DCNA, DCPA) VALUES ('3', 'A', '5'), ('4', 'B', '-1')");
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "C", "DCRN", "", "DCPA", "3");
		run();
		assertEquals(List.of(msg("DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES", "Parent category")), m_errors);
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "C", "DCRN", "", "DCPA", "4");
		assertTrue(run());
	}

	@Test
	void configurationNeedsAnUnusedIDAndASuffix() throws Exception {
		sql("INSERT INTO LDAPCONFIG VALUES ('corp', 'dc=corp')");
		newEntry("LDAPCONFIG", "ldapConfig", "LDID", "", "LDSU", "");
		run();
		assertEquals(mandatory("LDID", "LDSU"), m_errors);
		newEntry("LDAPCONFIG", "ldapConfig", "LDID", "corp", "LDSU", "dc=x");
		run();
		assertEquals(List.of(msg("VALIDATOR_NOT_UNIQUE", "LDID", "corp")), m_errors);
	}

	@Test
	void reservedIDsAreRefused() {
		for (String id : new String[] { "EP", "GROUP", "SYSTEM" }) {
			newEntry("LDAPCONFIG", "ldapConfig", "LDID", id, "LDSU", "dc=x");
			run();
			assertEquals(List.of(id + " " + msg("LDAPCONFIGVALIDATOR_ID_RESERVED")), m_errors);
		}
		// Lower case ep passes, so reserved IDs are compared with case.
		newEntry("LDAPCONFIG", "ldapConfig", "LDID", "ep", "LDSU", "dc=x");
		assertTrue(run());
	}

	@Test
	void newLocationWithUsedNameAndNoTimeZone() throws Exception {
		sql("INSERT INTO LOCATION VALUES ('L1', 'Main', 'UTC', 'no')");
		newEntry("LOCATION", "location", "LOUI", "L2", "LONA", "Main");
		assertFalse(run());
		// These are the resolved message texts: the missing time zone comes before the used name.
		assertEquals(List.of("Time zone must be filled.", "Name Main is already in use."), m_errors);
		assertEquals(List.of(), m_warnings);
	}

	@Test
	void requiredFieldsUsedIDAndReservedName() throws Exception {
		sql("INSERT INTO LOCATION VALUES ('L1', 'Main', 'UTC', 'no')");
		newEntry("LOCATION", "location", "LOUI", "", "LONA", "", "LOTZ", "");
		run();
		assertEquals(mandatory("ID", "Name", "Time zone"),
				m_errors);
		newEntry("LOCATION", "location", "LOUI", "L1", "LONA", "Other", "LOTZ", "UTC");
		run();
		// ID L1 is taken by the stored row, and the name Other is reserved.
		assertEquals(List.of(msg("VALIDATOR_NOT_UNIQUE", "ID", "L1"), "Other " + msg("LOCATIONVALIDATOR_NAME_RESERVED")), m_errors);
	}

	@Test
	void defaultLocationIsResetOnTheUsersOtherRows() throws Exception {
		sql("INSERT INTO IMUSER (USID) VALUES ('u1'), ('u2')",
				"INSERT INTO USERLOCATION VALUES ('1', 'u1', 'L1', 'yes'), ('2', 'u1', 'L2', 'yes'), ('3', 'u1', 'L3', 'yes'),"
						+ " ('4', 'u2', 'L2', 'yes')");
		LDSRecord location = newEntry("LOCATION", "location", "LOUI", "L2", "LONA", "Second", "LOTZ", "UTC");
		add(location, "USERLOCATION", "ULID", "2", "ULUI", "u1", "ULLI", "L2", "ULDU", "yes");
		run();
		// Saving u1's row 2 as default resets u1's rows 1 and 3 to no. Row 4, which belongs to u2,
		// stays at yes.
		assertEquals(List.of("no", "yes", "no", "yes"), column("SELECT ULDU FROM USERLOCATION ORDER BY ULID"));
	}
}
