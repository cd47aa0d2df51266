package com.lanbelor.gwt.module.clientconfiguration.module.patientregistration;

/**
 * What the registration does with a generated local patient id: put it into the add field of the
 * identifier table (PRE_FILL) or add it to the patient's identifiers (ADD).
 */
public enum GenerateLocalPatientIdBehavior {
	PRE_FILL,
	ADD
}
