/*
 * Handles an A45 message that involves two patient IDs and one encounter. It reads the patient ID,
 * the donor patient ID (looked up with the patient ID as an extra argument), the donor encounter
 * and the message ID into an SOOEntry, validates it and hands it to SOO_A45Logic.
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
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.SOO_A45Logic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_A45MoveSooHandler extends V2AdtSooBaseHandler {

	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// Unlike the A42 handler there is no check for a current encounter, since this message
		// reads only the donor encounter together with both patient IDs.
		cfg.validateAlteEncounter_VR();
		cfg.validateKISPatientID_VR();
		cfg.validateAlteKISPatientID_VR();
		
	}

	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
			String kisPID=reader.getPatientIDAsString(trans);
			String alteKisPID=reader.getDonorPatientIDAsString(trans,kisPID);
			String alteEncounter=reader.getDonarEncounter(trans);
			String messID=reader.getMessageID(trans);
			// Encounter and both dates stay null; only the patient ID, the donor fields and the
			// message ID carry values.
			SOOEntry entry=new SOOEntry(kisPID, alteKisPID, null, alteEncounter, null, null, messID, SOOEntry.SOOMsgType.A45);
			return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry,SOOEntryValidator validator) throws SException {
		validator.validate(entry,trans.stl());
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException {
		new SOO_A45Logic().execute(entry,dbutil,trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

}
