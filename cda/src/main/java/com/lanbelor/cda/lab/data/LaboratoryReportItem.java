package com.lanbelor.cda.lab.data;

import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Specimen;

import java.util.ArrayList;

/**
 * A laboratory report item of a laboratory speciality section (an entry with its specimens and result organizers).
 */
public class LaboratoryReportItem {

	private ArrayList<Specimen> specimenList = new ArrayList<>();
	private ArrayList<ObservationOrganizer> observationOrganizerList = new ArrayList<>();

	public ArrayList<Specimen> getSpecimenList() {
		return specimenList;
	}

	public ArrayList<ObservationOrganizer> getObservationOrganizerList() {
		return observationOrganizerList;
	}
}
