package mellevex.layout.validator;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultldapConfigValidatorTest extends ValidatorTestBase {
	@Test
	void configurationNeedsAnUnusedIDAndASuffix() throws Exception {
		sql("INSERT INTO LDAPCONFIG VALUES ('corp', 'dc=corp')");
		newEntry("LDAPCONFIG", "ldapConfig", "LDID", "", "LDSU", "");
		run();
		assertEquals(List.of(msg("VALIDATOR_MANDATORY", "LDID"), msg("VALIDATOR_MANDATORY", "LDSU")), m_errors);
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
		newEntry("LDAPCONFIG", "ldapConfig", "LDID", "ep", "LDSU", "dc=x");
		assertTrue(run());
	}
}
