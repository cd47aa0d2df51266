/*
 * Narrative-only section coded LOINC 47519-4, sharing code and display with ProceduresSection and
 * SurgicalProceduresHistorySection.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The surgeries list section (narrative).
 */
public class SurgeriesListSection extends NarrativeTextSection {

	public SurgeriesListSection() {
		super("47519-4", "History of procedures");
	}
}
