/*
 * Sends stored queries and retrieve requests to one SOAP endpoint and turns the answers into
 * document items and document responses. The multiple-patient query hands its parameters to
 * XdsQualifiedQuery and flattens the per-patient results into one list. Both retrieves build a
 * namespace-aware DOM request and pass it to retrieve. That method sends it with SusiSoapClient,
 * turns a fault or a send failure into a SOAPException and refreshes the partial-success error
 * list. The callers then read the DocumentResponse elements, taking content either inline as
 * base64 or from the MTOM attachment a xop:Include points to. The partial-error list and the
 * optional size limit are instance state, so the error list always reflects only the last retrieve
 * of this instance.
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
import com.lanbelor.xds.exception.DocumentAvailabilityException;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stored queries and retrieves at an XDS.b endpoint (registry for queries, repository for
 * retrieves).
 */
public class XdsStoredQuery
{
	/**
	 * SOAP action of ITI-43, handed to SoapParameter when retrieve builds the message.
	 */
	public static final String	RETRIEVE_ACTION	= "urn:ihe:iti:2007:RetrieveDocumentSet";
	/**
	 * Namespace of every request element add creates and of every response element text and the
	 * retrieves look up.
	 */
	public static final String	XDSB_NS			= "urn:ihe:iti:xds-b:2007";

	/**
	 * Target of every query and retrieve; its URL and security tokens are read again on each send.
	 */
	private final SoapEndpoint	endpoint;
	/**
	 * Log given to XdsQualifiedQuery for queries; the retrieves log through the STLSoap passed to
	 * them instead.
	 */
	private final STLSoap		stl;

	public XdsStoredQuery(SoapEndpoint endpoint, STLSoap stl)
	{
		this.endpoint = endpoint;
		this.stl = stl;
	}

	/**
	 * Retrieves one document (ITI-43) by its repositoryUniqueId, uniqueId and homeCommunityId. The
	 * content comes inline (base64) or as MTOM/XOP attachment.
	 *
	 * @throws DocumentAvailabilityException when the repository returns no document for it
	 */
	/**
	 * FindDocumentsForMultiplePatients (ITI-51) at the endpoint: the document entries found, of all patients.
	 *
	 * @param homeCommunityId the community asked, null for the own
	 * @param patientIds the patients (CX), null for all
	 */
	public List<DocumentItem> getDocumentsForMultiplePatients(XdsAuditParameter audit, String homeCommunityId, String[] patientIds,
			StoredQueryArgument referenceIds, CodeQueryParameter classCode, CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode,
			DateTimeRange creationTime, DateTimeRange serviceStartTime, DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode,
			CodeQueryParameter eventCode, CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode,
			String[] status, String[] availability, String metadataLevel, String[] objectType) throws SException
	{
		// Entries are appended in the order the qualified query returns its patient contents; no
		// contents give an empty list, not null.
		List<DocumentItem> documents = new ArrayList<DocumentItem>();
		// A fresh XdsQualifiedQuery per call, built on this object's endpoint and log.
		for (PatientContent content : new XdsQualifiedQuery(endpoint, stl).getMultiplePatientDocuments(audit, patientIds, referenceIds, classCode,
				typeCode, practiceSettingCode, creationTime, serviceStartTime, serviceStopTime, healthcareFacilityTypeCode, eventCode,
				confidentialityCode, authorPerson, formatCode, status, availability, metadataLevel, objectType))
			documents.addAll(content.getDocuments());
		return documents;
	}

	public DocumentResponse retrieveDocument(DocumentItem document, XdsAuditParameter auditParameter, STLSoap log)
			throws SOAPException, ParserConfigurationException, IOException, DocumentAvailabilityException
	{
		// The check runs before any request is built; e.g. limit 1000 and size 1500 throws, while
		// a null or negative limit or an unknown size skips it.
		if(documentSizeLimit != null && documentSizeLimit >= 0 && document.getSize() != null && document.getSize() > documentSizeLimit)
			throw new DocumentAvailabilityException("document " + document.getUniqueID() + " (" + document.getSize()
					+ " bytes) is larger than the limit of " + documentSizeLimit + " bytes");
		// Namespace awareness is needed so the createElementNS names here match the
		// getElementsByTagNameNS lookups on responses.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(XDSB_NS, "xdsb:RetrieveDocumentSetRequest");
		doc.appendChild(rq);
		// One DocumentRequest per call; HomeCommunityId is only written when the item knows it.
		Element dr = add(rq, "DocumentRequest");
		if(document.getHomeCommunityID() != null)
			add(dr, "HomeCommunityId").setTextContent(document.getHomeCommunityID());
		add(dr, "RepositoryUniqueId").setTextContent(document.getRepositoryUniqueID());
		add(dr, "DocumentUniqueId").setTextContent(document.getUniqueID());
		log.debug("ITI-43 Retrieve Document Set of " + document.getUniqueID() + " for " + auditParameter + " to " + endpoint.getUrl());
		// retrieve has already thrown on a SOAP fault, so this body holds a regular response.
		SOAPMessage soapRsp = retrieve(doc, RETRIEVE_ACTION, "repository", log);
		NodeList responses = soapRsp.getSOAPBody().getElementsByTagNameNS(XDSB_NS, "DocumentResponse");
		for(int i = 0; i < responses.getLength(); i++)
		{
			Element response = (Element) responses.item(i);
			// A response may list several documents; only the one whose DocumentUniqueId equals
			// the requested id is used.
			if(!document.getUniqueID().equals(text(response, "DocumentUniqueId")))
				continue;
			NodeList content = response.getElementsByTagNameNS(XDSB_NS, "Document");
			// A matching response without a Document element ends the search and falls through to
			// the error report below.
			if(content.getLength() == 0)
				break;
			// Home community, repository and MIME type come from the response (null when absent);
			// the unique id is the requested one.
			DocumentResponse documentResponse = new DocumentResponse(text(response, "HomeCommunityId"), text(response, "RepositoryUniqueId"),
					document.getUniqueID(), text(response, "mimeType"), content((Element) content.item(0), soapRsp));
			documentResponse.setNewDocumentUID(text(response, "NewDocumentUniqueId"));
			documentResponse.setNewRepositoryUID(text(response, "NewRepositoryUniqueId"));
			return documentResponse;
		}
		// RegistryError elements of any namespace are joined as "; code: context", e.g. two errors
		// give "; A: x; B: y" after the repository id.
		StringBuilder errors = new StringBuilder();
		NodeList nl = soapRsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryError");
		for(int i = 0; i < nl.getLength(); i++)
			errors.append("; ").append(((Element) nl.item(i)).getAttribute("errorCode")).append(": ")
					.append(((Element) nl.item(i)).getAttribute("codeContext"));
		throw new DocumentAvailabilityException("document " + document.getUniqueID() + " not retrieved from repository "
				+ document.getRepositoryUniqueID() + errors);
	}

	/**
	 * Returns the document bytes: the element's own base64 text when it holds no xop:Include,
	 * otherwise the raw content of the attachment it references.
	 */
	private static InputStream content(Element document, SOAPMessage soap) throws SOAPException, IOException
	{
		NodeList include = document.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
		if(include.getLength() == 0)
			return new ByteArrayInputStream(Base64.getMimeDecoder().decode(document.getTextContent().trim()));
		// The href "cid:" prefix is removed and the rest percent-decoded so it can be compared
		// with the attachment's Content-ID.
		String cid = URLDecoder.decode(((Element) include.item(0)).getAttribute("href").replaceFirst("^cid:", ""), StandardCharsets.UTF_8);
		Iterator<?> attachments = soap.getAttachments();
		while(attachments.hasNext())
		{
			AttachmentPart part = (AttachmentPart) attachments.next();
			String id = part.getContentId();
			// Content-ID header values are written in angle brackets, which are stripped before
			// comparing; parts without a Content-ID are skipped.
			if(id != null && id.replaceAll("^<|>$", "").equals(cid))
				return part.getRawContent();
		}
		throw new SOAPException("attachment " + cid + " of the retrieved document is missing");
	}

	/**
	 * Creates a child in the XDS.b namespace with the xdsb prefix and appends it to the parent.
	 */
	private static Element add(Element parent, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(XDSB_NS, "xdsb:" + name);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Searches all descendants, not only direct children, and returns the first match trimmed, or
	 * null when none exists.
	 */
	private static String text(Element parent, String name)
	{
		NodeList nl = parent.getElementsByTagNameNS(XDSB_NS, name);
		if(nl.getLength() == 0)
			return null;
		return nl.item(0).getTextContent().trim();
	}

	public static final String	RETRIEVE_IMAGING_ACTION	= "urn:ihe:rad:2009:RetrieveImagingDocumentSet";
	public static final String	XDSI_NS					= "urn:ihe:rad:xdsi-b:2009";
	/**
	 * Status value of a RegistryResponse that partly succeeded; only this status makes
	 * partialErrors record errors.
	 */
	public static final String	PARTIAL_SUCCESS			= "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";

	/**
	 * Replaced with a new list on every retrieve, so a list obtained earlier keeps the older
	 * errors.
	 */
	private List<PartialError>	partialSuccessErrorList	= new ArrayList<PartialError>();

	/**
	 * The errors the last retrieve was answered with when it partly succeeded.
	 */
	public List<PartialError> getPartialSuccessErrorList()
	{
		// Returns the field itself; it is empty before the first retrieve and after any retrieve
		// that was not a partial success.
		return partialSuccessErrorList;
	}


	/**
	 * Sends a retrieve request to the endpoint; a SOAP fault (of the named source) or a failed call
	 * becomes a SOAPException, the partial errors of the response are kept.
	 */
	private SOAPMessage retrieve(Document doc, String action, String source, STLSoap log) throws SOAPException
	{
		// The endpoint and the action go into the SOAP header parameters; doc becomes the body.
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, action), doc);
		SOAPMessage soapRsp;
		try
		{
			// A new client per call, built from the endpoint's URL and security tokens and the
			// caller's log.
			soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), log).processSoap(soapRq);
		}
		catch(SOAPException e)
		{
			// A SOAPException is passed on unchanged so it is not wrapped twice below.
			throw e;
		}
		catch(Exception e)
		{
			// Any other failure is wrapped, so callers of retrieve only deal with SOAPException.
			throw new SOAPException(e);
		}
		if(soapRsp.getSOAPBody().hasFault())
			throw new SOAPException(source + " fault: " + soapRsp.getSOAPBody().getFault().getFaultString());
		// Runs only for non-fault responses, after the fault check.
		partialErrors(soapRsp);
		return soapRsp;
	}
	protected void partialErrors(SOAPMessage soapRsp) throws SOAPException
	{
		// Reset first, so a response without a partial-success status leaves an empty list.
		partialSuccessErrorList = new ArrayList<PartialError>();
		NodeList status = soapRsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse");
		// Only the first RegistryResponse of any namespace is checked.
		if(status.getLength() == 0 || !PARTIAL_SUCCESS.equals(((Element) status.item(0)).getAttribute("status")))
			return;
		NodeList nl = soapRsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryError");
		for(int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);
			// All RegistryError elements of the body are recorded, with null as the last
			// PartialError value.
			partialSuccessErrorList.add(new PartialError(e.getAttribute("errorCode"), e.getAttribute("codeContext"), e.getAttribute("location"),
					e.getAttribute("severity"), null));
		}
	}

	/**
	 * Retrieves DICOM instances (RAD-69 Retrieve Imaging Document Set) from this imaging document
	 * source or gateway, one document response per instance returned.
	 */
	public List<DocumentResponse> retrieveImagingDocument(DicomSet[] dicomSets, XdsAuditParameter auditParameter, STLSoap log)
			throws SException
	{
		try
		{
			return retrieveImaging(dicomSets, auditParameter, log);
		}
		catch(Exception e)
		{
			// Any failure, including a SOAPException or an empty result, becomes an SException of
			// kind IHE_XDSMissingDocument keeping the original message.
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, e.getMessage(), e);
		}
	}

	private List<DocumentResponse> retrieveImaging(DicomSet[] dicomSets, XdsAuditParameter auditParameter, STLSoap log)
			throws SOAPException, ParserConfigurationException, IOException, DocumentAvailabilityException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(XDSI_NS, "xdsi:RetrieveImagingDocumentSetRequest");
		doc.appendChild(rq);
		List<String> transferSyntax = new ArrayList<String>();
		// Each set gets its own StudyRequest and SeriesRequest, so two sets of one study produce
		// two StudyRequest elements.
		for(DicomSet set : dicomSets)
		{
			Element study = addNS(rq, XDSI_NS, "xdsi:StudyRequest");
			study.setAttribute("studyInstanceUID", set.getStudyInstanceUID());
			Element series = addNS(study, XDSI_NS, "xdsi:SeriesRequest");
			series.setAttribute("seriesInstanceUID", set.getSeriesInstanceUID());
			Element dr = add(series, "DocumentRequest");
			if(set.getHomeCommunityID() != null)
				add(dr, "HomeCommunityId").setTextContent(set.getHomeCommunityID());
			add(dr, "RepositoryUniqueId").setTextContent(set.getRetrieveLocationUID());
			add(dr, "DocumentUniqueId").setTextContent(set.getSopInstanceUID());
			// Transfer syntaxes of all sets are merged without duplicates in first-seen order;
			// e.g. [A,B] and [B,C] give A, B, C.
			if(set.getTransferSyntax() != null)
				for(String ts : set.getTransferSyntax())
					if(!transferSyntax.contains(ts))
						transferSyntax.add(ts);
		}
		// The list element is written even when no set names a transfer syntax.
		Element tsList = addNS(rq, XDSI_NS, "xdsi:TransferSyntaxUIDList");
		for(String ts : transferSyntax)
			addNS(tsList, XDSI_NS, "xdsi:TransferSyntaxUID").setTextContent(ts);
		log.debug("RAD-69 Retrieve Imaging Document Set of " + dicomSets.length + " instance(s) for " + auditParameter + " to " + endpoint.getUrl());
		SOAPMessage soapRsp = retrieve(doc, RETRIEVE_IMAGING_ACTION, "imaging document source", log);
		List<DocumentResponse> result = new ArrayList<DocumentResponse>();
		// RAD-69 answers with XDS.b DocumentResponse elements, hence XDSB_NS here rather than
		// XDSI_NS.
		NodeList responses = soapRsp.getSOAPBody().getElementsByTagNameNS(XDSB_NS, "DocumentResponse");
		for(int i = 0; i < responses.getLength(); i++)
		{
			Element response = (Element) responses.item(i);
			NodeList content = response.getElementsByTagNameNS(XDSB_NS, "Document");
			// Responses without a Document element are skipped; unlike retrieveDocument, no
			// response is matched against the requested ids.
			if(content.getLength() > 0)
				result.add(new DocumentResponse(text(response, "HomeCommunityId"), text(response, "RepositoryUniqueId"),
						text(response, "DocumentUniqueId"), text(response, "mimeType"), content((Element) content.item(0), soapRsp)));
		}
		// Thrown even when partial-success errors were recorded, since only returned content
		// counts.
		if(result.isEmpty())
			throw new DocumentAvailabilityException("no DICOM instance retrieved from " + endpoint.getUrl());
		return result;
	}

	/**
	 * Like add, but with a namespace and qualified name of the caller's choice.
	 */
	private static Element addNS(Element parent, String ns, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Null means no limit; read only by retrieveDocument.
	 */
	private Long documentSizeLimit = null;

	/**
	 * The largest document (bytes, by its size metadata) retrieveDocument fetches; -1 or null for
	 * any.
	 */
	public void setDocumentSizeLimit(Long documentSizeLimit)
	{
		this.documentSizeLimit = documentSizeLimit;
	}

	/**
	 * The endpoint the queries and retrieves go to.
	 */
	public SoapEndpoint getSoapEndpoint()
	{
		return endpoint;
	}
}
