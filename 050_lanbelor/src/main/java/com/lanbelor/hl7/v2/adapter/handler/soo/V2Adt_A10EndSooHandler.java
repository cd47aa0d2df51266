/*
 * Handles the message that ends an SOO period for an encounter. It reads the patient ID,
 * encounter, SOO date-time and message ID into an A10 entry, validates it, and runs SOO_A10Logic
 * against the transaction's DBUtil.
 */
package com.lanbelor.hl7.v2.adapter.handler.soo;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntry;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOEntryValidator;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOReader;
import com.lanbelor.hl7.v2.adapter.handler.soo.base.SOOResolverConfig;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.SOO_A10Logic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_A10EndSooHandler extends V2AdtSooBaseHandler{
	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// Enables the same config checks as the A09 handler: encounter, patient ID and start/end
		// date.
		cfg.validateEncounter_VR();
		cfg.validateKISPatientID_VR();		
		cfg.validateStartEndDatum_VR();
	}

	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
		String kisPID = reader.getPatientIDAsString(trans);
		String encounter = reader.getEncounter(trans);
		String endDate = reader.getSOODateTime(trans);
		String messID = reader.getMessageID(trans);
		
		// The date comes from the same SOO date-time reader as in A09, but it is passed as the
		// sixth argument, the end date, and the start-date slot is null.
		SOOEntry entry=new SOOEntry(kisPID, null, encounter, null,
				null, endDate, messID, SOOEntry.SOOMsgType.A10);
		return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException {
		validator.validate(entry, trans.stl());		
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException {
		// Execution part
		(new SOO_A10Logic()).execute(entry, dbutil, trans.stl());
		
		// Any failure inside the logic propagates to the base class; reaching this line always
		// continues the chain.
		return HandlerTerminationCondition.CONTINUE;
	}	
}
