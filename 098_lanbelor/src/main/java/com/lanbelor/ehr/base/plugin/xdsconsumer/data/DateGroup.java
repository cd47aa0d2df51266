/*
 * Holds one named date range used to group documents: a type, inclusive bounds, a display label,
 * string forms of the bounds set through setters, and a match flag. The constructor normalizes the
 * two passed Date objects in place, so callers should pass objects they do not reuse.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import java.io.Serializable;
import java.util.Date;

public class DateGroup implements Serializable
{
    private static final long serialVersionUID = -1007919714955576945L;

    public enum Type
    {
        TODAY,
        THISWEEK,
        THISSUBWEEK,
        LASTWEEK,
        MONTH
    }

    private Type type;
    private Date dateMin;
    private Date dateMax;
    private String sortDescription;
    private String dateMinSortString;
    private String dateMaxSortString;
    private boolean hasDateMatch = false;

    /**
     * Leaves type, dates and labels null, so getters return null and toString prints "null" for
     * them.
     */
    public DateGroup()
    {

    }

    /**
     * Sets dateMin to the start and dateMax to the end of their days.
     */
    public DateGroup(Type type, Date dateMin, Date dateMax, String sortDescription)
    {
        this.type = type;
        this.dateMin = dateMin;
        // The Date arguments are stored and changed in place, not copied; null throws
        // NullPointerException. Milliseconds are untouched, so a min of 10:15:30.437 becomes
        // 00:00:00.437 and the max 23:59:59.437.
        dateMin.setHours(0);
        dateMin.setMinutes(0);
        dateMin.setSeconds(0);
        this.dateMax = dateMax;
        dateMax.setHours(23);
        dateMax.setMinutes(59);
        dateMax.setSeconds(59);
        this.sortDescription = sortDescription;
    }

    /**
     * @return the type
     */
    public Type getType()
    {
        return type;
    }


    /**
     * @return the dateMin
     */
    public Date getDateMin()
    {
        return dateMin;
    }


    /**
     * @return the dateMax
     */
    public Date getDateMax()
    {
        return dateMax;
    }


    /**
     * @return the sortDescription
     */
    public String getSortDescription()
    {
        return sortDescription;
    }

    /**
     * @param dateMinSortString
     *            the dateMinSortString to set
     */
    public void setDateMinSortString(String dateMinSortString)
    {
        this.dateMinSortString = dateMinSortString;
    }

    /**
     * @return the dateMinSortString
     */
    public String getDateMinSortString()
    {
        return dateMinSortString;
    }

    /**
     * @param dateMaxSortString
     *            the dateMaxSortString to set
     */
    public void setDateMaxSortString(String dateMaxSortString)
    {
        this.dateMaxSortString = dateMaxSortString;
    }

    /**
     * @return the dateMaxSortString
     */
    public String getDateMaxSortString()
    {
        return dateMaxSortString;
    }

    /**
     * @param hasDateMatch
     *            the hasDateMatch to set
     */
    public void setHasDateMatch(boolean hasDateMatch)
    {
        this.hasDateMatch = hasDateMatch;
    }

    /**
     * @return the hasDateMatch
     */
    public boolean hasDateMatch()
    {
        return hasDateMatch;
    }

    /**
     * One value per line; unset fields print as "null".
     */
    @Override
    public String toString()
    {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nDateGroup " + type);
		buffer.append("\n" + sortDescription);
		buffer.append("\n" + dateMin + " - " + dateMax);
		buffer.append("\n" + dateMinSortString);
		buffer.append("\n" + dateMaxSortString);	
		return buffer.toString();
	}
}
