package com.melvitro.cldtotrs.shared;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

/**
 * Singleton holding the field metadata of the TRS group; only the static instance is ever built.
 */
public class DtoInfoFacTRS extends DtoInfoFac {

	// Singleton instance of this class 
	private static final DtoInfoFacTRS instance = new DtoInfoFacTRS();
	/**
	 * Runs once during class initialization, so the group is registered the first time this class
	 * is used.
	 */
	private DtoInfoFacTRS() {
   	// One slot per dto; the length matches DtoDictTRS.DtosSize.
   	dtoInfos = new DtoInfo[1];
	   dtoGroupName = "TRS";
	   // The group number 11 is also passed to the registry below and must match
	   // DtoCreatorFacClTRS and TRSClientDto. Registration passes this before dtoInfos[0] is
	   // filled, so the entry is still null during that call.
	   dtoGroup = (short) 11;
      //register the Dto Group Info Factory
      DtoGroupInfoFac.registerDtoGroupInfoFac( this, 11 );
         
         // The sixth argument of each field is its slot in TRSClientDto's values array and must
         // equal the matching constant there. The 13 inFields must equal the array length that
         // TRSClientDto allocates.
         dtoInfos[ 0 ] = new DtoInfo(
   	      (short) 0,       // dtoDictIndex
   	      (short) 11,       // dtoGroup index
   			(String)"TRSDto",   // dto name
   			(String)"com.lanbelor.dto.trs",      // dto package name
   			new DTOFieldDef[] {  // dto fields
   				new DTOFieldDef( "Pk" , "TRS_PK", "java.lang.String", "char", 128, 0, "", "", true, "",
            									"The primary key",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 0, index out: -1
   				new DTOFieldDef( "providerID" , "TRS_PRID", "java.lang.String", "varchar", 128, 1, "", "", false, "",
            									"The ID of the provider having the treatment relation with a patient ",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 1, index out: -1
   				new DTOFieldDef( "patientID" , "TRS_PID", "java.lang.String", "varchar", 128, 2, "", "", false, "",
            									"The ID of the patient ",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 2, index out: -1
   				new DTOFieldDef( "date" , "TRS_DAT", "java.util.Date", "Date", 0, 3, "", "", false, "",
            									"Date of the contact ",
            									"", false, 6, "TRS", -1, 11, 0, null), //index in: 3, index out: -1
   				new DTOFieldDef( "contactType" , "TRS_CTY", "java.lang.Integer", "TINYINT", 0, 4, "", "", false, "",
            									"Type of contact ",
            									"", false, 2, "TRS", -1, 11, 0, null), //index in: 4, index out: -1
   				new DTOFieldDef( "identificationMethod" , "TRS_IME", "java.lang.Integer", "TINYINT", 0, 5, "", "", false, "",
            									"Method of patient identification  ",
            									"", false, 2, "TRS", -1, 11, 0, null), //index in: 5, index out: -1
   				new DTOFieldDef( "state" , "TRS_STA", "java.lang.Integer", "TINYINT", 0, 6, "", "", false, "",
            									"The state of the treatment relation ",
            									"", false, 2, "TRS", -1, 11, 0, null), //index in: 6, index out: -1
   				new DTOFieldDef( "delegatorProvider" , "TRS_DPRID", "java.lang.String", "varchar", 128, 7, "", "", false, "",
            									"The ID of the provider that delegated the contact ",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 7, index out: -1
   				new DTOFieldDef( "delegatorPk" , "TRS_DID", "java.lang.String", "varchar", 128, 8, "", "", false, "",
            									"The ID of the contact which was the root for the new delegated contact ",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 8, index out: -1
   				new DTOFieldDef( "caseID" , "TRS_CID", "java.lang.String", "varchar", 128, 9, "", "", false, "",
            									"Case record ID of the received contact ",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 9, index out: -1
   				new DTOFieldDef( "forwardID" , "TRS_FID", "java.lang.String", "varchar", 128, 10, "", "", false, "",
            									"The ID of a contact forwarded to a superior system",
            									"", false, 1, "TRS", -1, 11, 0, null), //index in: 10, index out: -1
   				new DTOFieldDef( "forwardDate" , "TRS_FDAT", "java.util.Date", "Date", 0, 11, "", "", false, "",
            									"The date the local contact was successfully forwarded to a superior system ",
            									"", false, 6, "TRS", -1, 11, 0, null), //index in: 11, index out: -1
   				new DTOFieldDef( "forwardState" , "TRS_FSTA", "java.lang.Integer", "TINYINT", 0, 12, "", "", false, "",
            									"The state of the treatment relation forwarded to a superior system ",
            									"", false, 2, "TRS", -1, 11, 0, null) //index in: 12, index out: -1
   				}, // end fields
   			13, // inFields size
   			null, // relation info
   			(short) -1 // excludeRelationIndex
   		); //end new DtoInfo
      
	} // end private DtoInfoFacTRS

   /**
    * Only index 0 exists; other indexes throw ArrayIndexOutOfBoundsException.
    */
   public DtoInfo getDtoInfo( int dtoDictIndex ) { return dtoInfos[ dtoDictIndex ]; }
   /**
    * Always returns the same instance.
    */
   public static DtoInfoFac getInstance() { return instance; }

} // end class DtoInfoFacTRS
