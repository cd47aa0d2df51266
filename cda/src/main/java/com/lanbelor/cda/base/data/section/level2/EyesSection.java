/*
 * Narrative-only section coded LOINC 10197-2 "Eyes"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The eyes section (narrative).
 */
public class EyesSection extends NarrativeTextSection {

	public EyesSection() {
		super("10197-2", "Eyes");
	}
}
