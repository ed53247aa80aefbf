/*
 * Computes the next local midnight from the current Calendar time.
 */
package cz.syrerio.app.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateHelper {

    /**
     * Tomorrow at 00:00:00.000 in the default time zone.
     */
    public static Date getStartDateOfTheNextDay() {
        Calendar calendar = Calendar.getInstance();
        // The day is added before the time is zeroed, so month ends roll over, e.g. 31 Dec 15:20
        // becomes 1 Jan 00:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
