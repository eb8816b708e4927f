/*
 * Checks an LDAP configuration record: LDID and LDSU go through setMandatoryError, LDID through
 * mustBeUnique, and LDID may not be one of the three IDs in RESERVED_IDS.
 */
package mellevex.layout.validator;

import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.Set;

public class DefaultldapConfigValidator extends DBValidator {
	private static Set<String> RESERVED_IDS = new HashSet<String>();
	static {
		RESERVED_IDS.add("EP");
		RESERVED_IDS.add("GROUP");
		RESERVED_IDS.add("SYSTEM");
	}
	protected void preValidate() {
		setMandatoryError("LDID");
		setMandatoryError("LDSU");
	}

	public void validate() {
		mustBeUnique("LDID", "ldapConfPage", false);
		// HashSet.contains matches exactly, so "group" passes while "GROUP" adds an error prefixed
		// with the ID.
		if (RESERVED_IDS.contains(getValue("LDID"))) {
			m_errors.add(getValue("LDID") + " " + LocalizedMessage.getSimpleMessage("LDAPCONFIGVALIDATOR_ID_RESERVED"));
		}
	}
}
