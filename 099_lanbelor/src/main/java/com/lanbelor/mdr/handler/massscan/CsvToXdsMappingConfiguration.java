/*
 * Holds the defaults and lookup tables of a CSV-to-XDS mapping: plain string defaults, single
 * classification defaults, and four string-keyed tables of classifications and organization
 * settings. It has no logic of its own. Each field is set and read only through its accessor pair,
 * and nothing here derives one value from another. The string and classification defaults start
 * null until set, while the four tables start as empty Hashtables.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.Hashtable;

public class CsvToXdsMappingConfiguration {

    /**
     * Stays null until setDefaultMimeType is called, and no fallback value is applied here.
     */
    private String defaultMimeType;

    /**
     * These string defaults, like the others, are stored exactly as given, with no check on format
     * or emptiness.
     */
    private String defaultLanguageCode;
    private String defaultObjectType;
    private String defaultAvailabilityStatus;

    private String defaultSubmissionSourceId;

    /**
     * The accessors for defaultArchiveSlotValue sit at the end of the class, after the table
     * accessors.
     */
    private String defaultArchiveSlotValue;
    private String defaultReferenceIdList;

    /**
     * Classification defaults are stored as the object passed in, and a null stays null.
     */
    private IHEClassification defaultClassCode;
    private IHEClassification defaultPracticeSettingCode;

    private IHEClassification defaultTypeCode;
    private IHEClassification defaultConfidentialityCode;
    private IHEClassification defaultFormatCode;
    private IHEClassification defaultHealthcareFacilityTypeCode;
    private IHEClassification defaultContentTypeCode;

    /**
     * The four tables start empty rather than null, so get returns null for an unknown key instead
     * of failing. Hashtable synchronizes each call and rejects null keys and values with
     * NullPointerException.
     */
    private Hashtable<String, IHEClassification> practiceSettingCodeMapping = new Hashtable<>();
    private Hashtable<String, IHEClassification> typeCodeMapping = new Hashtable<>();
    private Hashtable<String, IHEClassification> classCodeMapping = new Hashtable<>();
    /**
     * Organization settings keyed by a string. What the key means is decided by whoever fills the
     * table.
     */
    private Hashtable<String, OrganizationConfiguration> organizationConfigurationMapping = new Hashtable<>();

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
     * Returns the live table, not a copy, so a put through the result changes this configuration.
     */
    public Hashtable<String, OrganizationConfiguration> getOrganizationConfigurationMapping() {
        return organizationConfigurationMapping;
    }

    /**
     * Replaces the whole table. Passing null makes the getter return null afterwards instead of an
     * empty table.
     */
    public void setOrganizationConfigurationMapping(
            Hashtable<String, OrganizationConfiguration> organizationConfigurationMapping) {
        this.organizationConfigurationMapping = organizationConfigurationMapping;
    }

    /**
     * Like the organization table, the three classification tables are handed out and replaced as
     * whole objects, not copied.
     */
    public Hashtable<String, IHEClassification> getPracticeSettingCodeMapping() {
        return practiceSettingCodeMapping;
    }

    public void setPracticeSettingCodeMapping(Hashtable<String, IHEClassification> practiceSettingCodeMapping) {
        this.practiceSettingCodeMapping = practiceSettingCodeMapping;
    }

    public Hashtable<String, IHEClassification> getTypeCodeMapping() {
        return typeCodeMapping;
    }

    public void setTypeCodeMapping(Hashtable<String, IHEClassification> typeCodeMapping) {
        this.typeCodeMapping = typeCodeMapping;
    }

    public Hashtable<String, IHEClassification> getClassCodeMapping() {
        return classCodeMapping;
    }

    public void setClassCodeMapping(Hashtable<String, IHEClassification> classCodeMapping) {
        this.classCodeMapping = classCodeMapping;
    }

	/**
	 * Stays null until set, like the other string defaults.
	 */
	public String getDefaultArchiveSlotValue() {
		return defaultArchiveSlotValue;
	}

	public void setDefaultArchiveSlotValue(String defaultArchiveSlotValue) {
		this.defaultArchiveSlotValue = defaultArchiveSlotValue;
	}
    
    

}
