/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The security side of SOAP transactions.
 */
public class SusiSoapSecurityTransaction {

	public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	/**
	 * The assertions a call of the endpoint carries for this transaction: the SAML assertions of the
	 * request's SOAP header (the caller's identity passed on), then those of the transaction's
	 * assertions (e.g. issued for it by an STS) meant for the endpoint.
	 */
	public static Element[] assertionElements4WSE(WSE wse, SusiTransactionInstance trans) {
		List<Element> list = new ArrayList<Element>();
		if (trans instanceof SusiSoapTransactionInstance) {
			SOAPMessage rq = ((SusiSoapTransactionInstance) trans).data().soapRq();
			try {
				SOAPHeader header = rq != null ? rq.getSOAPHeader() : null;
				if (header != null) {
					NodeList nl = header.getElementsByTagNameNS(SAML2_NS, "Assertion");
					for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
				}
			} catch (SOAPException e) {
				trans.stl().warn("unable to read the request header for assertions: " + e.getMessage());
			}
		}
		Object cached = trans.data() == null ? null : trans.data().getCachedObject(com.lanbelor.susi.security.saml.SAMLAssertionContainer.CACHE_KEY);
		if (cached instanceof com.lanbelor.susi.security.saml.SAMLAssertionContainer) {
			com.lanbelor.susi.security.saml.SAMLAssertionContainer container = (com.lanbelor.susi.security.saml.SAMLAssertionContainer) cached;
			try {
				for (com.lanbelor.susi.security.saml.WrappedSAMLAssertion a : wse == null ? container.list() : container.assertions4WSE(wse, trans.stl()))
					if (!list.contains(a.assertionElement())) list.add(a.assertionElement());
			} catch (com.lanbelor.exception.SException e) {
				trans.stl().warn("unable to select the transaction's assertions: " + e.getMessage());
			}
		}
		return list.toArray(new Element[0]);
	}

	/**
	 * The transaction's assertions (cached under SAMLAssertionContainer.CACHE_KEY): made where missing
	 * when create is set; an exception where missing when notNull is set, else null.
	 */
	public static com.lanbelor.susi.security.saml.SAMLAssertionContainer assertionContainer(boolean notNull, boolean create, SusiTransactionInstance trans)
			throws com.lanbelor.exception.SException {
		Object cached = trans.data().getCachedObject(com.lanbelor.susi.security.saml.SAMLAssertionContainer.CACHE_KEY);
		if (cached == null && create) {
			cached = new com.lanbelor.susi.security.saml.SAMLAssertionContainer();
			trans.data().storeCachedObject(com.lanbelor.susi.security.saml.SAMLAssertionContainer.CACHE_KEY, cached);
		}
		if (cached == null && notNull)
			throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoWSSE.SAMLAssertionContainerIsNull, "no assertions of the transaction", trans.location());
		return (com.lanbelor.susi.security.saml.SAMLAssertionContainer) cached;
	}

	/**
	 * When check is set: the patient of the transaction's assertion (attribute resource-id) must be
	 * the patient of the request (CX form), else the request is invalid.
	 */
	public static void checkAssertionPatIDEqualsRST(boolean check, SusiSoapSecurityTransactionInstance trans, String cxPatID) throws com.lanbelor.exception.SException {
		if (!check) return;
		String assertionPatID = com.lanbelor.susi.security.saml.SAMLAssertionReader.XSPA_RESOURCE_ID.read(trans.assertionContainerNN().singleAssertion(), true);
		if (!assertionPatID.equals(cxPatID)) {
			throw new com.lanbelor.exception.InternalExternalException(new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoWST.WST_InvalidRequest,
					"patient of the assertion '" + assertionPatID + "' is not the patient of the request '" + cxPatID + "'", trans.location()),
					com.lanbelor.exception.info.SExceptionInfoWST.WST_InvalidRequest);
		}
	}

	/**
	 * The assertions a call of the endpoint carries for this transaction: those of
	 * assertionElements4WSE, and, when the endpoint has a token issuer template (TokenIssuerCfg child,
	 * its assertion delegation), an assertion issued with it for the transaction.
	 */
	public static List<com.lanbelor.susi.security.saml.WrappedSAMLAssertion> assertions4WSE(WSE wse, SusiTransactionInstance trans) throws com.lanbelor.exception.SException {
		List<com.lanbelor.susi.security.saml.WrappedSAMLAssertion> list = new ArrayList<com.lanbelor.susi.security.saml.WrappedSAMLAssertion>();
		for (Element e : assertionElements4WSE(wse, trans)) list.add(new com.lanbelor.susi.security.saml.WrappedSAMLAssertion(e));
		if (wse != null && wse.getChilds() != null) {
			for (com.lanbelor.codesystem.model.COB c : wse.getChilds()) {
				if (!(c instanceof com.lanbelor.susi.security.cfg.TokenIssuerCfg)) continue;
				try {
					list.add(new com.lanbelor.susi.security.saml.WrappedSAMLAssertion(new com.lanbelor.susi.security.saml.TokenIssuerUtil(
							(com.lanbelor.susi.security.cfg.TokenIssuerCfg) c, trans.data(), trans.stl()).createAssertion(), trans.stl()));
				} catch (Exception e) {
					throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable, e.getMessage(), c.buildCfgHierarchyInfo(), e);
				}
			}
		}
		return list;
	}
}
