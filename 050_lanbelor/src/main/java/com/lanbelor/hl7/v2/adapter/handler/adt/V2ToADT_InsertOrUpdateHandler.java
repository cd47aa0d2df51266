/*
 * Handles an ADT request by inserting or updating the patient on the PIX. It sends an A28 message
 * built from the request rather than the received message itself, after first clearing the values
 * left by earlier processing. A failed PIX call raises PatientUpdateOrInsertFailed with this
 * handler's name; otherwise the response is marked successful and processing continues.
 */
package com.lanbelor.hl7.v2.adapter.handler.adt;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.handler.V2AdpBaseHandler;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

public class V2ToADT_InsertOrUpdateHandler extends V2AdpBaseHandler {
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
			
	}

	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException {
		
		//clear old values
		clearValues(trans);
		// insert or update on PIX with an A28 message built from the request
		if (!doPixInsertOrUpdate(extractPatientId(trans,false), createAdt_A28Msg(trans,false), trans)) {
			throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed, this.getName());
		}
		trans.data().setSuccessRsp();

		return HandlerTerminationCondition.CONTINUE;
	}
}
