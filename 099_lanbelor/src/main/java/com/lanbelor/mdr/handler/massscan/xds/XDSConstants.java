/*
 * Holds shared, final slot tag definitions for reading and writing XDS metadata slots. Each tag
 * passes the same URN string as both of its first two constructor arguments and uses the slot tag
 * reader from XdsTagReaderFac. A new tag follows that same pattern.
 */
package com.lanbelor.mdr.handler.massscan.xds;

import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagString;

/**
 * XDS Slot Tag Constants, used in XDS Prov/Reg's operations
 */
public class XDSConstants {
	
	public static final XdsTagString T_VisitNumber = new XdsTagString(
			"urn:ts-noebis:visitNumber","urn:ts-noebis:visitNumber", XdsTagReaderFac.getTagReaderSlot()
	);
	
	public static final XdsTagString T_AlternateVisitNumber = new XdsTagString(
			"urn:ts-noebis:alternateVisitNumber","urn:ts-noebis:alternateVisitNumber", XdsTagReaderFac.getTagReaderSlot()
	);
	
	public static final XdsTagString T_Archive = new XdsTagString(
			"urn:ts-noebis:archive","urn:ts-noebis:archive", XdsTagReaderFac.getTagReaderSlot()
	);
	
	public static final XdsTagString T_ArchiveTags = new XdsTagString(
			"urn:ts-noebis:archiveTags","urn:ts-noebis:archiveTags", XdsTagReaderFac.getTagReaderSlot()
	);
	
	public static final XdsTagString T_Encounter = new XdsTagString(
			"urn:ts-noebis:encounter","urn:ts-noebis:encounter", XdsTagReaderFac.getTagReaderSlot()
	);
	
	public static final XdsTagString T_FUCO = new XdsTagString(
			"urn:ts-noebis:FUCO","urn:ts-noebis:FUCO", XdsTagReaderFac.getTagReaderSlot()
	);
}
