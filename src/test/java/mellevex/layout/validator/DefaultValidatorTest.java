package mellevex.layout.validator;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultValidatorTest extends ValidatorTestBase {
	@Test
	void layoutWithoutValidatorOfItsOwnGetsNoChecks() {
		newEntry("LOCATION", "noSuchLayout.Edit", "LOUI", "");
		assertInstanceOf(DefaultValidator.class, Validator.getValidator("noSuchLayout.Edit"));
		assertTrue(run());
		assertEquals(List.of(), m_errors);
		assertEquals(List.of(), m_warnings);
	}
}
