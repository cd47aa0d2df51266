/*
 * Carries the outcome of one audit-event query back to the caller as a serializable bean filled by
 * A2R2QueryClient from the parsed reply.
 */
package com.lanbelor.a2r2.client.data;

import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryResponse implements Serializable {

	private static final long serialVersionUID = -726449001152345383L;
	
	/**
	 * Starts as an empty list so callers can iterate without a null check, unless a setter passes
	 * null.
	 */
	private List<AuditEventClientDto> auditEvents = new ArrayList<AuditEventClientDto>();
	private boolean success = false;
	/**
	 * Stays -1 until setResultCnt is called; queryPatientAuditEvents calls it before returning any
	 * response.
	 */
	private int resultCnt = -1;
	private String occurrenceYears = null;
	private String errorCode = null;
	private String errorText = null;
	
	public List<AuditEventClientDto> getAuditEvents() {
		return auditEvents;
	}
	
	public void setAuditEvents(List<AuditEventClientDto> auditEvents) {
		this.auditEvents = auditEvents;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getResultCnt() {
		return resultCnt;
	}

	public void setResultCnt(int resultCnt) {
		this.resultCnt = resultCnt;
	}

	public String getOccurrenceYears() {
		return occurrenceYears;
	}

	public void setOccurrenceYears(String occurrenceYears) {
		this.occurrenceYears = occurrenceYears;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
