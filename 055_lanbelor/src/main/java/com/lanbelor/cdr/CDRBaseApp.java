/*
 * Application service for the CDR: starting the service calls COBMainInstanceDeployer.deploy() and
 * stopping it calls undeploy(). Each alive trigger is logged at debug level with the service key,
 * then handed to the inherited alive handling.
 */
package com.lanbelor.cdr;

import com.lanbelor.codesystem.COBMainInstanceDeployer;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.translog.log.msg.STL;

/**
 * base app of the CDR
 */
public class CDRBaseApp extends CDRRESTService {

    private static final long serialVersionUID = 1L;

    protected void serviceStart(STL stl) throws Throwable {
	COBMainInstanceDeployer.deploy();
    }
    
    protected void serviceStop(STL stl) throws Throwable {
	COBMainInstanceDeployer.undeploy();
    }
    
    @Override
    public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService service) throws SException {
	stl.debug("received alive trigger for :" + this.getKey());
	return super.alive(stl, service);
    }

}
