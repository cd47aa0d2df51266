/*
 * Wraps a single Boolean outcome for a cancellation, which starts as true, so a response built
 * with the no-argument constructor reports success.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/** 
 *  Response wrapper to indicate successful transfer
 * 
 */
public class XdwConsultationStornoResponse extends EhrResponseBase {
	private static final long serialVersionUID = 4175128927261111304L;

	private Boolean		status = true;
	
	public XdwConsultationStornoResponse() {
		
	}
	
	public XdwConsultationStornoResponse(Boolean status) {
		// Passing null leaves status null, so getStatus can return null rather than a boolean.
		this.setStatus(status);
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
