/*
 * Response wrapping one STLOverviewRsp payload, supplied through the constructor or setData.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.translog.query.obj.STLOverviewRsp;

public class TLOverviewRsp extends EhrResponseBase {

	/**
	 * Default
	 */
	private static final long serialVersionUID = 7338865627378401L;

	/**
	 * Data
	 */
	private STLOverviewRsp data;

	/**
	 * Simple ct
	 */
	public TLOverviewRsp() {
	}

	/**
	 * @param data
	 */
	public TLOverviewRsp(STLOverviewRsp data) {
		this.data = data;
	}

	/**
	 * Access
	 * 
	 * @return
	 */
	public final STLOverviewRsp getData() {
		return data;
	}

	/**
	 * Access
	 * 
	 * @param data
	 */
	public final void setData(STLOverviewRsp data) {
		this.data = data;
	}

	@Override
	public final String toString() {
		// Renders only the payload; concatenation turns a null payload into null instead of
		// throwing.
		return "" + this.data;
	}
}
