/*
 * Handles a cancel message by deleting encounter data. It reads the patient ID, encounter and
 * message ID into an entry typed A11 and runs Encounter_deleteLogic on it. The entry and the
 * checks match the A11 SOO delete handler; only the logic class differs.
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
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.Encounter_deleteLogic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_A11DeleteEncounterHandler extends V2AdtSooBaseHandler{
	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// No start/end date check is enabled, since no date is read for this message.
		cfg.validateEncounter_VR();
		cfg.validateKISPatientID_VR();		
	}

	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
		String kisPID = reader.getPatientIDAsString(trans);
		String encounter = reader.getEncounter(trans);
		String messID = reader.getMessageID(trans);
		// Both donor fields and both dates are null. The type stays A11 even though the logic that
		// runs is the encounter delete.
		SOOEntry entry=new SOOEntry(kisPID, null, encounter, null, null, null, messID,SOOEntry.SOOMsgType.A11);
		return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException {
		validator.validate(entry, trans.stl());	
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException {
		// Execution part
		(new Encounter_deleteLogic()).execute(entry, dbutil, trans.stl());
		 
		// Returned only after the delete logic completes without an exception.
		return HandlerTerminationCondition.CONTINUE;
	}
}
