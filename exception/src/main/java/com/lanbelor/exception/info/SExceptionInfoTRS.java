/*
 * Collects the TRS area's error descriptors as 35 public static constants, each made once when the
 * class initializes and then shared by every place that raises that error. These constants are the
 * only instances this file creates. All of them pass through the protected constructor, which sets
 * the level to ERROR and the prefix to TRS. A descriptor holds only fixed text and a fixed code,
 * so it carries nothing specific to a single failure.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the TRS area (prefix TRS): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoTRS extends SExceptionInfo {

	/**
	 * Constant serialization version; changing it makes instances serialized earlier unreadable
	 * through Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Codes trs-1 to trs-35 follow the ASCII order of the field names, which is why the lowercase
	 * eCard entries come last as trs-31 to trs-35. A new entry should take trs-36 whatever its
	 * name, so that no existing code moves.
	 */
	public static final SExceptionInfoTRS AllowedFutureTimeDriftExceeded = new SExceptionInfoTRS("Allowed Future Time Drift Exceeded", "trs-1");
	public static final SExceptionInfoTRS AllowedPastTimeDriftExceeded = new SExceptionInfoTRS("Allowed Past Time Drift Exceeded", "trs-2");
	public static final SExceptionInfoTRS ContactTypeNotStorable = new SExceptionInfoTRS("Contact Type Not Storable", "trs-3");
	public static final SExceptionInfoTRS DeleteDaemonCanNotExportData = new SExceptionInfoTRS("Delete Daemon Can Not Export Data", "trs-4");
	public static final SExceptionInfoTRS DeleteDaemonCanNotGetDatasourceService = new SExceptionInfoTRS("Delete Daemon Can Not Get Datasource Service", "trs-5");
	public static final SExceptionInfoTRS NOValidCXPatID = new SExceptionInfoTRS("NOValid CXPat ID", "trs-6");
	public static final SExceptionInfoTRS NotAllowedKBStatusFlagValue = new SExceptionInfoTRS("Not Allowed KBStatus Flag Value", "trs-7");
	public static final SExceptionInfoTRS NotImplemented = new SExceptionInfoTRS("Not Implemented", "trs-8");
	public static final SExceptionInfoTRS OldProviderEqualsNewProvider = new SExceptionInfoTRS("Old Provider Equals New Provider", "trs-9");
	public static final SExceptionInfoTRS ProblemsAccessingValidRolesOfContactType = new SExceptionInfoTRS("Problems Accessing Valid Roles Of Contact Type", "trs-10");
	public static final SExceptionInfoTRS ProblemsAccessingValidRolesOfIdentityMethod = new SExceptionInfoTRS("Problems Accessing Valid Roles Of Identity Method", "trs-11");
	public static final SExceptionInfoTRS ProviderOfAssertionDoesNotMatchProviderOfRST = new SExceptionInfoTRS("Provider Of Assertion Does Not Match Provider Of RST", "trs-12");
	public static final SExceptionInfoTRS ReceivedUntrustedPatIDDomain = new SExceptionInfoTRS("Received Untrusted Pat IDDomain", "trs-13");
	public static final SExceptionInfoTRS RoleIsNotAllowedToProvideContactType = new SExceptionInfoTRS("Role Is Not Allowed To Provide Contact Type", "trs-14");
	public static final SExceptionInfoTRS RoleIsNotAllowedToProvideIdentityMethod = new SExceptionInfoTRS("Role Is Not Allowed To Provide Identity Method", "trs-15");
	public static final SExceptionInfoTRS TrsIdIsNull = new SExceptionInfoTRS("Trs Id Is Null", "trs-16");
	public static final SExceptionInfoTRS UnableToAccessConfigEntry = new SExceptionInfoTRS("Unable To Access Config Entry", "trs-17");
	public static final SExceptionInfoTRS UnableToCreateDateFromGivenConfigString = new SExceptionInfoTRS("Unable To Create Date From Given Config String", "trs-18");
	public static final SExceptionInfoTRS UnableToCreateXMLFromB64ECARDContactToken = new SExceptionInfoTRS("Unable To Create XMLFrom B64 ECARDContact Token", "trs-19");
	public static final SExceptionInfoTRS UnableToDecodeBase64String = new SExceptionInfoTRS("Unable To Decode Base64 String", "trs-20");
	public static final SExceptionInfoTRS UnableToGetContactDateFromRST = new SExceptionInfoTRS("Unable To Get Contact Date From RST", "trs-21");
	public static final SExceptionInfoTRS UnableToGetContactTypeFromRST = new SExceptionInfoTRS("Unable To Get Contact Type From RST", "trs-22");
	public static final SExceptionInfoTRS UnableToGetDelegatedOrganisationIDFromRST = new SExceptionInfoTRS("Unable To Get Delegated Organisation IDFrom RST", "trs-23");
	public static final SExceptionInfoTRS UnableToGetECARDContactTokenFromRST = new SExceptionInfoTRS("Unable To Get ECARDContact Token From RST", "trs-24");
	public static final SExceptionInfoTRS UnableToGetIdentityMethodFromRST = new SExceptionInfoTRS("Unable To Get Identity Method From RST", "trs-25");
	public static final SExceptionInfoTRS UnableToGetOrganisationIDFromRST = new SExceptionInfoTRS("Unable To Get Organisation IDFrom RST", "trs-26");
	public static final SExceptionInfoTRS UnableToGetPatientIDFromRST = new SExceptionInfoTRS("Unable To Get Patient IDFrom RST", "trs-27");
	public static final SExceptionInfoTRS UnableToGetTRSIDFromRST = new SExceptionInfoTRS("Unable To Get TRSIDFrom RST", "trs-28");
	public static final SExceptionInfoTRS UnableToMapECARDContactQualityToIdentMethod = new SExceptionInfoTRS("Unable To Map ECARDContact Quality To Ident Method", "trs-29");
	public static final SExceptionInfoTRS UnableToOpenDtoDbConnection = new SExceptionInfoTRS("Unable To Open Dto Db Connection", "trs-30");
	/**
	 * These field names start lowercase, so they sort after every uppercase name, while their
	 * display text begins with a capital E.
	 */
	public static final SExceptionInfoTRS eCardContactDateDoesNotMatchRSTDate = new SExceptionInfoTRS("E Card Contact Date Does Not Match RSTDate", "trs-31");
	public static final SExceptionInfoTRS eCardContactPatDoesNotMatchRSTPat = new SExceptionInfoTRS("E Card Contact Pat Does Not Match RSTPat", "trs-32");
	public static final SExceptionInfoTRS eCardContactQualityDoesNotMatchIdentMethod = new SExceptionInfoTRS("E Card Contact Quality Does Not Match Ident Method", "trs-33");
	public static final SExceptionInfoTRS eCardContactQualityNotAllowedWithAuthnCtxtClassRef = new SExceptionInfoTRS("E Card Contact Quality Not Allowed With Authn Ctxt Class Ref", "trs-34");
	/**
	 * This is the last TRS entry; the code sequence runs without gaps from trs-1 up to here.
	 */
	public static final SExceptionInfoTRS eCardOrgIDDoesNotMatchHcpOrgID = new SExceptionInfoTRS("E Card Org IDDoes Not Match Hcp Org ID", "trs-35");

	/**
	 * Protected, so outside this package no TRS descriptor can be made except through a subclass;
	 * each constant supplies its own text and code here.
	 */
	protected SExceptionInfoTRS(String text, String code) {
		// Uses the four-argument superclass constructor, so fault side, returnability and
		// protocol-specific flags are not given here, unlike the XPID descriptors, which pass them
		// explicitly.
		super(STLLevel.ERROR, text, ExceptionPrefix.TRS, code);
	}
}
