/*
 * Lists the TRSNotice area's descriptors as 27 shared constants and adds one static helper,
 * notice, which writes an exception's message to a transaction log as a notice entry. The
 * constants are built through the protected constructor with the ERROR level and the TRSNotice
 * prefix. notice, however, sends the message through the log's notice call without reading the
 * level held by any descriptor. A caller that raises one of these and then passes the exception to
 * notice therefore gets a notice line, not an ERROR line.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the TRSNotice area (prefix TRSNotice): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoTRSNotice extends SExceptionInfo {

	/**
	 * Fixed serialization version for this descriptor class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Codes trsnotice-1 to trsnotice-27 follow the ASCII order of the names; new entries take
	 * trsnotice-28 onward so that existing codes stay put.
	 */
	public static final SExceptionInfoTRSNotice CaseTypeAlreadySwitched = new SExceptionInfoTRSNotice("Case Type Already Switched", "trsnotice-1");
	public static final SExceptionInfoTRSNotice ContactForElgaAlreadyForwarded = new SExceptionInfoTRSNotice("Contact For Elga Already Forwarded", "trsnotice-2");
	public static final SExceptionInfoTRSNotice ContactForElgaNotFoundInLocalDB = new SExceptionInfoTRSNotice("Contact For Elga Not Found In Local DB", "trsnotice-3");
	public static final SExceptionInfoTRSNotice ContactOutOfForwardDateRange = new SExceptionInfoTRSNotice("Contact Out Of Forward Date Range", "trsnotice-4");
	/**
	 * ELGAContactAlreadyInvalidated and ElgaContactAlreadyInvalidated differ only in letter case
	 * but are two separate objects with codes trsnotice-5 and trsnotice-6, so any comparison by
	 * code or by reference treats them as different.
	 */
	public static final SExceptionInfoTRSNotice ELGAContactAlreadyInvalidated = new SExceptionInfoTRSNotice("ELGAContact Already Invalidated", "trsnotice-5");
	public static final SExceptionInfoTRSNotice ElgaContactAlreadyInvalidated = new SExceptionInfoTRSNotice("Elga Contact Already Invalidated", "trsnotice-6");
	public static final SExceptionInfoTRSNotice IgnoreDuplcateContact = new SExceptionInfoTRSNotice("Ignore Duplcate Contact", "trsnotice-7");
	public static final SExceptionInfoTRSNotice IgnoreMessagePatientHasNoElgaPID = new SExceptionInfoTRSNotice("Ignore Message Patient Has No Elga PID", "trsnotice-8");
	public static final SExceptionInfoTRSNotice IgnoreNoElgaPatRePublishContacts = new SExceptionInfoTRSNotice("Ignore No Elga Pat Re Publish Contacts", "trsnotice-9");
	public static final SExceptionInfoTRSNotice IgnoreNonPriSwitchUpdate = new SExceptionInfoTRSNotice("Ignore Non Pri Switch Update", "trsnotice-10");
	public static final SExceptionInfoTRSNotice IgnorePriFalseRePublishContacts = new SExceptionInfoTRSNotice("Ignore Pri False Re Publish Contacts", "trsnotice-11");
	public static final SExceptionInfoTRSNotice InvalidatedContactIsNOElgaContact = new SExceptionInfoTRSNotice("Invalidated Contact Is NOElga Contact", "trsnotice-12");
	public static final SExceptionInfoTRSNotice LocalContactAlreadyInvalidated = new SExceptionInfoTRSNotice("Local Contact Already Invalidated", "trsnotice-13");
	public static final SExceptionInfoTRSNotice MultipleSrcPIDsForCPIDFound = new SExceptionInfoTRSNotice("Multiple Src PIDs For CPIDFound", "trsnotice-14");
	public static final SExceptionInfoTRSNotice NOCaseContactsToMergeFound = new SExceptionInfoTRSNotice("NOCase Contacts To Merge Found", "trsnotice-15");
	public static final SExceptionInfoTRSNotice NOCaseContactsToMoveFound = new SExceptionInfoTRSNotice("NOCase Contacts To Move Found", "trsnotice-16");
	public static final SExceptionInfoTRSNotice NOPatContactsToMergeFound = new SExceptionInfoTRSNotice("NOPat Contacts To Merge Found", "trsnotice-17");
	public static final SExceptionInfoTRSNotice NoActiveElgaContactToInvalidate = new SExceptionInfoTRSNotice("No Active Elga Contact To Invalidate", "trsnotice-18");
	public static final SExceptionInfoTRSNotice NoContactsToMoveCaseFound = new SExceptionInfoTRSNotice("No Contacts To Move Case Found", "trsnotice-19");
	public static final SExceptionInfoTRSNotice NoLocalContactForCaseTypeSwitch = new SExceptionInfoTRSNotice("No Local Contact For Case Type Switch", "trsnotice-20");
	public static final SExceptionInfoTRSNotice NoLocalContactToInvalidate = new SExceptionInfoTRSNotice("No Local Contact To Invalidate", "trsnotice-21");
	public static final SExceptionInfoTRSNotice NoLocalContactToUpdateAndNoPriChange = new SExceptionInfoTRSNotice("No Local Contact To Update And No Pri Change", "trsnotice-22");
	public static final SExceptionInfoTRSNotice NoLocalContactToUpdateHandleAsInsert = new SExceptionInfoTRSNotice("No Local Contact To Update Handle As Insert", "trsnotice-23");
	public static final SExceptionInfoTRSNotice PIDsToMergeEquals = new SExceptionInfoTRSNotice("PIDs To Merge Equals", "trsnotice-24");
	public static final SExceptionInfoTRSNotice PRIFalseSwitch = new SExceptionInfoTRSNotice("PRIFalse Switch", "trsnotice-25");
	public static final SExceptionInfoTRSNotice SubsequentContactTypeIgnored = new SExceptionInfoTRSNotice("Subsequent Contact Type Ignored", "trsnotice-26");
	/**
	 * Has the same text as the UnexpectedError constants of other areas, but it is a distinct
	 * object with its own code and prefix, so they are not interchangeable in reference
	 * comparisons.
	 */
	public static final SExceptionInfoTRSNotice UnexpectedError = new SExceptionInfoTRSNotice("Unexpected Error", "trsnotice-27");

	/**
	 * Every constant passes through here, so each one is built with level ERROR and the TRSNotice
	 * prefix.
	 */
	protected SExceptionInfoTRSNotice(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.TRSNotice, code);
	}

	/**
	 * Records the exception as a notice of the transaction: a case the TRS deliberately does not
	 * process, which is answered as success.
	 */
	public static void notice(com.lanbelor.exception.SException e, com.lanbelor.translog.log.msg.STL stl) {
		// Only the message is used and the descriptor held by e is never checked, so an exception
		// from any area can be passed; a null e or stl ends in a NullPointerException rather than
		// a log entry.
		stl.notice(e.getMessage());
	}
}
