/*
 * Converts between compact digit date strings, java.util.Date and FHIR DSTU3 DateTimeType or
 * InstantType values. Parsing chooses one of six strict UTC SimpleDateFormat patterns by input
 * length, and formatting a Date uses the 14-digit pattern. Because SimpleDateFormat keeps internal
 * state, the shared static formatters are used only inside blocks synchronized on the formatter
 * itself.
 */
package com.lanbelor.cdr.transformation.engines.fhir.util;

import ca.uhn.fhir.model.api.TemporalPrecisionEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.InstantType;

public class DateTimeUtil
{
	
	/**
	 * "19560527" has 8 digits, so it is parsed with the yyyyMMdd pattern as midnight UTC of that
	 * day.
	 */
	public static void main(String[] args)
	{
		try {
			
			String test = "19560527";		
			
			System.out.println(createDate(test));
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the compact string, wraps it as a second-precision UTC DateTimeType and returns its
	 * FHIR string form; a 4-digit year therefore comes out as the first second of that year in
	 * UTC.
	 */
	public static String format(String datev) throws Exception
	{
		Date tmp = createDate(datev);
		DateTimeType tmp1 = createTimeStamp(tmp);
		return tmp1.asStringValue();
	}
	
	
	/**
	 * return date for different string format:
	 * yyyy[MM[dd[HH[mm[ss]]]]]
	 * @param datev
	 * @return
	 * @throws Exception
	 */
	public static Date createDate(String datev) throws Exception
	{
		return _createDate(datev);
	}
	
	public static Date readTimeStamp(DateTimeType dt)
	{
		return (Date)dt.getValue();
	}
	
	
	/**
	 * creates time stamp with precision SECOND (UTC) !
	 * @param utcDate
	 * @return
	 */
	public static DateTimeType createTimeStamp(Date utcDate)
	{
        // Precision and zone only control how the value is rendered; the instant held by the Date
        // is unchanged.
        return new DateTimeType(utcDate, TemporalPrecisionEnum.SECOND, TimeZone.getTimeZone("UTC"));
	}
	
	
	
	public static Date readTimeStamp(InstantType idt)
	{
		return (Date)idt.getValue();
	}
	
	
	
	/**
	 * creates time stamp with precision SECOND (UTC) !
	 * @return
	 */
	public static InstantType createTimeStamp()
	{
        // Current time, rendered to seconds in UTC.
        return new InstantType(new Date(), TemporalPrecisionEnum.SECOND, TimeZone.getTimeZone("UTC"));
	}
	
	
	
	
	/**
	 * All six share UTC and strict parsing, so out-of-range fields such as month 13 make parse
	 * throw instead of rolling over.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMM");
	private static final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyyMMddHH");
	private static final SimpleDateFormat sdf5 = new SimpleDateFormat("yyyyMMddHHmm");
	private static final SimpleDateFormat sdf6 = new SimpleDateFormat("yyyyMMddHHmmss");
	
	  static{
		  sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
		  sdf1.setLenient(false);
		  
		  sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		  sdf2.setLenient(false);
		  
		  sdf3.setTimeZone(TimeZone.getTimeZone("UTC"));
		  sdf3.setLenient(false);
		  
		  sdf4.setTimeZone(TimeZone.getTimeZone("UTC"));
		  sdf4.setLenient(false);
		  
		  sdf5.setTimeZone(TimeZone.getTimeZone("UTC"));
		  sdf5.setLenient(false);
		  
		  sdf6.setTimeZone(TimeZone.getTimeZone("UTC"));
		  sdf6.setLenient(false);
	  }
	
	
	/**
	 * create date from string
	 * @param datev
	 * @return
	 */
	private static Date _createDate(String datev) throws Exception
	{
		
		// Lengths 4 to 14 pass this check, but only even lengths map to a pattern; odd lengths
		// such as 5 or 9 reach the exception below.
		if(datev==null || datev.length()<4 || datev.length()>14)
			throw new Exception("Can't parse Date("+datev+"). String lenght must be >= 4 and < 14.");
		
		int len = datev.length();
		
		SimpleDateFormat sdf = null;
		if(len == 4)
			
			sdf = sdf1;
		else if(len == 6)
			
			sdf = sdf2;
		else if(len == 8)
			
			sdf = sdf3;
		else if(len == 10)
			
			sdf = sdf4;
		else if(len == 12)
			
			sdf = sdf5;
		else if(len == 14)
			
			sdf = sdf6;
		
		if(sdf==null)
			
			throw new Exception("Wrong DateTime / Format: " + datev+" len="+len);
		
		Date d;
		// Locking the chosen formatter lets different patterns parse concurrently while one
		// pattern is used by one thread at a time.
		synchronized(sdf) {
			d = sdf.parse(datev);
		}
		
		sdf = null;
		
		return d;
	}
	
	
	/**
	 * creates a ts
	 * @param d
	 * @return
	 */
	public static String format(Date d)
	{
		// Always yields 14 digits in UTC, the same layout as the longest parse pattern, so its
		// output parses back with _createDate.
		synchronized(sdf6) {
			return sdf6.format(d);
		}
	}
}
