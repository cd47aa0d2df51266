/*
 * Narrative-only section coded LOINC 11410-8 "Musculoskeletal system"; its content is the
 * inherited narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The musculoskeletal system section (narrative).
 */
public class MusculoskeletalSystemSection extends NarrativeTextSection {

	public MusculoskeletalSystemSection() {
		super("11410-8", "Musculoskeletal system");
	}
}
