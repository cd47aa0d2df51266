package com.lanbelor.hl7v3.mapping.v2v3.pix;

import java.util.List;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Maps a patient link (ADT A24) to a patient registry duplicates resolved (PRPA_IN201304UV02): the
 * patient of the first PID segment is linked with (replaces) the patient of the second (PID2).
 */
public class PatientLinkMapper extends DuplicatesResolvedMapper {

	@Override
	protected List<II> priorIds(Message in) throws HL7Exception {
		return ids(new Terser(in).getSegment("/.PID2"), 3);
	}
}
