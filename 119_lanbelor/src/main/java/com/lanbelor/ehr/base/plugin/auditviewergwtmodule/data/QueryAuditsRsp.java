/*
 * Response that carries the result of an audit query as a single string, set through the
 * constructor or the setter. toString appends that content to the base response text.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class QueryAuditsRsp extends EhrResponseBase {

	private static final long serialVersionUID = 7244038224083014379L;
	
	private String content;
	
	/**
	 * Constructor
	 */
	public QueryAuditsRsp() {	
	}

	
	/**
	 * Constructor
	 * 
	 * @param content
	 */
	public QueryAuditsRsp(final String content) {
		this.content = content;
	}
	
	
	@Override
	public String toString() {
		final StringBuilder sb = this.toStringBaseRsp(this.getClass());
		// The whole content is appended unshortened, and "null" is printed when none was set.
		sb.append("content: " + this.content);  //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Setter for content
	 * 
	 * @param content
	 */
	public void setContent(final String content) {
		this.content = content;
	}
	
	/**
	 * Getter for content
	 * 
	 * @return content
	 */
	public String getContent () {
		return this.content;
	}
}
