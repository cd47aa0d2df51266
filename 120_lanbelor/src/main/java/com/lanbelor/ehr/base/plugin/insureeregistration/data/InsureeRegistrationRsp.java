/*
 * A response wrapping one data string. It has no setter, so only the one-argument constructor
 * fills the string, and toString appends it after the base response text.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationRsp extends EhrResponseBase {
	private static final long serialVersionUID = -1142785073908266737L;
	
	private String data = null;
	
	public InsureeRegistrationRsp() {
		
	}
	
	public InsureeRegistrationRsp(String data) {
		super();		
		this.data = data;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Concatenation prints a null data value as "null".
		sb.append("data :" + data);
		sb.append("\n");
		return sb.toString();
	}

	public String getData() {
		return data;
	}
}
