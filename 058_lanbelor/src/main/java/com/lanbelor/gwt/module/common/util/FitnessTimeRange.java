/*
 * Five constants naming time ranges, from an hour to a year.
 */
package com.lanbelor.gwt.module.common.util;

public enum FitnessTimeRange {
	
	HOUR,
	DAY,
	WEEK, 
	MONTH, 
	YEAR	
	;
}
