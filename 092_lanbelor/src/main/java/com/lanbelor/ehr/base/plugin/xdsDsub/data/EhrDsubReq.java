/*
 * Subscription request. The patient must carry ids, and either one of them or a PIX result gives
 * the id in the subscription domain. Each filter yields one subscription at the broker.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * Subscribes the user to the documents of the patient (DSUB), with the filters given.
 */
public class EhrDsubReq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patient;
	/**
	 * A filter without a user id subscribes the session's user; a null or empty list is refused
	 * before any broker call.
	 */
	private List<DsubFilterClientDto> filters;

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public List<DsubFilterClientDto> getFilters() {
		return filters;
	}

	public void setFilters(List<DsubFilterClientDto> filters) {
		this.filters = filters;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" patient: " + patient).toString();
	}
}
