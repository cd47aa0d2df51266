/*
 * Defines string constants naming golden record error conditions from PDS lookups and from
 * matching comparison.
 */
package com.lanbelor.uk.nhs.goldenrecord.processing;

public class GoldenRecordErrorAckCode {
	public static final String PDS_RESOURCE_NOT_FOUND = "PDS_RESOURCE_NOT_FOUND";
	public static final String PDS_RESOURCE_SUPERSEDED = "PDS_RESOURCE_SUPERSEDED";
	public static final String PDS_RESOURCE_RESTRICTED = "PDS_RESOURCE_RESTRICTED";
	public static final String MATCHING_COMPARE_FAILED = "MATCHING_COMPARE_FAILED";
}
