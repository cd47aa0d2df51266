package com.lanbelor.hl7v3.clients;

/**
 * What a duplicates resolved message (PRPA_IN201304UV02) of the PIX feed does with the patients
 * other than merging them (no code): LINK or UNLINK them, XPID link a cross-domain
 * patient id, UNDEC_DIFF undo a declaration that they differ, CHANGE_DUP_STATUS change their
 * potential duplicate status.
 */
public enum MergeReasonCode {
	LINK,
	UNLINK,
	XPID,
	UNDEC_DIFF,
	CHANGE_DUP_STATUS
}
