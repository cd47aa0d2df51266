/*
 * Response that carries one string payload on top of the shared response base; the payload can be
 * set only through the constructor, since the class has no setter.
 */
package com.lanbelor.ehr.base.plugin.sms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SmsRsp extends EhrResponseBase {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -1142785073908266737L;

	/**
	 * Stores the data set
	 */
	private String data = null;
	
	public SmsRsp() {
		super();
	}
	
	public SmsRsp(String data) {
		super();
		this.data = data;
	}
	
	@Override
	public String toString() {
		// Appends the data line to the text built by the base response.
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("data :" + this.data); sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}
	
}
