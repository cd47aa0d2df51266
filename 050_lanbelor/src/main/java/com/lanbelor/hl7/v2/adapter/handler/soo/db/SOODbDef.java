/*
 * Names the soo table and its columns, which DBUtil.fetchData reads and SOO_A09Logic uses to build
 * its SQL.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo.db;

public class SOODbDef {

	public static String table		= "soo";
	public static String sooPK		= "pk";
	public static String pid		= "pid";
	public static String encounter	= "encounter";
	public static String startTS	= "startts";
	public static String stopTS		= "stopts";
	public static String msgID		= "msgid";
	public static String touchTS	= "touchts";
	public static String mode		= "smode";
	
}
