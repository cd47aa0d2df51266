/*
 * Narrative-only section coded LOINC 8648-8 "Hospital course"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The hospital course section (narrative).
 */
public class HospitalCourseSection extends NarrativeTextSection {

	public HospitalCourseSection() {
		super("8648-8", "Hospital course");
	}
}
