/*
 * Builds a version 2.5 RSP_K23 message and fills it with Terser paths, in order. The shared
 * acknowledgement step fills MSA and ERR. The query acknowledgement of the control act fills QAK
 * and QPD. Then the ids of every patient found across all subjects are collected in order and
 * written as PID-3 repetitions. If the control act, query acknowledgement, registration event or
 * patient is absent, that part is skipped instead of failing, and its fields stay unset.
 */
package com.lanbelor.hl7v3.mapping.v3v2.pix;

import java.util.ArrayList;
import java.util.List;

import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractV3V2Mapper;
import com.lanbelor.hl7v3.mapping.v3v2.datatype.IdentifierSetter;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

/**
 * Maps a get identifiers response (PRPA_IN201310UV02) to an HL7 v2.5 PIX query response
 * (RSP^K23): the acknowledgement (MSA, ERR), the query acknowledgement (QAK: query tag and response
 * code), the query (QPD) and the identifiers of the found patient, its own and its further ids, as
 * PID-3.
 */
public class GetIdentifiersQueryResponseMapper extends AbstractV3V2Mapper<PRPAIN201310UV02> {

	@Override
	public Message map_v3v2(PRPAIN201310UV02 in) throws Exception {
		Message rsp = newMessage("2.5", "RSP_K23", "RSP", "K23");
		// Only the first v3 acknowledgement is mapped; an empty list passes null.
		acknowledgement(rsp, in.getAcknowledgement().isEmpty() ? null : in.getAcknowledgement().get(0), "2.5");
		Terser terser = new Terser(rsp);
		PRPAIN201310UV02.ControlActProcess controlActProcess = in.getControlActProcess();
		// With no query acknowledgement, QAK-1 and QAK-2 are never set and QPD-2 is set to null.
		MFMIMT700711UV01QueryAck queryAck = controlActProcess != null ? controlActProcess.getQueryAck() : null;
		if (queryAck != null) {
			terser.set("/QAK-1", queryAck.getQueryId() != null ? queryAck.getQueryId().getExtension() : null);
			terser.set("/QAK-2", queryAck.getQueryResponseCode() != null ? queryAck.getQueryResponseCode().getCode() : null);
		}
		terser.set("/QPD-1", "IHE PIX Query");
		// QPD-2 repeats the query id extension, so the same query tag appears in both QAK-1 and
		// QPD-2.
		terser.set("/QPD-2", queryAck != null && queryAck.getQueryId() != null ? queryAck.getQueryId().getExtension() : null);
		// For each subject in turn, the patient's own ids come first, then the ids of each
		// other-ids entry of its person; duplicates are kept.
		List<II> ids = new ArrayList<II>();
		if (controlActProcess != null) {
			for (PRPAIN201310UV02.Subject1 subject : controlActProcess.getSubject()) {
				if (subject.getRegistrationEvent() == null || subject.getRegistrationEvent().getSubject1() == null) {
					continue;
				}
				PRPAMT201310UV02Patient patient = subject.getRegistrationEvent().getSubject1().getPatient();
				if (patient == null) {
					continue;
				}
				ids.addAll(patient.getId());
				if (patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null) {
					PRPAMT201301UV02Person person = patient.getPatientPerson().getValue();
					for (PRPAMT201301UV02OtherIDs other : person.getAsOtherIDs()) {
						ids.addAll(other.getId());
					}
				}
			}
		}
		// With no ids, PID-3 is never written.
		if (!ids.isEmpty()) {
			Segment pid = (Segment) ((Group) rsp.get("QUERY_RESPONSE")).get("PID");
			for (int i = 0; i < ids.size(); i++) {
				// Repetition i of PID-3 takes ids[i]; for example, two own ids and one other id
				// fill repetitions 0, 1 and 2.
				IdentifierSetter.setId(pid, 3, i, ids.get(i));
			}
		}
		return rsp;
	}
}
