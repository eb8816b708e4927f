package mellevex.layout.validator;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultdevicecatValidatorTest extends ValidatorTestBase {
	@Test
	void categoryWithoutNameWarnsAndRankPasses() {
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "", "DCRN", "", "DCPA", "-1");
		assertTrue(run());
		assertEquals(List.of(msg("VALIDATOR_MANDATORY", "DCNA")), m_warnings);
	}

	@Test
	void rankMustBeAnInteger() {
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
		sql("INSERT INTO DEVICECAT (\"DCID\", \"DCNA\", \"DCPA\") VALUES ('3', 'A', '5'), ('4', 'B', '-1')");
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "C", "DCRN", "", "DCPA", "3");
		run();
		assertEquals(List.of(msg("DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES", "Parent category")), m_errors);
		newEntry("DEVICECAT", "devicecat", "DCID", "5", "DCNA", "C", "DCRN", "", "DCPA", "4");
		assertTrue(run());
	}
}
