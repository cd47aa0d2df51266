/*
 * Writes an array of PatientIDs into one field of a segment, one repetition per ID in array order:
 * the extension in component 1, name, root and type in subcomponents 1 to 3 of component 4, and
 * the ID type in component 5.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

public class SetPatientIDs {

	private Segment _segment = null;
	private PatientID[] _ids = null;
	private int _field;
	
	public SetPatientIDs(Segment segment, PatientID[] ids, int field) {
		_segment = segment;
		_ids = ids;
		_field = field;
	}	
	
	public void execute() throws HL7Exception {
		// Repetition indexes start at 0, while components and subcomponents start at 1.
		for (int i = 0; i < _ids.length; i++) {
			Terser.set(_segment, _field, i, 1, 1, _ids[i].getExtension());
			Terser.set(_segment, _field, i, 4, 1, _ids[i].getAssigningAuthorityName());
			Terser.set(_segment, _field, i, 4, 2, _ids[i].getRoot());
			Terser.set(_segment, _field, i, 4, 3, _ids[i].getDomainUniversalIdType());
			Terser.set(_segment, _field, i, 5, 1, _ids[i].getIdType());

		}
	} 

}
