/*
 * Response returned after a successful email send. It adds no fields of its own, so toString
 * prints only the part built by the shared response base helper.
 */
package com.lanbelor.ehr.base.plugin.email.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Email send rsp<br>
 */
public class EmailSendRsp extends EhrResponseBase {
	/**
	 * generated
	 */
	private static final long serialVersionUID = 3955526078593700609L;

	// Constructor
	public EmailSendRsp() {
	}

	// ===============================================================================
	// Methods
	// ===============================================================================
	public String toString() {
		StringBuilder stb = toStringBaseRsp(this.getClass());
		return stb.toString();
	}
}
