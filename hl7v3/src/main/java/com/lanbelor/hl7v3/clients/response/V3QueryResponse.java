package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an HL7 v3 query as the clients hand it on: whether it succeeded (an accept
 * acknowledgement, AA or CA, and no failure), the acknowledgement type code and details, the query
 * response code (OK, NF, AE, QE), the reasons the responder gave (mitigated, trigger), the failure
 * of the call and its log.
 */
public abstract class V3QueryResponse {

	private boolean success = false;
	private CS acknowledgmentTypeCode;
	private CS queryResponseCode;
	private final List<AcknowledgementDetail> acknowledgementDetails = new ArrayList<AcknowledgementDetail>();
	private final List<CD> mitigatedReason = new ArrayList<CD>();
	private final List<CE> triggerReason = new ArrayList<CE>();
	private Throwable throwable;
	private String log;

	/**
	 * Reads the acknowledgement (the first one) and details of the response message, its query
	 * acknowledgement and the control act's reason codes (trigger reasons).
	 */
	protected void read(Message response, MFMIMT700711UV01QueryAck queryAck, List<CE> reasonCodes) {
		if (response != null && !response.getAcknowledgement().isEmpty()) {
			MCCIMT000300UV01Acknowledgement ack = response.getAcknowledgement().get(0);
			acknowledgmentTypeCode = ack.getTypeCode();
			for (MCCIMT000300UV01AcknowledgementDetail detail : ack.getAcknowledgementDetail()) {
				List<String> locations = new ArrayList<String>();
				for (ST location : detail.getLocation())
					locations.add(location.getValue());
				acknowledgementDetails.add(new AcknowledgementDetail(
						detail.getTypeCode() != null ? AcknowledgementDetailType.fromValue(detail.getTypeCode()) : null, detail.getCode(),
						detail.getText() != null ? detail.getText().getValue() : null, locations.isEmpty() ? null : String.join(",", locations)));
			}
		}
		if (queryAck != null)
			queryResponseCode = queryAck.getQueryResponseCode();
		if (reasonCodes != null)
			triggerReason.addAll(reasonCodes);
		String ackCode = acknowledgmentTypeCode != null ? acknowledgmentTypeCode.getCode() : null;
		success = throwable == null && ("AA".equals(ackCode) || "CA".equals(ackCode));
	}

	/**
	 * The answer of a responder that gave only its acknowledgement and query response code.
	 */
	protected void answer(String ackTypeCode, String queryResponseCode) {
		acknowledgmentTypeCode = new CS();
		acknowledgmentTypeCode.setCode(ackTypeCode);
		this.queryResponseCode = new CS();
		this.queryResponseCode.setCode(queryResponseCode);
		success = throwable == null && ("AA".equals(ackTypeCode) || "CA".equals(ackTypeCode));
	}

	/**
	 * The call failed (no answer or an answer that could not be read).
	 */
	protected void fail(Throwable throwable) {
		this.throwable = throwable;
		this.success = false;
	}

	public boolean isSuccess() {
		return success;
	}

	public CS getAcknowledgmentTypeCode() {
		return acknowledgmentTypeCode;
	}

	public CS getQueryResponseCode() {
		return queryResponseCode;
	}

	public List<AcknowledgementDetail> getAcknowledgementDetails() {
		return acknowledgementDetails;
	}

	public List<CD> getMitigatedReason() {
		return mitigatedReason;
	}

	public List<CE> getTriggerReason() {
		return triggerReason;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
