package com.lanbelor.hl7v3.mapping.v2v3.pix;

/**
 * Maps a move of patient information (ADT A43, the cross patient id link) to a patient registry
 * duplicates resolved (PRPA_IN201304UV02): the patient of the PID segment takes over the
 * registration of the prior ids (MRG-1).
 */
public class PatientXPIDLinkMapper extends DuplicatesResolvedMapper {
}
