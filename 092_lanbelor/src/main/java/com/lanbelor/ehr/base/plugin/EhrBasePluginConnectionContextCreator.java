/*
 * Builds EhrBasePluginConnectionContext instances through static factories. Every overload funnels
 * into the three-argument form, passing null for whatever part it lacks; that form creates a fresh
 * context, copies session ID and user agent from the request, stores the servlet context, then
 * sets request and response as given. The populate steps write a value only when it is non-null,
 * so missing data leaves the "N/A" defaults in place.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.susi.http.SusiHttpTransactionData;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

public class EhrBasePluginConnectionContextCreator
{
	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext() {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				(HttpServletRequest)null, (HttpServletResponse)null, (ServletContext)null);
	}	
	
	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest httpRequest) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				httpRequest, (HttpServletResponse)null, (ServletContext)null);
	}
	
	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				httpRequest, httpResponse, (ServletContext)null);
	}	

	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest httpRequest, ServletContext servletContext) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				httpRequest, (HttpServletResponse)null, servletContext);
	}	
	
	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(ServletContext servletContext) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				(HttpServletRequest)null, (HttpServletResponse)null, servletContext);
	}	
	
	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest httpRequest, HttpServletResponse httpResponse, ServletContext servletContext) {
		EhrBasePluginConnectionContext ehrBasePluginConnectionContext = new EhrBasePluginConnectionContext();
		EhrBasePluginConnectionContextCreator.populateDataHttpRequest(
				ehrBasePluginConnectionContext, httpRequest);
		EhrBasePluginConnectionContextCreator.populateDataServletContext(
				ehrBasePluginConnectionContext, servletContext);
		

		// Request and response are stored even when null, unlike the populated fields, so
		// getHttpRequest returns exactly what was passed.
		ehrBasePluginConnectionContext.setHttpRequest(httpRequest);
		ehrBasePluginConnectionContext.setHttpResponse(httpResponse);
		
		
		return ehrBasePluginConnectionContext;
	}
	
	/**
	 * Takes request and response from the transaction data but never a servlet context;
	 * transactionData itself must not be null because its accessors are called directly.
	 */
	public static EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(SusiHttpTransactionData transactionData) {
		return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(
				transactionData.httpRq(),transactionData.httpRsp(), (ServletContext)null);
	}


	protected static EhrBasePluginConnectionContext populateDataHttpRequest(EhrBasePluginConnectionContext ehrBasePluginConnectionContext, HttpServletRequest httpRequest) {
		EhrBasePluginConnectionContextCreator.checkEhrBasePluginConnectionContextNotNull(
				ehrBasePluginConnectionContext);

		if (httpRequest != null) {
			// The servlet API's no-argument getSession creates a session when the request has
			// none, so building a context from a request can start an HTTP session.
			HttpSession session = httpRequest.getSession();
			if (session != null) {
				String sessionId = session.getId();
				if (sessionId != null) {
					ehrBasePluginConnectionContext.setSessionId(sessionId);
				}
			}
			
			// The servlet API matches header names case-insensitively, so this also finds
			// "User-Agent".
			String userAgent = httpRequest.getHeader("user-agent");
			if (userAgent != null) {
				ehrBasePluginConnectionContext.setUserAgent(userAgent);
			}
		}
		return ehrBasePluginConnectionContext;
	}
	
	protected static EhrBasePluginConnectionContext populateDataServletContext(EhrBasePluginConnectionContext ehrBasePluginConnectionContext, ServletContext servletContext) {
		EhrBasePluginConnectionContextCreator.checkEhrBasePluginConnectionContextNotNull(
				ehrBasePluginConnectionContext);

		if (servletContext != null) {
			ehrBasePluginConnectionContext.setServletContext(servletContext);	
		}
		return ehrBasePluginConnectionContext;
	}	
	
	
	/**
	 * Both populate methods call this first, so a null context fails with IllegalArgumentException
	 * before any setter is reached.
	 */
	protected static void checkEhrBasePluginConnectionContextNotNull(EhrBasePluginConnectionContext ehrBasePluginConnectionContext) {
		if (ehrBasePluginConnectionContext == null) {
			throw new IllegalArgumentException("Given EhrBasePluginConnectionContext is NULL!");
		}
	}
}
