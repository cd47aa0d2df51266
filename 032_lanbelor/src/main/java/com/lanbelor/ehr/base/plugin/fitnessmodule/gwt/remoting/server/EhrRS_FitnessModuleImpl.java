/*
 * Servlet side of the fitness RPC calls: each method looks up the plugin access object registered
 * under one fixed name in the caller's EHR session and forwards the request to it unchanged,
 * returning its response.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.fitnessmodule.FitnessModuleEBPAccess;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client.EhrRS_FitnessModule;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_FitnessModuleImpl extends SpiritRemoteServiceServlet implements EhrRS_FitnessModule {

	private static final long serialVersionUID = 5641294983594809610L;

	
	//
	//EhrRS_FitnessModule implementation
	//
	
	public FitnessModuleRsp doSomeThing(FitnessModuleRq rq) throws EhrException {
		// The cast assumes the object registered under this name is a FitnessModuleEBPAccess;
		// anything else fails with ClassCastException when the call is made.
		return ((FitnessModuleEBPAccess)getEhrSession().getPluginAccess("FitnessModuleEBP")).doSomeThing(rq);
	}
	
	public FitnessModuleRsp doSomeThingElse(FitnessModuleRq rq) throws EhrException{
		return ((FitnessModuleEBPAccess)getEhrSession().getPluginAccess("FitnessModuleEBP")).doSomeThingElse(rq);
	}

	@Override
	public FitnessDataRsp getFitnessData(FitnessDataRq rq) throws Exception {
		return ((FitnessModuleEBPAccess)getEhrSession().getPluginAccess("FitnessModuleEBP")).getFitnessData(rq);
	}
	
}
