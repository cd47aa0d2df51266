package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * This interface provides synchronous client requests to the server side implementation.
 *
 */
@RemoteServiceRelativePath("EhrRS_AuditViewerGwtModule")
public interface EhrRS_AuditViewerGwtModule extends RemoteService
{
    /**
     * Synchronously loads the shared configuration.
     *
     * @param request
     *        The load request.
     *
     * @return The shared configuration.
     *
     * @throws EhrException
     *         On failure.
     */
    LoadSharedConfigRsp loadSharedConfig(LoadSharedConfigRq request) throws EhrException;

    /**
     * Synchronously query syslog audits from a given server side audit source.
     *
     * @param request
     *        The query parameters.
     *
     * @return The audits.
     *
     * @throws EhrException
     *         On failure.
     */
    QueryAuditsRsp queryAtnaSyslog(QueryAuditsRq request) throws EhrException;
    
    /**
     * Synchronously query restful audits from a given server side audit source.
     *
     * @param request
     *        The query parameters.
     *
     * @return The audits.
     *
     * @throws EhrException
     *         On failure.
     */
    QueryAuditsRsp queryAtnaRestful(QueryAuditsRq request) throws EhrException;

    /**
     * Utility class to get the RPC Async interface from client-side code
     */
    public static class Util
    {
        /**
         * Created on first use and then shared by every caller, so all client code goes through
         * one proxy.
         */
        private static EhrRS_AuditViewerGwtModuleAsync instance;

        public static EhrRS_AuditViewerGwtModuleAsync getInstance()
        {
            // No locking is used; GWT client code runs as single-threaded JavaScript in the
            // browser.
            if (instance == null)
            {
                // GWT.create on the synchronous interface yields the generated proxy. The cast
                // holds only while the Async interface mirrors each method with an added
                // AsyncCallback, and the servlet path comes from @RemoteServiceRelativePath.
                instance = (EhrRS_AuditViewerGwtModuleAsync) GWT.create( EhrRS_AuditViewerGwtModule.class);
            }
            return instance;
        }
    }
}
