/*
 * Response with no payload of its own; toString always returns the fixed text emptyRsp.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TLCreateGroupedLogRsp extends EhrResponseBase {

	/**
	 * Default
	 */
	private static final long serialVersionUID = 7338865627378401L;

	/**
	 * Simple ct
	 */
	public TLCreateGroupedLogRsp() {
	}

	@Override
	public final String toString() {
		return "emptyRsp";
	}
}
