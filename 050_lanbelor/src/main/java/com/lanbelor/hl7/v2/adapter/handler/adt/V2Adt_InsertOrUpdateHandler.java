/*
 * Handles an ADT request by inserting or updating the patient on the PIX and nothing more. It
 * sends the received request message itself, with the patient ID taken from the request. A failed
 * PIX call raises PatientUpdateOrInsertFailed; otherwise the response is marked successful and
 * processing continues.
 */
package com.lanbelor.hl7.v2.adapter.handler.adt;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.handler.V2AdpBaseHandler;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

public class V2Adt_InsertOrUpdateHandler extends V2AdpBaseHandler {

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
	}

	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException {
		//clear old values
		clearValues(trans);
				
		
		
		//Only update or insert on PIX will be executed!!
		if (!doPixInsertOrUpdate(extractPatientId(trans,false), trans.data().rqMsg().getMessage(), trans))
		{
			throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed,this.getName());
		}
		trans.data().setSuccessRsp();
		return HandlerTerminationCondition.CONTINUE;
	}

}
