/*
 * A plugin, one per session, that exposes CDA rendering. The constructor passes the session and a
 * shared config descriptor to the base plugin, then registers a servlet executer on the session.
 * Both renderCda overloads find the handler by name and delegate to its render executor; the only
 * difference is the log they pass.
 */
package com.lanbelor.ehr.base.plugin.cdatransform;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.handler.CdaTransformHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class CdaTransformEBP extends EhrBasePlugin<CdaTransformEBPCfg> implements CdaTransformEBPAccess{

	/**
	 * Built once when the class loads and shared by every instance; it selects config objects of
	 * class CdaTransformEBPCfg, resolved from COB only.
	 */
	private final static COBCfg<CdaTransformEBPCfg> ebpCobCfg =  new COBCfg<CdaTransformEBPCfg>(new COBIteratorFilterClass(CdaTransformEBPCfg.class), EhrBaseService.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,CdaTransformEBPCfg.class,null,false,"CdaTransformEBPCfg");
	
	CdaTransformEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);

		// add my servlet executer
		session.addServletExecuter(CdaTransformServletExecuter.ACTION, new CdaTransformServletExecuter());
	}

	@Override
	public String getPluginName() {
		return CdaTransformEBPCreator.PLUGIN_NAME;
	}
	
	private CdaTransformHandler getCdaTransformHandler() throws EhrException{
	
		// The cast assumes the handler registered under this name is a CdaTransformHandler; any
		// other type throws ClassCastException.
		return (CdaTransformHandler) getHandler("CdaTransformHandler");
	}

	@Override
	public CdaRenderRsp renderCda(CdaRenderRq rq) throws EhrException {
		
		// Passes null for the log, so callers without a transaction log reach the same executor as
		// the two-argument overload.
		return this.getCdaTransformHandler().getRenderCdaExec().execBase(rq, null);
	}

	@Override
	public CdaRenderRsp renderCda(CdaRenderRq rq, STLSoap log) throws EhrException {
		
		return this.getCdaTransformHandler().getRenderCdaExec().execBase(rq, log);
	}

}
