/*
 * Builds a RAD-69 Retrieve Imaging Document Set request as a DOM document, wraps it in a SOAP
 * message, sends it to an endpoint and checks the answer. Instances are grouped first by study and
 * then by series, so each StudyRequest and SeriesRequest element is written once, with one
 * DocumentRequest per instance. Active connect properties of the endpoint that are not payload
 * become MIME headers of the message before it is sent. A fault or a RegistryResponse with status
 * Failure ends in a SOAPException; any other answer returns without a result.
 */
package com.lanbelor.xds.query.io;

import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.metadata.DicomSet;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Requests of an XDS consumer at a cross-community gateway.
 */
public class XdsConsumerRequest
{
	public static final String	RAD69_ACTION	= "urn:ihe:rad:2009:RetrieveImagingDocumentSet";
	public static final String	XDSI_NS			= "urn:ihe:rad:xdsi-b:2009";
	public static final String	XDSB_NS			= "urn:ihe:iti:xds-b:2007";
	/**
	 * Compared with the status attribute of the first RegistryResponse in the answer; any other
	 * status is not treated as an error.
	 */
	public static final String	FAILURE			= "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";

	/**
	 * Retrieve Imaging Document Set (RAD-69) of the instances, grouped by study and series, with
	 * the transfer syntaxes of the first set. The endpoint's active connect properties that are no
	 * payload go as HTTP headers.
	 *
	 * @throws SOAPException when the gateway answers with a fault or the status Failure
	 */
	public void retrieveImagingDocument(DicomSet[] dicomSets, XcaEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(XDSI_NS, "xdsi:RetrieveImagingDocumentSetRequest");
		doc.appendChild(rq);
		// Linked maps keep studies and series in the order they first appear. The series key
		// includes the study UID, so one series UID under two studies gives two SeriesRequest
		// elements. Sets (S1,A), (S1,B), (S1,A) give one StudyRequest whose series A holds two
		// DocumentRequests and series B holds one.
		Map<String, Element> studies = new LinkedHashMap<String, Element>();
		Map<String, Element> series = new LinkedHashMap<String, Element>();
		for(DicomSet set : dicomSets)
		{
			Element study = studies.get(set.getStudyInstanceUID());
			if(study == null)
			{
				study = add(rq, XDSI_NS, "xdsi:StudyRequest");
				study.setAttribute("studyInstanceUID", set.getStudyInstanceUID());
				studies.put(set.getStudyInstanceUID(), study);
			}
			String seriesKey = set.getStudyInstanceUID() + "/" + set.getSeriesInstanceUID();
			Element serie = series.get(seriesKey);
			if(serie == null)
			{
				serie = add(study, XDSI_NS, "xdsi:SeriesRequest");
				serie.setAttribute("seriesInstanceUID", set.getSeriesInstanceUID());
				series.put(seriesKey, serie);
			}
			Element dr = add(serie, XDSB_NS, "xdsb:DocumentRequest");
			// The instance's own home community wins over the endpoint's; when both are null the
			// HomeCommunityId element is left out.
			String homeCommunityID = set.getHomeCommunityID() != null ? set.getHomeCommunityID() : endpoint.getHomeCommunityID();
			if(homeCommunityID != null)
				add(dr, XDSB_NS, "xdsb:HomeCommunityId").setTextContent(homeCommunityID);
			add(dr, XDSB_NS, "xdsb:RepositoryUniqueId").setTextContent(set.getRetrieveLocationUID());
			add(dr, XDSB_NS, "xdsb:DocumentUniqueId").setTextContent(set.getSopInstanceUID());
		}
		// The list element is always written. It is empty when there are no sets or the first set
		// has no transfer syntaxes, and the syntaxes of later sets are not used.
		Element tsList = add(rq, XDSI_NS, "xdsi:TransferSyntaxUIDList");
		if(dicomSets.length > 0 && dicomSets[0].getTransferSyntax() != null)
			for(String ts : dicomSets[0].getTransferSyntax())
				add(tsList, XDSI_NS, "xdsi:TransferSyntaxUID").setTextContent(ts);

		log.debug("RAD-69 Retrieve Imaging Document Set of " + dicomSets.length + " instances for " + auditParameter + " to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, RAD69_ACTION), doc);
		// Each header value is computed by its property from the sets being retrieved; inactive or
		// payload properties are skipped.
		for(Map.Entry<String, WSEConnectProperty> p : endpoint.getWSE().connectionProperties().connectProperties().entrySet())
			if(p.getValue().active() && !p.getValue().isPayload())
				soapRq.getMimeHeaders().addHeader(p.getKey(), p.getValue().value(dicomSets, log));
		SOAPMessage soapRsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), log).processSoap(soapRq);
		if(soapRsp.getSOAPBody().hasFault())
			throw new SOAPException("gateway fault: " + soapRsp.getSOAPBody().getFault().getFaultString());
		// Matched by local name in any namespace, so the prefix used in the answer does not
		// matter.
		NodeList status = soapRsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse");
		if(status.getLength() > 0 && FAILURE.equals(((Element) status.item(0)).getAttribute("status")))
			throw new SOAPException("RAD-69 Retrieve Imaging Document Set failed at " + endpoint.getUrl());
	}

	private static Element add(Element parent, String ns, String name)
	{
		// The child is created in the parent's own document because DOM refuses to append a node
		// that belongs to another document.
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}
}
