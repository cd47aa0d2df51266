/*
 * Response that carries one string payload beside the shared response base fields. The payload is
 * fixed at construction and can only be read afterwards.
 */
package com.lanbelor.ehr.base.plugin.email.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response object <br>
 * 
 */
public class EmailRsp extends EhrResponseBase {
	/**
	 * generated
	 */
	private static final long serialVersionUID = -1142785073908266737L;
	private String data = null;

	// Constructor
	public EmailRsp() {
	}

	public EmailRsp(String data) {
		this.data = data;
	}

	// ===============================================================================
	// Methods
	// ===============================================================================
	public String toString() {
		// The response-side base helper writes the inherited fields first, then the payload
		// follows on its own line. String concatenation turns a null payload into "data :null".
		StringBuilder stb = toStringBaseRsp(this.getClass());
		stb.append("data :" + this.data);
		stb.append("\n");
		return stb.toString();
	}

	// ===============================================================================
	// Getter
	// ===============================================================================
	public String getData() {
		return data;

	}
}
