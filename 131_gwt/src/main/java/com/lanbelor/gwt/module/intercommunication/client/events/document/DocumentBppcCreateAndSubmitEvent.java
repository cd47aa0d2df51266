package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.callback.CallbackEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

/**
 * Asks the document modules to create a BPPC (consent) document with the given policy for the
 * patient and to submit it; the callback gets whether it was submitted.
 */
public class DocumentBppcCreateAndSubmitEvent extends CallbackEvent<DocumentBppcCreateAndSubmitEventHandler, Boolean> {

	public static final GwtEvent.Type<DocumentBppcCreateAndSubmitEventHandler> TYPE = new GwtEvent.Type<DocumentBppcCreateAndSubmitEventHandler>();

	private final EhrPatientClientDto patient;
	private final String locale;
	private final String policyId;
	private final Date effectiveDateFrom;
	private final Date effectiveDateTo;

	public DocumentBppcCreateAndSubmitEvent(EhrPatientClientDto patient, String locale, String policyId, Date effectiveDateFrom, Date effectiveDateTo, AsyncCallback<Boolean> callback) {
		super(callback);
		this.patient = patient;
		this.locale = locale;
		this.policyId = policyId;
		this.effectiveDateFrom = effectiveDateFrom;
		this.effectiveDateTo = effectiveDateTo;
	}

	/**
	 * @param policyDisplay The text of the policy as shown to the user; the document is built from the policy id.
	 */
	public DocumentBppcCreateAndSubmitEvent(EhrPatientClientDto patient, String policyId, String policyDisplay, Date effectiveDateFrom, Date effectiveDateTo, String locale, AsyncCallback<Boolean> callback) {
		this(patient, locale, policyId, effectiveDateFrom, effectiveDateTo, callback);
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public String getLocale() {
		return locale;
	}

	public String getPolicyId() {
		return policyId;
	}

	public Date getEffectiveDateFrom() {
		return effectiveDateFrom;
	}

	public Date getEffectiveDateTo() {
		return effectiveDateTo;
	}

	@Override
	public GwtEvent.Type<DocumentBppcCreateAndSubmitEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DocumentBppcCreateAndSubmitEventHandler handler) {
		handler.onDocumentBppcCreateAndSubmit(this);
	}
}
