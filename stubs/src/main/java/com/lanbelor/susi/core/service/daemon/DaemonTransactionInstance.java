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

	private final SusiDaemon daemon;

	public DaemonTransactionInstance(STL stl, SusiDaemon daemon) {
		super(stl, new SusiTransactionDataImpl());
		this.daemon = daemon;
	}

	/**
	 * The instance of the daemon's configured transaction (a run's data).
	 */
	public DaemonTransactionInstance(com.lanbelor.susi.core.service.transaction.SusiTransactionData data, com.lanbelor.susi.core.service.transaction.SusiTransaction transaction, STL stl, SusiDaemon daemon) {
		super(data, transaction, stl, daemon);
		this.daemon = daemon;
	}

	/**
	 * The daemon that runs the handlers.
	 */
	@Override
	public SusiDaemon service() {
		return daemon;
	}

	/**
	 * The daemon's transaction log (the host's logs are SOAP logs).
	 */
	@Override
	public com.lanbelor.translog.soap.STLSoap stl() {
		return (com.lanbelor.translog.soap.STLSoap) super.stl();
	}
}
