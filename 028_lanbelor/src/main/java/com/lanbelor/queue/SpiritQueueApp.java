/*
 * Hosts the queue application as an HTTP service. Starting deploys the main code-object instances;
 * stopping first stops every SpiritQueue found below it, then undeploys.
 */
package com.lanbelor.queue;

import com.lanbelor.codesystem.COBMainInstanceDeployer;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class SpiritQueueApp extends SusiHttpService {

	private static final long serialVersionUID = 1L;

	public SpiritQueueApp() {
		
	}
	
	protected void serviceStart(STL l) throws Throwable {
		COBMainInstanceDeployer.deploy();
	}

	
	protected void serviceStop(STL l) throws Throwable {
		// Calls each queue's serviceStop directly; an exception from one queue ends the loop and
		// skips the undeploy.
		List<CodeObject> queues = filter().findObjects(new COBIteratorFilterClass(SpiritQueue.class));
		for(CodeObject q:queues) {
			((SpiritQueue)q).serviceStop(l);
		}
		
		COBMainInstanceDeployer.undeploy();
	}

	@Override
	public SusiBaseServiceImpl.StatusAliveRsp alive(STL l, SusiService service) throws SException {
		l.debug("received alive trigger for :" + getKey());
		
		return super.alive(l, service);
	}
}
