/*
 * Serves an entry page with caching turned off: each GET marks the response no-cache and no-store,
 * sets three boolean request attributes, and forwards to another servlet found by its servlet
 * name. init reads that name from the "forwardTo" init parameter once, and doGet reads it on every
 * request. If no servlet has that name, the client gets a 404 and an error is logged.
 */
package com.lanbelor.gwt.caching.server;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WelcomeFileServlet extends HttpServlet {

	private static final long serialVersionUID = 2911131129546872084L;
	private static final Logger LOGGER = LogManager
			.getLogger(WelcomeFileServlet.class);

	protected static final String INIT_PARAMETER_NAME_FORWARD_TO = "forwardTo";
	protected static final String INIT_PARAMETER_DEFAULT_VALUE_FORWARD_TO = "default";

	/**
	 * Holds a servlet name, not a URL path. It stays "default" unless init finds a non-blank
	 * forwardTo parameter, and only init writes it, so every request uses the same target.
	 */
	protected String forwardTo = INIT_PARAMETER_DEFAULT_VALUE_FORWARD_TO;

	/**
	 * Reads the init parameter "forwardTo"
	 * 
	 * @throws ServletException
	 */

	@Override
	public void init() throws ServletException {
		String forwardToFromInitParameter = getInitParameter(INIT_PARAMETER_NAME_FORWARD_TO);
		// A parameter made only of spaces counts as absent. A value that is used is kept
		// untrimmed, so any surrounding spaces become part of the name looked up.
		if (forwardToFromInitParameter != null && !forwardToFromInitParameter.trim().isEmpty()) {
			this.forwardTo = forwardToFromInitParameter;
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Init Parameter 'forwardTo with value '" + forwardTo + "'");			
		}
	}

	/**
	 * Forwards to servlet for the standard file
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String requestedFile = req.getPathInfo();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("RequestedFile (PathInfo): " + requestedFile);		
		}
		
		String requestURI = req.getRequestURI();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Uri of requested resource: '" + requestURI + "'");	
		}
		
		
		// Set before the forward so the header is already on the response the target servlet
		// writes into; setHeader replaces any Cache-Control value set earlier.
		setResponseHeader(resp, "Cache-Control", "no-cache, no-store, max-age=0");		
		
		// Request attributes survive a forward, so these true flags are visible to the target
		// servlet and to anything it runs on the same request.
		setRequestAttribute(req, "doNotModifyCacheControl", true);
		setRequestAttribute(req, "doNotModifyCacheHeaders", true);
		setRequestAttribute(req, "doNotModifyResponseHeader", true);
		
		// getNamedDispatcher matches the servlet name registered in the web application and
		// returns null when there is none; the else branch turns that into a 404.
		RequestDispatcher requestDispatcher = getServletContext()
				.getNamedDispatcher(this.forwardTo);
		if (requestDispatcher != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Forward to: '" + this.forwardTo + "'");
			}
			requestDispatcher.forward(req, resp);
		} else {
			LOGGER.error("ForwardTarget '" + this.forwardTo + "' not found!");
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	/**
	 * Does nothing when the response is null, the name is null or blank, or the value is null, so
	 * callers need no checks of their own.
	 */
	protected void setResponseHeader(HttpServletResponse resp, String headerName, String headerValue) {
		if (resp != null && headerName != null && !headerName.trim().isEmpty() && headerValue != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Setting header '" + headerName + "' with value '" + headerValue + "' in response");		
			}		
			resp.setHeader(headerName, headerValue);
		}
	}
	
	protected void setRequestAttribute(HttpServletRequest req, String attrName, Object attrValue) {
		// A null value is skipped because setAttribute with null acts like removeAttribute.
		if (req != null && attrName != null && !attrName.trim().isEmpty() && attrValue != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Setting attribute '" + attrName + "' with value '" + attrValue + "' in request");		
			}		
			req.setAttribute(attrName, attrValue);
		}
	}

}
