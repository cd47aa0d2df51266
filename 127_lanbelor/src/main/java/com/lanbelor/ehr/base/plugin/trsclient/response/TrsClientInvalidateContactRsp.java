/*
 * Signals that an invalidate-contact request is done and carries no payload of its own beyond the
 * shared response base. toString adds a fixed "nodata" line.
 */
package com.lanbelor.ehr.base.plugin.trsclient.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TrsClientInvalidateContactRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;



	// Default Constructor
	public TrsClientInvalidateContactRsp() {

	}



	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("nodata: " + "nodata");
		sb.append("\n");
		return sb.toString();
	}


}
