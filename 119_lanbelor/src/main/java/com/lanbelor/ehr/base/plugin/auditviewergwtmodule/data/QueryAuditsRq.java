package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.HashMap;

/**
 * An audit query: the configured endpoint url (host), the path below it (context), the atna type that
 * selects the parameter name mapping (see AuditViewerQueryParameterNames) and the query parameters keyed
 * by their client-side names.
 */
public class QueryAuditsRq extends EhrRequestBase {

	private static final long serialVersionUID = -3012567712406381529L;

	private String host;
	private String context;
	private String atnaType;
	private HashMap<String, String> queryParameters;

	/**
	 * Constructor
	 */
	public QueryAuditsRq() {
	}

	/**
	 * Constructor
	 * 
	 * @param host
	 * @param context
	 * @param atnaType
	 * @param queryParameters
	 */
	public QueryAuditsRq(final String host, final String context, final String atnaType, final HashMap<String, String> queryParameters) {
		this.host = host;
		this.context = context;
		this.atnaType = atnaType;
		this.queryParameters = queryParameters;
	}

	@Override
	public String toString() {
		final StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("host: " + this.host + "\n"); //$NON-NLS-1$
		sb.append("context: " + this.context + "\n"); //$NON-NLS-1$
		sb.append("atnaType: " + this.atnaType + "\n"); //$NON-NLS-1$
		sb.append("queryParameters: " + this.queryParameters + "\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Getter for host
	 * 
	 * @return host
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * Getter for context
	 * 
	 * @return context
	 */
	public String getContext() {
		return this.context;
	}

	/**
	 * Getter for atnaType
	 * 
	 * @return atnaType
	 */
	public String getAtnaType() {
		return this.atnaType;
	}

	/**
	 * Setter for atnaType
	 * 
	 * @param atnaType
	 */
	public void setAtnaType(final String atnaType) {
		this.atnaType = atnaType;
	}

	/**
	 * Getter for queryParameters
	 * 
	 * @return queryParameters
	 */
	public HashMap<String, String> getQueryParameters() {
		return this.queryParameters;
	}
}
