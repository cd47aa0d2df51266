/*
 * Resolves, for each audit backend type, the concrete query parameter name behind every logical
 * key, and infers a FHIR type from a REST endpoint path. Static initializers run in textual order:
 * one map per type is filled first, the three FHIR maps taking their common entries from
 * fillSharedFhirParameterNames, and then QUERY_PARAMETER_NAMES indexes those maps by the
 * ATNA_TYPE_ strings. getRestfulFhirVersion returns one of those type strings or null, and a
 * non-null result is a key that getQueryParameterNames accepts. All maps are static and shared by
 * every caller.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuditViewerQueryParameterNames {
	
	public static final String ATNA_TYPE_SYSLOG = "syslog"; //$NON-NLS-1$
	public static final String ATNA_TYPE_DSTUV2 = "dstuv2"; //$NON-NLS-1$
	public static final String ATNA_TYPE_DSTUV3 = "dstuv3"; //$NON-NLS-1$
	public static final String ATNA_TYPE_R4 = "r4"; //$NON-NLS-1$

	
	public static final String FROM = "FROM"; //$NON-NLS-1$
	public static final String TO = "TO"; //$NON-NLS-1$
	public static final String INDEX = "INDEX"; //$NON-NLS-1$
	public static final String COUNT = "COUNT"; //$NON-NLS-1$
	public static final String SYSLOG_HOST = "SYSLOG_HOST"; //$NON-NLS-1$
	public static final String SOURCE_ID = "SOURCE_ID"; //$NON-NLS-1$
	public static final String EVENT_ID = "EVENT_ID"; //$NON-NLS-1$
	public static final String EVENT_ACTION_CODE = "EVENT_ACTION_CODE"; //$NON-NLS-1$

	//FHIR
	public static final String FHIR_COUNT = "FHIR_COUNT"; //$NON-NLS-1$
	public static final String FHIR_DATE_FROM = "FHIR_DATE_FROM"; //$NON-NLS-1$
	public static final String FHIR_DATE_TO = "FHIR_DATE_TO"; //$NON-NLS-1$
	public static final String FHIR_PATIENT_ID = "FHIR_PATIENT_ID"; //$NON-NLS-1$
	/**
	 * The key strings are what the maps are indexed by, so this constant's key is "FHIR_USER_ID"
	 * and FHIR_AGENT_NAME's key is "FHIR_USERNAME", whatever the constant names suggest.
	 */
	public static final String FHIR_AGENT_ID = "FHIR_USER_ID"; //$NON-NLS-1$
	public static final String FHIR_AGENT_NAME = "FHIR_USERNAME"; //$NON-NLS-1$
	public static final String FHIR_SOURCE = "FHIR_SOURCE_ID"; //$NON-NLS-1$
	public static final String FHIR_TYPE = "FHIR_EVENT_ID"; //$NON-NLS-1$
	public static final String FHIR_SUB_TYPE = "FHIR_EVENT_ACTION_CODE"; //$NON-NLS-1$
	public static final String FHIR_FORMAT = "FHIR_FORMAT"; //$NON-NLS-1$
	public static final String FHIR_PRETTY = "FHIR_PRETTY"; //$NON-NLS-1$
	public static final String FHIR_GET_PAGES = "FHIR_GET_PAGES"; //$NON-NLS-1$
	public static final String FHIR_GET_PAGES_OFFSET = "FHIR_GET_PAGES_OFFSET"; //$NON-NLS-1$
	public static final String FHIR_BUNDLE_TYPE = "FHIR_BUNDLE_TYPE"; //$NON-NLS-1$
	
	//maps the ATNA types above to the matching Syslog/FHIR parameter name maps
	protected static final HashMap<String, HashMap<String, String>> QUERY_PARAMETER_NAMES;
	
	//Syslog
	protected static final HashMap<String, String> QUERY_PARAMETER_NAMES_SYSLOG = new HashMap<String, String>(8); //initial size: 8 = number of Syslog attributes
	static {
		// Eight logical keys are mapped to the lowercase names syslog queries use, which matches
		// the initial capacity of eight.
		QUERY_PARAMETER_NAMES_SYSLOG.put(FROM, "from"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(TO, "to"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(INDEX, "index"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(COUNT, "count"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(SYSLOG_HOST, "sysloghost"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(SOURCE_ID, "sourceid"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(EVENT_ID, "eventid"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_SYSLOG.put(EVENT_ACTION_CODE, "eventac"); //$NON-NLS-1$
	}
	
	//FHIR  DSTUv2
	protected static final HashMap<String, String> QUERY_PARAMETER_NAMES_DSTU2 = new HashMap<String, String>(14); //initial size: 14 = number of FHIR attributes
	static {
		// The eight shared FHIR entries go in first and the six version-specific puts below bring
		// the total to 14. DSTU2 differs from DSTU3 only in the agent-name parameter, which is
		// "name" here and "agent-name" there.
		fillSharedFhirParameterNames(QUERY_PARAMETER_NAMES_DSTU2);
		QUERY_PARAMETER_NAMES_DSTU2.put(FHIR_PATIENT_ID, "patient"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU2.put(FHIR_AGENT_ID, "user"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU2.put(FHIR_AGENT_NAME, "name"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU2.put(FHIR_SOURCE, "source"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU2.put(FHIR_TYPE, "type"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU2.put(FHIR_SUB_TYPE, "subtype"); //$NON-NLS-1$
	}
	
	//FHIR  DSTUv3
	protected static final HashMap<String, String> QUERY_PARAMETER_NAMES_DSTU3 = new HashMap<String, String>(14); //initial size: 14 = number of FHIR attributes
	static {
		fillSharedFhirParameterNames(QUERY_PARAMETER_NAMES_DSTU3);
		QUERY_PARAMETER_NAMES_DSTU3.put(FHIR_PATIENT_ID, "patient"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU3.put(FHIR_AGENT_ID, "user"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU3.put(FHIR_AGENT_NAME, "agent-name"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU3.put(FHIR_SOURCE, "source"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU3.put(FHIR_TYPE, "type"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_DSTU3.put(FHIR_SUB_TYPE, "subtype"); //$NON-NLS-1$
	}
	
	//FHIR  R4
	protected static final HashMap<String, String> QUERY_PARAMETER_NAMES_R4 = new HashMap<String, String>(14); //initial size: 14 = number of FHIR attributes
	static {
		fillSharedFhirParameterNames(QUERY_PARAMETER_NAMES_R4);
		// R4 names patient, agent and source through ".identifier" chained parameters, while agent
		// name, type and subtype match DSTU3.
		QUERY_PARAMETER_NAMES_R4.put(FHIR_PATIENT_ID, "patient.identifier"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_R4.put(FHIR_AGENT_ID, "agent.identifier"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_R4.put(FHIR_AGENT_NAME, "agent-name"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_R4.put(FHIR_SOURCE, "source.identifier"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_R4.put(FHIR_TYPE, "type"); //$NON-NLS-1$
		QUERY_PARAMETER_NAMES_R4.put(FHIR_SUB_TYPE, "subtype"); //$NON-NLS-1$
	}

	
	/**
	 * Adds the eight entries common to every FHIR version; since put overwrites, calling it again
	 * on the same map leaves the same content.
	 */
	protected static void fillSharedFhirParameterNames(final HashMap<String, String> queryParameterNames) {
		queryParameterNames.put(FHIR_DATE_FROM, "date"); //$NON-NLS-1$
		// Both date bounds resolve to the same "date" name, so the parameter name alone cannot
		// tell the lower bound from the upper one.
		queryParameterNames.put(FHIR_DATE_TO, "date"); //$NON-NLS-1$
		queryParameterNames.put(FHIR_COUNT, "_count"); //$NON-NLS-1$
		queryParameterNames.put(FHIR_GET_PAGES, "_getpages"); //$NON-NLS-1$
		queryParameterNames.put(FHIR_GET_PAGES_OFFSET, "_getpagesoffset"); //$NON-NLS-1$
		queryParameterNames.put(FHIR_FORMAT, "_format"); //$NON-NLS-1$
		queryParameterNames.put(FHIR_PRETTY, "_pretty"); //$NON-NLS-1$
		queryParameterNames.put(FHIR_BUNDLE_TYPE, "_bundletype"); //$NON-NLS-1$
	}

	
	static {
		// This block runs after the per-type blocks above, so each inner map is already filled
		// when it is stored here.
		QUERY_PARAMETER_NAMES = new HashMap<String, HashMap<String, String>>(4);
		QUERY_PARAMETER_NAMES.put(ATNA_TYPE_SYSLOG, QUERY_PARAMETER_NAMES_SYSLOG);
		QUERY_PARAMETER_NAMES.put(ATNA_TYPE_DSTUV2, QUERY_PARAMETER_NAMES_DSTU2);
		QUERY_PARAMETER_NAMES.put(ATNA_TYPE_DSTUV3, QUERY_PARAMETER_NAMES_DSTU3);
		QUERY_PARAMETER_NAMES.put(ATNA_TYPE_R4, QUERY_PARAMETER_NAMES_R4);
	}

	
	/**
	 * Looks up the parameter-name map for a backend type. The map returned is the shared static
	 * instance, not a copy.
	 */
	public static HashMap<String, String> getQueryParameterNames(final String atnaType) {
		
		HashMap<String, String> queryParameterNamesToReturn = null;
		
		// Null or blank input returns null. The lookup uses the untrimmed value and is
		// case-sensitive, so " r4" or "R4" also yields null, and only the four ATNA_TYPE_ strings
		// find a map.
		if ((atnaType != null) && !atnaType.trim().isEmpty()) {
			queryParameterNamesToReturn = QUERY_PARAMETER_NAMES.get(atnaType);
		}
		
		return queryParameterNamesToReturn;
	}
	
	
	/**
	 * Maps an endpoint path suffix to a FHIR type; "/dstu3" and "/stu3" both lead to DSTUV3.
	 */
	protected static final HashMap<String, String> FHIR_ATNA_ENDPOINT_NAME_TO_VERSION;
	static {
		FHIR_ATNA_ENDPOINT_NAME_TO_VERSION = new HashMap<String, String>(3);
		FHIR_ATNA_ENDPOINT_NAME_TO_VERSION.put("/dstu2v102", ATNA_TYPE_DSTUV2); //$NON-NLS-1$
		FHIR_ATNA_ENDPOINT_NAME_TO_VERSION.put("/dstu3", ATNA_TYPE_DSTUV3); //$NON-NLS-1$
		FHIR_ATNA_ENDPOINT_NAME_TO_VERSION.put("/r4/retrieve", ATNA_TYPE_R4); //$NON-NLS-1$
		FHIR_ATNA_ENDPOINT_NAME_TO_VERSION.put("/stu3", ATNA_TYPE_DSTUV3); //$NON-NLS-1$
	}
	
	
	public static String getRestfulFhirVersion(final String auditHost) {
		
		String fhirVersionToReturn = null;
		
		if ((auditHost != null) && !auditHost.trim().isEmpty()) {
			final String auditHostWithoutTrailingSlash = auditHost.replaceAll("/$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			
			Map.Entry<String, String> currentEntry;
			String key;
			
			// HashMap iteration order is unspecified, but none of the four suffixes ends with
			// another ("/dstu3" ends in "dstu3", not "/stu3"), so at most one can match and the
			// order does not change the result.
			for (final Iterator<Map.Entry<String, String>> iterator = FHIR_ATNA_ENDPOINT_NAME_TO_VERSION.entrySet().iterator(); iterator.hasNext();) {
				currentEntry = iterator.next();
				key = currentEntry.getKey();
				if (auditHostWithoutTrailingSlash.endsWith(key)) {
					fhirVersionToReturn = currentEntry.getValue();
					break;
				}
			}
		}
		
		return fhirVersionToReturn;
	}
}
