/*
 * Narrative-only section coded LOINC 38212-7 "Pain assessment panel"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The pain assessment panel section (narrative).
 */
public class PainAssessmentPanelSection extends NarrativeTextSection {

	public PainAssessmentPanelSection() {
		super("38212-7", "Pain assessment panel");
	}
}
