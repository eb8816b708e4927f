package mellevex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

/**
 * Small helpers of the application: date-time strings, logging, SQL quoting and character checks.
 */
public class Helper {
	private static final Logger LOG = Logger.getLogger("mellevex");

	/** @return the calendar's date and time as yyyyMMddHHmmss */
	public static String calcDayTimeStr(Calendar cal) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime());
	}

	/** logs an exception that is caught and not handled further */
	public static void defaultCatch(Throwable t) {
		ERRORLOG(throwable2String(t));
	}

	public static void DEBUG(String message) {
		LOG.fine(message);
	}

	public static void DEBUG(String where, String message) {
		LOG.fine(where + ": " + message);
	}

	public static void ERRORLOG(String message) {
		LOG.severe(message);
	}

	/** @return the stack trace of the throwable */
	public static String throwable2String(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String toString(Throwable t) {
		return t.toString();
	}

	/** @return the text with its single quotes doubled, for a literal in SQL */
	public static String sqlEncode(String s) {
		return s.replace("'", "''");
	}

	/**
	 * @param allowed the allowed characters; "a..z" stands for a range, e.g. "0..9a..zA..Z _."
	 * @return true when the text holds no character outside the allowed ones
	 */
	public static boolean containsOnly(String s, String allowed) {
		for (char c : s.toCharArray()) {
			boolean found = false;
			for (int i = 0; i < allowed.length() && !found; i++) {
				if (allowed.startsWith("..", i + 1) && i + 3 < allowed.length()) {
					found = c >= allowed.charAt(i) && c <= allowed.charAt(i + 3);
					i += 3;
				} else {
					found = c == allowed.charAt(i);
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
