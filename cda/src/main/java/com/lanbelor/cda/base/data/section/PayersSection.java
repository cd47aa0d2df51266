/*
 * Section of Payer coverage entries, built with a fixed code and the title Payment sources.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Payer;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The payers section.
 */
public class PayersSection extends EntrySection<Payer> {

	public PayersSection() {
		super("48768-6", "Payment sources");
	}
}
