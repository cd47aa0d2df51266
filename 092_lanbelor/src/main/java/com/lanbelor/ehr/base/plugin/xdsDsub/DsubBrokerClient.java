package com.lanbelor.ehr.base.plugin.xdsDsub;

import com.google.gson.Gson;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The HTTP interface of the DSUB broker (its subscriptions, notifications and pull points, as JSON below its
 * address), for the DSUB plugin and the DSUB management plugin.
 */
public class DsubBrokerClient {

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	private static final Gson GSON = new Gson();

	private final String base;

	public DsubBrokerClient(WSE broker) throws EhrException {
		if (broker == null || broker.url() == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no DSUB broker configured");
		base = broker.url().replaceAll("/$", "");
	}

	/** The answer to a GET of the path, as the type; null where the broker holds nothing there. */
	public <T> T get(String path, Type type) throws EhrException {
		String body = send(HttpRequest.newBuilder(uri(path)).GET());
		return body == null ? null : GSON.fromJson(body, type);
	}

	/** The text answer to a GET of the path; null where the broker holds nothing there. */
	public String getText(String path) throws EhrException {
		return send(HttpRequest.newBuilder(uri(path)).GET());
	}

	/** The answer to a POST of the body (as JSON) to the path, as the type. */
	public <T> T post(String path, Object body, Type type) throws EhrException {
		return GSON.fromJson(send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))), type);
	}

	/** A query parameter's value for a path. */
	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private URI uri(String path) {
		return URI.create(base + path);
	}

	private static String send(HttpRequest.Builder rq) throws EhrException {
		HttpResponse<String> rsp;
		try {
			rsp = HTTP.send(rq.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "the DSUB broker is not reachable: " + e);
		}
		if (rsp.statusCode() == 404)
			return null;
		if (rsp.statusCode() != 200)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "the DSUB broker refused: " + rsp.body());
		return rsp.body();
	}
}
