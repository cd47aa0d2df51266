/*
 * Four constants naming aggregation methods: minimum, average, maximum, sum.
 */
package com.lanbelor.gwt.module.common.util;

public enum FitnessAggregation {
	
	MIN, 
	AVG, 
	MAX, 
	SUM		
	;
}
