package v7

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Stores insert_date as ISO-like text and reads it back; null stays null both ways.
 */
class Converters {
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun dateToString(date: Date?): String? = date?.let { synchronized(format) { format.format(it) } }

    fun dateFromString(value: String?): Date? = value?.let { synchronized(format) { format.parse(it) } }
}
