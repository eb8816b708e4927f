package mellevex.types.flag;

/**
 * The rights of a user (URGT): a code of rights such as "7sAb" or "A@X".
 */
public class IMTypeur {
	/** @return true when the rights code holds the rights */
	public static boolean rightsIncluded(String rightsCode, String rights) {
		return rightsCode != null && rightsCode.contains(rights);
	}
}
