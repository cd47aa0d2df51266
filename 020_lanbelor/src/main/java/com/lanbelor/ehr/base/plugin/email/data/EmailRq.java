/*
 * Request that carries one optional string payload on top of the shared request base fields. The
 * payload is set only through the constructor and is read through the getter.
 */
package com.lanbelor.ehr.base.plugin.email.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request object <br>
 * 
 */
public class EmailRq extends EhrRequestBase {

	/**
	 * generated
	 */
	private static final long serialVersionUID = -7111383123826231818L;

	// Objects
	private String data = null;

	// Constructor
	public EmailRq() {
	}

	public EmailRq(String data) {
		this.data = data;
	}

	public String toString() {
		// The base prefix is built from the runtime class, so a subclass prints its own name. A
		// null payload prints as "data :null".
		StringBuffer stb = toStringBaseRequest(this.getClass());
		stb.append("data :" + this.data + "");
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
