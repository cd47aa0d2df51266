/*
 * Declares the WST area's five error descriptors as shared constants, built through one protected
 * constructor that fixes the level to ERROR and the prefix to WST.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the WST area (prefix WST): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoWST extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes wst-1 to wst-5 follow the ASCII order of the names; the next new entry would take
	 * wst-6.
	 */
	public static final SExceptionInfoWST TokenTypeIsNull = new SExceptionInfoWST("Token Type Is Null", "wst-1");
	public static final SExceptionInfoWST UnableToMarshallRSTRToElement = new SExceptionInfoWST("Unable To Marshall RSTRTo Element", "wst-2");
	public static final SExceptionInfoWST WST_InvalidRequest = new SExceptionInfoWST("WST Invalid Request", "wst-3");
	public static final SExceptionInfoWST WST_RequestFailed = new SExceptionInfoWST("WST Request Failed", "wst-4");
	public static final SExceptionInfoWST WrongUriSyntaxForRSTR = new SExceptionInfoWST("Wrong Uri Syntax For RSTR", "wst-5");

	protected SExceptionInfoWST(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.WST, code);
	}
}
