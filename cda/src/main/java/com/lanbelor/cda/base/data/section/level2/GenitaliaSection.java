/*
 * Narrative-only section coded LOINC 11400-9 "Genitalia"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The genitalia section (narrative).
 */
public class GenitaliaSection extends NarrativeTextSection {

	public GenitaliaSection() {
		super("11400-9", "Genitalia");
	}
}
