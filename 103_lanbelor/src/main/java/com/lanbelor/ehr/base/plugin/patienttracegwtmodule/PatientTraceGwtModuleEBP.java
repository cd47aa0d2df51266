/*
 * Defines the patient-trace plugin for an EHR session, which answers patient lookups by delegating
 * them to a handler that the base class finds by name. The constructor passes a static
 * configuration binding to the base class and then registers a servlet executer on the session.
 * getPatient looks up the handler on every call, runs its get-patient exec and casts the result to
 * the response type.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.handler.PatientTraceGwtModuleHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class PatientTraceGwtModuleEBP extends EhrBasePlugin<PatientTraceGwtModuleEBPCfg> implements PatientTraceGwtModuleEBPAccess {

	/**
	 * One static binding shared by every instance; it picks the configuration object by the
	 * PatientTraceGwtModuleEBPCfg class and resolves it from COB only.
	 */
	private final static COBCfg<PatientTraceGwtModuleEBPCfg> ebpCobCfg = new COBCfg<PatientTraceGwtModuleEBPCfg> (
	        new COBIteratorFilterClass(PatientTraceGwtModuleEBPCfg.class), EhrBaseService.class,
	        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, PatientTraceGwtModuleEBPCfg.class, null, false, "PatientTraceGwtModuleEBPCfg");

	PatientTraceGwtModuleEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		
		// add my servlet executer
		session.addServletExecuter(PatientTraceGwtModuleEBPServletExecuter.ACTION, new PatientTraceGwtModuleEBPServletExecuter());
	}

	@Override
	public String getPluginName() {
		// Matches PatientTraceGwtModuleEBPCreator.PLUGIN_NAME; keep the two strings equal.
		return "PatientTraceGwtModuleEBP";
	}
	
	private PatientTraceGwtModuleHandler getPatientTraceGwtModuleHandler() throws EhrException {
		// The cast holds only while the handler registered under this name is a
		// PatientTraceGwtModuleHandler; anything else throws ClassCastException here.
		return (PatientTraceGwtModuleHandler) this.getHandler("PatientTraceGwtModuleHandler");
	}

	@Override
	public PatientTraceGetPatientRsp getPatient(PatientTraceGetPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// execBase returns a general type, so the result is cast; a handler returning another
		// response type fails at this cast.
		return (PatientTraceGetPatientRsp) this.getPatientTraceGwtModuleHandler().getPatientExec().execBase(rq, connectionContext, t);
	}

	@Override
	public String getPluginVendor() {
		return "Tiani-Spirit";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}
	
	
}
