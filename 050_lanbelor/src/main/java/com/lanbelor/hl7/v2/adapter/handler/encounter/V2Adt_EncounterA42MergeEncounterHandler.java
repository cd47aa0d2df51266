/*
 * Builds an A42-tagged EncounterEntry holding the current encounter, a donor encounter, the
 * patient ID and the message ID, and passes it to Encounter_A42Logic. It uses the same
 * eight-argument constructor as the store handlers but fills the flags and discharge date with
 * fixed values. _validateValues runs the validator with trans.stl(), and _execute hands the entry
 * and the DBUtil to the A42 logic, then returns CONTINUE.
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
import com.lanbelor.hl7.v2.adapter.handler.encounter.logic.Encounter_A42Logic;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_EncounterA42MergeEncounterHandler extends V2AdtEncounterBaseHandler
{
	@Override
	protected void _classLoaded(EncounterResolverConfig cfg) throws CodeSystemException
	{
		// One check for each of the two encounters and one for the patient ID; any one can throw
		// CodeSystemException.
		cfg.validateEncounter_VR();
		cfg.validateAlteEncounter_VR();
		cfg.validateKISPatientID_VR();
		
	}
	
	@Override
	protected EncounterEntry _readValues(V2TransactionInstance trans,
			EncounterReader reader) throws SException
	{
		String encounter = reader.getEncounter(trans);
		String kisPID = reader.getPatientIDAsString(trans);
		// The donor encounter goes into the second constructor argument, the slot the store
		// handlers leave null.
		String alteEncounter = reader.getDonarEncounter(trans);
		String messID = reader.getMessageID(trans);
		// Identified and inpatient are fixed to false and the discharge date to null, because this
		// handler reads none of them from the message.
		EncounterEntry entry = new EncounterEntry(encounter, alteEncounter, kisPID, false, false, null, messID, EncounterMsgType.A42);
		return entry;
	}
	
	@Override
	protected void _validateValues(V2TransactionInstance trans,
			EncounterEntry entry, EncounterEntryValidator validator) throws SException
	{
		validator.validate(entry, trans.stl());
		
	}
	
	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans,EncounterEntry entry, DBUtil dbutil)
			throws SException, SQLException, IDGeneratorException
	{
		// Exceptions from the A42 logic propagate out, so CONTINUE is returned only after it
		// finishes normally.
		new Encounter_A42Logic().execute(entry, dbutil, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}
	
}
