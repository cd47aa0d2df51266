/*
 * Writes a WS-Security UsernameToken into a SOAP envelope document held by the instance, changing
 * that document in place and returning it. addUsernameToken asks security() for the wsse:Security
 * element, which finds or creates the envelope's Header and the Security block inside it, then
 * appends the token's children through add. In digest mode it draws a random nonce and a creation
 * time, hashes them with the password through the static digest, and writes the same nonce and
 * time into the token so a receiver can recompute the hash.
 */
package com.lanbelor.security.soap.wsse11;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The WS-Security 1.1 header (wsse:Security) of a SOAP message (1.1 or 1.2): writes a UsernameToken
 * (username and password, the password as text or as digest of nonce, creation time and password).
 */
public class WSSE11SoapSecurity
{
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String TOKEN_PROFILE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
	public static final String PASSWORD_TEXT = TOKEN_PROFILE + "#PasswordText";
	public static final String PASSWORD_DIGEST = TOKEN_PROFILE + "#PasswordDigest";
	public static final String BASE64_BINARY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";

	private final Document soap;

	public WSSE11SoapSecurity(Document soap)
	{
		this.soap = soap;
	}

	/**
	 * Adds the UsernameToken to the message's wsse:Security header (made where missing).
	 *
	 * @param passwordDigest whether the password is sent as Base64(SHA-1(nonce + created + password))
	 * @return the message's document
	 */
	public Document addUsernameToken(String username, String password, boolean passwordDigest) throws WSSE11SoapException
	{
		// Throws before anything is added when the document root is not an Envelope, so that
		// failure leaves the document unchanged.
		Element security = security();
		Element token = add(security, WSSE_NS, "wsse:UsernameToken");
		add(token, WSSE_NS, "wsse:Username").setTextContent(username);
		Element pwd = add(token, WSSE_NS, "wsse:Password");
		if (passwordDigest)
		{
			// The raw nonce bytes are hashed while the Nonce element carries their Base64 form, so
			// both must come from this one array.
			byte[] nonce = new byte[16];
			new SecureRandom().nextBytes(nonce);
			// Instant.toString gives an ISO-8601 UTC time ending in Z; truncating drops the
			// fraction, and this exact string is both hashed and written as Created.
			String created = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
			pwd.setAttribute("Type", PASSWORD_DIGEST);
			pwd.setTextContent(digest(nonce, created, password));
			Element n = add(token, WSSE_NS, "wsse:Nonce");
			n.setAttribute("EncodingType", BASE64_BINARY);
			n.setTextContent(Base64.getEncoder().encodeToString(nonce));
			add(token, WSU_NS, "wsu:Created").setTextContent(created);
		}
		else
		{
			pwd.setAttribute("Type", PASSWORD_TEXT);
			// The password goes out as plain text under the PasswordText type, with no nonce or
			// Created element.
			pwd.setTextContent(password);
		}
		return soap;
	}

	/**
	 * The password digest of the UsernameToken profile: Base64(SHA-1(nonce + created + password)).
	 */
	public static String digest(byte[] nonce, String created, String password) throws WSSE11SoapException
	{
		try
		{
			// Any failure here, including a null created or password, is wrapped in
			// WSSE11SoapException with its cause.
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// Hash input order is nonce, then creation time, then password, both strings as UTF-8;
			// a receiver must concatenate in the same order to get the same digest.
			sha1.update(nonce);
			sha1.update(created.getBytes(StandardCharsets.UTF_8));
			sha1.update(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(sha1.digest());
		}
		catch (Exception e)
		{
			throw new WSSE11SoapException("unable to digest the password", e);
		}
	}

	private Element security() throws WSSE11SoapException
	{
		Element envelope = soap.getDocumentElement();
		if (envelope == null || !"Envelope".equals(envelope.getLocalName()))
		{
			throw new WSSE11SoapException("no SOAP envelope");
		}
		String soapNs = envelope.getNamespaceURI();
		Element header = null;
		// The loop does not stop at a match, so with several Header children the last one is used.
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && "Header".equals(n.getLocalName()))
			{
				header = (Element) n;
			}
		}
		if (header == null)
		{
			// A new Header takes the envelope's namespace and prefix, so it fits SOAP 1.1 and 1.2
			// alike; a soapenv:Envelope root gives soapenv:Header.
			header = soap.createElementNS(soapNs, (envelope.getPrefix() == null ? "" : envelope.getPrefix() + ":") + "Header");
			// Inserted as the envelope's first child so that it precedes the Body.
			envelope.insertBefore(header, envelope.getFirstChild());
		}
		for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Security is matched by namespace and local name, so an existing block with another
			// prefix is reused, and a second call appends a second token to the same block.
			if (n instanceof Element && WSSE_NS.equals(n.getNamespaceURI()) && "Security".equals(n.getLocalName()))
			{
				return (Element) n;
			}
		}
		return add(header, WSSE_NS, "wsse:Security");
	}

	private static Element add(Element parent, String ns, String name)
	{
		// Created in the parent's own document and appended last, so children appear in call
		// order.
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		parent.appendChild(e);
		return e;
	}
}
