/*
 * Request type with no fields of its own; toString passes this class to the base
 * toStringBaseRequest helper.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class GetPatientRq extends EhrRequestBase {

	private static final long serialVersionUID = -6426540248294308684L;
	
	public GetPatientRq() {
		super();
	}
	

	@Override
	public String toString() {
		return super.toStringBaseRequest(GetPatientRq.class).toString();
	}
}
