package mellevex.scheduler;

import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date-time arithmetic of the scheduler.
 */
public class SchedulerInterface {
	/**
	 * @param dateTime yyyyMMddHHmmss
	 * @param steps the seconds to add, negative to go back
	 * @return the date-time that many seconds later, as yyyyMMddHHmmss; a value that is no
	 *         date-time (such as the form's empty date "_") unchanged
	 */
	public static String addToDateTime(String dateTime, int steps) {
		GregorianCalendar cal;
		try {
			cal = new TimeStamp(dateTime).getCalendar();
		} catch (IllegalArgumentException e) {
			return dateTime;
		}
		cal.add(Calendar.SECOND, steps);
		return Helper.calcDayTimeStr(cal);
	}
}
