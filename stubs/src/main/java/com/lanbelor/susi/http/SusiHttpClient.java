/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * An HTTP client for one endpoint (the WSE's url): sends a request with the given headers and answers
 * the response body. A response whose status is not one of the success codes (null: any 2xx) fails
 * with an SException (HttpRequestFailed) carrying the status and the body.
 */
public class SusiHttpClient {

	public enum HttpMethod {
		POST, GET, PUT, DELETE
	}

	private final WSE wse;
	private final STL stl;
	private final String purpose;
	private final Set<String> successHttpRspCodes;
	private final Map<String, String> httpRqHeaders;
	private final boolean logContent;
	private Set<String> noErrorLogHttpRspCodes = null;
	private HttpURLConnection lastURLConnection = null;

	/**
	 * @param purpose what the request is for, named in the log
	 * @param logContent whether request and response bodies are written to the log
	 */
	public SusiHttpClient(WSE wse, STL stl, String purpose, Set<String> successHttpRspCodes, Map<String, String> httpRqHeaders, boolean logContent) {
		this.wse = wse;
		this.stl = stl;
		this.purpose = purpose;
		this.successHttpRspCodes = successHttpRspCodes;
		this.httpRqHeaders = httpRqHeaders;
		this.logContent = logContent;
	}

	public SusiHttpClient(WSE wse, STL stl, String purpose, Set<String> successHttpRspCodes, boolean logContent) {
		this(wse, stl, purpose, successHttpRspCodes, (Map<String, String>) null, logContent);
	}

	/**
	 * @param noErrorLogHttpRspCodes failure statuses that are logged without error level (still failing)
	 */
	public SusiHttpClient(WSE wse, STL stl, String purpose, Set<String> successHttpRspCodes, Set<String> noErrorLogHttpRspCodes, boolean logContent) {
		this(wse, stl, purpose, successHttpRspCodes, (Map<String, String>) null, logContent);
		this.noErrorLogHttpRspCodes = noErrorLogHttpRspCodes;
	}

	/**
	 * The connection the last connect opened.
	 */
	public HttpURLConnection lastURLConnection() {
		return lastURLConnection;
	}

	/**
	 * Sends the request on the connection the last connect opened, with the content as body when it
	 * is not null (a byte array, else its text in UTF-8), and answers the response body. A status that
	 * is not a success code fails with an SException naming the status.
	 */
	public byte[] process(Object content) throws SException {
		HttpURLConnection uc = lastURLConnection;
		String url = wse.url();
		try {
			if (content != null) {
				byte[] b = content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8);
				if (logContent) stl.addContent(STLLevel.DEBUG, new STLContentString(new String(b, StandardCharsets.UTF_8), purpose + "_RQ"));
				uc.setDoOutput(true);
				try (OutputStream out = uc.getOutputStream()) {
					out.write(b);
				}
			}
			int status = uc.getResponseCode();
			byte[] rsp;
			try (InputStream in = status < 400 ? uc.getInputStream() : uc.getErrorStream()) {
				rsp = in != null ? in.readAllBytes() : new byte[0];
			}
			if (logContent) stl.addContent(STLLevel.DEBUG, new STLContentString(new String(rsp, StandardCharsets.UTF_8), purpose + "_RSP"));
			boolean success = successHttpRspCodes != null ? successHttpRspCodes.contains(String.valueOf(status)) : status >= 200 && status < 300;
			if (!success) {
				String msg = purpose + ": " + uc.getRequestMethod() + " " + url + " answered " + status;
				if (noErrorLogHttpRspCodes != null && noErrorLogHttpRspCodes.contains(String.valueOf(status))) stl.debug(msg);
				else stl.error(msg + " " + new String(rsp, StandardCharsets.UTF_8));
				throw new SException(SExceptionInfo.HttpRequestFailed, msg, new String(rsp, StandardCharsets.UTF_8));
			}
			return rsp;
		} catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + ": " + url + " failed: " + e, url, e);
		}
	}

	/**
	 * Opens the connection to the endpoint with the method and request headers set; the caller writes
	 * the request and reads the response.
	 */
	public HttpURLConnection connect(HttpMethod method) throws SException {
		String url = wse.url();
		stl.debug(purpose + ": connect " + method + " " + url);
		try {
			HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
			uc.setRequestMethod(method.name());
			if (httpRqHeaders != null) for (Map.Entry<String, String> h : httpRqHeaders.entrySet()) uc.setRequestProperty(h.getKey(), h.getValue());
			lastURLConnection = uc;
			return uc;
		} catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + ": " + method + " " + url + " failed: " + e, url, e);
		}
	}

	/**
	 * Opens the connection to the given endpoint (e.g. the client's endpoint with a query string added)
	 * with the method and request headers set.
	 */
	public HttpURLConnection connect(WSE endpoint, HttpMethod method) throws SException {
		String url = endpoint.url();
		stl.debug(purpose + ": connect " + method + " " + url);
		try {
			HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
			uc.setRequestMethod(method.name());
			if (httpRqHeaders != null) for (Map.Entry<String, String> h : httpRqHeaders.entrySet()) uc.setRequestProperty(h.getKey(), h.getValue());
			lastURLConnection = uc;
			return uc;
		} catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + ": " + method + " " + url + " failed: " + e, url, e);
		}
	}

	/**
	 * Opens the connection as connect(method) does, with the base64 SAML assertion as bearer token
	 * (header Authorization) when it is not null.
	 */
	public HttpURLConnection connect(HttpMethod method, String base64Assertion) throws SException {
		HttpURLConnection uc = connect(method);
		if (base64Assertion != null) uc.setRequestProperty("Authorization", "Bearer " + base64Assertion);
		return uc;
	}

	/**
	 * Sends the request without body and answers the response body.
	 */
	public byte[] httpRq(HttpMethod method) throws SException {
		return httpRq(method, null);
	}

	/**
	 * Sends the request (with the content as body when it is not null) and answers the response body.
	 */
	public byte[] httpRq(HttpMethod method, byte[] content) throws SException {
		String url = wse.url();
		stl.debug(purpose + ": " + method + " " + url);
		try {
			HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
			uc.setRequestMethod(method.name());
			if (httpRqHeaders != null) for (Map.Entry<String, String> h : httpRqHeaders.entrySet()) uc.setRequestProperty(h.getKey(), h.getValue());
			if (content != null) {
				if (logContent) stl.addContent(STLLevel.DEBUG, new STLContentString(new String(content, StandardCharsets.UTF_8), purpose + "_RQ"));
				uc.setDoOutput(true);
				try (OutputStream out = uc.getOutputStream()) {
					out.write(content);
				}
			}
			int status = uc.getResponseCode();
			byte[] rsp;
			try (InputStream in = status < 400 ? uc.getInputStream() : uc.getErrorStream()) {
				rsp = in != null ? in.readAllBytes() : new byte[0];
			}
			if (logContent) stl.addContent(STLLevel.DEBUG, new STLContentString(new String(rsp, StandardCharsets.UTF_8), purpose + "_RSP"));
			boolean success = successHttpRspCodes != null ? successHttpRspCodes.contains(String.valueOf(status)) : status >= 200 && status < 300;
			if (!success) throw new SException(SExceptionInfo.HttpRequestFailed, purpose + ": " + method + " " + url + " answered " + status, new String(rsp, StandardCharsets.UTF_8));
			return rsp;
		} catch (IOException e) {
			throw new SException(SExceptionInfo.HttpRequestFailed, purpose + ": " + method + " " + url + " failed: " + e, url, e);
		}
	}
}
