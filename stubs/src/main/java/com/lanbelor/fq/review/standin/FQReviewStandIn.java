/*
 * Stand-in for the forward queue review service (an outside server that keeps the NZ reviews of forwarded
 * transactions; the real one can't be had) that 082_lanbelor's FQReviewConsumer calls: a small HTTP server on
 * localhost (JDK HTTP server) that keeps the reviews it is given in memory, searches and changes them.
 */
package com.lanbelor.fq.review.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The review service on http://127.0.0.1:&lt;port&gt;&lt;path&gt; (port 0: a free one; path /fqreview unless
 * given). POST &lt;path&gt;/reviews with a review (JSON object) stores it: it gets the next id and, without one,
 * the creation date of now (milliseconds). GET &lt;path&gt;/reviews answers the reviews (JSON array) that match
 * every query parameter given: stlMessageID, stlContextID, useCaseID, user and organization equal, patientId one
 * of the ids of the review's PID segments, state one of the state parameters, from/to the creation date within.
 * POST &lt;path&gt;/reviews/&lt;id&gt; with user, state, selectedAction and notes changes these (a null value
 * leaves them), 404 for an unknown id.
 */
public class FQReviewStandIn implements AutoCloseable {

	private final HttpServer server;
	private final String path;
	private final Map<Integer, JsonObject> reviews = new LinkedHashMap<Integer, JsonObject>();
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		FQReviewStandIn standIn = new FQReviewStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "/fqreview");
		System.out.println("FQ review stand-in at " + standIn.url());
	}

	public FQReviewStandIn(int port, String path) throws IOException {
		this.path = path;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path + "/reviews", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			String rest = ex.getRequestURI().getPath().substring((path + "/reviews").length());
			synchronized (reviews) {
				if (rest.isEmpty() && "GET".equals(ex.getRequestMethod())) {
					answer = find(ex.getRequestURI().getRawQuery()).toString();
				} else if (rest.isEmpty() && "POST".equals(ex.getRequestMethod())) {
					JsonObject review = read(ex);
					review.addProperty("id", nextId++);
					if (!review.has("creationDate"))
						review.addProperty("creationDate", System.currentTimeMillis());
					reviews.put(review.get("id").getAsInt(), review);
					answer = review.toString();
				} else if ("POST".equals(ex.getRequestMethod())) {
					JsonObject review = reviews.get(Integer.valueOf(rest.substring(1)));
					if (review == null) {
						status = 404;
						answer = "no review " + rest.substring(1);
					} else {
						for (Map.Entry<String, JsonElement> change : read(ex).entrySet())
							if (!change.getValue().isJsonNull())
								review.add(change.getKey(), change.getValue());
						answer = review.toString();
					}
				} else {
					status = 405;
					answer = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " is not served";
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static JsonObject read(HttpExchange ex) throws IOException {
		return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private JsonArray find(String query) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<String>())
						.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		JsonArray found = new JsonArray();
		for (JsonObject review : reviews.values())
			if (matches(review, params))
				found.add(review);
		return found;
	}

	private static boolean matches(JsonObject review, Map<String, List<String>> params) {
		for (Map.Entry<String, List<String>> param : params.entrySet()) {
			String value = param.getValue().get(0);
			switch (param.getKey()) {
			case "state":
				if (!param.getValue().contains(text(review, "state")))
					return false;
				break;
			case "patientId":
				if (!ids(text(review, "newPIDSegment")).contains(value) && !ids(text(review, "oldDonorPIDSegment")).contains(value))
					return false;
				break;
			case "from":
				if (!review.has("creationDate") || review.get("creationDate").getAsLong() < Long.parseLong(value))
					return false;
				break;
			case "to":
				if (!review.has("creationDate") || review.get("creationDate").getAsLong() > Long.parseLong(value))
					return false;
				break;
			default:
				if (!value.equals(text(review, param.getKey())))
					return false;
			}
		}
		return true;
	}

	private static String text(JsonObject review, String name) {
		JsonElement value = review.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** The ids (first components) of the repetitions of field PID-3 of a PID segment. */
	private static List<String> ids(String pid) {
		List<String> ids = new ArrayList<String>();
		String[] fields = pid == null ? new String[0] : pid.split("\\|");
		if (fields.length > 3)
			for (String cx : fields[3].split("~"))
				ids.add(cx.split("\\^")[0]);
		return ids;
	}
}
