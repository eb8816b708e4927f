package mellevex.types;

import java.util.Set;

/**
 * The value type of a field. Person names ("PN", DICOM form "Family^Given") compare in one
 * canonical form: upper case, no blanks around the ^, no empty trailing components.
 */
public class IMType {
	private static final Set<String> PERSON_NAME_COLIDS = Set.of("PANM", "UNAM");
	private final String m_code;

	private IMType(String code) {
		m_code = code;
	}

	/** @param code a value representation, e.g. "PN" */
	public static IMType getTypeFor(String code) {
		return new IMType(code);
	}

	public static IMType getTypeForColid(String colid) {
		return getTypeFor(PERSON_NAME_COLIDS.contains(colid) ? "PN" : "LO");
	}

	/** @return the value in the canonical form of this type, "" for null */
	public String canonize(String value) {
		if (value == null) {
			return "";
		}
		if (!"PN".equals(m_code)) {
			return value.trim();
		}
		return trimmed(value).toUpperCase();
	}

	/** @return the value as it is shown to a user: a person name as "Family, Given" */
	public String displayText(String value) {
		if (!"PN".equals(m_code)) {
			return value;
		}
		return String.join(", ", trimmed(value).split("\\^+"));
	}

	/** @return the person name without blanks around its components and without empty trailing ones */
	private static String trimmed(String name) {
		return name.trim().replaceAll("\\s*\\^\\s*", "^").replaceAll("\\^+$", "");
	}
}
