/*
 * Holds string constants for mapping XDS metadata to FHIR R4 under IHE MHD: canonical profile URLs
 * for comprehensive document, submission set and folder resources, extension URLs for XDS
 * attributes, a code system for list types, and URN identifiers for the XCA home community id and
 * for URI-valued identifier systems.
 */
package com.lanbelor.xds.fhir.r4.constants;

public class MHDConstants
{
	/**
	 * MHD Submission Set and Folder customSlots.
	 */
	public static final String SPIRIT_XDS_CUSTOM_SLOT = "http://visuapps.com/xds/customSlots";

	// profiles

	public static final String MHD_PROFILE_COMPREHENSIVE_DOCUMENT_REFERENCE = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.DocumentReference";
	public static final String MHD_PROFILE_COMPREHENSIVE_SUBMISSION_SET = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.SubmissionSet";
	public static final String MHD_PROFILE_COMPREHENSIVE_FOLDER = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.Folder";
	
	/**
	 * Names a CodeSystem rather than a StructureDefinition, so it is a coding system URL for
	 * list-type codes, not a profile.
	 */
	public static final String MHD_PROFILE_CS_LIST_TYPE = "https://profiles.ihe.net/ITI/MHD/CodeSystem/MHDlistTypes";
	/**
	 * Extended profiles of Author
	 */
	public static final String MHD_XDS_AUTHOR = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-authorOrg";
	public static final String MHD_XDS_INTENDED_RECIPIENT = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient";
	public static final String MHD_XDS_SOURCE_ID = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-sourceId";
	public static final String MHD_XDS_DESIGNATION_TYPE = "https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType";
	/**
	 * A URN in the XCA namespace rather than a profile URL like the entries above it.
	 */
	public static final String MHD_XCA_HOME_COMMUNITY_ID = "urn:ihe:iti:xca:2010:homeCommunityId";
	
	/**
	 * URN of RFC 3986, the URI standard; in FHIR it serves as the identifier system for values
	 * that are themselves URIs such as urn:oid or urn:uuid.
	 */
	public static final String MHD_RFC_URI = "urn:ietf:rfc:3986";


}
