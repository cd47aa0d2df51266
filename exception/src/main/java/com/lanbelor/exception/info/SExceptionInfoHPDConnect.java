/*
 * Declares the HPDConnect error-info constants, thirteen shared instances created once at class
 * initialisation with level ERROR, the HPDConnect prefix and codes hpdconnect-1 to hpdconnect-13
 * in declaration order. Callers pass the chosen field on; the class has no methods of its own.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the HPDConnect area (prefix HPDConnect): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoHPDConnect extends SExceptionInfo {

	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are in ASCII order of name with codes numbered along it, so
	 * HCPDoesNotHaveTheRequestedHIERole precedes HCPDoesNotHaveTheRequestedRole; a new entry keeps
	 * codes unique with hpdconnect-14.
	 */
	public static final SExceptionInfoHPDConnect HCPDoesNotHaveTheRequestedHIERole = new SExceptionInfoHPDConnect("HCPDoes Not Have The Requested HIERole", "hpdconnect-1");
	public static final SExceptionInfoHPDConnect HCPDoesNotHaveTheRequestedRole = new SExceptionInfoHPDConnect("HCPDoes Not Have The Requested Role", "hpdconnect-2");
	public static final SExceptionInfoHPDConnect HCPHasNoHIERole = new SExceptionInfoHPDConnect("HCPHas No HIERole", "hpdconnect-3");
	public static final SExceptionInfoHPDConnect HCPHasNoRole = new SExceptionInfoHPDConnect("HCPHas No Role", "hpdconnect-4");
	public static final SExceptionInfoHPDConnect HCPNotFoundInHPD = new SExceptionInfoHPDConnect("HCPNot Found In HPD", "hpdconnect-5");
	public static final SExceptionInfoHPDConnect InstanceIdentifier4RqIsNull = new SExceptionInfoHPDConnect("Instance Identifier4 Rq Is Null", "hpdconnect-6");
	public static final SExceptionInfoHPDConnect InstanceIdentifierID4RqIsNull = new SExceptionInfoHPDConnect("Instance Identifier ID4 Rq Is Null", "hpdconnect-7");
	public static final SExceptionInfoHPDConnect InvalidOrganizationFound = new SExceptionInfoHPDConnect("Invalid Organization Found", "hpdconnect-8");
	public static final SExceptionInfoHPDConnect MandatoryOrganizationValueNF = new SExceptionInfoHPDConnect("Mandatory Organization Value NF", "hpdconnect-9");
	public static final SExceptionInfoHPDConnect UnableToCreateGDAIRspMock = new SExceptionInfoHPDConnect("Unable To Create GDAIRsp Mock", "hpdconnect-10");
	public static final SExceptionInfoHPDConnect UnableToInstantiateGdaiClient = new SExceptionInfoHPDConnect("Unable To Instantiate Gdai Client", "hpdconnect-11");
	/**
	 * This and the SSL variant on the next line are separate codes, hpdconnect-12 and
	 * hpdconnect-13; a check for one does not match the other.
	 */
	public static final SExceptionInfoHPDConnect UnableToQueryGDAI = new SExceptionInfoHPDConnect("Unable To Query GDAI", "hpdconnect-12");
	public static final SExceptionInfoHPDConnect UnableToQueryGDAIDueToSSLError = new SExceptionInfoHPDConnect("Unable To Query GDAIDue To SSLError", "hpdconnect-13");

	/**
	 * Level ERROR and the HPDConnect prefix are set for each instance; callers give text and code.
	 */
	protected SExceptionInfoHPDConnect(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.HPDConnect, code);
	}
}
