/*
 * Asynchronous counterpart GWT requires for the RPC interface: each method mirrors a synchronous
 * one but returns nothing, handing the response or the thrown exception to the callback instead.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;

public interface EhrRS_FitnessModuleAsync {
	void doSomeThing(FitnessModuleRq rq, AsyncCallback<FitnessModuleRsp> callback);
	
	void doSomeThingElse(FitnessModuleRq rq, AsyncCallback<FitnessModuleRsp> callback);
	
	void getFitnessData(FitnessDataRq rq, AsyncCallback<FitnessDataRsp> callback);
}
