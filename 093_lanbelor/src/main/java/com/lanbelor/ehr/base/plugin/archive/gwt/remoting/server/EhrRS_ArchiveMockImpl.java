/*
 * Stands in for the archive RPC without any plugin or session: both calls ignore the request and
 * return a fresh MoveScuRsp with whatever defaults its constructor sets.
 */
package com.lanbelor.ehr.base.plugin.archive.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.base.plugin.archive.gwt.remoting.client.EhrRS_Archive;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Mock remote service returning empty responses
 */
public class EhrRS_ArchiveMockImpl extends RemoteServiceServlet implements EhrRS_Archive {

	private static final long serialVersionUID = 5078236814346567931L;

	@Override
	public MoveScuRsp dcmMove(MoveScuRq rq) throws EhrException {
		
		// The request is never read, so a null rq still yields a response.
		return new MoveScuRsp();
	}

	@Override
	public MoveScuRsp dcmMoveStatus(MoveStatusRequest rq) throws EhrException {
		
		return new MoveScuRsp();
	}
	
}
