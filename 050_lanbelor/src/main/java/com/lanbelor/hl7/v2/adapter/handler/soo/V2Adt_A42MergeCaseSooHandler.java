/*
 * Handles a case merge message. It reads the patient ID, the encounter, the donor encounter and
 * the message ID into an A42 entry, validates it, and runs SOO_A42Logic with the transaction's
 * DBUtil.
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
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.SOO_A42Logic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_A42MergeCaseSooHandler extends V2AdtSooBaseHandler{
	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// Enables the checks for the encounter, the old encounter and the patient ID; no date
		// check is set.
		cfg.validateEncounter_VR();
		cfg.validateAlteEncounter_VR();
		cfg.validateKISPatientID_VR();		
		
	}

	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
		String kisPID = reader.getPatientIDAsString(trans);
		String encounter = reader.getEncounter(trans);
		// The donor encounter is read with getDonarEncounter, separately from the current
		// encounter read above.
		String alteEncounter = reader.getDonarEncounter(trans);
		String messID = reader.getMessageID(trans);
		// The donor encounter goes into the fourth argument, and the donor patient ID and both
		// dates stay null.
		SOOEntry entry=new SOOEntry(kisPID, null, encounter, alteEncounter,
 			null, null, messID,SOOEntry.SOOMsgType.A42);
		return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException {
		validator.validate(entry, trans.stl());
		
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException {
		// Execution part
		(new SOO_A42Logic()).execute(entry, dbutil, trans.stl());
		 
		// Reached only when SOO_A42Logic returns without an exception.
		return HandlerTerminationCondition.CONTINUE;
	}
}
