/*
 * Asks a WS-Trust security token service for a token over SOAP 1.2. The constructor fixes the
 * endpoint URL and the assertions that are sent with each request. issueGeneric builds a
 * wst:RequestSecurityToken DOM, wraps it in a SOAP message, sends it and returns the SAML 2.0
 * assertion from the answer, while processSoap sends a message the caller built. Each call opens
 * its own SusiSoapClient on the shared endpoint and log, and a SOAP fault comes back as an
 * SException.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A client of a security token service (WS-Trust 1.3 Issue): presents the assertions given (in
 * the WS-Security header) and asks for a token of a type, with claims and a validity period.
 */
public class STSSoapClient
{
	public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	public static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	/**
	 * This is the request type of an Issue; the SOAP action sent is a different URI, WST_NS +
	 * "/RST/Issue".
	 */
	public static final String ISSUE = WST_NS + "/Issue";

	private final SoapSecurityEndpoint endpoint;
	private final STLSoap stl;

	public STSSoapClient(WSE stsWse, Element[] assertions, STLSoap stl)
	{
		this(stsWse, assertions, stl, null);
	}

	/**
	 * @param data the transaction the request is made for
	 */
	public STSSoapClient(WSE stsWse, Element[] assertions, STLSoap stl, SusiTransactionData data)
	{
		this.endpoint = new SoapSecurityEndpoint(stsWse.url(), SOAPConstants.SOAP_1_2_PROTOCOL, assertions);
		this.stl = stl;
	}

	/**
	 * Issue: the assertion the STS answers (wst:RequestedSecurityToken).
	 *
	 * @param claims may be null; created and expires (the lifetime asked for) may be null
	 */
	public WrappedSAMLAssertion issueGeneric(String dialect, URI tokenType, ElgaClaims claims, DateTime created, DateTime expires) throws SException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element rst = doc.createElementNS(WST_NS, "wst:RequestSecurityToken");
			doc.appendChild(rst);
			add(rst, WST_NS, "wst:RequestType").setTextContent(ISSUE);
			add(rst, WST_NS, "wst:TokenType").setTextContent(String.valueOf(tokenType));
			if (claims != null)
			{
				Element wstClaims = add(rst, WST_NS, "wst:Claims");
				// Without a dialect the wst:Claims element carries no Dialect attribute, but the
				// claims are still written.
				if (dialect != null) wstClaims.setAttribute("Dialect", dialect);
				claims.write(wstClaims);
			}
			// A lifetime is sent only when both ends are given; if either is null, no wst:Lifetime
			// is written.
			if (created != null && expires != null)
			{
				Element lifetime = add(rst, WST_NS, "wst:Lifetime");
				add(lifetime, WSU_NS, "wsu:Created").setTextContent(created.toString());
				add(lifetime, WSU_NS, "wsu:Expires").setTextContent(expires.toString());
			}
			// The SOAP action is the RST Issue action, .../200512/RST/Issue, not the request type
			// ISSUE.
			SOAPMessage rq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, WST_NS + "/RST/Issue"), doc);
			SOAPMessage rsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(rq);
			SOAPBody body = rsp.getSOAPBody();
			if (body.hasFault())
				throw new SException(SExceptionInfoWST.WST_RequestFailed, body.getFault().getFaultString(), endpoint.getUrl());
			// Only the first RequestedSecurityToken is searched, and only its first saml2
			// Assertion is returned. A response with no token, or a token with no assertion, is a
			// failure.
			NodeList tokens = body.getElementsByTagNameNS(WST_NS, "RequestedSecurityToken");
			NodeList assertion = tokens.getLength() > 0 ? ((Element) tokens.item(0)).getElementsByTagNameNS(SAML2_NS, "Assertion") : null;
			if (assertion == null || assertion.getLength() == 0)
				throw new SException(SExceptionInfoWST.WST_RequestFailed, "no assertion in the STS response", endpoint.getUrl());
			stl.debug("STS issued a token of " + tokenType);
			return new WrappedSAMLAssertion((Element) assertion.item(0), stl);
		}
		catch (SException e)
		{
			// This is rethrown as it is, so a fault or a missing-assertion error is not wrapped a
			// second time by the handler below.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, such as a parser or transport exception, becomes
			// WST_RequestFailed with the endpoint URL and the cause.
			throw new SException(SExceptionInfoWST.WST_RequestFailed, e.getMessage(), endpoint.getUrl(), e);
		}
	}

	/**
	 * Sends a request built by the caller (e.g. with a UsernameToken in its header) and answers the
	 * STS's response; a fault answered is thrown.
	 */
	public SOAPMessage processSoap(SOAPMessage request) throws Exception
	{
		SOAPMessage rsp = new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(request);
		// Unlike issueGeneric, this does not search the response for a token; only a fault is
		// checked, and transport errors pass through unwrapped.
		if (rsp.getSOAPBody().hasFault())
			throw new SException(SExceptionInfoWST.WST_RequestFailed, rsp.getSOAPBody().getFault().getFaultString(), endpoint.getUrl());
		return rsp;
	}

	/**
	 * Creates the child in the parent's document and appends it, so children appear in call order;
	 * returning the element lets calls nest.
	 */
	private static Element add(Element parent, String ns, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}
}
