package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DefaultlocationValidatorTest extends ValidatorTestBase {
	@Test
	void newLocationWithUsedNameAndNoTimeZone() throws Exception {
		sql("INSERT INTO LOCATION VALUES ('L1', 'Main', 'UTC', 'no')");
		newEntry("LOCATION", "location", "LOUI", "L2", "LONA", "Main");
		assertFalse(run());
		assertEquals(List.of("Time zone must be filled.", "Name Main is already in use."), m_errors);
		assertEquals(List.of(), m_warnings);
	}
}
