/*
 * Runs the patient merge module's three operations inside the plugin framework. For each
 * operation, an anonymous SHandlerExecRspRq bound to this handler and named by a HANDLE_ constant
 * routes both exec overloads to one private method; the overload without a connection context
 * passes null instead. loadConfig builds the module configuration from the configured EHR domains
 * and the current user's organisation. queryForPatients and mergePatient hand the request to the
 * PDQ consumer and ADT source plugins fetched from the session. Failures come back as responses
 * rather than exceptions: loadConfig only logs a warning, while the other two log the exception
 * and attach an error code.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.handler;

import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.server.EhrRs_AdtSourceMockImpl;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.PatientMergeGwtModuleEBPCfg;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.PatientMergeModuleServerConfig;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.server.EhrRS_PdqMockImpl;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

public class PatientMergeGwtModuleHandler extends EhrBasePluginHandler<PatientMergeGwtModuleEBPCfg> {

	/**
	 * Returned by getHandlerName below.
	 */
	public static final String HANDLER_NAME = "PatientMergeGwtModuleHandler";
	
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	//**********************************************************************************************
	//   START Handler - LoadConfig
	//---------------------------------------
	protected static EhrRS_PdqMockImpl pdqMockImpl;
	protected static EhrRs_AdtSourceMockImpl adtSourceMockImpl;
	
	//handler name for request services 
	public static final String HANDLE_LOAD_CONFIG = "loadConfig";

	/**
	 * Created during construction with this, so the executor is bound to this handler instance and
	 * reaches its configuration through _loadConfig.
	 */
	private SHandlerExecRspRq<LoadConfigRsp,LoadConfigRq> _loadConfigExec = 
			new SHandlerExecRspRq<LoadConfigRsp,LoadConfigRq>(this,HANDLE_LOAD_CONFIG){

				@Override
				protected LoadConfigRsp exec(LoadConfigRq rq, STLSoap t) throws Exception{
					// Callers without a connection context reach the same logic with null in its
					// place; _loadConfig never reads the context, so both overloads behave alike.
					return _loadConfig(rq, null, t);
				}
				
				@Override
				protected LoadConfigRsp exec(LoadConfigRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) 
						throws Exception{
					return _loadConfig(rq, connectionContext, t);
				}
				
			};

	public SHandlerExecRspRq<LoadConfigRsp,LoadConfigRq> getLoadConfigExec(){
		return _loadConfigExec;
	}
	
	@SuppressWarnings("rawtypes")
	private LoadConfigRsp _loadConfig(LoadConfigRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		try{
			// The response gets an empty server config before any lookup. When no domains are
			// configured, or none matches the user's organisation, the client still receives a
			// config, just without a local working domain.
			LoadConfigRsp rsp = new LoadConfigRsp();
			PatientMergeModuleServerConfig serverConfig = new PatientMergeModuleServerConfig();
			rsp.setConfig(serverConfig);
			PatientMergeGwtModuleEBPCfg ebpConfig = (PatientMergeGwtModuleEBPCfg)this.getCfg();
			EhrDomains ehrDomains = ebpConfig.getEhrDomains();
			Domain localWorkingDomain = null;
			if (ehrDomains != null){
				// The local working domain is chosen per organisation of the current user, so
				// different users can get different domains from the same configuration.
				localWorkingDomain = ehrDomains.getLocalWorkingDomain(this.getUserOrganisation());
				if (localWorkingDomain != null)
				{
					// The cast assumes the configured domain is a DomainImpl; any other
					// implementation throws here and ends in the catch. The object returned by
					// recreateCodeObjectAndInit, not the configured one, is what the config
					// carries.
					DomainImpl reCreatedDomain = (DomainImpl)localWorkingDomain;
					reCreatedDomain = CodeSystemConfigGwtConverter.recreateCodeObjectAndInit(reCreatedDomain);
					serverConfig.setLocalWorkingDomain(reCreatedDomain);				
				}
			}
			return rsp;
		}catch(Exception e){
			// Unlike the other two operations, a failure here only logs a warning and returns a
			// response with neither a config nor error detail.
			t.warn("Ignore errors to be backward compatible");
			LoadConfigRsp rsp = new LoadConfigRsp();
			return rsp;
		}

	}
	//---------------------------------------
	//   END Handler - LoadConfig
	//**********************************************************************************************
	
	//**********************************************************************************************
	//   START Handler - QueryForPatients
	//---------------------------------------
	//handler name for request services 
	public static final String HANDLE_QUERY_FOR_PATIENTS = "queryForPatients";

	/**
	 * Same executor pattern as loadConfig, named HANDLE_QUERY_FOR_PATIENTS; the overload without a
	 * context passes null on to the PDQ consumer.
	 */
	private SHandlerExecRspRq<EhrPatientRsp,EhrPatientRq> _queryForPatientsExec = 
			new SHandlerExecRspRq<EhrPatientRsp,EhrPatientRq>(this,HANDLE_QUERY_FOR_PATIENTS){

				@Override
				protected EhrPatientRsp exec(EhrPatientRq rq, STLSoap t) throws Exception{
					return _queryForPatients(rq, null, t);
				}
				
				@Override
				protected EhrPatientRsp exec(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) 
						throws Exception{
					return _queryForPatients(rq, connectionContext, t);
				}
				
			};

	public SHandlerExecRspRq<EhrPatientRsp,EhrPatientRq> getQueryForPatientsExec(){
		return _queryForPatientsExec;
	}
	
	private EhrPatientRsp _queryForPatients(EhrPatientRq rq,
			EhrBasePluginConnectionContext connectionContext, 
			STLSoap t) throws EhrException {
		try{			
			// The PDQ consumer plugin is fetched from the session on every call. Any exception
			// from the lookup, the cast or the query itself ends in the catch below.
			PdqConsumerEBPAccess pdqConsumerEBP = (PdqConsumerEBPAccess)this.getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
			return pdqConsumerEBP.queryPatients(rq,connectionContext,t);
		}catch(Exception e){
			// The exception is recorded at ERROR level in the transaction log, and the caller gets
			// an empty response whose only content is error code 0002.0002.
			t.addException(STLLevel.ERROR, new STLException(e));
			EhrPatientRsp rsp = new EhrPatientRsp();
			UtilEhrResponseDetail.addError(rsp, "0002.0002");
			return rsp;
		}

	}
	//---------------------------------------
	//   END Handler - QueryForPatients
	//**********************************************************************************************
	
	//**********************************************************************************************
	//   START Handler - MergePatient
	//---------------------------------------
	//handler name for request services 
	public static final String HANDLE_MERGE_PATIENT = "mergePatient";

	/**
	 * Same executor pattern again, named HANDLE_MERGE_PATIENT.
	 */
	private SHandlerExecRspRq<EhrPatientRsp,EhrMergePatientRq> _mergePatientExec = 
			new SHandlerExecRspRq<EhrPatientRsp,EhrMergePatientRq>(this,HANDLE_MERGE_PATIENT){

				@Override
				protected EhrPatientRsp exec(EhrMergePatientRq rq, STLSoap t) throws Exception{
					return _mergePatient(rq, null, t);
				}
				
				@Override
				protected EhrPatientRsp exec(EhrMergePatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) 
						throws Exception{
					return _mergePatient(rq, connectionContext, t);
				}
				
			};

	public SHandlerExecRspRq<EhrPatientRsp,EhrMergePatientRq> getMergePatientExec(){
		return _mergePatientExec;
	}
	
	private EhrPatientRsp _mergePatient(EhrMergePatientRq rq,
			EhrBasePluginConnectionContext connectionContext, 
			STLSoap t) throws EhrException {
		try{
			// The ADT source plugin, looked up by its plugin name, does the merge itself; this
			// method only passes the request through and turns any failure into a logged exception
			// plus error code 0002.0003.
			AdtSourceEBPAccess adtSourceEBP = (AdtSourceEBPAccess)this.getSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
			return adtSourceEBP.mergePatient(rq,connectionContext,t);
		}catch(Exception e){
			t.addException(STLLevel.ERROR, new STLException(e));
			EhrPatientRsp rsp = new EhrPatientRsp();
			UtilEhrResponseDetail.addError(rsp, "0002.0003");
			return rsp;
		}

	}
	//---------------------------------------
	//   END Handler - MergePatient
	//**********************************************************************************************
}
