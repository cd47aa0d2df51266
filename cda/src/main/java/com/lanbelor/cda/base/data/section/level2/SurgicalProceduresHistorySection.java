/*
 * Narrative-only section coded LOINC 47519-4, sharing code and display with ProceduresSection and
 * SurgeriesListSection.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The surgical procedures history section (narrative).
 */
public class SurgicalProceduresHistorySection extends NarrativeTextSection {

	public SurgicalProceduresHistorySection() {
		super("47519-4", "History of procedures");
	}
}
