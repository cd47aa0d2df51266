package com.lanbelor.noekbs.soap.client;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of the NÖ KBS contact service (SOAP 1.2, the user's SAML assertion in the WS-Security
 * header): creates contacts (KBS) of a patient for a healthcare provider (GDA), for the user, or for
 * another user (delegation), each with its reason, and queries the KBS ids of patients. The requests
 * are elements of the namespace NS; the answer of a query lists its ids as kbs:KbsId elements.
 */
public class NoeKbsClientSoap {

	public static final String NS = "urn:noekbs:soap:2015";
	public static final String ACTION_CREATE_GDA_KBS = NS + ":CreateGdaKbs";
	public static final String ACTION_CREATE_USER_KBS = NS + ":CreateUserKbs";
	public static final String ACTION_CREATE_USER4USER_KBS = NS + ":CreateUser4UserKbs";
	public static final String ACTION_QUERY_KBS_STATUS = NS + ":QueryKbsStatus";

	/**
	 * The reasons of a contact.
	 */
	public enum KbsReasonType {
		DocumentRequestKBS,
		ExtendedPatientSearchKBS,
		TelekonsultationKbs,
		SterbemeldungKbs,
		DokumentenlinkKbs,
		DokumentenFavoritesKbs,
		AdministrativerUserKbs,
		HL7Kbs
	}

	public NoeKbsClientSoap() {
	}

	/**
	 * Creates a contact of the patient for the healthcare provider (organisation id).
	 */
	public void sendCreateGdaKbs(String patientId, String organizationId, String reasonText, KbsReasonType reasonType, Element assertion, WSE endpoint, STLSoap log) throws SException {
		Element rq = newRequest("kbs:CreateGdaKbsRequest");
		add(rq, "kbs:PatientId", patientId);
		add(rq, "kbs:OrganizationId", organizationId);
		addReason(rq, reasonText, reasonType);
		send(rq, ACTION_CREATE_GDA_KBS, new Element[] { assertion }, endpoint, log);
	}

	/**
	 * Creates a contact of the patient (or of the KBS with this id) for the user of the assertion.
	 */
	public void sendCreateUserKbs(String patientId, String reasonText, KbsReasonType reasonType, Element assertion, WSE endpoint, STLSoap log) throws SException {
		Element rq = newRequest("kbs:CreateUserKbsRequest");
		add(rq, "kbs:PatientId", patientId);
		addReason(rq, reasonText, reasonType);
		send(rq, ACTION_CREATE_USER_KBS, new Element[] { assertion }, endpoint, log);
	}

	/**
	 * Creates a contact of the patient for another user (delegation by the user of the assertion).
	 */
	public void sendCreateUser4UserKbs(String patientId, String userId, String reasonText, KbsReasonType reasonType, Element assertion, WSE endpoint, STLSoap log) throws SException {
		Element rq = newRequest("kbs:CreateUser4UserKbsRequest");
		add(rq, "kbs:PatientId", patientId);
		add(rq, "kbs:UserId", userId);
		addReason(rq, reasonText, reasonType);
		send(rq, ACTION_CREATE_USER4USER_KBS, new Element[] { assertion }, endpoint, log);
	}

	/**
	 * The ids of the valid contacts of the patients.
	 */
	public List<String> sendQueryKbsStatus(List<String> patientIds, Element[] assertions, WSE endpoint, STLSoap log) throws SException {
		Element rq = newRequest("kbs:QueryKbsStatusRequest");
		for (String patientId : patientIds) {
			add(rq, "kbs:PatientId", patientId);
		}
		Element rsp = send(rq, ACTION_QUERY_KBS_STATUS, assertions, endpoint, log);
		List<String> ids = new ArrayList<String>();
		NodeList nl = rsp.getElementsByTagNameNS(NS, "KbsId");
		for (int i = 0; i < nl.getLength(); i++) {
			ids.add(nl.item(i).getTextContent().trim());
		}
		log.debug("NoeKbsClientSoap.sendQueryKbsStatus " + patientIds + ": " + ids);
		return ids;
	}

	private void addReason(Element rq, String reasonText, KbsReasonType reasonType) {
		add(rq, "kbs:ReasonType", reasonType.name());
		if (reasonText != null) {
			add(rq, "kbs:ReasonText", reasonText);
		}
	}

	/**
	 * Sends the request; answers the response body (a fault is thrown). Assertions that are null are
	 * left out of the header.
	 */
	private Element send(Element rq, String action, Element[] assertions, WSE endpoint, STLSoap log) throws SException {
		List<Element> tokens = new ArrayList<Element>();
		for (Element a : assertions) {
			if (a != null) tokens.add(a);
		}
		log.debug("NoeKbsClientSoap " + action + " to " + endpoint.url());
		try {
			return new SusiSoapClient(endpoint, tokens.toArray(new Element[0]), log)
					.processSoap(rq, action, SExceptionInfoSoap.SoapProcessingFailed).soap().getSOAPBody();
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), endpoint.url(), e);
		}
	}

	private static Element newRequest(String name) throws SException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element rq = doc.createElementNS(NS, name);
			doc.appendChild(rq);
			return rq;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), e);
		}
	}

	private static void add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(NS, name);
		e.setTextContent(text);
		parent.appendChild(e);
	}
}
