/*
 * Lists the archive slot values, AA and AR, that KeywordConfiguration matches case-insensitively.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

public enum ArchiveSlotValue {
	
	AA, AR;
		
}
