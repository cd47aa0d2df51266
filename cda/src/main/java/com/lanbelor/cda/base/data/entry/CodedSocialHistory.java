package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;

/**
 * A social history observation: its code and quantity.
 */
public class CodedSocialHistory extends Entry {

	private ConceptDescriptor socialHistory;
	private Value quantity;

	public ConceptDescriptor getSocialHistory() {
		return socialHistory;
	}

	public void setSocialHistory(ConceptDescriptor socialHistory) {
		this.socialHistory = socialHistory;
	}

	public Value getQuantity() {
		return quantity;
	}

	public void setQuantity(Value quantity) {
		this.quantity = quantity;
	}
}
