/*
 * Static helpers that parse date strings into Date values or display text, shorten long text, and
 * compare dates or strings in comparator style with fixed null ordering. Parsing relies on three
 * shared formats: a compact timestamp, an ISO-like form and a day-first display form. Parse
 * failures are caught and logged with GWT.log, never rethrown.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.util;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.date.client.SpiritDateTimeFormat;

import java.util.Date;

public class UtilsDsub {


    /**
     * These formats are public, static and not final, so reassigning one changes every helper that
     * defaults to it.
     */
    public static SpiritDateTimeFormat dateTimeFormatDate = SpiritDateTimeFormat.getFormat("yyyyMMddHHmmss");
    public static SpiritDateTimeFormat dateTimeFormatDateIso = SpiritDateTimeFormat.getFormat("yyyy-MM-ddTHH:mm:ss.SSSZ");
    public static SpiritDateTimeFormat dateTimeFormatDateDisplay = SpiritDateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");


    public static String getDateDisplay(String dateString) {
        return getDateDisplay(dateString, dateTimeFormatDate, dateTimeFormatDateDisplay);
    }

    public static String getDateIsoDisplay(String dateString) {
        return getDateDisplay(dateString, dateTimeFormatDateIso, dateTimeFormatDateDisplay);
    }

    /**
     * Returns null for null or blank input; for other input it returns the raw string whenever
     * either format is null or parsing fails, so a non-blank input always yields printable text.
     */
    public static String getDateDisplay(String dateString, SpiritDateTimeFormat dateTimeFormat, SpiritDateTimeFormat dateTimeFormatDisplay) {
        String dateDisplay = null;
        if (dateString != null && !dateString.trim().isEmpty()) {
            dateDisplay = dateString;
            if (dateTimeFormat != null && dateTimeFormatDisplay != null) {
                Date date = null;
                try {
                    // A failed parse is logged and leaves date null, so the check below keeps the
                    // raw string.
                    date = dateTimeFormat.parse(dateString);
                } catch (Exception exception) {
                    GWT.log("Error", exception);
                }
                if (date != null) {
                    dateDisplay = dateTimeFormatDisplay.format(date);
                }
            }
        }

        return dateDisplay;
    }

    public static Date getDate(String dateString) {
        return UtilsDsub.getDate(dateString, dateTimeFormatDate);
    }

    public static Date getDateIso(String dateString) {
        return UtilsDsub.getDate(dateString, dateTimeFormatDateIso);
    }

    /**
     * Unlike getDateDisplay, this returns null instead of the input when parsing fails or the
     * format is null.
     */
    public static Date getDate(String dateString, SpiritDateTimeFormat dateTimeFormat) {
        Date date = null;
        if (dateString != null && !dateString.trim().isEmpty() && dateTimeFormat != null) {
            try {
                date = dateTimeFormat.parse(dateString);
            } catch (Exception exception) {
                GWT.log("Error", exception);
            }
        }

        return date;
    }

    /**
     * Orders null dates after non-null ones. Two null dates yield 0.
     */
    public static int compareDates(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            if (date1.before(date2)) {
                return -1;
            }
            if (date1.after(date2)) {
                return 1;
            }

            return 0;
        }
        if (date1 == null) {
            // Example: compareDates(null, someDate) returns 1, placing the null last in an
            // ascending sort.
            return date2 == null ? 0 : 1;
        }
        return -1;
    }

    public static String reduceText(String textToReduce, int textLength) {
        String reducedText = null;
        // Text is kept as is when it is null, blank (even if long) or not longer than textLength.
        // textLength must be at least 1, since the substring end index is textLength - 1. Example:
        // textLength 10 and a 15-character text keep 9 characters plus "...", giving 12.
        if (textToReduce != null && !textToReduce.trim().isEmpty() && textToReduce.length() > textLength) {
            reducedText = textToReduce.substring(0, textLength - 1) + "...";
        } else {
            reducedText = textToReduce;
        }
        return reducedText;
    }

    /**
     * Orders null before non-null, the reverse of compareDates. Two nulls yield 0. Non-null
     * strings use case-sensitive natural order.
     */
    public static int compareStrings(String string1, String string2) {
        // The start value already covers two cases: 0 when string2 is null (both null, unless the
        // branch below sets 1), and -1 when only string1 is null. Example: compareStrings(null,
        // "a") returns -1.
        int compareResult = string2 == null ? 0 : -1;
        if (string1 != null && string2 != null) {
            compareResult = string1.compareTo(string2);
        } else if (string1 != null) {
            compareResult = 1;
        }
        return compareResult;
    }

}
