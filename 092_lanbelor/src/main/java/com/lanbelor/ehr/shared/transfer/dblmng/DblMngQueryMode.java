package com.lanbelor.ehr.shared.transfer.dblmng;

/**
 * Which potential duplicates a duplicate query asks for: those found within the local domain
 * (merge candidates) or those found against other domains (doublets).
 */
public enum DblMngQueryMode
{
	DBLMNG_QUERY_MODE__ONLY_MRGPAT,
	DBLMNG_QUERY_MODE__ONLY_DBLPAT,
	DBLMNG_QUERY_MODE__DBL_AND_MRGPAT,
	DBLMNG_QUERY_MODE__ALL_PAT
}
