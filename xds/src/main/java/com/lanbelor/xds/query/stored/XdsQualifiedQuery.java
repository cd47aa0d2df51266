package com.lanbelor.xds.query.stored;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.ResultParsedObjects;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registry stored queries (ITI-18) sent to an XDS.b registry endpoint.
 */
public class XdsQualifiedQuery
{
	public static final String QUERY_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String ACTION = "urn:ihe:iti:2007:RegistryStoredQuery";
	public static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String GET_DOCUMENTS = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	public static final String GET_DOCUMENTS_AND_ASSOCIATIONS = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";
	public static final String GET_SUBMISSION_SET_AND_CONTENTS = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
	public static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";

	private final SoapEndpoint endpoint;
	private final STLSoap stl;

	public XdsQualifiedQuery(XdsB12Endpoint endpoint, STLSoap stl)
	{
		this.endpoint = endpoint;
		this.stl = stl;
	}

	public XdsQualifiedQuery(SoapEndpoint endpoint, STLSoap stl)
	{
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/**
	 * GetDocuments (ITI-18) by entryUUIDs or, when none are given, by uniqueIds.
	 *
	 * @param homeCommunityId the community of the entries, null for the local one
	 * @return the document entries, without their associations
	 */
	public List<DocumentItem> getDocuments(XdsAuditParameter audit, String[] entryUUIDs, String[] uniqueIds, String homeCommunityId)
			throws SException
	{
		Element query = newQuery(GET_DOCUMENTS, homeCommunityId);
		documentIds(query, entryUUIDs, uniqueIds);
		ResultParser parser = new ResultParser();
		try
		{
			return parser.parseDocuments(homeCommunityId, parsedResponse(query, audit), null);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
	}

	/**
	 * GetDocumentsAndAssociations (ITI-18) by entryUUIDs or, when none are given, by uniqueIds: each
	 * entry holds the associations it is source or target of.
	 */
	public List<DocumentItem> getDocumentsAndAssociations(XdsAuditParameter audit, String[] entryUUIDs, String[] uniqueIds,
			String homeCommunityId) throws SException
	{
		Element query = newQuery(GET_DOCUMENTS_AND_ASSOCIATIONS, homeCommunityId);
		documentIds(query, entryUUIDs, uniqueIds);
		ResultParser parser = new ResultParser();
		try
		{
			ResultParsedObjects objects = parsedResponse(query, audit);
			return parser.parseDocuments(homeCommunityId, objects, parser.parseAssociations(objects, null));
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
	}

	/**
	 * GetSubmissionSetAndContents (ITI-18) by the submission set's entryUUID or, when none is given,
	 * its uniqueId; the format and confidentiality codes (code^^scheme) filter the document entries.
	 * The submission set holds its HasMember associations, the entries those they are source or
	 * target of.
	 *
	 * @return null when the registry holds no such submission set
	 */
	public SubmissionSetContent getSubmissionSetContents(XdsAuditParameter audit, String entryUUID, String uniqueId,
			String[] formatCode, String[] confidentialityCode, String homeCommunityId) throws SException
	{
		Element query = newQuery(GET_SUBMISSION_SET_AND_CONTENTS, homeCommunityId);
		if (entryUUID != null)
			slot(query, "$XDSSubmissionSetEntryUUID", "'" + entryUUID + "'");
		else
			slot(query, "$XDSSubmissionSetUniqueId", "'" + uniqueId + "'");
		slot(query, "$XDSDocumentEntryFormatCode", list(formatCode));
		slot(query, "$XDSDocumentEntryConfidentialityCode", list(confidentialityCode));
		ResultParser parser = new ResultParser();
		try
		{
			ResultParsedObjects objects = parsedResponse(query, audit);
			List<SubmissionSetItem> subSets = parser.parseSubmissionSets(objects);
			if (subSets.isEmpty())
				return null;
			SubmissionSetItem subSet = subSets.get(0);
			List<AssociationItem> associations = parser.parseAssociations(objects, subSet);
			List<AssociationItem> members = new ArrayList<AssociationItem>();
			for (AssociationItem a : associations)
				if (subSet.getUUID().equals(a.getSource()))
					members.add(a);
			subSet.setAssociationItems(members);
			List<DocumentItem> docs = parser.parseDocuments(homeCommunityId, objects, associations);
			for (DocumentItem doc : docs)
				doc.setSubmissionSet(subSet);
			return new SubmissionSetContent(subSet, docs, parser.parseFolders(objects));
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
	}

	/**
	 * Retrieves the document of an entry (ITI-43) from this endpoint, by the entry's
	 * repositoryUniqueId, uniqueId and homeCommunityId.
	 */
	public DocumentResponse retrieveDocument(DocumentItem document) throws SException
	{
		try
		{
			return new XdsStoredQuery(endpoint, stl).retrieveDocument(document, null, stl);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, e.getMessage(), e);
		}
	}

	/**
	 * A stored query returning leaf class objects.
	 */
	private static Element newQuery(String queryId, String homeCommunityId) throws SException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().newDocument();
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
		Element rq = doc.createElementNS(QUERY_NS, "query:AdhocQueryRequest");
		doc.appendChild(rq);
		Element option = doc.createElementNS(QUERY_NS, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		option.setAttribute("returnType", "LeafClass");
		rq.appendChild(option);
		Element query = doc.createElementNS(RIM_NS, "rim:AdhocQuery");
		query.setAttribute("id", queryId);
		if (homeCommunityId != null)
			query.setAttribute("home", homeCommunityId);
		rq.appendChild(query);
		return query;
	}

	private static void documentIds(Element query, String[] entryUUIDs, String[] uniqueIds)
	{
		if (entryUUIDs != null)
			slot(query, "$XDSDocumentEntryEntryUUID", list(entryUUIDs));
		else
			slot(query, "$XDSDocumentEntryUniqueId", list(uniqueIds));
	}

	/**
	 * Sends the query and sorts the objects of the answer; a failure answer throws with its errors.
	 */
	private ResultParsedObjects parsedResponse(Element query, XdsAuditParameter audit) throws Exception
	{
		stl.debug("ITI-18 " + query.getAttribute("id") + " for " + audit + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), query.getOwnerDocument());
		SOAPMessage soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
		if (soapRsp.getSOAPBody().hasFault())
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, soapRsp.getSOAPBody().getFault().getFaultString());
		Element rsp = null;
		for (Node n = soapRsp.getSOAPBody().getFirstChild(); n != null && rsp == null; n = n.getNextSibling())
			if (n instanceof Element)
				rsp = (Element) n;
		if (rsp == null)
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, "empty query response");
		if (FAILURE.equals(rsp.getAttribute("status")))
		{
			StringBuilder errors = new StringBuilder("registry answers failure");
			NodeList nl = rsp.getElementsByTagNameNS("*", "RegistryError");
			for (int i = 0; i < nl.getLength(); i++)
				errors.append("; ").append(((Element) nl.item(i)).getAttribute("errorCode")).append(": ")
						.append(((Element) nl.item(i)).getAttribute("codeContext"));
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, errors.toString());
		}
		return new ResultParser().parseObjects(rsp);
	}

	/**
	 * FindDocuments for a patient (leaf class objects); each null parameter leaves its filter unset.
	 * Code parameters are given as codes in the form code^^scheme, times as DTM, statuses as status URNs.
	 *
	 * @return the registry's SOAP response, not parsed
	 */
	public SOAPMessage getDocumentsForPatientUnparsed(XdsAuditParameter audit, DocumentEntryPatientId patientId, String[] classCode,
			String[] typeCode, String[] practiceSettingCode, String[] healthcareFacilityTypeCode, String[] confidentialityCode,
			String creationTimeFrom, String creationTimeTo, String[] eventCodeList, String serviceStartTimeFrom, String serviceStartTimeTo,
			String[] formatCode, String[] status, String serviceStopTimeFrom, String serviceStopTimeTo, String[] authorPerson) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(QUERY_NS, "query:AdhocQueryRequest");
		doc.appendChild(rq);
		Element option = doc.createElementNS(QUERY_NS, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		option.setAttribute("returnType", "LeafClass");
		rq.appendChild(option);
		Element query = doc.createElementNS(RIM_NS, "rim:AdhocQuery");
		query.setAttribute("id", FIND_DOCUMENTS);
		rq.appendChild(query);
		slot(query, DocumentEntryPatientId.NAME, patientId.slotValue());
		slot(query, "$XDSDocumentEntryClassCode", list(classCode));
		slot(query, "$XDSDocumentEntryTypeCode", list(typeCode));
		slot(query, "$XDSDocumentEntryPracticeSettingCode", list(practiceSettingCode));
		slot(query, "$XDSDocumentEntryHealthcareFacilityTypeCode", list(healthcareFacilityTypeCode));
		slot(query, "$XDSDocumentEntryConfidentialityCode", list(confidentialityCode));
		slot(query, "$XDSDocumentEntryCreationTimeFrom", creationTimeFrom);
		slot(query, "$XDSDocumentEntryCreationTimeTo", creationTimeTo);
		slot(query, "$XDSDocumentEntryEventCodeList", list(eventCodeList));
		slot(query, "$XDSDocumentEntryServiceStartTimeFrom", serviceStartTimeFrom);
		slot(query, "$XDSDocumentEntryServiceStartTimeTo", serviceStartTimeTo);
		slot(query, "$XDSDocumentEntryFormatCode", list(formatCode));
		slot(query, "$XDSDocumentEntryStatus", list(status));
		slot(query, "$XDSDocumentEntryServiceStopTimeFrom", serviceStopTimeFrom);
		slot(query, "$XDSDocumentEntryServiceStopTimeTo", serviceStopTimeTo);
		slot(query, "$XDSDocumentEntryAuthorPerson", list(authorPerson));
		stl.debug("ITI-18 FindDocuments for " + audit + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), doc);
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * A slot of the query (none for a null value).
	 */
	private static void slot(Element query, String name, String value)
	{
		if (value == null) return;
		Document doc = query.getOwnerDocument();
		Element slot = doc.createElementNS(RIM_NS, "rim:Slot");
		slot.setAttribute("name", name);
		Element vl = doc.createElementNS(RIM_NS, "rim:ValueList");
		Element v = doc.createElementNS(RIM_NS, "rim:Value");
		v.setTextContent(value);
		vl.appendChild(v);
		slot.appendChild(vl);
		query.appendChild(slot);
	}

	/**
	 * A multi-valued parameter: ('a','b'); null for null.
	 */
	private static String list(String[] values)
	{
		if (values == null) return null;
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.length; i++)
			sb.append(i > 0 ? "," : "").append("'").append(values[i]).append("'");
		return sb.append(")").toString();
	}
}
