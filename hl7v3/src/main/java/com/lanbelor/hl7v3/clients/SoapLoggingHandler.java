package com.lanbelor.hl7v3.clients;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

/**
 * Writes the SOAP messages a v3 client sends and receives to a transaction log, described with
 * the logging context (as the caller's name).
 */
public class SoapLoggingHandler {

	private STL logger;
	private String loggingContext = "";

	public void setLogger(STL logger) {
		this.logger = logger;
	}

	public void setLoggingContext(String loggingContext) {
		this.loggingContext = loggingContext;
	}

	void logRequest(String soapMessage) {
		if (logger != null) {
			logger.addRequestContent(new STLContentString(soapMessage, loggingContext + " SOAP request"));
		}
	}

	void logResponse(String soapMessage) {
		if (logger != null) {
			logger.addResponseContent(new STLContentString(soapMessage, loggingContext + " SOAP response"));
		}
	}

	void logAuditFailure(Exception e) {
		if (logger != null) {
			logger.warn(loggingContext + " unable to send the audit message", e);
		}
	}
}
