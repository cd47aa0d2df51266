/*
 * Runs one patient query through the PDQ consumer plugin of the request's session, as a unit of
 * work for BaseMultiRunnable. Optionally it rejects any response that does not hold exactly one
 * patient.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.thread;

import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * This is a thread version for single pdq-query 
 *
 */
public class PdqThread extends BaseMultiRunnable<PdqThreadRq, EhrPatientRsp>
{
	public PdqThread(PdqThreadRq rq, STLGenUtils l) 
	{
		super(rq, l);
	}

	public PdqThread(String thName, PdqThreadRq rq, STLGenUtils l) 
	{
		super(thName, rq, l);
	}

	@Override
	public EhrPatientRsp exec(PdqThreadRq rq) throws Exception
	{
		// The plugin is looked up in the session by its registered name and cast, so the request's
		// session must carry that plugin.
		PdqConsumerEBPAccess pdqConsEBP = (PdqConsumerEBPAccess)rq.getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
		EhrPatientRsp pdqRsp = pdqConsEBP.queryPatients(rq.getPatRq(), null, null);
		
		// If multiple patients are not allowed, a null list, zero patients or two or more patients
		// all raise an EhrException. For example, a response with 2 patients throws instead of
		// being returned.
		if (!rq.isAllowMultiplePatientInRsp())
		{
			ArrayList<EhrPatientClientDto> pdqRspPats = pdqRsp.getResponseData();
			if (pdqRspPats == null || pdqRspPats.size() != 1)
				throw new EhrException(EhrExceptionCode.XDSCONS, "FOUND_NO_OR_MORE_THEN_ONE_PATIENT");
		}	
		return pdqRsp;
	}

}
