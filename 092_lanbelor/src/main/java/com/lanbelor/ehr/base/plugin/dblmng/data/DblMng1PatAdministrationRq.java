/*
 * Request that carries the one selected patient for a duplicate-management change, set through its
 * setter; toString adds it to the base request text.
 */
package com.lanbelor.ehr.base.plugin.dblmng.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * A duplicate-management change of one patient (unlink, undeclare as duplicate).
 */
public class DblMng1PatAdministrationRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto selectedPatient;

	public EhrPatientClientDto getSelectedPatient() {
		return selectedPatient;
	}

	public void setSelectedPatient(EhrPatientClientDto selectedPatient) {
		this.selectedPatient = selectedPatient;
	}

	@Override
	public String toString() {
		// An unset patient is printed as patient: null.
		return toStringBaseRequest(getClass()).append(" patient: " + selectedPatient).toString();
	}
}
