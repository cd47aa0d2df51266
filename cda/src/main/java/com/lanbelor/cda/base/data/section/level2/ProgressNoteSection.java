/*
 * Narrative-only section coded LOINC 11506-3 "Progress note"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The progress note section (narrative).
 */
public class ProgressNoteSection extends NarrativeTextSection {

	public ProgressNoteSection() {
		super("11506-3", "Progress note");
	}
}
