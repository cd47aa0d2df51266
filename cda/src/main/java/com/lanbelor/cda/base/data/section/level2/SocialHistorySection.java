/*
 * Narrative-only section coded LOINC 29762-2 "Social history"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The social history section (narrative).
 */
public class SocialHistorySection extends NarrativeTextSection {

	public SocialHistorySection() {
		super("29762-2", "Social history");
	}
}
