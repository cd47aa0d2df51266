/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * One HTTP request as it runs through an HTTP service's handler chain.
 */
public class SusiHttpTransactionInstance extends SusiTransactionInstanceImpl<SusiHttpTransactionData> {

	public SusiHttpTransactionInstance(STL stl, SusiHttpTransactionData data) {
		super(stl, data);
	}
}
