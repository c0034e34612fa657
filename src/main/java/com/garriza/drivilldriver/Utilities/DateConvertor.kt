/*
 * Converts date and time strings from one fixed text pattern to another, and turns date strings or
 * the current moment into Unix timestamps in seconds. All helpers sit in the companion object, so
 * callers use them without an instance. Each converter builds its own parser and formatter on
 * every call, so no formatter is shared between calls or threads. Most converters pin Locale.US
 * and return "-" when parsing fails, while the timestamp helpers use the device's default locale
 * and time zone and let ParseException reach the caller. currentTime and checkBeforeDate both go
 * through getTimeStampFromDateTime, so all three work in seconds, not milliseconds.
 */
package com.garriza.drivilldriver.Utilities

import android.os.Build
import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Holds no state; every helper lives in the companion object and is called as
 * DateConvertor.name(...).
 */
class DateConvertor {
    companion object {
        /**
         * Turns a day, a full English month name and a four-digit year, separated by spaces, into
         * yyyy-MM-dd. Locale.US keeps month names English whatever the device language, and
         * unparseable input prints its stack trace and yields "-".
         */
        fun changeDateFormat(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("dd MMMM yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("yyyy-MM-dd", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }
        /**
         * Reads the same day, full month name and year input as changeDateFormat but keeps only a
         * two-digit month and a two-digit year, so a March date in a year ending 27 becomes 03/27.
         */
        fun changeDateFormatM_Y(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("dd MMMM yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MM/yy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }
        /**
         * The input carries only an abbreviated month and a year, so the parsed Date falls on the
         * first of that month. Only the month and two-digit year are printed, so the missing day
         * has no effect on the result.
         */
        fun updateChangeDateFormatM_Y(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("MMM yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MM/yy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }

        /**
         * Swaps a numeric month for its three-letter English name and keeps the day and year, with
         * the parts separated by spaces. For example, input starting "03 " prints as "Mar ". It
         * uses the same patterns as changeDateFormatProfile.
         */
        fun changeMonthFormatRecieved(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("MM dd yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MMM dd yyyy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }
        fun changeDateFormatRecieved(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("mm dd yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("yyyy-mm-dd", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }

        /**
         * Converts the same way as changeMonthFormatRecieved, and returns "-" when the input does
         * not start with a numeric month, day and year.
         */
        fun changeDateFormatProfile(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("MM dd yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MMM dd yyyy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }
        /**
         * Converts a 12-hour time with an AM/PM marker to 24-hour time, for example "02:15 PM"
         * becomes "14:15". Locale.US makes the parser expect the English AM/PM markers.
         */
        fun changeTimeFormatSent(dateString: String): String {
            val format =
                SimpleDateFormat("hh:mm a", Locale.US)
            val format2 =
                SimpleDateFormat("HH:mm", Locale.US)
            var date: Date? = null
            try {
                date = format.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return format2.format(date)
        }
        /**
         * Reverses changeTimeFormatSent: "14:15" becomes "02:15 PM" and "00:05" becomes "12:05
         * AM", because hh prints hours 1 to 12.
         */
        fun changeTimeFormatReceived(dateString: String): String {
            val format =
                SimpleDateFormat("HH:mm", Locale.US)
            val format2 =
                SimpleDateFormat("hh:mm a", Locale.US)
            var date: Date? = null
            try {
                date = format.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return format2.format(date)
        }
        /**
         * Works like changeTimeFormatSent but appends seconds, which are always :00 because the
         * input has none, so "02:15 PM" becomes "14:15:00".
         */
        fun changeTimeFormatSentComplete(dateString: String): String {
            val format =
                SimpleDateFormat("hh:mm a", Locale.US)
            val format2 =
                SimpleDateFormat("HH:mm:ss", Locale.US)
            var date: Date? = null
            try {
                date = format.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return format2.format(date)
        }

        /**
         * Reads an hh:mm:ss time and reprints it as hh:mm a, dropping the seconds; returns "-"
         * when parsing fails.
         */
        fun changeTimeFormatRecieve(dateString: String): String {
            val format =
                SimpleDateFormat("hh:mm:ss", Locale.US)
            val format2 =
                SimpleDateFormat("hh:mm a", Locale.US)
            var date: Date? = null
            try {
                date = format.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return format2.format(date)
        }
        fun changeTimeFormatZoneRecieve(dateString: String): String {
            val format =
                SimpleDateFormat("hh:mm:ss", Locale.US)
            val format2 =
                SimpleDateFormat("EEEE,dd/MM/yyyy", Locale.US)
            var date: Date? = null
            try {
                date = format.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return format2.format(date)
        }

        /**
         * Converts a slash-separated day/month/year into a full month name, day and year, with no
         * space after the comma. This is the same pattern that changeDateFormatAwaiting parses.
         */
        fun monthConvertor(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("dd/MM/yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MMMM dd,yyyy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return requiredDateFormat.format(date)
        }

        /**
         * Unlike the other converters, this one uses the device's default locale for both
         * patterns, so the AM/PM text follows the device language. It returns an empty string
         * rather than "-" on failure. Under an English locale, "18:40" becomes "06:40 PM".
         */
        fun timeConvertorCal(timeString: String): String {
            val displayFormatter =
                SimpleDateFormat("hh:mm a")
            val parseFormatter =
                SimpleDateFormat("HH:mm")
            var result = ""
            try {
                result = displayFormatter.format(parseFormatter.parse(timeString))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Takes a day, a full month name and a year joined by hyphens, and keeps only the day and
         * month as dd/MM.
         */
        fun dateConvertorGrid(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("dd-MMMM-yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("dd/MM", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return requiredDateFormat.format(date)
        }
        /**
         * Reads the same hyphenated input as dateConvertorGrid and prints a full month name and
         * year with a space before the comma, the same text monthConvertorCalendar prints from ISO
         * input.
         */
        fun dateConvertorCalendar(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("dd-MMMM-yyyy", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MMMM ,yyyy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return requiredDateFormat.format(date)
        }
        /**
         * Accepts ISO yyyy-MM-dd and prints the same month-and-year heading as
         * dateConvertorCalendar, so both input forms give one display text.
         */
        fun monthConvertorCalendar(dateString: String): String {
            val dataFormatWithTime =
                SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val requiredDateFormat =
                SimpleDateFormat("MMMM ,yyyy", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }
            return requiredDateFormat.format(date)
        }
        /**
         * Parses the "MMMM dd,yyyy" text that monthConvertor produces back into yyyy-MM-dd, and
         * returns "-" when the text does not match.
         */
        fun changeDateFormatAwaiting(dateString: String): String {
            val dataFormatWithTime = SimpleDateFormat("MMMM dd,yyyy", Locale.US)
            val requiredDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            var date: Date? = null
            try {
                date = dataFormatWithTime.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "-"
            }

            return requiredDateFormat.format(date)
        }
        /**
         * Strips every non-digit character, then keeps the last ten digits when more remain. So
         * "+12 345 678 9012" gives 123456789012 and then 3456789012. Shorter results, including an
         * empty string, are returned unchanged.
         */
        fun getOnlyDigits(s: String): String {
            // Shadows the parameter so the cleaned value can be reassigned.
            var s = s
            val pattern = Pattern.compile("[^0-9]")
            val matcher = pattern.matcher(s)
            s = matcher.replaceAll("")
            // keep only the last 10 digits
            if (s.length > 10) {
                s = s.substring(s.length - 10)
            }
            return s
        }

        /**
         * Parses dd/MM/yyyy as midnight in the default time zone and returns whole seconds since
         * the epoch. Unlike the converters, bad input throws ParseException to the caller.
         */
        @Throws(ParseException::class)
        fun stringToTimeStamp(str_date: String): Long {
            val formatter = SimpleDateFormat("dd/MM/yyyy")
            val date = formatter.parse(str_date)
            return date.time / 1000
        }

        /**
         * The timestamp is in milliseconds, because DateFormat.format treats a Number as epoch
         * milliseconds. It is printed in the default time zone and locale, and any exception
         * yields an empty string.
         */
        fun getDateCurrentTimeZone(timestamp: Long): String {
            return try {
                val calendar = Calendar.getInstance()
                val tz = TimeZone.getDefault()
                calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.timeInMillis))
                val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault())
                sdf.format(timestamp)
            } catch (e: Exception) {
                ""
            }
        }
        /**
         * Works like getDateCurrentTimeZone, except the date part is day-month-year joined by
         * hyphens.
         */
        fun getDateCurrentTimeZoneChat(timestamp: Long): String {
            return try {
                val calendar = Calendar.getInstance()
                val tz = TimeZone.getDefault()
                calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.timeInMillis))
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())
                sdf.format(timestamp)
            } catch (e: Exception) {
                ""
            }
        }

        // true when the current time of day lies between value and value1 (both "HH:mm")
        @Throws(ParseException::class)
        fun convertTime(value: String, value1: String):Boolean {
            var time = 0L
            val sdf = SimpleDateFormat("HH:mm")
            // Parsing only hours and minutes puts the start on the epoch's first day in the
            // default time zone. One day is then added to the start, to now and to the end, which
            // keeps all three on the same base day, so the comparison looks only at time of day.
            val date = sdf.parse(value)
            val startCalendar = Calendar.getInstance()
            startCalendar.time = date
            startCalendar.add(Calendar.DATE, 1)
            time = startCalendar.timeInMillis / 1000

            val nowCalendar = Calendar.getInstance()
            // Formatting now as HH:mm and parsing it back drops the date and the seconds. So at
            // 08:30:45 with a start of 08:30, the current value equals the start and the strict
            // test below returns false.
            val currentTime = SimpleDateFormat("HH:mm").format(nowCalendar.time)
            val calendarCurrentTime = SimpleDateFormat("HH:mm").parse(currentTime)
            nowCalendar.time = calendarCurrentTime
            nowCalendar.add(Calendar.DATE, 1)
            val dateCurrentTime: Long = nowCalendar.timeInMillis
            val currentTiming: Long = dateCurrentTime / 1000
            var endTime: Long = 0L

            val endDate = SimpleDateFormat("HH:mm").parse(value1)

            val endCalendar = Calendar.getInstance()
            endCalendar.time = endDate
            endCalendar.add(Calendar.DATE, 1)
            val dateTimeEnd: Long = endCalendar.timeInMillis
            endTime = dateTimeEnd / 1000
            // Both bounds are exclusive and compared in seconds. When the end is earlier than the
            // start, as with 22:00 and 06:00, no time of day passes both tests, so the result is
            // false.
            if (currentTiming > time && currentTiming < endTime) {
                Log.e("valuess----","$currentTiming $endTime $time")
                return true
            } else {
                return false
            }
        }
        @Throws(ParseException::class)
        fun checkBeforeDate(value: String):Boolean {
            var time = 0L
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val date = sdf.parse(value)
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DATE, 1)
            time = calendar.timeInMillis / 1000
            // currentTime is a getter, so it reads the clock again on each access.
            if(time>=DateConvertor.currentTime)
            {
                return true
            }else{
                return false
            }
        }

        /**
         * Parses a month abbreviation, day, year and a 12-hour time with AM/PM in the default
         * locale, and returns seconds since the epoch. A non-English device locale expects its own
         * month names and AM/PM markers.
         */
        @Throws(ParseException::class)
        fun getCurrentTimeStamp(timeValue:String): Long {
            val sdf = SimpleDateFormat("MMM dd yyyy hh:mm a")
            val date = sdf.parse(timeValue)
            return date.time / 1000
        }
        @get:Throws(ParseException::class)
        val currentTime: Long
            get() {
                // Renders now as text with seconds and parses it back through
                // getTimeStampFromDateTime, so the result is epoch seconds with the milliseconds
                // dropped. Both branches print with the same pattern and the default locale, so
                // the parse reads back what was printed.
                val timeStamp: String
                // java.time is only available from API 26, so older devices build the same string
                // through Calendar and SimpleDateFormat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val current = LocalDateTime.now()
                    val formatter = DateTimeFormatter.ofPattern("MMM dd yyyy HH:mm:ss")
                    timeStamp = current.format(formatter)
                    Log.d("answer", timeStamp)
                } else {
                    val calendar = Calendar.getInstance()
                    val date = calendar.time
                    timeStamp = SimpleDateFormat("MMM dd yyyy HH:mm:ss").format(date)
                    Log.d("answer--", timeStamp)
                }
                return getTimeStampFromDateTime(timeStamp, "MMM dd yyyy HH:mm:ss")
            }

        /**
         * Parses the text with the given pattern in the default locale and time zone and divides
         * the epoch milliseconds by 1000. Text that parse cannot read throws ParseException to the
         * caller.
         */
        @Throws(ParseException::class)
        fun getTimeStampFromDateTime(
            mDateTime: String,
            mDateFormat: String
        ): Long {
            val simpleDateFormat = SimpleDateFormat(mDateFormat)
            simpleDateFormat.timeZone = TimeZone.getDefault()
            val date = simpleDateFormat.parse(mDateTime)
            return date!!.time / 1000
        }
    }


}
