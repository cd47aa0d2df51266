/*
 * Tests the welcome-file servlet, which forwards each request to a dispatcher chosen by name and
 * marks the answer as not to be cached. ServletFakes.config takes its servlet parameters, here
 * forwardTo, in the second map and named dispatchers in the third. The fake request and response
 * record attributes, headers and status, so the test reads what the servlet did after service
 * returns.
 */
package com.lanbelor.gwt.caching.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.gwt.ServletFakes;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WelcomeFileServletTest {

	@Test
	void welcomePageIsForwardedUncached() throws Exception {
		List<ServletRequest> forwarded = new ArrayList<>();
		// Collects every forwarded request; include stays empty because only forwarding is
		// checked.
		RequestDispatcher app = new RequestDispatcher() {
			@Override
			public void forward(ServletRequest request, ServletResponse response) {
				forwarded.add(request);
			}

			@Override
			public void include(ServletRequest request, ServletResponse response) {
			}
		};
		WelcomeFileServlet servlet = new WelcomeFileServlet();
		servlet.init(ServletFakes.config(Map.of(), Map.of("forwardTo", "app"), Map.of("app", app)));

		ServletFakes.Request request = new ServletFakes.Request();
		ServletFakes.Response response = new ServletFakes.Response();
		servlet.service(request.create(), response.create());

		assertEquals(1, forwarded.size());
		// All three cache directives must be present in this exact string.
		assertEquals("no-cache, no-store, max-age=0", response.headers.get("Cache-Control"));
		assertEquals(Boolean.TRUE, request.attributes.get("doNotModifyCacheControl"));
	}

	@Test
	void unknownForwardTargetAnswersNotFound() throws Exception {
		WelcomeFileServlet servlet = new WelcomeFileServlet();
		// without the init parameter the servlet named "default" is the target
		servlet.init(ServletFakes.config(Map.of(), Map.of(), Map.of()));
		ServletFakes.Response response = new ServletFakes.Response();
		servlet.service(new ServletFakes.Request().create(), response.create());
		// With no dispatcher registered under default, the servlet answers 404 instead of
		// forwarding.
		assertEquals(404, response.status);
	}
}
