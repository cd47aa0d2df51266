/*
 * Narrative-only section coded LOINC 10208-7 "Vessels"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The vessels section (narrative).
 */
public class VesselsSection extends NarrativeTextSection {

	public VesselsSection() {
		super("10208-7", "Vessels");
	}
}
