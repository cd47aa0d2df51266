/*
 * Hooks into the FHIR server to write each request's method, URL and query string, and each error
 * status and message, to the STL stored in the "LOGGER" request attribute. It logs nothing when
 * that attribute is missing.
 */
package com.lanbelor.uk.pds.fhir.common;

import ca.uhn.fhir.interceptor.api.Hook;
import ca.uhn.fhir.interceptor.api.Interceptor;
import ca.uhn.fhir.interceptor.api.Pointcut;
import ca.uhn.fhir.rest.server.exceptions.BaseServerResponseException;

import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Writes each FHIR request, and the error answered for it, to the request's transaction log
 * (request attribute "LOGGER").
 */
@Interceptor
public class LoggingInterceptor {

	/**
	 * Returning true lets the server go on processing the request.
	 */
	@Hook(Pointcut.SERVER_INCOMING_REQUEST_POST_PROCESSED)
	public boolean incomingRequest(HttpServletRequest theRequest) {
		STL log = (STL) theRequest.getAttribute("LOGGER");
		// A query string, when present, is appended with "?", so the logged line shows the full
		// request address.
		if (log != null) log.info(theRequest.getMethod() + " " + theRequest.getRequestURL() + (theRequest.getQueryString() != null ? "?" + theRequest.getQueryString() : ""));
		return true;
	}

	/**
	 * Returning true keeps the server's normal error response.
	 */
	@Hook(Pointcut.SERVER_HANDLE_EXCEPTION)
	public boolean handleException(HttpServletRequest theRequest, BaseServerResponseException theException) {
		STL log = (STL) theRequest.getAttribute("LOGGER");
		if (log != null) log.error("HTTP " + theException.getStatusCode() + " - " + theException.getMessage());
		return true;
	}
}
