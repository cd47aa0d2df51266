package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.configuration.client.access.Configuration;

import java.util.Date;

/**
 * Holds the static date-time formatters. Until initFormat runs both are null: getPattern then
 * throws NullPointerException and the format methods return null.
 */
public class EhrDateTimeFormater
{
    
    /** Speichert das DateTimeFormat Objekt fuer Datum und Zeit */
    private static DateTimeFormat dateFormater    = null;
    /** Speichert das DateTimeFormat Objekt fuer Datum und Zeit mit Zeitzone */
    private static DateTimeFormat dateZoneFormater = null;
    
    /**
     * Initialisiert das Format für das Umwandeln von Datumsobjekten in Zeichenketten.
     * 
     * @param xml_config Konfigurationsinformationen für den Client.
     */
    public static void initFormat(Configuration xml_config)
    {
        String format = null;
        
        // Kontext noch nicht gesetzt
        if (xml_config == null)
        {
            // Without configuration, or on a read failure or blank value, day.month.year with
            // 24-hour time is used.
            dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");
            dateZoneFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss z");
            return;
        }
        
        try
        {
            
            format = xml_config.getStringValue(new String[] { "Client", "Format" }, "DateTime format");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if (format == null || format.trim().length() == 0)
        {
            dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");
            dateZoneFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss z");
        }
        else
        {
            dateFormater = DateTimeFormat.getFormat(format);
            // The zone variant is always the chosen pattern followed by " z".
            dateZoneFormater = DateTimeFormat.getFormat(format + " z");
        }
    }
    
    /**
     * Liefert das aktuelle Datenformat.
     * 
     * @return Das Datenformat, mit dem die Methode <code>formatDate(Date date)</code>
     * formatiert.
     */
    public static String getPattern()
    {
        return dateFormater.getPattern();
    }
    
    /**
     * Wandelt ein Datums-Objekt in ein Format um, das für die Produktivumgebung
     * geeignet ist.
     * 
     * @param date Datums-Objekt.
     * @return Produktivdatum im String Format.
     */
    public static String formatDate(Date date)
    {
        if (date != null)
        {
            try
            {
                return dateFormater.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Wandelt ein Datums-Objekt in ein Format um, das für die Produktivumgebung
     * geeignet ist. Die Zeitzone wird mit angezeigt.
     * 
     * @param date Datums-Objekt.
     * @return Produktivdatum im String Format.
     */
    public static String formatDateWithTimeZone(Date date)
    {
        if (date != null)
        {
            try
            {
                return dateZoneFormater.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Accepts the digit strings handled by parseDateString; null or empty input yields null.
     */
    public static Date convertUTCtoClientTime(String utc)
    {
        Date parsedDate = parseDateString(utc);
        return convertUTCtoClientTime(parsedDate);
    }
    
    /**
     * Converts an UTC Time to Client Time.
     * 
     * @param utc
     * @return
     */
    public static Date convertUTCtoClientTime(Date utc)
    {
        if (utc == null)
        {
            return null;
        }
        // Reads the zone of the date and keeps only the signed offset: "+" is dropped and "-"
        // kept, so Integer parses a negative hour. "GMT+02:00" gives hour 2, minute 0.
        DateTimeFormat dftz = DateTimeFormat.getFormat("z");
        String timeZone = dftz.format(utc);
        String offset = "0";
        if (timeZone.indexOf("+") != -1)
        {
            offset = timeZone.substring(timeZone.indexOf("+") + 1, timeZone.length());
        }
        else if (timeZone.indexOf("-") != -1)
        {
            offset = timeZone.substring(timeZone.indexOf("-"), timeZone.length());
        }
        // Without a colon the whole offset is the hour; zone text without a sign leaves offset 0
        // and the date unchanged.
        String offsetHour = "0";
        String offsetMinute = "0";
        if (offset.indexOf(":") != -1)
        {
            offsetHour = offset.substring(0, offset.indexOf(":"));
            offsetMinute = (offset.startsWith("-") ? "-" : "") + offset.substring(offset.indexOf(":") + 1, offset.length());
        }
        else
        {
            offsetHour = offset;
        }
        
        // Start from the given date so that setting the month cannot overflow the current day
        Date date = new Date(utc.getTime());
        date.setYear(utc.getYear());
        date.setMonth(utc.getMonth());
        date.setMonth(utc.getMonth());
        date.setDate(utc.getDate());
        // Date normalizes out-of-range fields, so 23:30 plus 2 hours becomes 01:30 on the next
        // day.
        date.setHours(utc.getHours() + new Integer(offsetHour).intValue());
        date.setMinutes(utc.getMinutes() + new Integer(offsetMinute).intValue());
        date.setSeconds(utc.getSeconds());
        return date;
    }
    
    /**
     * Converts a client time to UTC time.
     * 
     * @param clientTime
     * @return
     */
    public static Date convertClientTimeToUTC(Date clientTime)
    {
        if (clientTime == null)
        {
            return null;
        }
        // Mirrors convertUTCtoClientTime with the same offset parsing, subtracting instead of
        // adding.
        DateTimeFormat dftz = DateTimeFormat.getFormat("z");
        String timeZone = dftz.format(clientTime);
        String offset = "0";
        if (timeZone.indexOf("+") != -1)
        {
            offset = timeZone.substring(timeZone.indexOf("+") + 1, timeZone.length());
        }
        else if (timeZone.indexOf("-") != -1)
        {
            offset = timeZone.substring(timeZone.indexOf("-"), timeZone.length());
        }
        String offsetHour = "0";
        String offsetMinute = "0";
        if (offset.indexOf(":") != -1)
        {
            offsetHour = offset.substring(0, offset.indexOf(":"));
            offsetMinute = (offset.startsWith("-") ? "-" : "") + offset.substring(offset.indexOf(":") + 1, offset.length());
        }
        else
        {
            offsetHour = offset;
        }
        
        // Start from the given date so that setting the month cannot overflow the current day
        Date date = new Date(clientTime.getTime());
        date.setYear(clientTime.getYear());
        date.setMonth(clientTime.getMonth());
        date.setDate(clientTime.getDate());
        // With offset +01:00, 00:15 client time becomes 23:15 of the previous day.
        date.setHours(clientTime.getHours() - new Integer(offsetHour).intValue());
        date.setMinutes(clientTime.getMinutes() - new Integer(offsetMinute).intValue());
        date.setSeconds(clientTime.getSeconds());
        return date;
    }
    
    /**
     * Parst ein Datum aus einem im XML Schema YYYYmmddHHMMss spezifiziertem Zeichenkette in
     * ein aktuelles Datums-Objekt.
     * 
     * @param date Das Datum im YYYYmmddHHMMss Format in der Form von einem String
     * Objekt.
     * @return java.util.Date Das Datums-Objekt.
     */
    public static Date parseDateString(String date)
    {
        if (date != null && date.length() != 0)
        {
            // The parse pattern is chosen from the full length before truncation; anything longer
            // than 14 characters is read as yyyyMMddHHmmss from its first 14. Mismatching text
            // makes DateTimeFormat.parse throw IllegalArgumentException.
            DateTimeFormat dateFormater = DateTimeFormat.getFormat(getDateTimeParseFormat(date));
            if (date.length() > 14)
            {
                date = date.substring(0, 14);
            }
            return dateFormater.parse(date);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Formatiert ein Zeit- / Datumsstring in das Standartformat.
     * 
     * @param date Zeit- / Datumsstring
     * @return Gibt den formatierten Zeit- / Datumsstring zurück.
     */
    public static String parseDateTime(String date)
    {
        if (date != null && date.length() != 0)
        {
            DateTimeFormat parseFormater = DateTimeFormat.getFormat(getDateTimeParseFormat(date));
            // Output keeps the input precision: 4, 6 or 8 digits print a date only, 10 adds hours,
            // 12 adds minutes, and 14 or more uses the full configured date-time format.
            DateTimeFormat printFormater = getDateTimePrintFormat(date);
            
            if (date.length() > 14)
            {
                date = date.substring(0, 14);
            }
            
            return printFormater.format(parseFormater.parse(date));
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Formatiert ein Datumsstring in das Standartformat, wobei das im date angegebene
     * Format die Genauigkeit ausdrückt!.
     * 
     * @param date Zeit- / Datumsstring
     * @return Gibt den formatierten Datumsstring zurück.
     */
    public static String parseDate(String date)
    {
        if (date != null && date.length() != 0)
        {
            DateTimeFormat parseFormater = DateTimeFormat.getFormat(getDateTimeParseFormat(date));
            // Always prints only the date part, at most day precision, however many time digits
            // follow.
            DateTimeFormat printFormater = getDatePrintFormat(date);
            
            if (date.length() > 14)
            {
                date = date.substring(0, 14);
            }
            
            return printFormater.format(parseFormater.parse(date));
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Gibt das einzulesene Format zur parsen von Zeiteinheiten zurück.
     * 
     * @param date_time String welcher eventuell eine Datum-/Zeitinformation enhält.
     * @return Einzulesendes Format der Zeit- und Datumsangabe.
     */
    private static String getDateTimeParseFormat(String date_time)
    {
        // Maps a digit count to its pattern, e.g. 8 to yyyyMMdd; any other length falls back to
        // the full 14-digit pattern.
        switch (date_time.length())
        {
            case 4: return "yyyy";
            case 6: return "yyyyMM";
            case 8: return "yyyyMMdd";
            case 10: return "yyyyMMddHH";
            case 12: return "yyyyMMddHHmm";
            case 14: return "yyyyMMddHHmmss";
        }
        
        return "yyyyMMddHHmmss";
    }
    
    /**
     * Gibt das zu verwendende Format zum generieren eines String aus einer Zeitangabe
     * zurück.
     * 
     * @param date_time String aus welchem das Ausgabeformat hergeleitet werden soll.
     * @return Das Ausgabeformat.
     */
    private static DateTimeFormat getDateTimePrintFormat(String date_time)
    {
        switch (date_time.length())
        {
            case 4:
                return getDatePrintFormat(date_time);
            case 6:
                return getDatePrintFormat(date_time);
            case 8:
                return getDatePrintFormat(date_time);
            case 10:
                // Builds on the configured date pattern, so EhrDateFormater.initFormat must have
                // run first.
                return DateTimeFormat.getFormat(EhrDateFormater.getDateFormater().getPattern() + " HH");
            case 12:
                return DateTimeFormat.getFormat(EhrDateFormater.getDateFormater().getPattern() + " HH:mm");
            case 14:
                return dateFormater;
        }
        
        return dateFormater;
    }
    
    /**
     * Gibt das zu verwendende Format zum generieren eines String aus einer Datumsangabe
     * zurück.
     * 
     * @param date_time String aus welchem das Ausgabeformat hergeleitet werden soll.
     * @return Das Ausgabeformat.
     */
    private static DateTimeFormat getDatePrintFormat(String date_time)
    {
        switch (date_time.length())
        {
            case 4:
                return DateTimeFormat.getFormat("yyyy");
            case 6:
                // Month precision prints as year.month.
                return DateTimeFormat.getFormat("yyyy.MM");
            case 8:
                return EhrDateFormater.getDateFormater();
        }
        return EhrDateFormater.getDateFormater();
    }
    
}
