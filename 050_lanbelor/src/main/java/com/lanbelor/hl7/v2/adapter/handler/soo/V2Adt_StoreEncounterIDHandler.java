/*
 * Stores the encounter ID of a message on its own. Only the encounter and the message ID are read
 * into a StoreEncounter entry, which is validated and then passed to the same store logic the A42
 * handler runs before its delete step.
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
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.Encounter_storeLogic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

/**
 * Speichert die Encounter-ID der Nachricht.
 */
public class V2Adt_StoreEncounterIDHandler extends V2AdtSooBaseHandler {

	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// Only the encounter is checked at load time, since this handler reads no patient ID.
		cfg.validateEncounter_VR();
	}

	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
		String encounter=reader.getEncounter(trans);
		String messID=reader.getMessageID(trans);
		// Patient IDs and dates stay null; the constructor still stamps the touch time with the
		// current UTC time.
		SOOEntry entry=new SOOEntry(null, null, encounter, null, null, null, messID, SOOEntry.SOOMsgType.StoreEncounter);
		return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException {
		validator.validate(entry, trans.stl());
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil)
			throws SException, SQLException, IDGeneratorException {
		new Encounter_storeLogic().execute(entry,dbutil,trans.stl());
		// Continues whatever the store logic did, unless that logic threw one of the declared
		// exceptions.
		return HandlerTerminationCondition.CONTINUE;
	}

}
