/*
 * Declares the DtoTrs error-info constants, thirty shared instances created once at class
 * initialisation with level ERROR, the DtoTrs prefix and codes dtotrs-1 to dtotrs-30 in
 * declaration order. A caller selects the field matching the failure and passes the instance on.
 * The class overrides nothing, so comparing two infos relies on what the superclass provides.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the DtoTrs area (prefix DtoTrs): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoDtoTrs extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are in ASCII order of their names, where uppercase sorts before lowercase
	 * (DTO_IS_NULL before DateIsNull), and codes are numbered along that order; a new constant
	 * keeps the codes unique by taking dtotrs-31 wherever it is placed.
	 */
	public static final SExceptionInfoDtoTrs DBInsertDidNotModifyRows = new SExceptionInfoDtoTrs("DBInsert Did Not Modify Rows", "dtotrs-1");
	public static final SExceptionInfoDtoTrs DBUpdateDidModifyMultipleRows = new SExceptionInfoDtoTrs("DBUpdate Did Modify Multiple Rows", "dtotrs-2");
	/**
	 * Same text as SExceptionInfoDTO.DTO_IS_NULL, but a separate object with its own prefix and
	 * code, dtotrs-3 against dto-4.
	 */
	public static final SExceptionInfoDtoTrs DTO_IS_NULL = new SExceptionInfoDtoTrs("DTO IS NULL", "dtotrs-3");
	public static final SExceptionInfoDtoTrs DateIsNull = new SExceptionInfoDtoTrs("Date Is Null", "dtotrs-4");
	public static final SExceptionInfoDtoTrs ErrorDeletingTreatmentRelation = new SExceptionInfoDtoTrs("Error Deleting Treatment Relation", "dtotrs-5");
	public static final SExceptionInfoDtoTrs ErrorInsertingTreatmentRelation = new SExceptionInfoDtoTrs("Error Inserting Treatment Relation", "dtotrs-6");
	public static final SExceptionInfoDtoTrs ErrorSearchingTreatmentRelation = new SExceptionInfoDtoTrs("Error Searching Treatment Relation", "dtotrs-7");
	public static final SExceptionInfoDtoTrs ErrorUpdatingTreatmentRelation = new SExceptionInfoDtoTrs("Error Updating Treatment Relation", "dtotrs-8");
	public static final SExceptionInfoDtoTrs ErrorWhileSearchingContacts = new SExceptionInfoDtoTrs("Error While Searching Contacts", "dtotrs-9");
	public static final SExceptionInfoDtoTrs ErrorWhileSearchingDelegatedContacts = new SExceptionInfoDtoTrs("Error While Searching Delegated Contacts", "dtotrs-10");
	public static final SExceptionInfoDtoTrs IDGenerationFailed = new SExceptionInfoDtoTrs("IDGeneration Failed", "dtotrs-11");
	public static final SExceptionInfoDtoTrs MultipleContactsFoundWithID = new SExceptionInfoDtoTrs("Multiple Contacts Found With ID", "dtotrs-12");
	public static final SExceptionInfoDtoTrs NOContactFoundToUpdateWithID = new SExceptionInfoDtoTrs("NOContact Found To Update With ID", "dtotrs-13");
	public static final SExceptionInfoDtoTrs NOTDelegateableContactType = new SExceptionInfoDtoTrs("NOTDelegateable Contact Type", "dtotrs-14");
	public static final SExceptionInfoDtoTrs NOTreatmentRelationFoundForProviderAndPatient = new SExceptionInfoDtoTrs("NOTreatment Relation Found For Provider And Patient", "dtotrs-15");
	public static final SExceptionInfoDtoTrs NewContactDateIsOlderThanAlreadyStoredContact = new SExceptionInfoDtoTrs("New Contact Date Is Older Than Already Stored Contact", "dtotrs-16");
	public static final SExceptionInfoDtoTrs NotAllowedContactTypeToInvalidate = new SExceptionInfoDtoTrs("Not Allowed Contact Type To Invalidate", "dtotrs-17");
	/**
	 * Twin of the DTO constant with the same name and text; codes dtotrs-18 and dto-8 and the
	 * prefixes keep them apart.
	 */
	public static final SExceptionInfoDtoTrs NotAllowedToStoreSubsequentTypeOfContact = new SExceptionInfoDtoTrs("Not Allowed To Store Subsequent Type Of Contact", "dtotrs-18");
	/**
	 * Same name and text as the PatientIdentifierIsNull in SExceptionInfoHl7V2Adapters; prefix and
	 * code tell them apart.
	 */
	public static final SExceptionInfoDtoTrs PatientIdentifierIsNull = new SExceptionInfoDtoTrs("Patient Identifier Is Null", "dtotrs-19");
	public static final SExceptionInfoDtoTrs PrimaryKeyIsNull = new SExceptionInfoDtoTrs("Primary Key Is Null", "dtotrs-20");
	public static final SExceptionInfoDtoTrs ProblemsAccessingSubsequentTypeHandlingCI = new SExceptionInfoDtoTrs("Problems Accessing Subsequent Type Handling CI", "dtotrs-21");
	public static final SExceptionInfoDtoTrs ProviderIdentifierIsNull = new SExceptionInfoDtoTrs("Provider Identifier Is Null", "dtotrs-22");
	public static final SExceptionInfoDtoTrs ProviderIdentifierToDelegateIsNull = new SExceptionInfoDtoTrs("Provider Identifier To Delegate Is Null", "dtotrs-23");
	public static final SExceptionInfoDtoTrs TRSIDIsNull = new SExceptionInfoDtoTrs("TRSIDIs Null", "dtotrs-24");
	public static final SExceptionInfoDtoTrs UnknownSubsequentContactTypeHandling = new SExceptionInfoDtoTrs("Unknown Subsequent Contact Type Handling", "dtotrs-25");
	public static final SExceptionInfoDtoTrs UnknownTRSStateValue = new SExceptionInfoDtoTrs("Unknown TRSState Value", "dtotrs-26");
	public static final SExceptionInfoDtoTrs UnknownTreatmentRelationshipIdentificationMethod = new SExceptionInfoDtoTrs("Unknown Treatment Relationship Identification Method", "dtotrs-27");
	public static final SExceptionInfoDtoTrs UnknownTreatmentRelationshipType = new SExceptionInfoDtoTrs("Unknown Treatment Relationship Type", "dtotrs-28");
	public static final SExceptionInfoDtoTrs UpdatingProviderDoesNotMatchStoredProvider = new SExceptionInfoDtoTrs("Updating Provider Does Not Match Stored Provider", "dtotrs-29");
	public static final SExceptionInfoDtoTrs ValueSetIsNull = new SExceptionInfoDtoTrs("Value Set Is Null", "dtotrs-30");

	/**
	 * Protected, so only this package or subclasses create DtoTrs infos; each gets level ERROR and
	 * the DtoTrs prefix, and the caller gives only text and code.
	 */
	protected SExceptionInfoDtoTrs(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.DtoTrs, code);
	}
}
