package com.lanbelor.ehr.shared.util;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;

import java.util.ArrayList;

/***
 * Shortcuts for the error details of a response: the error list of its EhrResponseDetail holds error codes
 * (e.g. "0001.004", no session).
 */
public class UtilEhrResponseDetail
{
	/***
	 * Adds an error code to the response; a response without a detail gets a new one.
	 */
	public static void addError(EhrResponseBase rsp, String errorCode) {
		if (rsp.getResponseDetail() == null)
			rsp.setResponseDetail(new EhrResponseDetail());
		if (rsp.getResponseDetail().getListError() == null)
			rsp.getResponseDetail().setListError(new ArrayList<String>());
		rsp.getResponseDetail().getListError().add(errorCode);
	}

	public static boolean hasErrors(EhrResponseBase rsp) {
		return rsp != null && rsp.getResponseDetail() != null && rsp.getResponseDetail().getListError() != null
				&& !rsp.getResponseDetail().getListError().isEmpty();
	}

	/***
	 * The error codes of the response, an empty list when it has none.
	 */
	public static ArrayList<String> getErrors(EhrResponseBase rsp) {
		if (!hasErrors(rsp))
			return new ArrayList<String>();
		return rsp.getResponseDetail().getListError();
	}
}
