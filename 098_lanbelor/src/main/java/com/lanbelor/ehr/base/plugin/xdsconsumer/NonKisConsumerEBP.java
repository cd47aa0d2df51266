/*
 * Plugs a document query and retrieval service into an EHR session. The constructor binds the
 * plugin to its configuration lookup and registers a servlet executer on the session under
 * "fhirBinary". Both access methods fetch the handler registered under
 * NonKisQueryHandler.HANDLER_NAME and pass their arguments through unchanged. No state is kept
 * here beyond what the base class holds, so each call asks the base class for the handler again.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.NonKisQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.FhirBinaryServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public class NonKisConsumerEBP extends EhrBasePlugin<NonKisConsumerEBPCfg> implements NonKisConsumerEBPAccess {
	/**
	 * Shared by every instance and handed to the base constructor; it selects configuration
	 * objects of class NonKisConsumerEBPCfg.
	 */
	private static final COBCfg<NonKisConsumerEBPCfg> ebpCobCfg = new COBCfg<NonKisConsumerEBPCfg>(new COBIteratorFilterClass(NonKisConsumerEBPCfg.class),
	      EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, NonKisConsumerEBPCfg.class, null, false, "NonKisConsumerEBPCfg");

	NonKisConsumerEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		// Runs once per plugin instance, so each session that creates this plugin registers its
		// own executer under the key "fhirBinary".
		session.addServletExecuter("fhirBinary", new FhirBinaryServletExecuter());
	}

	public String getPluginName() {
		return NonKisConsumerEBPCreator.PLUGIN_NAME;
	}

	private NonKisQueryHandler getQueryHandler() throws EhrException {
		// The cast throws ClassCastException if a handler of another type is registered under that
		// name.
		return (NonKisQueryHandler) getHandler(NonKisQueryHandler.HANDLER_NAME);
	}

	@Override
   public EhrXdsQRsp queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
	   return getQueryHandler().queryDocument(request, connectionContext, log);
   }

   @Override
   public EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener,
   		EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException {
	   return getQueryHandler().retrieveDocument(request, retrieveListener, connectionContext, stl);
   }

}
