/*
 * Request for domain data whose only own field is an optional string, set only by the one-argument
 * constructor and read through getData. toString appends it, printing "null" when absent.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class GetDomainsRq extends EhrRequestBase {
	
	private static final long serialVersionUID = -7111383123826231818L;
	private String data = null;
	
	public GetDomainsRq() {
		super();
	}

	public GetDomainsRq(String data) {
		super();
		this.data = data;
	}
	
	@Override
	public String toString() {
		
		StringBuffer sb = super.toStringBaseRequest(getClass());
		
		sb.append("data: ").append(this.data); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		
		return sb.toString();
	}
	
	public String getData() {
		return data;
	}
}
