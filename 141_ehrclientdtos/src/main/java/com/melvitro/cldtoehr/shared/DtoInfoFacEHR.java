/*
 * Holds the field metadata of the 26 dto types of group 5, named "EHR": one DtoInfo per DtoDictEHR
 * index, each listing its field defs in slot order. The private constructor of the single static
 * instance fills the whole table once and registers the factory with DtoGroupInfoFac under number
 * 5. Every DtoInfo puts plain value fields first, then child relation fields, then at most one
 * parent field. A short array of target dict indexes and a childEndIndex split the relation part
 * into children and parents. Callers read an entry through getDtoInfo with a DtoDictEHR constant.
 */
package com.melvitro.cldtoehr.shared;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

/**
 * Singleton holding the field metadata of the EHR group; only the static instance is ever built.
 * Child and parent fields follow the values of each dto, children first; a parent field
 * def is shared by the child list that fills it (parentWith).
 */
public class DtoInfoFacEHR extends DtoInfoFac {

	// Singleton instance of this class 
	private static final DtoInfoFacEHR instance = new DtoInfoFacEHR();

	/**
	 * The constructor runs once, when the static instance field is set during class
	 * initialization, so the table is complete before getInstance can return the instance. Every
	 * index written here has to agree with DtoDictEHR: the array slot, the first DtoInfo argument
	 * and the target index in each relation field def all use the same dict index, for example 4
	 * for DocumentDto in its own entry and in every field that points to a document.
	 */
	private DtoInfoFacEHR() {
		// Sized from DtoDictEHR.DtosSize, 26, so valid slots are 0 to 25, and each one is filled
		// below exactly once. Adding a dto needs a new dictionary index, a larger DtosSize and a
		// new entry here; a slot that is sized but never assigned stays null, and getDtoInfo then
		// returns null for it.
		dtoInfos = new DtoInfo[ DtoDictEHR.DtosSize ];
		// The group name is kept in the inherited field beside the group number. Each field def
		// below carries its owner's dto name without the Dto suffix, such as "EhrPatient" for
		// EhrPatientDto, in the argument after the type code.
		dtoGroupName = "EHR";
		// Group number 5 is written in four places that must match: this field, the registration
		// call, the second argument of each DtoInfo, and the argument that follows the target dict
		// index in every field def. Changing the group therefore means editing all of them
		// together, or the entries and the registration would name different groups.
		dtoGroup = (short) 5;
		//register the Dto Group Info Factory
		DtoGroupInfoFac.registerDtoGroupInfoFac( this, 5 );

		// parent fields, shared with the child fields that set them
		DTOFieldDef parentEhrPIDPatient = new DTOFieldDef( "patient" , "", "com.melvitro.cldtoehr.pat.EhrPatientClientDto", "", 0, 4, "", "", false, "", "parent EhrPatientClientDto", "", false, 7, "EhrPID", 0, 5, DTOFieldDef.PARENT, null);
		// One DTOFieldDef object serves both ends of a parent link. It is the trailing argument of
		// the parent's child list field and also an element of the child's own field array. Here
		// the owner is "Document" and the target is dict index 4, so the childDocuments list and
		// the parentDocument slot share one def. Its position 59 is the slot after entries 0 to 58
		// of the Document array. Java forbids using a local before its declaration, so these
		// shared defs are built before any DtoInfo that refers to them.
		DTOFieldDef parentDocumentParentDocument = new DTOFieldDef( "parentDocument" , "", "com.melvitro.cldtoehr.xds.DocumentClientDto", "", 0, 59, "", "", false, "", "parent DocumentClientDto", "", false, 7, "Document", 4, 5, DTOFieldDef.PARENT, null);
		// The study link follows the same scheme: the owner is "XdsISeries", the target is 19
		// (XdsIStudyDto) and the position is 6, the slot after the five plain series fields and
		// the instances child. The series list of XdsIStudyDto and the field array of
		// XdsISeriesDto both refer to this one local. Like the other parent defs, it uses type
		// code 7, the code this file gives to a single dto reference.
		DTOFieldDef parentXdsISeriesStudy = new DTOFieldDef( "study" , "", "com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto", "", 0, 6, "", "", false, "", "parent XdsIStudyClientDto", "", false, 7, "XdsISeries", 19, 5, DTOFieldDef.PARENT, null);

		// EhrPatientDto has 66 plain fields at slots 0 to 65, which matches inFields 66, and then
		// four child fields at slots 66 to 69. Their target dict indexes, 1, 3, 13 and 15, are
		// copied in the same order into the short array. childEndIndex 4 marks all four entries as
		// children, because this dto has no parent field. Only the pid list passes a parent def,
		// parentEhrPIDPatient, so it alone shares a def with EhrPIDDto's parent slot; the other
		// three children pass null.
		dtoInfos[ DtoDictEHR.EhrPatientDto ] = new DtoInfo(
			(short) 0, (short) 5, "EhrPatientDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "logicalId" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "familyName" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "givenName" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "middleName" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "namePrefix" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "nameSuffix" , "", "java.lang.String", "", 0, 5, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "degree" , "", "java.lang.String", "", 0, 6, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "nameTypeCode" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondFamilyName" , "", "java.lang.String", "", 0, 8, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondGivenName" , "", "java.lang.String", "", 0, 9, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondMiddleName" , "", "java.lang.String", "", 0, 10, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondNamePrefix" , "", "java.lang.String", "", 0, 11, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondNameSuffix" , "", "java.lang.String", "", 0, 12, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondDegree" , "", "java.lang.String", "", 0, 13, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondNameTypeCode" , "", "java.lang.String", "", 0, 14, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "motherFamilyName" , "", "java.lang.String", "", 0, 15, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "motherGivenName" , "", "java.lang.String", "", 0, 16, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "motherMiddleName" , "", "java.lang.String", "", 0, 17, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "motherNamePrefix" , "", "java.lang.String", "", 0, 18, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "motherNameSuffix" , "", "java.lang.String", "", 0, 19, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "birthdate" , "", "java.lang.String", "", 0, 20, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "sex" , "", "java.lang.String", "", 0, 21, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "deathdate" , "", "java.lang.String", "", 0, 22, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "deathIndicator" , "", "java.lang.Boolean", "", 0, 23, "", "", false, "", "", "", false, 3, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "streetAddress" , "", "java.lang.String", "", 0, 24, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "city" , "", "java.lang.String", "", 0, 25, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "state" , "", "java.lang.String", "", 0, 26, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "zip" , "", "java.lang.String", "", 0, 27, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "country" , "", "java.lang.String", "", 0, 28, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondStreetAddress" , "", "java.lang.String", "", 0, 29, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondCity" , "", "java.lang.String", "", 0, 30, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondState" , "", "java.lang.String", "", 0, 31, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondZip" , "", "java.lang.String", "", 0, 32, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "secondCountry" , "", "java.lang.String", "", 0, 33, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homePhone" , "", "java.lang.String", "", 0, 34, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "businessPhone" , "", "java.lang.String", "", 0, 35, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "emailHome" , "", "java.lang.String", "", 0, 36, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "emailBusiness" , "", "java.lang.String", "", 0, 37, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "birthPlace" , "", "java.lang.String", "", 0, 38, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "citizenship" , "", "java.lang.String", "", 0, 39, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "nationality" , "", "java.lang.String", "", 0, 40, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "maritalStatus" , "", "java.lang.String", "", 0, 41, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "religion" , "", "java.lang.String", "", 0, 42, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "ethnicGroup" , "", "java.lang.String", "", 0, 43, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "race" , "", "java.lang.String", "", 0, 44, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "language" , "", "java.lang.String", "", 0, 45, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "multipleBirth" , "", "java.lang.Boolean", "", 0, 46, "", "", false, "", "", "", false, 3, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "birthOrder" , "", "java.lang.Integer", "", 0, 47, "", "", false, "", "", "", false, 2, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "protectionIndicator" , "", "java.lang.String", "", 0, 48, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "ssnNumber" , "", "java.lang.String", "", 0, 49, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "base64Photo" , "", "java.lang.String", "", 0, 50, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "lastUpdtateTime" , "", "java.util.Date", "", 0, 51, "", "", false, "", "", "", false, 6, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "allowRemoteSubmit" , "", "java.lang.Boolean", "", 0, 52, "", "", false, "", "", "", false, 3, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "subsetPatIdBehavior" , "", "java.lang.Integer", "", 0, 53, "", "", false, "", "", "", false, 2, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "pdqConsumer" , "", "java.lang.String", "", 0, 54, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "pixClient" , "", "java.lang.String", "", 0, 55, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "duplicateStatus" , "", "java.lang.String", "", 0, 56, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "duplicateComment" , "", "java.lang.String", "", 0, 57, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientFlags" , "", "java.lang.Object", "", 0, 58, "", "", false, "", "", "", false, 0, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "fatherFamilyName" , "", "java.lang.String", "", 0, 59, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "fatherNamePrefix" , "", "java.lang.String", "", 0, 60, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "fatherNameSuffix" , "", "java.lang.String", "", 0, 61, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "fatherGivenName" , "", "java.lang.String", "", 0, 62, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "fatherMiddleName" , "", "java.lang.String", "", 0, 63, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "matchScore" , "", "java.lang.Integer", "", 0, 64, "", "", false, "", "", "", false, 2, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homeCommunityId" , "", "java.lang.String", "", 0, 65, "", "", false, "", "", "", false, 1, "EhrPatient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "pid" , "", "java.util.ArrayList", "", 0, 66, "", "", false, "", "child EhrPIDClientDto", "", false, 8, "EhrPatient", 1, 5, DTOFieldDef.CHILD, parentEhrPIDPatient),
				new DTOFieldDef( "patientContent" , "", "com.melvitro.cldtoehr.xds.PatientContentClientDto", "", 0, 67, "", "", false, "", "child PatientContentClientDto", "", false, 7, "EhrPatient", 3, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "entityName" , "", "java.util.ArrayList", "", 0, 68, "", "", false, "", "child EntityNameClientDto", "", false, 8, "EhrPatient", 13, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "postalAddress" , "", "java.util.ArrayList", "", 0, 69, "", "", false, "", "child PostalAddressClientDto", "", false, 8, "EhrPatient", 15, 5, DTOFieldDef.CHILD, null)
			},
			66, // inFields size
			new short[] { 1, 3, 13, 15 }, // dict index of each child/parent slot
			(short) 4 // childEndIndex
		);
		// EhrPIDDto has three plain fields (inFields 3), then one child at slot 3, domain. The
		// domain's target, 2, is the first entry of the short array. The shared parent def sits at
		// slot 4, and its target, 0, is the second entry. childEndIndex 1 therefore marks entry 0
		// as the only child and every entry from 1 on as a parent. The parent def is the same
		// object passed into EhrPatientDto's pid field, so editing it changes the metadata of both
		// dtos.
		dtoInfos[ DtoDictEHR.EhrPIDDto ] = new DtoInfo(
			(short) 1, (short) 5, "EhrPIDDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "patientID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "EhrPID", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientIDType" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "EhrPID", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "ehrPIDType" , "", "java.lang.Integer", "", 0, 2, "", "", false, "", "", "", false, 2, "EhrPID", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "domain" , "", "com.melvitro.cldtoehr.pat.EhrDomainClientDto", "", 0, 3, "", "", false, "", "child EhrDomainClientDto", "", false, 7, "EhrPID", 2, 5, DTOFieldDef.CHILD, null),
				parentEhrPIDPatient
			},
			3, // inFields size
			new short[] { 2, 0 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// EhrDomainDto has only plain fields, so it passes null for the relation array and -1 for
		// childEndIndex. Every relation-free entry in this file uses that same pair, and each has
		// an inFields size equal to the length of its field array, here 3.
		dtoInfos[ DtoDictEHR.EhrDomainDto ] = new DtoInfo(
			(short) 2, (short) 5, "EhrDomainDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "authNamespaceID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "EhrDomain", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "authUniversalID" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "EhrDomain", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "authUniversalIDType" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "EhrDomain", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			3, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// PatientContentDto has no plain fields, hence inFields 0, and its three children start at
		// slot 0. They are one EhrPIDClientDto (target 1, code 7) and lists of documents (target
		// 4) and folders (target 5), in the same order as the short array. Its pid child passes
		// null rather than parentEhrPIDPatient, so this relation shares no parent def with
		// EhrPIDDto; only the pid list of EhrPatientDto does.
		dtoInfos[ DtoDictEHR.PatientContentDto ] = new DtoInfo(
			(short) 3, (short) 5, "PatientContentDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "pid" , "", "com.melvitro.cldtoehr.pat.EhrPIDClientDto", "", 0, 0, "", "", false, "", "child EhrPIDClientDto", "", false, 7, "PatientContent", 1, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "documents" , "", "java.util.ArrayList", "", 0, 1, "", "", false, "", "child DocumentClientDto", "", false, 8, "PatientContent", 4, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "folders" , "", "java.util.ArrayList", "", 0, 2, "", "", false, "", "child FolderClientDto", "", false, 8, "PatientContent", 5, 5, DTOFieldDef.CHILD, null)
			},
			0, // inFields size
			new short[] { 1, 4, 5 }, // dict index of each child/parent slot
			(short) 3 // childEndIndex
		);
		// DocumentDto has 46 plain fields at slots 0 to 45, thirteen children at slots 46 to 58,
		// and the shared parent def at slot 59. That gives a 14-entry short array and
		// childEndIndex 13. The array copies each child's target in slot order, so classCode
		// through eventCode produce the seven 9 entries, and the final 4 is the parent. Two
		// children, childDocuments and previousVersionDocument, point back to this dto's own index
		// 4, but only childDocuments passes the parent def.
		dtoInfos[ DtoDictEHR.DocumentDto ] = new DtoInfo(
			(short) 4, (short) 5, "DocumentDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "UUID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "uniqueId" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "name" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "description" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "mimeType" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "version" , "", "java.lang.String", "", 0, 5, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "serviceStartTime" , "", "java.lang.String", "", 0, 6, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "serviceStopTime" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "languageCode" , "", "java.lang.String", "", 0, 8, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "legalAuthenticator" , "", "java.lang.String", "", 0, 9, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "docStatus" , "", "java.lang.String", "", 0, 10, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homeCommunityId" , "", "java.lang.String", "", 0, 11, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "repositoryUniqueId" , "", "java.lang.String", "", 0, 12, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientId" , "", "java.lang.String", "", 0, 13, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "hash" , "", "java.lang.String", "", 0, 14, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "size" , "", "java.lang.Long", "", 0, 15, "", "", false, "", "", "", false, 5, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "uri" , "", "java.lang.String", "", 0, 16, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "loaderUri" , "", "java.lang.String", "", 0, 17, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "logicalId" , "", "java.lang.String", "", 0, 18, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "creationTime" , "", "java.lang.String", "", 0, 19, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "objectType" , "", "java.lang.String", "", 0, 20, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "parentDocumentId" , "", "java.lang.String", "", 0, 21, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "parentDocumentRelationShip" , "", "java.lang.String", "", 0, 22, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "sourceRecordTargetId" , "", "java.lang.String", "", 0, 23, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "sourceRecordTargetInfo" , "", "java.util.ArrayList", "", 0, 24, "", "", false, "", "", "", false, 9, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "referenceIdList" , "", "java.util.ArrayList", "", 0, 25, "", "", false, "", "", "", false, 9, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "docHandlingType" , "", "java.lang.Integer", "", 0, 26, "", "", false, "", "", "", false, 2, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "usedXdsCons" , "", "java.lang.String", "", 0, 27, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "pacsGroup" , "", "java.lang.String", "", 0, 28, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "facilityID" , "", "java.lang.String", "", 0, 29, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "facilityMappingName" , "", "java.lang.String", "", 0, 30, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "context" , "", "java.lang.String", "", 0, 31, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "ehrDocStatus" , "", "java.lang.Integer", "", 0, 32, "", "", false, "", "", "", false, 2, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "ehrDocType" , "", "java.lang.Integer", "", 0, 33, "", "", false, "", "", "", false, 2, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "selfXca" , "", "java.lang.Boolean", "", 0, 34, "", "", false, "", "", "", false, 3, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "createdAtMyCommunity" , "", "java.lang.Boolean", "", 0, 35, "", "", false, "", "", "", false, 3, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "createdAtMyFacility" , "", "java.lang.Boolean", "", 0, 36, "", "", false, "", "", "", false, 3, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "createdAtMyGDA" , "", "java.lang.Boolean", "", 0, 37, "", "", false, "", "", "", false, 3, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "favorite" , "", "java.lang.Boolean", "", 0, 38, "", "", false, "", "", "", false, 3, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "bytes" , "", "java.lang.Object", "", 0, 39, "", "", false, "", "", "", false, 0, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "documentFlags" , "", "java.lang.Object", "", 0, 40, "", "", false, "", "", "", false, 0, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "facilityName" , "", "java.lang.String", "", 0, 41, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "facilityLocalName" , "", "java.lang.String", "", 0, 42, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "facilityShortcut" , "", "java.lang.String", "", 0, 43, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homeCommunityIdDisplay" , "", "java.lang.String", "", 0, 44, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "availability" , "", "java.lang.String", "", 0, 45, "", "", false, "", "", "", false, 1, "Document", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "author" , "", "java.util.ArrayList", "", 0, 46, "", "", false, "", "child AuthorMetadataClientDto", "", false, 8, "Document", 7, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "classCode" , "", "com.melvitro.cldtoehr.xds.IHEClassificationClientDto", "", 0, 47, "", "", false, "", "child IHEClassificationClientDto", "", false, 7, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "typeCode" , "", "com.melvitro.cldtoehr.xds.IHEClassificationClientDto", "", 0, 48, "", "", false, "", "child IHEClassificationClientDto", "", false, 7, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "formatCode" , "", "com.melvitro.cldtoehr.xds.IHEClassificationClientDto", "", 0, 49, "", "", false, "", "child IHEClassificationClientDto", "", false, 7, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "healthcareFacilityCode" , "", "com.melvitro.cldtoehr.xds.IHEClassificationClientDto", "", 0, 50, "", "", false, "", "child IHEClassificationClientDto", "", false, 7, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "practiceSettingCode" , "", "com.melvitro.cldtoehr.xds.IHEClassificationClientDto", "", 0, 51, "", "", false, "", "child IHEClassificationClientDto", "", false, 7, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "confidentialityCode" , "", "java.util.ArrayList", "", 0, 52, "", "", false, "", "child IHEClassificationClientDto", "", false, 8, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "eventCode" , "", "java.util.ArrayList", "", 0, 53, "", "", false, "", "child IHEClassificationClientDto", "", false, 8, "Document", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "customSlotMap" , "", "java.util.ArrayList", "", 0, 54, "", "", false, "", "child CustomSlotClientDto", "", false, 8, "Document", 11, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "associations" , "", "java.util.ArrayList", "", 0, 55, "", "", false, "", "child AssociationClientDto", "", false, 8, "Document", 10, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "childDocuments" , "", "java.util.ArrayList", "", 0, 56, "", "", false, "", "child DocumentClientDto", "", false, 8, "Document", 4, 5, DTOFieldDef.CHILD, parentDocumentParentDocument),
				new DTOFieldDef( "previousVersionDocument" , "", "com.melvitro.cldtoehr.xds.DocumentClientDto", "", 0, 57, "", "", false, "", "child DocumentClientDto", "", false, 7, "Document", 4, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "submissionSet" , "", "com.melvitro.cldtoehr.xds.SubmissionSetClientDto", "", 0, 58, "", "", false, "", "child SubmissionSetClientDto", "", false, 7, "Document", 6, 5, DTOFieldDef.CHILD, null),
				parentDocumentParentDocument
			},
			46, // inFields size
			new short[] { 7, 9, 9, 9, 9, 9, 9, 9, 11, 10, 4, 4, 6, 4 }, // dict index of each child/parent slot
			(short) 13 // childEndIndex
		);
		// FolderDto has plain slots 0 to 11 (inFields 12) and five children at slots 12 to 16,
		// whose targets 9, 4, 10, 5 and 6 fill the short array. childEndIndex 5 equals the array
		// length, so there is no parent slot, and previousVersionFolder targets this dto's own
		// index 5. Across this file, the number after the first false follows the field type: 0
		// Object, 1 String, 2 Integer, 3 Boolean, 5 Long, 6 Date, 7 one dto, 8 a list of dtos, 9 a
		// plain list and 11 String[].
		dtoInfos[ DtoDictEHR.FolderDto ] = new DtoInfo(
			(short) 5, (short) 5, "FolderDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "UUID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "uniqueId" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "name" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "description" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "folderStatus" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homeCommunityId" , "", "java.lang.String", "", 0, 5, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "createFolder" , "", "java.lang.Boolean", "", 0, 6, "", "", false, "", "", "", false, 3, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "logicalId" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientId" , "", "java.lang.String", "", 0, 8, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "version" , "", "java.lang.String", "", 0, 9, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "lastUpdateTime" , "", "java.lang.String", "", 0, 10, "", "", false, "", "", "", false, 1, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "folderFlags" , "", "java.lang.Integer", "", 0, 11, "", "", false, "", "", "", false, 2, "Folder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "codeList" , "", "java.util.ArrayList", "", 0, 12, "", "", false, "", "child IHEClassificationClientDto", "", false, 8, "Folder", 9, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "documents" , "", "java.util.ArrayList", "", 0, 13, "", "", false, "", "child DocumentClientDto", "", false, 8, "Folder", 4, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "associations" , "", "java.util.ArrayList", "", 0, 14, "", "", false, "", "child AssociationClientDto", "", false, 8, "Folder", 10, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "previousVersionFolder" , "", "com.melvitro.cldtoehr.xds.FolderClientDto", "", 0, 15, "", "", false, "", "child FolderClientDto", "", false, 7, "Folder", 5, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "submissionSet" , "", "com.melvitro.cldtoehr.xds.SubmissionSetClientDto", "", 0, 16, "", "", false, "", "child SubmissionSetClientDto", "", false, 7, "Folder", 6, 5, DTOFieldDef.CHILD, null)
			},
			12, // inFields size
			new short[] { 9, 4, 10, 5, 6 }, // dict index of each child/parent slot
			(short) 5 // childEndIndex
		);
		// SubmissionSetDto has ten plain fields and three children: the author list (target 7),
		// the intendedRecipient list (target 8) and one classification (target 9). It has no
		// parent slot, so childEndIndex 3 equals the array length. Dict index 6 is also the target
		// of the submissionSet fields in DocumentDto, FolderDto, AssociationDto and
		// SourceSubmissionDto, so this one entry describes the set in all four relations. None of
		// those four fields passes a parent def.
		dtoInfos[ DtoDictEHR.SubmissionSetDto ] = new DtoInfo(
			(short) 6, (short) 5, "SubmissionSetDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "UUID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "uniqueId" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "name" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "description" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homeCommunityId" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "logicalId" , "", "java.lang.String", "", 0, 5, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientId" , "", "java.lang.String", "", 0, 6, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "sourceId" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "submissionTime" , "", "java.lang.String", "", 0, 8, "", "", false, "", "", "", false, 1, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "singleSubmission" , "", "java.lang.Boolean", "", 0, 9, "", "", false, "", "", "", false, 3, "SubmissionSet", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "author" , "", "java.util.ArrayList", "", 0, 10, "", "", false, "", "child AuthorMetadataClientDto", "", false, 8, "SubmissionSet", 7, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "intendedRecipient" , "", "java.util.ArrayList", "", 0, 11, "", "", false, "", "child IntendedRecipientClientDto", "", false, 8, "SubmissionSet", 8, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "contentTypeCode" , "", "com.melvitro.cldtoehr.xds.IHEClassificationClientDto", "", 0, 12, "", "", false, "", "child IHEClassificationClientDto", "", false, 7, "SubmissionSet", 9, 5, DTOFieldDef.CHILD, null)
			},
			10, // inFields size
			new short[] { 7, 8, 9 }, // dict index of each child/parent slot
			(short) 3 // childEndIndex
		);
		// In AuthorMetadataDto, person is a String and the four other slots are ArrayList with
		// code 9 and target -1. They are therefore plain list values rather than child relations,
		// and they count toward inFields 5. With no dto targets, the relation info is null and
		// childEndIndex is -1.
		dtoInfos[ DtoDictEHR.AuthorMetadataDto ] = new DtoInfo(
			(short) 7, (short) 5, "AuthorMetadataDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "person" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "AuthorMetadata", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "institution" , "", "java.util.ArrayList", "", 0, 1, "", "", false, "", "", "", false, 9, "AuthorMetadata", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "role" , "", "java.util.ArrayList", "", 0, 2, "", "", false, "", "", "", false, 9, "AuthorMetadata", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "specialty" , "", "java.util.ArrayList", "", 0, 3, "", "", false, "", "", "", false, 9, "AuthorMetadata", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "telecommunication" , "", "java.util.ArrayList", "", 0, 4, "", "", false, "", "", "", false, 9, "AuthorMetadata", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			5, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// IntendedRecipientDto has three String fields at slots 0 to 2 and no relations. In this
		// table, it is reached only as the intendedRecipient list child of SubmissionSetDto, with
		// target 8.
		dtoInfos[ DtoDictEHR.IntendedRecipientDto ] = new DtoInfo(
			(short) 8, (short) 5, "IntendedRecipientDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "organisation" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "IntendedRecipient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "person" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "IntendedRecipient", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "iNet" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "IntendedRecipient", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			3, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// In IHEClassificationDto, schema is declared as String[] with code 11, the only array
		// type in this file. This entry is target 9 for seven Document children, the Folder
		// codeList and the SubmissionSet contentTypeCode. A change to its layout therefore reaches
		// all nine of those relations.
		dtoInfos[ DtoDictEHR.IHEClassificationDto ] = new DtoInfo(
			(short) 9, (short) 5, "IHEClassificationDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "value" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "IHEClassification", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "nodeRepresentation" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "IHEClassification", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "schema" , "", "java.lang.String[]", "", 0, 2, "", "", false, "", "", "", false, 11, "IHEClassification", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			3, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// AssociationDto has five String fields, then submissionSet (target 6) and association
		// (target 10, its own index), which give the short array {6, 10} and childEndIndex 2. The
		// self-reference passes null as its parent def, so a nested association has no parent slot
		// in this entry.
		dtoInfos[ DtoDictEHR.AssociationDto ] = new DtoInfo(
			(short) 10, (short) 5, "AssociationDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "id" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "Association", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "associationType" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "Association", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "source" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "Association", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "target" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "Association", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "status" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "Association", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "submissionSet" , "", "com.melvitro.cldtoehr.xds.SubmissionSetClientDto", "", 0, 5, "", "", false, "", "child SubmissionSetClientDto", "", false, 7, "Association", 6, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "association" , "", "com.melvitro.cldtoehr.xds.AssociationClientDto", "", 0, 6, "", "", false, "", "child AssociationClientDto", "", false, 7, "Association", 10, 5, DTOFieldDef.CHILD, null)
			},
			5, // inFields size
			new short[] { 6, 10 }, // dict index of each child/parent slot
			(short) 2 // childEndIndex
		);
		// CustomSlotDto has a name String and a value list with code 9 and target -1, so both are
		// plain fields and inFields is 2. It is reached as the customSlotMap list of DocumentDto,
		// target 11.
		dtoInfos[ DtoDictEHR.CustomSlotDto ] = new DtoInfo(
			(short) 11, (short) 5, "CustomSlotDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "name" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "CustomSlot", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "value" , "", "java.util.ArrayList", "", 0, 1, "", "", false, "", "", "", false, 9, "CustomSlot", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			2, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// SourceSubmissionDto holds only relations, so inFields is 0. It has one submission set
		// (target 6), one folder (target 5) and a documents list (target 4), in the same order in
		// the short array, and childEndIndex 3 means no parent. The single folder uses code 7,
		// while the documents list uses code 8.
		dtoInfos[ DtoDictEHR.SourceSubmissionDto ] = new DtoInfo(
			(short) 12, (short) 5, "SourceSubmissionDto", "com.melvitro.cldtoehr.xds",
			new DTOFieldDef[] {
				new DTOFieldDef( "submissionSet" , "", "com.melvitro.cldtoehr.xds.SubmissionSetClientDto", "", 0, 0, "", "", false, "", "child SubmissionSetClientDto", "", false, 7, "SourceSubmission", 6, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "folder" , "", "com.melvitro.cldtoehr.xds.FolderClientDto", "", 0, 1, "", "", false, "", "child FolderClientDto", "", false, 7, "SourceSubmission", 5, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "documents" , "", "java.util.ArrayList", "", 0, 2, "", "", false, "", "child DocumentClientDto", "", false, 8, "SourceSubmission", 4, 5, DTOFieldDef.CHILD, null)
			},
			0, // inFields size
			new short[] { 6, 5, 4 }, // dict index of each child/parent slot
			(short) 3 // childEndIndex
		);
		// EntityNameDto stores its validity bounds as Strings and use as a plain Object with code
		// 0. These are followed by one child list of name parts, target 14, at slot 3, hence {14}
		// and childEndIndex 1. Its layout matches PostalAddressDto slot for slot, where the target
		// is 16, and both are list children of EhrPatientDto.
		dtoInfos[ DtoDictEHR.EntityNameDto ] = new DtoInfo(
			(short) 13, (short) 5, "EntityNameDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "validTimeLow" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "EntityName", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "validTimeHigh" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "EntityName", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "use" , "", "java.lang.Object", "", 0, 2, "", "", false, "", "", "", false, 0, "EntityName", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "entityNamePart" , "", "java.util.ArrayList", "", 0, 3, "", "", false, "", "child EntityNamePartClientDto", "", false, 8, "EntityName", 14, 5, DTOFieldDef.CHILD, null)
			},
			3, // inFields size
			new short[] { 14 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// EntityNamePartDto has a data String, plus partType and qualifier typed as Object with
		// code 0, so this table gives no finer type for either. It has no relations, so it uses
		// null and -1.
		dtoInfos[ DtoDictEHR.EntityNamePartDto ] = new DtoInfo(
			(short) 14, (short) 5, "EntityNamePartDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "data" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "EntityNamePart", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "partType" , "", "java.lang.Object", "", 0, 1, "", "", false, "", "", "", false, 0, "EntityNamePart", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "qualifier" , "", "java.lang.Object", "", 0, 2, "", "", false, "", "", "", false, 0, "EntityNamePart", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			3, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// PostalAddressDto has the same layout as EntityNameDto: three plain slots, then the
		// addressPart list at slot 3 with target 16. That gives the short array {16} and
		// childEndIndex 1.
		dtoInfos[ DtoDictEHR.PostalAddressDto ] = new DtoInfo(
			(short) 15, (short) 5, "PostalAddressDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "validTimeLow" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "PostalAddress", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "validTimeHigh" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "PostalAddress", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "use" , "", "java.lang.Object", "", 0, 2, "", "", false, "", "", "", false, 0, "PostalAddress", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "addressPart" , "", "java.util.ArrayList", "", 0, 3, "", "", false, "", "child AddressPartClientDto", "", false, 8, "PostalAddress", 16, 5, DTOFieldDef.CHILD, null)
			},
			3, // inFields size
			new short[] { 16 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// AddressPartDto has two plain slots, data and partType, which match the first two slots
		// of EntityNamePartDto minus qualifier. It has null relation info and childEndIndex -1.
		dtoInfos[ DtoDictEHR.AddressPartDto ] = new DtoInfo(
			(short) 16, (short) 5, "AddressPartDto", "com.melvitro.cldtoehr.pat",
			new DTOFieldDef[] {
				new DTOFieldDef( "data" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "AddressPart", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "partType" , "", "java.lang.Object", "", 0, 1, "", "", false, "", "", "", false, 0, "AddressPart", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			2, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// XdsIDto has no plain fields (inFields 0). It holds one KOS info dto at slot 0 (target
		// 18, code 7) and a list of studies at slot 1 (target 19, code 8), giving {18, 19} and
		// childEndIndex 2. Along the chain from XdsIDto through study, series and instance to
		// frame, only the series list of XdsIStudyDto passes a parent def.
		dtoInfos[ DtoDictEHR.XdsIDto ] = new DtoInfo(
			(short) 17, (short) 5, "XdsIDto", "com.melvitro.cldtoehr.xdsi",
			new DTOFieldDef[] {
				new DTOFieldDef( "kosInfo" , "", "com.melvitro.cldtoehr.xdsi.XdsIKosInfoClientDto", "", 0, 0, "", "", false, "", "child XdsIKosInfoClientDto", "", false, 7, "XdsI", 18, 5, DTOFieldDef.CHILD, null),
				new DTOFieldDef( "studies" , "", "java.util.ArrayList", "", 0, 1, "", "", false, "", "child XdsIStudyClientDto", "", false, 8, "XdsI", 19, 5, DTOFieldDef.CHILD, null)
			},
			0, // inFields size
			new short[] { 18, 19 }, // dict index of each child/parent slot
			(short) 2 // childEndIndex
		);
		// XdsIKosInfoDto has 18 plain fields and inFields 18. Three of them are Date slots with
		// code 6, at positions 3, 8 and 15, and seriesNumber is the only Integer. It has no
		// relations, so it uses null and -1.
		dtoInfos[ DtoDictEHR.XdsIKosInfoDto ] = new DtoInfo(
			(short) 18, (short) 5, "XdsIKosInfoDto", "com.melvitro.cldtoehr.xdsi",
			new DTOFieldDef[] {
				new DTOFieldDef( "patientID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "studyInstanceUID" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "studyDescription" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "studyDateTime" , "", "java.util.Date", "", 0, 3, "", "", false, "", "", "", false, 6, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "accessionNumber" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "modality" , "", "java.lang.String", "", 0, 5, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "institutionName" , "", "java.lang.String", "", 0, 6, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientName" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientBirthDateTime" , "", "java.util.Date", "", 0, 8, "", "", false, "", "", "", false, 6, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientSex" , "", "java.lang.String", "", 0, 9, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "sOPClassUID" , "", "java.lang.String", "", 0, 10, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "sOPInstanceUID" , "", "java.lang.String", "", 0, 11, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "studyID" , "", "java.lang.String", "", 0, 12, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "seriesInstanceUID" , "", "java.lang.String", "", 0, 13, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "seriesNumber" , "", "java.lang.Integer", "", 0, 14, "", "", false, "", "", "", false, 2, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "contentDateTime" , "", "java.util.Date", "", 0, 15, "", "", false, "", "", "", false, 6, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "manufacturer" , "", "java.lang.String", "", 0, 16, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "referringPhysicanName" , "", "java.lang.String", "", 0, 17, "", "", false, "", "", "", false, 1, "XdsIKosInfo", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			18, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// XdsIStudyDto has two String fields, then the series list at slot 2 (target 20). It is
		// the single child and passes parentXdsISeriesStudy, which ties it to the study field at
		// slot 6 of XdsISeriesDto.
		dtoInfos[ DtoDictEHR.XdsIStudyDto ] = new DtoInfo(
			(short) 19, (short) 5, "XdsIStudyDto", "com.melvitro.cldtoehr.xdsi",
			new DTOFieldDef[] {
				new DTOFieldDef( "studyInstanceUID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "XdsIStudy", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "studyDescription" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "XdsIStudy", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "series" , "", "java.util.ArrayList", "", 0, 2, "", "", false, "", "child XdsISeriesClientDto", "", false, 8, "XdsIStudy", 20, 5, DTOFieldDef.CHILD, parentXdsISeriesStudy)
			},
			2, // inFields size
			new short[] { 20 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// XdsISeriesDto has five plain fields, the instances child at slot 5 (target 21) and the
		// shared study parent at slot 6 (target 19). The short array is therefore {21, 19}, and
		// childEndIndex 1 separates the child from the parent, as in EhrPIDDto.
		dtoInfos[ DtoDictEHR.XdsISeriesDto ] = new DtoInfo(
			(short) 20, (short) 5, "XdsISeriesDto", "com.melvitro.cldtoehr.xdsi",
			new DTOFieldDef[] {
				new DTOFieldDef( "seriesInstanceUID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "XdsISeries", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "seriesDescription" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "XdsISeries", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "seriesNumber" , "", "java.lang.Integer", "", 0, 2, "", "", false, "", "", "", false, 2, "XdsISeries", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "modality" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "XdsISeries", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "retrieveAET" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "XdsISeries", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "instances" , "", "java.util.ArrayList", "", 0, 5, "", "", false, "", "child XdsIInstanceClientDto", "", false, 8, "XdsISeries", 21, 5, DTOFieldDef.CHILD, null),
				parentXdsISeriesStudy
			},
			5, // inFields size
			new short[] { 21, 19 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// XdsIInstanceDto has four plain slots, 0 to 3, and slot 2 still counts toward inFields 4.
		// The frames list at slot 4 targets 22. Positions are fixed by their slot numbers, so
		// dropping slot 2 would shift instNr and frames and require renumbering both and changing
		// inFields.
		dtoInfos[ DtoDictEHR.XdsIInstanceDto ] = new DtoInfo(
			(short) 21, (short) 5, "XdsIInstanceDto", "com.melvitro.cldtoehr.xdsi",
			new DTOFieldDef[] {
				new DTOFieldDef( "SOPInstanceUID" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "XdsIInstance", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "SOPClassUID" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "XdsIInstance", -1, 5, DTOFieldDef.NO_DBField, null),
				// slot 2 holds no value
				new DTOFieldDef( "unused" , "", "java.lang.Object", "", 0, 2, "", "", false, "", "", "", false, 0, "XdsIInstance", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "instNr" , "", "java.lang.Integer", "", 0, 3, "", "", false, "", "", "", false, 2, "XdsIInstance", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "frames" , "", "java.util.ArrayList", "", 0, 4, "", "", false, "", "child XdsIFrameClientDto", "", false, 8, "XdsIInstance", 22, 5, DTOFieldDef.CHILD, null)
			},
			4, // inFields size
			new short[] { 22 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// XdsIFrameDto has fourteen plain fields and inFields 14, with Integers at slots 0, 5 and
		// 6 and a Boolean at slot 13. It has no relations, so it uses null and -1, and it is
		// reached as the frames list of XdsIInstanceDto.
		dtoInfos[ DtoDictEHR.XdsIFrameDto ] = new DtoInfo(
			(short) 22, (short) 5, "XdsIFrameDto", "com.melvitro.cldtoehr.xdsi",
			new DTOFieldDef[] {
				new DTOFieldDef( "frameNr" , "", "java.lang.Integer", "", 0, 0, "", "", false, "", "", "", false, 2, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "studyUID" , "", "java.lang.String", "", 0, 1, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "seriesUID" , "", "java.lang.String", "", 0, 2, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "instanceUID" , "", "java.lang.String", "", 0, 3, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "patientID" , "", "java.lang.String", "", 0, 4, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "rows" , "", "java.lang.Integer", "", 0, 5, "", "", false, "", "", "", false, 2, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "columns" , "", "java.lang.Integer", "", 0, 6, "", "", false, "", "", "", false, 2, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "homeCommunityID" , "", "java.lang.String", "", 0, 7, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "retrieveLocationUID" , "", "java.lang.String", "", 0, 8, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "retrieveAET" , "", "java.lang.String", "", 0, 9, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "loaderUri" , "", "java.lang.String", "", 0, 10, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "wadoUrl" , "", "java.lang.String", "", 0, 11, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "wadoParameter" , "", "java.lang.String", "", 0, 12, "", "", false, "", "", "", false, 1, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "fullSeriesScan" , "", "java.lang.Boolean", "", 0, 13, "", "", false, "", "", "", false, 3, "XdsIFrame", -1, 5, DTOFieldDef.NO_DBField, null)
			},
			14, // inFields size
			null, // relation info
			(short) -1 // childEndIndex
		);
		// DsubOrderDto has one String, then a filter list child with target 24, giving {24} and
		// childEndIndex 1. The order, filter and notification chain continues in the next two
		// entries with one child each, and none of these children passes a parent def.
		dtoInfos[ DtoDictEHR.DsubOrderDto ] = new DtoInfo(
			(short) 23, (short) 5, "DsubOrderDto", "com.melvitro.cldtoehr.dsub",
			new DTOFieldDef[] {
				new DTOFieldDef( "patId" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "DsubOrder", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "filters" , "", "java.util.ArrayList", "", 0, 1, "", "", false, "", "child DsubFilterClientDto", "", false, 8, "DsubOrder", 24, 5, DTOFieldDef.CHILD, null)
			},
			1, // inFields size
			new short[] { 24 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// DsubFilterDto has one String and a notifications list with target 25. It has the same
		// one-plain-one-child shape as DsubOrderDto: inFields 1, {25} and childEndIndex 1.
		dtoInfos[ DtoDictEHR.DsubFilterDto ] = new DtoInfo(
			(short) 24, (short) 5, "DsubFilterDto", "com.melvitro.cldtoehr.dsub",
			new DTOFieldDef[] {
				new DTOFieldDef( "usrId" , "", "java.lang.String", "", 0, 0, "", "", false, "", "", "", false, 1, "DsubFilter", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "notifications" , "", "java.util.ArrayList", "", 0, 1, "", "", false, "", "child DsubNotificationClientDto", "", false, 8, "DsubFilter", 25, 5, DTOFieldDef.CHILD, null)
			},
			1, // inFields size
			new short[] { 25 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
		// DsubNotificationDto has a Boolean with code 3 and a single DocumentClientDto child at
		// slot 1 (target 4, code 7), so notifications reuse the DocumentDto entry. This is the
		// last index, 25, and it fills the final slot of the 26-entry array.
		dtoInfos[ DtoDictEHR.DsubNotificationDto ] = new DtoInfo(
			(short) 25, (short) 5, "DsubNotificationDto", "com.melvitro.cldtoehr.dsub",
			new DTOFieldDef[] {
				new DTOFieldDef( "seen" , "", "java.lang.Boolean", "", 0, 0, "", "", false, "", "", "", false, 3, "DsubNotification", -1, 5, DTOFieldDef.NO_DBField, null),
				new DTOFieldDef( "docRef" , "", "com.melvitro.cldtoehr.xds.DocumentClientDto", "", 0, 1, "", "", false, "", "child DocumentClientDto", "", false, 7, "DsubNotification", 4, 5, DTOFieldDef.CHILD, null)
			},
			1, // inFields size
			new short[] { 4 }, // dict index of each child/parent slot
			(short) 1 // childEndIndex
		);
	}

	/**
	 * Returns the entry stored by the constructor with no check of its own: an index from 0 to 25
	 * gives its DtoInfo, and any other int throws ArrayIndexOutOfBoundsException. The DtoDictEHR
	 * constants are short and widen to this int parameter.
	 */
	public DtoInfo getDtoInfo( int dtoDictIndex ) { return dtoInfos[ dtoDictIndex ]; }

	/**
	 * Always returns the same instance; the first call registers the group.
	 */
	public static DtoInfoFac getInstance() { return instance; }

}
