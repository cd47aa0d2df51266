/*
 * Declares the remote access contract for the CDA plugin: each operation comes in three overloads
 * taking the request alone, the request plus an STLSoap log, or the request plus an
 * EhrBasePluginConnectionContext and the log. It extends EhrBasePluginAccess, so the base plugin
 * methods come with it. CdaEBP implements it by sending every overload to a single exec per
 * operation, filling in null for the omitted arguments.
 */
package com.lanbelor.ehr.base.plugin.cda;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaEppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaEppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataAppendRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataAppendRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**Cda Access interface
 */
public interface CdaEBPAccess extends EhrBasePluginAccess
{

    //area of remote iface methods (begin)
    CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq) throws EhrException;

    /**
     * The STLSoap argument is handed to the exec as is; in CdaEBP the connection context for this
     * form is null.
     */
    CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq, STLSoap soap) throws EhrException;

    /**
     * Full form of BPPC creation, which the two shorter overloads reduce to in CdaEBP.
     */
    CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    /**
     * Lab document creation, using the same three-overload pattern.
     */
    CdaLabCreationRsp createLab(CdaLabCreationRq rq) throws EhrException;

    CdaLabCreationRsp createLab(CdaLabCreationRq rq, STLSoap soap) throws EhrException;

    CdaLabCreationRsp createLab(CdaLabCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    /**
     * Level 1 CDA creation has its own request and response types, separate from the general
     * createCDA.
     */
    CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq) throws EhrException;

    CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq, STLSoap soap) throws EhrException;

    CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;    

    /**
     * General CDA creation; its response type is CdaCreationRsp, not one of the specialised
     * creation responses.
     */
    CdaCreationRsp createCDA(CdaCreationRq rq) throws EhrException;

    CdaCreationRsp createCDA(CdaCreationRq rq, STLSoap soap) throws EhrException;

    CdaCreationRsp createCDA(CdaCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    /**
     * Merging takes and returns single request and response objects, whatever number of documents
     * is involved.
     */
    CdaMergeRsp mergeCDAs(CdaMergeRq rq) throws EhrException;

    CdaMergeRsp mergeCDAs(CdaMergeRq rq, STLSoap soap) throws EhrException;

    CdaMergeRsp mergeCDAs(CdaMergeRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    /**
     * Reads metadata binding; its name starts with get, but it is called like the other operations
     * and may throw EhrException.
     */
    CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq) throws EhrException;

    CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq, STLSoap soap) throws EhrException;

    CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    /**
     * Creates metadata, while appendCdaMetadata below adds to it, and each uses its own request
     * and response types.
     */
    CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq) throws EhrException;

    CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq, STLSoap soap) throws EhrException;

    CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq) throws EhrException;

    CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq, STLSoap soap) throws EhrException;


    /**
     * Full append form, the one the shorter append overloads reduce to in CdaEBP.
     */
    CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;

    /**
     * Retrieval has the same overload shape as the write operations.
     */
    CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq) throws EhrException;

    CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq, STLSoap soap) throws EhrException;

    /**
     * Full retrieval form, taking a connection context and a SOAP log.
     */
    CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;


    /** Create EPPC document.
     * @param rq Create document request
     * @return Create document response
     * @throws EhrException Throw exception if an error occurred
     */
    CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq) throws EhrException;

    /** Create EPPC document.
     * @param rq Create document request
     * @param soap Soap log
     * @return Create document response
     * @throws EhrException Throw exception if an error occurred
     */
    CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq, STLSoap soap) throws EhrException;

    /** Create EPPC document.
     * @param rq Create document request
     * @param connCtx Connection context
     * @param soap Soap log
     * @return Create document response
     * @throws EhrException Throw exception if an error occurred
     */
    CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException;
    //area of remote iface methods (end)

}
