/*
 * Reports more than one patient match: it is tagged with MSC_MORE_THAN_ONE_PATIENT_FOUND and
 * carries the PatientData list it was given, which getDuplicates returns.
 */
package com.lanbelor.mdr.handler.massscan.patient;

import com.lanbelor.exception.SException;
import com.lanbelor.mdr.handler.massscan.SExceptionInfoMassScan;

import java.util.List;

public class MultipleMatchException extends SException {

	private static final long serialVersionUID = 8933670556466741268L;
	private List<PatientData> duplicates = null;

	public MultipleMatchException(String text, List<PatientData> duplicates) {
		// The cast to String selects the superclass constructor overload whose third argument is
		// null.
		super(SExceptionInfoMassScan.MSC_MORE_THAN_ONE_PATIENT_FOUND, text, (String) null);
		this.duplicates = duplicates;		
	}
	
	public List<PatientData> getDuplicates() {
		return duplicates;
	}

	public void setDuplicates(List<PatientData> duplicates) {
		this.duplicates = duplicates;
	}
}
