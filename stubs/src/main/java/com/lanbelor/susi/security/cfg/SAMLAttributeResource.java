/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A configured SAML attribute (attribute "attributeName", else the key): its value is read from the
 * SAML assertions in the security header of the transaction's SOAP request. The stand-in host does
 * not verify signatures: a signed assertion counts as validated by the host, an unsigned one is read
 * only when the request allows unvalidated assertions.
 */
public class SAMLAttributeResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	public SAMLAttributeResource() {
	}

	/**
	 * The first value of the attribute in the request's assertions; the request's default when there
	 * is none, an SException when it is also null and the value must not be null.
	 */
	public String resolveValue(SusiTransactionData data, SAMLResolverRq rq, STL stl) throws SException {
		String name = rq.attributeName() != null ? rq.attributeName() : getAttrVal("attributeName", getKey());
		String value = null;
		if (data instanceof SusiSoapTransactionData) {
			SOAPMessage msg = ((SusiSoapTransactionData) data).soapRq();
			try {
				SOAPHeader header = msg != null ? msg.getSOAPHeader() : null;
				NodeList assertions = header != null ? header.getElementsByTagNameNS(SAML2_NS, "Assertion") : null;
				for (int i = 0; assertions != null && i < assertions.getLength() && value == null; i++) {
					Element assertion = (Element) assertions.item(i);
					if (!rq.allowInputAssertionUnvalidated() && assertion.getElementsByTagNameNS(DSIG_NS, "Signature").getLength() == 0) {
						stl.debug("unsigned assertion skipped for attribute '" + name + "' (unvalidated assertions not allowed)");
						continue;
					}
					value = attributeValue(assertion, name);
				}
			} catch (SOAPException e) {
				throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurityToken, "unable to read the request header: " + e.getMessage(), buildCfgHierarchyInfo(), e);
			}
		}
		if (value == null) value = rq.defaultValue();
		if (value == null && rq.notNull()) {
			throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurityToken, "no SAML attribute '" + name + "' in the request's assertions", buildCfgHierarchyInfo());
		}
		stl.debug("SAML attribute '" + name + "' resolved: " + value);
		return value;
	}

	/**
	 * The first value of the attribute in the request's assertions (which the security service took),
	 * null when there is none.
	 */
	public String resolveValue(SusiTransactionData data, STL stl) throws SException {
		return resolveValue(data, new SAMLResolverRq(true, false, null, null), stl);
	}

	private static String attributeValue(Element assertion, String name) {
		NodeList attributes = assertion.getElementsByTagNameNS(SAML2_NS, "Attribute");
		for (int i = 0; i < attributes.getLength(); i++) {
			Element a = (Element) attributes.item(i);
			if (!name.equals(a.getAttribute("Name"))) continue;
			NodeList values = a.getElementsByTagNameNS(SAML2_NS, "AttributeValue");
			if (values.getLength() > 0) return values.item(0).getTextContent().trim();
		}
		return null;
	}
}
