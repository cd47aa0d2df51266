/*
 * Decides whether a received HL7 V2 contact should be processed by loading the stored contacts for
 * the same patient, provider, contact type and case, and by treating the message as a duplicate
 * when any stored date passes the time-tolerance check against the received date. For a duplicate
 * it either records a notice and stops the transaction with a success response, or calls the
 * configured SusiThrowExceptionHandler. It reuses the parent's DTO building, tolerance check and
 * transaction flag. It registers commit or rollback only when it opened the transaction itself.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiThrowExceptionHandler;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

public class CheckProcessV2ContactHandler extends StoreV2ContactHandler {

	/**
	 * Defaults to true; classLoaded overwrites it from the "ignoreNotProcessedMessages" attribute.
	 */
	private boolean ignoreNotProcessedMessages = true;

	/**
	 * Created only in classLoaded, so execute must not run before classLoaded.
	 */
	private SusiThrowExceptionHandler exceptionHandler = null;

	public CheckProcessV2ContactHandler() {

	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		ignoreNotProcessedMessages = handler().getAttrValBool("ignoreNotProcessedMessages", true);

		// Default code and display are written only when no "code" attribute was configured, and
		// before the exception handler below is bound to this same handler configuration and
		// loaded.
		if (handler().getAttrVal("code", null) == null) {
			handler().setAttribute("code", "CheckProcessV2ContactFailed");
			handler().setAttribute("display", "the CheckProcessV2ContactHandler decided to not process this message");
		}
		exceptionHandler = new SusiThrowExceptionHandler();
		exceptionHandler.object(handler());
		exceptionHandler.classLoaded();
	}

	@Override
	public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {

		trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");

		TRSDto dto = getTRSDto(trans);

		boolean process = true;

		boolean opened = false;
		// The transaction is opened only when no connection transaction is open yet; opened
		// remembers this so that only the handler that opened it registers commit or rollback.
		if (useTransaction() && trans.dbAccess().connection().connectionOpen() == false) {
			opened = true;
			trans.dbAccess().connection().openTransaction();
		}

		try {

			// The int contact type is turned into a string by concatenation, so 3 becomes "3".
			List<TRSDto> dtos = trans.dbAccess().getContactListForPatient(dto.getPatientID(), dto.getProviderID(),
					dto.getContactTypeIntValue() + "", dto.getCaseID());

			trans.stl().debug("found '" + dtos.size() + "' contacts for patient '" + dto.getPatientID() + "' provider '"
					+ dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '"
					+ dto.getCaseID() + "'");

			if (dtos.size() != 0) {
				// a stored contact within the time tolerance of the received one marks it as duplicate
				for (TRSDto dtoExists : dtos) {

					// throwError is false, so a failed tolerance check returns false instead of
					// throwing, and the stored date replaces "now". A true result means the dates
					// lie within tolerance, so the message is a duplicate. With no tolerance
					// configured the check always returns true, so any stored contact makes the
					// message a duplicate.
					if (validateContactTimeTolerances(dto.getDate(), dtoExists.getDate(), false, trans.stl())) {
						process = false;
						trans.stl().info("DO <<NOT>> process ==> received contact '" + dto.getDate()
								+ "' did NOT validateContactTimeTolerances against than stored contact :"
								+ dtoExists.getDate());
						break;
					}
				}

			} else {
				trans.stl().info("DO process ==> NO contact available");
			}

			if (process == false) {

				if (ignoreNotProcessedMessages) {

					SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.IgnoreDuplcateContact,
							handler().buildCfgHierarchyInfo()), trans.stl());
					trans.stl().notice("process is false and ignoreNotProcessedMessages is true - return success response ");
					trans.data().setSuccessRsp();
					// The return happens inside try, so the finally block still registers the
					// commit or rollback callback.
					return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
				} else {
					trans.stl().info("process is false and ignoreNotProcessedMessages is FALSE - throw error");

					// If this call returns without throwing, control falls through to the success
					// response and CONTINUE below.
					exceptionHandler.execute(trans);
				}
			}
		} finally {

			if (useTransaction() & opened) {
				new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
			}
		}
		trans.stl().trace("end handling check if HL7 V2 contact should be processed");
		trans.data().setSuccessRsp();
		return HandlerTerminationCondition.CONTINUE;
	}

}
