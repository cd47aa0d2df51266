/*
 * Stand-in for the NHS token endpoint (an outside server: the OAuth 2.0 client-credentials endpoint
 * with signed JWT client assertions that 062_lanbelor's NHSAuthTokenRequest calls; the real one can't
 * be had): a small HTTP endpoint on localhost (JDK HTTP server) that checks the client assertion
 * against the client's public key and answers a token from the assertion's data.
 */
package com.lanbelor.uk.nhs.auth.standin;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The token endpoint on http://localhost:&lt;port&gt;/oauth2/token (port 0: a free one): a
 * client-credentials request whose client assertion is signed (RS512) by the key pair of the given
 * public key, is meant for this endpoint and names its key (kid) and the same issuer and subject gets
 * the token "token-&lt;jti&gt;", valid until the assertion expires; anything else an OAuth error
 * (HTTP 400).
 */
public class NHSTokenEndpointStandIn implements AutoCloseable {

	private final HttpServer server;
	private final RSAPublicKey publicKey;
	/** The client assertions accepted, in order. */
	public final List<DecodedJWT> assertions = new CopyOnWriteArrayList<DecodedJWT>();

	/**
	 * Runs the stand-in: java com.lanbelor.uk.nhs.auth.standin.NHSTokenEndpointStandIn 8096
	 * public.pem (the PEM public key the client's PUBLIC_KEY names).
	 */
	public static void main(String[] args) throws Exception {
		String pem = Files.readString(Paths.get(args[1]));
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		NHSTokenEndpointStandIn standIn = new NHSTokenEndpointStandIn(Integer.parseInt(args[0]), key);
		System.out.println("NHS token endpoint stand-in at " + standIn.url());
	}

	public NHSTokenEndpointStandIn(int port, RSAPublicKey publicKey) throws IOException {
		this.publicKey = publicKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/oauth2/token", this::token);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/oauth2/token";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String rsp;
		int status = 400;
		if (!"client_credentials".equals(form.get("grant_type"))) rsp = "{\"error\":\"unsupported_grant_type\"}";
		else if (!"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(form.get("client_assertion_type"))) rsp = "{\"error\":\"invalid_request\"}";
		else {
			try {
				DecodedJWT jwt = JWT.require(Algorithm.RSA512(publicKey, null)).withAudience(url()).build().verify(form.get("client_assertion"));
				if (jwt.getKeyId() == null || !jwt.getIssuer().equals(jwt.getSubject())) throw new JWTVerificationException("kid, iss or sub");
				assertions.add(jwt);
				long expiresIn = jwt.getExpiresAtAsInstant().getEpochSecond() - System.currentTimeMillis() / 1000;
				rsp = "{\"access_token\":\"token-" + jwt.getId() + "\",\"expires_in\":\"" + expiresIn + "\",\"token_type\":\"Bearer\"}";
				status = 200;
			} catch (JWTVerificationException e) {
				rsp = "{\"error\":\"invalid_client\",\"error_description\":\"" + e.getMessage().replace("\"", "'") + "\"}";
			}
		}
		byte[] body = rsp.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
