/*
 * Request type with no fields of its own; toString hands this class to the base
 * toStringBaseRequest helper.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class ApplicationCfgRq extends EhrRequestBase {

	private static final long serialVersionUID = 1102962529963102327L;
	
	public ApplicationCfgRq() {
		super();
	}
	

	@Override
	public String toString() {
		return super.toStringBaseRequest(ApplicationCfgRq.class).toString();
	}
}
