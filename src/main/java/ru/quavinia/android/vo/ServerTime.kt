package ru.quavinia.android.vo

import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ServerTime(millis: Long) : Timestamp(millis) {

    constructor(time: Date) : this(time.time)

    override fun toString(): String {
        var nanoText = if (nanos == 0) {
            "0"
        } else {
            val nanos = nanos.toString()
            val zeros = "000000000"
            // Left-pads to nine digits so that, for example, 5000000 nanos becomes "005000000" and
            // then ".005".
            val nanosString = zeros.substring(0, 9 - nanos.length) + nanos
            var pos = nanosString.length
            val chars = CharArray(pos)
            nanosString.toCharArray(chars, 0, 0, chars.size)
            // Strip trailing zeros from the fractional part
            while (chars[pos - 1] == '0') pos--
            String(chars, 0, pos)
        }

        // The date part is printed in Moscow time, so the text only reads back correctly through
        // parse.
        return "${FORMATTER.format(time)}.$nanoText"
    }

    companion object {

        // Server timestamps are formatted in Moscow time
        private val FORMATTER: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
            timeZone = TimeZone.getTimeZone("Europe/Moscow")
        }

        @Throws(ParseException::class)
        fun parseDate(time: String): Date = parse(time)

        @Throws(ParseException::class)
        fun parse(time: String): ServerTime {
            val t = Timestamp.valueOf(time)
            // FORMATTER reads only up to the seconds and ignores the fraction, so the nanoseconds
            // come from the Timestamp.valueOf parse instead.
            val d = FORMATTER.parse(time)
            // Setting nanos replaces the milliseconds part of d.time, so the sub-second value is
            // the one parsed from the text.
            return ServerTime(d.time).apply {
                nanos = t.nanos
            }
        }
    }

}
