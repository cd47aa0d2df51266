/*
 * Builds, once per class load, the metadata table for the CDM DTO group, which has group number
 * 19. The table holds a single order DTO with eleven field definitions, and the class registers
 * itself with DtoGroupInfoFac. Lookups then read the DtoInfo array by dictionary index.
 */
package com.melvitro.cldto.shared;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

public class DtoInfoFacCDM extends DtoInfoFac {
  /**
   * The instance is created eagerly during class initialisation, so registration with
   * DtoGroupInfoFac happens as soon as this class is first used.
   */
  private static final DtoInfoFacCDM instance = new DtoInfoFacCDM(); 
  private DtoInfoFacCDM() {
    // The array size of 1 matches DtoDictCDM.DtosSize, and its only slot is index CDMOrderDto,
    // which is 0.
    dtoInfos = new DtoInfo[1];
    dtoGroupName = "CDM";
    dtoGroup = 19;
    // Registration runs before the DtoInfo entry below is stored, so the array is only filled in
    // once the constructor has returned.
    DtoGroupInfoFac.registerDtoGroupInfoFac(this, 19);
    // The field definitions are listed in the same order as the tag constants in
    // CDMOrderClientDto, so field position 0 to 10 matches tag Id to Cddrqcnt. The count argument
    // of 11 must stay equal to the number of entries. The group number 19 must match dtoGroup and
    // the value used when registering.
    dtoInfos[DtoDictCDM.CDMOrderDto] = new DtoInfo(
        DtoDictCDM.CDMOrderDto,
        (short) 19, 
        "CDMOrderDto",
        "com.melvitro.dto.cdm",
        new DTOFieldDef[]{
            new DTOFieldDef("id",      "CDM_ORDER_ID",      "java.lang.String","char",    128, 0, "", "", true,"","Eindeutiger Identifier des Loeschauftrags (primary key) ","",false,1,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("orderid", "CDM_ORDER_ORDERID", "java.lang.String","varchar", 128, 1, "", "", false,"","Gemeinsamer identifier aller Loeschauftrae_ge, welche aus einem Auftrag des PAP - ueber die addOrder Schnittstelle - entstanden sind. ","",true,1,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("status",  "CDM_ORDER_STATUS",  "java.lang.Integer","INT",       1, 2, "", "", false,"","Status des Loeschauftrags ","",false,2,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("bpkgh",   "CDM_ORDER_BPKGH",   "java.lang.String","varchar", 128, 3, "", "", false,"","Die bPK-GH des Patienten ","",false,1,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("homecomid",   "CDM_ORDER_HOMECOMID",  "java.lang.String","varchar", 128, 4, "", "", false,"","Die HomeCommunityId zu der die lpid gehoert","",false,1,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("lpid",   "CDM_ORDER_LPID",   "java.lang.String","varchar", 128, 5, "", "", false,"","Die L-PID des Patienten ","",false,1,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("type",    "CDM_ORDER_TYPE",    "java.lang.Integer","INT",       1, 6, "", "", false,"","Auftragtyp, d.h. Was soll geloescht werden","",false,2,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("docid",   "CDM_ORDER_DOCID",   "java.lang.String","varchar", 256, 7, "", "", false,"","Eine ownDocument_setId eines Dokuments, wenn @tpye=-1 sonst leer (null)","",false,1,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("timestamp",   "CDM_ORDER_TIMESTAMP",   "java.util.Date","DATE",         3, 8, "", "", false,"","Wird vom PAP bereitgestellt ","",false,6,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("cddstatus",   "CDM_ORDER_CDDSTATUS",   "java.lang.Integer","INT",  1, 9, "", "", false,"","Der Status Code, welcher vom CDD bei der Bestaetigung eines Loe_schauftrags (confirmOrder) zurueckgeliefert wird ","",false,2,"CDM_ORDER", -1, 19,0,null),
            new DTOFieldDef("cddrqcnt",   "CDM_ORDER_CDDRQCNT",   "java.lang.Integer","INT",   1, 10, "", "", false,"","Ein ganzzahliger Wert, welcher angibt, wie oft der Auftrag bereits vom CDM zur Verfuegung gestellt wurde ","",false,2,"CDM_ORDER", -1, 19,0,null),
           }, 11, null, (short) -1
    ); 
    
  }

  /**
   * There is no bounds check, so any index other than 0 throws ArrayIndexOutOfBoundsException.
   */
  public DtoInfo getDtoInfo(int i_dtoDictIndex) {
    return dtoInfos[i_dtoDictIndex];
  }

	/**
	 * Every call returns the same object that was created when the class was initialised.
	 */
	public static DtoInfoFac getInstance(){
		return instance;
	}
  
}
