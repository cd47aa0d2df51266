package com.lanbelor.hl7v3.clients;

/**
 * The reason of a PIX feed's patient record message (the control act's reason code): a NEW
 * registration, an UPDATE of the patient's data or the CORRECTION of wrongly entered data.
 */
public enum UpdateReasonCode {
	NEW,
	UPDATE,
	CORRECTION
}
