/*
 * Holds one social history observation as a code, a quantity Value and a single time, each null
 * until set; unlike several other entries, it keeps no end time.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;

import java.util.Date;

/**
 * A social history observation: its code and quantity.
 */
public class CodedSocialHistory extends Entry {

	private ConceptDescriptor socialHistory;
	/**
	 * A Value, so the quantity can carry a unit code next to its number.
	 */
	private Value quantity;
	private Date effectiveTime;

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

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
}
