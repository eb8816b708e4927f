/*
 * Checks the scheduler procedure validator. Refreshes copy the procedure time into device rows and
 * rebuild the body parts, contrast and time of a combined procedure from its subprocedures. Saving
 * checks required fields, the time value, duplicates, device rows and the combination rules.
 */
package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultschProcedureValidatorTest extends ValidatorTestBase {
	/**
	 * 0HTI 001500 is the procedure time; body part and contrast start empty.
	 */
	private static final String[] PROCEDURE = { "0HID", "c", "0HNA", "Combi", "0HTY", "CT", "0HTI", "001500", "0HBP", "", "0HCP", "" };

	@Test
	void deviceRowsAndCombinedFieldsOnRefresh() throws Exception {
		LDSRecord procedure = newEntry("SCHPROCEDURE", "schProcedure", PROCEDURE);
		LDSRecord device = add(procedure, "SCHDEVICEPROC", "0EDI", "e1", "0ETI", "");
		// A device change takes the procedure time; with the procedure time empty, the device
		// keeps its own.
		refresh("fieldChange", "0EDI", null, device);
		run();
		assertEquals("001500", device.getCurrentValue("0ETI", ""));
		procedure.setValue("0HTI", "");
		device.setValue("0ETI", "000100");
		run();
		assertEquals("000100", device.getCurrentValue("0ETI", ""));

		add(procedure, "SCHCOMBINEDPROC", "0CPP", "c", "0CPC", "s1");
		add(procedure, "SCHCOMBINEDPROC", "0CPP", "c", "0CPC", "s2");
		refresh("fieldChange", "0CPC", null);
		run();
		// Subprocedures s1 and s2 are not stored yet, so the derived fields are emptied.
		assertEquals("|||", values(procedure, "0HBP", "0HCP", "0HTI"));
		sql("INSERT INTO SCHPROCEDURE VALUES ('s1', 'Head', 'CT', '001000', 'HEAD', 'IOD', '', ''), ('s2', 'Neck', 'CT', '002000', 'NECK', '', '', '')");
		refresh("recDel", "0CPP", null);
		run();
		// Once both are stored, the body parts join with a backslash in either order, contrast IOD
		// comes from s1 alone, and the times add up: 001000 + 002000 = 003000.
		assertTrue(List.of("HEAD\\NECK", "NECK\\HEAD").contains(procedure.getCurrentValue("0HBP", "")));
		assertEquals("IOD|003000|", values(procedure, "0HCP", "0HTI"));
	}

	@Test
	void savedProcedureNeedsPositiveTimeAndDevices() throws Exception {
		newEntry("SCHPROCEDURE", "schProcedure", "0HNA", "", "0HTY", "", "0HTI", "");
		run();
		// Missing time is reported by its label; then 0 fails as not positive and abc as no
		// number.
		assertEquals(mandatory("0HNA", "0HTY", "Time"), m_errors);
		newEntry("SCHPROCEDURE", "schProcedure", PROCEDURE).setValue("0HTI", "0");
		run();
		assertEquals(List.of(msg("DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE", "Time")), m_errors);
		sql("INSERT INTO SCHPROCEDURE (\"0HID\", \"0HNA\", \"0HTY\", \"0HBP\") VALUES ('x', 'Combi', 'CT', '')");
		LDSRecord procedure = newEntry("SCHPROCEDURE", "schProcedure", PROCEDURE);
		procedure.setValue("0HTI", "abc");
		add(procedure, "SCHDEVICEPROC", "0EDI", "");
		add(procedure, "SCHDEVICEPROC", "0EDI", "");
		run();
		assertEquals(List.of(msg("DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER", "Time")), m_errors);
		String noDevice = msg("DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED");
		// Stored row x matches name, type and body part, and each of the two empty device rows
		// warns.
		assertEquals(List.of(msg("VALIDATOR_DUPLICATE", "0HNA, 0HTY, 0HBP"), noDevice, noDevice), m_warnings);
	}

	@Test
	void combinedProcedureRulesAndSupportingDevices() throws Exception {
		// Sub 1 is itself a subprocedure of Parent through row p, c, and Sub 2 combines x. Device
		// e1 supports s1 but not s2.
		sql("INSERT INTO SCHPROCEDURE (\"0HID\", \"0HNA\") VALUES ('p', 'Parent'), ('s1', 'Sub 1'), ('s2', 'Sub 2')",
				"INSERT INTO SCHCOMBINEDPROC VALUES ('p', 'c'), ('s2', 'x')", "INSERT INTO SCHDEVICEPROC VALUES ('e1', 's1', '')");
		LDSRecord procedure = newEntry("SCHPROCEDURE", "schProcedure", PROCEDURE);
		add(procedure, "SCHCOMBINEDPROC", "0CPP", "c", "0CPC", "s1");
		add(procedure, "SCHCOMBINEDPROC", "0CPP", "c", "0CPC", "s2");
		add(add(procedure, "SCHDEVICEPROC", "0EDI", "e1"), "SCHDEVICE", "0DNA", "CT 1");
		run();
		assertEquals(List.of(msg("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE", "Parent"),
				msg("DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER", "Sub 2")), m_errors);
		assertEquals(List.of(msg("DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED", "Sub 2", "CT 1")), m_warnings);
	}
}
