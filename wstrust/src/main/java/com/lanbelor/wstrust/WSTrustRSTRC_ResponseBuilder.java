/*
 * Builds a WS-Trust answer DOM from contexts the caller filled. The constructor chosen fixes
 * whether the root is a single response or a collection, and buildRequestSecurityTokenResponse
 * creates a new namespace-aware document for it. rstr makes each response from one context, whose
 * flags decide which children appear, and attr leaves unset values out instead of writing empty
 * attributes.
 */
package com.lanbelor.wstrust;

import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the WS-Trust 1.3 answer: one context gives a wst:RequestSecurityTokenResponse, a list of
 * contexts a wst:RequestSecurityTokenResponseCollection with one response per context. A response
 * holds its wst:TokenType, then wst:RequestedTokenCancelled for a cancel, or the treatment
 * relationship as wst:RequestedSecurityToken/claims:TR (attributes trid, trstatus, trtype, trdate,
 * identmethod, patientid, provideroid, providerdelegatoroid, each when set).
 */
public class WSTrustRSTRC_ResponseBuilder
{
	public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";

	private final List<WSTrustContext> contexts;
	/**
	 * Set by the constructor: false for one context, true for a list, even a list of one.
	 */
	private final boolean collection;

	public WSTrustRSTRC_ResponseBuilder(WSTrustContext context)
	{
		this.contexts = Collections.singletonList(context);
		this.collection = false;
	}

	public WSTrustRSTRC_ResponseBuilder(List<WSTrustContext> contexts)
	{
		this.contexts = contexts;
		this.collection = true;
	}

	public Element buildRequestSecurityTokenResponse() throws GeneralWSTrustException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new GeneralWSTrustException("unable to create the RSTR document", e);
		}
		if (!collection)
		{
			// Only the first context exists here, because the single constructor wraps it in a
			// one-element list.
			Element rstr = rstr(doc, contexts.get(0));
			doc.appendChild(rstr);
			return rstr;
		}
		Element rstrc = doc.createElementNS(WST_NS, "wst:RequestSecurityTokenResponseCollection");
		doc.appendChild(rstrc);
		// Responses follow the list's order; an empty list gives a collection with no children.
		for (WSTrustContext ctx : contexts)
			rstrc.appendChild(rstr(doc, ctx));
		return rstrc;
	}

	private static Element rstr(Document doc, WSTrustContext ctx)
	{
		Element rstr = doc.createElementNS(WST_NS, "wst:RequestSecurityTokenResponse");
		if (ctx.getTokenType() != null)
			add(rstr, WST_NS, "wst:TokenType").setTextContent(ctx.getTokenType().toString());
		if (ctx.isCancelled())
			add(rstr, WST_NS, "wst:RequestedTokenCancelled");
		// isTR is also true when only a TR id is set, so a context with a trid always gets a
		// claims:TR, even if setTR was never called.
		if (ctx.isTR())
		{
			// The TR sits inside wst:RequestedSecurityToken in the claims dialect namespace. A
			// context that is both cancelled and a TR gets both elements, the cancel first.
			Element tr = add(add(rstr, WST_NS, "wst:RequestedSecurityToken"), WSTClaimTSConstants.CLAIMS_DIALECT, "claims:TR");
			attr(tr, "trid", ctx.getTRId());
			attr(tr, "trstatus", ctx.getTRStatus());
			attr(tr, "trtype", ctx.getTRType());
			attr(tr, "trdate", ctx.getTrDate() == null ? null : ctx.getTrDate().toString());
			attr(tr, "identmethod", ctx.getIdentMethod());
			attr(tr, "patientid", ctx.getPatientID());
			attr(tr, "provideroid", ctx.getProviderOID());
			attr(tr, "providerdelegatoroid", ctx.getProviderDelegatorOID());
		}
		return rstr;
	}

	private static Element add(Element parent, String ns, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}

	private static void attr(Element e, String name, String value)
	{
		if (value != null)
			e.setAttribute(name, value);
	}
}
