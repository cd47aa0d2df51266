/*
 * Narrative-only section coded LOINC 10191-5 "Abdomen"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The abdomen section (narrative).
 */
public class AbdomenSection extends NarrativeTextSection {

	public AbdomenSection() {
		super("10191-5", "Abdomen");
	}
}
