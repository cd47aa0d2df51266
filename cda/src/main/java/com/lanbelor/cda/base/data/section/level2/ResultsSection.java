/*
 * Narrative-only section coded LOINC 30954-2 "Relevant diagnostic tests and/or laboratory data",
 * held as narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The results section (narrative).
 */
public class ResultsSection extends NarrativeTextSection {

	public ResultsSection() {
		super("30954-2", "Relevant diagnostic tests and/or laboratory data");
	}
}
