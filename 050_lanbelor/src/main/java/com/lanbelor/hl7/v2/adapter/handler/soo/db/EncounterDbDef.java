package com.lanbelor.hl7.v2.adapter.handler.soo.db;

/**
 * EncounterDbDEF works as the equivalent to SOODbDef for encounter ids.
 *
 */
public class EncounterDbDef {

	/**
	 * These names are concatenated into SQL and must match the idtab schema exactly.
	 */
	public static String table		= "idtab";
	public static String idValue	= "idvalue";
	public static String touchTS	= "touchts";
	public static String mode		= "smode";
	
}
