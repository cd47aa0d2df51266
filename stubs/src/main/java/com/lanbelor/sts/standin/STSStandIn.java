/*
 * Stand-in for the outside security token service (STS) that 095's log-in plug-in asks for assertions over WS-Trust
 * 1.3 (RSTCreator, STSSoapClient, WSTrustRequestor); the real one can't be had. A small SOAP server on localhost (JDK
 * HTTP server): an Issue request (wst:RequestSecurityToken) authenticates with a UsernameToken (the users and passwords
 * of users.properties beside this class; password as text or digest) or with an assertion in its WS-Security header
 * (signed by this STS's key: the one of its token issuer in cs/STSStandIn.xml), and is answered with an assertion its
 * token issuer (TokenIssuerUtil) signs: its subject the requested subject, the user name or the presented assertion's
 * subject, its attributes the user's given name, surname, e-mail, role and organisation (users.properties) or the
 * presented assertion's, with the request's claims added (in place of the user's role and organisation), with the
 * FriendlyNames of cs/STSStandIn.xml. A wrong password, an unknown user and an assertion whose signature does not
 * verify are answered with a WS-Security fault. Below /sts/ets it stands in
 * for ELGA's token service (ETS), whose HCP assertions (095's ELGA_HCP requests) its token issuer ETS signs as urn:elga:ets.
 */
package com.lanbelor.sts.standin;

import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class STSStandIn implements AutoCloseable
{
	private static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	private static final String WSSE = WSSE11SoapSecurity.WSSE_NS;
	private static final String WSU = WSSE11SoapSecurity.WSU_NS;
	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String XACML = "urn:oasis:names:tc:xacml:2.0:context:schema:os";
	private static final String TS = "urn:tiani-spirit:ts";

	/**
	 * The user's given name, surname and e-mail: the LDAP attribute of the user's entry, and the assertion's attribute
	 * that carries it (as 095's log-in reads them).
	 */
	public static final String[][] NAMES = { { "givenName", "urn:oid:2.5.4.42" }, { "sn", "urn:oid:2.5.4.4" }, { "mail", "urn:oid:0.9.2342.19200300.100.1.3" } };

	/** The user's role and organisation (its name and id), as NAMES; a request's claims take their place. */
	private static final String[][] ROLE_ORGANISATION = { { "employeeType", "urn:oasis:names:tc:xacml:2.0:subject:role" },
			{ "o", "urn:oasis:names:tc:xspa:1.0:subject:organization" }, { "organization-id", "urn:oasis:names:tc:xspa:1.0:subject:organization-id" } };

	private final HttpServer server;
	private final Properties users = new Properties();
	private final TokenIssuerCfg issuer;
	private final TokenIssuerCfg ets;

	public STSStandIn(int port) throws Exception
	{
		try (InputStream in = STSStandIn.class.getResourceAsStream("users.properties"))
		{
			users.load(in);
		}
		COBClassModelSecurity.init();
		issuer = (TokenIssuerCfg) new SUSICfgAccess("STSStandIn").cfg().getCINotNull("STS");
		ets = (TokenIssuerCfg) new SUSICfgAccess("STSStandIn").cfg().getCINotNull("ETS");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sts", exchange -> handle(exchange, issuer));
		server.createContext("/sts/ets", exchange -> handle(exchange, ets));
		server.start();
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/sts";
	}

	private void handle(HttpExchange exchange, TokenIssuerCfg by) throws IOException
	{
		String soapNs = "http://www.w3.org/2003/05/soap-envelope";
		int status = 200;
		String body;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document rq = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			soapNs = rq.getDocumentElement().getNamespaceURI();
			body = "<wst:RequestSecurityTokenResponseCollection xmlns:wst=\"" + WST + "\"><wst:RequestSecurityTokenResponse>"
					+ "<wst:RequestedSecurityToken>" + issue(rq, by) + "</wst:RequestedSecurityToken>"
					+ "</wst:RequestSecurityTokenResponse></wst:RequestSecurityTokenResponseCollection>";
		}
		catch (STSFault e)
		{
			status = 500;
			body = "<env:Fault xmlns:env=\"" + soapNs + "\" xmlns:wsse=\"" + WSSE + "\"><env:Code><env:Value>env:Sender</env:Value>"
					+ "<env:Subcode><env:Value>" + e.code + "</env:Value></env:Subcode></env:Code>"
					+ "<env:Reason><env:Text xml:lang=\"en\">" + e.getMessage() + "</env:Text></env:Reason></env:Fault>";
		}
		catch (Exception e)
		{
			status = 500;
			body = "<env:Fault xmlns:env=\"" + soapNs + "\"><env:Code><env:Value>env:Receiver</env:Value></env:Code>"
					+ "<env:Reason><env:Text xml:lang=\"en\">" + e.getClass().getSimpleName() + "</env:Text></env:Reason></env:Fault>";
		}
		byte[] b = ("<env:Envelope xmlns:env=\"" + soapNs + "\"><env:Body>" + body + "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", soapNs.contains("2003") ? "application/soap+xml; charset=UTF-8" : "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, b.length);
		exchange.getResponseBody().write(b);
		exchange.close();
	}

	/**
	 * The assertion (XML) the token issuer issues for the request.
	 */
	private String issue(Document rq, TokenIssuerCfg by) throws Exception
	{
		Element rst = first(rq.getDocumentElement(), WST, "RequestSecurityToken");
		Element requestType = rst == null ? null : first(rst, WST, "RequestType");
		if (requestType == null || !requestType.getTextContent().trim().endsWith("/Issue"))
		{
			throw new STSFault("wst:InvalidRequest", "no WS-Trust Issue request");
		}
		SAMLAttributeValueResourceContainer values = new SAMLAttributeValueResourceContainer();
		Element token = first(rq.getDocumentElement(), WSSE, "UsernameToken");
		Element presented = first(rq.getDocumentElement(), SAML, "Assertion");
		if (token != null)
		{
			String user = first(token, WSSE, "Username").getTextContent().trim();
			authenticate(user, token);
			values.put(TokenIssuerCfg.SAMLAssertionItems.SubjectNameIDValue.name(), user);
			for (String[] name : Stream.concat(Arrays.stream(NAMES), Arrays.stream(ROLE_ORGANISATION)).toList())
			{
				if (users.getProperty(user + "." + name[0]) != null)
				{
					values.put(name[1], users.getProperty(user + "." + name[0]));
				}
			}
		}
		else if (presented != null)
		{
			WrappedSAMLAssertion assertion = new WrappedSAMLAssertion(presented);
			try
			{
				new AssertionValidator(assertion.assertion()).validate(Collections.singletonList(keyStore().keyStoreAliasCertificate()), 0, null);
			}
			catch (Exception e)
			{
				throw new STSFault("wsse:InvalidSecurityToken", "the presented assertion is not valid");
			}
			values.put(TokenIssuerCfg.SAMLAssertionItems.SubjectNameIDValue.name(), assertion.assertion().getSubject().getNameID().getValue());
			NodeList attributes = presented.getElementsByTagNameNS(SAML, "Attribute");
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Element attribute = (Element) attributes.item(i);
				values.put(attribute.getAttribute("Name"), attribute.getTextContent().trim());
			}
		}
		else
		{
			throw new STSFault("wsse:InvalidSecurity", "no UsernameToken and no assertion in the WS-Security header");
		}
		claims(rst, values);

		SusiTransactionData data = new SusiTransactionDataImpl()
		{
		};
		data.storeCachedObject("SAMLAttributeResourceContainer", values);
		WrappedSAMLAssertion issued = new WrappedSAMLAssertion(new TokenIssuerUtil(by, data, new STLSoapSysOut()).createAssertion(), new STLSoapSysOut());
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(issued.assertionElement()), new StreamResult(xml));
		String s = xml.toString();
		return s.startsWith("<?xml") ? s.substring(s.indexOf("?>") + 2) : s;
	}

	/**
	 * Checks the UsernameToken's password (text, or the digest of nonce, creation time and password).
	 */
	private void authenticate(String user, Element token) throws Exception
	{
		String password = users.getProperty(user);
		Element pwd = first(token, WSSE, "Password");
		String given = pwd == null ? null : pwd.getTextContent().trim();
		boolean ok;
		if (pwd != null && WSSE11SoapSecurity.PASSWORD_DIGEST.equals(pwd.getAttribute("Type")))
		{
			Element nonce = first(token, WSSE, "Nonce");
			Element created = first(token, WSU, "Created");
			ok = password != null && nonce != null && created != null
					&& WSSE11SoapSecurity.digest(Base64.getDecoder().decode(nonce.getTextContent().trim()), created.getTextContent().trim(), password).equals(given);
		}
		else
		{
			ok = password != null && password.equals(given);
		}
		if (!ok)
		{
			throw new STSFault("wsse:FailedAuthentication", "the user name or password is wrong");
		}
	}

	/**
	 * The request's claims as attributes: a claim object (ts:ClaimType) "&lt;dialect&gt;:requested-X" as
	 * the XSPA/XACML attribute of X (its subject-id also the subject), an XACML attribute as itself.
	 */
	private static void claims(Element rst, SAMLAttributeValueResourceContainer values)
	{
		NodeList types = rst.getElementsByTagNameNS(TS, "ClaimType");
		for (int i = 0; i < types.getLength(); i++)
		{
			Element type = (Element) types.item(i);
			String name = type.getAttribute("Name");
			String value = type.getTextContent().trim();
			switch (name.substring(name.lastIndexOf(':') + 1))
			{
			case "requested-subject-id":
				values.put(TokenIssuerCfg.SAMLAssertionItems.SubjectNameIDValue.name(), value);
				values.put("urn:oasis:names:tc:xacml:1.0:subject:subject-id", value);
				break;
			case "requested-organization":
				values.put("urn:oasis:names:tc:xspa:1.0:subject:organization", value);
				break;
			case "requested-organization-id":
				values.put("urn:oasis:names:tc:xspa:1.0:subject:organization-id", value);
				break;
			case "requested-role":
				values.put("urn:oasis:names:tc:xacml:2.0:subject:role", value);
				break;
			case "requested-purpose-of-use":
				values.put("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse", value);
				break;
			default:
				values.put(name, value);
			}
		}
		NodeList attributes = rst.getElementsByTagNameNS(XACML, "Attribute");
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Element attribute = (Element) attributes.item(i);
			values.put(attribute.getAttribute("AttributeId"), attribute.getTextContent().trim());
		}
	}

	private KeyStoreCfg keyStore()
	{
		for (Object child : issuer.getChilds())
		{
			if (child instanceof KeyStoreCfg)
			{
				return (KeyStoreCfg) child;
			}
		}
		throw new IllegalStateException("the STS token issuer has no key store");
	}

	private static Element first(Element parent, String ns, String name)
	{
		NodeList list = parent.getElementsByTagNameNS(ns, name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/** A request the STS refuses: a WS-Security or WS-Trust fault. */
	private static class STSFault extends Exception
	{
		private static final long serialVersionUID = 1L;
		private final String code;

		STSFault(String code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/** Runs the stand-in on the port (default 8097) until the process ends. */
	public static void main(String[] args) throws Exception
	{
		STSStandIn standIn = new STSStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
		System.out.println("STS stand-in at " + standIn.url());
	}
}
