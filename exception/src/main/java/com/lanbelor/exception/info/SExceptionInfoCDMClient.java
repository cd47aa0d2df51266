/*
 * Declares a fixed set of shared error-info instances, one per public static final field, each
 * built once at class initialisation through the protected constructor with level ERROR, the
 * CDMClient prefix and a code of the form cdmclient-N. Callers pass one of these fields on; the
 * class adds no methods beyond what it inherits.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the CDMClient area (prefix CDMClient): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoCDMClient extends SExceptionInfo {

	/**
	 * Kept at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Codes count up from cdmclient-1 in declaration order and are literal strings, so a new entry
	 * keeps them unique by taking cdmclient-13; editing an existing string changes the code that
	 * constant reports.
	 */
	public static final SExceptionInfoCDMClient CN_CONFIRM_ORDER = new SExceptionInfoCDMClient("CN CONFIRM ORDER", "cdmclient-1");
	public static final SExceptionInfoCDMClient CN_PROCESS_SOAP = new SExceptionInfoCDMClient("CN PROCESS SOAP", "cdmclient-2");
	public static final SExceptionInfoCDMClient CN_QUERY_ORDERS = new SExceptionInfoCDMClient("CN QUERY ORDERS", "cdmclient-3");
	public static final SExceptionInfoCDMClient CN_XDS_DELETE = new SExceptionInfoCDMClient("CN XDS DELETE", "cdmclient-4");
	public static final SExceptionInfoCDMClient DELETE_ITEM_NOT_DEPRECATED = new SExceptionInfoCDMClient("DELETE ITEM NOT DEPRECATED", "cdmclient-5");
	public static final SExceptionInfoCDMClient NO_COMMUNITIES_CFG_FOUND = new SExceptionInfoCDMClient("NO COMMUNITIES CFG FOUND", "cdmclient-6");
	public static final SExceptionInfoCDMClient NO_DOC_FOR_REFID_FOUND = new SExceptionInfoCDMClient("NO DOC FOR REFID FOUND", "cdmclient-7");
	public static final SExceptionInfoCDMClient NO_LOCAL_COMMUNITY_CFG_FOUND = new SExceptionInfoCDMClient("NO LOCAL COMMUNITY CFG FOUND", "cdmclient-8");
	public static final SExceptionInfoCDMClient NO_PAT_CONTENT_FOUND = new SExceptionInfoCDMClient("NO PAT CONTENT FOUND", "cdmclient-9");
	public static final SExceptionInfoCDMClient NO_WSE_CFG_FOUND = new SExceptionInfoCDMClient("NO WSE CFG FOUND", "cdmclient-10");
	public static final SExceptionInfoCDMClient REPAIR_HASH_FAILED = new SExceptionInfoCDMClient("REPAIR HASH FAILED", "cdmclient-11");
	public static final SExceptionInfoCDMClient UNEXPECTED_ORDER_TYPE = new SExceptionInfoCDMClient("UNEXPECTED ORDER TYPE", "cdmclient-12");

	/**
	 * Protected, so new CDMClient infos can only come from this package or subclasses; every one
	 * gets level ERROR and the CDMClient prefix, leaving the caller to give just text and code.
	 */
	protected SExceptionInfoCDMClient(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.CDMClient, code);
	}
}
