/*
 * Builds the field metadata of group 18 once and registers it with DtoGroupInfoFac under that
 * number. The constructor runs while the class initialises its static instance, so the
 * registration happens the first time any code touches the class, for example the static block of
 * ForwardClientDto. Each DTOFieldDef entry carries a field name, its Java type and a number equal
 * to that field's slot constant in ForwardDto. Callers then reach the entry through getDtoInfo by
 * dictionary index.
 */
package com.melvitro.cldtofw.shared;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

/**
 * Singleton holding the field metadata of the FW group; only the static instance is ever built.
 * Child and parent fields follow the values of each dto, children first; a parent field
 * def is shared by the child list that fills it (parentWith).
 */
public class DtoInfoFacFW extends DtoInfoFac {

	// Singleton instance of this class 
	private static final DtoInfoFacFW instance = new DtoInfoFacFW();

	/**
	 * Being private, it is only run for the static field, which gives exactly one instance per
	 * class loader.
	 */
	private DtoInfoFacFW() {
		// There is one DtoInfo per dto of the group. DtosSize is 1, so only index 0 (ForwardDto)
		// is filled.
		dtoInfos = new DtoInfo[ DtoDictFW.DtosSize ];
		dtoGroupName = "FW";
		// The group registers itself before its DtoInfo entry is filled, so that entry is only
		// complete once this constructor has returned.
		dtoGroup = (short) 18;
		//register the Dto Group Info Factory
		DtoGroupInfoFac.registerDtoGroupInfoFac( this, 18 );

		// parent fields, shared with the child fields that set them

		dtoInfos[ DtoDictFW.ForwardDto ] = new DtoInfo(
			(short) 0, (short) 18, "ForwardDto", "com.melvitro.cldtofw.forward",
			new DTOFieldDef[] {
				new DTOFieldDef( "pk" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "UID" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "forwardType" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "forwardChain" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "destination" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "serviceCfgName" , "", "java.lang.String", "", 0, 5, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "transactionID" , "", "java.lang.String", "", 0, 6, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "creationNode" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "creationDateTime" , "", "java.lang.Long", "", 0, 8, "", "", false, "", "", "", false, 5, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "forwardGroup" , "", "java.lang.String", "", 0, 9, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "touchedDateTime" , "", "java.util.Date", "", 0, 10, "", "", false, "", "", "", false, 6, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "retry" , "", "java.lang.Integer", "", 0, 11, "", "", false, "", "", "", false, 2, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "instCnt" , "", "java.lang.Integer", "", 0, 12, "", "", false, "", "", "", false, 2, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "orderStatus" , "", "java.lang.String", "", 0, 13, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "lastErr" , "", "java.lang.String", "", 0, 14, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "dataFile" , "", "java.lang.Object", "", 0, 15, "", "", false, "", "", "", false, 0, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "statusHistory" , "", "java.lang.String", "", 0, 16, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "calling" , "", "java.lang.String", "", 0, 17, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "called" , "", "java.lang.String", "", 0, 18, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patUid" , "", "java.lang.String", "", 0, 19, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "styUid" , "", "java.lang.String", "", 0, 20, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "serUid" , "", "java.lang.String", "", 0, 21, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "errorStatus" , "", "java.lang.String", "", 0, 22, "", "", false, "", "", "", false, 1, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "propsAsMap" , "", "java.lang.Object", "", 0, 23, "", "", false, "", "", "", false, 0, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "props" , "", "java.lang.Object", "", 0, 24, "", "", false, "", "", "", false, 0, "Forward", -1, 18, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "active" , "", "java.lang.Integer", "", 0, 25, "", "", false, "", "", "", false, 2, "Forward", -1, 18, DTOFieldDef.NO_DBField, null)
			},
			26, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
	}

	/**
	 * Index 0 gives the ForwardDto info, with 26 fields, an in-fields size of 26, no relation info
	 * and childEndIndex -1. Any other index throws ArrayIndexOutOfBoundsException.
	 */
	public DtoInfo getDtoInfo( int dtoDictIndex ) { return dtoInfos[ dtoDictIndex ]; }

	/**
	 * Always returns the same instance; the first call registers the group.
	 */
	public static DtoInfoFac getInstance() { return instance; }

}
