/*
 * Holds default XDS document metadata for mass scanning, plus three lookup maps, and fills them
 * from a SusiResource configuration node. parse reads plain attributes and turns each
 * classification child that is present into a MassScanXdsMetaDataClassification, after
 * ConfigurationUtil.addCodeAttributes is given a scheme URN and the scheme language. It then
 * rebuilds the MIME type and encounter maps and swaps each one in through its setter. Getters
 * return the maps themselves, so a caller's changes show up here.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class XdsMetadataConfiguration {
	private String defaultMimeType;
	private String defaultLanguageCode;
	private String defaultObjectType;
	/**
	 * parse never reads this value; only setDefaultAvailabilityStatus assigns it, so it stays null
	 * unless a caller sets it.
	 */
	private String defaultAvailabilityStatus;

	// xds metadata
	private String defaultSubmissionSourceId;
	private String defaultArchiveSlotValue;
	private String defaultReferenceIdList;

	/**
	 * Each classification is set only when its child node exists in the configuration, so an
	 * absent child leaves the field at its previous value, which is null on a new instance.
	 */
	private IHEClassification defaultClassCode;
	private IHEClassification defaultPracticeSettingCode;
	private IHEClassification defaultTypeCode;
	private IHEClassification defaultConfidentialityCode;
	private IHEClassification defaultFormatCode;
	private IHEClassification defaultHealthcareFacilityTypeCode;
	private IHEClassification defaultContentTypeCode;

	/**
	 * Filled by parse from each child of the encounterMapping node, child key to child value; the
	 * constructor creates it empty, so it is not null before parse runs.
	 */
	private ConcurrentHashMap<String, String> patientEncounterMapping;

	/**
	 * Starts empty, and parse never touches it; entries arrive only through the setter or through
	 * the map returned by the getter.
	 */
	private ConcurrentHashMap<String, OrganizationConfiguration> organizationConfigurationMapping = new ConcurrentHashMap<String, OrganizationConfiguration>();

	/**
	 * Keyed by each mimeTypeMapping child's key; parse replaces the whole map rather than adding
	 * to it.
	 */
	private ConcurrentHashMap<String, MimeTypeConfiguration> mimeTypeMapping = new ConcurrentHashMap<String, MimeTypeConfiguration>();

	/**
	 * Only patientEncounterMapping is created here; the other two maps have field initializers, so
	 * all three start empty.
	 */
	public XdsMetadataConfiguration() {
		this.patientEncounterMapping = new ConcurrentHashMap<String, String>();
	}

	public ConcurrentHashMap<String, String> getPatientEncounterMapping() {
		return patientEncounterMapping;
	}

	public void setPatientEncounterMapping(ConcurrentHashMap<String, String> patientEncounterMapping) {
		this.patientEncounterMapping = patientEncounterMapping;
	}

	/**
	 * parse configuration resource
	 * 
	 * @param configurationCI
	 * @throws CodeSystemException
	 */
	public void parse(SusiResource configurationCI) throws CodeSystemException {

		// A null resource makes parse do nothing, leaving every field as it was.
		if (configurationCI != null) {
			setDefaultLanguageCode(configurationCI.getAttrVal("defaultLanguageCode"));
			// Falls back to "de" when the attribute is absent and is passed as the language to
			// every classification below; it is not stored in a field.
			String schemeLanguage = configurationCI.getAttrVal("schemeLanguage", "de");

			setDefaultMimeType(configurationCI.getAttrVal("defaultMimeType"));
			setDefaultObjectType(configurationCI.getAttrVal("defaultObjectType"));
			setDefaultSubmissionSourceId(configurationCI.getAttrVal("defaultSubmissionSourceId"));
			setDefaultReferenceIdList(configurationCI.getAttrVal("defaultReferenceIdList"));

			// when default class code exists, set it
			if (configurationCI.ciExists("defaultClassCode")) {
				CodeObject classCodeCI = configurationCI.getCI("defaultClassCode");
				// The returned object replaces the one read from the resource. Only the URN
				// argument differs between the seven classification blocks.
				classCodeCI = ConfigurationUtil.addCodeAttributes(classCodeCI, "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", schemeLanguage);

				// Wrapping produces the IHEClassification type the field holds; the same read,
				// augment and wrap sequence repeats for the six codes that follow.
				this.setDefaultClassCode(new MassScanXdsMetaDataClassification(classCodeCI));
			}

			// when default practice setting code exists, set it
			if (configurationCI.ciExists("defaultPracticeSettingCode")) {
				CodeObject practiceSettingCodeCI = configurationCI.getCI("defaultPracticeSettingCode");
				practiceSettingCodeCI = ConfigurationUtil.addCodeAttributes(practiceSettingCodeCI, "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", schemeLanguage);
				this.setDefaultPracticeSettingCode(new MassScanXdsMetaDataClassification(practiceSettingCodeCI));
			}

			// when default type code exists, set it
			if (configurationCI.ciExists("defaultTypeCode")) {
				CodeObject typeCodeCI = configurationCI.getCI("defaultTypeCode");
				typeCodeCI = ConfigurationUtil.addCodeAttributes(typeCodeCI, "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", schemeLanguage);
				this.setDefaultTypeCode(new MassScanXdsMetaDataClassification(typeCodeCI));
			}

			// when default confidentiality code exists, set it
			if (configurationCI.ciExists("defaultConfidentialityCode")) {
				CodeObject confidentialityCodeCI = configurationCI.getCI("defaultConfidentialityCode");
				confidentialityCodeCI = ConfigurationUtil.addCodeAttributes(confidentialityCodeCI, "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", schemeLanguage);

				this.setDefaultConfidentialityCode(new MassScanXdsMetaDataClassification(confidentialityCodeCI));
			}

			// when default content type code exists, set it
			if (configurationCI.ciExists("defaultContentTypeCode")) {
				CodeObject ContentTypeCodeCI = configurationCI.getCI("defaultContentTypeCode");
				ContentTypeCodeCI = ConfigurationUtil.addCodeAttributes(ContentTypeCodeCI, "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", schemeLanguage);

				this.setDefaultContentTypeCode(new MassScanXdsMetaDataClassification(ContentTypeCodeCI));
			}

			// when default format code exists, set it
			if (configurationCI.ciExists("defaultFormatCode")) {
				CodeObject formatCodeCI = configurationCI.getCI("defaultFormatCode");
				formatCodeCI = ConfigurationUtil.addCodeAttributes(formatCodeCI, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", schemeLanguage);

				this.setDefaultFormatCode(new MassScanXdsMetaDataClassification(formatCodeCI));
			}

			// when default healthcare facility type code exists, set it
			if (configurationCI.ciExists("defaultHealthcareFacilityTypeCode")) {
				CodeObject healthcareFacilityTypeCodeCI = configurationCI.getCI("defaultHealthcareFacilityTypeCode");
				healthcareFacilityTypeCodeCI = ConfigurationUtil.addCodeAttributes(healthcareFacilityTypeCodeCI, "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", schemeLanguage);

				this.setDefaultHealthcareFacilityTypeCode(new MassScanXdsMetaDataClassification(healthcareFacilityTypeCodeCI));
			}

			// When the attribute is missing this becomes "AR"; the other plain attributes above
			// are stored as read, with no fallback.
			setDefaultArchiveSlotValue(configurationCI.getAttrVal("defaultArchiveSlotValue", "AR"));

			// Looks up the child node named mimeTypeMapping through the resource's filter; its
			// children become the MIME type entries.
			SusiResource documentMimeTypes = ((SusiResource) configurationCI).filter().resource("mimeTypeMapping");

			// Built locally and installed only after the loop, so the field never holds a
			// half-filled map, and entries from an earlier parse are dropped. If anything in the
			// loop throws, the previous map stays in place.
			ConcurrentHashMap<String, MimeTypeConfiguration> mimeTypeMapping = new ConcurrentHashMap<String, MimeTypeConfiguration>();

			// Only children that are SusiResource instances are kept; any other kind of child is
			// skipped without error.
			List<SusiResource> documentMimeTypeCIs = documentMimeTypes.getChildCOBs().stream().filter(SusiResource.class::isInstance).map(SusiResource.class::cast).collect(Collectors.toList());
			for (SusiResource documentMimeTypeCI : documentMimeTypeCIs) {
				MimeTypeConfiguration mimeTypeConfiguration = new MimeTypeConfiguration();
				mimeTypeConfiguration.parse(documentMimeTypeCI);

				// With two children of the same key, the later one wins; ConcurrentHashMap throws
				// NullPointerException on a null key.
				mimeTypeMapping.put(documentMimeTypeCI.getKey(), mimeTypeConfiguration);
			}

			setMimeTypeMapping(mimeTypeMapping);

			// build key and value for encounter mapping
			SusiResource encounterMapping = ((SusiResource) configurationCI).filter().resource("encounterMapping");
			// Built like the MIME map: a fresh map that is swapped in at the end and replaces all
			// earlier encounter entries.
			ConcurrentHashMap<String, String> encounterLocationMapping = new ConcurrentHashMap<String, String>();

			for (CodeObject encounterMappingItem : encounterMapping.getChilds()) {
				// Uses getChilds rather than the filtered getChildCOBs, so every child counts.
				// Duplicate keys keep the last value. A null key or value makes ConcurrentHashMap
				// throw NullPointerException and ends parse before the setter runs, after the MIME
				// map has already been replaced.
				encounterLocationMapping.put(encounterMappingItem.getKey(), encounterMappingItem.getValue());
			}

			setPatientEncounterMapping(encounterLocationMapping);
		}
	}

	public String getDefaultMimeType() {
		return defaultMimeType;
	}

	public void setDefaultMimeType(String defaultMimeType) {
		this.defaultMimeType = defaultMimeType;
	}

	public String getDefaultLanguageCode() {
		return defaultLanguageCode;
	}

	public void setDefaultLanguageCode(String defaultLanguageCode) {
		this.defaultLanguageCode = defaultLanguageCode;
	}

	public String getDefaultObjectType() {
		return defaultObjectType;
	}

	public void setDefaultObjectType(String defaultObjectType) {
		this.defaultObjectType = defaultObjectType;
	}

	public String getDefaultAvailabilityStatus() {
		return defaultAvailabilityStatus;
	}

	public void setDefaultAvailabilityStatus(String defaultAvailabilityStatus) {
		this.defaultAvailabilityStatus = defaultAvailabilityStatus;
	}

	public String getDefaultSubmissionSourceId() {
		return defaultSubmissionSourceId;
	}

	public void setDefaultSubmissionSourceId(String defaultSubmissionSourceId) {
		this.defaultSubmissionSourceId = defaultSubmissionSourceId;
	}

	public String getDefaultReferenceIdList() {
		return defaultReferenceIdList;
	}

	public void setDefaultReferenceIdList(String defaultReferenceIdList) {
		this.defaultReferenceIdList = defaultReferenceIdList;
	}

	public IHEClassification getDefaultClassCode() {
		return defaultClassCode;
	}

	public void setDefaultClassCode(IHEClassification defaultClassCode) {
		this.defaultClassCode = defaultClassCode;
	}

	public IHEClassification getDefaultPracticeSettingCode() {
		return defaultPracticeSettingCode;
	}

	public void setDefaultPracticeSettingCode(IHEClassification defaultPracticeSettingCode) {
		this.defaultPracticeSettingCode = defaultPracticeSettingCode;
	}

	public IHEClassification getDefaultTypeCode() {
		return defaultTypeCode;
	}

	public void setDefaultTypeCode(IHEClassification defaultTypeCode) {
		this.defaultTypeCode = defaultTypeCode;
	}

	public IHEClassification getDefaultConfidentialityCode() {
		return defaultConfidentialityCode;
	}

	public void setDefaultConfidentialityCode(IHEClassification defaultConfidentialityCode) {
		this.defaultConfidentialityCode = defaultConfidentialityCode;
	}

	public IHEClassification getDefaultFormatCode() {
		return defaultFormatCode;
	}

	public void setDefaultFormatCode(IHEClassification defaultFormatCode) {
		this.defaultFormatCode = defaultFormatCode;
	}

	public IHEClassification getDefaultHealthcareFacilityTypeCode() {
		return defaultHealthcareFacilityTypeCode;
	}

	public void setDefaultHealthcareFacilityTypeCode(IHEClassification defaultHealthcareFacilityTypeCode) {
		this.defaultHealthcareFacilityTypeCode = defaultHealthcareFacilityTypeCode;
	}

	public IHEClassification getDefaultContentTypeCode() {
		return defaultContentTypeCode;
	}

	public void setDefaultContentTypeCode(IHEClassification defaultContentTypeCode) {
		this.defaultContentTypeCode = defaultContentTypeCode;
	}

	/**
	 * Returns the live map, not a copy, so callers can fill it directly.
	 */
	public ConcurrentHashMap<String, OrganizationConfiguration> getOrganizationConfigurationMapping() {
		return this.organizationConfigurationMapping;
	}

	public void setOrganizationConfigurationMapping(ConcurrentHashMap<String, OrganizationConfiguration> organizationConfigurationMapping) {
		this.organizationConfigurationMapping = organizationConfigurationMapping;
	}

	public String getDefaultArchiveSlotValue() {
		return defaultArchiveSlotValue;
	}

	public void setDefaultArchiveSlotValue(String defaultArchiveSlotValue) {
		this.defaultArchiveSlotValue = defaultArchiveSlotValue;
	}

	public ConcurrentHashMap<String, MimeTypeConfiguration> getMimeTypeMapping() {
		return mimeTypeMapping;
	}

	public void setMimeTypeMapping(ConcurrentHashMap<String, MimeTypeConfiguration> mimeTypeMapping) {
		this.mimeTypeMapping = mimeTypeMapping;
	}
}
