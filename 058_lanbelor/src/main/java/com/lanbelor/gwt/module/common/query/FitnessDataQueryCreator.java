/*
 * Builds URL query strings of the form "?patient=…&code=…&system=…&aggregation=…&date=…" and
 * prepares the values and date bounds that go into them. createQuery calls the per-parameter
 * builders in a fixed order, and each one delegates to createQueryParameter, which leaves out any
 * pair whose name or value is null or blank. Helper methods build aggregation values by adding a
 * method after a hyphen, and date values by putting a comparison marker in front. The date-frame
 * methods change the passed Date in place, and the class keeps no state of its own.
 */
package com.lanbelor.gwt.module.common.query;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.lanbelor.gwt.module.common.util.Util;

import java.util.Date;

/**
 * 
 * com.lanbelor.gwt.module.common.query.
 * 
 * <b>Discription:</b>Class to create query strings out of the passed parameters.
 *
 */
public class FitnessDataQueryCreator {
		
	//Markers
	
	/**
	 * To preparte queries 
	 */
	protected static final String DELIMITER_QUERY_PARAMETER = "&",

		EQUALS = "=", QUESTION_MARK = "?";

	
	//Categories
	
	/**
	 * Query ID
	 */
	public static final String QUERY_PARAMETER_USER_ID = "patient";
	/**
	 * Query Code
	 */
	public static final String QUERY_PARAMETER_CODE = "code";
	/**
	 * Query System
	 */
	public static final String QUERY_PARAMETER_SYSTEM = "system";
	/**
	 * Query Aggregation
	 */
	public static final String QUERY_PARAMETER_AGGREGATION = "aggregation";
	/**
	 * Query Date
	 */
	public static final String QUERY_PARAMETER_DATE = "date";
	
	
	//Aggregators
	
	
	protected static final String DELIMITER_VALUE_COUNT = "-";


	//Time Units
	
	
	/**
	 * Minutes
	 */
	public static final String VALUE_COUNT_MINUTE = "value-count-minute",
			/**
			 * Hours
			 */
			VALUE_COUNT_HOUR = "value-count-hour",
			/**
			 * Days
			 */
			VALUE_COUNT_DAY = "value-count-day",
			/**
			 * Weeks
			 */
			VALUE_COUNT_WEEK = "value-count-week",
			/**
			 * Month
			 */
			VALUE_COUNT_MONTH = "value-count-month",
			/**
			 * Year
			 */
			VALUE_COUNT_YEAR = "value-count-year";


	
	//Aggregation methods.
	
	
	/**
	 * Sum
	 */
	public static final String SUM = "sum",

		/**
		 * Min
		 */
		MIN = "min",

		/**
		 * Avg
		 */
		AVG = "avg",

		/**
		 * Max
		 */
		MAX = "max";

	//Markers
	
	
	/**
	 * Bigger than
	 */
	public static final String GREATER_THAN = "gt",

		/**
		 * Smaller than
		 */
		SMALLER_THAN = "st";


	//Time 
	
	
	/**
	 * Days of a week
	 */
	public static final int DAYS_WEEK = 7;


	
	/**
	 * Approximation of a month; actual month lengths differ.
	 */
	public static final int DAYS_MONTH = 28;


	
	/**
	 * Days of a year
	 */
	public static final int DAYS_YEAR = 365;


	
	/**
	 * Checks that the value is neither null nor blank
	 */
	public boolean isValid(String value){
		
		// Because of trim, a whitespace-only string such as "  " counts as invalid, the same as
		// null or "".
		boolean isValid = value != null && !value.trim().isEmpty();

		return isValid;
	}

	
	
	/**
	 * Create query out of passed parameters
	 * @param userId - Id of the user
	 * @param code - code of the data
	 * @param system - target system
	 * @param aggregation - aggregation method, e.g. sum, max, etc.
	 * @param date - query scope
	 */
	public String createQuery(String userId, String code, String system, String aggregation, String date) {

		StringBuilder query = new StringBuilder("");
		
		// Only the user id is flagged as first, so the "?" appears only when userId is valid, and
		// every later pair starts with "&". For example, ("42", "steps", null,
		// "value-count-day-sum", null) gives
		// "?patient=42&code=steps&aggregation=value-count-day-sum".
		query.append(createQueryParameterUserId(userId, true));
		query.append(createQueryParameterCode(code));
		query.append(createQueryParameterSystem(system));
		query.append(createQueryParameterAggregation(aggregation));
		query.append(createQueryParameterDate(date));
		
		String queryToReturn = query.toString();
		
		GWT.log("new: " + queryToReturn);
		
		return queryToReturn;
	}


	protected String createQueryParameter(String parameter, String value, boolean isFirst) {
		
		
		StringBuilder queryParameter = new StringBuilder("");
		
		// When either side is invalid, the result is an empty string, so appending it to a larger
		// query adds nothing.
		if(isValid(parameter) && isValid(value)){
			
			if(isFirst){
				queryParameter.append(QUESTION_MARK);
			}
			else{
				queryParameter.append(DELIMITER_QUERY_PARAMETER);
			}
			
			queryParameter.append(parameter);
			queryParameter.append(EQUALS);
			queryParameter.append(value);
		}
		return queryParameter.toString();
	}
	
	/**
	 * Without the flag, the pair is treated as a follow-up and is prefixed with "&".
	 */
	protected String createQueryParameter(String parameter, String value) {
		return createQueryParameter(parameter, value, false);
	}
	
	// users
	
	
	
	protected String createQueryParameterUserId(String value, boolean isFirst){
		return createQueryParameter(QUERY_PARAMETER_USER_ID, value, isFirst);
	}

	protected String createQueryParameterUserId(String value){
		return createQueryParameterUserId(value, false);
	}
	
	// users
	
	// codes
	
	
	protected String createQueryParameterCode(String value, boolean isFirst){
		return createQueryParameter(QUERY_PARAMETER_CODE, value, isFirst);
	}

	protected String createQueryParameterCode(String value){
		return createQueryParameterCode(value, false);
	}
	
	// codes
	
	// system
	
	
	protected String createQueryParameterSystem(String value, boolean isFirst){
		return createQueryParameter(QUERY_PARAMETER_SYSTEM, value, isFirst);
	}

	protected String createQueryParameterSystem(String value){
		return createQueryParameterSystem(value, false);
	}
	
	// system
	
	// aggregation
	
	
	protected String createQueryParameterAggregation(String value, boolean isFirst){
		return createQueryParameter(QUERY_PARAMETER_AGGREGATION, value, isFirst);
	}

	protected String createQueryParameterAggregation(String value){
		return createQueryParameterAggregation(value, false);
	}

	
	/**
	 * Joins a base value and a method with "-". For example, "value-count-day" with "sum" gives
	 * "value-count-day-sum". An invalid value is returned as it came, null included, and a blank
	 * modifier leaves the value unchanged.
	 */
	public String createQueryParameterAggregationValue(String value, String modifier) {
		
		String valueToUse = value;
		
		if(isValid(value)){
			if(modifier != null && !modifier.trim().isEmpty()){
				valueToUse = value + DELIMITER_VALUE_COUNT + modifier;
			}
			else{
				valueToUse = value;
			}
		}
		return valueToUse;
	}
	
	
	public String createQueryParameterAggregationValueMin(String value){
		return createQueryParameterAggregationValue(value, MIN);
	}
	
	public String createQueryParameterAggregationValueAvg(String value){
		return createQueryParameterAggregationValue(value, AVG);
	}
	
	public String createQueryParameterAggregationValueMax(String value){
		return createQueryParameterAggregationValue(value, MAX);
	}

	public String createQueryParameterAggregationValueSum(String value){
		return createQueryParameterAggregationValue(value, SUM);
	}	
	
	
	// aggregation
	
	
	// time
	
	//date
	
	
	protected String createQueryParameterDate(String value, boolean isFirst){
		return createQueryParameter(QUERY_PARAMETER_DATE, value, isFirst);
	}

	
	protected String createQueryParameterDate(String value){
		return createQueryParameterDate(value, false);
	}	
	
	
	public String createQueryParameterDateValue(Date date, String modifier) {
		// Turns the Date into a string through Util.formatDate, then applies the same prefix rule
		// as the String overload.
		return createQueryParameterDateValue(Util.formatDate(date), modifier);
	}
	
	/**
	 * Puts the marker directly in front of the value with no separator, so "gt" and value V give
	 * "gtV". An invalid value or a blank modifier returns the value unchanged.
	 */
	public String createQueryParameterDateValue(String value, String modifier) {
		
		String valueToUse = value;
		
		if(isValid(value)){
			if(modifier != null && !modifier.trim().isEmpty()){
				valueToUse = modifier + value;
			}
			else{
				valueToUse = value;
			}
		}
		return valueToUse;
	}
	
	/**
	 * Each of these wrappers only fixes the marker: GREATER_THAN gives "gt" and SMALLER_THAN gives
	 * "st", for either a String or a Date input.
	 */
	public String createQueryParameterDateValueGreaterThan(String value){
		return createQueryParameterDateValue(value, GREATER_THAN);
	}
	
	public String createQueryParameterDateValueGreaterThan(Date date){
		return createQueryParameterDateValue(date, GREATER_THAN);
	}
	
	public String createQueryParameterDateValueSmallerThan(String value){
		return createQueryParameterDateValue(value, SMALLER_THAN);
	}
	
	public String createQueryParameterDateValueSmallerThan(Date date){
		return createQueryParameterDateValue(date, SMALLER_THAN);
	}

	/**
	 * Resets the time of day and moves the date forward by the given time unit.
	 */
	public void prepareDateTimeFrame(Date date, String timeUnit) {
				
		// Sets the time to 00:00:00 in the local time zone before any shift.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);

		
		// Switching on a String throws NullPointerException if timeUnit is null. The labels are
		// case-sensitive, so "Day" or any unknown unit leaves the date at midnight, while "Week"
		// moves it 7 days forward, "Month" 28 and "Year" 365.
		switch (timeUnit) {
			case "Day":
				
				break;
			case "Week":
				CalendarUtil.addDaysToDate(date, DAYS_WEEK);
				break;
			case "Month":
				CalendarUtil.addDaysToDate(date, DAYS_MONTH);
				break;
			case "Year":
				CalendarUtil.addDaysToDate(date, DAYS_YEAR);			
				break;
				
			default:
				break;
		}
		
	}

	/**
	 * Shared first step of every prepareDateTimeFrame* variant.
	 */
	public void setDateBeginning(Date date) {
		
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
	}
	

	/**
	 * A day frame only resets the time and does not shift the date.
	 */
	public void prepareDateTimeFrameDay(Date date) {
		setDateBeginning(date);
	}	
	
	/**
	 * Unlike prepareDateTimeFrame, this moves backward. A date at 15:30 on day D becomes day D−7
	 * at 00:00:00.
	 */
	public void prepareDateTimeFrameWeek(Date date) {
		
		setDateBeginning(date);
		CalendarUtil.addDaysToDate(date, -DAYS_WEEK);	
	}	
	
	public void prepareDateTimeFrameMonth(Date date) {
		
		setDateBeginning(date);
		// Goes back a fixed 28 days regardless of the calendar month.
		CalendarUtil.addDaysToDate(date, -DAYS_MONTH);	
	}

	
	public void prepareDateTimeFrameYear(Date date) {
		
		setDateBeginning(date);
		// Goes back a fixed 365 days, so across a leap day it lands one calendar day later than
		// the same date a year earlier.
		CalendarUtil.addDaysToDate(date, -DAYS_YEAR);
	}
	
	//date
	
	//time
}
