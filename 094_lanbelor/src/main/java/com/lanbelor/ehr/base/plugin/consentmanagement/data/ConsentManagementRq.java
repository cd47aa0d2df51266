/*
 * Request carrying one string payload. There is no setter, so the payload is fixed by the
 * constructor and stays null after the no-argument constructor; toString adds it after the base
 * request fields.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class ConsentManagementRq extends EhrRequestBase {


	private static final long serialVersionUID = -7111383123826231818L;
		
	private String data = null;
	
	public ConsentManagementRq() {
	}
	
	public ConsentManagementRq(String data) {
		this.data = data;
	}

	@Override
	public String toString() {		
		StringBuffer sb = toStringBaseRequest(this.getClass());					
		sb.append("data :" +data+"");
		sb.append("\n");						
		return sb.toString();				
	}


	public String getData() {
		return data;
	}
}
