package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.util.ArrayList;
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

	@Test
	void requiredFieldsUsedIDAndReservedName() throws Exception {
		sql("INSERT INTO LOCATION VALUES ('L1', 'Main', 'UTC', 'no')");
		newEntry("LOCATION", "location", "LOUI", "", "LONA", "", "LOTZ", "");
		run();
		assertEquals(List.of(msg("VALIDATOR_MANDATORY", "ID"), msg("VALIDATOR_MANDATORY", "Name"), msg("VALIDATOR_MANDATORY", "Time zone")),
				m_errors);
		newEntry("LOCATION", "location", "LOUI", "L1", "LONA", "Other", "LOTZ", "UTC");
		run();
		assertEquals(List.of(msg("VALIDATOR_NOT_UNIQUE", "ID", "L1"), "Other " + msg("LOCATIONVALIDATOR_NAME_RESERVED")), m_errors);
	}

	@Test
	void defaultLocationIsResetOnTheUsersOtherRows() throws Exception {
		sql("INSERT INTO IMUSER (\"USID\") VALUES ('u1'), ('u2')",
				"INSERT INTO USERLOCATION VALUES ('1', 'u1', 'L1', 'yes'), ('2', 'u1', 'L2', 'yes'), ('3', 'u1', 'L3', 'yes'),"
						+ " ('4', 'u2', 'L2', 'yes')");
		LDSRecord location = newEntry("LOCATION", "location", "LOUI", "L2", "LONA", "Second", "LOTZ", "UTC");
		add(location, "USERLOCATION", "ULID", "2", "ULUI", "u1", "ULLI", "L2", "ULDU", "yes");
		run();
		List<String> rows = new ArrayList<>();
		ResultSet rs = IMEnv.getDB().createStatement().executeQuery("SELECT * FROM USERLOCATION ORDER BY \"ULID\"");
		while (rs.next()) {
			rows.add(rs.getString("ULDU"));
		}
		assertEquals(List.of("no", "yes", "no", "yes"), rows);
	}
}
