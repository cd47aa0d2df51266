/*
 * Stand-in for the outside PostIdent-style video identification case service (120's insuree registration creates a
 * case there, 060's webhook service fetches it once the identification is done); the real one can't be had and no
 * video call is held here. A small HTTP server on localhost (JDK HTTP server) that keeps the cases it creates and
 * answers them, encrypted for the caller where the caller hands its public key with its HMAC (headers x-scr-key,
 * x-scr-keyhash: HMAC-SHA256 keyed with the data password): a created case's data RSA-encrypted (PKCS#1), a case as JWE
 * (RSA-OAEP-256 with A256GCM); the identification agent's record of the call closes a case and notifies the case's
 * webhook, as the real service does.
 */
package com.lanbelor.postident.standin;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The case service on http://localhost:&lt;port&gt;/api/scr/v1/&lt;client&gt;/cases (port 0: a free one):
 * <ul>
 * <li>POST .../cases (HTTP Basic of the configured user, else 401): a new case of the request's customData, processData
 * and contactDataProvided, answered 201 with its caseId, validUntil (in 14 days) and webStart.caseURL;</li>
 * <li>GET .../cases/&lt;caseId&gt;/full: the case (caseId, caseStatus, orderData, contactData, identifications), 404 for a
 * case it does not hold;</li>
 * <li>POST .../cases/&lt;caseId&gt;/identification: the agent's record of the video call (firstName, lastName, mobilePhone,
 * birthDate yyyy-MM-dd): the case is closed with a successful video identification of that document, each contact datum
 * matching or not, and the case's webHookUrl is sent {caseId, referenceId}; answered with the webhook's HTTP status.</li>
 * </ul>
 * An answer is encrypted where the request has the headers x-scr-key and x-scr-keyhash (403 when the hash does not fit):
 * the created case's data with RSA (PKCS#1), a case as JWE.
 */
public class PostIdentStandIn implements AutoCloseable
{
	/** The cases by id. */
	public final Map<String, JSONObject> cases = new ConcurrentHashMap<String, JSONObject>();

	private final HttpServer server;
	private final String user;
	private final String password;
	private final String dataPassword;
	private final SecureRandom random = new SecureRandom();

	public PostIdentStandIn(int port, String user, String password, String dataPassword) throws IOException
	{
		this.user = user;
		this.password = password;
		this.dataPassword = dataPassword;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		// a case is fetched by the webhook while the call of the agent's record waits for the webhook's answer
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		String answer;
		try
		{
			String[] path = exchange.getRequestURI().getPath().split("/");
			boolean post = "POST".equals(exchange.getRequestMethod());
			String last = path[path.length - 1];
			if (post && "cases".equals(last))
			{
				String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
				if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization")))
				{
					reply(exchange, 401, "not authorized", null);
					return;
				}
				status = 201;
				answer = create(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
			}
			else if (path.length > 2 && cases.containsKey(path[path.length - 2]) && ("full".equals(last) || post && "identification".equals(last)))
			{
				JSONObject found = cases.get(path[path.length - 2]);
				answer = post ? identify(found, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
						: found.toString();
			}
			else
			{
				reply(exchange, 404, "unknown case", null);
				return;
			}
		}
		catch (Exception e)
		{
			reply(exchange, 400, e.toString(), null);
			return;
		}
		String key = exchange.getRequestHeaders().getFirst("x-scr-key");
		if (key != null)
		{
			try
			{
				if (!hmac(Base64.getDecoder().decode(key)).equals(exchange.getRequestHeaders().getFirst("x-scr-keyhash")))
				{
					reply(exchange, 403, "the key hash does not fit", null);
					return;
				}
				byte[] encrypted = status == 201 ? rsa(answer, key) : jwe(answer, key).getBytes(StandardCharsets.UTF_8);
				reply(exchange, status, encrypted, status == 201 ? "application/octet-stream" : "application/jose");
				return;
			}
			catch (Exception e)
			{
				reply(exchange, 400, e.toString(), null);
				return;
			}
		}
		reply(exchange, status, answer.getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private JSONObject create(JSONObject request)
	{
		String caseId = "";
		for (int i = 0; i < 12; i++)
		{
			caseId += "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789".charAt(random.nextInt(34));
		}
		JSONObject contactData = new JSONObject();
		JSONObject provided = request.getJSONObject("contactDataProvided");
		for (String name : provided.keySet())
		{
			contactData.put(name, new JSONObject().put("value", provided.get(name)).put("status", "unknown"));
		}
		JSONObject created = new JSONObject().put("caseId", caseId).put("caseStatus", new JSONObject().put("status", "new"))
				.put("orderData", new JSONObject().put("customData", request.getJSONObject("customData")).put("processData", request.getJSONObject("processData")))
				.put("contactData", contactData).put("identifications", new JSONArray());
		cases.put(caseId, created);
		return new JSONObject().put("caseId", caseId)
				.put("validUntil", OffsetDateTime.now().plus(14, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
				.put("webStart", new JSONObject().put("caseURL", url() + "/identportal/?vorgangsnummer=" + caseId));
	}

	/** Closes the case with the agent's record and notifies its webhook; the webhook's HTTP status. */
	private String identify(JSONObject found, JSONObject record) throws Exception
	{
		JSONObject contactData = found.getJSONObject("contactData");
		for (String name : new String[] { "firstName", "lastName", "mobilePhone" })
		{
			JSONObject datum = contactData.optJSONObject(name);
			if (datum != null)
			{
				datum.put("status", datum.optString("value").equals(record.optString(name)) ? "match" : "mismatch");
			}
		}
		JSONObject document = new JSONObject().put("firstName", new JSONObject().put("value", record.optString("firstName")))
				.put("lastName", new JSONObject().put("value", record.optString("lastName")))
				.put("birthDate", new JSONObject().put("value", record.getString("birthDate")));
		found.put("identifications", new JSONArray().put(new JSONObject().put("identificationMethod", "video")
				.put("identificationStatus", new JSONObject().put("status", "success")).put("identificationDocument", document)));
		found.put("caseStatus", new JSONObject().put("status", "closed"));
		JSONObject processData = found.getJSONObject("orderData").getJSONObject("processData");
		HttpResponse<String> webhook = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(processData.getString("webHookUrl")))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(new JSONObject()
						.put("caseId", found.getString("caseId")).put("referenceId", processData.optString("referenceId")).toString()))
				.build(), HttpResponse.BodyHandlers.ofString());
		return "" + webhook.statusCode();
	}

	private String hmac(byte[] publicKey) throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(dataPassword.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(publicKey));
	}

	private static RSAPublicKey key(String publicKeyBase64) throws Exception
	{
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
	}

	private static String jwe(String answer, String publicKeyBase64) throws Exception
	{
		JWEObject jwe = new JWEObject(new JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM), new Payload(answer));
		jwe.encrypt(new RSAEncrypter(key(publicKeyBase64)));
		return jwe.serialize();
	}

	private static byte[] rsa(String answer, String publicKeyBase64) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, key(publicKeyBase64));
		return cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String answer, String contentType) throws IOException
	{
		reply(exchange, status, answer.getBytes(StandardCharsets.UTF_8), contentType);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType != null ? contentType : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/**
	 * Runs the case service until the process ends: port (default 8152), user, password and data password (defaults
	 * those of cs/EhrBase.xml and cs/PatientPortalVideoIdentService.xml: spirit, postident-secret, postident-data).
	 */
	public static void main(String[] args) throws Exception
	{
		PostIdentStandIn standIn = new PostIdentStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8152, args.length > 1 ? args[1] : "spirit",
				args.length > 2 ? args[2] : "postident-secret", args.length > 3 ? args[3] : "postident-data");
		System.out.println("PostIdent case service stand-in at " + standIn.url() + "/api/scr/v1/spirit/cases");
	}
}
