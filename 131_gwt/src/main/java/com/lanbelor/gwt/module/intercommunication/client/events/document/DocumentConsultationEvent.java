/*
 * Carries what a consultation needs from whoever fires it to onDocumentConsultation. The document
 * and its search destination are always set, and a patient with its patient search destination is
 * optional. Four fields are final; only eventBreak can change, so a handler can mark the same
 * event instance as redirected while it is being dispatched.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Asks for a consultation of a (DICOM) document of a patient; the break flag marks an event that a
 * handler has already redirected.
 */
public class DocumentConsultationEvent extends GwtEvent<DocumentConsultationEventHandler> {

	public static final GwtEvent.Type<DocumentConsultationEventHandler> TYPE = new GwtEvent.Type<DocumentConsultationEventHandler>();

	private final EhrPatientClientDto patient;
	private final PatientSearchDestination patientSearchDestination;
	private final DocumentClientDto document;
	private final DocumentSearchDestination destination;
	/**
	 * This is the only mutable field. The event bus passes one event instance to each handler in
	 * turn, so a flag set here is seen by later handlers and by the code that fired the event once
	 * the call returns.
	 */
	private boolean eventBreak;

	public DocumentConsultationEvent(EhrPatientClientDto patient, PatientSearchDestination patientSearchDestination, DocumentClientDto document,
			DocumentSearchDestination destination, boolean eventBreak) {
		this.patient = patient;
		this.patientSearchDestination = patientSearchDestination;
		this.document = document;
		this.destination = destination;
		this.eventBreak = eventBreak;
	}

	/**
	 * A consultation of the document of the patient selected now.
	 */
	public DocumentConsultationEvent(DocumentClientDto document, DocumentSearchDestination destination) {
		// Leaves the patient and the patient search destination null and eventBreak false, so
		// getPatient returns null for events built this way.
		this(null, null, document, destination, false);
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public PatientSearchDestination getPatientSearchDestination() {
		return patientSearchDestination;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	public DocumentSearchDestination getDestination() {
		return destination;
	}

	public boolean isEventBreak() {
		return eventBreak;
	}

	public void setEventBreak(boolean eventBreak) {
		this.eventBreak = eventBreak;
	}

	@Override
	public GwtEvent.Type<DocumentConsultationEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentConsultationEventHandler handler) {
		handler.onDocumentConsultation(this);
	}
}
