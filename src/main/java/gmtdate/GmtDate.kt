/*
 * Holds one moment as broken-down GMT fields plus its millisecond timestamp. Ordering uses only
 * the timestamp, so equal timestamps compare as 0 even when other fields differ. Data-class
 * equality checks every field.
 */
package gmtdate

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay
import kotlinx.serialization.Serializable

@Serializable
data class GmtDate(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,
    val dayOfWeek: WeekDay,
    val dayOfMonth: Int,
    val dayOfYear: Int,
    val month: Month,
    val year: Int,
    val timestamp: Long,
) : Comparable<GmtDate> {

    override fun compareTo(other: GmtDate) = timestamp compareTo other.timestamp

    override fun toString(): String =
        "GMTDate(seconds=$seconds, minutes=$minutes, hours=$hours, dayOfWeek=$dayOfWeek, dayOfMonth=$dayOfMonth" +
            ", dayOfYear=$dayOfYear, month=$month, year=$year, timestamp=$timestamp)"

    companion object {
        init {
            // Evaluated once when the class loads; the result is not kept.
            GmtDates.fromTimestamp(0L)
        }
    }
}
