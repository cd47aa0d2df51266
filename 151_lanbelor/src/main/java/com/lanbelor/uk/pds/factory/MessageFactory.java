/*
 * Builds the SOAP requests for three PDS queries: verifying an NHS number, finding an NHS number
 * from demographics, and fetching patient details. The Patient overloads pull their values out
 * through PatientExtractor and pass them to the String overloads. Each String overload first calls
 * request() to get a fresh HL7 root element with an empty queryEvent. It then appends query
 * parameters in the order of its calls, and envelope() wraps the root in an ITK distribution
 * envelope inside a SOAP body with WS-Addressing headers. request() must run first, because
 * queryParameter finds the queryEvent it creates; marshalling uses the JAXB context cached by
 * ResponseFactory.itkContext().
 */
package com.lanbelor.uk.pds.factory;

import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.extractor.PatientExtractor;

import java.math.BigInteger;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.hl7.fhir.dstu3.model.Patient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pds.interactions.itk.distributionEnvelope.AuditIdentityType;
import pds.interactions.itk.distributionEnvelope.DistributionEnvelopeType;
import pds.interactions.itk.distributionEnvelope.DistributionHeaderType;
import pds.interactions.itk.distributionEnvelope.IdentityType;
import pds.interactions.itk.distributionEnvelope.ManifestItemType;
import pds.interactions.itk.distributionEnvelope.ManifestType;
import pds.interactions.itk.distributionEnvelope.ObjectFactory;
import pds.interactions.itk.distributionEnvelope.PayloadType;
import pds.interactions.itk.distributionEnvelope.PayloadsType;

/**
 * Builds the PDS (Spine mini services) requests: an HL7 v3 query in an ITK distribution envelope in
 * a SOAP message with WS-Addressing headers. The Spine client configuration gives the attributes
 * "endpoint" (wsa:To, where the message is sent), "fromAddress" (wsa:From) and "auditIdentity" (the
 * ITK audit identity of the sender).
 */
public class MessageFactory {

	/**
	 * Every element built by add() is in this namespace, so the query keeps one default namespace
	 * throughout.
	 */
	public static final String HL7_NS = "urn:hl7-org:v3";
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	/**
	 * The interaction name is appended to this, for example
	 * "urn:nhs-itk:services:201005:verifyNHSNumber-v1-0", and the result is used three times: as
	 * the ITK service, as wsa:Action and as the SOAPAction MIME header.
	 */
	private static final String SERVICE_PREFIX = "urn:nhs-itk:services:201005:";
	/**
	 * Written as the "root" attribute of the Person.NHSNumber value; the number itself goes in
	 * "extension".
	 */
	private static final String NHS_NUMBER_ROOT = "2.16.840.1.113883.2.1.4.1";

	/**
	 * Java evaluates the extractor calls left to right, so they run in the order of the parameters
	 * of the String overload they feed.
	 */
	public SOAPMessage verifyNhsNumber(Patient patient, SusiResource susiResource, STL stl) throws SOAPException, JAXBException, ParserConfigurationException {
		return verifyNhsNumber(PatientExtractor.extractNhs(patient, stl), PatientExtractor.extractGivenName(patient, stl), PatientExtractor.extractFamilyName(patient, stl),
				PatientExtractor.extractBirthdate(patient, stl), susiResource, stl);
	}

	public SOAPMessage getNhsNumberUsingDemographics(Patient patient, SusiResource susiResource, STL stl) throws SOAPException, JAXBException, ParserConfigurationException {
		return getNhsNumberUsingDemographics(PatientExtractor.extractGivenName(patient, stl), PatientExtractor.extractFamilyName(patient, stl),
				PatientExtractor.extractBirthdate(patient, stl), PatientExtractor.extractGender(patient, stl), PatientExtractor.extractPostcode(patient, stl), susiResource, stl);
	}

	public SOAPMessage getPatientDetailsByNhsNumber(Patient patient, SusiResource susiResource, STL stl) throws SOAPException, JAXBException, ParserConfigurationException {
		return getPatientDetailsByNhsNumber(PatientExtractor.extractNhs(patient, stl), PatientExtractor.extractGivenName(patient, stl), PatientExtractor.extractFamilyName(patient, stl),
				PatientExtractor.extractBirthdate(patient, stl), susiResource, stl);
	}

	/**
	 * verifyNHSNumber: NHS number and birth date (yyyyMMdd), the name when known.
	 */
	public SOAPMessage verifyNhsNumber(String nhs, String given, String family, String dob, SusiResource susiResource, STL stl) throws SOAPException, JAXBException, ParserConfigurationException {
		// The query parameters appear under queryEvent in call order: Person.DateOfBirth,
		// Person.NHSNumber, then Person.Name, which is left out when both name parts are null.
		Element rq = request("verifyNHSNumberRequest-v1-0");
		dateOfBirth(rq, dob);
		nhsNumber(rq, nhs);
		name(rq, given, family);
		return envelope("verifyNHSNumber-v1-0", rq, susiResource, stl);
	}

	/**
	 * getNHSNumber: gender, birth date (yyyyMMdd) and name, the postcode when known.
	 */
	public SOAPMessage getNhsNumberUsingDemographics(String given, String family, String dob, String gender, String postcode, SusiResource susiResource, STL stl)
			throws SOAPException, JAXBException, ParserConfigurationException {
		Element rq = request("getNHSNumberRequest-v1-0");
		// Gender is the first parameter of this query. A null or unrecognised gender still
		// produces the parameter, with code "0".
		Element value = queryParameter(rq, "Person.AdministrativeGender");
		value.setAttribute("code", genderCode(gender));
		dateOfBirth(rq, dob);
		name(rq, given, family);
		// Person.Postcode is added only for a non-null postcode; its value element gets a
		// postalCode child that holds the text.
		if (postcode != null) queryParameter(rq, "Person.Postcode").appendChild(rq.getOwnerDocument().createElementNS(HL7_NS, "postalCode")).setTextContent(postcode);
		return envelope("getNHSNumber-v1-0", rq, susiResource, stl);
	}

	/**
	 * getPatientDetailsByNHSNumber: NHS number and birth date (yyyyMMdd), the name when known.
	 */
	public SOAPMessage getPatientDetailsByNhsNumber(String nhs, String given, String family, String dob, SusiResource susiResource, STL stl)
			throws SOAPException, JAXBException, ParserConfigurationException {
		Element rq = request("getPatientDetailsByNHSNumberRequest-v1-0");
		dateOfBirth(rq, dob);
		nhsNumber(rq, nhs);
		name(rq, given, family);
		return envelope("getPatientDetailsByNHSNumber-v1-0", rq, susiResource, stl);
	}

	/**
	 * The PDS code of a gender (code or display, any case): 1 male, 2 female, 9 other (not
	 * specified), 0 not known.
	 */
	static String genderCode(String gender) {
		// Null is turned into "" and so reaches the default case. The match ignores case, so
		// "Female" gives "2", while "unknown" or "" gives "0".
		switch (gender == null ? "" : gender.toLowerCase()) {
			case "male": return "1";
			case "female": return "2";
			case "other": return "9";
			default: return "0";
		}
	}

	/**
	 * Each call creates a new DOM document, so every request owns its own tree and its own random
	 * id. The code element repeats the root's name, and queryEvent starts empty until
	 * queryParameter fills it.
	 */
	private Element request(String name) throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(HL7_NS, name);
		doc.appendChild(rq);
		rq.setAttribute("classCode", "CACT");
		rq.setAttribute("moodCode", "EVN");
		add(rq, "id").setAttribute("root", UUID.randomUUID().toString().toUpperCase());
		Element code = add(rq, "code");
		code.setAttribute("codeSystem", "2.16.840.1.113883.2.1.3.2.4.17.284");
		code.setAttribute("code", name);
		add(rq, "queryEvent");
		return rq;
	}

	/**
	 * A query parameter of the query event, answering its value element.
	 */
	private Element queryParameter(Element rq, String name) {
		// Takes the first queryEvent in the document; request() creates only one.
		Element queryEvent = (Element) rq.getElementsByTagNameNS(HL7_NS, "queryEvent").item(0);
		// Produces, for example,
		// <Person.DateOfBirth><value/><semanticsText>Person.DateOfBirth</semanticsText></Person.DateOfBirth>.
		// The value element comes before semanticsText because it is appended first, and it is
		// returned so the caller can fill it.
		Element parameter = add(queryEvent, name);
		Element value = add(parameter, "value");
		add(parameter, "semanticsText").setTextContent(name);
		return value;
	}

	private void dateOfBirth(Element rq, String dob) {
		queryParameter(rq, "Person.DateOfBirth").setAttribute("value", dob);
	}

	private void nhsNumber(Element rq, String nhs) {
		Element value = queryParameter(rq, "Person.NHSNumber");
		value.setAttribute("root", NHS_NUMBER_ROOT);
		value.setAttribute("extension", nhs);
	}

	private void name(Element rq, String given, String family) {
		// A single name part is enough to add Person.Name; with neither part the parameter is left
		// out completely.
		if (given == null && family == null) return;
		Element value = queryParameter(rq, "Person.Name");
		if (given != null) add(value, "given").setTextContent(given);
		if (family != null) add(value, "family").setTextContent(family);
	}

	/**
	 * Creates the child in the parent's own document and in the HL7 namespace, and appends it as
	 * the last child. It returns the child so callers can chain setAttribute or setTextContent.
	 */
	private static Element add(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(HL7_NS, name);
		parent.appendChild(e);
		return e;
	}

	/**
	 * cfg supplies "endpoint", "fromAddress" and "auditIdentity"; the last two are optional and
	 * their headers are left out when they are null.
	 */
	private SOAPMessage envelope(String interaction, Element rq, SusiResource cfg, STL stl) throws SOAPException, JAXBException {
		String service = SERVICE_PREFIX + interaction;
		// The same id is set on the manifest item and on the payload, which ties the two together.
		String payloadId = "uuid_" + UUID.randomUUID().toString().toUpperCase();

		DistributionHeaderType header = new DistributionHeaderType();
		header.setService(service);
		// Uses the transaction log's context id as the ITK tracking id when there is one, and a
		// fresh UUID otherwise.
		header.setTrackingid(stl.contextID() != null ? stl.contextID() : UUID.randomUUID().toString());
		if (cfg.getAttrVal("auditIdentity") != null) {
			AuditIdentityType auditIdentity = new AuditIdentityType();
			IdentityType id = new IdentityType();
			id.setUri(cfg.getAttrVal("auditIdentity"));
			auditIdentity.getId().add(id);
			header.setAuditIdentity(auditIdentity);
		}
		ManifestType manifest = new ManifestType();
		ManifestItemType item = new ManifestItemType();
		item.setId(payloadId);
		item.setMimetype("text/xml");
		// For a verify request this gives "urn:nhs-en:profile:verifyNHSNumberRequest-v1-0".
		item.setProfileid("urn:nhs-en:profile:" + rq.getLocalName());
		item.setBase64(false);
		item.setCompressed(false);
		item.setEncrypted(false);
		manifest.getManifestitem().add(item);
		// Each count is one, matching the single manifest item and the single payload added.
		manifest.setCount(BigInteger.ONE);
		header.setManifest(manifest);

		PayloadsType payloads = new PayloadsType();
		PayloadType payload = new PayloadType();
		payload.setId(payloadId);
		// The DOM element itself becomes the payload content and is marshalled as it is.
		payload.getContent().add(rq);
		payloads.getPayload().add(payload);
		payloads.setCount(BigInteger.ONE);

		DistributionEnvelopeType de = new DistributionEnvelopeType();
		de.setHeader(header);
		de.setPayloads(payloads);

		SOAPMessage msg = javax.xml.soap.MessageFactory.newInstance().createMessage();
		SOAPHeader soapHeader = msg.getSOAPHeader();
		// MessageID is a fresh uppercase UUID with a "uuid:" prefix, so every message gets a new
		// one, even when two messages carry the same query.
		soapHeader.addHeaderElement(new QName(WSA_NS, "MessageID", "wsa")).setTextContent("uuid:" + UUID.randomUUID().toString().toUpperCase());
		soapHeader.addHeaderElement(new QName(WSA_NS, "Action", "wsa")).setTextContent(service);
		soapHeader.addHeaderElement(new QName(WSA_NS, "To", "wsa")).setTextContent(cfg.getAttrVal("endpoint"));
		if (cfg.getAttrVal("fromAddress") != null)
			soapHeader.addHeaderElement(new QName(WSA_NS, "From", "wsa")).addChildElement(new QName(WSA_NS, "Address", "wsa")).setTextContent(cfg.getAttrVal("fromAddress"));
		// Marshals the envelope straight into the SOAP body, using the JAXB context cached in
		// ResponseFactory.
		ResponseFactory.itkContext().createMarshaller().marshal(new ObjectFactory().createDistributionEnvelope(de), msg.getSOAPBody());
		msg.getMimeHeaders().setHeader("SOAPAction", service);
		// Called after all headers and the body are in place, so the SOAPAction header and the
		// body are part of what is saved.
		msg.saveChanges();
		stl.info("PDS request " + interaction + " to " + cfg.getAttrVal("endpoint"));
		return msg;
	}
}
