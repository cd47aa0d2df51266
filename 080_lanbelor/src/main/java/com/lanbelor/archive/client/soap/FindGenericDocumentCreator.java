/*
 * Builds the SOAP body for the urn:findGenericDocuments action. The body is a
 * FindGenericDocumentsRequest element that wraps a genericDocumentFuzzySearch element. That
 * element holds document criteria, a result limit, patient criteria and a nil visit search. One
 * constructor fills the patient and created/modified bounds, and the other fills the instance UID.
 * Fields that the chosen constructor does not set stay null and are passed on unchanged.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FindGenericDocumentCreator extends ArchiveSoapMessageCreator {
	private static final String SOAP_ACTION = "urn:findGenericDocuments";	
	
	private String patientId = null;
	private String createdFrom = null;
	private String createdTo = null;
	private String modifiedFrom = null;
	private String modifiedTo = null;
	private String instanceUid = null;
	private String[] unitNames = null;
	private int maxResults = 0;

	/**
	 * Searches by patient and date ranges; instanceUid keeps its null default.
	 */
	public FindGenericDocumentCreator(String endpoint, String user, String password, String patientId, String createdFrom, String createdTo, String modifiedFrom, String modifiedTo, String[] unitNames, int maxResults) {
		super(SOAP_ACTION, endpoint, user, password);
		this.patientId = patientId;
		this.createdFrom = createdFrom;
		this.createdTo = createdTo;
		this.modifiedFrom = modifiedFrom;
		this.modifiedTo = modifiedTo;
		this.unitNames = unitNames;
		this.maxResults = maxResults;
	}


	/**
	 * Searches by instance UID; patientId and all four date bounds keep their null defaults.
	 */
	public FindGenericDocumentCreator(String anEndpoint, String aUser, String aPassword, String aInstanceUid, String[] aUnitNames, int aMaxResults) {
		super(SOAP_ACTION, anEndpoint, aUser, aPassword);
		instanceUid = aInstanceUid;
		unitNames = aUnitNames;
		maxResults = aMaxResults;
	}


	@Override
	protected Element createBodyRootElement(Document parent){
		Element root = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "FindGenericDocumentsRequest");
		Element genericDocumentFuzzySearch = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "genericDocumentFuzzySearch");
		root.appendChild(genericDocumentFuzzySearch);
		
		// The children are appended in this order: document search, maximumResults, patient
		// search, visit search.
		genericDocumentFuzzySearch.appendChild(createDocumentSearchElement(parent, createdFrom, createdTo, modifiedFrom, modifiedTo, instanceUid, unitNames));
		
        Element maximumResults = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "maximumResults");
        // The limit is written as decimal text, so 25 becomes "25", and a zero or negative value
        // is sent as it is.
        maximumResults.setTextContent(Integer.toString(maxResults));
		genericDocumentFuzzySearch.appendChild(maximumResults);
		
		genericDocumentFuzzySearch.appendChild(createPatientSearchElement(parent, patientId));
		
		// The visit search is sent as an empty ns2 element carrying xsi:nil="1", so the request
		// has no visit criteria.
		genericDocumentFuzzySearch.appendChild(XMLUtils.createNullElement(parent, "visitFuzzySearch"));
		
		return root;
	}
}
