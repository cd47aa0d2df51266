/*
 * Exposes the CDA document operations of one EHR session: creating BPPC, EPPC, lab, level 1 and
 * general CDA documents, retrieving and merging CDAs, and binding, creating and appending CDA
 * metadata. Every public method follows the same path: getCdaHandler fetches the handler
 * registered as "CdaHandler", the matching exec object is taken from it, and execBase runs with
 * the request, a connection context and a SOAP log. The result is then cast to the operation's
 * response type. Each operation has three overloads, and the shorter ones pass null for whichever
 * of the context and log they omit. The constructor must finish before any call, since it wires
 * the plugin into the session.
 */
package com.lanbelor.ehr.base.plugin.cda;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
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
import com.lanbelor.ehr.base.plugin.cda.handler.CdaHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Final and package-private, with a package-private constructor, so only code in this package can
 * create instances; the CdaEBPCfg type argument fixes the configuration type the base plugin works
 * with.
 */
final class CdaEBP extends EhrBasePlugin<CdaEBPCfg> implements CdaEBPAccess
{

    //area of static constants (begin)
    private static final COBCfg<CdaEBPCfg> ebpCobCfg = new COBCfg<CdaEBPCfg>(new COBIteratorFilterClass(CdaEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CdaEBPCfg.class, null, false, "CdaEBPCfg");
    //area of static constants (end)

    //area of constructors (begin)
    CdaEBP(EhrSessionBase ss) throws Exception
    {
        // The superclass call must come first in Java, and it receives the static descriptor
        // shared by every instance, built once for CdaEBPCfg with the COB_ONLY resolver and the
        // name "CdaEBPCfg".
        super(ss, ebpCobCfg);
        // Runs after the base plugin is set up and registers a new CdaServletExecuter under the
        // key "CdaAction", so every construction adds one executer to the session it was given.
        ss.addServletExecuter("CdaAction", new CdaServletExecuter());
    }
    //area of constructors (end)

    //area of overriden methods from super class (begin)
    public String getPluginName()
    {
        // Returns the creator's constant, so the plugin and its creator always report the same
        // name.
        return CdaEBPCreator.PLUGIN_NAME;
    }
    //area of overriden methods from super class (end)

    //area of exec invoker method(s) (begin)
    private CdaHandler getCdaHandler() throws EhrException
    {
        // The handler is looked up by name again on every call and is not cached here. If
        // something other than a CdaHandler is registered under that name, the cast throws
        // ClassCastException rather than EhrException.
        return (CdaHandler)getHandler("CdaHandler");
    }
    //area of exec invoker method(s) (end)

    //area of remote iface methods implementations (begin)
    public CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq) throws EhrException
    {
        // Request-only form: both the connection context and the SOAP log reach the exec as null.
        return (CdaBppcCreationRsp)getCdaHandler().getCreateBPPCExec().execBase(rq, null, null);
    }

    public CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq, STLSoap soap) throws EhrException
    {
        // Same exec as the other overloads; only the connection context is null here, and the
        // caller's SOAP log is passed through unchanged.
        return (CdaBppcCreationRsp)getCdaHandler().getCreateBPPCExec().execBase(rq, null, soap);
    }

    public CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        // Full form: the other two BPPC overloads end here with null values filled in, so any
        // change to the call belongs in all three.
        return (CdaBppcCreationRsp)getCdaHandler().getCreateBPPCExec().execBase(rq, connCtx, soap);
    }

    public CdaLabCreationRsp createLab(CdaLabCreationRq rq) throws EhrException
    {
        // Lab creation follows the BPPC pattern, with a different exec from the same handler and
        // null for both optional arguments.
        return (CdaLabCreationRsp)getCdaHandler().getCreateLabExec().execBase(rq, null, null);
    }

    public CdaLabCreationRsp createLab(CdaLabCreationRq rq, STLSoap soap) throws EhrException
    {
        return (CdaLabCreationRsp)getCdaHandler().getCreateLabExec().execBase(rq, null, soap);
    }

    public CdaLabCreationRsp createLab(CdaLabCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        return (CdaLabCreationRsp)getCdaHandler().getCreateLabExec().execBase(rq, connCtx, soap);
    }

    @Override
    public CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq) throws EhrException
    {
        // The cast relies on the level 1 exec returning a CdaLevel1CreationRsp; any other result
        // type fails at runtime with ClassCastException.
        return (CdaLevel1CreationRsp)getCdaHandler().getCreateCdaLevel1Exec().execBase(rq, null, null);
    }

    @Override
    public CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq, STLSoap soap) throws EhrException
    {
        return (CdaLevel1CreationRsp)getCdaHandler().getCreateCdaLevel1Exec().execBase(rq, null, soap);
    }

    @Override
    public CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        return (CdaLevel1CreationRsp)getCdaHandler().getCreateCdaLevel1Exec().execBase(rq, connCtx, soap);
    }

    public CdaCreationRsp createCDA(CdaCreationRq rq) throws EhrException
    {
        // General CDA creation uses its own exec, separate from the BPPC, EPPC, lab and level 1
        // ones.
        return (CdaCreationRsp)getCdaHandler().getCreateCDAExec().execBase(rq, null, null);
    }

    public CdaCreationRsp createCDA(CdaCreationRq rq, STLSoap soap) throws EhrException
    {
        return (CdaCreationRsp)getCdaHandler().getCreateCDAExec().execBase(rq, null, soap);
    }

    public CdaCreationRsp createCDA(CdaCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        return (CdaCreationRsp)getCdaHandler().getCreateCDAExec().execBase(rq, connCtx, soap);
    }

    //<editor-fold defaultstate="  collapsed" desc="Retrieve CDA methods.">
    public CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq) throws EhrException
    {
        // Retrieval goes through the same execBase entry point as the creation operations, with a
        // null context and a null log.
        return (CdaRetrieveRsp)getCdaHandler().getRetrieveCdaExec().execBase(rq, null, null);
    }

    @Override
    public CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq, STLSoap soap) throws EhrException
    {
        return (CdaRetrieveRsp)getCdaHandler().getRetrieveCdaExec().execBase(rq, null, soap);
    }

    @Override
    public CdaRetrieveRsp retrieveCda(CdaRetrieveRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        return (CdaRetrieveRsp)getCdaHandler().getRetrieveCdaExec().execBase(rq, connCtx, soap);
    }
    //</editor-fold>

    //<editor-fold defaultstate="  collapsed" desc="Merge CDA methods.">
    public CdaMergeRsp mergeCDAs(CdaMergeRq rq) throws EhrException
    {
        // Merging takes a single CdaMergeRq and returns a single CdaMergeRsp; the inputs travel
        // inside the request object.
        return (CdaMergeRsp)getCdaHandler().getMergeCDAsExec().execBase(rq, null, null);
    }

    public CdaMergeRsp mergeCDAs(CdaMergeRq rq, STLSoap soap) throws EhrException
    {
        return (CdaMergeRsp)getCdaHandler().getMergeCDAsExec().execBase(rq, null, soap);
    }

    public CdaMergeRsp mergeCDAs(CdaMergeRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        // The merge form that passes a caller-supplied connection context through to the exec.
        return (CdaMergeRsp)getCdaHandler().getMergeCDAsExec().execBase(rq, connCtx, soap);
    }
    //</editor-fold>

    //<editor-fold defaultstate="  collapsed" desc="CDA metadata handling related methods.">
    @Override
    public CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq) throws EhrException
    {
        // Reads the metadata binding through its own exec; the SOAP-log and context overloads
        // below differ only in the two trailing arguments.
        return (CdaMetadataBindingRsp)getCdaHandler().getCdaMetadataBindingExec().execBase(rq, null, null);
    }

    @Override
    public CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq, STLSoap soap) throws EhrException
    {
        return (CdaMetadataBindingRsp)getCdaHandler().getCdaMetadataBindingExec().execBase(rq, null, soap);
    }

    @Override
    public CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        return (CdaMetadataBindingRsp)getCdaHandler().getCdaMetadataBindingExec().execBase(rq, connCtx, soap);
    }

    public CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq) throws EhrException
    {
        // Metadata creation and metadata append use different execs, so a change to one does not
        // affect the other.
        return (CdaMetadataCreationRsp)getCdaHandler().getCreateCdaMetadataExec().execBase(rq, null, null);
    }

    public CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq, STLSoap soap) throws EhrException
    {
        return (CdaMetadataCreationRsp)getCdaHandler().getCreateCdaMetadataExec().execBase(rq, null, soap);
    }

    public CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException
    {
        return (CdaMetadataCreationRsp)getCdaHandler().getCreateCdaMetadataExec().execBase(rq, connCtx, soap);
    }

    @Override
    public CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq) throws EhrException {
        // Appends metadata through the append exec, with both optional arguments null.
        return (CdaMetadataAppendRsp)getCdaHandler().getAppendCdaMetadataExec().execBase(rq, null, null);
    }

    @Override
    public CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq, STLSoap soap) throws EhrException {
        return (CdaMetadataAppendRsp)getCdaHandler().getAppendCdaMetadataExec().execBase(rq, null, soap);
    }

    @Override
    public CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException {
        return (CdaMetadataAppendRsp)getCdaHandler().getAppendCdaMetadataExec().execBase(rq, connCtx, soap);
    }
    //</editor-fold>

    /** Create EPPC document.
     * @param rq Create document request
     * @return Create document response
     * @throws EhrException Throw exception if an error occurred
     */
    @Override
    public CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq) throws EhrException {
        // EPPC creation has the same three-overload shape as the other operations, with null for
        // both the context and the log.
        return (CdaEppcCreationRsp)getCdaHandler().getCreateEPPCExec().execBase(rq,  null, null);
    }

    /** Create EPPC document.
     * @param rq Create document request
     * @param soap Soap log
     * @return Create document response
     * @throws EhrException Throw exception if an error occurred
     */
    @Override
    public CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq, STLSoap soap) throws EhrException {
        return (CdaEppcCreationRsp)getCdaHandler().getCreateEPPCExec().execBase(rq,  null, soap);
    }

    /** Create EPPC document.
     * @param rq Create document request
     * @param connCtx Connection context
     * @param soap Soap log
     * @return Create document response
     * @throws EhrException Throw exception if an error occurred
     */
    @Override
    public CdaEppcCreationRsp createEPPC(CdaEppcCreationRq rq, EhrBasePluginConnectionContext connCtx, STLSoap soap) throws EhrException {
        // Last of the EPPC overloads and the only one that forwards a caller-supplied connection
        // context.
        return (CdaEppcCreationRsp)getCdaHandler().getCreateEPPCExec().execBase(rq, connCtx, soap);
    }
    //area of remote iface methods implementations (end)

}
