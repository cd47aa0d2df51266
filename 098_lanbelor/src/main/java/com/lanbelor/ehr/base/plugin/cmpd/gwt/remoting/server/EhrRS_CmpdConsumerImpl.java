/*
 * Serves the pharmacy query on the server. Each call looks up the plugin access registered as
 * "CmpdConsumerEBP" in the current session. It then passes the request on with a connection
 * context built for this call.
 */
package com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.cmpd.CmpdConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.cmpd.gwt.remoting.client.EhrRS_CmpdConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_CmpdConsumerImpl extends SpiritRemoteServiceServlet implements EhrRS_CmpdConsumer
{
    private static final long serialVersionUID = 7650900428274707235L;

    private CmpdConsumerEBPAccess getCmpdConsumerPluginAccess() throws EhrException
    {
        // The cast requires that the session registers this name with a CmpdConsumerEBPAccess; any
        // other type fails with ClassCastException.
        return (CmpdConsumerEBPAccess) getEhrSession().getPluginAccess("CmpdConsumerEBP");
    }

    @Override
    public EhrXdsQRsp queryPharmacy(EhrXdsQArgsReq rq) throws EhrException
    {
        return getCmpdConsumerPluginAccess().queryPharmacy(rq, createEhrBasePluginConnectionContext(), null);
    }
}
