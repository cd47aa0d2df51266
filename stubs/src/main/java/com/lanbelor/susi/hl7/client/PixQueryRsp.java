/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

import java.util.List;

/**
 * The answer of a PIX V3 get identifiers query: whether it succeeded, the patient's identifiers
 * and, on failure, the cause.
 */
public class PixQueryRsp extends com.lanbelor.susi.core.resource.PatIDList {

	private static final long serialVersionUID = 1L;

	private final List<PatID> ids;
	private final RspV3 rspV3;

	public PixQueryRsp(List<PatID> ids, Throwable failure) {
		this.ids = ids;
		this.rspV3 = new RspV3(failure, ids != null && !ids.isEmpty());
		if (ids != null) addAll(ids);
	}

	public boolean isSuccess() {
		return rspV3.getThrowable() == null;
	}

	/**
	 * Whether the PIX manager knows the patient (it answered identifiers).
	 */
	public boolean patientExists() {
		return ids != null && !ids.isEmpty();
	}

	/**
	 * The patient's identifiers, the queried one included.
	 */
	public List<PatID> getIDs() {
		return ids;
	}

	/**
	 * The patient's identifiers in this domain (a new list).
	 */
	public List<PatID> getIDsPerDomain(String domain) {
		List<PatID> list = new java.util.ArrayList<PatID>();
		if (ids != null) for (PatID id : ids) if (domain.equals(id.getDomain())) list.add(id);
		return list;
	}

	/**
	 * The V3 answer: its acknowledgement and query response code, its failure cause (null on success).
	 */
	public RspV3 getRspV3() {
		return rspV3;
	}

	public static class RspV3 extends com.lanbelor.hl7v3.clients.response.PixResponse {

		private final Throwable throwable;

		RspV3(Throwable throwable, boolean patientFound) {
			super(patientFound, throwable);
			this.throwable = throwable;
		}

		public Throwable getThrowable() {
			return throwable;
		}
	}
}
