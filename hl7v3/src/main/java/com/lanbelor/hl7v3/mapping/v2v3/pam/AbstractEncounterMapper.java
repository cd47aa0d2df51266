package com.lanbelor.hl7v3.mapping.v2v3.pam;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EncounterControlActProcess;
import com.lanbelor.hl7v3.ws.common.EncounterEvent;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.IVXBTS;
import com.lanbelor.hl7v3.ws.common.TransmissionWrapper;

/**
 * Base of the mappers of an ADT patient encounter event to an HL7 v3 encounter message: the
 * encounter of the PV1 segment (its visit number PV1-19, patient class PV1-2 as encounter code,
 * admit and discharge times PV1-44/PV1-45 as its time, assigned location PV1-3) of the patient of
 * the PID segment (PID-3).
 *
 * @param <T> the v3 encounter message built
 */
public abstract class AbstractEncounterMapper<T extends TransmissionWrapper> extends AbstractV2V3Mapper<T> {

	/** Code system of the encounter codes (ActCode). */
	public static final String CS_ACT_CODE = "2.16.840.1.113883.5.4";

	/**
	 * A new message of the encounter message class.
	 */
	protected abstract T newMessage();

	/**
	 * The interaction of the message, as PRPA_IN402001UV02.
	 */
	protected abstract String interaction();

	/**
	 * The status of the encounter after the event: active, completed or nullified.
	 */
	protected abstract String statusCode();

	/**
	 * EVN for an encounter that took place, APT for a scheduled one.
	 */
	protected String moodCode() {
		return "EVN";
	}

	/**
	 * Sets the control act of the message.
	 */
	protected abstract void setControlActProcess(T message, EncounterControlActProcess controlActProcess);

	private static CS cs(String code, String codeSystem) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}

	/**
	 * The v3 encounter code of a v2 patient class: I inpatient IMP, O outpatient AMB, E emergency
	 * EMER, P preadmit PRENC; another class as it is.
	 */
	protected static String encounterCode(String patientClass) {
		if ("I".equals(patientClass)) {
			return "IMP";
		} else if ("O".equals(patientClass)) {
			return "AMB";
		} else if ("E".equals(patientClass)) {
			return "EMER";
		} else if ("P".equals(patientClass)) {
			return "PRENC";
		}
		return patientClass;
	}

	/**
	 * A location (PL) field as the id of a service delivery location: the point of care, room and
	 * bed (1-3, "^" separated) within the facility (4.2, else 4.1).
	 */
	protected static II location(Segment pv1, int field) throws HL7Exception {
		String pointOfCare = Terser.get(pv1, field, 0, 1, 1);
		String room = Terser.get(pv1, field, 0, 2, 1);
		String bed = Terser.get(pv1, field, 0, 3, 1);
		if (pointOfCare == null && room == null && bed == null) {
			return null;
		}
		String place = (pointOfCare != null ? pointOfCare : "") + "^" + (room != null ? room : "") + "^" + (bed != null ? bed : "");
		return IdentifierCreator.createIdentifier(Terser.get(pv1, field, 0, 4, 2), place, Terser.get(pv1, field, 0, 4, 1));
	}

	/**
	 * Adds a location with its status (active for the actual, completed for the prior one).
	 */
	protected static void addLocation(EncounterEvent encounter, II id, String status) {
		if (id == null) {
			return;
		}
		EncounterEvent.ServiceDeliveryLocation place = new EncounterEvent.ServiceDeliveryLocation();
		place.getId().add(id);
		EncounterEvent.Location location = new EncounterEvent.Location();
		location.setStatusCode(cs(status, null));
		location.setServiceDeliveryLocation(place);
		encounter.getLocation().add(location);
	}

	/**
	 * The encounter of the event; subclasses add what their event tells more.
	 */
	protected EncounterEvent encounter(Message in, Terser terser) throws Exception {
		Segment pid = new Terser(in).getSegment("/.PID");
		Segment pv1 = new Terser(in).getSegment("/.PV1");
		EncounterEvent encounter = new EncounterEvent();
		encounter.setMoodCode(moodCode());
		encounter.getId().addAll(ids(pv1, 19));
		String patientClass = Terser.get(pv1, 2, 0, 1, 1);
		if (patientClass != null) {
			CS code = cs(encounterCode(patientClass), CS_ACT_CODE);
			code.setCodeSystem(CS_ACT_CODE);
			encounter.setCode(code);
		}
		encounter.setStatusCode(cs(statusCode(), null));
		String admit = Terser.get(pv1, 44, 0, 1, 1);
		String discharge = Terser.get(pv1, 45, 0, 1, 1);
		if (admit != null || discharge != null) {
			IVLTS time = new IVLTS();
			if (admit != null) {
				IVXBTS low = new IVXBTS();
				low.setValue(admit);
				time.getRest().add(com.lanbelor.hl7v3.messages.ObjectFactories.pixmanagerObjectFactory.createIVLTSLow(low));
			}
			if (discharge != null) {
				IVXBTS high = new IVXBTS();
				high.setValue(discharge);
				time.getRest().add(com.lanbelor.hl7v3.messages.ObjectFactories.pixmanagerObjectFactory.createIVLTSHigh(high));
			}
			encounter.setEffectiveTime(time);
		}
		EncounterEvent.Patient patient = new EncounterEvent.Patient();
		patient.getId().addAll(ids(pid, 3));
		EncounterEvent.Subject subject = new EncounterEvent.Subject();
		subject.setPatient(patient);
		encounter.setSubject(subject);
		addLocation(encounter, location(pv1, 3), "active");
		return encounter;
	}

	@Override
	protected T map(Message in, Terser terser) throws Exception {
		T message = header(newMessage(), terser, interaction());
		EncounterControlActProcess.Subject subject = new EncounterControlActProcess.Subject();
		subject.setEncounterEvent(encounter(in, terser));
		EncounterControlActProcess controlActProcess = new EncounterControlActProcess();
		controlActProcess.setSubject(subject);
		setControlActProcess(message, controlActProcess);
		return message;
	}
}
