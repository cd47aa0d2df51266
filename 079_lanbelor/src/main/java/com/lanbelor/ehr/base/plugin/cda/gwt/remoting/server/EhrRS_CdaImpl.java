package com.lanbelor.ehr.base.plugin.cda.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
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
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * <p>
 * Description: Remote services Implementation
 */

public class EhrRS_CdaImpl extends SpiritRemoteServiceServlet implements EhrRS_Cda {
    /**
     * Fixed serial version, because the servlet class is Serializable.
     */
    private static final long serialVersionUID = 4101068473580443371L;

    /**
     * Access to plugin.
     */

    private CdaEBPAccess getCdaEBP () throws EhrException {
        // Looks the plugin up in the current request's session on every call, by the name under
        // which it was registered. The cast assumes that plugin implements CdaEBPAccess; any other
        // type throws ClassCastException here.
        return (CdaEBPAccess) (getEhrSession ().getPluginAccess ( CdaEBPCreator.PLUGIN_NAME ));
    }

    /**
     * BPPC support.
     *
     * @param ehrClientReq with XML type
     *
     * @return response as XML Document
     *
     * @throws EhrException
     * @see EhrRS_Cda remote interface
     */

    public CdaBppcCreationRsp createBPPC ( CdaBppcCreationRq ehrClientReq )
            throws EhrException {
        // A new connection context is built for each request. One servlet instance serves
        // concurrent requests, so the context must not be kept in a field. Any EhrException from
        // the plugin passes through unchanged to the client.
        return getCdaEBP ().createBPPC (
                ehrClientReq, createEhrBasePluginConnectionContext (), null );
    }

    /**
     * Fetches info for CDA creation.
     *
     * @param ehrClientReq to use
     *
     * @return response
     *
     * @throws EhrException
     */

    public CdaMetadataBindingRsp getCdaMetadataBinding (
            CdaMetadataBindingRq ehrClientReq )
            throws EhrException {
        // Same delegation as createBPPC: session plugin, fresh per-request context, null third
        // argument.
        return getCdaEBP ().getCdaMetadataBinding (
                ehrClientReq, createEhrBasePluginConnectionContext (), null );
    }

    /**
     * @param ehrClientReq with XML type
     *
     * @return response as XML Document
     *
     * @throws EhrException
     * @see EhrRS_Cda remote interface
     */

    public CdaCreationRsp createCDA ( CdaCreationRq ehrClientReq )
            throws EhrException {
        // Same delegation as createBPPC; the plugin's response is returned to the client as is.
        return getCdaEBP ().createCDA (
                ehrClientReq, createEhrBasePluginConnectionContext (), null );
    }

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
            throws EhrException {
        // Same delegation as createBPPC; errors surface to the client as EhrException.
        return getCdaEBP ().retrieveCda (
                ehrClientReq, createEhrBasePluginConnectionContext (), null );
    }

    /**
     * @param ehrClientReq with XML type
     *
     * @return response as XML Document
     *
     * @throws EhrException
     * @see EhrRS_Cda remote interface
     */

    public CdaMetadataCreationRsp createCdaMetadata ( CdaMetadataCreationRq ehrClientReq )
            throws EhrException {
        // Same delegation as createBPPC, for the ITI-42 metadata response.
        return getCdaEBP ().createCdaMetadata (
                ehrClientReq, createEhrBasePluginConnectionContext (), null );
    }
}
