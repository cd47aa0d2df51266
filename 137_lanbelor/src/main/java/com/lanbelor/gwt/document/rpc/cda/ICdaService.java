package com.lanbelor.gwt.document.rpc.cda;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;

/**
 * The Interface ICdaService.
 */
public interface ICdaService {

    /**
     * Creates the bppc.
     *
     * @param rq
     *            the rq
     * @param callback
     *            the callback
     */
    public void createBppc(CdaBppcCreationRq rq, AsyncCallback<CdaBppcCreationRsp> callback);

    /**
     * Creates the cda metadata.
     *
     * @param rq
     *            the rq
     * @param callback
     *            the callback
     */
    public void createCdaMetadata(CdaMetadataBindingRq rq, AsyncCallback<CdaMetadataBindingRsp> callback);
}
