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

	/**
	 * The orders of these ids; the type, class and mood codes given are the ones CDA R2 fixes for an
	 * inFulfillmentOf order (FLFS, ACT, RQO).
	 */
	public InFulfillmentOf(String typeCode, String classCode, String moodCode, ArrayList<Identifier> orderIdList) {
		this(orderIdList);
	}

	public ArrayList<Identifier> getOrderIdList() {
		return orderIdList;
	}
}
