/*
 * Builds servlet request, response, session, context and config objects as JDK dynamic proxies.
 * Each proxy answers a few methods by name from public maps and fields and returns null for all
 * others. Because of that null, an unhandled method with a primitive return type throws
 * NullPointerException. Tests fill a Request's fields, pass create() results to a servlet, then
 * read the status, headers, cookies, body and redirect that the servlet left in the Response.
 * spiritCfgDir swaps the global system property for the length of a try-with-resources block.
 */
package com.lanbelor.gwt;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small in-memory servlet request, response, session and context for calling servlets directly.
 */
public final class ServletFakes {

	/**
	 * Points the configuration base directory (system property spiritCfgDir) at the folder; closing gives it back its
	 * earlier value (or unsets it), so the tests after one with its own folder read the shipped settings again.
	 */
	public static AutoCloseable spiritCfgDir(String dir) {
		// The old value is read before overwriting so close can put it back. Nested uses restore
		// correctly when closed in reverse order, as try-with-resources does.
		String earlier = System.getProperty("spiritCfgDir");
		System.setProperty("spiritCfgDir", dir);
		// Closing twice restores the same earlier value again.
		return () -> {
			if (earlier == null) System.clearProperty("spiritCfgDir");
			else System.setProperty("spiritCfgDir", earlier);
		};
	}

	private ServletFakes() {
	}

	/**
	 * The proxies read these fields on each call, so a test may change them after create().
	 */
	public static class Request {
		public final Map<String, String> parameters = new HashMap<>();
		public final Map<String, String> headers = new HashMap<>();
		public final Map<String, Object> attributes = new HashMap<>();
		public final Map<String, Object> session = new HashMap<>();
		public String sessionId;
		public final List<Cookie> cookies = new ArrayList<>();
		public String pathInfo;
		public String servletPath = "";
		public String method = "GET";

		public HttpServletRequest create() {
			// Every getSession call on one request returns this same proxy, whatever its argument,
			// so attributes set through it stay visible and it is never null. hashCode answers by
			// identity so the proxy can serve as a hash key.
			HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] { HttpSession.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getAttribute": return session.get(a[0]);
				case "setAttribute": session.put((String) a[0], a[1]); return null;
				case "getId": return sessionId;
				case "hashCode": return System.identityHashCode(p);
				default: return null;
				}
			});
			return (HttpServletRequest) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getParameter": return parameters.get(a[0]);
				case "getParameterNames": return Collections.enumeration(parameters.keySet());
				case "getHeader": return headers.get(a[0]);
				// The value must be a decimal millisecond count, the form Response.setDateHeader
				// stores; for example, "1000" gives 1000. A missing header gives -1, and a
				// non-numeric value throws NumberFormatException.
				case "getDateHeader": return headers.containsKey(a[0]) ? Long.parseLong(headers.get(a[0])) : -1L;
				case "getAttribute": return attributes.get(a[0]);
				case "setAttribute": attributes.put((String) a[0], a[1]); return null;
				// Without cookies this gives null rather than an empty array.
				case "getCookies": return cookies.isEmpty() ? null : cookies.toArray(new Cookie[0]);
				case "getMethod": return method;
				case "getPathInfo": return pathInfo;
				case "getServletPath": return servletPath;
				// For example, servletPath "/download" and pathInfo "/a.txt" give
				// "/download/a.txt"; there is no context path part.
				case "getRequestURI": return servletPath + (pathInfo == null ? "" : pathInfo);
				case "getSession": return httpSession;
				case "hashCode": return System.identityHashCode(p);
				default: return null;
				}
			});
		}
	}

	public static class Response {
		public int status = 200;
		public final Map<String, String> headers = new HashMap<>();
		public final List<Cookie> cookies = new ArrayList<>();
		public final ByteArrayOutputStream body = new ByteArrayOutputStream();
		public String contentType;
		/** The location of a redirect, null without one. */
		public String redirect;

		public HttpServletResponse create() {
			// Every byte written goes straight into body. Only getOutputStream is answered;
			// getWriter returns null like the other unhandled methods.
			ServletOutputStream out = new ServletOutputStream() {
				@Override
				public void write(int b) {
					body.write(b);
				}

				@Override
				public boolean isReady() {
					// Always ready, so non-blocking writers never wait; a write listener is
					// ignored.
					return true;
				}

				@Override
				public void setWriteListener(WriteListener listener) {
				}
			};
			return (HttpServletResponse) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
				switch (m.getName()) {
				// Only the code is recorded; a message argument is dropped and nothing goes to
				// body.
				case "sendError": status = (Integer) a[0]; return null;
				case "setStatus": status = (Integer) a[0]; return null;
				case "setHeader": headers.put((String) a[0], (String) a[1]); return null;
				// Stored as a decimal string, the form Request's getDateHeader parses.
				case "setDateHeader": headers.put((String) a[0], String.valueOf(a[1])); return null;
				case "addCookie": cookies.add((Cookie) a[0]); return null;
				case "setContentType": contentType = (String) a[0]; return null;
				case "getOutputStream": return out;
				case "sendRedirect": redirect = (String) a[0]; return null;
				case "hashCode": return System.identityHashCode(p);
				default: return null;
				}
			});
		}
	}

	/**
	 * @param contextParameters the web application's context parameters
	 * @param initParameters the servlet's init parameters
	 * @param dispatchers named dispatchers of the context
	 */
	public static ServletConfig config(Map<String, String> contextParameters, Map<String, String> initParameters, Map<String, RequestDispatcher> dispatchers) {
		// Without a web app folder, getRealPath gives null.
		return config(contextParameters, initParameters, dispatchers, null);
	}

	/**
	 * @param webAppFolder the folder getRealPath(".") gives
	 */
	public static ServletConfig config(Map<String, String> contextParameters, Map<String, String> initParameters, Map<String, RequestDispatcher> dispatchers, String webAppFolder) {
		// getRealPath gives the same folder whatever path is asked for.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] { ServletContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getInitParameter": return contextParameters.get(a[0]);
			case "getNamedDispatcher": return dispatchers.get(a[0]);
			case "getRealPath": return webAppFolder;
			// Only names ending in ".css" get a MIME type: "site.css" gives "text/css", "app.js"
			// gives null.
			case "getMimeType": return ((String) a[0]).endsWith(".css") ? "text/css" : null;
			case "log": return null;
			default: return null;
			}
		});
		return (ServletConfig) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] { ServletConfig.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getServletContext": return context;
			case "getInitParameter": return initParameters.get(a[0]);
			case "getInitParameterNames": return Collections.enumeration(initParameters.keySet());
			case "getServletName": return "test";
			default: return null;
			}
		});
	}
}
