/*
 * Builds an A45-tagged EncounterEntry from the current patient ID, a donor patient ID, an
 * encounter and the message ID, and passes it to Encounter_A45Logic. Like the A40 handler it reads
 * the donor ID with kisPID already in hand, and it also reads an encounter, so it uses a
 * five-argument constructor. _validateValues checks the entry with trans.stl(), and _execute gives
 * it and the DBUtil to the A45 logic before returning CONTINUE.
 */
package com.lanbelor.hl7.v2.adapter.handler.encounter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterEntry;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterEntry.EncounterMsgType;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterEntryValidator;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterReader;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.EncounterResolverConfig;
import com.lanbelor.hl7.v2.adapter.handler.encounter.base.V2AdtEncounterBaseHandler;
import com.lanbelor.hl7.v2.adapter.handler.encounter.logic.Encounter_A45Logic;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_EncounterA45MoveHandler extends V2AdtEncounterBaseHandler
{
	@Override
	protected void _classLoaded(EncounterResolverConfig cfg) throws CodeSystemException
	{
		// These checks cover the three values _readValues reads: both patient IDs and the
		// encounter. A failure throws CodeSystemException.
		cfg.validateAlteKISPatientID_VR();
		cfg.validateKISPatientID_VR();
		cfg.validateEncounter_VR();
		
	}
	
	@Override
	protected EncounterEntry _readValues(V2TransactionInstance trans,
			EncounterReader reader) throws SException
	{
		String kisPID = reader.getPatientIDAsString(trans);
		// kisPID is passed to the donor lookup, so the two reads must stay in this order.
		String alteKisPID = reader.getDonorPatientIDAsString(trans, kisPID);
		String encounter = reader.getEncounter(trans);
		String messID = reader.getMessageID(trans);
		// The argument order is current ID, donor ID, encounter, message ID. All three IDs are
		// Strings, so a swap would still compile but would store the wrong value.
		EncounterEntry entry = new EncounterEntry(kisPID, alteKisPID, encounter, messID, EncounterMsgType.A45);
		return entry;
	}
	
	@Override
	protected void _validateValues(V2TransactionInstance trans, EncounterEntry entry, EncounterEntryValidator validator) throws SException
	{
		validator.validate(entry, trans.stl());
		
	}
	
	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, EncounterEntry entry, DBUtil dbutil)
			throws SException, SQLException, IDGeneratorException
	{
		// Exceptions from the A45 logic propagate, and CONTINUE is returned only after it
		// completes.
		new Encounter_A45Logic().execute(entry, dbutil, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}
	
}
