/*
 * Narrative-only section coded LOINC 47420-5 "Functional status"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The functional status section (narrative).
 */
public class FunctionalStatusSection extends NarrativeTextSection {

	public FunctionalStatusSection() {
		super("47420-5", "Functional status");
	}
}
