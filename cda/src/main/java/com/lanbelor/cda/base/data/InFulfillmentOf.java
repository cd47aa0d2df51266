package com.lanbelor.cda.base.data;

/**
 * An order the document fulfills (inFulfillmentOf/order).
 */
public class InFulfillmentOf {

	private Identifier id;

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}
}
