package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;

/**
 * This interface handles asynchronous client requests to send to the server side implementation.
 *
 */
public interface EhrRS_AuditViewerGwtModuleAsync
{
    /**
     * Asynchronously gets the shared configuration.
     *
     * @param request
     *        The load request.
     *
     * @param callback
     */
    void loadSharedConfig(LoadSharedConfigRq request, AsyncCallback<LoadSharedConfigRsp> callback);

    /**
     * Asynchronously query syslog audits from a given server side audit source.
     *
     * @param request
     *        The query parameters.
     *
     * @param callback
     */
    void queryAtnaSyslog(QueryAuditsRq request, AsyncCallback<QueryAuditsRsp> callback);
    
    /**
     * Asynchronously query restful audits from a given server side audit source.
     *
     * @param request
     *        The query parameters.
     *
     * @param callback
     */
    void queryAtnaRestful(QueryAuditsRq request, AsyncCallback<QueryAuditsRsp> callback);
}
