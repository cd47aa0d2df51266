/*
 * Exposes the patient portal operations of a session plugin: each public query method fetches the
 * handler registered under the name PatientPortalHandler and runs the matching executor's execBase
 * with the request and an optional STLSoap log. Configuration comes from the class-level COBCfg
 * that the constructor hands to the superclass. Construction also registers a servlet executer
 * with the session.
 */
package com.lanbelor.ehr.base.plugin.patientportal;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;
import com.lanbelor.ehr.base.plugin.patientportal.handler.PatientPortalHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class PatientPortalEBP extends EhrBasePlugin<PatientPortalEBPCfg> implements PatientPortalEBPAccess {

	/**
	 * Resolves PatientPortalEBPCfg objects with COB_ONLY; being static, one descriptor serves
	 * every plugin instance.
	 */
	private static final COBCfg<PatientPortalEBPCfg> ebpCobCfg =
		new COBCfg<PatientPortalEBPCfg>(new COBIteratorFilterClass(PatientPortalEBPCfg.class),
			EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, PatientPortalEBPCfg.class,
			null, false, "PatientPortalEBPCfg");
	
	PatientPortalEBP(EhrSessionBase session)
		throws Exception
	{
		super(session, ebpCobCfg);
		// Registers under PatientPortalEBPServletExecuter.ACTION, the same value that executer
		// later insists on finding in the Act request parameter.
		session.addServletExecuter(PatientPortalEBPServletExecuter.ACTION, new PatientPortalEBPServletExecuter());
	}

	public String getPluginName()
	{
		return PatientPortalEBPCreator.PLUGIN_NAME;
	}
	
	public String getPluginVendor()
	{
		return "Example-Vendor";
	}

	public String getPluginVersion()
	{
		return "1.0";
	}

	public GetPatientRsp getPatient(GetPatientRq rq) throws EhrException
	{
		// Passes null where no STLSoap is given; the result is cast, so a different response type
		// from the executor ends in a ClassCastException.
		return (GetPatientRsp)getPatientPortalHandler().getGetPatientExec().execBase(rq, null);
	}
	
	public GetPatientRsp getPatient(GetPatientRq rq, STLSoap t) throws EhrException
	{
		return (GetPatientRsp)getPatientPortalHandler().getGetPatientExec().execBase(rq, t);
	}
	
	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq) throws EhrException
	{
		return (CheckAgreementRsp)getPatientPortalHandler().getCheckAgreementExec().execBase(rq, null);
	}
	
	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq, STLSoap t) throws EhrException
	{
		return (CheckAgreementRsp)getPatientPortalHandler().getCheckAgreementExec().execBase(rq, t);
	}
	
	private PatientPortalHandler getPatientPortalHandler()
		throws EhrException
	{
		// The lookup is by name and the result is cast, so a handler of another type registered
		// under this name fails here with a ClassCastException.
		return (PatientPortalHandler)getHandler("PatientPortalHandler");
	}

}
