/*
 * Narrative-only section coded LOINC 30525-0 "Age"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The age section (narrative).
 */
public class AgeSection extends NarrativeTextSection {

	public AgeSection() {
		super("30525-0", "Age");
	}
}
