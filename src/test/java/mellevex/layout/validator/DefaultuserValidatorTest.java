/*
 * Checks the user validator. Refreshes build plugin rows, keep one default location and copy
 * another user's settings. Saving checks the ID, the name, locations and groups against rights,
 * and passwords by sign-in type.
 */
package mellevex.layout.validator;

import mellevex.layout.datasource.LDSRecord;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultuserValidatorTest extends ValidatorTestBase {
	private LDSRecord user(String... values) {
		// Builds user me with time zone, mail, no rights and type EP; set then applies each case's
		// changes.
		LDSRecord user = newEntry("IMUSER", "user", "USID", "me", "UTMZ", "UTC", "MAIL", "m@x", "URGT", "", "USAT", "EP");
		user.setID(List.of("me"));
		return set(user, values);
	}

	@Test
	void pluginRecordsDefaultLocationAndCopyUser() throws Exception {
		sql("INSERT INTO PLUGIN VALUES ('a', -1), ('b', 5)", "INSERT INTO IMUSER (USID, UTMZ, MAIL) VALUES ('ot', 'CET', 'o@x')",
				"INSERT INTO USERLOCATION VALUES ('l1', 'ot', 'L1', 'yes')", "INSERT INTO USERGROUP VALUES ('g1', 'ot', 'G1')",
				"INSERT INTO PLUGINPERUSER VALUES ('ot', 'a', 'off'), ('ot', 'b', 'on')");
		LDSRecord user = user();
		LDSRecord chosen = add(user, "USERLOCATION", "ULLI", "L1", "ULDU", "yes");
		LDSRecord other = add(user, "USERLOCATION", "ULLI", "L2", "ULDU", "yes");
		refresh("fieldChange", "ULDU", null, chosen);
		run();
		List<LDSRecord> plugins = user.getChildList("PLUGINPERUSER");
		// Plugin a comes out true and b false, each row keyed by user and plugin; only the chosen
		// default location stays yes.
		assertEquals("[me, a]true|[me, b]false|", plugins.get(0).m_rowID + values(plugins.get(0), "PLEN") + plugins.get(1).m_rowID
				+ values(plugins.get(1), "PLEN"));
		assertEquals("yes|no|", values(chosen, "ULDU") + values(other, "ULDU"));
		// Without otherID, CopyUser changes nothing: there are still two plugin rows, and time
		// zone and mail are kept.
		refresh("button", null, "CopyUser");
		run();
		assertEquals(2, user.getChildList("PLUGINPERUSER").size());
		assertEquals("UTC|m@x|", values(user, "UTMZ", "MAIL"));

		m_request.setParameter("otherID", "ot");
		run();
		// With otherID ot, the time zone and plugin states come from ot, while ID and mail stay.
		// The copied location belongs to me with ULDU null.
		assertEquals("me|CET|m@x|off|on|", values(user, "USID", "UTMZ", "MAIL") + values(plugins.get(0), "PLEN") + values(plugins.get(1), "PLEN"));
		LDSRecord location = user.getChildList("USERLOCATION").get(2);
		LDSRecord group = user.getChildList("USERGROUP").get(0);
		assertEquals("me|L1|null|me|G1|", values(location, "ULUI", "ULLI", "ULDU") + values(group, "UGUI", "UGGI"));
	}

	@Test
	void userIDMustBeValidAndUnused() throws Exception {
		user("USID", "bad/id", "URGT", "7");
		run();
		// The slash is refused. j.doe 2 passes the character check but is taken, and its holder's
		// name appears as Doe, John.
		assertEquals(List.of(msg("USERVALIDATOR_BADID")), m_errors);
		assertEquals(List.of(), m_warnings);
		sql("INSERT INTO IMUSER (USID, UNAM, UTMZ) VALUES ('j.doe 2', 'Doe^John', 'UTC')");
		user("USID", "j.doe 2");
		run();
		assertEquals(List.of(msg("USERVALIDATOR_EXISTS") + " j.doe 2", msg("USERVALIDATOR_USER_NAME") + " Doe, John"), m_errors);
		loadEntry("IMUSER", "user", "j.doe 2", "USAT", "EP");
		assertTrue(run());
	}

	@Test
	void locationAndGroupWarnings() throws Exception {
		LDSRecord user = user("URGT", "7");
		add(user, "USERLOCATION", "ULLI", "");
		add(add(user, "USERLOCATION", "ULLI", "L1"), "LOCATION", "LONA", "Main", "LODD", "yes");
		add(add(user, "USERLOCATION", "ULLI", "L2"), "LOCATION", "LONA", "Main", "LODD", "no");
		run();
		// The empty location, the deleted one, Main used twice and rights 7 without a group each
		// warn; with rights 7A@X the group should go.
		assertEquals(List.of(msg("USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED"), msg("USERVALIDATOR_DELETED_LOCATION") + " Main",
				msg("USERVALIDATOR_MUTIPLE_LOCATION") + "Main", msg("USERVALIDATOR_GROUP_MUST_BE_ADDED")), m_warnings);
		add(user("URGT", "7A@X"), "USERGROUP", "UGGI", "G1");
		run();
		assertEquals(List.of(msg("USERVALIDATOR_GROUP_SHOULD_BE_REMOVED")), m_warnings);
	}

	@Test
	void passwordIsCheckedOnlyForTheApplicationsOwnSignIn() throws Exception {
		sql("INSERT INTO IMGROUP VALUES ('G1', 'EP'), ('G2', 'corp')");
		String[][] cases = { { "EP", "" }, { "GROUP", "G1" }, { "SYSTEM", "" }, { "GROUP", "G2" }, { "corp", "" } };
		for (String[] c : cases) {
			user("USAT", c[0], "UGRP", c[1], "UPWD", "a", "UPW2", "b");
			run();
			// Differing passwords fail for EP, for GROUP with G1 of type EP, and for SYSTEM, but
			// not for G2 or corp. The unknown group G9 throws.
			assertEquals(c[1].equals("G2") || c[0].equals("corp") ? List.of() : List.of(msg("VALIDATOR_PASSWORDS_DIFFER")), m_errors);
		}
		user("USAT", "GROUP", "UGRP", "G9");
		assertTrue(assertThrows(RuntimeException.class, this::run).getMessage().contains("G9"));
	}
}
