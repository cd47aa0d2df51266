/*
 * Serves form query, retrieve, submit and archive calls for one session by handing each request to
 * a matching executor from the handler registered as "FormHandler". The constructor gives the
 * shared config descriptor to the base plugin and registers a FormsServletExecuter on the session
 * under its ACTION key. Each request method looks the handler up again, asks it for the executor
 * of that operation, runs execBase with the request, connection context and trace, and casts the
 * result to the operation's response type. The four request methods keep no state of their own
 * between calls.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.forms.handler.FormHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class FormsEBP extends EhrBasePlugin<FormsEBPCfg> implements FormsEBPAccess {

	/**
	 * Descriptor shared by every instance: selects FormsEBPCfg objects below EhrBaseService,
	 * resolves values from the COB only, is marked not obligatory and is named by the config
	 * class's simple name.
	 */
	private static final COBCfg<FormsEBPCfg> ebpCobCfg =
			new COBCfg<FormsEBPCfg>(
					new COBIteratorFilterClass(FormsEBPCfg.class),
					EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, FormsEBPCfg.class, null,
					false, //obligatory
					FormsEBPCfg.class.getSimpleName()
			);    

	/**
	 * Each construction registers a new servlet executer, so every session that builds this plugin
	 * gets its own FormsServletExecuter under FormsServletExecuter.ACTION.
	 */
	FormsEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		session.addServletExecuter(FormsServletExecuter.ACTION, new FormsServletExecuter());
	}

	/**
	 * Returns the same name under which FormsEBPCfg registers its class definition, so plugin and
	 * config share one identifier.
	 */
	public String getPluginName() {
		return FormsEBPCreator.PLUGIN_NAME;
	}

	public String getPluginVendor() {
		return "Example Vendor";
	}

	public String getPluginVersion() {
		return "1.0";
	}
	
	/**
	 * The handler is found by the string key "FormHandler"; if something else is registered under
	 * that key, the cast throws ClassCastException instead of an EhrException.
	 */
	private FormHandler getFormHandler() throws EhrException {
		return (FormHandler)getHandler("FormHandler");
	}
	
	@Override
	public QueryFormRsp queryForm(QueryFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException {
		// execBase returns a general type, so the cast relies on the query executor producing a
		// QueryFormRsp; any other type fails here with ClassCastException.
		return (QueryFormRsp) getFormHandler().getQueryFormExec().execBase(rq, connectionContext, trace);
	}
	
	@Override
	public RetrieveFormRsp retrieveForm(RetrieveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException {
		return (RetrieveFormRsp) getFormHandler().getRetrieveFormExec().execBase(rq, connectionContext, trace);
	}
	
	@Override
	public SubmitFormRsp submitForm(SubmitFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException {
		// Submit follows the same pattern as query and retrieve, and archive below does too; only
		// the executor getter and the response cast differ.
		return (SubmitFormRsp) getFormHandler().getSubmitFormExec().execBase(rq, connectionContext, trace);
	}
	
	@Override
	public ArchiveFormRsp archiveForm(ArchiveFormRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap trace) throws EhrException {
		return (ArchiveFormRsp) getFormHandler().getArchiveFormExec().execBase(rq, connectionContext, trace);
	}

}
