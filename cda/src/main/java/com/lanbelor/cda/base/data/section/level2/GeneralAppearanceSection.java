/*
 * Narrative-only section coded LOINC 10210-3 "General status"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The general appearance section (narrative).
 */
public class GeneralAppearanceSection extends NarrativeTextSection {

	public GeneralAppearanceSection() {
		super("10210-3", "General status");
	}
}
