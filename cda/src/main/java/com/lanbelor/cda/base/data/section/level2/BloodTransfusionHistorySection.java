/*
 * Narrative-only section coded LOINC 56836-0 "History of blood transfusion"; its content is the
 * inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The blood transfusion history section (narrative).
 */
public class BloodTransfusionHistorySection extends NarrativeTextSection {

	public BloodTransfusionHistorySection() {
		super("56836-0", "History of blood transfusion");
	}
}
