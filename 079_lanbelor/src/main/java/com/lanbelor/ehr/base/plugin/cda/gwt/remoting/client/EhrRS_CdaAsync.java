/*
 * Client-side asynchronous counterpart of EhrRS_Cda, obtained and cached through
 * EhrRS_Cda.Util.getInstance. Each method takes the same request as its synchronous twin plus a
 * callback, returns at once, and delivers the response or failure to that callback later.
 */
package com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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

/**
 * <p>
 * Description: Cda Remote Service Async Interface.
 */

public interface EhrRS_CdaAsync {
    /**
     * A server-side EhrException arrives through the callback's onFailure, not as a thrown
     * exception.
     */
    void createBPPC ( CdaBppcCreationRq ehrClientReq, AsyncCallback< CdaBppcCreationRsp > asyncCallback );

    /**
     * Response arrives in onSuccess after the server call completes.
     */
    void getCdaMetadataBinding ( CdaMetadataBindingRq ehrClientReq, AsyncCallback< CdaMetadataBindingRsp > asyncCallback );

    /**
     * Callback receives the CDA creation response.
     */
    void createCDA ( CdaCreationRq ehrClientReq, AsyncCallback< CdaCreationRsp > asyncCallback );

    /**
     * Callback receives the retrieved CDA data.
     */
    void retrieveCda ( CdaRetrieveRq ehrClientReq, AsyncCallback< CdaRetrieveRsp > asyncCallback );

    /**
     * Callback receives the created metadata response.
     */
    void createCdaMetadata ( CdaMetadataCreationRq ehrClientReq, AsyncCallback< CdaMetadataCreationRsp > asyncCallback );
}
