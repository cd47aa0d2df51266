/*
 * HTTP variant of the CDR service that turns transaction failures into a FHIR OperationOutcome
 * JSON body. In handleExceptions, when the transaction holds exceptions, the first one is
 * converted to its external form to choose the HTTP status, the body is built from all of them by
 * createOperationOutcome, and a JSON content type is set. For CDR transactions it may also add the
 * elapsed time and writes the body through CDRUtil. Exceptions whose info is SExceptionInfoCDR
 * supply their own status code; every other kind gets 500.
 */
package com.lanbelor.cdr;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * http based service of CDR
 */
public class CDRRESTService extends SusiHttpService {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed as the default external info to each toExternalException call in this class.
	 */
	public SExceptionInfoBase getDefaultExternalableException() {
		return SExceptionInfoCDR.CDRProcessingFailed;
	}

	/**
	 * writes the exceptions as JSON OperationOutcome to the http response
	 */
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		
		// The cast is outside the try, so a transaction that is not an HTTP one throws out of this
		// method instead of being logged below.
		SusiHttpTransactionInstance tSoap = (SusiHttpTransactionInstance) trans;
		
		try {
			// With no exceptions nothing touches the response and the method returns CONTINUE.
			if (trans.exceptions().size() > 0) {
				// the http status is taken from the first exception
				if (trans.exceptions().size() > 1) {
					trans.stl()
							.warn("handleExceptions - having multiple exceptions but only able to handle one with http, returning first one");
				}
				// Only the first exception decides the HTTP status; createOperationOutcome still
				// reports all of them.
				SException exception = ((SException) trans.exceptions().get(0)).toExternalException(returnInternalExceptionInfo(), getDefaultExternalableException(),
						trans.stl());
				
				JSONObject operatoinOutcome = createOperationOutcome(tSoap);

				tSoap.data().httpRsp().addHeader("Content-Type", "application/json; charset=UTF-8");
				
				if(trans instanceof CDRHttpTransactionInstance) {
					if(((CDRHttpTransactionInstance) trans).transaction().addTook()) {
						// took is the time since the transaction log was created, e.g. a log
						// created 1500 ms ago gives SUtil.toTimeUnitString(1500); the creation
						// date value must be a Long, or the cast fails and the catch below only
						// logs it.
						operatoinOutcome.put("took", SUtil.toTimeUnitString(System.currentTimeMillis() - ((Long) trans.stl().getCreaDate().value()).longValue()) );
					}

					CDRUtil.writeServerResponseData((CDRHttpTransactionInstance) trans, operatoinOutcome, buildCfgHierarchyInfo());
				}

				// The status is set after the body is written, from the first exception's external
				// info.
				if (exception.getInfo() instanceof SExceptionInfoCDR) {
					trans.stl().notice("CDRService sendHttpError specific '" + ((SExceptionInfoCDR) exception.getInfo()).httpRspCode()
							+ "' with message '" + exception.toString() + "'");
					tSoap.data().httpRsp().setStatus(((SExceptionInfoCDR) exception.getInfo()).httpRspCode());
				} else {
					trans.stl().notice("CDRService sendHttpError generic '" + 500 + "' with message '" + exception.toString() + "'");
					tSoap.data().httpRsp().setStatus(500);
				}

				return HandlerTerminationCondition.ERROR_HANDLING_DONE;
			}
		} catch (Exception e) {
			trans.stl().error(e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Each exception is converted to its external form again here, separately from the conversion
	 * in handleExceptions, and the outcome gets a fresh random id.
	 */
	private JSONObject createOperationOutcome(SusiHttpTransactionInstance trans) throws SException {

		JSONObject oo = new JSONObject();

		try {
			oo.put("resourceType", "OperationOutcome");
			oo.put("id", UUID.randomUUID().toString());

			// Holds the external texts already emitted, so exceptions with the same external text
			// yield one issue, e.g. three identical failures give one issue.
			Set<String> added = new HashSet<String>();

			for (SException e : trans.exceptions()) {

				SException eUsed = e.toExternalException(returnInternalExceptionInfo(), getDefaultExternalableException(), trans.stl());

				String msg = eUsed.toString();

				if (!added.contains(msg)) {
					String severityType = null;
					// Severity comes from the exception's own level, not the external one;
					// thresholds are tried from INFO down, so a level takes the first threshold
					// its value reaches and anything below ERROR's value becomes fatal.
					if (e.getInfo().getLevel().value() >= STLLevel.INFO.value())
						severityType = "information";
					else if (e.getInfo().getLevel().value() >= STLLevel.WARN.value())
						severityType = "warning";
					else if (e.getInfo().getLevel().value() >= STLLevel.ERROR.value())
						severityType = "error";
					else
						severityType = "fatal";

					JSONObject issue = new JSONObject();

					oo.append("issue", issue);
					issue.put("severity", severityType);

					// The code is picked from the exception's own text by substring in this order,
					// so a text containing both unsupported search parameter and required gets
					// value; a text matching none gets processing.
					if (e.getInfo().getText().contains("unsupported search parameter"))
						issue.put("code", "value");
					else if (e.getInfo().getText().contains("unsupported resource"))
						issue.put("code", "not-supported");
					else if (e.getInfo().getText().contains("required") || e.getInfo().getText().contains("mandatory"))
						issue.put("code", "required");
					else
						issue.put("code", "processing");

					issue.append("location", e.getLocation());

					JSONObject details = new JSONObject();
					// The details hold the external exception's text, as deduplication does.
					details.put("text", msg);
					issue.put("details", details);

					if (trans instanceof CDRHttpTransactionInstance) {
						// The stack trace is added only when the CDR transaction enables it; other
						// HTTP transactions never get diagnostics.
						if (((CDRHttpTransactionInstance) trans).transaction().addDiagnosticsStackTrace())
							issue.put("diagnostics", SUtil.stacktraceToString(e));
					}

					added.add(msg);
				}
			}
		} catch (Exception e) {
			// Any failure while building becomes an UnexpectedError, which the catch in
			// handleExceptions logs.
			throw new SException(SExceptionInfo.UnexpectedError, "Unable to crate OperationOutcome - " + e.getMessage(), buildCfgHierarchyInfo());
		}

		return oo;
	}

}
