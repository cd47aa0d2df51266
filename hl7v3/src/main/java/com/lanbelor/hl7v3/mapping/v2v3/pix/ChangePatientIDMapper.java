package com.lanbelor.hl7v3.mapping.v2v3.pix;

/**
 * Maps a change of the patient identifier (ADT A47) to a patient registry duplicates resolved
 * (PRPA_IN201304UV02): the patient with its new id (PID-3) replaces the one with the prior id
 * (MRG-1).
 */
public class ChangePatientIDMapper extends DuplicatesResolvedMapper {
}
