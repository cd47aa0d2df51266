/*
 * Response wrapping one STLDistinctRsp payload, supplied through the constructor or setData.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.translog.query.obj.STLDistinctRsp;

public class TLDistinctRsp extends EhrResponseBase {

	/**
	 * Default
	 */
	private static final long serialVersionUID = 7338865627378401L;

	/**
	 * Data
	 */
	private STLDistinctRsp data;

	/**
	 * Simple ct
	 */
	public TLDistinctRsp() {
	}

	/**
	 * @param data
	 */
	public TLDistinctRsp(STLDistinctRsp data) {
		this.data = data;
	}

	/**
	 * Access
	 * 
	 * @return
	 */
	public final STLDistinctRsp getData() {
		return data;
	}

	/**
	 * Access
	 * 
	 * @param data
	 */
	public final void setData(STLDistinctRsp data) {
		this.data = data;
	}

	/**
	 * Renders only the payload; concatenation turns a null payload into null instead of throwing.
	 */
	@Override
	public final String toString() {
		return "" + this.data;
	}
}
