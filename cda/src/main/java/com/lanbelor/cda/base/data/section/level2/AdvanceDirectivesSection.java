/*
 * Narrative-only section coded LOINC 42348-3 "Advance directives"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The advance directives section (narrative).
 */
public class AdvanceDirectivesSection extends NarrativeTextSection {

	public AdvanceDirectivesSection() {
		super("42348-3", "Advance directives");
	}
}
