/*
 * Narrative-only section coded LOINC 51847-2 "Assessment and plan"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The assessment plan section (narrative).
 */
public class AssessmentPlanSection extends NarrativeTextSection {

	public AssessmentPlanSection() {
		super("51847-2", "Assessment and plan");
	}
}
