package com.lanbelor.hl7.v2.adapter.handler.encounter.base;

/**
 * Column names of the encounter table; the table name and the encounter-ID column are both
 * "encounter".
 */
public class	EncounterDbDef
	{
	public static String table		="encounter";	// DB table name
	public static String encounter	="encounter";	// encounter-ID
	public static String pid		="pid";			// Patient-ID
	public static String soo		="soo";
	public static String pri		="pri";
	public static String inpat		="inpat";		// in-patient flag
	public static String discts		="discts";		// discharged Timestamp
	public static String exects		="exects";		// execute Timestamp
	public static String msgID		="msgid";		// MessageID
	public static String touchTS	="touchts";		// touch Timestamp
	}
