/*
 * Holds the section paths and value keys for lookups in the configuration file. ConfigReader and
 * DateTimeMapper pass a parents array together with one of these keys to the Configuration
 * accessors. The keys fall into three groups: general settings, the "Default" keys that build the
 * fallback form set, and the keys that configure a single form type.
 */
package com.lanbelor.gwt.ehr.gui.client.constant;

public class ConstConfiguration {
	// Parents of a configuration: Where a value can be found in the file.
	public static final String[] PARENTS_General = { "SolvoVik Configuration", "General" };
	/**
	 * Each parents array is the element path from the root "SolvoVik Configuration" down to one
	 * section, so a key is only found when it is paired with the array of the section that holds
	 * it.
	 */
	public static final String[] PARENTS_HeaderConfiguration = { "SolvoVik Configuration",
			"HeaderConfiguration" };
	public static final String[] PARENTS_BodyConfiguration = { "SolvoVik Configuration",
			"BodyConfiguration" };
	
	// The keys for the values of a configuration file:
	// General section:
	// Shall the Country Language Chooser Combobox be shown in the interface?
	public static final String BOL_CountryLanguageChooser = "Country Language Chooser";
	public static final String STR_DefaultCountry = "Default Country";
	public static final String STR_DefaultLanguage = "Default Language";
	/**
	 * ConfigReader reads this flag under PARENTS_General once, when the singleton is built; if the
	 * read fails, the combobox setting stays false.
	 */
	public static final String BOL_ShowComboboxConfiguration = "ShowComboboxConfiguration";
	/**
	 * DateTimeMapper reads all three formats under PARENTS_General; a failed read falls back to
	 * dd.MM.yyyy, HH:mm and dd.MM.yyyy HH:mm together. Only the DateTime format builds its parser
	 * and formatter, and validateDate rejects input that does not format back to itself.
	 */
	public static final String STR_DateFormat = "Date format";
	public static final String STR_TimeFormat = "Time format";
	public static final String STR_DateTimeFormat = "DateTime format";
	public static final String STR_ARR_FormList = "FormList";

	/**
	 * ConfigReader reads these keys under PARENTS_General into the set named "default", which
	 * getFormSet returns for any form ID without its own entry. A ConfigurationException while
	 * reading any of them leaves the default set null.
	 */
	public static final String BOL_EnableFormArchiveButtonDefault = "EnableFormArchiveButtonDefault";
	public static final String BOL_EnableAuthorSectionDefault = "EnableAuthorSectionDefault";
	public static final String BOL_AddDataEntererDefault = "AddDataEntererDefault";
	public static final String BOL_EnableRecipientSectionDefault = "EnableRecipientSectionDefault";
	public static final String BOL_EnableLegalAuthenticatorSectionDefault = "EnableLegalAuthenticatorSectionDefault";
	public static final String BOL_EnableAuthenticatorSectionDefault = "EnableAuthenticatorSectionDefault";
	public static final String BOL_EnableParticipantSectionDefault = "EnableParticipantSectionDefault";
	public static final String BOL_EnablePatientContactSectionDefault = "EnablePatientContactSectionDefault";
	public static final String BOL_EnableDataEntererSectionDefault = "EnableDataEntererSectionDefault";
	public static final String BOL_EnableInFulfillmentOfSectionDefault = "EnableInFulfillmentOfSectionDefault";
	public static final String BOL_EnableDocumentationOfSectionDefault = "EnableDocumentationOfSectionDefault";
	public static final String BOL_EnableEncounterSectionDefault = "EnableEncounterSectionDefault";
	
	/**
	 * ConfigReader collects every entry under PARENTS_General that contains this key and files its
	 * set under the key's value. If two entries share the value "C32", the later one replaces the
	 * earlier in the map.
	 */
	public static final String STR_FormType = "FormType";
	/**
	 * These flags are read from the same entry as its FormType value, so each form type carries
	 * its own copy of every setting.
	 */
	public static final String BOL_EnableFormArchiveButton = "EnableFormArchiveButton";
	public static final String BOL_EnableAuthorSection = "EnableAuthorSection";
	public static final String BOL_AddDataEnterer = "AddDataEnterer";
	public static final String BOL_EnableRecipientSection = "EnableRecipientSection";
	public static final String BOL_EnableLegalAuthenticatorSection = "EnableLegalAuthenticatorSection";
	public static final String BOL_EnableAuthenticatorSection = "EnableAuthenticatorSection";
	public static final String BOL_EnableParticipantSection = "EnableParticipantSection";
	public static final String BOL_EnablePatientContactSection = "EnablePatientContactSection";
	public static final String BOL_EnableDataEntererSection = "EnableDataEntererSection";
	public static final String BOL_EnableInFulfillmentOfSection = "EnableInFulfillmentOfSection";
	public static final String BOL_EnableDocumentationOfSection = "EnableDocumentationOfSection";
	public static final String BOL_EnableEncounterSection = "EnableEncounterSection";

	// BodyConfiguration section:
	// AuthorSection:
	public static final String BOL_AuthorSection_Organization_ShowCode = "AuthorOrganizationShowCode";
	public static final String BOL_AuthorSection_AddUser = "AddUserAsAuthor";
	
	// RecipientSection:
	public static final String BOL_RecipientSection_Organization_ShowCode = "RecipientOrganizationShowCode";
	public static final String BOL_RecipientSection_OrganizationCategory_ShowCode = "RecipientOrganizationCategoryShowCode";
	
	// ParticipantSection:
	public static final String BOL_ParticipantSection_Organization_ShowCode = "ParticipantOrganizationShowCode";
	
	// DocumentationOfSection
	public static final String BOL_DocumentationOfSection_Organization_ShowCode = "DocumentationOfOrganizationShowCode";

	// ReferralpassSection:
	public static final String BOL_ReferralSection_OrganizationCategory_ShowCode = "ReferralOrganizationCategoryShowCode";
	public static final String BOL_ReferralSection_Organization_ShowCode = "ReferralOrganizationShowCode";
	/**
	 * Unlike the ShowCode flags around it, this key holds a string value rather than a boolean.
	 */
	public static final String STR_ReferralSection_ReferralOID = "ReferralOID";
	
	// EDDispositionSection
	public static final String BOL_EDDispositionSection_Organization_ShowCode = "EDDispositionOrganizationShowCode";
	
	// AssessmentsSection
	public static final String BOL_AssessmentsSection_Organization_ShowCode = "AssessmentsOrganizationShowCode";

	// MedicationsSection
	// Options shall oder systems be able to use new prescribed medications or forms?
	public static final String BOL_MedicationsSection_AppendPackage = "AppendPackage";
	public static final String BOL_MedicationsSection_AppendForm = "AppendForm";
	 
}
