/*
 * A request wrapping one data string. It has no setter, so only the one-argument constructor fills
 * the string, and toString appends it after the base request text.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationRq extends EhrRequestBase {
	private static final long serialVersionUID = -7111383123826231818L;
	
	private String data = null;
	
	public InsureeRegistrationRq() {
		
	}
	
	public InsureeRegistrationRq(String data) {
		super();
		this.data = data;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// Concatenation prints a null data value as "null".
		sb.append("data :" + data + "");		
		sb.append("\n");
		return sb.toString();
	}

	public String getData() {
		return data;
	}

}
