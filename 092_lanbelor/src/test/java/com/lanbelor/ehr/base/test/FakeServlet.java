/*
 * Builds servlet API objects as JDK dynamic proxies, so servlets and the connection-context code
 * can be called without a container. Each handler answers only the methods its fake needs and
 * passes everything else to common(). common() gives identity-based hashCode, equals and toString,
 * and null for any other method.
 */
package com.lanbelor.ehr.base.test;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

/**
 * Small fakes of the servlet API for calling servlets without container: a session with an id, a request
 * of that session with headers, a config whose context has init parameters.
 */
public class FakeServlet {

	/**
	 * Null is returned for every other method; for a method with a primitive return type, the
	 * proxy turns that null into a NullPointerException.
	 */
	private static Object common(Object proxy, String method, Object[] args) {
		switch (method) {
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			case "toString": return "fake@" + System.identityHashCode(proxy);
			default: return null;
		}
	}

	public static HttpSession session(String id) {
		return (HttpSession) Proxy.newProxyInstance(FakeServlet.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> "getId".equals(m.getName()) ? id : common(p, m.getName(), a));
	}

	public static HttpServletRequest request(HttpSession session, Map<String, String> headers) {
		return (HttpServletRequest) Proxy.newProxyInstance(FakeServlet.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> {
					switch (m.getName()) {
						case "getSession": return session;
						case "getContextPath": return "";
						// The header map is looked up by the exact name passed, so case matters
						// here.
						case "getHeader": return headers.get(a[0]);
						case "getHeaderNames": return Collections.enumeration(headers.keySet());
						default: return common(p, m.getName(), a);
					}
				});
	}

	public static ServletConfig config(Map<String, String> initParameters) {
		ServletContext ctx = (ServletContext) Proxy.newProxyInstance(FakeServlet.class.getClassLoader(), new Class<?>[] { ServletContext.class },
				(p, m, a) -> {
					switch (m.getName()) {
						// Init parameters come from the map; log calls are dropped.
						case "getInitParameter": return initParameters.get(a[0]);
						case "getInitParameterNames": return Collections.enumeration(initParameters.keySet());
						case "log": return null;
						default: return common(p, m.getName(), a);
					}
				});
		return (ServletConfig) Proxy.newProxyInstance(FakeServlet.class.getClassLoader(), new Class<?>[] { ServletConfig.class },
				(p, m, a) -> {
					switch (m.getName()) {
						case "getServletContext": return ctx;
						case "getServletName": return "test";
						// The servlet's own init parameters are empty; only the context has them.
						case "getInitParameterNames": return Collections.emptyEnumeration();
						default: return common(p, m.getName(), a);
					}
				});
	}
}
