/*
 * Declares five EHB error-info constants, each a shared instance built at class initialisation
 * with level ERROR, the EHB prefix and codes ehb-1 to ehb-5 in declaration order.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the EHB area (prefix EHB): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoEHB extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoEHB EhrBaseLoginWithSAMLAssertionFailed = new SExceptionInfoEHB("Ehr Base Login With SAMLAssertion Failed", "ehb-1");
	/**
	 * This constant and UnexpectedError below share name and text with CDR constants but differ in
	 * prefix, code and identity.
	 */
	public static final SExceptionInfoEHB GenericProcessingException = new SExceptionInfoEHB("Generic Processing Exception", "ehb-2");
	public static final SExceptionInfoEHB UnableToCreateEhrBaseSession = new SExceptionInfoEHB("Unable To Create Ehr Base Session", "ehb-3");
	public static final SExceptionInfoEHB UnableToRequestWsTrustAssertion = new SExceptionInfoEHB("Unable To Request Ws Trust Assertion", "ehb-4");
	public static final SExceptionInfoEHB UnexpectedError = new SExceptionInfoEHB("Unexpected Error", "ehb-5");

	protected SExceptionInfoEHB(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.EHB, code);
	}
}
