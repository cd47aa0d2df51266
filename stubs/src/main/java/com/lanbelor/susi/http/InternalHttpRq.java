/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * A request the code makes itself (no client sent it), e.g. to run a stored message through a
 * service's handlers: its scheme, URL, URI, query, method, path, remote host and headers; what else
 * a request has is empty.
 */
public class InternalHttpRq extends HttpServletRequestWrapper {

	private final String scheme;
	private final String requestURL;
	private final String requestURI;
	private final String queryString;
	private final String method;
	private final String pathInfo;
	private final String remoteHost;
	private final Map<String, String> headers;

	public InternalHttpRq(String scheme, String requestURL, String requestURI, String queryString, String method, String pathInfo, String remoteHost,
			Map<String, String> headers) {
		super(empty());
		this.scheme = scheme;
		this.requestURL = requestURL;
		this.requestURI = requestURI;
		this.queryString = queryString;
		this.method = method;
		this.pathInfo = pathInfo;
		this.remoteHost = remoteHost;
		this.headers = headers != null ? new java.util.LinkedHashMap<String, String>(headers) : new java.util.LinkedHashMap<String, String>();
	}

	/** a request without any values: each method answers null, false or 0 */
	private static HttpServletRequest empty() {
		return (HttpServletRequest) Proxy.newProxyInstance(InternalHttpRq.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
			Class<?> t = m.getReturnType();
			if (t == boolean.class) return false;
			if (t == int.class) return 0;
			if (t == long.class) return 0L;
			return null;
		});
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(requestURL);
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public String getPathInfo() {
		return pathInfo;
	}

	@Override
	public String getRemoteHost() {
		return remoteHost;
	}

	@Override
	public String getRemoteAddr() {
		return remoteHost;
	}

	@Override
	public String getHeader(String name) {
		return headers.get(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(headers.keySet());
	}

	/**
	 * Sets a header of the request.
	 */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
}
