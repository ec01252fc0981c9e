/*
 * Turns millisecond timestamps into date and time strings using a Calendar in the default time
 * zone, with the layout shaped by the shared static settings separator and useMonthNames. When the
 * Calendar path throws, formatDateStyled and formatDateSeparated fall back to a private instance
 * whose constructor splits whole seconds since 1970 into fields by plain arithmetic. The static
 * settings and the daysInMonth table are shared by all callers.
 */
package com.lanrerex.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil
{
    /**
     * Days per month for a non-leap year. splitEpoch sets February to 29 only while it walks a
     * leap year, and puts back 28 afterwards.
     */
    static long[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static final String monthNames[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                                               "Aug", "Sep", "Oct", "Nov", "Dec"};

    public static String separator = " ";

    /** a month value is translated to month name if this flag is set to true */
    public static boolean useMonthNames = true;

    public static int dateFormatStyle = 1;

    //result values
    public long second;

    public long minute;

    public long hour;

    public long day;

    /**
     * Set by splitEpoch: month counts from 0, day from 1, year from 1900 and dayOfYear from 0,
     * which is why the fallback output adds 1 to the month and 1900 to the year.
     */
    public long month;

    public long year;

    public long weekday;

    public long dayOfYear;

    public long millisecond;

    // -------------- constructors ----------------------------------------//

    private DateUtil (long posixLong)
    {
        splitEpoch(posixLong);
    }

    /** Format the passed milliseconds as minutes and seconds (mm:ss) */
    public static String formatDuration(long milliSec){
        // Whole seconds are split into minutes and seconds, so 125000 ms gives 125 s and "02:05".
        // Minutes are not wrapped into hours, so 6000000 ms gives "100:00".
        long sec = milliSec / 1000;
        String time= String.format("%02d:%02d", sec / 60, sec %60);
        return time;
    }

    /** Format the time of the passed milliseconds, same as formatTime without upper-casing */
    public static String formatDate (long posix,int fromTreeLevel)
    {
        // The second argument is passed on as timeFormat, so 0 gives 12-hour output and 1 gives
        // 24-hour output.
        return formatTime(posix, fromTreeLevel, false);
    }

    //formatDateStyled
    //tabDays 0: day month year, 1: month day, year, 2: year month day, else month day
    //fullYear 0 shortens the year to two digits
    public static String formatDateStyled (long posix, int tabDays, int fullYear)
    {
        String date;
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime (new Date (posix));
            int day = cal.get (Calendar.DATE);
            int month = cal.get (Calendar.MONTH) + 1;  //month ranges from 0-11
            int year = cal.get (Calendar.YEAR);

            String smonth = "" + month;
            String syear = "" + year;

            if(useMonthNames)
            {
                smonth = monthNames[month - 1];
            }

            // With fullYear 0 only the third and fourth digits of the year are kept. A year with
            // fewer than four digits makes substring throw, which sends control to the fallback.
            if (fullYear == 0)
            {
                System.out.println ("year String is " + syear);
                syear = syear.substring (2, 4);
            }

            if (tabDays == 0)
            {
                date = "" + day + separator + smonth + separator + syear;
            }
            else if (tabDays == 1)
            {
                date = "" + smonth + separator + day + ", " + syear;
            }
            else if (tabDays == 2)
            {
                date = "" + syear + separator + smonth + separator + day;
            }
            else
            {
                date = "" + smonth + separator + day;
            }
        }
        catch (Exception e)
        {
            // Fallback: the timestamp is cut to whole seconds and split by splitEpoch, giving
            // m/d/yyyy with a numeric month regardless of useMonthNames, separator or tabDays.
            DateUtil date2 = new DateUtil ((posix / 1000));
            date = "" + (date2.month + 1) + "/" + date2.day + "/" + (date2.year + 1900);   //m/d/yyyy
        }
        return date;
    }

    /** Format the time of day of the passed milliseconds.
     * timeFormat 0: 12 hour format with AM/PM appended, upper-cased if caps is set,
     * 1: 24 hour format, else an empty string */
    public static String formatTime (long posixSeconds, int timeFormat, boolean caps)
    {
        String mins;
        String time = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime (new Date (posixSeconds));

        if(cal.get (Calendar.MINUTE) < 10)
        {
            mins = "0" + cal.get (Calendar.MINUTE);
        }
        else
        {
            mins = "" + cal.get (Calendar.MINUTE);
        }

        if(timeFormat == 0)
        {
            // Calendar.HOUR runs from 0 to 11, so 00:07 comes out as "12:07 AM" and 13:30 as "1:30
            // PM". The hour itself is not zero-padded.
            int hour12 = cal.get (Calendar.HOUR);
            if (hour12 == 0)
            {
                hour12 = 12;  //Calendar.HOUR reports 12 o'clock as 0
            }

            if(hour12 < 10)
            {
                time = "" + hour12 + ":" + mins;
            }
            else
            {
                time = "" + hour12 + ":" + mins;
            }
            time += " " + ((cal.get (Calendar.AM_PM) == 0) ? "AM" : "PM");

            if(caps)
            {
                time = time.toUpperCase();
            }
        }
        else if (timeFormat == 1)   //24 hr format.
        {
            if(cal.get (Calendar.HOUR_OF_DAY) < 10)
            {
                time = "0" + cal.get (Calendar.HOUR_OF_DAY) + ":" + mins;
            }
            else
            {
                time = "" + cal.get (Calendar.HOUR_OF_DAY) + ":" + mins;
            }
        }
        return time;
    }

    /**
     * Formats the date as a numeric month, day and two-digit year joined by sep, so month 3, day 5
     * with "-" gives "3-5-" followed by the year's last two digits. The fallback instead uses a
     * four-digit year, and "/" when sep is null.
     */
    public static String formatDateSeparated (long posix, String sep)
    {
        String date;
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime (new Date (posix));
            int day = cal.get (Calendar.DATE);
            int month = cal.get (Calendar.MONTH) + 1;  //month ranges from 0-11
            int year = cal.get (Calendar.YEAR);
            String smonth = "" + month;
            String syear = "" + year;

            System.out.println ("year String is " + syear);
            syear = syear.substring (2, 4);
            date = "" + smonth + sep + day + sep + syear;
        }
        catch (Exception e)   //if something goes wrong, just use this.
        {
            DateUtil date2 = new DateUtil ((posix / 1000));
            if(sep == null)
            {
                date = "" + (date2.month + 1) + "/" + date2.day + "/" + (date2.year + 1900);   //m/d/yyyy
            }
            else
            {
                date = "" + (date2.month + 1) + sep + date2.day + sep + (date2.year + 1900);
            }
        }
        return date;
    }

    /**
     * Calendar.add moves one month ahead and clamps the day to the new month's length, so the 31st
     * of January becomes the last day of February. The result uses style 1 with the full year.
     */
    public static String formatNextMonth (long posix)
    {
        Calendar today = Calendar.getInstance();
        today.setTime (new Date (posix));
        today.add (Calendar.MONTH, 1);
        long nextMonth = today.getTimeInMillis();
        return formatDateStyled (nextMonth, 1, -1);
    }

    private void splitEpoch (long posix)
    {
        // epoch is Unix time = seconds elapsed since 1970 01 01 , 00:00:00
        long remain_seconds = posix % 86400;
        long remain_days = posix / 86400;

        second = remain_seconds % 60;
        remain_seconds = remain_seconds / 60;

        minute = remain_seconds % 60;
        remain_seconds = remain_seconds / 60;

        hour = remain_seconds;

        // weekday, 1970-01-01 was a Thursday
        weekday = (remain_days + 4 + 7340032) % 7;
        // Years count from 1900 and start at 70. Whole years are taken off remain_days until fewer
        // days than one year remain, which leaves dayOfYear counted from 0.
        long actual_year = 70;

        //find the actual year
        while(remain_days >= daysInYear (actual_year))
        {
            remain_days -= daysInYear (actual_year);
            actual_year++;
        }
        year = actual_year;
        dayOfYear = remain_days;

        // The leap-year February must be in place before the month walk and restored right after
        // it, because the table is static and shared.
        if(daysInYear (actual_year) == 366)
        {
            daysInMonth[1] = 29; //check leap year
        }

        long actual_month = 0;

        //find the actual month
        while(remain_days >= daysInMonth[(int)actual_month])
        {
            remain_days -= daysInMonth[(int)actual_month];
            actual_month++;
        }
        daysInMonth[1] = 28;
        day = remain_days + 1;
        month = actual_month;
        millisecond = 0;
    }

    private static long daysInYear (long year)
    {
        // Any year divisible by 4 counts as a leap year, so 70 gives 365 days and 72 gives 366.
        long remainder = year & 3;

        // = (year % 4)
        if (remainder != 0)
        {
            return (365);
        }
        return (366);
    }
}
