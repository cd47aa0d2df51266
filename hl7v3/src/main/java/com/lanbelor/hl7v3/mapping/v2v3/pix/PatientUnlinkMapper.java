package com.lanbelor.hl7v3.mapping.v2v3.pix;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;

/**
 * Maps a patient unlink (ADT A37) to a patient registry duplicates resolved (PRPA_IN201304UV02)
 * whose prior registration, the patient of the second PID segment (PID2), is nullified: the link
 * of the two patients is undone.
 */
public class PatientUnlinkMapper extends PatientLinkMapper {

	@Override
	protected PRPAIN201304UV02 map(Message in, Terser terser) throws Exception {
		return duplicatesResolved(in, terser, new Terser(in).getSegment("/.PID"), priorIds(in), "nullified");
	}
}
