/*
 * Converts the configuration's date and time strings into java.util.Date values. Dates are read as
 * year-month-day into an array ordered {day, month, year}. Times are read as hours:minutes:seconds
 * into {hours, minutes, seconds}. Date-time strings are split at the first "T" before these
 * parsers run. The Date setters work in the local time zone.
 */
package com.lanbelor.gwt.configuration.client.access;

import java.util.Date;

public class ConfigBaseAccess 
{	
    public String getDateFromDateTime(String date_time)
    {
        // Expects a "T" in the string. Without one, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return date_time.substring(0, date_time.indexOf("T"));
    }

    public String getTimeFromDateTime(String date_time)
    {
        return date_time.substring(date_time.indexOf("T") + 1, date_time.length());
    }

    public int[] parseDate(String date)
    {
        int[] d = new int[3];
        // The year is taken before the first "-", the month between the first and last "-", and
        // the day after the last "-".
        d[0] = new Integer( date.substring(date.lastIndexOf("-")+1, date.length())).intValue();
        d[1] = new Integer( date.substring(date.indexOf("-")+1, date.lastIndexOf("-"))).intValue(); 
        d[2] = new Integer( date.substring(0, date.indexOf("-"))).intValue(); // year
        return d;
    }

    public Date getDateCalendar(int[] date)
    {
        Date c = new Date();
        // Date.setYear treats its value as an offset from 1900, so 1900 is subtracted from the
        // year. The other fields keep today's time of day.
        c.setDate(1);
        // Setting the day to 1 first keeps the year and month changes from rolling over: with
        // today on the 31st, switching to a 30-day month would otherwise move the date into the
        // next month.
        c.setYear(date[2] - 1900);
        // Date months are zero-based, so a parsed month of 1 becomes 0.
        c.setMonth(date[1]-1);
        c.setDate(date[0]);
        return c;
    }

    public int[] parseTime(String time)
    {
        int[] d = new int[3];
        // "12:34:56" gives {12, 34, 56}: hours before the first colon, minutes between the colons,
        // seconds after the last one.
        d[2] = new Integer( time.substring(time.lastIndexOf(":")+1, time.length())).intValue(); // seconds
        d[1] = new Integer( time.substring(time.indexOf(":")+1, time.lastIndexOf(":"))).intValue(); // minutes
        d[0] = new Integer( time.substring(0, time.indexOf(":"))).intValue(); // hours
        return d;
    }

    public Date getTimeCalendar(int[] time, Date c)
    {
        // A Date passed in is changed in place and returned. Only hours, minutes and seconds are
        // set, so milliseconds keep whatever value the Date already had.
        if (c == null) c = new Date();
        c.setHours(time[0]);
        c.setMinutes(time[1]);
        c.setSeconds(time[2]);
        return c;
    }
}
