/*
 * Builds ebRIM AdhocQueryRequest documents for registry stored queries, sends them as SOAP
 * messages with the RegistryStoredQuery action to the endpoint and turns the answers into the
 * query metadata items. newQuery starts every query request except the one of
 * getDocumentsForPatientUnparsed, and the slot helpers append one rim:Slot per filter, leaving out
 * each null value. Parsed queries go through parsedResponse, which rejects SOAP faults, empty
 * bodies and failure statuses; content then relates associations, submission sets, folders and
 * documents into a PatientContent. The Unparsed and Soap variants hand back the raw response,
 * objectRefs asks for references only, and custom arguments registered on the object are appended
 * to each request just before it is sent.
 */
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
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.query.stored.parameter.DocumentEntrySourcePatientId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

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
public class XdsQualifiedQuery extends XdsStoredQuery
{
	/**
	 * query:AdhocQueryRequest and query:ResponseOption use QUERY_NS; rim:AdhocQuery, rim:Slot and
	 * its values use RIM_NS, which objectRefs also uses to find ObjectRef elements in the answer.
	 */
	public static final String QUERY_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	/**
	 * SOAP action passed through SoapParameter with every request this class sends.
	 */
	public static final String ACTION = "urn:ihe:iti:2007:RegistryStoredQuery";
	/**
	 * Stored query ids; newQuery writes the one asked for into the AdhocQuery's id attribute,
	 * which parsedResponse also prints in its debug line.
	 */
	public static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String GET_DOCUMENTS = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	public static final String GET_DOCUMENTS_AND_ASSOCIATIONS = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";
	public static final String GET_SUBMISSION_SET_AND_CONTENTS = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
	public static final String FIND_DOCUMENTS_BY_REFERENCE_ID = "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492";
	/**
	 * The response status that parsedResponse turns into an exception listing the registry errors;
	 * any other status, or none, is parsed.
	 */
	public static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";

	/**
	 * Kept besides the superclass's copy because every send here takes its URL and security tokens
	 * for the SOAP client and builds the SoapParameter from it.
	 */
	private final SoapEndpoint endpoint;
	/**
	 * Receives the debug line before each send and is handed to the SOAP client and to the
	 * XdsStoredQuery that retrieveDocument creates.
	 */
	private final STLSoap stl;

	/**
	 * An XdsB12Endpoint is stored in the SoapEndpoint field, so this overload only selects the
	 * matching superclass constructor.
	 */
	public XdsQualifiedQuery(XdsB12Endpoint endpoint, STLSoap stl)
	{
		super(endpoint, stl);
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/**
	 * Used by CmpdStoredQuery and other callers holding a plain SoapEndpoint.
	 */
	public XdsQualifiedQuery(SoapEndpoint endpoint, STLSoap stl)
	{
		super(endpoint, stl);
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
		// The home attribute is set only for a non-null homeCommunityId; documentIds then adds
		// either the entryUUID slot or the uniqueId slot, never both.
		Element query = newQuery(GET_DOCUMENTS, homeCommunityId);
		documentIds(query, entryUUIDs, uniqueIds);
		ResultParser parser = new ResultParser();
		try
		{
			return parser.parseDocuments(homeCommunityId, parsedResponse(query, audit), null);
		}
		catch (Exception e)
		{
			// Every failure, also an SException from parsedResponse for a fault or failure status,
			// is wrapped again as XDSConsumerQueryFailed with its message.
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
	}

	/**
	 * GetDocuments (ITI-18) by entryUUIDs or, when none are given, by uniqueIds.
	 *
	 * @return the registry's SOAP response, not parsed
	 */
	public SOAPMessage getDocumentsUnparsed(XdsAuditParameter audit, String[] entryUUIDs, String[] uniqueIds, String homeCommunityId)
			throws Exception
	{
		// Built like getDocuments but sent without parsedResponse, so the caller gets whatever the
		// SOAP client returns, faults included.
		Element query = newQuery(GET_DOCUMENTS, homeCommunityId);
		// documentIds already treats an empty array as absent; passing null here leads to the same
		// uniqueId choice.
		documentIds(query, entryUUIDs != null && entryUUIDs.length > 0 ? entryUUIDs : null, uniqueIds);
		// Custom slots must be on the element before createSoap serializes the owner document, or
		// they would be missing from the request.
		for (String[] argument : customQueryArguments)
			slot(query, argument[0], argument[1]);
		stl.debug("ITI-18 GetDocuments for " + audit + " to " + endpoint.getUrl());
		// The request body is the whole owner document, whose root is the AdhocQueryRequest made
		// by newQuery.
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), query.getOwnerDocument());
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * GetDocumentsAndAssociations (ITI-18) by entryUUIDs or, when none are given, by uniqueIds: each
	 * entry holds the associations it is source or target of.
	 */
	public List<DocumentItem> getDocumentsAndAssociations(XdsAuditParameter audit, String[] entryUUIDs, String[] uniqueIds,
			String homeCommunityId) throws SException
	{
		// Same query shape and id rule as getDocuments, with the GetDocumentsAndAssociations id.
		Element query = newQuery(GET_DOCUMENTS_AND_ASSOCIATIONS, homeCommunityId);
		documentIds(query, entryUUIDs, uniqueIds);
		ResultParser parser = new ResultParser();
		try
		{
			ResultParsedObjects objects = parsedResponse(query, audit);
			// Associations are parsed first, with no submission set, because parseDocuments takes
			// them for the entries.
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
		// An entryUUID wins over uniqueId; the chosen id is sent as one quoted value, e.g.
		// 'urn:uuid:x' for entryUUID urn:uuid:x.
		Element query = newQuery(GET_SUBMISSION_SET_AND_CONTENTS, homeCommunityId);
		if (entryUUID != null)
			slot(query, "$XDSSubmissionSetEntryUUID", "'" + entryUUID + "'");
		else
			slot(query, "$XDSSubmissionSetUniqueId", "'" + uniqueId + "'");
		// Each code array becomes one list slot, e.g. {"c1^^s1","c2^^s2"} gives
		// ('c1^^s1','c2^^s2'); a null array leaves the slot out.
		slot(query, "$XDSDocumentEntryFormatCode", list(formatCode));
		slot(query, "$XDSDocumentEntryConfidentialityCode", list(confidentialityCode));
		ResultParser parser = new ResultParser();
		try
		{
			ResultParsedObjects objects = parsedResponse(query, audit);
			// Only the first parsed submission set is used; an answer without one gives null
			// rather than an exception.
			List<SubmissionSetItem> subSets = parser.parseSubmissionSets(objects);
			if (subSets.isEmpty())
				return null;
			SubmissionSetItem subSet = subSets.get(0);
			// Associations are parsed against the set and split: members keeps those whose source
			// is the set's entryUUID, while the full list goes to parseDocuments for the entries.
			List<AssociationItem> associations = parser.parseAssociations(objects, subSet);
			List<AssociationItem> members = new ArrayList<AssociationItem>();
			for (AssociationItem a : associations)
				if (subSet.getUUID().equals(a.getSource()))
					members.add(a);
			subSet.setAssociationItems(members);
			List<DocumentItem> docs = parser.parseDocuments(homeCommunityId, objects, associations);
			// Every entry of the answer is pointed at this submission set, whatever associations
			// link it.
			for (DocumentItem doc : docs)
				doc.setSubmissionSet(subSet);
			// Folders come straight from parseFolders; this method relates nothing to them.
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
			// Delegates to a new XdsStoredQuery on this endpoint and log; any failure, transport
			// errors included, is reported as IHE_XDSMissingDocument.
			return new XdsStoredQuery(endpoint, stl).retrieveDocument(document, null, stl);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, e.getMessage(), e);
		}
	}

	/**
	 * FindDocumentsByReferenceId (ITI-18): the approved document entries of the patient (CX) that
	 * hold one of the reference ids in their referenceIdList.
	 */
	public List<DocumentItem> findDocumentsByReferenceId(XdsAuditParameter audit, String patientId, String[] referenceIds) throws SException
	{
		// No community id: the query carries no home attribute and the entries are parsed with a
		// null community.
		Element query = newQuery(FIND_DOCUMENTS_BY_REFERENCE_ID, null);
		slot(query, "$XDSDocumentEntryPatientId", "'" + patientId + "'");
		// The status is fixed to Approved and written as the URN directly, without going through
		// status().
		slot(query, "$XDSDocumentEntryStatus", list(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" }));
		// A null referenceIds array leaves the reference slot out.
		slot(query, "$XDSDocumentEntryReferenceIdList", list(referenceIds));
		try
		{
			return new ResultParser().parseDocuments(null, parsedResponse(query, audit), null);
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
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
			// Each query gets its own DOM document, so slots added to one request never reach
			// another.
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().newDocument();
		}
		catch (Exception e)
		{
			// A failure to create the document builder is reported as UnexpectedError rather than
			// as a query failure.
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
		Element rq = doc.createElementNS(QUERY_NS, "query:AdhocQueryRequest");
		doc.appendChild(rq);
		// returnComposedObjects and LeafClass ask for full objects; objectRefs later switches
		// returnType on this element to ObjectRef.
		Element option = doc.createElementNS(QUERY_NS, "query:ResponseOption");
		option.setAttribute("returnComposedObjects", "true");
		option.setAttribute("returnType", "LeafClass");
		// ResponseOption is appended before AdhocQuery so it is the query's previous sibling,
		// which objectRefs relies on to find it.
		rq.appendChild(option);
		Element query = doc.createElementNS(RIM_NS, "rim:AdhocQuery");
		query.setAttribute("id", queryId);
		if (homeCommunityId != null)
			query.setAttribute("home", homeCommunityId);
		rq.appendChild(query);
		// Callers get the AdhocQuery element and reach the request through its owner document.
		return query;
	}

	private static void documentIds(Element query, String[] entryUUIDs, String[] uniqueIds)
	{
		// An empty entryUUID array counts as absent; then the uniqueId slot is used, and a null
		// uniqueIds array leaves both slots out.
		if (entryUUIDs != null && entryUUIDs.length > 0)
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
		// The custom slots are appended to this query element itself, so sending the same element
		// twice would add them twice.
		for (String[] argument : customQueryArguments)
			slot(query, argument[0], argument[1]);
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), query.getOwnerDocument());
		SOAPMessage soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
		// A SOAP fault becomes XDSConsumerQueryFailed with the fault string before anything else
		// of the body is read.
		if (soapRsp.getSOAPBody().hasFault())
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, soapRsp.getSOAPBody().getFault().getFaultString());
		partialErrors(soapRsp);
		Element rsp = null;
		// Takes the first element child of the body, skipping text nodes; the loop stops as soon
		// as rsp is set.
		for (Node n = soapRsp.getSOAPBody().getFirstChild(); n != null && rsp == null; n = n.getNextSibling())
			if (n instanceof Element)
				rsp = (Element) n;
		if (rsp == null)
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, "empty query response");
		// A failure status collects each RegistryError below the response in any namespace, e.g.
		// "registry answers failure; E1: c1; E2: c2" for two errors.
		if (FAILURE.equals(rsp.getAttribute("status")))
		{
			StringBuilder errors = new StringBuilder("registry answers failure");
			NodeList nl = rsp.getElementsByTagNameNS("*", "RegistryError");
			for (int i = 0; i < nl.getLength(); i++)
				errors.append("; ").append(((Element) nl.item(i)).getAttribute("errorCode")).append(": ")
						.append(((Element) nl.item(i)).getAttribute("codeContext"));
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, errors.toString());
		}
		// Only the Failure status throws; any other status value, or none, goes on to
		// parseObjects.
		return new ResultParser().parseObjects(rsp);
	}

	/**
	 * FindDocuments for a patient (leaf class objects); each null parameter leaves its filter unset.
	 * Code parameters are given as codes in the form code^^scheme (the class, type, event and format
	 * codes as code parameters), times as DTM, statuses as status URNs.
	 *
	 * @return the registry's SOAP response, not parsed
	 */
	public SOAPMessage getDocumentsForPatientUnparsed(XdsAuditParameter audit, DocumentEntryPatientId patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, String[] practiceSettingCode, String[] healthcareFacilityTypeCode, String[] confidentialityCode,
			String creationTimeFrom, String creationTimeTo, CodeQueryParameter eventCodeList, String serviceStartTimeFrom, String serviceStartTimeTo,
			CodeQueryParameter formatCode, String[] status, String serviceStopTimeFrom, String serviceStopTimeTo, String[] authorPerson) throws Exception
	{
		// Builds the request itself instead of using newQuery, so it never carries a home
		// attribute; ResponseOption and AdhocQuery are made the same way.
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
		// The patient slot takes its name from DocumentEntryPatientId.NAME and its value from
		// slotValue(), instead of quoting a plain string.
		slot(query, DocumentEntryPatientId.NAME, patientId.slotValue());
		// Code parameters are joined as code^^scheme into one list slot per filter, while the
		// String[] codes are quoted as given.
		slot(query, "$XDSDocumentEntryClassCode", list(codes(classCode)));
		slot(query, "$XDSDocumentEntryTypeCode", list(codes(typeCode)));
		slot(query, "$XDSDocumentEntryPracticeSettingCode", list(practiceSettingCode));
		slot(query, "$XDSDocumentEntryHealthcareFacilityTypeCode", list(healthcareFacilityTypeCode));
		slot(query, "$XDSDocumentEntryConfidentialityCode", list(confidentialityCode));
		// Time bounds are sent as given, without quotes, and each null bound leaves its slot out.
		slot(query, "$XDSDocumentEntryCreationTimeFrom", creationTimeFrom);
		slot(query, "$XDSDocumentEntryCreationTimeTo", creationTimeTo);
		slot(query, "$XDSDocumentEntryEventCodeList", list(codes(eventCodeList)));
		slot(query, "$XDSDocumentEntryServiceStartTimeFrom", serviceStartTimeFrom);
		slot(query, "$XDSDocumentEntryServiceStartTimeTo", serviceStartTimeTo);
		slot(query, "$XDSDocumentEntryFormatCode", list(codes(formatCode)));
		// Status names are expanded to URNs first, e.g. Approved becomes
		// urn:oasis:names:tc:ebxml-regrep:StatusType:Approved.
		slot(query, "$XDSDocumentEntryStatus", list(status(status)));
		slot(query, "$XDSDocumentEntryServiceStopTimeFrom", serviceStopTimeFrom);
		slot(query, "$XDSDocumentEntryServiceStopTimeTo", serviceStopTimeTo);
		slot(query, "$XDSDocumentEntryAuthorPerson", list(authorPerson));
		for (String[] argument : customQueryArguments)
			slot(query, argument[0], argument[1]);
		stl.debug("ITI-18 FindDocuments for " + audit + " to " + endpoint.getUrl());
		// The request document is serialized here, after the custom slots were added just above.
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), doc);
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * The codes of a code parameter as code^^scheme; null for null.
	 */
	private static String[] codes(CodeQueryParameter parameter)
	{
		if (parameter == null) return null;
		List<String> codes = new ArrayList<String>();
		// Example: codes c1 in scheme s1 and c2 in s2 give {"c1^^s1","c2^^s2"}; a parameter
		// without codes gives an empty array, which list renders as ().
		for (CodeSchema code : parameter.getCodes())
			codes.add(code.getCode() + "^^" + code.getSchema());
		return codes.toArray(new String[0]);
	}

	/**
	 * GetDocumentsAndAssociations (ITI-18) by entryUUIDs or uniqueIds: the documents found, related to their associations,
	 * as the content of their patient.
	 *
	 * @param metadataLevel the metadata level asked for ("1": document entries), null for the registry's default
	 * @param objectType the document entry types asked for, null for all
	 */
	public PatientContent getAllByDocumentID(XdsAuditParameter audit, String[] entryUUIDs, String[] uniqueIds, String homeCommunityId,
			String metadataLevel, String[] objectType) throws SException
	{
		// Same entries as getDocumentsAndAssociations, but the answer goes through content, so
		// entries, submission sets, folders and associations are related into one PatientContent
		// without a patient id.
		Element query = newQuery(GET_DOCUMENTS_AND_ASSOCIATIONS, homeCommunityId);
		documentIds(query, entryUUIDs, uniqueIds);
		// metadataLevel is sent unquoted as given; a null metadataLevel or objectType leaves its
		// slot out.
		slot(query, "$MetadataLevel", metadataLevel);
		slot(query, "$XDSDocumentEntryType", list(objectType));
		return content(query, audit, null, homeCommunityId);
	}

	/**
	 * A slot of the query (none for a null value).
	 */
	private static void slot(Element query, String name, String value)
	{
		// A null value produces no slot, which is how each optional filter is left out.
		if (value == null) return;
		Document doc = query.getOwnerDocument();
		Element slot = doc.createElementNS(RIM_NS, "rim:Slot");
		slot.setAttribute("name", name);
		Element vl = doc.createElementNS(RIM_NS, "rim:ValueList");
		Element v = doc.createElementNS(RIM_NS, "rim:Value");
		// The value becomes the text of the single rim:Value as given; quoting is left to callers,
		// as with list and the '...' strings.
		v.setTextContent(value);
		vl.appendChild(v);
		slot.appendChild(vl);
		// Slots are appended in call order after any already on the query.
		query.appendChild(slot);
	}

	/**
	 * A multi-valued parameter: ('a','b'); null for null.
	 */
	/**
	 * The status values as the registry takes them: a status given by its name ("Approved") as its
	 * URN (urn:oasis:names:tc:ebxml-regrep:StatusType:Approved).
	 */
	private static String[] status(String[] values)
	{
		// A null array stays null so list and slot leave the filter out.
		if (values == null) return null;
		String[] urns = new String[values.length];
		// A value with a colon is kept as a URN already, a bare name gets the StatusType prefix
		// and a null element stays null; example: {"Approved","urn:a:b"} gives
		// {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved","urn:a:b"}.
		for (int i = 0; i < values.length; i++)
			urns[i] = values[i] == null || values[i].contains(":") ? values[i] : "urn:oasis:names:tc:ebxml-regrep:StatusType:" + values[i];
		return urns;
	}

	private static String list(String[] values)
	{
		if (values == null) return null;
		StringBuilder sb = new StringBuilder("(");
		// Example: {"a","b"} gives ('a','b'), {"a"} gives ('a') and an empty array gives ().
		for (int i = 0; i < values.length; i++)
			sb.append(i > 0 ? "," : "").append("'").append(values[i]).append("'");
		return sb.append(")").toString();
	}

	/**
	 * More stored query ids, used as the AdhocQuery id by the methods below through the same
	 * newQuery path.
	 */
	public static final String FIND_FOLDERS = "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
	public static final String GET_ALL = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
	public static final String GET_FOLDERS = "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
	public static final String GET_FOLDER_AND_CONTENTS = "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
	public static final String GET_RELATED_DOCUMENTS = "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";
	public static final String FETCH = "urn:uuid:f2072993-9478-41df-a603-8f016706efe8";
	public static final String FIND_DOCUMENTS_FOR_MULTIPLE_PATIENTS = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";

	/**
	 * GetFolders (ITI-18) by entryUUIDs or, when none are given, by uniqueIds.
	 */
	public List<FolderItem> getFolders(XdsAuditParameter audit, String[] entryUUIDs, String[] uniqueIds, String homeCommunityId) throws SException
	{
		Element query = newQuery(GET_FOLDERS, homeCommunityId);
		// Same id rule as documentIds: a non-empty entryUUID array wins, otherwise the uniqueId
		// list, and null uniqueIds leaves both out.
		if (entryUUIDs != null && entryUUIDs.length > 0)
			slot(query, "$XDSFolderEntryUUID", list(entryUUIDs));
		else
			slot(query, "$XDSFolderUniqueId", list(uniqueIds));
		try
		{
			// Folders are parsed alone; no associations or documents are related to them here.
			return new ResultParser().parseFolders(parsedResponse(query, audit));
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
	}

	/**
	 * FindFolders (ITI-18) of the patient (CX).
	 */
	public PatientContent getFolders(XdsAuditParameter audit, String patientId, DateTimeRange lastUpdateTime, CodeQueryParameter codeList,
			String[] folderStatus, String[] associationStatus, String metadataLevel) throws SException
	{
		// FindFolders carries no home attribute and sends the patient id as one quoted value.
		Element query = newQuery(FIND_FOLDERS, null);
		slot(query, "$XDSFolderPatientId", "'" + patientId + "'");
		// lastUpdateTime becomes $XDSFolderLastUpdateTimeFrom and $XDSFolderLastUpdateTimeTo
		// slots, each left out for a null bound.
		range(query, "$XDSFolderLastUpdateTime", lastUpdateTime);
		// Folder codes use slotValues, so one code parameter may add several $XDSFolderCodeList
		// slots.
		codes(query, "$XDSFolderCodeList", codeList);
		slot(query, "$XDSFolderStatus", list(status(folderStatus)));
		slot(query, "$XDSAssociationStatus", list(status(associationStatus)));
		slot(query, "$MetadataLevel", metadataLevel);
		// The patient id given here becomes the PatientContent's id.
		return content(query, audit, patientId, null);
	}

	/**
	 * GetFolderAndContents (ITI-18) by the folder's entryUUID or, when none is given, its uniqueId;
	 * the format and confidentiality codes filter the document entries.
	 */
	public FolderContent getFolderContents(XdsAuditParameter audit, String entryUUID, String uniqueId, CodeQueryParameter formatCode,
			CodeQueryParameter confidentialityCode, String[] associationStatus, String[] availability, String metadataLevel,
			String homeCommunityId) throws SException
	{
		Element query = newQuery(GET_FOLDER_AND_CONTENTS, homeCommunityId);
		// An entryUUID wins over uniqueId, each sent as one quoted value.
		if (entryUUID != null)
			slot(query, "$XDSFolderEntryUUID", "'" + entryUUID + "'");
		else
			slot(query, "$XDSFolderUniqueId", "'" + uniqueId + "'");
		// Codes here use the parameter's slotValues, not the ^^-joined list of
		// getSubmissionSetContents.
		codes(query, "$XDSDocumentEntryFormatCode", formatCode);
		codes(query, "$XDSDocumentEntryConfidentialityCode", confidentialityCode);
		slot(query, "$XDSAssociationStatus", list(status(associationStatus)));
		slot(query, "$XDSDocumentEntryAvailability", list(availability));
		slot(query, "$MetadataLevel", metadataLevel);
		// content runs the relation step with no patient id; this method then reads the result
		// through the first folder's document list.
		PatientContent content = content(query, audit, null, homeCommunityId);
		// An answer without folders throws instead of returning null, unlike
		// getSubmissionSetContents.
		if (content.getFolders().isEmpty())
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, "the registry holds no folder " + (entryUUID != null ? entryUUID : uniqueId));
		// Only the first folder is used, and the FolderContent shares that folder's own document
		// list.
		FolderItem folder = content.getFolders().get(0);
		return new FolderContent(folder, folder.getDocuments());
	}

	/**
	 * GetRelatedDocuments (ITI-18): the entries that replace, transform, append or sign the entry,
	 * with the entry itself.
	 */
	public PatientContent getDocumentHistory(XdsAuditParameter audit, String entryUUID, String[] availability, String metadataLevel,
			String homeCommunityId) throws SException
	{
		Element query = newQuery(GET_RELATED_DOCUMENTS, homeCommunityId);
		slot(query, "$XDSDocumentEntryEntryUUID", "'" + entryUUID + "'");
		// Asks for each association type of this fixed list: RPLC, XFRM, APND, XFRM_RPLC and
		// signs.
		slot(query, "$AssociationTypes", list(new String[] { "urn:ihe:iti:2007:AssociationType:RPLC", "urn:ihe:iti:2007:AssociationType:XFRM",
				"urn:ihe:iti:2007:AssociationType:APND", "urn:ihe:iti:2007:AssociationType:XFRM_RPLC", "urn:ihe:iti:2007:AssociationType:signs" }));
		slot(query, "$XDSDocumentEntryAvailability", list(availability));
		slot(query, "$MetadataLevel", metadataLevel);
		// The answer is a PatientContent without patient id, holding the related entries as
		// content builds them.
		return content(query, audit, null, homeCommunityId);
	}

	/**
	 * The imaging (DICOM) document entries of the patient: FindDocumentsByReferenceId with the study
	 * instance UID, accession number and study id as reference ids, FindDocuments without any.
	 */
	public List<DocumentItem> getDicomDocumentsForPatient(XdsAuditParameter audit, String patientId, CodeQueryParameter eventCodes,
			String studyInstanceUID, String accessionNumber, String referringPhysician, String studyId, String[] status,
			String[] availability, String metadataLevel, String[] objectType) throws SException
	{
		// Each given identifier becomes a reference id with its type URN after four carets;
		// example: accession A1 alone gives ('A1^^^^urn:ihe:iti:xds:2013:accession').
		List<String> referenceIds = new ArrayList<String>();
		if (studyInstanceUID != null)
			referenceIds.add(studyInstanceUID + "^^^^urn:ihe:iti:xds:2016:studyInstanceUID");
		if (accessionNumber != null)
			referenceIds.add(accessionNumber + "^^^^urn:ihe:iti:xds:2013:accession");
		if (studyId != null)
			referenceIds.add(studyId + "^^^^urn:ihe:iti:xds:2013:uniqueId");
		// With no reference id at all the query falls back to FindDocuments and the reference slot
		// below is skipped.
		Element query = newQuery(referenceIds.isEmpty() ? FIND_DOCUMENTS : FIND_DOCUMENTS_BY_REFERENCE_ID, null);
		slot(query, "$XDSDocumentEntryPatientId", "'" + patientId + "'");
		if (!referenceIds.isEmpty())
			slot(query, "$XDSDocumentEntryReferenceIdList", list(referenceIds.toArray(new String[0])));
		codes(query, "$XDSDocumentEntryEventCodeList", eventCodes);
		// The referring physician, when given, is sent as the one author person.
		slot(query, "$XDSDocumentEntryAuthorPerson", referringPhysician == null ? null : list(new String[] { referringPhysician }));
		slot(query, "$XDSDocumentEntryStatus", list(status(status)));
		slot(query, "$XDSDocumentEntryAvailability", list(availability));
		slot(query, "$MetadataLevel", metadataLevel);
		slot(query, "$XDSDocumentEntryType", list(objectType));
		// Only the document list of the related content is returned.
		return content(query, audit, patientId, null).getDocuments();
	}

	/**
	 * FindDocuments (ITI-18) of the patient returning object references: entries with their
	 * entryUUID only.
	 */
	public List<DocumentItem> getDocumentUUIDsForPatient(XdsAuditParameter audit, PatientId patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String[] status) throws SException
	{
		Element query = newQuery(FIND_DOCUMENTS, null);
		// patient() adds the patient slot under the argument's own name and, for a source patient
		// id, the XDS patient id too.
		patient(query, patientId);
		// Status is filtered; availability, metadataLevel and objectType are passed as null and
		// stay unset.
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, status, null, null, null);
		// objectRefs switches the response option to ObjectRef, so each returned DocumentItem
		// carries only its entryUUID.
		return objectRefs(query, audit);
	}

	/**
	 * FindDocumentsForMultiplePatients (ITI-51) of the patients (CX) returning object references.
	 */
	public List<DocumentItem> getDocumentUUIDsForPatient(XdsAuditParameter audit, List<String> patientIds, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String[] status) throws SException
	{
		Element query = newQuery(FIND_DOCUMENTS_FOR_MULTIPLE_PATIENTS, null);
		// All patients go into one list slot, e.g. ('P1','P2').
		slot(query, "$XDSDocumentEntryPatientId", list(patientIds.toArray(new String[0])));
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, status, null, null, null);
		return objectRefs(query, audit);
	}

	/**
	 * Fetch (ITI-63) of the patient's on-demand and stable documents through the initiating gateway
	 * of the community.
	 */
	public PatientContent fetchDocumentsForPatient(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String[] status,
			String homeCommunityId) throws SException
	{
		// Unlike the FindDocuments queries, Fetch carries the home attribute when homeCommunityId
		// is given, and the same id is passed to content for parsing.
		Element query = newQuery(FETCH, homeCommunityId);
		slot(query, "$XDSDocumentEntryPatientId", "'" + patientId + "'");
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, status, null, null, null);
		return content(query, audit, patientId, homeCommunityId);
	}

	/**
	 * FindDocuments (ITI-18) of the patient with the submission sets, folders and associations of the
	 * entries found (GetAll of the patient, filtered to them: the folders that hold one of them); the
	 * folder codes keep the folders that carry one of them, includeHistory keeps deprecated entries
	 * that were replaced.
	 */
	public PatientContent getDocuments(XdsAuditParameter audit, PatientId patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, CodeQueryParameter folderCodes,
			boolean returnAll, String[] status, String[] availability, String metadataLevel, String[] objectType, boolean includeHistory)
			throws SException
	{
		// Step one is the plain FindDocuments; includeHistory replaces the status filter with
		// Identifier.Status_All.
		PatientContent found = getDocumentsAndRelationForPatient(audit, patientId, classCode, typeCode, practiceSettingCode, creationTime,
				serviceStartTime, serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode,
				includeHistory ? Identifier.Status_All : status, availability, metadataLevel, objectType);
		// Without returnAll the related FindDocuments content is the result and GetAll is never
		// sent.
		if (!returnAll)
			return found;
		// The entryUUIDs found decide which GetAll objects are kept.
		List<String> uuids = new ArrayList<String>();
		for (DocumentItem doc : found.getDocuments())
			uuids.add(doc.getUUID());
		// GetAll uses the first argument value of patientId, all submission set and folder
		// statuses, no association status filter and the same format and confidentiality codes.
		PatientContent all = getAllForPatient(audit, patientId.getArgumentValues()[0], includeHistory ? Identifier.Status_All : status,
				Identifier.Status_All, Identifier.Status_All, null, formatCode, confidentialityCode, metadataLevel, objectType, includeHistory);
		// The result takes its patient id from the GetAll content.
		PatientContent content = new PatientContent(all.getPatientID());
		// Entries come from GetAll's answer, not the first one; example: FindDocuments found U1
		// and U2, GetAll returned U1, U2 and U3, so U1 and U2 are kept.
		for (DocumentItem doc : all.getDocuments())
			if (uuids.contains(doc.getUUID()))
				content.addDocument(doc);
		// A folder stays when one of its entries was found and, if folderCodes are given,
		// hasCodeOf accepts its code list; with F1{U3} and F2{U2} and no folderCodes only F2
		// stays.
		for (FolderItem folder : all.getFolders())
			if (folder.getDocuments().stream().anyMatch(doc -> uuids.contains(doc.getUUID()))
					&& (folderCodes == null || folderCodes.hasCodeOf(folder.getCodeList())))
				content.addFolder(folder);
		return content;
	}

	/**
	 * FindDocumentsByReferenceId (ITI-18) of the patient with the other document filters.
	 */
	public List<DocumentItem> findDocumentsByReferenceId(XdsAuditParameter audit, String patientId, StoredQueryArgument referenceIds,
			CodeQueryParameter classCode, CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime,
			DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode,
			CodeQueryParameter eventCode, CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode,
			String[] status, String[] availability, String metadataLevel, String[] objectType) throws SException
	{
		Element query = newQuery(FIND_DOCUMENTS_BY_REFERENCE_ID, null);
		slot(query, "$XDSDocumentEntryPatientId", "'" + patientId + "'");
		// argument decides by the argument's combination between one list slot and one slot per
		// reference id.
		argument(query, "$XDSDocumentEntryReferenceIdList", referenceIds);
		// All document filters apply here, including status, availability, metadataLevel and
		// objectType.
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, status, availability, metadataLevel,
				objectType);
		return content(query, audit, patientId, null).getDocuments();
	}

	/**
	 * FindDocuments (ITI-18) of the patient, the entries related by their associations to one
	 * another.
	 */
	public PatientContent getDocumentsAndRelationForPatient(XdsAuditParameter audit, PatientId patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String[] status,
			String[] availability, String metadataLevel, String[] objectType) throws SException
	{
		Element query = newQuery(FIND_DOCUMENTS, null);
		patient(query, patientId);
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, status, availability, metadataLevel,
				objectType);
		// The content's patient id is the same first argument value that patient() sent under the
		// argument's own name.
		return content(query, audit, patientId.getArgumentValues()[0], null);
	}

	/**
	 * FindDocumentsForMultiplePatients (ITI-51): the entries found, one content per patient.
	 *
	 * @param patientIds the patients (CX), null for all
	 */
	public List<PatientContent> getMultiplePatientDocuments(XdsAuditParameter audit, String[] patientIds, StoredQueryArgument referenceIds,
			CodeQueryParameter classCode, CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime,
			DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode,
			CodeQueryParameter eventCode, CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode,
			String[] status, String[] availability, String metadataLevel, String[] objectType) throws SException
	{
		Element query = newQuery(FIND_DOCUMENTS_FOR_MULTIPLE_PATIENTS, null);
		// A null patientIds array leaves the patient slot out.
		slot(query, "$XDSDocumentEntryPatientId", list(patientIds));
		argument(query, "$XDSDocumentEntryReferenceIdList", referenceIds);
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, status, availability, metadataLevel,
				objectType);
		List<PatientContent> contents = new ArrayList<PatientContent>();
		// The answer is related without a patient id, then split by each entry's patientID.
		for (DocumentItem doc : content(query, audit, null, null).getDocuments())
		{
			PatientContent content = null;
			// Linear search over the contents built so far; each patient id is added once, so at
			// most one matches.
			for (PatientContent c : contents)
				if (c.getPatientID().equals(doc.getPatientID()))
					content = c;
			// Contents appear in the order their patient first occurs; example: entries of P1, P2,
			// P1 give [P1 with two entries, P2 with one].
			if (content == null)
				contents.add(content = new PatientContent(doc.getPatientID()));
			content.addDocument(doc);
		}
		return contents;
	}

	/**
	 * GetAll (ITI-18) of the patient step by step: the patient's entries of each kind, related.
	 */
	public PatientContent getAll(XdsAuditParameter audit, PatientId patientId, String[] documentStatus, String[] submissionSetStatus,
			String[] folderStatus, CodeQueryParameter formatCode, CodeQueryParameter confidentialityCode, String[] availability,
			String metadataLevel, String[] objectType, boolean includeHistory) throws SException
	{
		// Delegates with the first argument value as the patient id and no association status
		// filter.
		return getAllForPatient(audit, patientId.getArgumentValues()[0], documentStatus, submissionSetStatus, folderStatus, null, formatCode,
				confidentialityCode, metadataLevel, objectType, includeHistory);
	}

	/**
	 * GetAll (ITI-18) of the patient (CX): the document entries, submission sets, folders and
	 * associations, related; includeHistory asks for deprecated entries too.
	 */
	public PatientContent getAllForPatient(XdsAuditParameter audit, String patientId, String[] documentStatus, String[] submissionSetStatus,
			String[] folderStatus, String[] associationStatus, CodeQueryParameter formatCode, CodeQueryParameter confidentialityCode,
			String metadataLevel, String[] objectType, boolean includeHistory) throws SException
	{
		Element query = newQuery(GET_ALL, null);
		// GetAll names its patient slot $patientId, not $XDSDocumentEntryPatientId.
		slot(query, "$patientId", "'" + patientId + "'");
		// includeHistory overrides documentStatus with Identifier.Status_All before names are
		// turned into URNs.
		slot(query, "$XDSDocumentEntryStatus", list(status(includeHistory ? Identifier.Status_All : documentStatus)));
		slot(query, "$XDSSubmissionSetStatus", list(status(submissionSetStatus)));
		slot(query, "$XDSFolderStatus", list(status(folderStatus)));
		slot(query, "$XDSAssociationStatus", list(status(associationStatus)));
		codes(query, "$XDSDocumentEntryFormatCode", formatCode);
		codes(query, "$XDSDocumentEntryConfidentialityCode", confidentialityCode);
		slot(query, "$MetadataLevel", metadataLevel);
		slot(query, "$XDSDocumentEntryType", list(objectType));
		// content relates the answer with the given patient id as the content's id.
		return content(query, audit, patientId, null);
	}

	/**
	 * GetAll (ITI-18) of the patient (CX) with the statuses of document entries, submission sets and
	 * folders; includeHistory asks for deprecated entries too.
	 */
	public PatientContent getAllForPatient(XdsAuditParameter audit, String patientId, String[] documentStatus, String[] submissionSetStatus,
			String[] folderStatus, CodeQueryParameter formatCode, CodeQueryParameter confidentialityCode, boolean includeHistory)
			throws SException
	{
		// Passes null for associationStatus, metadataLevel and objectType, so those slots are left
		// out.
		return getAllForPatient(audit, patientId, documentStatus, submissionSetStatus, folderStatus, null, formatCode, confidentialityCode,
				null, null, includeHistory);
	}

	/**
	 * GetAll (ITI-18) of the patient (CX), the document entries restricted to those holding the
	 * reference id in their referenceIdList (none for null).
	 *
	 * @return the registry's SOAP response, not parsed
	 */
	public SOAPMessage getAllForPatientSoap(XdsAuditParameter audit, String patientId, String[] documentStatus, String[] submissionSetStatus,
			String[] folderStatus, String[] associationStatus, CodeQueryParameter formatCode, CodeQueryParameter confidentialityCode,
			String metadataLevel, String[] objectType, String referenceId) throws Exception
	{
		Element query = newQuery(GET_ALL, null);
		slot(query, "$patientId", "'" + patientId + "'");
		// There is no includeHistory here: documentStatus is sent as given after status()
		// expansion.
		slot(query, "$XDSDocumentEntryStatus", list(status(documentStatus)));
		slot(query, "$XDSSubmissionSetStatus", list(status(submissionSetStatus)));
		slot(query, "$XDSFolderStatus", list(status(folderStatus)));
		slot(query, "$XDSAssociationStatus", list(status(associationStatus)));
		codes(query, "$XDSDocumentEntryFormatCode", formatCode);
		codes(query, "$XDSDocumentEntryConfidentialityCode", confidentialityCode);
		slot(query, "$MetadataLevel", metadataLevel);
		slot(query, "$XDSDocumentEntryType", list(objectType));
		// The reference id goes as a one-value list, e.g. ('R1').
		if (referenceId != null)
			slot(query, "$XDSDocumentEntryReferenceIdList", list(new String[] { referenceId }));
		for (String[] argument : customQueryArguments)
			slot(query, argument[0], argument[1]);
		stl.debug("ITI-18 GetAll for " + audit + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), query.getOwnerDocument());
		// The raw response is returned without the checks of parsedResponse.
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}

	/**
	 * The filters of a document entry query (none for null values).
	 */
	private static void documentFilter(Element query, CodeQueryParameter classCode, CodeQueryParameter typeCode,
			CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime,
			CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode, CodeQueryParameter confidentialityCode,
			String[] authorPerson, CodeQueryParameter formatCode, String[] status, String[] availability, String metadataLevel,
			String[] objectType)
	{
		// Code filters may add several slots each through slotValues; authorPerson goes as one
		// list slot.
		codes(query, "$XDSDocumentEntryClassCode", classCode);
		codes(query, "$XDSDocumentEntryTypeCode", typeCode);
		codes(query, "$XDSDocumentEntryPracticeSettingCode", practiceSettingCode);
		// Each time range turns into its From and To slots.
		range(query, "$XDSDocumentEntryCreationTime", creationTime);
		range(query, "$XDSDocumentEntryServiceStartTime", serviceStartTime);
		range(query, "$XDSDocumentEntryServiceStopTime", serviceStopTime);
		codes(query, "$XDSDocumentEntryHealthcareFacilityTypeCode", healthcareFacilityTypeCode);
		codes(query, "$XDSDocumentEntryEventCodeList", eventCode);
		codes(query, "$XDSDocumentEntryConfidentialityCode", confidentialityCode);
		slot(query, "$XDSDocumentEntryAuthorPerson", list(authorPerson));
		codes(query, "$XDSDocumentEntryFormatCode", formatCode);
		slot(query, "$XDSDocumentEntryStatus", list(status(status)));
		slot(query, "$XDSDocumentEntryAvailability", list(availability));
		slot(query, "$MetadataLevel", metadataLevel);
		slot(query, "$XDSDocumentEntryType", list(objectType));
	}

	/**
	 * The patient slot; a source patient id goes with the patient's XDS id.
	 */
	private static void patient(Element query, PatientId patientId)
	{
		// The first argument value is quoted into a slot named by the argument itself.
		slot(query, patientId.getArgumentName(), "'" + patientId.getArgumentValues()[0] + "'");
		// A source patient id that carries an XDS patient id adds that id as a second slot under
		// DocumentEntryPatientId.NAME; without one only the source id is sent.
		if (patientId instanceof DocumentEntrySourcePatientId && ((DocumentEntrySourcePatientId) patientId).getXdPatientID() != null)
			slot(query, DocumentEntryPatientId.NAME, "'" + ((DocumentEntrySourcePatientId) patientId).getXdPatientID() + "'");
	}

	private static void codes(Element query, String name, CodeQueryParameter codes)
	{
		// Each value from slotValues becomes its own slot with the same name; a null parameter
		// adds none.
		if (codes != null)
			for (String value : codes.slotValues())
				slot(query, name, value);
	}

	private static void range(Element query, String name, DateTimeRange range)
	{
		if (range == null)
			return;
		// Example: name $XDSDocumentEntryCreationTime with from F and to null gives only
		// $XDSDocumentEntryCreationTimeFrom holding F, unquoted.
		slot(query, name + "From", range.getFrom());
		slot(query, name + "To", range.getTo());
	}

	/**
	 * A multi-valued argument: one slot of all values for "or" (or none given), one slot per value
	 * for "and".
	 */
	private static void argument(Element query, String name, StoredQueryArgument argument)
	{
		if (argument == null || argument.getArgumentValues() == null)
			return;
		// Example: values R1 and R2 with combination and give slots ('R1') and ('R2'); any other
		// or null combination gives one slot ('R1','R2').
		if ("and".equalsIgnoreCase(argument.getCombination()))
			for (String value : argument.getArgumentValues())
				slot(query, name, list(new String[] { value }));
		else
			slot(query, name, list(argument.getArgumentValues()));
	}

	/**
	 * Sends the query and relates the objects of the answer to a patient's content.
	 */
	private PatientContent content(Element query, XdsAuditParameter audit, String patientId, String homeCommunityId) throws SException
	{
		ResultParser parser = new ResultParser();
		try
		{
			ResultParsedObjects objects = parsedResponse(query, audit);
			// Associations are parsed once without a submission set and shared by parseDocuments
			// and createDocumentRelationShip.
			List<AssociationItem> associations = parser.parseAssociations(objects, null);
			// A new PatientContent carrying patientId, possibly null, is handed to
			// createDocumentRelationShip, whose result is returned.
			return parser.createDocumentRelationShip(associations, parser.parseSubmissionSets(objects), parser.parseFolders(objects),
					parser.parseDocuments(homeCommunityId, objects, associations), new PatientContent(patientId));
		}
		catch (SException e)
		{
			// SExceptions, such as the fault and failure ones of parsedResponse, pass unchanged;
			// everything else is wrapped as XDSConsumerQueryFailed.
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
	}

	/**
	 * Sends the query for object references: the entries found with their entryUUID only.
	 */
	private List<DocumentItem> objectRefs(Element query, XdsAuditParameter audit) throws SException
	{
		((Element) query.getPreviousSibling()).setAttribute("returnType", "ObjectRef");
		// The returnType switch above relies on newQuery having appended ResponseOption right
		// before the AdhocQuery; the custom slots follow as in parsedResponse.
		for (String[] argument : customQueryArguments)
			slot(query, argument[0], argument[1]);
		List<DocumentItem> docs = new ArrayList<DocumentItem>();
		try
		{
			SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), query.getOwnerDocument());
			SOAPMessage soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
			// Each rim:ObjectRef anywhere in the body becomes a DocumentItem holding only its id,
			// in document order; none gives an empty list.
			NodeList refs = soapRsp.getSOAPBody().getElementsByTagNameNS(RIM_NS, "ObjectRef");
			for (int i = 0; i < refs.getLength(); i++)
				docs.add(new DocumentItem(((Element) refs.item(i)).getAttribute("id")));
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, e.getMessage(), e);
		}
		return docs;
	}

	/**
	 * A stored query of the patient's document entries with the document filters; the institution,
	 * when given, is the author institution asked for.
	 */
	protected List<DocumentItem> find(String queryId, XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		// Used by subclasses such as CmpdStoredQuery with their own query ids; no home attribute
		// is set.
		Element query = newQuery(queryId, null);
		// The patient slot uses DocumentEntryPatientId.NAME with the id quoted.
		slot(query, DocumentEntryPatientId.NAME, "'" + patientId + "'");
		// Status, availability, metadataLevel and objectType are passed as null, so those slots
		// never appear.
		documentFilter(query, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime,
				healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, null, null, null, null);
		// A null institution leaves the slot out; a given one is sent as a one-value list.
		slot(query, "$XDSDocumentEntryAuthorInstitution", institution == null ? null : list(new String[] { institution }));
		return content(query, audit, patientId, null).getDocuments();
	}

	/**
	 * Pairs of slot name and value, kept for the object's lifetime and appended to each query
	 * request sent afterwards; nothing here removes them.
	 */
	private final List<String[]> customQueryArguments = new ArrayList<String[]>();

	/**
	 * A slot (name, value as sent) added to each query of this object.
	 */
	public void addCustomQueryArgument(String name, String value)
	{
		// The value is sent exactly as given, so the caller supplies any quoting, e.g. ('a') for a
		// one-element list.
		customQueryArguments.add(new String[] { name, value });
	}
}
