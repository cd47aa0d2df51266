/*
 * Narrative-only section coded LOINC 10187-3 "Review of systems"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The systems review section (narrative).
 */
public class SystemsReviewSection extends NarrativeTextSection {

	public SystemsReviewSection() {
		super("10187-3", "Review of systems");
	}
}
