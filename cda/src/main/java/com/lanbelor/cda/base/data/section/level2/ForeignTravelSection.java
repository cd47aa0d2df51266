/*
 * Narrative-only section coded LOINC 10182-4 "History of travel"; its content is the inherited
 * narrative text.
 */
package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The foreign travel section (narrative).
 */
public class ForeignTravelSection extends NarrativeTextSection {

	public ForeignTravelSection() {
		super("10182-4", "History of travel");
	}
}
