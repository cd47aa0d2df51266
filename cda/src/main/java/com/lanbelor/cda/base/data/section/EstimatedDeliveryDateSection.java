/*
 * Section of EDDObservation entries; the constructor passes EntrySection a fixed code and the
 * estimated date of delivery title.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.EDDObservation;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The estimated delivery date section.
 */
public class EstimatedDeliveryDateSection extends EntrySection<EDDObservation> {

	public EstimatedDeliveryDateSection() {
		super("57060-6", "Estimated date of delivery");
	}
}
