/*
 * Narrative-only section coded LOINC 10195-6 "Ears"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The ears section (narrative).
 */
public class EarsSection extends NarrativeTextSection {

	public EarsSection() {
		super("10195-6", "Ears");
	}
}
