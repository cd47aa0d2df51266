/*
 * Narrative-only section coded LOINC 29545-1, the same code as PhysicalExaminationWithSubSection,
 * which holds organ sub-sections instead.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The physical examination section (narrative).
 */
public class PhysicalExaminationSection extends NarrativeTextSection {

	public PhysicalExaminationSection() {
		super("29545-1", "Physical findings");
	}
}
