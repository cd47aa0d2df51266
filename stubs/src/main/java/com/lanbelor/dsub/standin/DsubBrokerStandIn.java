/*
 * Stand-in for the outside DSUB notification broker (IHE Document Metadata Subscription) that the EHR portal's
 * subscriptions (the XDS DSUB plugin) go to and that 017's DSUB management shows: it keeps the subscriptions, finds the
 * documents registered for each subscribed patient by running the subscription's ad-hoc query (an ebRIM FindDocuments)
 * at the XDS registry (ITI-18, SOAP 1.2), makes a notification of each new document entry and delivers it to the
 * subscription's consumer reference: into one of its own pull points, else by an HTTP POST; failed deliveries are
 * retried (every minute when run as a program, and on request) until the maximum of retries.
 */
package com.lanbelor.dsub.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The broker's HTTP interface on 127.0.0.1 (JSON unless said otherwise), below {@code /dsub}:
 * <ul>
 * <li>{@code POST /subscribe} {@code {"consumer","topic","adhocQuery","terminationTime"}}: a subscription (its patient is
 * the query's $XDSDocumentEntryPatientId; a query without it is refused, 400)</li>
 * <li>{@code GET /subscriptions[?consumer=]}, {@code GET /subscriptions/<id>/query} (the ad-hoc query, XML)</li>
 * <li>{@code GET /notifications[?subscription=][&status=OPEN|RETRYING|FAILED]}, {@code GET /notifications/<id>} (the
 * notification, a WS-Notification Notify), {@code POST /notifications/retry} and {@code /notifications/delete}
 * (a JSON array of ids)</li>
 * <li>{@code GET /overview}, {@code GET /pullpoint/<name>} (the notifications delivered there)</li>
 * </ul>
 * Run: {@code java -cp $CP com.lanbelor.dsub.standin.DsubBrokerStandIn <port> [registry URL, http://localhost:8096/xds]}
 */
public class DsubBrokerStandIn implements AutoCloseable {

	/** Failed deliveries after which a notification is failed and no longer retried. */
	public static final int MAX_RETRIES = 3;

	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	/** A subscription (the fields of the broker's subscription table). */
	static class Subscription {
		String subid, patid, sdatetime, curl, adquery, stopdt, changeurl, subpol;
		transient Set<String> notified = new HashSet<String>();
	}

	/** A notification (the fields of the broker's notification table). */
	static class Notification {
		String id, odatetime, curl, reso, errtxt, changeurl, subpol, subid, terminationdt, ptime;
		int errstat;
	}

	private final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();
	private final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();
	private final Map<String, List<Notification>> pullPoints = new HashMap<String, List<Notification>>();
	private final String registry;
	private final HttpServer server;
	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
	private final Gson gson = new Gson();
	private ScheduledExecutorService retries;

	public DsubBrokerStandIn(int port, String registryUrl) throws Exception {
		registry = registryUrl;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dsub/", ex -> {
			try {
				String path = ex.getRequestURI().getPath().substring("/dsub/".length());
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Object answer;
				synchronized (this) {
					if ("GET".equals(ex.getRequestMethod())) refresh();
					answer = answer(ex.getRequestMethod() + " " + path, q, body);
				}
				if (answer == null) send(ex, 404, "text/plain", "not found: " + path);
				else if (answer instanceof String) send(ex, 200, "text/xml", (String) answer);
				else send(ex, 200, "application/json", gson.toJson(answer));
			} catch (IllegalArgumentException e) {
				send(ex, 400, "text/plain", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) throws Exception {
		DsubBrokerStandIn s = new DsubBrokerStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "http://localhost:8096/xds");
		s.retries = Executors.newSingleThreadScheduledExecutor();
		s.retries.scheduleWithFixedDelay(() -> {
			synchronized (s) {
				s.refresh();
				for (Notification n : s.notifications.values())
					if (n.errstat > 0 && n.errstat < MAX_RETRIES) s.deliver(n);
			}
		}, 1, 1, TimeUnit.MINUTES);
		System.out.println("DSUB broker stand-in on " + s.url() + ", documents from the registry " + s.registry);
	}

	/** The base address, http://127.0.0.1:port/dsub. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/dsub";
	}

	private Object answer(String call, Map<String, String> q, String body) throws Exception {
		String[] p = call.split("[ /]");
		switch (p[0] + " " + p[1]) {
		case "POST subscribe":
			return subscribe(gson.fromJson(body, new TypeToken<Map<String, String>>() { }.getType()));
		case "GET subscriptions":
			if (p.length == 4 && "query".equals(p[3])) return subscriptions.containsKey(p[2]) ? subscriptions.get(p[2]).adquery : null;
			List<Subscription> subs = new ArrayList<Subscription>();
			for (Subscription s : subscriptions.values())
				if (!q.containsKey("consumer") || q.get("consumer").equals(s.curl)) subs.add(copy(s));
			return subs;
		case "GET notifications":
			if (p.length == 3) return notifications.containsKey(p[2]) ? notifications.get(p[2]).reso : null;
			List<Notification> notes = new ArrayList<Notification>();
			for (Notification n : notifications.values())
				if ((!q.containsKey("subscription") || q.get("subscription").equals(n.subid)) && (!q.containsKey("status") || q.get("status").equals(status(n))))
					notes.add(copy(n, false));
			return notes;
		case "POST notifications":
			List<String> ids = gson.fromJson(body, new TypeToken<List<String>>() { }.getType());
			for (String id : ids) {
				Notification n = notifications.get(id);
				if (n != null && "retry".equals(p[2])) deliver(n);
				if (n != null && "delete".equals(p[2])) notifications.remove(id);
			}
			return ids;
		case "GET overview":
			Map<String, Integer> o = new LinkedHashMap<String, Integer>();
			o.put("totalSubscriptions", subscriptions.size());
			o.put("totalNotifications", notifications.size());
			for (String status : new String[] { "Open", "Retrying", "Failed" })
				o.put("totalNotifications" + status, (int) notifications.values().stream().filter(n -> status(n).equalsIgnoreCase(status)).count());
			return o;
		case "GET pullpoint":
			List<Notification> delivered = new ArrayList<Notification>();
			for (Notification n : pullPoints.getOrDefault(p[2], List.of()))
				delivered.add(copy(n, true));
			return delivered;
		default:
			return null;
		}
	}

	private Subscription subscribe(Map<String, String> rq) {
		String query = rq.get("adhocQuery"), patient = null;
		try {
			NodeList slots = query == null ? null : parse(query.getBytes(StandardCharsets.UTF_8)).getElementsByTagNameNS(RIM, "Slot");
			for (int i = 0; slots != null && i < slots.getLength(); i++)
				if ("$XDSDocumentEntryPatientId".equals(((Element) slots.item(i)).getAttribute("name")))
					patient = slots.item(i).getTextContent().trim().replaceAll("^\\('?|'?\\)$|^'|'$", "");
		} catch (Exception e) {
			throw new IllegalArgumentException("the subscription's filter is no ad-hoc query: " + e);
		}
		if (patient == null || patient.isEmpty()) throw new IllegalArgumentException("the subscription's filter names no patient ($XDSDocumentEntryPatientId)");
		if (rq.get("consumer") == null) throw new IllegalArgumentException("the subscription names no consumer reference");
		Subscription s = new Subscription();
		s.subid = UUID.randomUUID().toString();
		s.patid = patient;
		s.sdatetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		s.curl = rq.get("consumer");
		s.adquery = query;
		s.stopdt = rq.get("terminationTime");
		s.changeurl = url() + "/subscriptions/" + s.subid;
		s.subpol = rq.get("topic");
		subscriptions.put(s.subid, s);
		return copy(s);
	}

	/** Each running subscription's query at the registry: a notification of each document entry not yet notified. */
	private void refresh() {
		for (Subscription s : subscriptions.values()) {
			if (s.stopdt != null && Instant.parse(s.stopdt).isBefore(Instant.now())) continue;
			try {
				for (Element entry : findDocuments(s.adquery))
					if (s.notified.add(entry.getAttribute("id"))) deliver(notification(s, entry));
			} catch (Exception e) {
				System.err.println("DSUB broker stand-in: the query of subscription " + s.subid + " failed at " + registry + ": " + e);
			}
		}
	}

	private List<Element> findDocuments(String adhocQuery) throws Exception {
		String rq = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:a='http://www.w3.org/2005/08/addressing'><s:Header>"
				+ "<a:Action>urn:ihe:iti:2007:RegistryStoredQuery</a:Action></s:Header><s:Body>"
				+ "<query:AdhocQueryRequest xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'>"
				+ "<query:ResponseOption returnComposedObjects='true' returnType='LeafClass'/>" + adhocQuery + "</query:AdhocQueryRequest></s:Body></s:Envelope>";
		HttpResponse<byte[]> rsp = http.send(HttpRequest.newBuilder(URI.create(registry)).header("Content-Type", "application/soap+xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(rq)).build(), HttpResponse.BodyHandlers.ofByteArray());
		NodeList entries = parse(rsp.body()).getElementsByTagNameNS(RIM, "ExtrinsicObject");
		List<Element> r = new ArrayList<Element>();
		for (int i = 0; i < entries.getLength(); i++)
			r.add((Element) entries.item(i));
		return r;
	}

	private static org.w3c.dom.Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private Notification notification(Subscription s, Element entry) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		java.io.StringWriter xml = new java.io.StringWriter();
		t.transform(new DOMSource(entry), new StreamResult(xml));
		Notification n = new Notification();
		n.id = UUID.randomUUID().toString();
		n.odatetime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		n.ptime = n.odatetime;
		n.curl = s.curl;
		n.changeurl = s.changeurl;
		n.subpol = s.subpol;
		n.subid = s.subid;
		n.terminationdt = s.stopdt;
		n.reso = "<wsnt:Notify xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2' xmlns:a='http://www.w3.org/2005/08/addressing'><wsnt:NotificationMessage>"
				+ "<wsnt:SubscriptionReference><a:Address>" + s.changeurl + "</a:Address></wsnt:SubscriptionReference>"
				+ "<wsnt:Topic Dialect='http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple'>" + s.subpol + "</wsnt:Topic><wsnt:Message>"
				+ "<lcm:SubmitObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'><rim:RegistryObjectList xmlns:rim='" + RIM + "'>"
				+ xml + "</rim:RegistryObjectList></lcm:SubmitObjectsRequest></wsnt:Message></wsnt:NotificationMessage></wsnt:Notify>";
		notifications.put(n.id, n);
		return n;
	}

	/** Delivers the notification to its consumer: into a pull point of this broker, else by POST. */
	private void deliver(Notification n) {
		URI consumer = URI.create(n.curl);
		try {
			if (consumer.getPort() == server.getAddress().getPort() && consumer.getPath().startsWith("/dsub/pullpoint/")
					&& java.net.InetAddress.getByName(consumer.getHost()).isLoopbackAddress()) {
				List<Notification> delivered = pullPoints.computeIfAbsent(consumer.getPath().substring("/dsub/pullpoint/".length()), k -> new ArrayList<Notification>());
				if (!delivered.contains(n)) delivered.add(n);
			} else {
				HttpResponse<String> rsp = http.send(HttpRequest.newBuilder(consumer).timeout(Duration.ofSeconds(10))
						.header("Content-Type", "application/soap+xml; charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(envelope(n.reso))).build(),
						HttpResponse.BodyHandlers.ofString());
				if (rsp.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + rsp.statusCode());
			}
			n.errstat = 0;
			n.errtxt = null;
		} catch (Exception e) {
			n.errstat++;
			n.errtxt = String.valueOf(e);
		}
		n.ptime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String envelope(String notify) {
		return "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:a='http://www.w3.org/2005/08/addressing'><s:Header>"
				+ "<a:Action>http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify</a:Action></s:Header><s:Body>" + notify + "</s:Body></s:Envelope>";
	}

	private static String status(Notification n) {
		return n.errstat == 0 ? "OPEN" : n.errstat < MAX_RETRIES ? "RETRYING" : "FAILED";
	}

	/** The subscription as listed: without its query, which is asked for on its own. */
	private static Subscription copy(Subscription s) {
		Subscription c = new Subscription();
		c.subid = s.subid;
		c.patid = s.patid;
		c.sdatetime = s.sdatetime;
		c.curl = s.curl;
		c.stopdt = s.stopdt;
		c.changeurl = s.changeurl;
		c.subpol = s.subpol;
		return c;
	}

	/** The notification as listed: its data only where asked for. */
	private static Notification copy(Notification n, boolean withData) {
		Notification c = new Gson().fromJson(new Gson().toJson(n), Notification.class);
		if (!withData) c.reso = null;
		return c;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&"))
				if (kv.contains("="))
					q.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws java.io.IOException {
		HttpAnswer.send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void close() {
		if (retries != null) retries.shutdownNow();
		server.stop(0);
	}
}
