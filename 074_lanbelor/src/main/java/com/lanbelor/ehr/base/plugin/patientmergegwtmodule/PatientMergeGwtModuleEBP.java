/*
 * Acts as the per-session patient merge plugin. Its constructor hands the static configuration
 * descriptor to the base plugin and registers a servlet executer on the session under that
 * executer's action name. Each of the three access methods looks up the named handler from the
 * base class on every call. It takes the matching executor from that handler and casts the result
 * of execBase to the expected response type. As a result the plugin keeps no per-request state of
 * its own.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.handler.PatientMergeGwtModuleHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Package-private and final, so outside code reaches it only through
 * PatientMergeGwtModuleEBPAccess, and the creator in this package builds it.
 */
final class PatientMergeGwtModuleEBP extends EhrBasePlugin<PatientMergeGwtModuleEBPCfg>
                                        implements    PatientMergeGwtModuleEBPAccess
{
	/* ------------------------------------------------------------------
     * Fields
     * ------------------------------------------------------------------ */
    private static final COBCfg<PatientMergeGwtModuleEBPCfg> ebpCobCfg =
            new COBCfg<PatientMergeGwtModuleEBPCfg>(new COBIteratorFilterClass(PatientMergeGwtModuleEBPCfg.class),
            EhrBaseService.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            PatientMergeGwtModuleEBPCfg.class,
            null,
            false,
            "PatientMergeGwtModuleEBPCfg");
    
    /* ------------------------------------------------------------------
     * Constructor
     * ------------------------------------------------------------------ */
    PatientMergeGwtModuleEBP(EhrSessionBase session) throws Exception
    {
        // super must run first; it receives the descriptor that picks the
        // PatientMergeGwtModuleEBPCfg object by class, under EhrBaseService with the COB_ONLY
        // resolver. The servlet executer is therefore registered only after base setup has
        // returned without throwing.
        super (session, ebpCobCfg);
        
        // register plugin servlet executer
        session.addServletExecuter(PatientMergeGwtModuleEBPServletExecuter.ACTION,
                            new PatientMergeGwtModuleEBPServletExecuter());
    }
    
    /* ------------------------------------------------------------------
     * public methods
     * ------------------------------------------------------------------ */
    public String getPluginName()
    {
        // Returns the creator's constant, so the creator and the plugin always report the same
        // name.
        return PatientMergeGwtModuleEBPCreator.PLUGIN_NAME;
    }
    
    /* ------------------------------------------------------------------
     * private methods
     * ------------------------------------------------------------------ */
    private PatientMergeGwtModuleHandler getPatientMergeGwtModuleHandler() throws EhrException
	{
		// Looks the handler up by this exact name string on each call; if the base returns an
		// object of another type under that name, the cast throws ClassCastException.
		return (PatientMergeGwtModuleHandler)super.getHandler("PatientMergeGwtModuleHandler");
	}
	
	/* ------------------------------------------------------------------
     * plugin access implementation
     * ------------------------------------------------------------------ */
	@Override
	public LoadConfigRsp loadConfig(LoadConfigRq request,
									EhrBasePluginConnectionContext connectionContext,
									STLSoap soap) throws EhrException
	{
		// execBase returns a general result, which is cast to LoadConfigRsp; an EhrException from
		// the executor propagates unchanged because nothing here catches it.
		return (LoadConfigRsp)(this.getPatientMergeGwtModuleHandler().getLoadConfigExec().execBase(request, connectionContext, soap));
	}
	
	/**
	 * Same delegation pattern as loadConfig, using the handler's query executor.
	 */
	@Override
	public EhrPatientRsp queryForPatients(EhrPatientRq request,
										  EhrBasePluginConnectionContext connectionContext,
										  STLSoap soap) throws EhrException
	{
		// The executor's result must be an EhrPatientRsp, or the cast fails.
		return (EhrPatientRsp)(this.getPatientMergeGwtModuleHandler().getQueryForPatientsExec().execBase(request, connectionContext, soap));
	}
	
	/**
	 * The merge takes its own request type but shares the patient response type with the query.
	 */
	@Override
	public EhrPatientRsp mergePatient(EhrMergePatientRq request,
									  EhrBasePluginConnectionContext connectionContext,
									  STLSoap soap) throws EhrException
	{
		// Same pattern: executor lookup, execBase, then a cast to EhrPatientRsp.
		return (EhrPatientRsp)(this.getPatientMergeGwtModuleHandler().getMergePatientExec().execBase(request, connectionContext, soap));
	}
}
