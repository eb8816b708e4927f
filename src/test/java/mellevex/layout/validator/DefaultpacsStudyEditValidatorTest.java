/*
 * Checks the study edit validator. With the cOrder request parameter, a new order needs its
 * fields, gets a schedule time and is compared with studies of the same patient. Edits compare the
 * new status with the stored MAINST.
 */
package mellevex.layout.validator;

import mellevex.types.date.TimeStamp;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultpacsStudyEditValidatorTest extends ValidatorTestBase {
	private static final String[] ORDER = { "PANM", "Doe^John", "MODA", "CT", "PSEX", "M", "ACCN", "A1" };

	@Test
	void newOrderNeedsItsFieldsAndGetsTheCurrentDate() {
		m_request.setParameter("cOrder", "true");
		newEntry("STUDY", "pacsStudyEdit.Order", "PANM", "", "MODA", "", "PSEX", "", "ACCN", "");
		run();
		assertEquals(mandatory("PANM", "MODA", "PSEX", "ACCN"), m_errors);
		// An empty schedule time is filled with now; anything under 60000 ms, one minute, counts.
		assertTrue(Math.abs(new TimeStamp(root().getCurrentValue("SCHD", "")).getCalendar().getTimeInMillis() - System.currentTimeMillis()) < 60000);

		newEntry("STUDY", "pacsStudyEdit.Order", ORDER).setValue("SCHD", "20260102100000");
		assertTrue(run());
		assertEquals("20260102100000", root().getCurrentValue("SCHD", ""));
		// On the Edit layout the empty name raises nothing.
		newEntry("STUDY", "pacsStudyEdit.Edit", "PANM", "");
		assertTrue(run());
	}

	@Test
	void duplicateOrderOfThePatientWithinAMinute() throws Exception {
		sql("INSERT INTO STUDY (STID, THEDATETIME, PNAME, MAINST) VALUES ('1', '20260102100030', 'DOE^JOHN', -1),"
				+ " ('2', '20260102110000', 'DOE^JOHN', 0), ('3', '20260102120500', 'DOE^JOHN', -1)");
		m_request.setParameter("cOrder", "true");
		// Study 1 is 30 seconds after 10:00:00 and warns. Study 2 matches 11:00:00 exactly but has
		// MAINST 0. Study 3 is five minutes after 12:00:00. Without cOrder nothing warns.
		for (String time : new String[] { "20260102100000", "20260102110000", "20260102120000" }) {
			newEntry("STUDY", "pacsStudyEdit.Order", ORDER).setValue("SCHD", time);
			run();
			assertEquals(time.equals("20260102100000") ? List.of(msg("EXCEPTION_CASES_EDIT_DUPLICATE_ORDER")) : List.of(), m_warnings);
		}
		m_request.removeParameter("cOrder");
		newEntry("STUDY", "pacsStudyEdit.Order", ORDER).setValue("SCHD", "20260102100000");
		run();
		assertEquals(List.of(), m_warnings);
	}

	@Test
	void statusGoingBackwardsWarns() throws Exception {
		sql("INSERT INTO STUDY VALUES ('1', '20260102100000', 'DOE^JOHN', 3, 'CT', 'M', 'A1')");
		// Stored 3 against a new 2 goes back and warns; 2 against 3 does not, and neither does a
		// new entry.
		loadEntry("STUDY", "pacsStudyEdit.Edit", "1", "STAT", "2");
		assertEquals("DOE^JOHN", root().getCurrentValue("PANM", null));
		run();
		assertEquals(List.of(msg("EXCEPTION_CASES_EDIT_STATUS_BACKWARDS")), m_warnings);
		sql("UPDATE STUDY SET MAINST = 2");
		loadEntry("STUDY", "pacsStudyEdit.Edit", "1", "STAT", "3");
		run();
		assertEquals(List.of(), m_warnings);
		newEntry("STUDY", "pacsStudyEdit.Edit", "STAT", "2");
		run();
		assertEquals(List.of(), m_warnings);
	}
}
