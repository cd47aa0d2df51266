/*
 * Builds the metadata table for the A2R2 DTO group once, when the class loads. A single eager
 * instance fills a DtoInfo array sized by DtoDictA2R2.DtosSize and registers itself with
 * DtoGroupInfoFac as group 17. The one entry describes AuditEventDto and lists its 17 fields, each
 * with a name such as AUDIT_EVENT_PK, Java and SQL type names, a length and a position from 0 to
 * 16. Callers get the instance through getInstance, then read entries with getDtoInfo using the
 * DtoDictA2R2 indexes.
 */
package com.melvitro.cldto.shared;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

public class DtoInfoFacA2R2 extends DtoInfoFac {

	/**
	 * Created during class initialisation, so the constructor and the group registration run once
	 * per class loader, before getInstance can return.
	 */
	private static final DtoInfoFacA2R2 instance = new DtoInfoFacA2R2();

	private DtoInfoFacA2R2() {
		// The size comes from DtoDictA2R2.DtosSize, which is 1, so index AuditEventDto (0) is the
		// only slot.
		dtoInfos = new DtoInfo[DtoDictA2R2.DtosSize];
		dtoGroupName = "A2R2";
		dtoGroup = 17;

		// The 17 here must agree with dtoGroup and with the 17 passed to DtoInfo and to every
		// DTOFieldDef below. The registry receives this object before the AuditEventDto entry is
		// filled in.
		DtoGroupInfoFac.registerDtoGroupInfoFac(this,17 );

		// Each field's position argument (0 to 16) matches a slot constant and array index in
		// AuditEventClientDto. Adding or reordering a field therefore means changing both files
		// together.
		dtoInfos[DtoDictA2R2.AuditEventDto] = new DtoInfo(
				DtoDictA2R2.AuditEventDto, (short) 17, "AuditEventDto",
				"com.melvitro.dto.a2r2",
				new DTOFieldDef[] {

				new DTOFieldDef("Pk", "AUDIT_EVENT_PK", "java.lang.String", "char", 128,
						0, "", "", true,"" ,"The primary key" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("msgID", "AUDIT_EVENT_MSGID", "java.lang.String", "varchar", 128,
						1, "", "", false,"" ,"Message ID" , "",true,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("patID", "AUDIT_EVENT_PATID", "java.lang.String", "varchar", 128,
						2, "", "", false,"" ,"Patient ID" , "",true,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("datetime", "AUDIT_EVENT_DATETIME", "java.util.Date", "Date", 0,
						3, "", "", false,"" ,"Date and Time" , "",true,6,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("eventType", "AUDIT_EVENT_EVENTTYPE", "java.lang.Integer", "INT", 0,
						4, "", "", false,"" ,"Event Type" , "",true,2,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("result", "AUDIT_EVENT_RESULT", "java.lang.Integer", "INT", 0,
						5, "", "", false,"" ,"Result: 0,1,2" , "",true,2,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("srcID", "AUDIT_EVENT_SRCID", "java.lang.String", "varchar", 128,
						6, "", "", false,"" ,"Source ID" , "",true,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("auditSrcType", "AUDIT_EVENT_AUDITSRCTYPE", "java.lang.String", "varchar", 128,
						7, "", "", false,"" ,"Audit Source Type" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("siteID", "AUDIT_EVENT_SITEID", "java.lang.String", "varchar", 128,
						8, "", "", false,"" ,"Site ID" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("srcIPAddrChain", "AUDIT_EVENT_SRCIPADDRCHAIN", "java.lang.String", "varchar", 128,
						9, "", "", false,"" ,"Source IP-Address Chain" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("destID", "AUDIT_EVENT_DESTID", "java.lang.String", "varchar", 128,
						10, "", "", false,"" ,"Destination ID" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("destIPAddr", "AUDIT_EVENT_DESTIPADDR", "java.lang.String", "varchar", 128,
						11, "", "", false,"" ,"Destination IP-Address" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("userID", "AUDIT_EVENT_USERID", "java.lang.String", "varchar", 128,
						12, "", "", false,"" ,"User ID" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("userRole", "AUDIT_EVENT_USERROLE", "java.lang.String", "varchar", 128,
						13, "", "", false,"" ,"User Role" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("trID", "AUDIT_EVENT_TRID", "java.lang.String", "varchar", 128,
						14, "", "", false,"" ,"Transaction ID" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("errorMsg", "AUDIT_EVENT_ERRORMSG", "java.lang.String", "varchar", 64,
						15, "", "", false,"" ,"Error Message" , "",false,1,"AUDIT_EVENT",-1,17,0,null)
				,
				new DTOFieldDef("xml", "AUDIT_EVENT_XML", "byte[]", "BLOB", 0,
						16, "", "", false,"" ,"Audit Event as byte[]" , "",false,0,"AUDIT_EVENT",-1,17,0,null)
				},
				17, null, (short) -1);
	}
	
	/**
	 * No range check is made. With one entry, any index other than 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public DtoInfo getDtoInfo(int dtoDictIndex) {
	    return dtoInfos[dtoDictIndex];
	}		

	/**
	 * Returns the eager instance typed as the base DtoInfoFac, so subclass-specific members need a
	 * cast.
	 */
	public static DtoInfoFac getInstance() {
		return instance;
	}
}
