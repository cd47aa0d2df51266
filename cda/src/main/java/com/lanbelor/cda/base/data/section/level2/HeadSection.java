/*
 * Narrative-only section coded LOINC 10199-8 "Head"; its content is the inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The head section (narrative).
 */
public class HeadSection extends NarrativeTextSection {

	public HeadSection() {
		super("10199-8", "Head");
	}
}
