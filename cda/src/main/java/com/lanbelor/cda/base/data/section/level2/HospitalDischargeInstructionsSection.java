/*
 * Narrative-only section coded LOINC 8653-8 "Hospital discharge instructions"; its content is the
 * inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The hospital discharge instructions section (narrative).
 */
public class HospitalDischargeInstructionsSection extends NarrativeTextSection {

	public HospitalDischargeInstructionsSection() {
		super("8653-8", "Hospital discharge instructions");
	}
}
