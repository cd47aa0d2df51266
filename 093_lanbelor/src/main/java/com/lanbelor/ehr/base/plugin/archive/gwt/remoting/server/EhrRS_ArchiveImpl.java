/*
 * Serves the archive RPC on the server by passing each call to the plugin registered as ArchiveEBP
 * in the caller's session, together with a new plugin connection context for that call.
 */
package com.lanbelor.ehr.base.plugin.archive.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.base.plugin.archive.gwt.remoting.client.EhrRS_Archive;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Remote service dispatcher for access on the archive plugin Ebp interface
 */
public class EhrRS_ArchiveImpl extends SpiritRemoteServiceServlet implements EhrRS_Archive {

	private static final long serialVersionUID = 5641294983594809610L;

	/**
	 * Looked up again on every call; if the session holds some other type under that name, the
	 * cast throws ClassCastException.
	 */
	private ArchiveEBPAccess getPluginAccess() throws EhrException {
		return (ArchiveEBPAccess) getEhrSession().getPluginAccess("ArchiveEBP");
	}

	@Override
	public MoveScuRsp dcmMove(MoveScuRq rq) throws EhrException {
		
		// Any EhrException the plugin throws goes straight back to the RPC caller.
		return getPluginAccess().dcmMove(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public MoveScuRsp dcmMoveStatus(MoveStatusRequest rq) throws EhrException {
		
		return getPluginAccess().dcmMoveStatus(rq, createEhrBasePluginConnectionContext(), null);
	}
	
}
