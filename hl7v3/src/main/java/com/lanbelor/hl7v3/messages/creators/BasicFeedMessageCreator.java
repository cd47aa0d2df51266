package com.lanbelor.hl7v3.messages.creators;

import java.util.function.Function;

import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.interfaces.ControlAct;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

/**
 * Creates a patient identity feed message (a PRPA_IN20130xUV02 record added or revised): its
 * control act and the patient, built with the patient creator.
 *
 * @param <M> the message
 * @param <P> the patient model of the message
 */
public abstract class BasicFeedMessageCreator<M extends Message, P extends Patient> {

	protected final M message;
	private final PatientCreator<P> patientCreator;
	private final Function<M, ControlAct> controlAct;

	protected BasicFeedMessageCreator(M message, PatientCreator<P> patientCreator, Function<M, ControlAct> controlAct) {
		this.message = message;
		this.patientCreator = patientCreator;
		this.controlAct = controlAct;
	}

	/**
	 * Builds the patient of the message.
	 */
	public PatientCreator<P> patientCreator() {
		return patientCreator;
	}

	/**
	 * The patient built so far.
	 */
	public P getPatient() {
		return patientCreator.getPatient();
	}

	/**
	 * Adds a reason of the trigger event to the control act.
	 */
	public void addControlActProcessReasonCode(CE reasonCode) {
		controlAct.apply(message).getReasonCode().add(reasonCode);
	}
}
