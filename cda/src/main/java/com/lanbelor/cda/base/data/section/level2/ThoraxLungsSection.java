/*
 * Narrative-only section coded LOINC 10207-9 "Thorax and lungs"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The thorax lungs section (narrative).
 */
public class ThoraxLungsSection extends NarrativeTextSection {

	public ThoraxLungsSection() {
		super("10207-9", "Thorax and lungs");
	}
}
