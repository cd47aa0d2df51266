package com.lanbelor.gwt.module.common.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The observation queries the fitness dashboard sends for a measure (as its time-range handlers
 * build them): the patient, the measure's code, the aggregation (time unit and method) and the
 * period, leaving out what is not given.
 */
class FitnessDataQueryCreatorTest {

	@Test
	void queryNamesThePatientCodeAggregationAndPeriodAndLeavesOutBlankParameters() {
		FitnessDataQueryCreator queryCreator = new FitnessDataQueryCreator();

		String query = queryCreator.createQuery("7", "StepCount", null,
				queryCreator.createQueryParameterAggregationValueSum(FitnessDataQueryCreator.VALUE_COUNT_DAY),
				queryCreator.createQueryParameterDateValueGreaterThan("2024-01-01"));

		assertEquals("?patient=7&code=StepCount&aggregation=value-count-day-sum&date=gt2024-01-01", query);
		assertEquals("&code=HeartRate&system=loinc", queryCreator.createQuery(" ", "HeartRate", "loinc", "", null));
	}
}
