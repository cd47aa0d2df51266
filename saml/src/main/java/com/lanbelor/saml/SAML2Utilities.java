package com.lanbelor.saml;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.saml.utils.AttributeValueInfo;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SAML 2 helpers on OpenSAML's XML objects (OpenSAML must be initialized, see WSTrustLib.init()).
 */
public class SAML2Utilities {

	private static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	private static final String CLAIMS_NS = "urn:tiani-spirit:bes:2013:claims";

	/**
	 * @return the DOM element of the SAML object, marshalled with the marshaller registered for it
	 */
	public static Element toElement(XMLObject obj) throws MarshallingException {
		Marshaller marshaller = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(obj);
		if (marshaller == null) {
			throw new MarshallingException("no marshaller for " + obj.getElementQName());
		}
		return marshaller.marshall(obj);
	}

	/**
	 * @return the SAML object of the DOM element (of a copy where it is not its document's root), unmarshalled with the
	 *         unmarshaller registered for it
	 */
	public static XMLObject fromElement(Element element) throws UnmarshallingException {
		com.lanbelor.wstrust.WSTrustLib.init();
		if (element.getOwnerDocument().getDocumentElement() != element) {
			// an element inside another document (e.g. a SOAP message) is read as the root of a copy of its own
			try {
				javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				org.w3c.dom.Document document = factory.newDocumentBuilder().newDocument();
				document.appendChild(document.importNode(element, true));
				element = document.getDocumentElement();
			} catch (javax.xml.parsers.ParserConfigurationException e) {
				throw new UnmarshallingException(e);
			}
		}
		Unmarshaller unmarshaller = XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(element);
		if (unmarshaller == null) {
			throw new UnmarshallingException("no unmarshaller for " + element.getLocalName());
		}
		return unmarshaller.unmarshall(element);
	}

	/**
	 * @return the organization id of the subject (the first value of the XSPA attribute
	 *         urn:oasis:names:tc:xspa:1.0:subject:organization-id); null when the assertion has none
	 */
	public static String getOrganizationID(Assertion assertion) throws GeneralSAMLException {
		Attribute attribute = getAttribute("urn:oasis:names:tc:xspa:1.0:subject:organization-id", assertion, false);
		List<String> values = attribute != null ? getAttributeValues(attribute) : null;
		return values != null && !values.isEmpty() ? values.get(0) : null;
	}

	/**
	 * @return the subject (user) of the assertion: the first value of its XSPA subject attribute (as
	 *         XSPA or XACML subject-id); null when it has none
	 */
	public static String getXSPASubject(Assertion assertion) throws GeneralSAMLException {
		Attribute attribute = getAttribute(com.lanbelor.saml.utils.XSPAConstants.SUBJECT, assertion, false);
		if (attribute == null) {
			attribute = getAttribute("urn:oasis:names:tc:xacml:1.0:subject:subject-id", assertion, false);
		}
		List<String> values = attribute != null ? getAttributeValues(attribute) : null;
		return values != null && !values.isEmpty() ? values.get(0) : null;
	}

	/**
	 * @return the first attribute of the assertion's attribute statements with that name; null when there is none
	 *         and it is not mandatory
	 */
	public static Attribute getAttribute(String name, Assertion assertion, boolean mandatory) throws GeneralSAMLException {
		for (AttributeStatement statement : assertion.getAttributeStatements()) {
			for (Attribute attribute : statement.getAttributes()) {
				if (name.equals(attribute.getName())) {
					return attribute;
				}
			}
		}
		if (mandatory) {
			throw new GeneralSAMLException("attribute " + name + " not in the assertion");
		}
		return null;
	}

	/**
	 * @return the first value of the attribute; null when it has none
	 */
	public static AttributeValueInfo getAttributeValue(Attribute attribute) {
		List<String> values = getAttributeValues(attribute);
		return values.isEmpty() ? null : new AttributeValueInfo(values.get(0));
	}

	/**
	 * @return the text of each value of the attribute
	 */
	public static List<String> getAttributeValues(Attribute attribute) {
		List<String> values = new ArrayList<String>();
		for (XMLObject value : attribute.getAttributeValues()) {
			Element dom = value.getDOM();
			if (dom == null) {
				try {
					dom = toElement(value);
				} catch (MarshallingException e) {
					continue;
				}
			}
			values.add(dom.getTextContent());
		}
		return values;
	}

	/**
	 * @return the patient id (attribute "patientid") of the treatment relationship (claims:TR) in the
	 *         ValidateTarget of the WS-Trust request, null when there is none
	 */
	public static String getTRPatientIDValidateTarget(Element rst) {
		return trAttribute(rst, "ValidateTarget", "patientid");
	}

	/**
	 * @return the id (attribute "trid") of the treatment relationship (claims:TR) in the CancelTarget
	 *         of the WS-Trust request, null when there is none
	 */
	public static String getTRIDCancelTarget(Element rst) {
		return trAttribute(rst, "CancelTarget", "trid");
	}

	private static String trAttribute(Element rst, String target, String attribute) {
		NodeList targets = rst.getElementsByTagNameNS(WST_NS, target);
		if (targets.getLength() == 0) {
			return null;
		}
		NodeList trs = ((Element) targets.item(0)).getElementsByTagNameNS(CLAIMS_NS, "TR");
		if (trs.getLength() == 0 || !((Element) trs.item(0)).hasAttribute(attribute)) {
			return null;
		}
		return ((Element) trs.item(0)).getAttribute(attribute);
	}
}
