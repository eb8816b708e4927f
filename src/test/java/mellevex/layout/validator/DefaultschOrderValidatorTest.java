/*
 * Checks the scheduler order validator. order() builds one order with a patient, a procedure and,
 * unless m_referrer is off, a referrer. Each case changes fields through set and seeds other
 * orders with INSERT_ORDER, then calls run and compares errors, warnings or derived fields.
 * refresh marks which field, button or row changed, and values reads fields back with a bar after
 * each.
 */
package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultschOrderValidatorTest extends ValidatorTestBase {
	/**
	 * Columns in value order: ID, accession number, patient, procedure, status, start, end and
	 * blocker flag.
	 */
	private static final String INSERT_ORDER = "INSERT INTO SCHORDER (\"0ZID\", \"0ZAN\", \"0ZPI\", \"0ZRI\", \"0ZST\", \"0ZSS\", \"0ZSE\", \"0ZBL\") VALUES ";
	private LDSRecord m_patient;
	private LDSRecord m_procedure;
	/**
	 * When false, order() adds no referrer row. JUnit Jupiter creates a new instance per test
	 * method, so it starts true in each.
	 */
	private boolean m_referrer = true;

	private static String orderMsg(String key, Object... args) {
		return msg("DEFAULT_SCH_ORDER_VALIDATOR_" + key, args);
	}

	/** order o1 (A1) of patient p1 (female, born 1980) for procedure h1, with a referrer unless m_referrer is off */
	private LDSRecord order(String... values) {
		LDSRecord order = newEntry("SCHORDER", "schOrder", "0ZID", "o1", "0ZAN", "A1", "0ZPI", "p1", "0ZRI", "h1", "0ZST", "-80",
				"0ZSS", "", "0ZSE", "", "0ZBL", "no", "0ZLA", "", "0ZLM", "", "0ZPR", "", "0ZA1", "");
		order.setID(List.of("o1"));
		m_patient = add(order, "SCHPATIENT", "0PAI", "p1", "0BDT", "19800101", "0SEX", "F");
		m_procedure = add(order, "SCHPROCEDURE", "0HID", "h1", "0HTY", "XR", "0HCO", "120", "0HLA", "");
		if (m_referrer) {
			add(order, "SCHORDERREFERRER", "0YRI", "r1");
		}
		return set(order, values);
	}

	@Test
	void requiredFieldsOfAnOrderThatIsNoBlocker() {
		// A non-blocker without patient and procedure gets two errors, and the empty referrer row
		// gets one warning. As a blocker, the same order passes.
		LDSRecord order = order("0ZPI", "", "0ZRI", "");
		add(order, "SCHORDERREFERRER", "0YRI", "");
		run();
		assertEquals(mandatory("0ZPI", "0ZRI"), m_errors);
		assertEquals(mandatory("0YRI"), m_warnings);
		order("0ZPI", "", "0ZRI", "", "0ZBL", "yes");
		assertTrue(run());
	}

	@Test
	void minorFlagCountedAtTheOrderStartWhenScheduled() {
		// Born twenty years before the scheduled start, the patient is no minor at status -40. At
		// status -80 the same birth date gives yes, so the start is not used then.
		String[][] cases = { { "20100101", "-40", "no" }, { "20100101", "-80", "yes" } };
		for (String[] c : cases) {
			order("0ZST", c[1], "0ZSS", "20300101100000", "0ZSE", "20300101103000");
			set(m_patient, "0BDT", c[0]);
			run();
			assertEquals(c[2], root().getCurrentValue("0ZMN", ""));
		}
	}

	@Test
	void priceAndBalanceOnAChangedProcedure() {
		LDSRecord order = order();
		// Shares of 50 and 80 add up to 130, above the cost of 120, so the balance is 0.0. With 50
		// alone it is 120 - 50 = 70.0.
		add(order, "SCHORDERINSURER", "0QPE", "50");
		add(order, "SCHORDERINSURER", "0QPE", "80");
		refresh("fieldChange", "0ZRI", null);
		run();
		assertEquals("120|0.0|", values(order, "0ZAM", "0ZBA"));
		add(order(), "SCHORDERINSURER", "0QPE", "50");
		refresh("fieldChange", "0ZRI", null);
		run();
		assertEquals("120|70.0|", values(root(), "0ZAM", "0ZBA"));
	}

	@Test
	void orderInsurerTakesThePatientInsurerValues() {
		LDSRecord order = order();
		// Each field holds its own suffix on the chosen insurer b2 and x on b1, so the copied
		// values show that only b2 was read.
		String[] suffixes = "PO ED TD GR AN AS AB AR AE A2 CI ST ZI PH".split(" ");
		LDSRecord other = add(m_patient, "SCHPATIENTINSURER", "0BID", "b1");
		LDSRecord chosen = add(m_patient, "SCHPATIENTINSURER", "0BID", "b2");
		for (String s : suffixes) {
			set(other, "0B" + s, "x");
			set(chosen, "0B" + s, s);
		}
		LDSRecord orderInsurer = add(order, "SCHORDERINSURER", "0QPI", "b2");
		refresh("fieldChange", "0QPI", null, orderInsurer);
		run();
		for (String s : suffixes) {
			assertEquals(s, orderInsurer.getCurrentValue("0Q" + s, null));
		}
	}

	@Test
	void orderTakesThePatientValues() {
		for (String[] event : new String[][] { { "0ZPI", "" }, { "0ZCS", "-30" } }) {
			order("0ZCS", event[1]);
			set(m_patient, "0PPR", "yes", "0PAT", "none");
			refresh("fieldChange", event[0], null);
			run();
			assertEquals("yes|none|", values(root(), "0ZPR", "0ZAD"));
		}
	}

	@Test
	void usedAccessionNumberAndMissingReferrer() throws Exception {
		// o2 already holds accession number A1, and the referrer is switched off before order()
		// runs.
		sql(INSERT_ORDER + "('o2', 'A1', 'p2', 'h1', -80, '', '', 'no')");
		m_referrer = false;
		order();
		run();
		assertEquals(List.of(msg("VALIDATOR_SHOULD_BE_UNIQUE", "0ZAN", "A1", ""), orderMsg("AT_LEAST_ONE_REF")),
				m_warnings);
	}

	@Test
	void insurerCertificateWaiverFormAndSex() throws Exception {
		// Acme needs a certificate and none is given. Once a Waiver Form is attached to o1 that
		// warning is gone, and a male patient with pregnancy and a menstrual date set gets one
		// warning for each.
		LDSRecord order = order("0ZPR", "yes");
		add(add(m_patient, "SCHPATIENTINSURER", "0BID", "b1"), "SCHINSURER", "0INA", "Acme", "0IPR", "yes");
		add(order, "SCHORDERINSURER", "0QPI", "b1", "0QCN", "");
		run();
		assertEquals(List.of(orderMsg("INSURANCE_COMPANY_CERTIFICATE", "Acme"),
				orderMsg("PATIENT_IS_PREGNANT")), m_warnings);
		sql("INSERT INTO DOCTYPE (DTUI, DTNA) VALUES ('d1', 'Waiver Form')", "INSERT INTO ATTACHMENT VALUES ('a1', 'order', 'o1', 'd1')");
		order("0ZPR", "yes", "0ZLM", "20260101");
		set(m_patient, "0SEX", "M");
		run();
		assertEquals(List.of(orderMsg("NOT_FEMALE_PREGNANCY_INDICATED"),
				orderMsg("NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED")), m_warnings);
	}

	@Test
	void procedureTypeWarnings() {
		order("0ZPA", "yes");
		set(m_procedure, "0HTY", "MR");
		run();
		String mr = orderMsg("MR_PROCEDURE_SCHEDULED");
		assertEquals(List.of(orderMsg("MR_HAS_PACEMAKER", mr)), m_warnings);
		order("0ZDI", "yes", "0ZBW", "yes");
		set(m_procedure, "0HTY", "CT");
		set(m_patient, "0BDT", "19600101");
		run();
		String ct = orderMsg("CT_PROCEDURE_SCHEDULED");
		assertEquals(List.of(orderMsg("CT_IS_DIABETIC", ct), orderMsg("CT_BLOOD_WORK_OVER_50", ct)),
				m_warnings);
	}

	@Test
	void relatedProcedureWithinTheDaysMayNotBePaid() throws Exception {
		// o2 starts ten days before the new order, inside the 30 days of the relation to h2, and
		// is named by its accession number and start. o3, forty days after, is not named.
		sql(INSERT_ORDER + "('o2', 'A2', 'p1', 'h2', -40, '20260110100000', '', 'no'), ('o3', 'A3', 'p1', 'h2', -40, '20260301100000', '', 'no')");
		order("0ZSS", "20260120100000");
		add(m_procedure, "SCHPROCINTERREL", "0RPC", "h2", "0RTY", "NotPaidInCaseOf", "0RU1", "30");
		run();
		assertEquals(List.of(orderMsg("ORDER_MAY_NOT_BE_PAID") + " A2 20260110100000"), m_warnings);
	}

	@Test
	void lateralityOnlyForUnilateralProcedures() {
		order();
		set(m_procedure, "0HLA", "Unilateral");
		run();
		assertEquals(List.of(msg("VALIDATOR_MANDATORY", "0ZLA"), orderMsg("LATERALITY_NOT_INDICATED")), m_warnings);
		// order() rebuilds the procedure with an empty laterality, so a side given for such a
		// procedure warns too.
		order("0ZLA", "L");
		run();
		assertEquals(List.of(orderMsg("LATERALITY_INDICATED")), m_warnings);
	}

	@Test
	void scheduleChangesNeedRights() throws Exception {
		sql("INSERT INTO IMUSER (USID, URGT) VALUES ('admin', '')",
				INSERT_ORDER + "('o1', 'A1', 'p1', 'h1', -40, '20200101100000', '20200101103000', 'yes')");
		// admin, with no rights, loads the past scheduled blocker o1 and gets an error for the
		// right and a status warning. Rights A let it pass, but a future start or status -80 still
		// fails.
		loadEntry("SCHORDER", "schOrder", "o1");
		run();
		assertEquals(List.of(orderMsg("NO_SCHEDULE_RIGHT_PAST_ORDER")), m_errors);
		assertEquals(List.of(orderMsg("PAST_SCHEDULE_SCHEDULED_STATUS")), m_warnings);
		sql("UPDATE IMUSER SET URGT = 'A'");
		assertTrue(run());
		loadEntry("SCHORDER", "schOrder", "o1", "0ZSS", "20300101100000");
		run();
		assertEquals(List.of(orderMsg("NO_SCHEDULE_RIGHT")), m_errors);
		loadEntry("SCHORDER", "schOrder", "o1", "0ZST", "-80");
		run();
		assertEquals(List.of(orderMsg("NO_UNSCHEDULE_RIGHT")), m_errors);
	}

	@Test
	void patientAndDeviceDoubleBooking() throws Exception {
		sql("INSERT INTO IMUSER (USID, URGT) VALUES ('admin', 's')", "INSERT INTO SCHDEVICEPROC VALUES ('e1', 'h1', '003000')",
				INSERT_ORDER + "('o2', 'A2', 'p1', 'h9', -40, '20300101103000', '20300101110000', 'no')");
		// '_' is the form's empty date, which SchedulerInterface.addToDateTime returns unchanged;
		// no warning is expected.
		order("0ZST", "-40", "0ZSS", "_", "0ZSE", "_");
		assertTrue(run() && m_warnings.isEmpty());
		String[] scheduled = { "0ZST", "-40", "0ZSS", "20300101100000", "0ZSE", "20300101103000" };
		// 10:00 to 10:30 ends where o2 of the same patient starts, so there is no clash. With o2
		// moved to 10:29:59 they overlap by one second.
		order(scheduled);
		add(m_procedure, "SCHDEVICEPROC", "0EDI", "e1", "0EPI", "h1");
		assertTrue(run());
		assertEquals(List.of(), m_warnings);
		sql("UPDATE SCHORDER SET \"0ZSS\" = '20300101102959'");
		run();
		assertEquals(List.of(orderMsg("PATIENT_SCHEDULED_SAME_TIME")), m_warnings);
		// o3 of another patient uses h1, which device e1 serves, from 09:45 to 10:15, and rights s
		// do not cover double booking. If o3 or the new order is a blocker, only the matching
		// block warning remains.
		sql("DELETE FROM SCHORDER", INSERT_ORDER + "('o3', 'A3', 'p2', 'h1', -30, '20300101094500', '20300101101500', 'no')");
		run();
		assertEquals(List.of(orderMsg("NO_RIGHT_DOUBLE_BOOK")), m_errors);
		assertEquals(List.of(orderMsg("ANOTHER_ORDER_SAME_TIME")), m_warnings);
		sql("UPDATE SCHORDER SET \"0ZBL\" = 'yes'");
		run();
		assertEquals(List.of(orderMsg("DEVICE_BLOCKED_ORDER_TIME")), m_warnings);
		sql("UPDATE SCHORDER SET \"0ZBL\" = 'no'");
		set(root(), "0ZBL", "yes");
		run();
		assertEquals(List.of(orderMsg("ORDERS_BLOCK_TIME")), m_warnings);
	}
}
