package com.lanbelor.trs.handler;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.transaction.TRSTransactionInstance;

/**
 * Store handler variant that runs an eCard check between building the DTO and inserting it.
 */
public class StoreContactEcardHandler extends StoreContactHandler {
	
	@Override
	public HandlerTerminationCondition execute(TRSTransactionInstance trans) throws SException{
		TRSDto dto = this.createDTOFromRST(trans);
		// here link ECARD stuff
		checkECARDContactDataAgainstRST(trans);
		
		// All checks, the insert and the response of the base class apply unchanged.
		this.handleInsertContact(trans, dto);
		return HandlerTerminationCondition.CONTINUE;
	}

	/* 
	 * Placeholder for checking the eCard contact data against the RST; currently does nothing.
	 */
	private void checkECARDContactDataAgainstRST(TRSTransactionInstance trans){
	}	
}
