/*
 * Contract that callers use to reach the fitness plugin. doSomeThingElse and getFitnessData each
 * have a second form that takes an STLSoap transaction log. The shown implementation passes null
 * for the log in the forms without one.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface FitnessModuleEBPAccess extends EhrBasePluginAccess
{
	/**
	 * This operation has no overload that takes an STLSoap.
	 */
	public FitnessModuleRsp doSomeThing(FitnessModuleRq rq) throws EhrException;
	
	public FitnessModuleRsp doSomeThingElse(FitnessModuleRq rq) throws EhrException;

	public FitnessModuleRsp doSomeThingElseWithTransaction(FitnessModuleRq rq, STLSoap t) throws EhrException;

	public FitnessDataRsp getFitnessData(FitnessDataRq rq, STLSoap t) throws EhrException;

	public FitnessDataRsp getFitnessData(FitnessDataRq rq) throws EhrException;
}
