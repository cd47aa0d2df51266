package com.lanbelor.ehr.base.common.patient;

/**
 * HL7 name type codes (HL7 table 0200) of a patient name; A (alias) is the default of a patient
 * query: all names of the patient.
 */
public enum HL7_NameTypeCode
{
	/** alias name */
	A,
	/** name at birth */
	B,
	/** legal name */
	L
}
