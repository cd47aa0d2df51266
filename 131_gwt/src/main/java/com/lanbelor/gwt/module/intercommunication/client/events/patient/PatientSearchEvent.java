package com.lanbelor.gwt.module.intercommunication.client.events.patient;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Asks the patient search to run its last search again, e.g. after a patient was changed, or to
 * search the given patient in a destination.
 */
public class PatientSearchEvent extends GwtEvent<PatientSearchEventHandler> {

	public static final GwtEvent.Type<PatientSearchEventHandler> TYPE = new GwtEvent.Type<PatientSearchEventHandler>();

	private final boolean reQuery;
	private final EhrPatientClientDto patient;
	private final PatientSearchDestination destination;
	private final int destinationIndex;

	/**
	 * Runs the last search again.
	 */
	public PatientSearchEvent() {
		this.reQuery = true;
		this.patient = null;
		this.destination = null;
		this.destinationIndex = -1;
	}

	/**
	 * Searches the patient (the search values) in the destination with this index.
	 */
	public PatientSearchEvent(EhrPatientClientDto patient, PatientSearchDestination destination, int destinationIndex) {
		this.reQuery = false;
		this.patient = patient;
		this.destination = destination;
		this.destinationIndex = destinationIndex;
	}

	public boolean isReQuery() {
		return reQuery;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public PatientSearchDestination getDestination() {
		return destination;
	}

	public int getDestinationIndex() {
		return destinationIndex;
	}

	@Override
	public GwtEvent.Type<PatientSearchEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientSearchEventHandler handler) {
		handler.onPatientSearch(this);
	}
}
