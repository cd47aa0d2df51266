package com.lanbelor.hl7.v2.adapter.handler.adt;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7.v2.adapter.handler.V2AdpBaseHandler;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.hl7v3.mapping.v2v3.pix.DuplicatesResolvedMapper;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;

import org.w3c.dom.Element;

/**
 * Merge handler: inserts the dominant patient into PIX if it is missing, then sends a
 * duplicates-resolved message only when PIX knows the donor.
 */
public class V2Adt_MergePatientHandler extends V2AdpBaseHandler {

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
	}

	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException {
		//clear old values
		clearValues(trans);
		
			PatID dominantPatID = extractPatientId(trans,false);
			doPatientMerge(trans, dominantPatID);
		
		trans.data().setSuccessRsp();
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Merge the donor ID and the Recipitn (dominant)
	 * @param trans SUSI transaction instance (for the logger)
	 * @param dominantPatId the dominant (recipient) patient id
	 * @throws SException generated Exception
	 */
	protected void doPatientMerge(V2AdpTransactionInstance trans, PatID dominantPatId) throws  SException
	{
		trans.stl().startPart(this.getClass(), "doPatientMerge");
		
			try {
				Message msg = trans.data().rqMsg().getMessage();
				if (msg == null) {
					throw new SException(SExceptionInfoHl7V2Adapters.Hl7V2MessageNull, trans.actHandlerExecuted().buildCfgHierarchyInfo());
				}
				if (dominantPatId == null) {
					throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, trans.actHandlerExecuted().buildCfgHierarchyInfo());
				}
				
				//get donor id
				PatID donorPatId = getDonorPID(trans, dominantPatId);
				
				if (!dominantPatId.getDomain().equals(donorPatId.getDomain())) {
					throw new SException(SExceptionInfoHl7V2Adapters.DifferingDomainsFound, trans.actHandlerExecuted().buildCfgHierarchyInfo());
				}
				
				// The assertions are built once and reused for both queries and for the merge
				// call.
				Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(trans.service().pixClientResourceNN()
						.wse(), trans);

				// Both patients are queried before any write, so the donor check reflects PIX as
				// it was before the dominant insert.
				PixQueryRsp rspDominant = trans.service().pixClientResourceNN().queryForIdentfiers(dominantPatId, null, trans.stl(), assertions, false);
				PixQueryRsp rspDonor = trans.service().pixClientResourceNN().queryForIdentfiers(donorPatId, null, trans.stl(), assertions, false);
				
				if (!rspDominant.patientExists()) {
					//Insert recipient in PIX if not there
					trans.stl().debug("Patient (" + dominantPatId + ") not found in PIX... Insert... " + (pixInsertOrUpdate(trans, createAdt_A28Msg(trans, false), false).isSuccess()? "Successful!" : "Failed!"));
				}
				
				if (rspDonor.patientExists()) {
					PRPAIN201304UV02 mergev3Msg = (PRPAIN201304UV02) new DuplicatesResolvedMapper().map_v2v3(msg);
					
					// A failed merge logs a warning and raises an SException, so execute does not
					// set the success response.
					if(trans.service().pixClientResourceNN().duplicatesResolved(mergev3Msg, assertions, trans.stl()).isSuccess())
					{
						trans.stl().info("Merge successful!");
					}
					else
					{
						trans.stl().warn("Merge of DominantPatient (" + dominantPatId + ") and DonorPatient (" + donorPatId +  ") failed!");
						throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed, trans.actHandlerExecuted().buildCfgHierarchyInfo());
					}
					
				}
				else
				{
					//donor unknown in PIX: nothing to merge
					trans.stl().warn("Donor patient("+ donorPatId +") not in PIX, skipping merge...");
				}
		} catch (SException se) {
			// An SException is logged and rethrown as it is. Other exceptions are wrapped as
			// UnexpectedError, and the finally block closes the log part on every path.
			trans.stl().error("Error while trying to map HL7V2 message to V3!", se);
			throw se;
		} catch (Exception e) {
			trans.stl().error("Error while trying to map HL7V2 message to V3!", e);
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		} finally {
			trans.stl().stopActPart();
		}
	}
	/**
	 * Get the donor patient ID
	 * @param trans the current transaction instance
	 * @param dominantPID the recipent PID
	 * @return the donor PID if exist with the same data source
	 * @throws SException in case donor is not found
	 */
	protected PatID getDonorPID(V2AdpTransactionInstance trans, PatID dominantPID) throws SException {
		trans.stl().startPart(this.getClass(), "getDonorPID");
		PatID donorPID = null;

		try {
			// When several MRG identifiers share the dominant domain, the last one wins.
			for (PatID pid : trans.data().rqMsgMRGs()) {

				// take the merge identifier from the same domain as the dominant one
				if (dominantPID.getDomain().equals(pid.getDomain())) {
					donorPID = pid;
				}
			}
		} finally {
			trans.stl().stopActPart();
		}

		if (donorPID != null) {
			return donorPID;
		}

		// No MRG identifier in the dominant domain is reported as DifferingDomainsFound.
		throw new SException(SExceptionInfoHl7V2Adapters.DifferingDomainsFound, trans.actHandlerExecuted().buildCfgHierarchyInfo());
	}
}
