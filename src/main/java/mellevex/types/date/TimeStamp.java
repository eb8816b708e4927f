package mellevex.types.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date (yyyyMMdd) or date-time (yyyyMMddHHmmss) as the application stores it.
 */
public class TimeStamp {
	private final String m_value;

	public TimeStamp(String value) {
		m_value = value;
	}

	/** @throws IllegalArgumentException when the value is no such date */
	public GregorianCalendar getCalendar() {
		SimpleDateFormat format = new SimpleDateFormat(m_value.length() == 8 ? "yyyyMMdd" : "yyyyMMddHHmmss");
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(m_value, pos);
		if (date == null || pos.getIndex() != m_value.length()) {
			throw new IllegalArgumentException("not a date: " + m_value);
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}
}
