/*
 * HTTP service that only adds logging to its base class: it writes an info line when started or
 * stopped and a debug line naming its key on each alive trigger.
 */
package com.lanbelor.hl7.v3.xpid.service;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.msg.STL;

/**
 * HTTP service for the V3 XPID endpoint; logs start, stop and alive triggers.
 */
public class V3XPIDServer extends SusiHttpService {
    private static final long serialVersionUID = -5678059087967195931L;

    protected void serviceStart(STL l) throws Throwable {
        l.info("V3XPIDServer start");
    }
    
    protected void serviceStop(STL l) throws Throwable {
        l.info("V3XPIDServer stop");
    }
    
    @Override
    public SusiBaseServiceImpl.StatusAliveRsp alive(final STL l, final SusiService s) throws SException{
        l.debug("received alive trigger for :" + getKey());
        // The status answer itself comes unchanged from the base class.
        return super.alive(l, s);
    }
}
