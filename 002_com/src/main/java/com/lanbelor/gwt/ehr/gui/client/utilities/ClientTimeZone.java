/*
 * Returns the client's time zone abbreviation, cut from the text form of the current date.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import java.util.Date;

public class ClientTimeZone
{
    public static String getClientTimeZone()
    {
        Date d = new Date(System.currentTimeMillis());
        String dString = d.toString();
        // Four cuts drop the first four space-separated fields, so "Mon Jan 05 10:00:00 CET 2015"
        // becomes "CET 2015", and the return keeps "CET".
        dString = dString.substring(dString.indexOf(" ") + 1, dString.length());
        dString = dString.substring(dString.indexOf(" ") + 1, dString.length());
        dString = dString.substring(dString.indexOf(" ") + 1, dString.length());
        dString = dString.substring(dString.indexOf(" ") + 1, dString.length());
        return dString.substring(0, dString.indexOf(" "));
    }
}
