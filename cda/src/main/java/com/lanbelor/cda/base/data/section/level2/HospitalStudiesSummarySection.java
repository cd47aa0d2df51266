/*
 * Narrative-only section coded LOINC 11493-4 "Hospital discharge studies summary"; its content is
 * the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The hospital studies summary section (narrative).
 */
public class HospitalStudiesSummarySection extends NarrativeTextSection {

	public HospitalStudiesSummarySection() {
		super("11493-4", "Hospital discharge studies summary");
	}
}
