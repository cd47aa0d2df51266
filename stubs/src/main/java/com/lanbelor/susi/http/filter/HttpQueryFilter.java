/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http.filter;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Selects HTTP requests by the first parameter of their query (element "HttpQueryFilter"): attribute
 * "query" lists the accepted names separated by ",", for example "get,info" accepts "?get&docId=1".
 */
public class HttpQueryFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("HttpQueryFilter", HttpQueryFilter.class, "selects HTTP requests by the first parameter of their query");
	}

	public static void init() {
	}

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject filterObject, STL stl) {
		if (!(data instanceof SusiHttpTransactionData)) return false;
		String query = ((SusiHttpTransactionData) data).httpRq().getQueryString();
		String first = query == null ? "" : query.split("&")[0];
		for (String accepted : getAttrVal("query", "").split(","))
			if (accepted.trim().equalsIgnoreCase(first)) return true;
		return false;
	}
}
