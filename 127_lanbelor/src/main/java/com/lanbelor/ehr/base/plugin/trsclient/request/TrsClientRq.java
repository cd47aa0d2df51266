/*
 * Wraps one string payload on the shared request base. There is no setter, so the constructor is
 * the public way to supply it, and toString appends the payload and a newline after the base text.
 */
package com.lanbelor.ehr.base.plugin.trsclient.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class TrsClientRq extends EhrRequestBase {

	private static final long serialVersionUID = -7111383123826231818L;

	private String data = null;

	// Default Constructor
	public TrsClientRq() {
	}

	// Constructor
	public TrsClientRq(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("data :" + data + "");
		sb.append("\n");
		return sb.toString();
	}

	// Getters and Setters

	public String getData() {
		return data;
	}

}
