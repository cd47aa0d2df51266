/*
 * Answer of both DSUB calls: one order per patient, each order's filter naming the user and the
 * documents notified. A subscribe answer holds a single order with empty notifications.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.dsub.DsubOrderClientDto;

import java.util.ArrayList;

/**
 * The user's subscriptions (DSUB orders).
 */
public class EhrDsubRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so the no-argument form reports zero orders.
	 */
	private ArrayList<DsubOrderClientDto> dsubOrders = new ArrayList<DsubOrderClientDto>();

	public EhrDsubRsp() {
	}

	public EhrDsubRsp(ArrayList<DsubOrderClientDto> dsubOrders) {
		this.dsubOrders = dsubOrders;
	}

	public ArrayList<DsubOrderClientDto> getDsubOrders() {
		return dsubOrders;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("orders: " + dsubOrders.size()).toString();
	}
}
