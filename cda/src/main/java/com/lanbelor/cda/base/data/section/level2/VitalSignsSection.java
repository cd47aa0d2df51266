/*
 * Narrative-only section coded LOINC 8716-3 "Vital signs"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The vital signs section (narrative).
 */
public class VitalSignsSection extends NarrativeTextSection {

	public VitalSignsSection() {
		super("8716-3", "Vital signs");
	}
}
