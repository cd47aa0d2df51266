/*
 * Reads an encounter message into an EncounterEntry tagged SOOEnd and stores it with
 * Encounter_StoreLogic, the same logic the SOOStart and StoreEncounter handlers use. _readValues
 * takes the encounter, patient ID, identified and inpatient flags, discharge date and message ID
 * from the reader. _validateValues checks an entry against trans.stl() through the validator, and
 * _execute hands it and the DBUtil to the store logic. The message type passed in _readValues is
 * the only place this code differs from the A09 handler.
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
import com.lanbelor.hl7.v2.adapter.handler.encounter.logic.Encounter_StoreLogic;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_EncounterA10Handler extends V2AdtEncounterBaseHandler
{
	@Override
	protected void _classLoaded(EncounterResolverConfig cfg) throws CodeSystemException
	{
		// Both checks run in this hook, and either one can throw CodeSystemException when the
		// config does not satisfy it.
		cfg.validateEncounter_VR();
		cfg.validateKISPatientID_VR();
		
	}
	
	@Override
	protected EncounterEntry _readValues(V2TransactionInstance trans,
			EncounterReader reader) throws SException
	{
		String encounter = reader.getEncounter(trans);
		String kisPID = reader.getPatientIDAsString(trans);
		Boolean isIdent = reader.isIdentified(trans);
		String discharged = reader.getDischargedDate(trans);
		Boolean isInpatient = reader.isInpatient(trans);
		String messID = reader.getMessageID(trans);
		// The null second argument is the alternate encounter, which this handler never reads;
		// SOOEnd marks the entry so that the shared store logic can tell it apart from the other
		// two message types.
		EncounterEntry entry = new EncounterEntry(encounter, null, kisPID, isIdent, isInpatient, discharged,messID,
				EncounterMsgType.SOOEnd);
		return entry;
	}
	
	@Override
	protected void _validateValues(V2TransactionInstance trans,EncounterEntry entry, EncounterEntryValidator validator) throws SException
	{
		validator.validate(entry, trans.stl());
	}
	
	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans,EncounterEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException
	{
		// SException, SQLException and IDGeneratorException thrown by the store logic propagate
		// out of this method; CONTINUE is returned only when no exception is thrown.
		new Encounter_StoreLogic().execute(entry, dbutil, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}
	
}
