/*
 * Builds a GmtDate from a millisecond timestamp, or from the current time when none is given. It
 * reads each field from a Calendar fixed to GMT with the root locale. The two private operators
 * let WeekDay and Month be indexed through their from functions.
 */
package gmtdate

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object GmtDates {
    val DisplayTimeZone: TimeZone = TimeZone.getTimeZone("GMT")

    fun fromTimestamp(timestamp: Long? = null): GmtDate {
        val calendar = Calendar.getInstance(DisplayTimeZone, Locale.ROOT)
        if (timestamp != null) {
            calendar.timeInMillis = timestamp
        }

        // Calculate offset in milliseconds.
        val offset = calendar[Calendar.ZONE_OFFSET].toLong() + calendar[Calendar.DST_OFFSET].toLong()
        // Calendar.MONTH is zero-based, which matches Month's index (January is 0); Monday, which
        // Calendar numbers 2, maps to (2 + 5) % 7 = 0.
        return GmtDate(
            seconds = calendar[Calendar.SECOND],
            minutes = calendar[Calendar.MINUTE],
            hours = calendar[Calendar.HOUR_OF_DAY],
            dayOfWeek = WeekDay[(calendar[Calendar.DAY_OF_WEEK] + 5) % 7], // Sunday in GMT_DATE is 6, not 1 as it is in Calendar.
            dayOfMonth = calendar[Calendar.DAY_OF_MONTH],
            dayOfYear = calendar[Calendar.DAY_OF_YEAR],
            month = Month[calendar[Calendar.MONTH]],
            year = calendar[Calendar.YEAR],
            timestamp = calendar.timeInMillis + offset,
        )
    }
}

private operator fun WeekDay.Companion.get(ordinal: Int) = from(ordinal)
private operator fun Month.Companion.get(ordinal: Int) = from(ordinal)
