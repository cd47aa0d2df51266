/*
 * Narrative-only section coded LOINC 10214-5 "Nose"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The nose section (narrative).
 */
public class NoseSection extends NarrativeTextSection {

	public NoseSection() {
		super("10214-5", "Nose");
	}
}
