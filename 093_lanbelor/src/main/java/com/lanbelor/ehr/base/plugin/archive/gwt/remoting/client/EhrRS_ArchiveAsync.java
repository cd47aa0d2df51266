/*
 * Callback twin of EhrRS_Archive that the GWT proxy implements; each method mirrors the sync one
 * and hands its MoveScuRsp or failure to the callback.
 */
package com.lanbelor.ehr.base.plugin.archive.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;

public interface EhrRS_ArchiveAsync {

	public void dcmMove(MoveScuRq req, AsyncCallback<MoveScuRsp> callback);
	public void dcmMoveStatus(MoveStatusRequest req, AsyncCallback<MoveScuRsp> callback);
	
}
