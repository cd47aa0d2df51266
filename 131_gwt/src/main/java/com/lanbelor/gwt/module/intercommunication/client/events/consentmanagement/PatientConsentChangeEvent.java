package com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.List;

/**
 * The event codes of the patient's consents after they were queried again: those of the consent use cases and
 * those of the custom use cases.
 */
public class PatientConsentChangeEvent extends GwtEvent<PatientConsentChangeEventHandler> {

	public static final GwtEvent.Type<PatientConsentChangeEventHandler> TYPE = new GwtEvent.Type<PatientConsentChangeEventHandler>();

	private final List<IHEClassificationClientDto> eventCodesStatic;
	private final List<IHEClassificationClientDto> eventCodesCustom;

	public PatientConsentChangeEvent(List<IHEClassificationClientDto> eventCodesStatic, List<IHEClassificationClientDto> eventCodesCustom) {
		this.eventCodesStatic = eventCodesStatic;
		this.eventCodesCustom = eventCodesCustom;
	}

	public List<IHEClassificationClientDto> getEventCodesStatic() {
		return eventCodesStatic;
	}

	public List<IHEClassificationClientDto> getEventCodesCustom() {
		return eventCodesCustom;
	}

	@Override
	public GwtEvent.Type<PatientConsentChangeEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PatientConsentChangeEventHandler handler) {
		handler.onPatientConsentChange(this);
	}
}
