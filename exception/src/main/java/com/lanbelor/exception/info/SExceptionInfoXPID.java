/*
 * Defines the XPID area's 18 error descriptors as shared constants. Unlike the other areas, it
 * builds them with the seven-argument superclass constructor, marking each one as a server fault,
 * externally returnable and protocol-specific. It also declares getExternalReturnableInfo, which
 * hands back the descriptor itself, so the info returned outward is the same object that was
 * raised.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the XPID area (prefix XPID): errors logged at ERROR,
 * server faults that may be returned, answered in the HL7 v3 protocol (error acknowledgement).
 */
public class SExceptionInfoXPID extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes xpid-1 to xpid-18 follow the ASCII order of the names, so the all-uppercase
	 * UNEXP_DOCSTATUS sorts before the mixed-case UnableToAccessConfigEntry; a new entry takes
	 * xpid-19.
	 */
	public static final SExceptionInfoXPID ELGAHASH_MISSMATCH = new SExceptionInfoXPID("ELGAHASH MISSMATCH", "xpid-1");
	public static final SExceptionInfoXPID LINKCHANGE_WRONG_CNT = new SExceptionInfoXPID("LINKCHANGE WRONG CNT", "xpid-2");
	public static final SExceptionInfoXPID LOCPATID_MISSING = new SExceptionInfoXPID("LOCPATID MISSING", "xpid-3");
	public static final SExceptionInfoXPID NO_DOC_FOR_LOCPATID = new SExceptionInfoXPID("NO DOC FOR LOCPATID", "xpid-4");
	public static final SExceptionInfoXPID NO_DOC_FOR_LOCPATIDSUBSUMED = new SExceptionInfoXPID("NO DOC FOR LOCPATIDSUBSUMED", "xpid-5");
	public static final SExceptionInfoXPID NO_DOC_FOR_NEWXPID = new SExceptionInfoXPID("NO DOC FOR NEWXPID", "xpid-6");
	public static final SExceptionInfoXPID NO_DOC_FOR_PREVXPID = new SExceptionInfoXPID("NO DOC FOR PREVXPID", "xpid-7");
	public static final SExceptionInfoXPID NO_MRG_MSG = new SExceptionInfoXPID("NO MRG MSG", "xpid-8");
	public static final SExceptionInfoXPID NO_XPID_MSG = new SExceptionInfoXPID("NO XPID MSG", "xpid-9");
	public static final SExceptionInfoXPID PREVXPID_MISSING = new SExceptionInfoXPID("PREVXPID MISSING", "xpid-10");
	public static final SExceptionInfoXPID UNABLE_TO_CREATE_XPID_ERROR_RSP = new SExceptionInfoXPID("UNABLE TO CREATE XPID ERROR RSP", "xpid-11");
	public static final SExceptionInfoXPID UNABLE_TO_CREATE_XPID_SUCCESS_RSP = new SExceptionInfoXPID("UNABLE TO CREATE XPID SUCCESS RSP", "xpid-12");
	public static final SExceptionInfoXPID UNEXP_DOCSTATUS = new SExceptionInfoXPID("UNEXP DOCSTATUS", "xpid-13");
	public static final SExceptionInfoXPID UnableToAccessConfigEntry = new SExceptionInfoXPID("Unable To Access Config Entry", "xpid-14");
	public static final SExceptionInfoXPID UnexpectedError = new SExceptionInfoXPID("Unexpected Error", "xpid-15");
	public static final SExceptionInfoXPID XDSQ_ERROR = new SExceptionInfoXPID("XDSQ ERROR", "xpid-16");
	public static final SExceptionInfoXPID XDS_UPDATE_ERROR = new SExceptionInfoXPID("XDS UPDATE ERROR", "xpid-17");
	public static final SExceptionInfoXPID XPID_PROC_FAILED = new SExceptionInfoXPID("XPID PROC FAILED", "xpid-18");

	/**
	 * The three extra flags are fixed here, so this constructor cannot build an XPID descriptor
	 * with any other fault side, returnability or protocol setting.
	 */
	protected SExceptionInfoXPID(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.XPID, code, ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);
	}

	/**
	 * The info returned to the caller for this one: each XPID info is returned as it is.
	 */
	public SExceptionInfoXPID getExternalReturnableInfo() {
		// Needs no lookup or mapping step, and because the declared return type is this class,
		// callers holding an SExceptionInfoXPID can use the result without a cast.
		return this;
	}
}
