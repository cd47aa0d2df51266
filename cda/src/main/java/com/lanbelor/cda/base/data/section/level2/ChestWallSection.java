/*
 * Narrative-only section coded LOINC 41909-3 "Chest wall"; its content is the inherited narrative
 * text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The chest wall section (narrative).
 */
public class ChestWallSection extends NarrativeTextSection {

	public ChestWallSection() {
		super("41909-3", "Chest wall");
	}
}
