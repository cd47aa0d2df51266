package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/** 
 *  Response of a consultation import: true when every item went through, false when the only
 *  item was rejected, null when some items of a batch were rejected.
 */
public class XdwConsultationImportResponse extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	private Boolean		status = true;

	public XdwConsultationImportResponse() {
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public Boolean getStatus() {
		return status;
	}

	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("\n");
		return sb.toString();		
	}	
}
