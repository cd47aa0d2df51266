/*
 * Serializable holder for two lists of endpoint strings, one for syslog and one for RESTful audit
 * sources. The constructor and setters keep the given list references as they are, null included,
 * and toString prints each list on its own line.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data;

import java.io.Serializable;
import java.util.List;

public class  AuditViewerSharedConfig implements Serializable {

	private static final long serialVersionUID = 6331772791833386479L;
	
	protected List<String> endpointsSyslog;
	protected List<String> endpointsRestful;
	
	/**
	 * Constructor
	 */
	public AuditViewerSharedConfig() {
	}

	/**
	 * Stores both lists by reference, so later changes made through the caller's lists show up
	 * here.
	 */
	public AuditViewerSharedConfig(final List<String> endpointsSyslog, final List<String> endpointsRestful) {
		super();
		this.endpointsSyslog = endpointsSyslog;
		this.endpointsRestful = endpointsRestful;
	}

	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		// String concatenation prints "null" for an unset list.
		sb.append("EndpointsSyslog: " + this.endpointsSyslog); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		sb.append("EndpointsRestful: " + this.endpointsRestful); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		return sb.toString();
	}
	
	/**
	 * @return the endpointsSyslog
	 */
	public List<String> getEndpointsSyslog() {
		return this.endpointsSyslog;
	}

	/**
	 * @param endpointsSyslog the endpointsSyslog to set
	 */
	public void setEndpointsSyslog(final List<String> endpointsSyslog) {
		this.endpointsSyslog = endpointsSyslog;
	}

	/**
	 * @return the endpointsRestful
	 */
	public List<String> getEndpointsRestful() {
		return this.endpointsRestful;
	}

	/**
	 * @param endpointsRestful the endpointsRestful to set
	 */
	public void setEndpointsRestful(final List<String> endpointsRestful) {
		this.endpointsRestful = endpointsRestful;
	}
}
