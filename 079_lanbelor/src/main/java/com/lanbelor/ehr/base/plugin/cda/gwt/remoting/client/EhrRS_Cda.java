package com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * <p>
 * Description: Remote Service For CDA Plugin
 */

@RemoteServiceRelativePath ( "EhrRS_Cda" )
public interface EhrRS_Cda extends RemoteService {
    /**
     * BPPC support.
     *
     * @param ehrClientReq with XML type
     *
     * @return response with BPPC Document
     *
     * @throws EhrException
     */

    public CdaBppcCreationRsp createBPPC ( CdaBppcCreationRq ehrClientReq )
            throws EhrException;

    /**
     * Fetches info for CDA creation.
     *
     * @param ehrClientReq to use
     *
     * @return response
     *
     * @throws EhrException
     */

    public CdaMetadataBindingRsp getCdaMetadataBinding(
            CdaMetadataBindingRq ehrClientReq )
            throws EhrException;

    /**
     * @param ehrClientReq with XML type
     *
     * @return response with CDA Document
     *
     * @throws EhrException
     */

    public CdaCreationRsp createCDA ( CdaCreationRq ehrClientReq )
            throws EhrException;

    /**
     * CDA data retrieve.
     *
     * @param ehrClientReq to use
     *
     * @return response
     *
     * @throws EhrException
     */

    public CdaRetrieveRsp retrieveCda ( CdaRetrieveRq ehrClientReq )
            throws EhrException;

    /**
     * @param ehrClientReq with XML type
     *
     * @return response with ITI-42 XDS metadata
     *
     * @throws EhrException
     */

    public CdaMetadataCreationRsp createCdaMetadata ( CdaMetadataCreationRq ehrClientReq )
            throws EhrException;

// static access class
    public static class Util {
        /**
         * CdaRemoteService access to service
         */

        private static EhrRS_CdaAsync instance;

        /**
         * Builds the async proxy on first use and hands every later caller the same instance. GWT
         * client code runs on a single browser thread, so the null check needs no lock.
         */
        public static EhrRS_CdaAsync getInstance () {
            if (instance == null) {
                // GWT.create generates the proxy from the synchronous interface. The cast only
                // holds if EhrRS_CdaAsync mirrors every method here, so the two interfaces must
                // change together. Calls go to the servlet path named in
                // @RemoteServiceRelativePath.
                instance = (EhrRS_CdaAsync) GWT.create ( EhrRS_Cda.class );
            }
            return instance;
        }
    }
}
