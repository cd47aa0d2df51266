/*
 * Turns a PDS SOAP answer into FHIR output. Both readResponse overloads first call payload(),
 * which rejects faults and empty bodies, unmarshals the ITK distribution envelope and returns the
 * first DOM element of its first payload. They then choose a branch by that element's local name
 * and unmarshal it with the matching JAXB context. When the expected subject or component is
 * missing they throw ResourceNotFoundException. The four JAXB contexts are static and shared by
 * all callers; each is created on first use by its synchronized getter.
 */
package com.lanbelor.uk.pds.factory;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.server.exceptions.InternalErrorException;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.fhir.dstu3.resources.FhirOrganisationResource;
import com.lanbelor.uk.pds.fhir.dstu3.resources.FhirPatientResource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pds.interactions.getNHSNumberResponse.COMTMT000014GB01GetNHSNumberResponseV10;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01GetPatientDetailsResponseV10;
import pds.interactions.itk.distributionEnvelope.DistributionEnvelopeType;
import pds.interactions.itk.distributionEnvelope.PayloadType;
import pds.interactions.verifyNhsNumberRespose.COMTMT000013GB01VerifyNHSNumberResponseV10;

/**
 * Reads the answer of PDS (Spine mini services): the HL7 v3 response in the ITK distribution envelope
 * of the SOAP body becomes FHIR resources. A response without a patient (PDS answers its code in the
 * response's value, for example "DEMOG-0001") is a ResourceNotFoundException, a SOAP fault an
 * InternalErrorException.
 */
public class ResponseFactory {

	/**
	 * These three local names of the HL7 response root select a branch; any other name is an
	 * InternalErrorException.
	 */
	private static final String GET_PATIENT_DETAILS = "getPatientDetailsResponse-v1-0";
	private static final String GET_NHS_NUMBER = "getNHSNumberResponse-v1-0";
	private static final String VERIFY_NHS_NUMBER = "verifyNHSNumberResponse-v1-0";

	/**
	 * These stay null until their getter first runs. A JAXBContext is thread-safe and costly to
	 * build, so it is kept, while unmarshal() makes a new Unmarshaller on every call.
	 */
	private static JAXBContext itkContext = null;
	private static JAXBContext patientDetailsContext = null;
	private static JAXBContext nhsNumberContext = null;
	private static JAXBContext verifyContext = null;

	/**
	 * The resources of the response: Patient and GP practice Organization for patient details, the
	 * Patient with its NHS number for the other two.
	 */
	public List<IBaseResource> readResponse(SOAPMessage rsp, STL stl, FhirVersionEnum version) throws SOAPException, JAXBException {
		// The version is checked before the message is read, so an unsupported version fails even
		// for a valid answer.
		if (version != FhirVersionEnum.DSTU3) throw new IllegalArgumentException("FHIR " + version + " is not supported, only DSTU3");
		Element payload = payload(rsp, stl);
		List<IBaseResource> resources = new ArrayList<IBaseResource>();
		switch (payload.getLocalName()) {
			case GET_PATIENT_DETAILS: {
				// The Organization is built first from the patient person and passed into the
				// Patient builder; the list then holds the Patient followed by the Organization.
				JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> details = unmarshal(patientDetailsContext(), payload);
				if (details.getValue().getSubject() == null) throw notFound(payload);
				Organization organisation = new FhirOrganisationResource().createOrganisationResourceFromGetPatientDetails(
						details.getValue().getSubject().getValue().getPatient().getPatientPerson(), stl);
				resources.add(new FhirPatientResource().createPatientResourceFromGetPatientDetails(details, organisation, stl));
				resources.add(organisation);
				break;
			}
			case GET_NHS_NUMBER: {
				JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> nhs = unmarshal(nhsNumberContext(), payload);
				if (nhs.getValue().getSubject() == null) throw notFound(payload);
				resources.add(new FhirPatientResource().createPatientResourceFromGetNhsNumber(nhs, stl));
				break;
			}
			case VERIFY_NHS_NUMBER: {
				JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> verify = unmarshal(verifyContext(), payload);
				// A verify response has no subject to check, so a missing component stands for "no
				// patient".
				if (verify.getValue().getComponent() == null) throw notFound(payload);
				resources.add(new FhirPatientResource().createPatientResourceFromVerifyNhs(verify, stl));
				break;
			}
			default:
				throw new InternalErrorException("unknown PDS response " + payload.getLocalName());
		}
		return resources;
	}

	/**
	 * The Patient of the response, encoded as XML or JSON (as the client accepts).
	 */
	public byte[] readResponse(SOAPMessage rsp, FhirContext ctx, STL stl, boolean isXmlAccept) throws Exception {
		Element payload = payload(rsp, stl);
		com.lanbelor.uk.pds.fhir.resources.FhirPatientResource patientResource = new com.lanbelor.uk.pds.fhir.resources.FhirPatientResource();
		switch (payload.getLocalName()) {
			case GET_PATIENT_DETAILS: {
				JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> details = unmarshal(patientDetailsContext(), payload);
				if (details.getValue().getSubject() == null) throw notFound(payload);
				return patientResource.createPatientResourceFromGetPatientDetails(details, ctx, stl, isXmlAccept).getBytes();
			}
			case GET_NHS_NUMBER: {
				JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> nhs = unmarshal(nhsNumberContext(), payload);
				if (nhs.getValue().getSubject() == null) throw notFound(payload);
				return patientResource.createPatientResourceFromGetNhsNumber(nhs, ctx, stl, isXmlAccept).getBytes();
			}
			case VERIFY_NHS_NUMBER: {
				JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> verify = unmarshal(verifyContext(), payload);
				if (verify.getValue().getComponent() == null) throw notFound(payload);
				return patientResource.createPatientResourceFromVerifyNhs(verify, ctx, stl, isXmlAccept).getBytes();
			}
			default:
				throw new InternalErrorException("unknown PDS response " + payload.getLocalName());
		}
	}

	/**
	 * The HL7 v3 response: the first payload of the distribution envelope in the SOAP body.
	 */
	private Element payload(SOAPMessage rsp, STL stl) throws SOAPException, JAXBException {
		SOAPBody body = rsp.getSOAPBody();
		// Faults are checked first, so a fault never reaches unmarshalling; its fault string goes
		// into the message of the InternalErrorException.
		if (body.hasFault()) throw new InternalErrorException("PDS answered a SOAP fault: " + body.getFault().getFaultString());
		Element envelope = firstElement(body);
		if (envelope == null) throw new InternalErrorException("PDS answered an empty SOAP body");
		JAXBElement<DistributionEnvelopeType> de = unmarshal(itkContext(), envelope);
		// Only the first payload of the envelope is read.
		PayloadType payload = de.getValue().getPayloads().getPayload().get(0);
		// The payload content is mixed, so text such as whitespace comes before the element and is
		// skipped; the first Element is returned.
		for (Object o : payload.getContent()) {
			if (o instanceof Element) {
				stl.debug("PDS response " + ((Element) o).getLocalName() + ", tracking id " + de.getValue().getHeader().getTrackingid());
				return (Element) o;
			}
		}
		throw new InternalErrorException("PDS answered an empty payload");
	}

	/**
	 * No patient: the message carries the response code and its display name.
	 */
	private static ResourceNotFoundException notFound(Element payload) {
		// Looks only at direct children of the response root. For <value code="DEMOG-0001"/>,
		// getAttribute answers "" for the missing displayName, so the text becomes "DEMOG-0001 ",
		// and trim gives "No patient found in PDS: DEMOG-0001". With no value child the code stays
		// "".
		String code = "";
		for (Node n = payload.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "value".equals(n.getLocalName())) {
				code = ((Element) n).getAttribute("code") + " " + ((Element) n).getAttribute("displayName");
				break;
			}
		}
		return new ResourceNotFoundException("No patient found in PDS: " + code.trim());
	}

	/**
	 * Skips text and other non-element nodes, and returns null when the parent has no element
	 * child.
	 */
	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	/**
	 * The cast is unchecked: the caller's type must match the root element that the context turns
	 * this element into.
	 */
	@SuppressWarnings("unchecked")
	private static <T> JAXBElement<T> unmarshal(JAXBContext context, Element element) throws JAXBException {
		return (JAXBElement<T>) context.createUnmarshaller().unmarshal(element);
	}

	/**
	 * Package-private, so MessageFactory marshals its requests with the same context used here to
	 * read answers.
	 */
	static synchronized JAXBContext itkContext() throws JAXBException {
		if (itkContext == null) itkContext = JAXBContext.newInstance(pds.interactions.itk.distributionEnvelope.ObjectFactory.class);
		return itkContext;
	}

	private static synchronized JAXBContext patientDetailsContext() throws JAXBException {
		if (patientDetailsContext == null) patientDetailsContext = JAXBContext.newInstance(pds.interactions.getPatientDetailsResponse.ObjectFactory.class);
		return patientDetailsContext;
	}

	private static synchronized JAXBContext nhsNumberContext() throws JAXBException {
		if (nhsNumberContext == null) nhsNumberContext = JAXBContext.newInstance(pds.interactions.getNHSNumberResponse.ObjectFactory.class);
		return nhsNumberContext;
	}

	private static synchronized JAXBContext verifyContext() throws JAXBException {
		if (verifyContext == null) verifyContext = JAXBContext.newInstance(pds.interactions.verifyNhsNumberRespose.ObjectFactory.class);
		return verifyContext;
	}
}
