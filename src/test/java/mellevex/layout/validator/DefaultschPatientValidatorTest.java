/*
 * Checks the scheduler patient validator. Copy buttons fill insurer, guardian and emergency fields
 * from the patient, and a birth-date change sets the minor flag. Saving checks the name,
 * near-duplicate patients and the sex, which depends on layout and order status.
 */
package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DefaultschPatientValidatorTest extends ValidatorTestBase {
	private static final String[] PATIENT = { "0PAI", "p1", "0NAM", "Doe^Jane", "0SSN", "123", "0UPI", "U1", "0BDT", "19800101", "0SEX", "F",
			"0PAD", "Main St", "0PA2", "2", "0PCI", "Town", "0PSE", "NY", "0PZI", "100", "0PHO", "555" };

	@Test
	void copyButtonsAndMinorFlag() {
		LDSRecord patient = newEntry("SCHPATIENT", "schPatient", PATIENT);
		LDSRecord insurer = add(patient, "SCHPATIENTINSURER", "0BID", "b1");
		// CopyGuarantor copies SSN, birth date, address and phone into the insurer row;
		// CopyGuardian and CopyEmergency copy into the patient's own fields.
		refresh("button", null, "CopyGuarantor", insurer);
		run();
		assertEquals("123|19800101|Main St|2|Town|NY|100|555|", values(insurer, "0BAS", "0BAB", "0BAE", "0BA2", "0BCI", "0BST", "0BZI", "0BPH"));
		refresh("button", null, "CopyGuardian");
		run();
		assertEquals("Main St|2|Town|NY|100|555|", values(patient, "0GUA", "0PG2", "0PGC", "0PGS", "0PGZ", "0GUP"));
		refresh("button", null, "CopyEmergency");
		run();
		assertEquals("555", patient.getCurrentValue("0PEH", ""));

		refresh("fieldChange", "0BDT", null);
		// The recent birth date gives yes, the older one no and an empty one no. A minor then
		// needs a guardian name.
		for (String[] c : new String[][] { { "20150101", "yes" }, { "19800101", "no" }, { "", "no" } }) {
			patient.setValue("0BDT", c[0]);
			run();
			assertEquals(c[1], patient.getCurrentValue("0MIN", ""));
		}
		patient.setValue("0MIN", "yes");
		run();
		assertEquals(mandatory("0GUN"), m_warnings);
	}

	@Test
	void savedPatientNeedsANameAndShouldBeUnique() throws Exception {
		newEntry("SCHPATIENT", "schPatient", "0NAM", "", "0PAI", "");
		run();
		assertEquals(mandatory("0NAM"), m_errors);
		// p1 and p2 share name, SSN and birth date. Each shared field warns with the other row's
		// remaining values, and the three together warn once as a duplicate.
		sql("INSERT INTO SCHPATIENT (\"0PAI\", \"0NAM\", \"0SSN\", \"0UPI\", \"0BDT\") VALUES ('p1', 'Doe^Jane', '123', 'U1', '19800101'),"
				+ " ('p2', 'Doe^Jane', '123', 'U2', '19800101')");
		loadEntry("SCHPATIENT", "schPatient", "p1");
		run();
		assertEquals(List.of(msg("VALIDATOR_SHOULD_BE_UNIQUE", "0SSN", "123", "0NAM Doe^Jane, 0UPI U2"),
				msg("VALIDATOR_SHOULD_BE_UNIQUE", "0NAM", "Doe^Jane", "0UPI U2, 0SSN 123"), msg("VALIDATOR_DUPLICATE", "0NAM, 0SSN, 0BDT")),
				m_warnings);
	}

	@Test
	void sexIsRequiredOnCheckIn() throws Exception {
		String[] layouts = { "schPatient.CheckIn", "schPatient" };
		String[] status = { "-80", "-30" };
		for (int i = 0; i < 2; i++) {
			// Missing sex warns on CheckIn with an order at -80 and on the plain layout with an
			// order at -30; at -35 it does not.
			sql("DELETE FROM SCHORDER", "INSERT INTO SCHORDER (\"0ZID\", \"0ZPI\", \"0ZST\") VALUES ('o1', 'p1', " + status[i] + ")");
			newEntry("SCHPATIENT", layouts[i], PATIENT).setValue("0SEX", "");
			run();
			assertEquals(mandatory("0SEX"), m_warnings);
		}
		newEntry("SCHPATIENT", "schPatient", PATIENT).setValue("0SEX", "");
		sql("UPDATE SCHORDER SET \"0ZST\" = -35");
		run();
		assertEquals(List.of(), m_warnings);
	}
}
