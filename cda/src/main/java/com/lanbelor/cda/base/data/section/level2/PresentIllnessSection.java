/*
 * Narrative-only section with the same LOINC code 10164-2 and display as
 * HistoryOfPresentIllnessSection.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The present illness section (narrative).
 */
public class PresentIllnessSection extends NarrativeTextSection {

	public PresentIllnessSection() {
		super("10164-2", "History of present illness");
	}
}
