/*
 * Wraps one string payload on the shared response base, readable through getData but with no
 * setter. toString appends the payload and a newline after the base response text.
 */
package com.lanbelor.ehr.base.plugin.trsclient.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TrsClientRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;

	private String data = null;


	// Default Constructor
	public TrsClientRsp() {

	}

	// Constructor
	public TrsClientRsp(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("data :" + data);
		sb.append("\n");
		return sb.toString();
	}


	// Getters and Setters

	public String getData() {
		return data;
	}


}
