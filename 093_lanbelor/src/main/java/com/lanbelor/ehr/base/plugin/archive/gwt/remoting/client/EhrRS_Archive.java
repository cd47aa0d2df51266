/*
 * Declares the archive move service that GWT clients call over RPC: starting a move and polling
 * its status, both answered with a MoveScuRsp. Util hands out one async proxy for it, created
 * lazily.
 */
package com.lanbelor.ehr.base.plugin.archive.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Client proxies send their calls to this path under the module base URL.
 */
@RemoteServiceRelativePath("EhrRS_Archive")
public interface EhrRS_Archive extends RemoteService {
	
	public MoveScuRsp dcmMove(MoveScuRq req) throws EhrException;
	public MoveScuRsp dcmMoveStatus(MoveStatusRequest req) throws EhrException;

    public static class Util {

    	private static EhrRS_ArchiveAsync instance;

        public static EhrRS_ArchiveAsync getInstance() {

            if(instance == null) {
            	instance = (EhrRS_ArchiveAsync) GWT.create(EhrRS_Archive.class);
            }

            return instance;
        }
    }
}
