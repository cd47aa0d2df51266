package com.lanbelor.cda.base.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order the document fulfills (inFulfillmentOf/order): its ids.
 */
public class InFulfillmentOf implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Identifier> orderIdList = new ArrayList<>();

	public InFulfillmentOf() {
	}

	public InFulfillmentOf(ArrayList<Identifier> orderIdList) {
		this.orderIdList = orderIdList;
	}

	public ArrayList<Identifier> getOrderIdList() {
		return orderIdList;
	}
}
