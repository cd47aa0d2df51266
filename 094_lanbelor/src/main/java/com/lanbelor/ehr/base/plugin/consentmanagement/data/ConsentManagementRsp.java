/*
 * Response carrying one string payload. There is no setter, so the payload is fixed by the
 * constructor and stays null after the no-argument constructor; toString adds it after the base
 * response fields.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class ConsentManagementRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;
		
	private String data = null;
	
	public ConsentManagementRsp() {
	}
	
	public ConsentManagementRsp(String data) {
		this.data = data;
	}

	@Override
	public String toString() {		
		StringBuilder sb = toStringBaseRsp(this.getClass());					
		sb.append("data :" +data);
		sb.append("\n");						
		return sb.toString();				
	}

	public String getData() {
		return data;
	}

}
