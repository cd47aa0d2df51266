/*
 * Builds one PatientID per repetition of the given segment field from CX components. Component 1
 * becomes the extension, 4.1 to 4.3 the assigning authority name, root and universal ID type, and
 * 5 the ID type. With validation on, at least one built ID must pass isValid.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

public class GetPatientIDs {
		private Segment _segment;
		private int _field;
		private boolean _validate = false;
		
		public GetPatientIDs(Segment segment, int field, boolean validate) {
			_segment = segment;
			_field = field;
			_validate = validate;
		}
				
		public PatientID[] execute() throws HL7Exception {
			int nr_ids = _segment.getField(_field).length;
			PatientID[] patientIds = new PatientID[nr_ids];
			for (int i=0; i<nr_ids; i++) {
				patientIds[i] = new PatientID();
				patientIds[i].setExtension(Terser.get(_segment, _field, i, 1, 1));
				patientIds[i].setAssigningAuthorityName(Terser.get(_segment, _field, i, 4, 1));
				patientIds[i].setRoot(Terser.get(_segment, _field, i, 4, 2));
				patientIds[i].setDomainUniversalIdType(Terser.get(_segment, _field, i, 4, 3));
				patientIds[i].setIdType(Terser.get(_segment, _field, i, 5, 1));
			}
			if (_validate) {
				boolean at_least_one_valid = false;
				for (int i=0; i<patientIds.length; i++) {
					if (patientIds[i].isValid()) {
						at_least_one_valid = true;
						break;
					}
				}
				if (!at_least_one_valid) {
					// The exception carries error code 204, segment repetition 1, and -1 for field
					// repetition, component and subcomponent. An empty field, which gives a
					// zero-length array, also fails here when validating.
					throw new HL7LogicException("no valid Patient ID found", _segment.getName(), 1, _field, -1, -1, -1, 204);
				}
				else 
					return patientIds;
			}
			
			return patientIds;
		}

	}
