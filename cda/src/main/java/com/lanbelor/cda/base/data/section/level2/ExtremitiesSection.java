/*
 * Narrative-only section coded LOINC 10196-4 "Extremities"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The extremities section (narrative).
 */
public class ExtremitiesSection extends NarrativeTextSection {

	public ExtremitiesSection() {
		super("10196-4", "Extremities");
	}
}
