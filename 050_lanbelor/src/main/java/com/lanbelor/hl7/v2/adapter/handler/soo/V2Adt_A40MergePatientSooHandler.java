/*
 * Handles a patient merge message. It reads the patient ID, the donor patient ID and the message
 * ID into an A40 entry, validates it, and runs SOO_A40Logic with the transaction's DBUtil.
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
import com.lanbelor.hl7.v2.adapter.handler.soo.logic.SOO_A40Logic;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

import java.sql.SQLException;

public class V2Adt_A40MergePatientSooHandler extends V2AdtSooBaseHandler{
	@Override
	protected void _classLoaded(SOOResolverConfig cfg) throws CodeSystemException {
		// Enables the checks for the old patient ID and the patient ID; no encounter or date
		// checks apply.
		cfg.validateAlteKISPatientID_VR();
		cfg.validateKISPatientID_VR();		
	}
	
	@Override
	protected SOOEntry _readValues(V2TransactionInstance trans, SOOReader reader) throws SException {
		String kisPID = reader.getPatientIDAsString(trans);
		// The patient ID read just above is handed to the donor reader as its second argument.
		String alteKisPID = reader.getDonorPatientIDAsString(trans, kisPID);
		String messID = reader.getMessageID(trans);
		// The donor patient ID is the second argument. The encounter fields and dates are null,
		// since none are read for this message.
		SOOEntry entry=new SOOEntry(kisPID, alteKisPID, null, null, null, null, messID,SOOEntry.SOOMsgType.A40);
		return entry;
	}

	@Override
	protected void _validateValues(V2TransactionInstance trans, SOOEntry entry, SOOEntryValidator validator) throws SException {
		validator.validate(entry, trans.stl());		
	}

	@Override
	protected HandlerTerminationCondition _execute(V2TransactionInstance trans, SOOEntry entry, DBUtil dbutil) throws SException, SQLException, IDGeneratorException {
		// Execution part
		(new SOO_A40Logic()).execute(entry, dbutil, trans.stl());
		
		// Reached only when SOO_A40Logic returns without an exception.
		return HandlerTerminationCondition.CONTINUE;
	}
}
