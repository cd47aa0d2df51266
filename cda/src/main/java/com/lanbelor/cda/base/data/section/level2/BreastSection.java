/*
 * Narrative-only section coded LOINC 10193-1 "Breasts"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The breast section (narrative).
 */
public class BreastSection extends NarrativeTextSection {

	public BreastSection() {
		super("10193-1", "Breasts");
	}
}
