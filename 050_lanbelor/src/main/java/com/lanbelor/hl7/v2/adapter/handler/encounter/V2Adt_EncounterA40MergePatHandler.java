/*
 * Builds an A40-tagged EncounterEntry from the current patient ID, a donor patient ID and the
 * message ID, then runs Encounter_A40Logic on it. No encounter, flags or discharge date are read,
 * so the shorter EncounterEntry constructor is used. _validateValues checks the entry with
 * trans.stl(), and _execute passes it with the DBUtil to the A40 logic before returning CONTINUE.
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
import com.lanbelor.hl7.v2.adapter.handler.encounter.logic.Encounter_A40Logic;
import com.lanbelor.hl7.v2.adapter.handler.soo.db.DBUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_EncounterA40MergePatHandler extends V2AdtEncounterBaseHandler
{
	@Override
	protected void _classLoaded(EncounterResolverConfig cfg) throws CodeSystemException
	{
		// These are the two ID settings that match the two patient IDs read in _readValues; a
		// failed check throws CodeSystemException.
		cfg.validateAlteKISPatientID_VR();
		cfg.validateKISPatientID_VR();
	}
	
	@Override
	protected EncounterEntry _readValues(V2TransactionInstance trans,
			EncounterReader reader) throws SException
	{
		String kisPID = reader.getPatientIDAsString(trans);
		// The reader receives kisPID when it looks up the donor ID, so kisPID has to be read
		// first.
		String alteKisPID = reader.getDonorPatientIDAsString(trans, kisPID);
		String messID = reader.getMessageID(trans);
		// The argument order is current ID, then donor ID; swapping them would still compile but
		// would hand the A40 logic the two IDs reversed.
		EncounterEntry entry = new EncounterEntry(kisPID, alteKisPID, messID, EncounterMsgType.A40);
		return entry;
	}
	
	@Override
	protected void _validateValues(V2TransactionInstance trans, EncounterEntry entry, EncounterEntryValidator validator) throws SException
	{
		validator.validate(entry, trans.stl());
		
	}
	
	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, EncounterEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException
	{
		// Any exception from the A40 logic propagates out, so CONTINUE is returned only after it
		// completes.
		new Encounter_A40Logic().execute(entry, dbutil, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}
	
}
