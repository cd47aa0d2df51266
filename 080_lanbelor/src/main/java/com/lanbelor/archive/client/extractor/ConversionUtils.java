/*
 * Converts between ISO-8601 date-time strings that carry a UTC offset and the Date, Calendar and
 * java.time types. Every parse and every format goes through the one shared ISO_OFFSET_DATE_TIME
 * formatter. A null input gives null from each parse and format method. Local values are placed in
 * the JVM default zone before they are formatted. The day and minute helpers widen a value to the
 * first or last representable instant of its day or minute, which gives inclusive bounds.
 */
package com.lanbelor.archive.client.extractor;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ConversionUtils
{
   /**
    * Shared by every method. When parsing, the formatter requires an offset such as +01:00 or Z in
    * the text, and it always writes one on output.
    */
   private static DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
   
   public static Date parseDate(String date) throws ParseException
   {
      Date ret = null;

      if (date != null)
      {
         // Text without an offset fails here with a DateTimeParseException. Only the instant is
         // kept in the Date; the parsed offset is lost.
         ZonedDateTime zdt = ZonedDateTime.parse(date, FORMATTER);
         ret = Date.from(zdt.toInstant());
      }

      return (ret);
   }
    
   public static Calendar parseCalendar(String date) throws ParseException
   {
      Calendar ret = null;

      if (date != null)
      {
         ZonedDateTime zdt = ZonedDateTime.parse(date, FORMATTER);
         // GregorianCalendar.from keeps the parsed zone, so the calendar's fields read in the
         // input's offset rather than in the JVM default zone.
         GregorianCalendar gc = GregorianCalendar.from(zdt);
         ret = gc;
      }
      return(ret);
   }   
   
   public static String toString(GregorianCalendar date) throws ParseException
   {
      String ret = null;
            
      if (date != null)
      {
         ZonedDateTime zdt = date.toZonedDateTime();
         // The calendar's own zone becomes the written offset, so this reverses parseCalendar.
         ret = zdt.format(FORMATTER);
      }
      
      return (ret);
   }
   
   public static String toString(Temporal date, boolean startOfDay) throws ParseException
   {
      String ret = null;
 
      if (date != null) 
      {
         LocalDateTime dateTime = null;
         // Only LocalDate and LocalDateTime are accepted; any other Temporal, including
         // ZonedDateTime, falls through to the IllegalArgumentException.
         if (date instanceof LocalDate) {
            // A date becomes 00:00 when startOfDay is true and 23:59:59.999999999 otherwise, so
            // the same date can act as either end of an inclusive range.
            dateTime = startOfDay ? getStartOfDay((LocalDate)date) : getEndOfDay((LocalDate)date); 
         }
         else if (date instanceof LocalDateTime) {  
            dateTime = (LocalDateTime) date;                      
         }
         else {
            throw new IllegalArgumentException("Type not Supported: " + date.getClass());
         }                
         		
         // The local value is read in the JVM default zone, so the same input gives different
         // offsets on hosts with different zone settings.
         ret = dateTime.atZone( ZoneId.systemDefault() ).format(FORMATTER);
      }
      
      return (ret);
   }
   
   public static LocalDateTime getStartOfDay(LocalDate date) {
      return date.atStartOfDay();
   }
   
   public static LocalDateTime getEndOfDay(LocalDate date) {
      // LocalTime.MAX is 23:59:59.999999999, the last nanosecond before the next midnight.
      return LocalTime.MAX.atDate(date);   
   }   
   
   public static LocalDateTime getStartOfMinute(LocalDateTime date) {
      return date.withSecond(0).withNano(0);   
   }   
   
   public static LocalDateTime getEndOfMinute(LocalDateTime date) {
      // Second 59 with nano 999999999 makes this the inclusive closing bound, the counterpart of
      // getStartOfMinute.
      return date.withSecond(59).withNano(999999999);   
   }
   
   public static String toString(ZonedDateTime date) throws ParseException
   {
      String ret = null;
      
      if (date != null)
      {
         ret = date.format(FORMATTER);
      }
      
      return (ret);
   }
   
   public static void main(String[] args) 
   {
      try {
         System.out.println(toString(LocalDate.now(), false));
         
         String s = "Chirurgie";
         System.out.println(s.matches("(?i)CHIRURGIE"));
      } 
      catch (ParseException e) {
         e.printStackTrace();
      }
   }   
    
}
