/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * One run of a daemon's handlers (no request: the data only carries what the handlers cache).
 */
public class DaemonTransactionInstance extends SusiTransactionInstanceImpl<SusiTransactionDataImpl> {

	public DaemonTransactionInstance(STL stl) {
		super(stl, new SusiTransactionDataImpl());
	}
}
