/*
 * Builds, once and from the current clock, up to five DateGroup ranges, each with sort strings
 * from DateFormater and a German label with the calendar week number. Every range is computed in
 * the constructor and held in a field; getDateGroupList only collects the non-null ones. Last week
 * and month bounds come from getLastWeek, which returns the Sunday ending last week at 23:59:59.
 * On Mondays the two this-week groups are not built.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.xds.util.DateFormater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates the date groups TODAY - THISWEEK - THISSUBWEEK - LASTWEEK - MONTH<br>
 * relative to the current date; getDateGroupList returns them as one list.
 */
public class DateGrouping
{
    private DateGroup todayGroup = null;
    private DateGroup thisWeekGroup = null;
    private DateGroup thisSubWeekGroup = null;
    private DateGroup lastWeekGroup = null;
    private DateGroup monthGroup = null;

    public DateGrouping()
    {
        // set min/max for todayGroup
        // todayGroup is full day from 00:00:00 - 23:59:59 of today
        Calendar today = getCalendarLocalized();
        today.setTime(new Date());
        Date d = new Date();
        d.setHours(23);
        d.setMinutes(59);
        d.setSeconds(59);
        // DateGroup normalizes these two fresh Date objects to 00:00:00 and 23:59:59 of today.
        todayGroup = new DateGroup(DateGroup.Type.TODAY, new Date(), new Date(),
                "Heute " + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(new Date()) + " (KW "
                        + today.get(Calendar.WEEK_OF_YEAR) + ")");
        todayGroup.setDateMinSortString(DateFormater.formatDate(todayGroup.getDateMin()));
        todayGroup.setDateMaxSortString(DateFormater.formatDate(todayGroup.getDateMax()));

        // set min/max for thisWeekGroup
        // thisWeekGroup is from first day of this week (monday) to today
        int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        Date weekStart = new Date();
        if (dayOfWeek == Calendar.MONDAY)
        {
        }
        else if (dayOfWeek == Calendar.TUESDAY)
        {
            weekStart.setDate(weekStart.getDate() - 1);
        }
        else if (dayOfWeek == Calendar.WEDNESDAY)
        {
            weekStart.setDate(weekStart.getDate() - 2);
        }
        else if (dayOfWeek == Calendar.THURSDAY)
        {
            weekStart.setDate(weekStart.getDate() - 3);
        }
        else if (dayOfWeek == Calendar.FRIDAY)
        {
            weekStart.setDate(weekStart.getDate() - 4);
        }
        else if (dayOfWeek == Calendar.SATURDAY)
        {
            weekStart.setDate(weekStart.getDate() - 5);
        }
        else if (dayOfWeek == Calendar.SUNDAY)
        {
            weekStart.setDate(weekStart.getDate() - 6);
        }

        // heute ist nicht Montag
        if (dayOfWeek != Calendar.MONDAY)
        {
            thisWeekGroup = new DateGroup(DateGroup.Type.THISWEEK, weekStart, new Date(), "Diese Woche "
                    + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(weekStart)
                    + " "
                    + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(new Date()) + " (KW "
                    + today.get(Calendar.WEEK_OF_YEAR) + ")");
            thisWeekGroup.setDateMinSortString(DateFormater.formatDate(thisWeekGroup.getDateMin()));
            thisWeekGroup.setDateMaxSortString(DateFormater.formatDate(thisWeekGroup.getDateMax()));

            // set min/max for thisSubWeekGroup
            // thisSubWeekGroup is from first day of this week to yesterday
            // prevent overlap on second day of week, only one date
            Date subWeekEnd = new Date();
            subWeekEnd.setDate(subWeekEnd.getDate() - 1);
            subWeekEnd.setHours(23);
            subWeekEnd.setMinutes(59);
            subWeekEnd.setSeconds(59);

            // am Dienstag umfasst thisSubWeek nur den Montag
            if (weekStart.getDate() == subWeekEnd.getDate())
            {
                thisSubWeekGroup = new DateGroup(DateGroup.Type.THISSUBWEEK, weekStart, subWeekEnd,
                        "Diese Woche "
                                + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(weekStart) + " (KW "
                                + today.get(Calendar.WEEK_OF_YEAR) + ")");
            }
            else
            {
                thisSubWeekGroup = new DateGroup(DateGroup.Type.THISSUBWEEK, weekStart, subWeekEnd, "Diese Woche "
                        + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(weekStart)
                        + " "
                        + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(subWeekEnd) + " (KW "
                        + today.get(Calendar.WEEK_OF_YEAR) + ")");
            }
            thisSubWeekGroup.setDateMinSortString(DateFormater.formatDate(thisSubWeekGroup.getDateMin()));
            thisSubWeekGroup.setDateMaxSortString(DateFormater.formatDate(thisSubWeekGroup.getDateMax()));
        }

        // set min/max for lastWeekGroup
        // should be from monday to sunday of last week
        Date lastWeekEnd = getLastWeek(today);

        lastWeekEnd.setHours(23);
        lastWeekEnd.setMinutes(59);
        lastWeekEnd.setSeconds(59);
        Date lastWeekStart = getLastWeek(today);
        lastWeekStart.setDate(lastWeekStart.getDate() - 6);

        // The week number is taken from a day exactly one week back, which always falls in last
        // week.
        Calendar date = getCalendarLocalized();
        date.setTime(new Date());
        date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - 7);
        int lastWeekKW = date.get(Calendar.WEEK_OF_YEAR);

        lastWeekGroup = new DateGroup(DateGroup.Type.LASTWEEK, lastWeekStart, lastWeekEnd, "Letzte Woche "
                + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(lastWeekStart)
                + " "
                + new SimpleDateFormat("EEEEE dd.MM.yyyy", Locale.GERMAN).format(lastWeekEnd) + " (KW " + lastWeekKW
                + ")");
        lastWeekGroup.setDateMinSortString(DateFormater.formatDate(lastWeekGroup.getDateMin()));
        lastWeekGroup.setDateMaxSortString(DateFormater.formatDate(lastWeekGroup.getDateMax()));

        // set min/max for monthGroup
        // ends on the sunday of the week before last week
        Date lastMonthEnd = getLastWeek(today);
        lastMonthEnd.setDate(lastMonthEnd.getDate() - 7);
        lastMonthEnd.setHours(23);
        lastMonthEnd.setMinutes(59);
        lastMonthEnd.setSeconds(59);

        // starts on the first day of the month of lastMonthEnd
        Date lastMonthStart = new Date();
        // The day is set to 1 before the month so that setMonth cannot roll over, as setting month
        // to a 30-day month on the 31st would. setYear and getYear both use year minus 1900, so
        // they stay consistent.
        lastMonthStart.setDate(1);
        lastMonthStart.setMonth(lastMonthEnd.getMonth());
        lastMonthStart.setYear(lastMonthEnd.getYear());

        // Calendar.MONTH and Date.getMonth are both zero-based, so the comparison is direct; a
        // match gets the "Diesen Monat" label, otherwise only the month name.
        if (today.get(Calendar.MONTH) == lastMonthStart.getMonth())
        {
            monthGroup = new DateGroup(DateGroup.Type.MONTH, lastMonthStart, lastMonthEnd, "Diesen Monat"
                    + " (" + new SimpleDateFormat("MMMMM yyyy", Locale.GERMAN).format(lastMonthStart) + ")");
        }
        else
        {
            monthGroup = new DateGroup(DateGroup.Type.MONTH, lastMonthStart, lastMonthEnd,
                    new SimpleDateFormat("MMMMM yyyy", Locale.GERMAN).format(lastMonthStart));
        }
        monthGroup.setDateMinSortString(DateFormater.formatDate(monthGroup.getDateMin()));
        monthGroup.setDateMaxSortString(DateFormater.formatDate(monthGroup.getDateMax()));

    }

    /**
     * Order is today, this week, this sub-week, last week, month; the list has three entries on
     * Mondays and five otherwise.
     */
    public ArrayList<DateGroup> getDateGroupList()
    {
        ArrayList<DateGroup> groups = new ArrayList<DateGroup>();
        groups.add(todayGroup);
        if (thisWeekGroup != null) groups.add(thisWeekGroup);
        if (thisSubWeekGroup != null) groups.add(thisSubWeekGroup);
        groups.add(lastWeekGroup);
        groups.add(monthGroup);
        return groups;
    }

    /**
     * Starts one week ago and moves forward a day at a time until it reaches Sunday; later passes
     * change nothing. On Monday seven advances are not needed: six reach yesterday. On Sunday the
     * start is already Sunday, so the result is seven days ago.
     */
    private Date getLastWeek(Calendar today)
    {
        Calendar date = getCalendarLocalized();
        date.setTime(new Date());
        date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - 7);
        for(int i=0; i<7; i++)
        {
            if(date.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY)
            {
                date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) + 1);
            }
        }
        // belegung von dateMax finden MO - SO (letzte Woche)
        Date d = date.getTime();
        d.setHours(23);
        d.setMinutes(59);
        d.setSeconds(59);
        return d;
    }

    /**
     * German calendar with ISO week numbering (weeks start on Monday, the first week of the year
     * has at least 4 days), so the KW numbers in labels follow German usage.
     */
    private Calendar getCalendarLocalized()
    {
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        return cal;
    }

    /**
     * Prints the groups for the current date, for checking by hand.
     */
    public static void main(String[] args)
    {
        DateGrouping dGrouping = new DateGrouping();
        List<DateGroup> groupList = dGrouping.getDateGroupList();
        for (DateGroup group : groupList)
        {
            System.out.println(group);
        }
    }
}
