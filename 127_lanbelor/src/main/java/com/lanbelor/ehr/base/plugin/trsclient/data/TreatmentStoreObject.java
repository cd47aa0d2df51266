/*
 * Wraps a single TreatmentData in a serializable holder; the held record is null after the
 * no-argument constructor until setTreatmentData or the one-argument constructor supplies it.
 */
package com.lanbelor.ehr.base.plugin.trsclient.data;

import java.io.Serializable;

public class TreatmentStoreObject implements Serializable {
	
	private static final long serialVersionUID = 1404623943811618389L;
	
	private TreatmentData treatmentData = null;



	public TreatmentStoreObject() {
		
	}
	
	
	public TreatmentStoreObject(TreatmentData treatmentData) {
		this.treatmentData = treatmentData;
	}
	
	
	public TreatmentData getTreatmentData() {
		return treatmentData;
	}

	public void setTreatmentData(TreatmentData treatmentData) {
		this.treatmentData = treatmentData;
	}
}
