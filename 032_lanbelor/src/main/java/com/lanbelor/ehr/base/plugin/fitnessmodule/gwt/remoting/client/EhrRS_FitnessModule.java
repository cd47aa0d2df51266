/*
 * Declares the GWT RPC contract for the fitness module: three calls the browser client makes
 * through the asynchronous twin interface, served at the relative path below.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

@RemoteServiceRelativePath("EhrRS_FitnessModule")
public interface EhrRS_FitnessModule extends RemoteService {

	public FitnessModuleRsp doSomeThing(FitnessModuleRq rq) throws EhrException;
	
	public FitnessModuleRsp doSomeThingElse(FitnessModuleRq rq) throws EhrException;
	
	public FitnessDataRsp getFitnessData(FitnessDataRq rq) throws Exception;

	/**
	 * Convenience utility class.
	 */
	public static class Util {
		private static EhrRS_FitnessModuleAsync instance;
		
		public static EhrRS_FitnessModuleAsync getInstance () {
			// Creates the generated proxy on first use and reuses it afterwards; GWT.create takes
			// the synchronous interface but returns a proxy implementing the Async one, hence the
			// cast.
			if (instance == null) instance = (EhrRS_FitnessModuleAsync)GWT.create(EhrRS_FitnessModule.class);
			return instance;
		}
	}
}
