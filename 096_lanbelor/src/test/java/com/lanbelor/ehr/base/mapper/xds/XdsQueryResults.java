/*
 * Shared fixtures for the XDS mapper tests. They provide a facility mapping, a validator that
 * answers for a user logged in at the NORTH facility, a code system tool, and builders for
 * stored-query document and submission set items with fixed metadata. Each validator() call builds
 * its own mapping and captures it in the anonymous validator.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.ehr.base.common.interfaces.IEhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stored-query results built through the XDS toolkit, the document validator of a user logged in at
 * one facility of a health care provider (GDA) with its facility mapping, and the code system tool.
 */
class XdsQueryResults
{
	static final String	DOMAIN		= "1.2.40.0.34.1";
	/**
	 * Patient id in CX form with DOMAIN as ISO assigning authority, that is
	 * "4711^^^&1.2.40.0.34.1&ISO".
	 */
	static final String	PATIENT_ID	= "4711^^^&" + DOMAIN + "&ISO";
	static final String	OWN_HCID	= "urn:oid:1.2.40.0.34.99.10";
	static final String	GDA			= "1.2.40.0.34.3";
	/**
	 * The facilities lie below the GDA OID: NORTH is "1.2.40.0.34.3.1.7" and SOUTH is
	 * "1.2.40.0.34.3.2".
	 */
	static final String	NORTH		= GDA + ".1.7";
	static final String	SOUTH		= GDA + ".2";
	static final String	LOINC		= "2.16.840.1.113883.6.1";

	/**
	 * North is found by its key, South only by its value.
	 */
	static SchemeSet facilityMapping() throws Exception
	{
		// NORTH has the same OID as key and value. SOUTH has the key "south" and its OID only as
		// value, so a lookup by OID finds it only by comparing values.
		SchemeSetImpl mapping = new SchemeSetImpl();
		CodeImpl north = new CodeImpl();
		mapping.addChild(north);
		north.setAttribute("key", NORTH);
		north.setAttribute("value", NORTH);
		north.setAttribute("display", "Klinik Nord");
		north.setAttribute("localDisplay", "KH Nord");
		north.setAttribute("shortcut", "KN");
		north.setAttribute("shortName", "KNord");
		// North also carries a child item with the key cmove and a pacsGroup attribute, so the
		// mapping entries are not flat.
		CI cmove = new CI();
		north.addChild(cmove);
		cmove.setAttribute("key", "cmove");
		cmove.setAttribute("pacsGroup", "PACS-1");
		CodeImpl south = new CodeImpl();
		mapping.addChild(south);
		south.setAttribute("key", "south");
		south.setAttribute("value", SOUTH);
		south.setAttribute("display", "Klinik Sued");
		south.setAttribute("shortName", "KSued");
		return mapping;
	}

	static EhrXdsDocValidatorI validator() throws Exception
	{
		SchemeSet mapping = facilityMapping();
		return new EhrXdsDocValidatorI()
		{
			public String getLanguage() { return "en"; }
			public String getLoginOrganisationOID() { return NORTH; }
			public String getLoginOrganisationGDA() { return GDA; }
			// Unlike OWN_HCID, this home community id has no urn:oid: prefix.
			public String getHomeCommunityID() { return "1.2.40.0.34.99.10"; }
			public SchemeSet getFacilityMapping() { return mapping; }
			// Institution names are replaced by the shortName attribute of the matched mapping
			// entry, such as KNord or KSued.
			public String getFacilityMappingAttribute() { return "shortName"; }
			public void flagDoc(DocumentClientDto document) { document.setFlagVisible(); }
			public void flagFolder(FolderClientDto folder) { folder.setCreateFolder(true); }
			// Builds the loader URI by appending the document's unique id as the uid query
			// parameter to a fixed local loader address.
			public void createLoaderUri(DocumentClientDto document) { document.setLoaderUri("http://localhost:8080/loader?uid=" + document.getUniqueId()); }
		};
	}

	static IEhrBaseCodeSystemTool codeSystemTool()
	{
		return new IEhrBaseCodeSystemTool()
		{
			public String getPatientIdTypeOfDomain(String domainUniversalID) { return null; }
			// Returns a display only for the exact string OWN_HCID; any other id, including the
			// bare OID without the urn:oid: prefix, gives null.
			public String getDisplayForHomeCommunity(String homeCommunityID) { return OWN_HCID.equals(homeCommunityID) ? "Own community" : null; }
		};
	}

	/**
	 * Each document gets the same patient, class code, type code, confidentiality code, status and
	 * creation time; only the uuid, unique id, MIME type, format code and author institution vary.
	 */
	static DocumentItem document(String uuid, String uniqueID, String mimeType, IHEClassification formatCode, String institution)
	{
		DocumentItem doc = new DocumentItem(uuid);
		doc.setUniqueID(uniqueID);
		doc.setPatientID(PATIENT_ID);
		doc.setName("Document " + uniqueID);
		doc.setClassCode(new IHEClassification("34133-9", "Epicrisis", LOINC));
		doc.setTypeCode(new IHEClassification("11490-0", "Entlassungsbrief", LOINC));
		doc.setFormatCode(formatCode);
		doc.setMimeType(new MimeType(mimeType, mimeType));
		doc.addConfidentialityCode(new IHEClassification("N", "N", "2.16.840.1.113883.5.25"));
		// Times are given as yyyyMMddHHmmss strings, so the submission set below is submitted
		// fifteen minutes after the document was created.
		doc.setCreationTime("20240131120000");
		doc.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		doc.setSourceRecordTargetInfo(new ArrayList<String>(Arrays.asList("PID-5|Muster^Eva")));
		// The author list is immutable, while the author's institution list is a mutable
		// ArrayList, so mappers may append institutions but cannot add authors.
		doc.setAuthor(Collections.singletonList(new AuthorMetadata(new ArrayList<String>(Arrays.asList(institution)),
				"123^Huber^Franz^^^Dr^^^&1.2.40.0.34.4&ISO", null)));
		return doc;
	}

	static SubmissionSetItem submissionSet(String uuid)
	{
		SubmissionSetItem ss = new SubmissionSetItem(uuid);
		ss.setUniqueID("1.2.40.0.34.99.3.1");
		ss.setPatientID(PATIENT_ID);
		ss.setSourceID("1.2.40.0.34.99.4");
		ss.setSubmissionTime("20240131121500");
		ss.setContentTypeCode(new IHEClassification("34133-9", "x", LOINC));
		return ss;
	}
}
