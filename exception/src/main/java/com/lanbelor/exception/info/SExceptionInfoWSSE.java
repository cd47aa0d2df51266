/*
 * Holds the WSSE area's error descriptors as twelve public constants, created once at class
 * initialization and shared wherever the matching error is raised. The protected constructor is
 * the only path used to build them, and it supplies the ERROR level and the WSSE prefix.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the WSSE area (prefix WSSE): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoWSSE extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes wsse-1 to wsse-12 follow the ASCII order of the field names, so the WSSE_ entries sort
	 * after the UnableTo ones and before X509; a new entry takes wsse-13.
	 */
	public static final SExceptionInfoWSSE NOSamlAssertionFound = new SExceptionInfoWSSE("NOSaml Assertion Found", "wsse-1");
	public static final SExceptionInfoWSSE SAMLAssertionContainerIsNull = new SExceptionInfoWSSE("SAMLAssertion Container Is Null", "wsse-2");
	public static final SExceptionInfoWSSE SAMLAssertionSubjectIsNull = new SExceptionInfoWSSE("SAMLAssertion Subject Is Null", "wsse-3");
	public static final SExceptionInfoWSSE SAMLAssertionSubjectNameIDIsNull = new SExceptionInfoWSSE("SAMLAssertion Subject Name IDIs Null", "wsse-4");
	public static final SExceptionInfoWSSE UnableToCreateAssertionFromElement = new SExceptionInfoWSSE("Unable To Create Assertion From Element", "wsse-5");
	public static final SExceptionInfoWSSE UnableToDecodeBase64SAMLResponseElement = new SExceptionInfoWSSE("Unable To Decode Base64 SAMLResponse Element", "wsse-6");
	public static final SExceptionInfoWSSE WSSE_FailedAuthentication = new SExceptionInfoWSSE("WSSE Failed Authentication", "wsse-7");
	public static final SExceptionInfoWSSE WSSE_InvalidSecurity = new SExceptionInfoWSSE("WSSE Invalid Security", "wsse-8");
	public static final SExceptionInfoWSSE WSSE_InvalidSecurityToken = new SExceptionInfoWSSE("WSSE Invalid Security Token", "wsse-9");
	public static final SExceptionInfoWSSE WSSE_SecurityTokenUnavailable = new SExceptionInfoWSSE("WSSE Security Token Unavailable", "wsse-10");
	public static final SExceptionInfoWSSE WSSE_UnsupportedSecurityToken = new SExceptionInfoWSSE("WSSE Unsupported Security Token", "wsse-11");
	public static final SExceptionInfoWSSE X509SubjectContainsNoUID = new SExceptionInfoWSSE("X509 Subject Contains No UID", "wsse-12");

	/**
	 * Text and code vary per constant, while level and prefix are the same for every entry.
	 */
	protected SExceptionInfoWSSE(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.WSSE, code);
	}
}
