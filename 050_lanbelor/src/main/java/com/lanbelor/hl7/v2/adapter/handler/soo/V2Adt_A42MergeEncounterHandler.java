/*
 * Merges one encounter into another. It reads the patient ID, the target encounter, the donor
 * encounter (from getDonarEncounter) and the message ID into an A42 SOOEntry, then checks that
 * entry with the shared validator. Both the store logic and the delete logic then run on that same
 * entry, which is changed between the two calls.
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
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.Encounter_storeLogic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_A42MergeEncounterHandler extends V2AdtSooBaseHandler {

	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// Checks the config for the encounter, the donor encounter and the patient ID, the three
		// values that _readValues reads.
		cfg.validateEncounter_VR();
		cfg.validateAlteEncounter_VR();
		cfg.validateKISPatientID_VR();
	}

	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
		String kisPID=reader.getPatientIDAsString(trans);
		String encounter=reader.getEncounter(trans);
		String alteEncounter=reader.getDonarEncounter(trans);
		String messID=reader.getMessageID(trans);
		SOOEntry entry=new SOOEntry(kisPID, null, encounter, alteEncounter, null, null, messID, SOOEntry.SOOMsgType.A42);
		return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException {
		validator.validate(entry, trans.stl());
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil)
			throws SException, SQLException, IDGeneratorException {
		// Store runs first, while the Encounter field still holds the target encounter taken from
		// the message.
		new Encounter_storeLogic().execute(entry,dbutil,trans.stl());
		String donorEncounterID=entry.getAlteEncounter();
		// The delete logic gets only the entry, so the donor encounter replaces the target here
		// for the delete to act on it; the entry keeps the donor value afterwards.
		entry.setEncounter(donorEncounterID);
		new Encounter_deleteLogic().execute(entry,dbutil,trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

}
