/*
 * Compares two epoch-millisecond instants by calendar date in the default time zone. For example,
 * 23:59 and 00:01 the next day count as different days.
 */
package util

import java.util.Calendar

object TimeUtils {
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = time1 }
        val b = Calendar.getInstance().apply { timeInMillis = time2 }
        // The year must match as well, because each DAY_OF_YEAR comes back every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
