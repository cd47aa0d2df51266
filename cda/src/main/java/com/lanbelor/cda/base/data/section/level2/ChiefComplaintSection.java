/*
 * Narrative-only section coded LOINC 10154-3 "Chief complaint"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The chief complaint section (narrative).
 */
public class ChiefComplaintSection extends NarrativeTextSection {

	public ChiefComplaintSection() {
		super("10154-3", "Chief complaint");
	}
}
