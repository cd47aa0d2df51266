/*
 * Helpers that split date-time text at its 'T' and turn date and time text into int arrays and
 * Calendar fields.
 */
package com.lanbelor.configuration.access;

import java.util.Calendar;

public class ConfigBaseAccess
{
  public String getDateFromDateTime( String date_time )
  {
    // Without a 'T', indexOf gives -1 and substring throws.
    return date_time.substring( 0, date_time.indexOf("T") );
  }
  
  public String getTimeFromDateTime( String date_time )
  {
    return date_time.substring( date_time.indexOf("T")+1, date_time.length() );
  }
  
  /**
   * Expects exactly two dashes in the form year-month-day and returns {day, month, year}, taking
   * the day after the last dash and the year before the first.
   */
  public int[] parseDate( String date )
  {
    int[] d = new int[3];
    
    d[0] = new Integer( date.substring( date.lastIndexOf("-")+1, date.length() ) ).intValue();
    d[1] = new Integer( date.substring( date.indexOf("-")+1, date.lastIndexOf("-") ) ).intValue();
    d[2] = new Integer( date.substring( 0, date.indexOf("-") ) ).intValue();
    
    return d;
  }
  
  public Calendar getDateCalendar( int[] date )
  {
    Calendar c = Calendar.getInstance();
    c.set( Calendar.YEAR, date[2] );
    // Calendar months start at 0, so month 3 is stored as 2; fields not set here keep the current
    // time.
    c.set( Calendar.MONTH, date[1]-1 );
    c.set( Calendar.DAY_OF_MONTH, date[0] );
    
    return c;
  }
  
  /**
   * Splits hour:minute:second into {hour, minute, second}: "08:30:15" gives {8,30,15}, while text
   * with only one colon throws.
   */
  public int[] parseTime( String time )
  {
    int[] d = new int[3];
    
    d[2] = new Integer( time.substring( time.lastIndexOf(":")+1, time.length() ) ).intValue();
    d[1] = new Integer( time.substring( time.indexOf(":")+1, time.lastIndexOf(":") ) ).intValue();
    d[0] = new Integer( time.substring( 0, time.indexOf(":") ) ).intValue();
    
    return d;
  }
  
  public Calendar getTimeCalendar( int[] time, Calendar c )
  {
    if ( c == null ) 
      c = Calendar.getInstance();
    
    c.set( Calendar.HOUR_OF_DAY, time[0] );
    c.set( Calendar.MINUTE, time[1] );
    c.set( Calendar.SECOND, time[2] );
    
    return c;
  }
}
