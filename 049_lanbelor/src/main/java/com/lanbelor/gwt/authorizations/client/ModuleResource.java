/*
 * Lists the module resources, pairing each constant with a fixed string name that getName()
 * returns. The constructor stores the string once per constant, and nothing in this enum changes
 * it afterwards. Entries are grouped loosely by feature area. Declaration order sets each
 * constant's ordinal and the order of values().
 */
package com.lanbelor.gwt.authorizations.client;

/**
 * No two constants here share a string, so a given name matches at most one constant. Matching
 * against these strings with String.equals is case sensitive.
 */
public enum ModuleResource
{
//	@formatter:off
	/* Resources for Core Modules */
	MODULE_UNRESTRICTED("ModuleUnrestricted"),
	/**
	 * Most strings are "Module" followed by the constant's words in camel case, e.g.
	 * MODULE_HPD_IMPORTER becomes "ModuleHpdImporter". Several entries below break that pattern,
	 * so read the string rather than derive it.
	 */
	MODULE_SPIRIT_ADMIN_CENTRE("ModuleSpiritAdminCentre"),
	MODULE_CONFIGURATION("ModuleConfiguration"),
	MODULE_ABOUT("ModuleAbout"),
	MODULE_OVERVIEW("ModuleOverview"),
	MODULE_TOOLS("ModuleTools"),
	MODULE_LOG("ModuleLog"),
	MODULE_SPIRIT_PATIENT_PORTAL("ModuleSpiritPatientPortal"),
	MODULE_SPIRIT_HEALTH_PORTAL("ModuleSpiritHealthPortal"),
	MODULE_SPIRIT_HPD_ADMINISTRATOR("ModuleSpiritHpdAdministrator"),
	MODULE_HPD_ORGANIZATION_SEARCH("ModuleHpdOrganizationSearch"),
	MODULE_HPD_ORGANIZATION_EDIT("ModuleHpdOrganizationEdit"),
	MODULE_HPD_HEALTHCARE_SERVICE_EDIT("ModuleHpdHealthcareServiceEdit"),
	MODULE_HPD_PRACTITIONER_SEARCH("ModuleHpdPractitionerSearch"),
	MODULE_HPD_PRACTITIONER_EDIT("ModuleHpdPractitionerEdit"),
	MODULE_HPD_IMPORTER("ModuleHpdImporter"),
	MODULE_MCSD_ORGANIZATION_SEARCH("ModuleMcsdOrganizationSearch"),
	MODULE_MCSD_ORGANIZATION_EDIT("ModuleMcsdOrganizationEdit"),
	MODULE_MCSD_ORGANIZATION_FACILITY_SEARCH("ModuleMcsdOrganizationFacilitySearch"),
	MODULE_MCSD_ORGANIZATION_FACILITY_EDIT("ModuleMcsdOrganizationFacilityEdit"),
	MODULE_MCSD_HEALTHCARE_SERVICE_EDIT("ModuleMcsdHealthcareServiceEdit"),
	MODULE_MCSD_PRACTITIONER_SEARCH("ModuleMcsdPractitionerSearch"),
	MODULE_MCSD_PRACTITIONER_EDIT("ModuleMcsdPractitionerEdit"),
	MODULE_LOGIN("ModuleLogin"),
	MODULE_HOME("ModuleHome"),
	MODULE_PATIENT_VIEW("ModulePatientView"),
	/**
	 * The string spells "Transactionlog" with a lowercase l, not the "TransactionLog" the constant
	 * name suggests, so case-sensitive matches must use this exact form.
	 */
	MODULE_TRANSACTION_LOG_OVERVIEW("ModuleTransactionlogOverview"),
	MODULE_TRANSACTION_LOG_DETAIL("ModuleTransactionlogDetail"),
	MODULE_SPIRIT_CLEARING_MANAGER("ModuleSpiritClearingManager"),
	MODULE_CLEARING_MANAGER_DUPLICATE_SEARCH("ModuleClearingManagerDuplicateSearch"),
	MODULE_CLEARING_MANAGER_DUPLICATE_SEARCH_DETAILS("ModuleClearingManagerDuplicateSearchDetails"),
	/**
	 * NZ stays upper case in the string, unlike abbreviations such as Hpd or Mcsd.
	 */
	MODULE_CLEARING_MANAGER_NZ_SEARCH("ModuleClearingManagerNZSearch"),
	MODULE_CLEARING_MANAGER_NZ_SEARCH_DETAILS("ModuleClearingManagerNZSearchDetails"),
	MODULE_FORWARD_QUEUE_OVERVIEW("ModuleForwardQueueOverview"),
	MODULE_FORWARD_QUEUE_DETAIL("ModuleForwardQueueDetail"),
	MODULE_FORWARD_QUEUE_GRANULAR("ModuleForwardQueueGranular"),
	MODULE_CODE_SYSTEM_CONFIG_OVERVIEW("ModuleCodeSystemConfigOverview"),
	MODULE_AUDIT_EVENT_QUERY_OVERVIEW("ModuleAuditEventQueryOverview"),
	MODULE_AUDIT_EVENT_QUERY_DETAIL("ModuleAuditEventQueryDetail"),
	MODULE_DASHBOARD("ModuleDashboard"),
	MODULE_LICENSING_MANAGEMENT("ModuleLicensingManagement"),
	MODULE_LICENSE_CREATION("ModuleLicenseCreation"),
	MODULE_FITNESS_DASHBOARD("ModuleFitnessDashboard"),
	MODULE_FITNESS_DETAILS("ModuleFitnessDetails"),
	MODULE_PATIENT_DETAIL("ModulePatientDetail"),
	MODULE_PATIENT_SEARCH("ModulePatientSearch"),
	MODULE_PATIENT_REGISTRATION("ModulePatientRegistration"),
	MODULE_DOCUMENT_SEARCH("ModuleDocumentSearch"),
	MODULE_DOCUMENT_SEARCH_FILTERED("ModuleDocumentSearchFiltered"),
	/**
	 * The string reads "MedicationList" with an upper-case L, although the constant writes
	 * MEDICATIONLIST as one word; VACCINATIONLIST two lines below follows the same rule.
	 */
	MODULE_DOCUMENT_SEARCH_MEDICATIONLIST("ModuleDocumentSearchMedicationList"),
	MODULE_DOCUMENT_SEARCH_VACCINATION("ModuleDocumentSearchVaccination"),
	MODULE_DOCUMENT_SEARCH_VACCINATIONLIST("ModuleDocumentSearchVaccinationList"),
	MODULE_DOCUMENT_SEARCH_FAVORITES("ModuleDocumentSearchFavorites"),
	MODULE_DOCUMENT_SEARCH_ATTEST("ModuleDocumentSearchAttest"),
	/**
	 * EBMP keeps upper case in the string, while FULLTEXT on the next line becomes "FullText".
	 */
	MODULE_DOCUMENT_SEARCH_EBMP("ModuleDocumentSearchEBMP"),
	MODULE_DOCUMENT_SEARCH_FULLTEXT("ModuleDocumentSearchFullText"),
	MODULE_DOCUMENT_SEARCH_WORKFLOW("ModuleDocumentSearchWorkflow"),
	MODULE_DOCUMENT_DETAIL("ModuleDocumentDetail"),
	MODULE_DOCUMENT_SUBMIT("ModuleDocumentSubmit"),
	MODULE_DOCUMENT_TEMPLATE_SUBMIT("ModuleDocumentTemplateSubmit"),
	MODULE_DOCUMENT_FORM_EDITOR("ModuleDocumentFormEditor"),
	MODULE_DOCUMENT_VIEWER("ModuleDocumentViewer"),
	MODULE_DOCUMENT_FORMFILLER("ModuleDocumentFormFiller"),
	MODULE_VACCINATION_SUBMIT("ModuleVaccinationSubmit"),
	MODULE_VACCINATION_IMPORT("ModuleVaccinationImport"),
	/**
	 * This entry has the bare "ModuleGPData" string, and the ten entries after it extend that
	 * string with a suffix, so a prefix test on "ModuleGPData" matches all eleven.
	 */
	MODULE_GPDATA("ModuleGPData"),
	MODULE_GPDATA_SUMMARY("ModuleGPDataSummary"),
	MODULE_GPDATA_ENCOUNTERS("ModuleGPDataEncounters"),
	MODULE_GPDATA_CLINICALITEMS("ModuleGPDataClinicalItems"),
	MODULE_GPDATA_PROBLEMS("ModuleGPDataProblems"),
	MODULE_GPDATA_ALLERGIES("ModuleGPDataAllergies"),
	MODULE_GPDATA_MEDICATION("ModuleGPDataMedication"),
	MODULE_GPDATA_REFERRALS("ModuleGPDataReferrals"),
	MODULE_GPDATA_OBSERVATIONS("ModuleGPDataObservations"),
	MODULE_GPDATA_IMMUNISATIONS("ModuleGPDataImmunisations"),
	MODULE_GPDATA_ADMINISTRATIVEITEMS("ModuleGPDataAdministrativeItems"),
	MODULE_EVENTDATA("ModuleEventData"),
	MODULE_AUDIT_VIEWER("ModuleAuditViewer"),
	/**
	 * Transaktionslog uses a k in both the constant and the string, unlike the Transaction entries
	 * above, so the two groups are not spelled alike.
	 */
	MODULE_TRANSAKTIONSLOG_NOEBIS("ModuleTransaktionslogNoebis"),
	MODULE_TRANSAKTIONSLOG_NOEBIS_DETAILS("ModuleTransaktionslogNoebisDetails"),
	MODULE_CS_CONFIG("ModuleCsConfig"),
	MODULE_TREATMENT_RELATIONSHIP_SERVICE("ModuleTreatmentRelationshipService"),
	MODULE_PATIENT_MERGE("ModulePatientMerge"),
	/**
	 * The string "ModuleSolvoVik" shares no words with the constant name MODULE_SPIRIT_FORMS;
	 * anything looking this resource up by string has to use that exact value.
	 */
	MODULE_SPIRIT_FORMS("ModuleSolvoVik"),
	MODULE_FORMS_MAIN("ModuleFormsMain"),
	MODULE_CONSENT_MANAGEMENT("ModuleConsentManagement"),
	MODULE_ONBOARDING("ModuleOnboarding"),
	MODULE_A2R2("ModuleA2R2"),
	MODULE_START_PAGE("ModuleStartPage"),
	MODULE_CARE_PROVIDER_SEARCH("ModuleCareProviderSearch"),
	MODULE_CARE_PROVIDER_LOCATE("ModuleCareProviderLocate"),
	MODULE_USER_PROFILE("ModuleUserProfile"),
	MODULE_SMART_ONBOARDING("ModuleSmartOnboarding"),
	MODULE_XDS_VIEWER("ModuleXdsViewer"),
	MODULE_DSUB_MANAGEMENT("ModuleDsubManagement"),
	MODULE_PATIENT_TRACE("ModulePatientTrace"),
	MODULE_ANNOUNCEMENT_PORTAL("ModuleAnnouncementPortal"),
	MODULE_DEATH_ANNOUNCEMENT_OVERVIEW("ModuleDeathAnnouncementOverview"),
	/**
	 * The constant ends in DATAVIEW but the string ends in "DataEdit"; code matching by string
	 * must use "ModuleDeathAnnouncementDataEdit".
	 */
	MODULE_DEATH_ANNOUNCEMENT_DATAVIEW("ModuleDeathAnnouncementDataEdit"),
	MODULE_SPIRIT_CONSULTATION_PORTAL("ModuleSpiritConsultationPortal"),
	MODULE_CONSULTATION_REQUEST_OVERVIEW("ModuleConsultationRequestOverview"),
	MODULE_CONSULTATION_RECEIVE_OVERVIEW("ModuleConsultationReceiveOverview"),
	MODULE_DOCUMENT_SEARCH_BOARD("ModuleDocumentSearchBoard"),
	MODULE_DOCUMENT_FORM_OVERVIEW("ModuleDocumentFormOverview"),
	MODULE_NONKIS_SEARCH("ModuleNonKisSearch"),
	MODULE_NONKIS_SUBMIT("ModuleNonKisSubmit"),
	MODULE_ECARD_ABS("ModuleECardABS"),
	MODULE_ECARD_SVDIREKT("ModuleECardSVDirekt"),
	MODULE_MASS_SCAN("ModuleMassScan"),
	MODULE_QR_CODE_PAGE("ModuleQrCodePage"),
	MODULE_QR_CODE_READER("ModuleQrCodeReader"),
	MODULE_ORION_HEALTH_EMBEDDED("ModuleOrionHealthEmbedded"),
	MODULE_ORGANIZER_EVENT_MANAGEMENT("ModuleOrganizerEventManagement"),
	MODULE_ORGANIZER_EVENT_SEARCH("ModuleOrganizerEventSearch"),
	MODULE_ORGANIZER_USER_MANAGEMENT("ModuleOrganizerUserManagement"),
	/**
	 * The seven COVID_STAY_FREE entries all share the "ModuleCovidStayFree" prefix, and no other
	 * entry does, so a prefix test on that string selects exactly this group.
	 */
	MODULE_COVID_STAY_FREE_HOUSEHOLD_MANAGEMENT("ModuleCovidStayFreeHouseholdManagement"),
	MODULE_COVID_STAY_FREE_ORGANIZER_PROFILE("ModuleCovidStayFreeOrganizerProfile"),
	MODULE_COVID_STAY_FREE_USER_PROFILE("ModuleCovidStayFreeUserProfile"),
	MODULE_COVID_STAY_FREE_RAPID_TEST("ModuleCovidStayFreeRapidTest"),
	MODULE_COVID_STAY_FREE_SELFTEST("ModuleCovidStayFreeSelftest"),
	MODULE_COVID_STAY_FREE_TEST_KIT("ModuleCovidStayFreeTestKit"),
	MODULE_COVID_STAY_FREE_RESULT_LIST("ModuleCovidStayFreeResultList"),
/**
 * The semicolon closes the constant list. The comma after the last constant is allowed, so new
 * entries can be appended before it without editing the previous line.
 */
;
//	@formatter:on

	private String name;

	/**
	 * Runs once per constant when the enum class is initialized; nothing else in this enum assigns
	 * name afterwards.
	 */
	ModuleResource(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the stored string, not the constant name, e.g. MODULE_SPIRIT_FORMS.getName() gives
	 * "ModuleSolvoVik" while name() gives "MODULE_SPIRIT_FORMS".
	 */
	public String getName()
	{
		return name;
	}
}
