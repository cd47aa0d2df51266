/*
 * Names the keys read from a content map code item, with each constant holding its lookup string.
 * The level 1 handler passes AuthoringDevice.getKey() ("setAuthoringDevice"), Stylesheet.getKey()
 * and StylesheetId.getKey() to resolveCodeItem against the "cdal1ContentMap" item.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

public enum ContentMapKeySet
{
	AuthoringDevice("setAuthoringDevice"),
	AuthoringDeviceId("authoringDeviceId"),
	ClassCode("classCode"),
	ComponentOf("setComponentOf"),
	ContentTypeCode("contentTypeCode"),
	Confidentiality("confidentialityCode"),
	Country("countryCode"),
	DefaultOrganization("addDefaultOrganization"),
	Document("documentOID"),
	DocumentRelation("documentRelation"),
	Encoding("encoding"),
	Facility("facilityOID"),
	FormatCode("formatCode"),
	HealthcareFacilityTypeCode("healthcareFacilityTypeCode"),
	HomeCommunityId("homeCommunityId"),
	Locale("locale"),
	MapOBX("mapOBXFormatCode"),
	MimeTypeCode("mimeTypeCode"),
	PARTICIPANTClassCode("participant_classCode"),
	PARTICIPANTTemplateId("participant_templateIds"),
	PARTICIPANTTypeCode("participant_typeCode"),
	PracticeSettingCode("practiceSettingCode"),
	SectionTypeCode("sectionTypeCode"),
	ServiceEventCode("serviceEventCode"),
	/**
	 * Stylesheet ("setStylesheet") is the on/off switch read as a boolean, while StylesheetId
	 * ("stylesheet") supplies the file name placed in the href.
	 */
	Stylesheet("setStylesheet"),
	StylesheetId("stylesheet"),
	TemplateId("templateIds"),
	Title("title"),
	TRIGGERAddendum("addendumTrigger"),
	TRIGGERInsert("insertTrigger"),
	TRIGGERReplace("replaceTrigger"),
	TypeCode("typeCode"),
	UseMessageIDAsUniqueID("useMessageIDAsUniqueID"),
	IsolationCode("isolationCode"),
	GenderPattern("genderPattern"),
	PlacerOrderOID("placerOrderOID"),
	FillerOrderOID("fillerOrderOID"),
	Level2Template("level2Template"),
	LaboratorySpecialty("laboratorySpecialty"),
	/**
	 * The HL7-prefixed constants use their own names as keys, unlike the camel-case keys above.
	 */
	HL7CodeSystem("HL7CodeSystem"),
	HL7ConfidentialityCode("HL7ConfidentialityCode"),
	HL7PracticeSettingCode("HL7PracticeSettingCode"),
	HL7DocumentTypeCode("HL7DocumentTypeCode"),
	HL7DocumentRelation("HL7DocumentRelation"),
	HL7HospitalService("HL7HospitalService"),
	HL7HealthcareFacilityTypeCode("HL7HealthcareFacilityTypeCode"),
	HL7PatientClass("HL7PatientClass"),
	HL7ContactType("HL7ContactType"),
	HL7Relationship("HL7Relationship"),
	HL7CoverageType("HL7CoverageType"),
	HL7DiagnosisType("HL7DiagnosisType"),
	HL7ServiceEventCode("HL7ServiceEventCode");

	/**
	 * Each constant's key is fixed here. Renaming a constant leaves lookups intact, but changing a
	 * string breaks lookups of entries stored under the old key.
	 */
	private ContentMapKeySet(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	private String key;
}
