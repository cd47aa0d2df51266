package com.lanbelor.cda.lab.data;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Specimen;

import java.util.ArrayList;

/**
 * A laboratory report item of a laboratory speciality section (an entry with its specimens and result organizers).
 */
public class LaboratoryReportItem {

	private ArrayList<Specimen> specimenList = new ArrayList<>();
	private ArrayList<ObservationOrganizer> observationOrganizerList = new ArrayList<>();
	private ConceptDescriptor code;
	private String statusCode;

	public LaboratoryReportItem() {
	}

	/**
	 * An item of this code and status with its result batteries and specimens.
	 */
	public LaboratoryReportItem(ConceptDescriptor code, String statusCode, ArrayList<ObservationOrganizer> observationOrganizerList,
			ArrayList<Specimen> specimenList) {
		this.code = code;
		this.statusCode = statusCode;
		this.observationOrganizerList = observationOrganizerList != null ? observationOrganizerList : new ArrayList<>();
		this.specimenList = specimenList != null ? specimenList : new ArrayList<>();
	}

	public ArrayList<Specimen> getSpecimenList() {
		return specimenList;
	}

	public ArrayList<ObservationOrganizer> getObservationOrganizerList() {
		return observationOrganizerList;
	}

	/**
	 * The code of the item's act (the speciality), null for none.
	 */
	public ConceptDescriptor getCode() {
		return code;
	}

	/**
	 * The status of the item's act (completed, active, aborted ...), null for none.
	 */
	public String getStatusCode() {
		return statusCode;
	}
}
