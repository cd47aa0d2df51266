/*
 * Holds per-connection request data for plugin calls as a plain mutable bean: session ID, user
 * agent, servlet context, SOAP request text, a web-service flag, a log handle, SOAP logging
 * switches, HTTP request and response, and audit parameters. EhrBasePluginConnectionContextCreator
 * fills it from servlet objects; the string fields start as "N/A" so absent request data reads as
 * that marker instead of null.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

public class EhrBasePluginConnectionContext
{
	/**
	 * Default for the string fields; the creator overwrites session ID and user agent only with
	 * non-null values, and soapRequest keeps it unless setSoapRequest is called.
	 */
	protected static final String NOT_AVAILABLE = "N/A";
	
	protected String sessionId = NOT_AVAILABLE;
	
	protected String userAgent = NOT_AVAILABLE;
	
	protected ServletContext servletContext = null;
	
	protected String soapRequest = NOT_AVAILABLE;
	
	protected boolean isWebservice = false;
	
	protected STL stl = null;
	
	protected boolean logSoapRequest = false;
	
	protected boolean logSoapResponse = false;
	
	protected boolean removeDetailFromSoapFault = false;
	

	
	/**
	 * These have no default and stay null until set; the creator stores request and response as
	 * passed, even null, and neither this class nor its creator sets the audit map.
	 */
	protected HttpServletRequest httpRequest;
	protected HttpServletResponse httpResponse;
	protected Map<String,String> auditParameters;

	
	
	/**
	 * Builds one field per line; removeDetailFromSoapFault, the HTTP request and response and the
	 * audit parameters are left out, and null objects print as "null".
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("*** ConnectionContext ***\n");
		sb.append("http sessionId: " + this.sessionId);
		sb.append("\n");
		sb.append("userAgent: " + this.userAgent);
		sb.append("\n");
		sb.append("servletContext: " + this.servletContext);
		sb.append("\n");
		sb.append("isWebservice: " + this.isWebservice);
		sb.append("\n");		
		sb.append("soapRequest: " + this.soapRequest);
		sb.append("\n");
		sb.append("stl: " + this.stl);
		sb.append("\n");
		sb.append("logSoapRequest: " + this.logSoapRequest);
		sb.append("\n");
		sb.append("logSoapResponse: " + this.logSoapResponse);
		return sb.toString();
	}
	
	
	
	///////////////////////////////////////
	// GETTER & SETTER
	///////////////////////////////////////

	public String getSessionId()
	{
		return this.sessionId;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getUserAgent()
	{
		return this.userAgent;
	}
	
	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public ServletContext getServletContext()
	{
		return this.servletContext;
	}
	
	public void setServletContext(ServletContext servletContext)
	{
		this.servletContext = servletContext;
	}	
	
	public String getSoapRequest()
	{
		return this.soapRequest;
	}	
	
	public void setSoapRequest(String soapRequest)
	{
		this.soapRequest = soapRequest;
	}	
	
	public boolean isWebservice()
	{
		return this.isWebservice;
	}
	
	public void setWebservice(boolean isWebservice)
	{
		this.isWebservice = isWebservice;
	}	
	
	public STL getStl()
	{
		return this.stl;
	}
	
	public void setStl(STL stl)
	{
		this.stl = stl;
	}

	public boolean isLogSoapRequest()
	{
		return this.logSoapRequest;
	}
	
	public void setLogSoapRequest(boolean logSoapRequest)
	{
		this.logSoapRequest = logSoapRequest;
	}
	
	public boolean isLogSoapResponse()
	{
		return this.logSoapResponse;
	}
	
	public void setLogSoapResponse(boolean logSoapResponse)
	{
		this.logSoapResponse = logSoapResponse;
	}
	
	public boolean isRemoveDetailFromSoapFault()
	{
		return this.removeDetailFromSoapFault;
	}
	
	public void setRemoveDetailFromSoapFault(boolean removeDetailFromSoapFault)
	{
		this.removeDetailFromSoapFault = removeDetailFromSoapFault;
	}


	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}
    
	public void setHttpRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public HttpServletResponse getHttpResponse() {
		return httpResponse;
	}
    
	public void setHttpResponse(HttpServletResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public Map<String,String> getAuditParameters() {
		return auditParameters;
	}
    
	public void setAuditParameters(Map<String,String> auditParameters) {
		this.auditParameters = auditParameters;
	}

}
