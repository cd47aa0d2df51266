/*
 * Builds a v2.5 RSP_K21 message from a v3 find candidates response. After the base class writes
 * the acknowledgement, the query acknowledgement fills QAK and QPD. Each subject whose
 * registration event carries a patient is then written into its own QUERY_RESPONSE group. Its PID
 * is filled through PatientExtractor, and its QRI-1 gets the match distance. Names follow the
 * mapper configuration's academic degree settings, which are read once per message.
 */
package com.lanbelor.hl7v3.mapping.v3v2.pdq;

import java.util.ArrayList;
import java.util.List;

import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.extractor.FindCandidatesResponsePatientExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.mapping.AbstractV3V2Mapper;
import com.lanbelor.hl7v3.mapping.v3v2.datatype.IdentifierSetter;
import com.lanbelor.hl7v3.mapping.v3v2.segments.NameEntity;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.interfaces.Address;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;

/**
 * Maps a find candidates response (PRPA_IN201306UV02) to an HL7 v2.5 PDQ response (RSP^K22,
 * structure RSP_K21): the acknowledgement (MSA, ERR), the query acknowledgement (QAK: query tag,
 * response code, total, returned and remaining counts), the query (QPD) and one QUERY_RESPONSE per
 * found patient: its ids (PID-3), names (PID-5), mother's maiden name (PID-6), birth time (PID-7),
 * gender (PID-8), addresses (PID-11), phones (PID-13, PID-14) and the match weight (QRI-1).
 */
public class FindCandidatesQueryResponseMapper extends AbstractV3V2Mapper<PRPAIN201306UV02> {

	/**
	 * Gives the text of an INT quantity without failing on null: a missing quantity or value
	 * leaves the QAK field null.
	 */
	private static String value(com.lanbelor.hl7v3.ws.common.INT quantity) {
		return quantity != null && quantity.getValue() != null ? quantity.getValue().toString() : null;
	}

	/**
	 * Writes a name into components 1 to 6 of one repetition of a PID name field: family, given,
	 * middle, suffix, prefix and academic degree. A null name leaves the repetition untouched.
	 */
	private void setName(Segment pid, int field, int repetition, NameEntity name) throws Exception {
		if (name == null) {
			return;
		}
		Terser.set(pid, field, repetition, 1, 1, name.getFamily());
		Terser.set(pid, field, repetition, 2, 1, name.getGiven());
		Terser.set(pid, field, repetition, 3, 1, name.getMiddleName());
		Terser.set(pid, field, repetition, 4, 1, name.getSuffix());
		Terser.set(pid, field, repetition, 5, 1, name.getPrefix());
		Terser.set(pid, field, repetition, 6, 1, name.getAcademicDegree());
	}

	@Override
	public Message map_v3v2(PRPAIN201306UV02 in) throws Exception {
		Message rsp = newMessage("2.5", "RSP_K21", "RSP", "K22");
		// Only the first acknowledgement of the response is used; an empty list passes null to the
		// base class.
		acknowledgement(rsp, in.getAcknowledgement().isEmpty() ? null : in.getAcknowledgement().get(0), "2.5");
		Terser terser = new Terser(rsp);
		PRPAIN201306UV02.ControlActProcess controlActProcess = in.getControlActProcess();
		// A missing control act process or query acknowledgement leaves QAK empty, but the QPD-1
		// query name is written either way.
		MFMIMT700711UV01QueryAck queryAck = controlActProcess != null ? controlActProcess.getQueryAck() : null;
		if (queryAck != null) {
			terser.set("/QAK-1", queryAck.getQueryId() != null ? queryAck.getQueryId().getExtension() : null);
			terser.set("/QAK-2", queryAck.getQueryResponseCode() != null ? queryAck.getQueryResponseCode().getCode() : null);
			terser.set("/QAK-4", value(queryAck.getResultTotalQuantity()));
			terser.set("/QAK-5", value(queryAck.getResultCurrentQuantity()));
			terser.set("/QAK-6", value(queryAck.getResultRemainingQuantity()));
		}
		terser.set("/QPD-1", "IHE PDQ Query");
		// QPD-2 repeats the query tag written to QAK-1, or stays null without it.
		terser.set("/QPD-2", queryAck != null && queryAck.getQueryId() != null ? queryAck.getQueryId().getExtension() : null);
		// Without a control act process there are no patients to read, so the message ends after
		// the acknowledgement and QPD.
		if (controlActProcess == null) {
			return rsp;
		}
		boolean asSuffix = getMapperConfiguration().isAcademicDegreeAsSuffixQualifierMappingEnabled();
		List<String> prefixes = getMapperConfiguration().getAcDegreePrefixValues();
		// k counts only the patients actually written, so skipped subjects leave no empty
		// QUERY_RESPONSE group. With three subjects where the second lacks a patient, groups 0 and
		// 1 are filled.
		int k = 0;
		for (PRPAIN201306UV02.Subject1 subject : controlActProcess.getSubject()) {
			if (subject.getRegistrationEvent() == null || subject.getRegistrationEvent().getSubject1() == null
					|| subject.getRegistrationEvent().getSubject1().getPatient() == null) {
				continue;
			}
			PRPAMT201310UV02Patient patient = subject.getRegistrationEvent().getSubject1().getPatient();
			Group response = (Group) rsp.get("QUERY_RESPONSE", k++);
			Segment pid = (Segment) response.get("PID");
			// PID-3 lists the patient's own ids first, then the ids of every other-ids entry of
			// the patient person, each in its own repetition. Two own ids and one other id fill
			// repetitions 0, 1 and 2.
			List<II> ids = new ArrayList<II>(patient.getId());
			if (patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null) {
				for (PRPAMT201301UV02OtherIDs other : patient.getPatientPerson().getValue().getAsOtherIDs()) {
					ids.addAll(other.getId());
				}
			}
			for (int i = 0; i < ids.size(); i++) {
				IdentifierSetter.setId(pid, 3, i, ids.get(i));
			}
			for (int i = 0; i < PatientExtractor.countPatientNames(patient); i++) {
				setName(pid, 5, i, NameEntity.convert(PatientExtractor.extractRawPatientName(patient, i), asSuffix, prefixes));
			}
			// Only the first mother's name is written, into PID-6 repetition 0.
			if (PatientExtractor.extractRawMotherName(patient, 0) != null) {
				setName(pid, 6, 0, NameEntity.convert(PatientExtractor.extractRawMotherName(patient, 0), asSuffix, prefixes));
			}
			Terser.set(pid, 7, 0, 1, 1, PatientExtractor.extractHL7BirthTime(patient));
			Terser.set(pid, 8, 0, 1, 1, PatientExtractor.extractAdministrativeGenderCode(patient));
			for (int i = 0; i < PatientExtractor.countAddresses(patient); i++) {
				Address address = PatientExtractor.extractPatientAddress(patient, i);
				// The street address line is preferred; when it is null, the street name is used
				// instead.
				Terser.set(pid, 11, i, 1, 1, address.getStreetAddressLine() != null ? address.getStreetAddressLine() : address.getStreetName());
				Terser.set(pid, 11, i, 3, 1, address.getCity());
				Terser.set(pid, 11, i, 4, 1, address.getState());
				Terser.set(pid, 11, i, 5, 1, address.getPostalCode());
				Terser.set(pid, 11, i, 6, 1, address.getCountry());
			}
			// The home phone and email go to PID-13 and the business ones to PID-14, each in
			// repetition 0, with the email in component 4.
			Telecom telecom = PatientExtractor.extractTelecom(patient);
			if (telecom != null) {
				Terser.set(pid, 13, 0, 1, 1, telecom.getHomePhone());
				Terser.set(pid, 13, 0, 4, 1, telecom.getHomeEmail());
				Terser.set(pid, 14, 0, 1, 1, telecom.getBusinessPhone());
				Terser.set(pid, 14, 0, 4, 1, telecom.getBusinessEmail());
			}
			// When a match distance is present, it is written as text into QRI-1 of the same
			// group.
			Integer distance = FindCandidatesResponsePatientExtractor.extractMatchDistance(patient);
			if (distance != null) {
				Terser.set((Segment) response.get("QRI"), 1, 0, 1, 1, distance.toString());
			}
		}
		return rsp;
	}
}
