/*
 * Turns a WSTrustContext into a WS-Trust request DOM in a fresh namespace-aware document. It
 * writes the request type first, then the token type, applies-to endpoints, claims and lifetime in
 * that fixed order, each only where the context has it. The returned element is the document's
 * root, so callers reach the document through getOwnerDocument.
 */
package com.lanbelor.wstrust;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the WS-Trust 1.3 request (wst:RequestSecurityToken) of a context: request type, token type,
 * the services it applies to (wsp:AppliesTo), the claims in their dialect and the lifetime asked for.
 */
public class WSTrustRSTBuilder
{
	public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	public static final String WSP_NS = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	public static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

	private final WSTrustContext context;

	public WSTrustRSTBuilder(WSTrustContext context)
	{
		this.context = context;
	}

	/**
	 * The request, the document element of a new document.
	 */
	public Element buildRequestSecurityToken() throws GeneralWSTrustException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().newDocument();
			Element rst = doc.createElementNS(WST_NS, "wst:RequestSecurityToken");
			doc.appendChild(rst);
			// This is the only element written for every context.
			add(rst, WST_NS, "wst:RequestType").setTextContent(String.valueOf(context.getRequestType()));
			if (context.getTokenType() != null)
			{
				add(rst, WST_NS, "wst:TokenType").setTextContent(context.getTokenType().toString());
			}
			if (context.getAppliesTo() != null)
			{
				Element appliesTo = add(rst, WSP_NS, "wsp:AppliesTo");
				// Each URI gets one wsa:EndpointReference with its wsa:Address; an empty list
				// still gives an empty wsp:AppliesTo.
				for (URI uri : context.getAppliesTo())
				{
					add(add(appliesTo, WSA_NS, "wsa:EndpointReference"), WSA_NS, "wsa:Address").setTextContent(uri.toString());
				}
			}
			if (context.getClaims() != null)
			{
				Element claims = add(rst, WST_NS, "wst:Claims");
				if (context.getDialect() != null)
				{
					claims.setAttribute("Dialect", context.getDialect());
				}
				context.getClaims().write(claims);
			}
			// Both times must be set; if only one is set, the lifetime is left out.
			if (context.getCreated() != null && context.getExpires() != null)
			{
				Element lifetime = add(rst, WST_NS, "wst:Lifetime");
				add(lifetime, WSU_NS, "wsu:Created").setTextContent(context.getCreated().toString());
				add(lifetime, WSU_NS, "wsu:Expires").setTextContent(context.getExpires().toString());
			}
			return rst;
		}
		catch (Exception e)
		{
			// Any failure, including one thrown by the claims' write, comes back as a
			// GeneralWSTrustException carrying the cause.
			throw new GeneralWSTrustException("unable to build the WS-Trust request: " + e.getMessage(), e);
		}
	}

	private static Element add(Element parent, String ns, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}
}
