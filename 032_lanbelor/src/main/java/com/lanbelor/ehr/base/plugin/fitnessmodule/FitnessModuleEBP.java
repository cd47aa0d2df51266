/*
 * Session-bound plugin that forwards each call from FitnessModuleEBPAccess to an executor taken
 * from the handler registered as "FitnessModuleHandler", then casts that executor's result to the
 * matching response type. Building an instance loads the plugin's configuration through the static
 * ebpCobCfg and registers a servlet executer under "FitnessModuleAction". Overloads without an
 * STLSoap parameter pass null in its place. doSomeThingElse and doSomeThingElseWithTransaction use
 * the same executor and differ only in that argument.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBaseHandlerCallback;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.handler.FitnessModuleHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class FitnessModuleEBP extends EhrBasePlugin<FitnessModuleEBPCfg> implements FitnessModuleEBPAccess
{
	/**
	 * One descriptor shared by all instances and handed to the superclass constructor, so the
	 * plugin's configuration is resolved as a FitnessModuleEBPCfg.
	 */
	private static final COBCfg<FitnessModuleEBPCfg> ebpCobCfg = new COBCfg<FitnessModuleEBPCfg>(
			new COBIteratorFilterClass(FitnessModuleEBPCfg.class),
			EhrBaseService.class,	COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			FitnessModuleEBPCfg.class, null, false, 
			"FitnessModuleEBPCfg");

	FitnessModuleEBP(EhrSessionBase session) throws Exception
	{
		super(session, ebpCobCfg);
		
		// The key is the same string as FitnessModuleEBPServletExecuter.ACTION, which the executer
		// compares with the request's "Act" parameter.
		session.addServletExecuter("FitnessModuleAction", new FitnessModuleEBPServletExecuter());
	}
	
	@Override
	public String getPluginName()
	{
		return "FitnessModuleEBP";
	}

	@Override
	public String getPluginVendor()
	{
		return "Example Vendor";
	}

	@Override
	public String getPluginVersion()
	{
		return "1.0";
	}
		
	@Override
	public FitnessModuleRsp doSomeThing(FitnessModuleRq rq) throws EhrException 
	{ 
		// Writes its Integer argument to stdout and returns a fixed string; execBase decides
		// whether and when it is invoked.
		EhrBaseHandlerCallback<String, Integer> testCallBack = new EhrBaseHandlerCallback<String, Integer>()
		{
			@Override
			public String getCallBackValue(Integer o) throws EhrException 
			{
				System.out.println("callBack argument :" + o);
				return "callBackTestValue 1";
			}
		};
		
		// The callback goes to execBase along with the request, and the last argument is null.
		return (FitnessModuleRsp) getFitnessModuleHandler().getDoSomethingExec().execBase(rq, testCallBack, null);		
	}
	
	@Override
	public FitnessModuleRsp doSomeThingElse(FitnessModuleRq rq) throws EhrException 
	{ 
		// Null takes the transaction-log slot that doSomeThingElseWithTransaction fills with t.
		return (FitnessModuleRsp) getFitnessModuleHandler().getDoSomethingElseExec().execBase(rq, null);
	}

	@Override
	public FitnessModuleRsp doSomeThingElseWithTransaction(FitnessModuleRq rq, STLSoap t) throws EhrException 
	{ 
		return (FitnessModuleRsp) getFitnessModuleHandler().getDoSomethingElseExec().execBase(rq, t);
	}

	
	
	private FitnessModuleHandler getFitnessModuleHandler() throws EhrException
	{
		// The handler is looked up by name on every call and not cached; if the registered object
		// is not a FitnessModuleHandler, the cast throws ClassCastException.
		return (FitnessModuleHandler) getHandler("FitnessModuleHandler");
	}

	@Override
	public FitnessDataRsp getFitnessData(FitnessDataRq rq, STLSoap t) throws EhrException {
		
		return (FitnessDataRsp) getFitnessModuleHandler().getGetFitnessDataExec().execBase(rq, t);
	}

	@Override
	public FitnessDataRsp getFitnessData(FitnessDataRq rq) throws EhrException {
		// Same executor as the overload above, with null in place of the transaction log.
		return (FitnessDataRsp) getFitnessModuleHandler().getGetFitnessDataExec().execBase(rq, null);
	}

}
