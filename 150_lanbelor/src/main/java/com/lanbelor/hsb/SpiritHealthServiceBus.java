/*
 * Main HTTP service of the bus: starting it deploys the main code-system instance through
 * COBMainInstanceDeployer and stopping undeploys it, while each alive check logs the service key
 * at debug level before returning the inherited response.
 */
package com.lanbelor.hsb;

import com.lanbelor.codesystem.COBMainInstanceDeployer;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.msg.STL;

public class SpiritHealthServiceBus extends SusiHttpService
{
	private static final long serialVersionUID = -4712380471100090095L;
	
	protected void serviceStart(STL stl) throws Throwable {
		COBMainInstanceDeployer.deploy();
	}
	
	protected void serviceStop(STL stl) throws Throwable {
		COBMainInstanceDeployer.undeploy();
	}
	
	@Override
	public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService susi) throws SException {
        stl.debug("received alive trigger for :" + getKey());
        return super.alive(stl, susi);
    }
}
