/*
 * Stand-in for the outside sign-in service (OAuth identity provider) that the ApplicationCockpit (088_lanbelor) sends
 * the user to and that 095_lanbelor's WayfAssertionHandler calls: its authorization page, its token endpoint (code to
 * access token, access token to an assertion for a scope) and its log-out. The real one can't be had: a small HTTP
 * server on localhost (JDK HTTP server) that signs in whoever types a name, and answers with unsigned SAML 2
 * assertions (base64) built from what was typed.
 */
package com.lanbelor.idp.standin;

import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;

/**
 * On http://localhost:&lt;port&gt;/idp (port 0: a free one), for one client (its id and secret, sent as HTTP Basic
 * authorization to the token and log-out endpoints):
 * <ul>
 * <li>GET /idp/authorize?response_type=code&amp;client_id&amp;state&amp;redirect_uri (the URL, or its base64): a form
 * for given name, family name and bPK; with those filled in, a redirect to redirect_uri with code and state.</li>
 * <li>POST /idp/token grant_type=authorization_code, code, redirect_uri (the same URL as at the authorization), client_id: the
 * access token, a base64 assertion with the user's attributes (given name urn:oid:2.5.4.42, family name
 * urn:oid:1.2.40.0.10.2.1.1.261.20, bPK urn:oid:1.2.40.0.10.2.1.1.149); a code is good once.</li>
 * <li>POST /idp/token grant_type=(any other), assertion (an access token issued here), scope: an assertion of the
 * same user with the scope (attribute "scope").</li>
 * <li>POST /idp/logout token (an access token issued here): ends it; the Location header is the client's page with
 * logon=true.</li>
 * </ul>
 * Anything else is an OAuth error (HTTP 400, or 401 for a wrong client).
 */
public class IdpStandIn implements AutoCloseable {

	private final HttpServer server;
	private final String clientId;
	private final String authorization;
	private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * Runs the stand-in: java com.lanbelor.idp.standin.IdpStandIn 8099 applicationcockpit secret
	 */
	public static void main(String[] args) throws Exception {
		IdpStandIn standIn = new IdpStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("IdP stand-in at " + standIn.url());
	}

	public IdpStandIn(int port, String clientId, String clientSecret) throws IOException {
		WSTrustLib.init();
		this.clientId = clientId;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/idp/authorize", ex -> handle(ex, this::authorize));
		server.createContext("/idp/token", ex -> handle(ex, this::token));
		server.createContext("/idp/logout", ex -> handle(ex, this::logout));
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/idp";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private interface Endpoint {
		void answer(HttpExchange ex, Map<String, String> params) throws Exception;
	}

	private void handle(HttpExchange ex, Endpoint endpoint) throws IOException {
		try {
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			endpoint.answer(ex, params);
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString());
		} finally {
			ex.close();
		}
	}

	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		// a base64 redirect_uri comes unencoded in the query: its '+' read as ' '
		String redirect = p.get("redirect_uri") == null ? null : p.get("redirect_uri").replace(' ', '+');
		p.put("redirect_uri", redirect);
		if (!"code".equals(p.get("response_type")) || !clientId.equals(p.get("client_id")) || redirect == null) {
			send(ex, 400, "text/plain", "invalid_request");
			return;
		}
		if (isEmpty(p.get("given_name")) || isEmpty(p.get("family_name")) || isEmpty(p.get("bpk"))) {
			StringBuilder html = new StringBuilder("<html><body><h3>Anmeldung</h3><form method=\"post\">");
			for (String key : new String[] { "response_type", "client_id", "state", "redirect_uri" }) {
				html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(attr(p.get(key))).append("\"/>");
			}
			html.append("Vorname <input name=\"given_name\"/> Nachname <input name=\"family_name\"/> bPK <input name=\"bpk\"/> ");
			html.append("<input type=\"submit\" value=\"Anmelden\"/></form></body></html>");
			send(ex, 200, "text/html; charset=UTF-8", html.toString());
			return;
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, new HashMap<String, String>(p));
		String target = redirectUrl(redirect);
		target += (target.contains("?") ? "&" : "?") + "code=" + code + (p.get("state") == null ? "" : "&state=" + enc(p.get("state")));
		ex.getResponseHeaders().set("Location", target);
		send(ex, 302, "text/plain", "");
	}

	private void token(HttpExchange ex, Map<String, String> p) throws Exception {
		if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, 401, "application/json", "{\"error\":\"invalid_client\"}");
			return;
		}
		Map<String, String> user;
		if ("authorization_code".equals(p.get("grant_type"))) {
			user = p.get("code") == null ? null : codes.remove(p.get("code"));
			if (user == null || p.get("redirect_uri") == null || !redirectUrl(user.get("redirect_uri")).equals(redirectUrl(p.get("redirect_uri"))) || !clientId.equals(p.get("client_id"))) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
		} else {
			Map<String, String> issued = p.get("assertion") == null ? null : tokens.get(p.get("assertion"));
			if (issued == null || p.get("scope") == null) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
			user = new HashMap<String, String>(issued);
			user.put("scope", p.get("scope"));
		}
		String token = Base64.getEncoder().encodeToString(assertion(user).getBytes(StandardCharsets.UTF_8));
		tokens.put(token, user);
		send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
	}

	private void logout(HttpExchange ex, Map<String, String> p) throws IOException {
		Map<String, String> user = p.get("token") == null ? null : tokens.remove(p.get("token"));
		if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization")) || user == null) {
			send(ex, 400, "application/json", "{\"error\":\"invalid_token\"}");
			return;
		}
		String page = redirectUrl(user.get("redirect_uri"));
		ex.getResponseHeaders().set("Location", page.replaceAll("\\?.*", "") + "?logon=true");
		send(ex, 200, "application/json", "{}");
	}

	/**
	 * The user's assertion: the NameID is the bPK, the attributes what was typed (and the scope).
	 */
	private String assertion(Map<String, String> user) throws Exception {
		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(new DateTime());
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(url());
		assertion.setIssuer(issuer);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setValue(user.get("bpk"));
		subject.setNameID(nameID);
		assertion.setSubject(subject);
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("urn:oid:2.5.4.42", user.get("given_name"));
		values.put("urn:oid:1.2.40.0.10.2.1.1.261.20", user.get("family_name"));
		values.put("urn:oid:1.2.40.0.10.2.1.1.149", user.get("bpk"));
		if (user.get("scope") != null) values.put("scope", user.get("scope"));
		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		for (Map.Entry<String, String> e : values.entrySet()) {
			Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName(e.getKey());
			attribute.setNameFormat(Attribute.URI_REFERENCE);
			XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
					.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			value.setValue(e.getValue());
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
		}
		assertion.getAttributeStatements().add(statement);
		return SerializeSupport.nodeToString(XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion).marshall(assertion));
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> form = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		HttpAnswer.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The redirect URI as sent (the URL, or its base64).
	 */
	private static String redirectUrl(String redirect) {
		return redirect.startsWith("http") ? redirect : new String(Base64.getDecoder().decode(redirect), StandardCharsets.UTF_8);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String attr(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
