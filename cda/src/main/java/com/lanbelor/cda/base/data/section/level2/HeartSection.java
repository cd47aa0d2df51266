/*
 * Narrative-only section coded LOINC 10200-4 "Heart"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The heart section (narrative).
 */
public class HeartSection extends NarrativeTextSection {

	public HeartSection() {
		super("10200-4", "Heart");
	}
}
