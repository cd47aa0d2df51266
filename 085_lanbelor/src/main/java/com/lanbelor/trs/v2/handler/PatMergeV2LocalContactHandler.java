/*
 * Moves a donor patient's stored contacts for one provider to the surviving patient during a
 * patient merge. For each donor contact not yet marked as merge-invalidated, it inserts a copy
 * under the survivor's ID with the same provider, date, type, identification method, case and
 * state. It can also carry over the forward values, and then marks the donor contact invalidated
 * and updates it. Equal IDs, no donor contacts, or only already-invalidated contacts end the
 * transaction with a notice and a success response. The resolvers, PIX check and transaction flag
 * come from StoreV2ContactHandler.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

public class PatMergeV2LocalContactHandler extends StoreV2ContactHandler {

	@Override
	public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {

		String pid = patientID().resolveValue(trans.data(), null, trans.stl());
		String providerID = providerID().resolveValue(trans.data(), null, trans.stl());
		String donorPID = donorID().resolveValue(trans.data(), null, trans.stl());

		// Merging a patient into itself is reported as a notice and answered with success, not as
		// an error.
		if (pid.equals(donorPID)) {
			SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.PIDsToMergeEquals,
					handler().buildCfgHierarchyInfo()), trans.stl());
			trans.data().setSuccessRsp();
			return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
		}

		trans.stl().debug("start handle patient merge from donor '" + donorPID + "' to survivor '" + pid + "'");

		// When verifyPID is set, only the survivor is checked against the PIX manager; the donor
		// is not.
		if (verifyPID()) {
			checkPatientKnown(trans, trans.toPID(pid));
		}

		boolean opened = false;
		if (useTransaction() && trans.dbAccess().connection().connectionOpen() == false) {
			opened = true;
			trans.dbAccess().connection().openTransaction();
		}

		try {
			TRSDBAccess dbAccess = trans.dbAccess();

			// Only the donor ID and provider are given; contact type and case are passed as null.
			List<TRSDto> contacts = dbAccess.getContactListForPatient(donorPID, providerID, null, null);

			trans.stl().debug("having '" + contacts.size() + "' contacts for donorPID '" + donorPID
					+ "' - update to new case :" + contacts);

			if (contacts.size() == 0) {
				SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NOPatContactsToMergeFound,
						handler().buildCfgHierarchyInfo()), trans.stl());
				trans.data().setSuccessRsp();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}

			// Stays false when every donor contact was already invalidated, for example when the
			// same merge arrives twice; the handler then stops with a notice instead of
			// continuing.
			boolean oneDone = false;
			for (TRSDto d : contacts) {

				// Skipping invalidated contacts keeps a repeated merge from copying the same
				// contact to the survivor a second time.
				if (d.getStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue()) {
					trans.stl().notice("contact already in sate STATE_ELGA_INVALIDATED_PAT_MERGE - ignore");
				} else {

					oneDone = true;

					// Contact type and identification method are turned into strings by
					// concatenation, as the DTO factory expects them.
					TRSDto newDto = trans.dbAccess().createNewDTO(d.getProviderID(), pid, d.getDate(), d.getContactType() + "",
							d.getIdentificationMethod() + "");
					newDto.setCaseID(d.getCaseID());
					newDto.setState(d.getState());

					// The attribute is read again for each contact and defaults to true. When it
					// is true, the donor's forward state is also set to invalidated, so the
					// forward values are kept only on the new contact.
					if (handler().getAttrValBool("takeOverForwardValues", true)) {
						trans.stl().debug(
								"takeOverForwardValues is true - use forward date, ID and state of old contact also in new contact");
						newDto.setForwardDate(d.getForwardDate());
						newDto.setForwardID(d.getForwardID());
						newDto.setForwardState(d.getForwardState());

						d.setForwardState(TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue());
					}

					// The copy is inserted before the donor contact is updated, inside the
					// transaction opened above when useTransaction is set.
					trans.dbAccess().insert(newDto);

					d.setState(TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue());

					trans.dbAccess().update(d);

				}
			}

			// The success response is set for both outcomes; only the termination condition
			// differs.
			trans.data().setSuccessRsp();

			if (oneDone) {
				return HandlerTerminationCondition.CONTINUE;
			} else {
				SExceptionInfoTRSNotice.notice(
						new SException(SExceptionInfoTRSNotice.NOPatContactsToMergeFound, "for donor '" + donorPID
								+ "', provider '" + providerID + "' and survivor :" + pid,
								handler().buildCfgHierarchyInfo()),
						trans.stl());
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
		} finally {
			// Runs on every return and exception, so the early returns above still register commit
			// or rollback and stop the log part.
			if (useTransaction() & opened) {
				new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
			}
			trans.stl().stopActPart();
		}

	}

}
