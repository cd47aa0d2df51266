package com.lanbelor.hl7.v2.adapter.handler.adt;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.handler.V2AdpBaseHandler;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

public class V2Adt_MoveServiceEpisodeHandler extends V2AdpBaseHandler {

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
	}
	
	/**
	 * Moves a service episode. The patient data of the request is put into a new ADT-message of type A28
	 * and an insert or update is done with it on the PIX.
	 * 
	 * @throws SException if the insert or update failed
	 */
	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException
	{
		//clear old values
		clearValues(trans);
				
		//Only update or insert on PIX will be executed
		if (!doPixInsertOrUpdate(extractPatientId(trans,false), createAdt_A28Msg(trans,false), trans))
		{
			throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed,this.getName());
		}
		
		trans.data().setSuccessRsp();
		return HandlerTerminationCondition.CONTINUE;
	}

}
