/*
 * Keeps a name-to-code table for four treatment contact types (admission, ambulant, discharge,
 * delegation) and uses it to classify and label treatments. A static block fills the shared
 * contactTypes map with default codes when the class loads. The public register methods can later
 * replace a code, and every getter, type check and label lookup reads the current map, so a
 * replacement affects all later calls. The isType and isStatus checks compare a TreatmentData or a
 * raw type string against those codes or against fixed status strings. getType and getStatus turn
 * the match into localized text from the LanguageEvent properties.
 */
package com.lanbelor.gwt.module.modules.trs.client.util;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.gwt.events.language.LanguageEvent;

import java.util.HashMap;

// static util methods for the treatment relationship service
public class TrsUtil {
	
	/**
	 * Keys of contactTypes; each per-type register and get helper uses exactly one of these names.
	 */
	private static final String TYPE_NAME_ADMISSION = "Admission";
	private static final String TYPE_NAME_AMBULANT = "Ambulant";
	private static final String TYPE_NAME_DISCHARGE = "Discharge";
	private static final String TYPE_NAME_DELEGATION = "Delegation";
	
	/**
	 * Default codes registered by the static block; each can be replaced at runtime through the
	 * matching register method.
	 */
	private static final String TYPE_ADMISSION = "K101";
	private static final String TYPE_AMBULANT = "K102";
	private static final String TYPE_DISCHARGE = "K103";
	private static final String TYPE_DELEGATION = "K104";
	
	/**
	 * Shared by all callers and maps a type name to its code; the methods here only add or
	 * overwrite entries and never remove one.
	 */
	protected static HashMap<String, String> contactTypes = new HashMap<String, String>();
	
	static {
		GWT.log("TrsUtil-staticBlock");
		// Runs once at class initialization, before any other static method of this class
		// executes, so the getters see these defaults until a later registration replaces them.
		registerContactTypeAdmission(TrsUtil.TYPE_ADMISSION);
		registerContactTypeAmbulant(TrsUtil.TYPE_AMBULANT);
		registerContactTypeDischarge(TrsUtil.TYPE_DISCHARGE);
		registerContactTypeDelegation(TrsUtil.TYPE_DELEGATION);
	}
	
	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private TrsUtil()
	{ }
	
	/**
	 * Stores or overwrites the code for a name. A null or empty name or value is silently ignored,
	 * so an entry can be replaced but not cleared. For example, registerContactTypeAmbulant("X")
	 * replaces the default ambulant code, and isTypeAmbulant then matches only "X".
	 */
	public static void registerContactType(String contactTypeName, String contactTypeValue)
	{
		GWT.log("Try to register: '" + contactTypeName + "' with value '" + contactTypeValue + "'");
		if (contactTypeName != null && !contactTypeName.isEmpty())
		{
			if (contactTypeValue != null && !contactTypeValue.isEmpty())
			{
				// Logs the previous code, which is null when the name was not registered yet,
				// before the put overwrites it.
				GWT.log("Old Value: " + TrsUtil.contactTypes.get(contactTypeName));
				GWT.log("Registering it!");
				TrsUtil.contactTypes.put(contactTypeName, contactTypeValue);
			}
		}
	}
	
	public static void registerContactTypeAdmission(String contactTypeValue) {
		registerContactType(TYPE_NAME_ADMISSION, contactTypeValue);
	}
	
	public static void registerContactTypeAmbulant(String contactTypeValue) {
		registerContactType(TYPE_NAME_AMBULANT, contactTypeValue);
	}
	
	public static void registerContactTypeDischarge(String contactTypeValue) {
		registerContactType(TYPE_NAME_DISCHARGE, contactTypeValue);
	}
	
	public static void registerContactTypeDelegation(String contactTypeValue) {
		registerContactType(TYPE_NAME_DELEGATION, contactTypeValue);
	}
	
	/**
	 * Looks up the code for a name and turns a missing entry into an empty string, so callers can
	 * call equals on the result without a null check.
	 */
	protected static String getContactType(String contactTypeName)
	{
		String contactType = "";
		
		contactType = contactTypes.get(contactTypeName);
		
		if(contactType != null)
		{
			return contactType;
		} else {
			return "";
		}
	}
	
	public static String getContactTypeAdmission()
	{
		return getContactType(TYPE_NAME_ADMISSION);
	}
	
	public static String getContactTypeAmbulant()
	{
		return getContactType(TYPE_NAME_AMBULANT);
	}
	
	public static String getContactTypeDischarge()
	{
		return getContactType(TYPE_NAME_DISCHARGE);
	}
	
	public static String getContactTypeDelegation()
	{
		return getContactType(TYPE_NAME_DELEGATION);
	}

	/**
	 * Compares the treatment's type with the registered ambulant code. A null treatment or a null
	 * type gives false, because equals is called on the code rather than on the type.
	 */
	public static boolean isTypeAmbulant(TreatmentData treatment)
	{
		if (treatment != null && getContactTypeAmbulant().equals(treatment.getType())) {
			return true;
		}

		return false;
	}
	
	public static boolean isTypeAdmission(TreatmentData treatment)
	{
		if (treatment != null && getContactTypeAdmission().equals(treatment.getType())) {
			return true;
		}

		return false;
	}

	public static boolean isTypeDischarge(TreatmentData treatment)
	{
		if (treatment != null && getContactTypeDischarge().equals(treatment.getType())) {
			return true;
		}

		return false;
	}
	
	public static boolean isTypeDelegation(TreatmentData treatment)
	{
		if (treatment != null && getContactTypeDelegation().equals(treatment.getType())) {
			return true;
		}

		return false;
	}
	
	// overloaded methods for use with a typeOfTreatment-String
	public static boolean isTypeAmbulant(String treatmentType)
	{
		// The blank check rejects null, empty and whitespace-only strings before comparing. The
		// comparison itself is exact, so a code with surrounding spaces does not match.
		if (treatmentType != null && !treatmentType.trim().isEmpty() && getContactTypeAmbulant().equals(treatmentType)) {
			return true;
		}

		return false;
	}
	
	public static boolean isTypeAdmission(String treatmentType)
	{
		if (treatmentType != null && !treatmentType.trim().isEmpty() && getContactTypeAdmission().equals(treatmentType)) {
			return true;
		}

		return false;
	}

	public static boolean isTypeDischarge(String treatmentType)
	{
		if (treatmentType != null && !treatmentType.trim().isEmpty() && getContactTypeDischarge().equals(treatmentType)) {
			return true;
		}

		return false;
	}
	
	public static boolean isTypeDelegation(String treatmentType)
	{
		if (treatmentType != null && !treatmentType.trim().isEmpty() && getContactTypeDelegation().equals(treatmentType)) {
			return true;
		}

		return false;
	}

	public static boolean isStatusActive(TreatmentData treatment)
	{
		// Status values are matched case-sensitively against fixed upper-case strings, and a null
		// status yields false.
		if (treatment != null && "ACTIVE".equals(treatment.getStatus())) {
			return true;
		}

		return false;
	}

	public static boolean isStatusInactive(TreatmentData treatment)
	{
		if (treatment != null && "INACTIVE".equals(treatment.getStatus())) {
			return true;
		}

		return false;
	}
	
	public static boolean isStatusIgnored(TreatmentData treatment)
	{
		if (treatment != null && "IGNORED".equals(treatment.getStatus())) {
			return true;
		}

		return false;
	}

	public static boolean isStatusInvalidated(TreatmentData treatment)
	{
		if (treatment != null && "INVALIDATED".equals(treatment.getStatus())) {
			return true;
		}

		return false;
	}
	
	/**
	 * Checks the types in the order ambulant, admission, delegation, discharge and returns the
	 * label of the first match, so if two types shared one code the earlier one wins. A null
	 * treatment or an unmatched type gives an empty string, and language is dereferenced only when
	 * a type matches.
	 */
	public static String getType(TreatmentData treatment, LanguageEvent language)
	{
		String treatmentType = "";
		
		if (treatment == null) {
			return treatmentType;
		}
		
		if (isTypeAmbulant(treatment)) {
			treatmentType = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.ambulant");
		} else if (isTypeAdmission(treatment)) {
			treatmentType = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.admission");
		} else if (isTypeDelegation(treatment)) {
			treatmentType = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.delegation");
		} else if (isTypeDischarge(treatment)) {
			treatmentType = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.discharge");
		}
		
		return treatmentType;
	}
	
	// overloaded method for use with a typeOfTreatment-String
	public static String getType(String treatmentType, LanguageEvent language)
	{
		String treatmentTypeToReturn = "";
		
		// Same lookup as the TreatmentData overload, except that a blank string returns an empty
		// label without any map lookup.
		if (treatmentType == null || treatmentType.trim().isEmpty()) {
			return treatmentTypeToReturn;
		}
		
		if (isTypeAmbulant(treatmentType)) {
			treatmentTypeToReturn = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.ambulant");
		} else if (isTypeAdmission(treatmentType)) {
			treatmentTypeToReturn = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.admission");
		}  else if (isTypeDelegation(treatmentType)) {
			treatmentTypeToReturn = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.delegation");
		} else if (isTypeDischarge(treatmentType)) {
			treatmentTypeToReturn = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.discharge");
		}
		
		return treatmentTypeToReturn;
	}

	/**
	 * Unlike getType, the fallback is "-". It is returned for a null treatment and for any status
	 * outside the four known values, for example "active" in lower case.
	 */
	public static String getStatus(TreatmentData treatment, LanguageEvent language)
	{
		String treatmentStatus = "-";
		
		if (treatment == null) {
			return treatmentStatus;
		}
		
		if (isStatusActive(treatment)) {
			treatmentStatus = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.status.active");
		} else if (isStatusInactive(treatment)) {
			treatmentStatus = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.status.inactive");
		} else if (isStatusIgnored(treatment)) {
			treatmentStatus = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.status.ignored");
		} else if (isStatusInvalidated(treatment)) {
			treatmentStatus = language.getLanguageProperties().getString("ModuleTreatmentRelationshipService.module.status.invalidated");
		}
		
		return treatmentStatus;
	}
}
