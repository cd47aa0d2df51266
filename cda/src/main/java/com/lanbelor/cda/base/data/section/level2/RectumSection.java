/*
 * Narrative-only section coded LOINC 10205-3 "Rectum"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The rectum section (narrative).
 */
public class RectumSection extends NarrativeTextSection {

	public RectumSection() {
		super("10205-3", "Rectum");
	}
}
