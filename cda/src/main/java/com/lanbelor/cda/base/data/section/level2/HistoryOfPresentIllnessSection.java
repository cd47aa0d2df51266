package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The history of present illness section (narrative).
 */
public class HistoryOfPresentIllnessSection extends NarrativeTextSection {

	public HistoryOfPresentIllnessSection() {
		super("10164-2", "History of present illness");
	}
}
